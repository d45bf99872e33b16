/*
 * Shows a profile card over an outside area and collects the name, username, gender and an
 * optional photo, then sends them to the server. While the user types, the username is checked
 * with the server, and the reply sets isUserNameAvailable, which the update button requires. A
 * photo goes through a chain of steps: permission request, image chooser, crop screen, compression
 * to the cache directory, and upload. The upload reply stores imageUrl and imageId, and a later
 * updateProfile sends them. Every server reply arrives in getWebResponse and is routed by the
 * Utils.TYPE given when the request was built. A successful profile update copies the returned
 * fields into Session and closes the screen.
 */
package messenger.free.video.call.chat.NEW;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.cardview.widget.CardView;
import androidx.core.app.ActivityCompat;

import com.bumptech.glide.Glide;
import com.theartofdev.edmodo.cropper.CropImage;
import com.theartofdev.edmodo.cropper.CropImageView;
import com.tsongkha.spinnerdatepicker.DatePicker;
import com.wdullaer.materialdatetimepicker.date.DatePickerDialog;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

import messenger.free.video.call.chat.NEW.utils.AnalyticsManager;
import messenger.free.video.call.chat.R;
import messenger.free.video.call.chat.WebResources.NetworkUtils;
import messenger.free.video.call.chat.WebResources.POST;
import messenger.free.video.call.chat.WebResources.POST_TOKEN;
import messenger.free.video.call.chat.WebResources.POST_UPLOAD;
import messenger.free.video.call.chat.WebResources.Result;
import messenger.free.video.call.chat.WebResources.URI;
import messenger.free.video.call.chat.WebResources.Utils;
import messenger.free.video.call.chat.utils.FileUtils;
import messenger.free.video.call.chat.utils.ImageCompressor;
import messenger.free.video.call.chat.utils.Session;

import org.json.JSONObject;

public class SignUpProfileNew extends Activity implements Result, DatePickerDialog.OnDateSetListener, com.tsongkha.spinnerdatepicker.DatePickerDialog.OnDateSetListener {

    /**
     * Tapping this view closes the screen without saving, and onBackPressed routes the back button
     * through the same click.
     */
    View outSideView;
    LinearLayout parentLayout;

    /**
     * Filled from the first geocoded address that getLocation finds; used only to build the text
     * of et_country.
     */
    String city_name="", country_name="";
    private TextView update, skip;
    private RelativeLayout layout,image_layout;

    private Session session;
    /**
     * Set from the GPS provider's last known fix in getLocation and left at 0.0 if that never
     * runs; the update button passes them to updateProfile as strings.
     */
    private double lat,lon;
    private EditText et_name,et_username,et_country;
    private RadioGroup radioGroup;
    private RadioButton radioButton,male,female;
    /**
     * gender starts as the intent extra, then the update button overwrites it with the checked
     * radio button's text in lower case.
     */
    private String user_id="",useremail="",token="",gender=null;
    private Intent intent;
    /**
     * Written only by the two onDateSet callbacks and left at 0 otherwise; updateProfile builds
     * the analytics Date from them.
     */
    private int dob_day,dob_month,dob_year;
    private Calendar myCalendar = Calendar.getInstance();

    private ImageView profile_image;
    /**
     * Starts as the session image or a fixed default, and a successful upload replaces it;
     * updateProfile sends it as profileImage.url.
     */
    private String imageUrl = "";
    /**
     * Stays empty until an upload reply supplies the server's image id, which is sent as
     * profileImage.id.
     */
    private String imageId = "";
    /**
     * Stays false until a username check reply without code 301 arrives; the update button refuses
     * to submit while it is false.
     */
    private boolean isUserNameAvailable;

    CardView cardView;

    private ViewGroup root;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sign_up_profile_new);

        outSideView = findViewById(R.id.outSideView);
        parentLayout = findViewById(R.id.parentLayout);

        cardView = findViewById(R.id.cardView);
        // Consume clicks inside the card so they don't close the screen
        cardView.setOnClickListener(v -> {

        });

        // Same empty listener as the card, so taps on this layout are handled here and do not
        // close the screen.
        parentLayout.setOnClickListener(v -> {

        });

        outSideView.setOnClickListener( v-> {
            finish();
        });


        et_name=findViewById(R.id.name);
        et_username=findViewById(R.id.username);
        et_country=findViewById(R.id.country);

        profile_image = findViewById(R.id.imageView);

        update=findViewById(R.id.update);
        skip=findViewById(R.id.skip);
        layout=findViewById(R.id.layout);
        image_layout = findViewById(R.id.image_layout);
        radioGroup=findViewById(R.id.gender);
        male=findViewById(R.id.male);
        female=findViewById(R.id.female);

        session=new Session(this);
        // When the session holds no image, a fixed default avatar address is used, so
        // updateProfile always has a URL to send.
        if(session.getprofileimage().equalsIgnoreCase("")){
            imageUrl = "https://www.shareicon.net/data/256x256/2016/07/05/791214_man_512x512.png";
        } else
            imageUrl = session.getprofileimage();

        // The compressed copies of cropped images are written under the cache directory, in an
        // "images" subfolder.
        destinationDirectoryPath = getCacheDir().getPath() + File.separator + "images";
        root = (ViewGroup) this.getWindow().getDecorView().getRootView();
        Bundle extras=getIntent().getExtras();

        // The username field is filled here, before the TextWatcher is attached further down, so
        // this prefilled value is never checked. For example, a user_id of "abcdef" leaves
        // isUserNameAvailable false, and Update reports "Enter Valid Username" until the user
        // edits the field.
        if(extras!=null){
            useremail=extras.getString("email");
            user_id=extras.getString("user_id");
            token=extras.getString("token");
            gender=extras.getString("gender");
            // The gender extra may be missing; the username field is filled either way.
            try {
                // Calling equalsIgnoreCase on the literal copes with a null gender extra, which
                // simply leaves both buttons unchecked.
                if ("Male".equalsIgnoreCase(gender)){
                    radioGroup.check(R.id.male);
                } else if ("Female".equalsIgnoreCase(gender)){
                    radioGroup.check(R.id.female);
                }
                et_username.setText(user_id);
            }catch (Exception ex){
                ex.printStackTrace();
            }
        }

        et_name.setText(session.getname());
        // The field shows the session's local city and country and is disabled, so only
        // getLocation can change it.
        et_country.setText(session.get_localCity()+" ,"+session.get_localCountry());
        et_country.setEnabled(false);

        try {
            Glide.with(this).load(imageUrl).into(profile_image);
        } catch (Exception e) {
            e.printStackTrace();
        }

        et_username.addTextChangedListener(new TextWatcher() {
            public void afterTextChanged(Editable s) {

                // A length above 5 means at least 6 characters. The success tick is removed first
                // so that an old tick does not stay visible while the new check is pending.
                if(s.length()>5){
                    et_username.setCompoundDrawables(null, null, null, null);
                    // Every edit from 6 characters up sends a new check, and the last reply to
                    // come back sets isUserNameAvailable.
                    checkusername(s.toString());
                }else {
                    // The availability flag is not reset here; the update button stays safe anyway
                    // because it checks the length again.
                    et_username.setError("Min 6 characters");
                    et_username.setCompoundDrawables(null, null, null, null);
                }
            }

            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }
        });

        image_layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // From API 23 on, the picker opens only after onRequestPermissionsResult sees all
                // three permissions granted; on older versions it opens at once.
                requestCameraStoragePermissions();
            }
        });

        update.setOnClickListener(new View.OnClickListener(){
            public void onClick(View v){

                // The checks run in a fixed order: name of at least 2 characters, then a username
                // of at least 6 characters that the server has confirmed, then a country of at
                // least 2 characters. The first check that fails shows its error and stops.
                if(et_name.getText().length() > 1 ) {
                    if(et_username.getText().length() > 5 && isUserNameAvailable){
                        if(et_country.getText().length() > 1)
                        {

                            int selectedId = radioGroup.getCheckedRadioButtonId();
                            radioButton = findViewById(selectedId);
                            // With neither button checked the id is -1 and radioButton is null;
                            // testing male and female first avoids reading its text in that case.
                            if (male.isChecked() || female.isChecked())
                            {
                                // The buttons' labels must read male or female in some letter
                                // case, or the next check shows the gender toast instead of
                                // submitting.
                                gender = radioButton.getText().toString().toLowerCase();
                                if (gender.equals("male") || gender.equals("female"))
                                {
                                    // The date of birth is sent as a fixed string; the picker
                                    // fields only reach the analytics Date inside updateProfile.
                                    updateProfile(et_name.getText().toString(), et_username.getText().toString().trim(), gender, "01/01/1995", et_country.getText().toString(),
                                            "", String.valueOf(lat), String.valueOf(lon));
                                }else
                                    Toast.makeText(SignUpProfileNew.this, "Please select gender", Toast.LENGTH_LONG).show();
                            }else
                                Toast.makeText(SignUpProfileNew.this, "Please select gender", Toast.LENGTH_LONG).show();

                        } else
                            et_country.setError("Enter Country name");
                    }else
                        et_username.setError("Enter Valid Username");

                } else
                    et_name.setError("Enter Name");

            }
        });

        et_name.setText(session.getname());

    }

    // Runtime permissions
    private String LOCATION_FINE = android.Manifest.permission.ACCESS_FINE_LOCATION;
    private String LOCATION_COARSE = android.Manifest.permission.ACCESS_COARSE_LOCATION;
    private String READ_STORAGE = Manifest.permission.READ_EXTERNAL_STORAGE;
    private String WRITE_STORAGE = Manifest.permission.WRITE_EXTERNAL_STORAGE;
    private String ACCESS_CAMERA = Manifest.permission.CAMERA;

    /**
     * The two request codes tell the permission replies apart in onRequestPermissionsResult; the
     * crop path's storage request uses code 0.
     */
    private static final int PERMISSION_REQ_CODE = 1010;
    private static final int IMAGE_UPLOAD_REQ_CODE = 1011;

    public void requestLocationPermissions() {
        int currentapiVersion = Build.VERSION.SDK_INT;

        // Below API 23, permissions are granted at install time, so the work proceeds without a
        // runtime request.
        if (currentapiVersion >= Build.VERSION_CODES.M) {
            ActivityCompat.requestPermissions(SignUpProfileNew.this, new String[]{LOCATION_FINE, LOCATION_COARSE}, PERMISSION_REQ_CODE);
        } else {
            getLocation();
        }
    }

    public void requestCameraStoragePermissions() {
        int currentapiVersion = Build.VERSION.SDK_INT;

        if (currentapiVersion >= Build.VERSION_CODES.M) {
            ActivityCompat.requestPermissions(SignUpProfileNew.this, new String[]{READ_STORAGE, WRITE_STORAGE, ACCESS_CAMERA}, IMAGE_UPLOAD_REQ_CODE);
        } else {
            onSelectImageClick();
        }
    }


    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode) {
            case PERMISSION_REQ_CODE:
                if (grantResults.length > 0) {
                    // The indexes follow the order of the requested array: [0] is fine location
                    // and [1] is coarse location. Both must be granted.
                    boolean fineLocation = grantResults[0] == PackageManager.PERMISSION_GRANTED;
                    boolean coarseLocation = grantResults[1] == PackageManager.PERMISSION_GRANTED;

                    if (fineLocation && coarseLocation) {
                        Log.e("SignUpProfileNew", "Permissions Granted");
                        getLocation();
                    } else
                        Toast.makeText(this, "Cancelling, required permissions are not granted", Toast.LENGTH_LONG).show();
                }
                break;

            case IMAGE_UPLOAD_REQ_CODE:
                if (grantResults.length > 0) {
                    // The order is read storage, write storage, camera, as in
                    // requestCameraStoragePermissions; the picker opens only if all three are
                    // granted.
                    boolean readStorage = grantResults[0] == PackageManager.PERMISSION_GRANTED;
                    boolean writeStorage = grantResults[1] == PackageManager.PERMISSION_GRANTED;
                    boolean accessCamera = grantResults[2] == PackageManager.PERMISSION_GRANTED;

                    if (readStorage && writeStorage && accessCamera) {
                        Log.e("SignUpProfileNew", "Permissions Granted");
                        onSelectImageClick();
                    } else
                        Toast.makeText(this, "Cancelling, required permissions are not granted", Toast.LENGTH_LONG).show();
                }
                break;

            // storage read permission requested before cropping a picked image
            case 0:
                // mCropImageUri is set in onActivityResult just before the code-0 request, so the
                // picked image can resume cropping once reading is allowed.
                if (mCropImageUri != null && grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    startCropImageActivity(mCropImageUri);
                } else {
                    Toast.makeText(this, "Cancelling, required permissions are not granted", Toast.LENGTH_LONG).show();
                }
                break;
        }


    }

    public void getLocation() {
        // lat and lon come from the GPS provider's last fix. Then each provider's last fix is
        // reverse-geocoded, and the search stops at the first one that yields an address. If GPS
        // has no fix, the null location ends the method in the outer catch before any field
        // changes.
        LocationManager locationManager = (LocationManager) getApplicationContext().getSystemService(Context.LOCATION_SERVICE);
        try {
            Location location = locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
            lon = location.getLongitude();
            lat = location.getLatitude();

            Geocoder geocoder = new Geocoder(getApplicationContext());

            List<String> providers = locationManager.getAllProviders();
            for (String provider : providers) {

                location = locationManager.getLastKnownLocation(provider);

                if (location != null) {
                    try {
                        // Only one address is requested. An IOException from the geocoder is
                        // caught for each provider, so the loop goes on to the next provider.
                        List<Address> addresses = geocoder.getFromLocation(location.getLatitude(), location.getLongitude(), 1);
                        if (addresses != null && addresses.size() > 0) {
                            country_name = addresses.get(0).getCountryName();
                            city_name = addresses.get(0).getLocality();
                            Log.e("City ", city_name);
                            // The field is filled when either the city or the country is
                            // non-empty; otherwise the method returns and no later providers are
                            // tried.
                            if (!city_name.equals("") || !country_name.equals(""))
                                et_country.setText(city_name + ", " + country_name);
                            else
                                return;

                            // Once an address is used, the name and gender are filled again from
                            // the session and the search ends.
                            et_name.setText(session.getname());
                            if (session.getgender().equalsIgnoreCase("Male")) {
                                radioGroup.check(R.id.male);
                            } else if (session.getgender().equalsIgnoreCase("Female")) {
                                radioGroup.check(R.id.female);
                            }

                            return;
                        }

                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onDateSet(DatePickerDialog view, int year, int monthOfYear, int dayOfMonth) {

        // The zero-based month is stored as given, which is the form the Date constructor in
        // updateProfile expects. This overload serves the material picker, and the next one serves
        // the spinner picker; both write the same fields.
        dob_day = dayOfMonth;
        dob_month = monthOfYear;
        dob_year = year;

        monthOfYear = monthOfYear + 1;
    }

    @Override
    public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {

        dob_day = dayOfMonth;
        dob_month = monthOfYear;
        dob_year = year;

        monthOfYear = monthOfYear + 1;

    }

    private void updateLabel() {
        String myFormat = "yyyy/MM/dd";
        SimpleDateFormat sdf = new SimpleDateFormat(myFormat, Locale.getDefault());
    }


    public void onSelectImageClick() {
        // Opens the cropper library's chooser; its result comes back to onActivityResult with
        // PICK_IMAGE_CHOOSER_REQUEST_CODE.
        CropImage.startPickImageActivity(this);
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        // Two stages pass through here: a pick result launches cropping, and a crop result leads
        // to compression and upload.
        if (requestCode == CropImage.PICK_IMAGE_CHOOSER_REQUEST_CODE && resultCode == Activity.RESULT_OK) {
            Uri imageUri = CropImage.getPickImageResultUri(this, data);

            if (CropImage.isReadExternalStoragePermissionsRequired(this, imageUri)) {
                // request permissions and handle the result in onRequestPermissionsResult()
                mCropImageUri = imageUri;
                requestPermissions(new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, 0);
            } else {
                // no permissions required or already granted, can start crop image activity
                startCropImageActivity(imageUri);
            }
        }

        // This check also runs for a cancelled crop. In that case neither branch below matches,
        // and nothing happens.
        if (requestCode == CropImage.CROP_IMAGE_ACTIVITY_REQUEST_CODE) {
            CropImage.ActivityResult result = CropImage.getActivityResult(data);
            if (resultCode == RESULT_OK) {
                profile_image.setImageURI(result.getUri());
                Toast.makeText(this, "Crop successful", Toast.LENGTH_LONG).show();
                Log.e("Image Url", result.getUri().toString().replace("file:", ""));
                try {
                    // The path resolved from the cropped Uri is compressed with the settings at
                    // the bottom of the class: 612 by 816, JPEG, quality 80. The copy keeps the
                    // original file name inside destinationDirectoryPath.
                    String filePath = FileUtils.getPath(this, result.getUri());
                    File actualImageFile = new File(filePath);

                    ImageCompressor imageCompressor = new ImageCompressor();
                    File compressedImageFile = imageCompressor.compressImage(actualImageFile, maxWidth, maxHeight, compressFormat, quality,
                            destinationDirectoryPath +
                                    File.separator + actualImageFile.getName());
                    uploadImage(compressedImageFile.getAbsolutePath());
                }catch (Exception e){
                    // If path resolution or compression throws, the uncompressed crop is uploaded
                    // instead, with the "file:" prefix removed from its Uri, so "file:/x/y.jpg"
                    // becomes "/x/y.jpg".
                    uploadImage(result.getUri().toString().replace("file:",""));
                }

            } else if (resultCode == CropImage.CROP_IMAGE_ACTIVITY_RESULT_ERROR_CODE) {
                Toast.makeText(this, "Crop failed: " + result.getError(), Toast.LENGTH_LONG).show();
            }
        }
    }

    /**
     * Start crop image activity for the given image.
     */
    private void startCropImageActivity(Uri imageUri) {
        // Guidelines are shown and multi-touch is on; the result returns with
        // CROP_IMAGE_ACTIVITY_REQUEST_CODE.
        CropImage.activity(imageUri)
                .setGuidelines(CropImageView.Guidelines.ON)
                .setMultiTouchEnabled(true)
                .start(this);
    }


    private void checkusername(String username) {
        JSONObject jsonObject = new JSONObject();

        try {
            if (NetworkUtils.getInstance(this).isConnectedToInternet()) {
                // The username goes into the URL path encoded, and the request carries an empty
                // JSON body.
                POST method = new POST(SignUpProfileNew.this, URI.www + "api/users/check/user-name-exists/" + Uri.encode(username), jsonObject, Utils.TYPE.UsernameCheck, SignUpProfileNew.this);
                method.execute();

            } else {
                // When offline, no request is sent and isUserNameAvailable keeps its previous
                // value.
                Toast.makeText(this, getResources().getString(R.string.no_internet), Toast.LENGTH_LONG).show();
            }

        } catch (Exception e) {
            Toast.makeText(this, getResources().getString(R.string.something_wrong), Toast.LENGTH_LONG).show();
            e.printStackTrace();
            Log.e("Exception", e.getMessage());
        }
    }

    private void updateProfile(String name, String username, String gender, String dob,
                               String country, String language, String latitude, String longitude) {

        JSONObject jsonObject = new JSONObject();
        JSONObject preferences = new JSONObject();
        JSONObject profileImage = new JSONObject();
        // The Date constructor takes the year minus 1900 and a zero-based month. A pick of 15
        // March 1995 stores 1995, 2, 15, which gives Date(95, 2, 15), that is 15 March 1995.
        Date date = new Date(dob_year-1900, dob_month, dob_day);
        // This map goes only to analytics. It uses the session photo rather than imageUrl and
        // fixed 0.0 coordinates instead of the latitude and longitude parameters.
        HashMap<String, Object> profileUpdate = new HashMap<String, Object>();
        profileUpdate.put("Name", name);
        profileUpdate.put("Email", session.getemail());
        profileUpdate.put("Photo", session.getprofileimage());
        profileUpdate.put("DOB", date);
        profileUpdate.put("Identity", username);
        // Any gender other than male, in any letter case, is recorded as "F".
        if (gender.equalsIgnoreCase("Male")) {
            profileUpdate.put("Gender", "M");
        } else
            profileUpdate.put("Gender", "F");

        profileUpdate.put("country", country);
        profileUpdate.put("latitude", "0.0");
        profileUpdate.put("longitude", "0.0");
        AnalyticsManager.pushCTProfile(profileUpdate);

        try {

            // The match preferences sent to the server are fixed to Both, Regional and English,
            // whatever the user entered.
            preferences.put("gender", "Both");
            preferences.put("country", "Regional");
            preferences.put("language", "English");

            // JSONObject.put replaces an existing key, so this string is overwritten below by the
            // object holding id and url, and only that object is sent.
            jsonObject.put("profileImage", session.getprofileimage());
            jsonObject.put("name", name);
            jsonObject.put("email", session.getemail());
            jsonObject.put("userName", username);
            jsonObject.put("gender", gender);
            jsonObject.put("country", country);
            jsonObject.put("dob", dob);
            profileImage.put("id", imageId);
            profileImage.put("url", imageUrl);
            jsonObject.put("profileImage", profileImage);
            jsonObject.put("preferences", preferences);
            Log.e("Object", String.valueOf(jsonObject));
            if (NetworkUtils.getInstance(this).isConnectedToInternet()) {
                // The request targets the session's user id and carries the session token. Its
                // reply arrives as Utils.TYPE.UserProfile, and getWebResponse hides the loader
                // that is shown next.
                POST_TOKEN method = new POST_TOKEN(SignUpProfileNew.this, URI.www + "api/users/update/" + session.getid(), jsonObject, Utils.TYPE.UserProfile, SignUpProfileNew.this,session.gettoken());
                Utils.showLoading(this, getResources().getString(R.string.please_wait), false);
                method.execute();

            } else {
                Toast.makeText(this, getResources().getString(R.string.no_internet), Toast.LENGTH_LONG).show();
            }

        } catch (Exception e) {
            // The loader is hidden here in case showLoading ran before the exception was thrown.
            Utils.hideLoading();
            Toast.makeText(this, getResources().getString(R.string.something_wrong), Toast.LENGTH_LONG).show();
            e.printStackTrace();
            Log.e("Exception", e.getMessage());
        }
    }

    /**
     * Holds the picked image while the code-0 storage permission request is pending.
     */
    private Uri mCropImageUri;
    private CropImageViewOptions mCropImageViewOptions = new CropImageViewOptions();
    private void uploadImage(String imagePath) {
        try {
            if (NetworkUtils.getInstance(this).isConnectedToInternet()) {
                // The file is sent with the "user" value and the session id; the reply arrives in
                // getWebResponse as Utils.TYPE.UploadImage.
                POST_UPLOAD method = new POST_UPLOAD(SignUpProfileNew.this, URI.www + "api/file-upload", Utils.TYPE.UploadImage, SignUpProfileNew.this,session.gettoken(), imagePath, "user", session.getid());
                Utils.showLoading(this, getResources().getString(R.string.uploading), false);
                method.execute();

            } else {
                Toast.makeText(this, getResources().getString(R.string.no_internet), Toast.LENGTH_LONG).show();
            }

        } catch (Exception e) {
            Utils.hideLoading();
            Toast.makeText(this, getResources().getString(R.string.something_wrong), Toast.LENGTH_LONG).show();
            e.printStackTrace();
            Log.e("Exception", e.getMessage());
        }
    }

    @Override
    public void getWebResponse(String result, Utils.TYPE type) {
        // Each case parses its own JSON reply. A parse failure is caught inside the case, so the
        // screen's state stays as it was.
        switch (type) {

            case UsernameCheck:
                try {

                    JSONObject response = new JSONObject(result);
                    String messageCode = response.getString("messageCode");

                    // Only a messageCode containing "301" marks the name as taken; any other code
                    // shows the tick and marks the name available.
                    if (messageCode.contains("301")) {
                        Log.e("Username", "Already taken");
                        et_username.setError("Already taken");
                        isUserNameAvailable = false;
                    } else {

                        // setCompoundDrawables draws nothing for a drawable without bounds, so the
                        // bounds are set to the icon's intrinsic size first.
                        Drawable successIcon = getResources().getDrawable( R.drawable.ic_success);
                        successIcon.setBounds( 0, 0, successIcon.getIntrinsicWidth(), successIcon.getIntrinsicHeight() );

                        et_username.setCompoundDrawables( null, null, successIcon, null);
                        isUserNameAvailable = true;
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;

            case UserProfile:
                try {

                    // The loader is hidden before parsing, so it closes even when the reply cannot
                    // be read.
                    Utils.hideLoading();
                    JSONObject output = new JSONObject(result);
                    // org.json's getInt accepts a numeric string, and getString returns a number
                    // as text, so this case and the upload case work whether the server sends 200
                    // or "200".
                    if (output.getInt("messageCode")==200) {
                        session.setIsCompleted(true);
                        session.setgems(output.getInt("gems"));
                        session.setid(output.getString("_id"));
                        session.setemail(output.getString("email"));
                        session.setusername(output.getString("userName"));
                        // getString on a nested object returns its JSON text, which is then parsed
                        // again, so these fields work whether the server sends an object or a
                        // JSON-encoded string.
                        JSONObject profileImage = new JSONObject(output.getString("profileImage"));
                        JSONObject preferences = new JSONObject(output.getString("preferences"));
                        session.setprofileimage(profileImage.getString("url"));
                        session.setcountry(output.getString("country"));
                        session.setdob(output.getString("dob"));
                        session.setgender(output.getString("gender"));
                        session.setname(output.getString("name"));
                        session.setLove(output.getString("love"));
                        session.setpref_country(preferences.getString("country"));
                        session.setpref_gender(preferences.getString("gender"));
                        // The screen closes only after every field has been stored. A missing key
                        // throws before this point, and the screen stays open without any message.
                        finish();
                    }else
                        Toast.makeText(this,"Something went wrong",Toast.LENGTH_LONG).show();

                } catch (Exception e) {
                    e.printStackTrace();
                }

                break;

            case UploadImage:
                try {

                    Utils.hideLoading();
                    JSONObject response = new JSONObject(result);

                    // On success, imageUrl and imageId are replaced so the next updateProfile
                    // sends the new image; the session image is not changed here.
                    if (response.getString("messageCode").equals("200")) {
                        JSONObject profileImage = new JSONObject(response.getString("profileImage"));

                        imageUrl = profileImage.getString("url");
                        imageId = profileImage.getString("id");

                        Log.e(TAG, "getWebResponse: " + imageUrl);
                        AnalyticsManager.logEvent("SignUp Profile : Profile Pic Uploaded");
                        Toast.makeText(this, getResources().getString(R.string.upload_success), Toast.LENGTH_LONG).show();
                        try {
                            Glide.with(this).load(imageUrl).into(profile_image);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    } else
                        Toast.makeText(this, getResources().getString(R.string.upload_failed), Toast.LENGTH_LONG).show();

                } catch (Exception e) {
                    e.printStackTrace();
                    Toast.makeText(this, getResources().getString(R.string.upload_failed), Toast.LENGTH_LONG).show();
                }
                break;
        }

    }

    private static final String TAG = "SignUpProfileNew";
    private String destinationDirectoryPath;
    /**
     * These compression settings are passed to ImageCompressor in onActivityResult: the target
     * width and height in pixels, the output format and a JPEG quality of 80 out of 100.
     */
    private float maxWidth = 612.0f;
    private float maxHeight = 816.0f;
    private Bitmap.CompressFormat compressFormat = Bitmap.CompressFormat.JPEG;
    private int quality = 80;

    // Back behaves like tapping outside the card
    @Override
    public void onBackPressed() {
        // performClick runs outSideView's listener, which finishes the activity.
        outSideView.performClick();
    }
}
