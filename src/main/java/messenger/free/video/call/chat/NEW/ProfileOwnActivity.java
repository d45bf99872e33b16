/*
 * Shows and edits the signed-in user's own profile. Values load from the Session store, and a
 * server fetch on create refreshes them; every request passes this activity as its Result, so
 * replies come back to getWebResponse tagged with a Utils.TYPE value. The screen switches between
 * view mode and edit mode by swapping the visibility of paired layouts. Save checks the fields and
 * posts an update, and that reply writes the session back and returns to view mode. A new picture
 * goes through permission request, pick, crop, upload, then a profile update with the uploaded id
 * and url; linking Instagram chains token, user id, id update and a recent-media fetch.
 */
package messenger.free.video.call.chat.NEW;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.cardview.widget.CardView;
import androidx.core.app.ActivityCompat;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.theartofdev.edmodo.cropper.CropImage;
import com.theartofdev.edmodo.cropper.CropImageView;
import com.wdullaer.materialdatetimepicker.date.DatePickerDialog;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

import messenger.free.video.call.chat.NEW.InstagramConnect.AuthenticationDialog;
import messenger.free.video.call.chat.NEW.InstagramConnect.AuthenticationListener;
import messenger.free.video.call.chat.NEW.adapters.InstagramAdapter;
import messenger.free.video.call.chat.NEW.model.InstagramModel;
import messenger.free.video.call.chat.R;
import messenger.free.video.call.chat.WebResources.GET;
import messenger.free.video.call.chat.WebResources.GET_TOKEN;
import messenger.free.video.call.chat.WebResources.NetworkUtils;
import messenger.free.video.call.chat.WebResources.POST;
import messenger.free.video.call.chat.WebResources.POST_TOKEN;
import messenger.free.video.call.chat.WebResources.POST_UPLOAD;
import messenger.free.video.call.chat.WebResources.Result;
import messenger.free.video.call.chat.WebResources.URI;
import messenger.free.video.call.chat.WebResources.Utils;
import messenger.free.video.call.chat.utils.Session;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Implements three callbacks: Result receives each network reply, AuthenticationListener receives
 * the Instagram access token from the login dialog, and the date picker library's
 * OnDateSetListener formats a picked date into the dob field.
 */
public class ProfileOwnActivity extends BaseActivity implements Result,AuthenticationListener,DatePickerDialog.OnDateSetListener {

    /**
     * View-mode labels, edit-mode controls and navigation buttons; the edit, cancel and reply
     * handlers flip their visibility together to move between the two modes.
     */
    private TextView edit,save,back,name_age,country,username,love,cancel,tv_profileId,settings,coins,tv_calling_rate,edit_calling_rate;
    private CardView instagram,image_edit;
    private Session session;
    private ProgressBar progress_insta;
    /**
     * profile_show holds the read-only profile and profile_edit the form. Only one of them is
     * visible at a time.
     */
    private RelativeLayout profile_show,profile_edit,image_layout,layout_connect_insta,
            layout,layout_insta_images;
    private ImageView profileimage;

    private EditText et_name,et_username,et_dob,et_location;
    //for ProfilePic update
    private Uri mCropImageUri;
    private CropImageViewOptions mCropImageViewOptions=new CropImageViewOptions();

    private String READ_STORAGE = Manifest.permission.READ_EXTERNAL_STORAGE;
    private String WRITE_STORAGE = Manifest.permission.WRITE_EXTERNAL_STORAGE;
    private String ACCESS_CAMERA = Manifest.permission.CAMERA;
    /**
     * Tags the combined read, write and camera request so its result is told apart from the
     * read-only request sent with code 0.
     */
    private static final int IMAGE_UPLOAD_REQ_CODE = 1011;
    private static final String TAG = ProfileOwnActivity.class.getSimpleName();
    /**
     * Starts true, so the current username can be saved before any check reply arrives.
     * UsernameCheck replies set it, and save requires it.
     */
    private boolean isUserNameAvilable=true;

    private AuthenticationDialog auth_dialog;
    private RecyclerView recycler_insta_images;
    private InstagramAdapter instagramAdapter;

    /**
     * The same list instance is given to instagramAdapter; GetInstaImages clears and refills it,
     * then calls notifyDataSetChanged.
     */
    private List<InstagramModel> instagramModelList = new ArrayList<>();
    private PopupWindow popup_insta_image,popup_calling_rate;
    private ImageView imageView;
    private TextView close;
    /**
     * The window's decor view, which Utils.applyDim and clearDim use to dim the screen behind each
     * popup.
     */
    private ViewGroup root;

    /**
     * Birth date parts taken from the stored dob, with month 1-based; they seed the framework date
     * picker and stay 0 when no dob is stored.
     */
    private int year,month,day;

    /**
     * Binds views, fills them from the session, asks the server for the latest profile, and wires
     * the view/edit toggle, navigation, the date pickers, the Instagram grid, the username check
     * and save.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_profile_own);

        edit=findViewById(R.id.edit);
        save=findViewById(R.id.save);
        back=findViewById(R.id.back);
        name_age=findViewById(R.id.name_age);
        country=findViewById(R.id.country);
        username=findViewById(R.id.username);
        love=findViewById(R.id.love);
        instagram=findViewById(R.id.instagram);
        cancel=findViewById(R.id.cancel);
        tv_profileId=findViewById(R.id.tv_profileId);
        settings=findViewById(R.id.settings);
        progress_insta=findViewById(R.id.progress_insta);
        coins=findViewById(R.id.coins);
        et_name=findViewById(R.id.et_name);
        et_username=findViewById(R.id.et_username);
        et_dob=findViewById(R.id.et_dob);
        et_location=findViewById(R.id.et_location);
        et_location.setEnabled(false);
        session=new Session(ProfileOwnActivity.this);
        // Requests the profile for the stored id; the UserProfile reply stores each field in the
        // session and calls setValues to redraw.
        update_profile(session.getid());
        profileimage=findViewById(R.id.profileimage);
        profile_show=findViewById(R.id.profile_show);
        profile_edit=findViewById(R.id.profile_edit);
        image_layout=findViewById(R.id.image_layout);
        layout_connect_insta=findViewById(R.id.layout_connect_insta);
        layout=findViewById(R.id.layout);
        layout_insta_images=findViewById(R.id.layout_insta_images);
        recycler_insta_images=findViewById(R.id.recycler_insta_images);
        image_edit=findViewById(R.id.image_edit);
        tv_calling_rate=findViewById(R.id.tv_calling_rate);
        edit_calling_rate=findViewById(R.id.edit_calling_rate);

        // Kept so both popups can dim everything behind them and clear the dim when they close.
        root = (ViewGroup) getWindow().getDecorView().getRootView();
        love.setText(session.getLove());

        // Digits are read at fixed positions 0-3, 5-6 and 8-9, so a stored value such as
        // 1995-07-21 gives year 1995, month 7 and day 21.
        if (session.getdob() != null && session.getdob().length() != 0) {
            year = Integer.parseInt(session.getdob().substring(0, 4));
            month = Integer.parseInt(session.getdob().substring(5, 7));
            day = Integer.parseInt(session.getdob().substring(8, 10));
        }

        // The profile id line is left as set in the layout when the session holds no profile id.
        if(session.getprofileId()!=null){
            tv_profileId.setText("Profile Id: "+session.getprofileId());
        }

        // The picture area ignores taps until the edit listener enables it, so a new image can be
        // chosen only in edit mode.
        image_layout.setEnabled(false);
        setValues();
        // The username field stays read-only; no handler in this class enables it again.
        et_username.setEnabled(false);
        // Load failures are only logged, so the layout's default image stays in place.
        try {
            if(session.getprofileimage()!=null)
                Glide.with(ProfileOwnActivity.this).load(session.getprofileimage()).into(profileimage);
        }catch (Exception e){
            e.printStackTrace();
        }

        // Only influencers see the rate row. The stored rate is shown at once, and the
        // GetCallingRate reply replaces it with the server value.
        if(session.getIsInfluencer()){
            get_calling_rate();
            tv_calling_rate.setText("Calling Rate: "+session.getCallingRate());
            tv_calling_rate.setVisibility(View.VISIBLE);
            edit_calling_rate.setVisibility(View.VISIBLE);
        }else {
            tv_calling_rate.setVisibility(View.GONE);
            edit_calling_rate.setVisibility(View.GONE);
        }

        // Enters edit mode: form and picture overlay shown, read-only block and navigation hidden,
        // cancel shown, and the picture made tappable.
        edit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                profile_edit.setVisibility(View.VISIBLE);
                image_edit.setVisibility(View.VISIBLE);
                profile_show.setVisibility(View.GONE);
                back.setVisibility(View.GONE);
                settings.setVisibility(View.GONE);
                edit.setVisibility(View.GONE);
                cancel.setVisibility(View.VISIBLE);
                image_layout.setEnabled(true);
            }
        });

        // Leaves edit mode without resetting the form, so typed text stays in the fields until the
        // next setValues call overwrites it.
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                profile_edit.setVisibility(View.GONE);
                image_edit.setVisibility(View.GONE);
                profile_show.setVisibility(View.VISIBLE);
                back.setVisibility(View.VISIBLE);
                edit.setVisibility(View.VISIBLE);
                settings.setVisibility(View.VISIBLE);
                cancel.setVisibility(View.GONE);
                image_layout.setEnabled(false);
            }
        });

        settings.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(ProfileOwnActivity.this, SettingActivity.class);
                startActivity(intent);
            }
        });


        coins.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(ProfileOwnActivity.this, GemsActivity.class);
                startActivity(intent);
            }
        });

        edit_calling_rate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                calling_rate_popup();
            }
        });


        // Holds the date picked in the framework picker; updateLabel formats it into the dob
        // field.
        myCalendar = Calendar.getInstance();

        // Writes the picked date into myCalendar and then shows it. Picking year 2000, month index
        // 2 and day 5 shows 2000/03/05.
        final android.app.DatePickerDialog.OnDateSetListener date = new android.app.DatePickerDialog.OnDateSetListener() {

            @Override
            public void onDateSet(DatePicker view, int year, int monthOfYear,
                                  int dayOfMonth) {
                myCalendar.set(Calendar.YEAR, year);
                myCalendar.set(Calendar.MONTH, monthOfYear);
                myCalendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);
                updateLabel();
            }

        };

        et_dob.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The initial date comes from the year, month (1-based, the picker's is 0-based) and
                // day parsed from the stored dob. They stay 0 when no dob is stored.
                new android.app.DatePickerDialog(ProfileOwnActivity.this, date, year, month - 1, day)
                        .show();
            }
        });

        // A tap on a grid cell opens that image's url full size in a popup.
        instagramAdapter = new InstagramAdapter(instagramModelList, ProfileOwnActivity.this, new InstagramAdapter.onItemClickListener() {
            @Override
            public void onClick(InstagramModel model) {
                insta_image_popup(model.getImage());
            }
        });

        // Three columns in a vertical grid. Nested scrolling is off, so the grid does not scroll
        // on its own inside a scrolling parent.
        GridLayoutManager gridLayoutManager = new GridLayoutManager(ProfileOwnActivity.this, 3, GridLayoutManager.VERTICAL, false);
        recycler_insta_images.setNestedScrollingEnabled(false);
        recycler_insta_images.setItemAnimator(new DefaultItemAnimator());
        recycler_insta_images.setLayoutManager(gridLayoutManager);
        recycler_insta_images.setAdapter(instagramAdapter);

        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        instagram.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A new dialog is built on each tap with this activity as the listener, so the
                // token always arrives in onTokenReceived.
                auth_dialog = new AuthenticationDialog(ProfileOwnActivity.this, ProfileOwnActivity.this);
                auth_dialog.setCancelable(true);
                auth_dialog.show();
            }
        });





        // Text set by setValues after this point also fires the watcher, so a profile refresh
        // sends a username check. The field then holds the session's own name, which the 301
        // branch counts as available.
        et_username.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                // More than 5 characters means at least 6: "alice1" is sent for checking, while
                // "alice" gets the error. The icon is cleared first so an earlier success tick
                // does not remain while the new check runs.
                if (editable.length() > 5) {
                    et_username.setCompoundDrawables(null, null, null, null);
                    checkusername(editable.toString());
                }else {
                    et_username.setError("Min 6 characters");
                    et_username.setCompoundDrawables(null, null, null, null);
                }
            }
        });

        image_layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Starts the permission, pick, crop and upload chain for a new profile picture.
                requestCameraStoragePermissions();
            }
        });



        // Fields are checked in order name, username, dob, location, and only the first that fails
        // gets an error. Name, dob and location need at least 2 characters, and the username needs
        // 6 or more and must not be flagged as taken. Only when all pass is the update sent.
        save.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(et_name.getText().length()>1){
                    if(et_username.getText().length()>5&&isUserNameAvilable){
                        if(et_dob.getText().length()>1){
                            if(et_location.getText().length()>1){
                                updateProfile(et_name.getText().toString(),et_username.getText().toString(),et_dob.getText().toString(),et_location.getText().toString());
                            }else {
                                et_location.setError("Enter Country name");
                            }
                        }else {
                            et_dob.setError("Select dob");
                        }
                    }else {
                        et_username.setError("Enter Valid Username");
                    }
                }else {
                    et_name.setError("Enter Name");
                }
            }
        });

    }


   /**
    * From API 23 all three permissions are requested together under IMAGE_UPLOAD_REQ_CODE, and the
    * picker opens only from the permission result. Below 23 permissions are granted at install
    * time, so the picker opens directly.
    */
   public void requestCameraStoragePermissions() {
       if (Build.VERSION.SDK_INT >= 23) {
           ActivityCompat.requestPermissions(ProfileOwnActivity.this,
                   new String[]{READ_STORAGE, WRITE_STORAGE, ACCESS_CAMERA}, IMAGE_UPLOAD_REQ_CODE);
       } else {
           onSelectImageClick();

       }
   }
    /**
     * Handles two requests: code 0 resumes cropping with the saved mCropImageUri, and
     * IMAGE_UPLOAD_REQ_CODE opens the picker only when all three permissions are granted.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode) {
            // request code used for the read-storage request in onActivityResult
            case 0:
                // Cropping goes ahead only when a pending image is saved and the single read
                // permission was granted.
                if (mCropImageUri != null && grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    startCropImageActivity(mCropImageUri);
                } else {
                    Toast.makeText(this, "Cancelling, required permissions are not granted", Toast.LENGTH_LONG).show();
                }
                break;
            case IMAGE_UPLOAD_REQ_CODE:
                // An empty result array, given when the request is interrupted, produces neither
                // the picker nor a toast.
                if (grantResults.length > 0) {

                    // Result positions follow the request array order: read storage, write
                    // storage, camera.
                    boolean readPermission = (grantResults[0] == PackageManager.PERMISSION_GRANTED);
                    boolean writePermission = (grantResults[1] == PackageManager.PERMISSION_GRANTED);
                    boolean accessCamera = (grantResults[2] == PackageManager.PERMISSION_GRANTED);
                    if (readPermission && writePermission && accessCamera) {
                        Log.e(TAG, "Permissions Granted");
                        onSelectImageClick();
                    } else {
                        // If any of the three is denied, the picker does not open.
                        Toast.makeText(this, "Cancelling, required permissions are not granted", Toast.LENGTH_LONG).show();
                    }
                }
                break;
        }
    }


    /**
     * A null token is ignored, leaving the session and grid as they were.
     */
    @Override
    public void onTokenReceived(String token) {

        // The dialog hands back the access token: it is stored and its owner is asked for.
        if (token != null) {
            Log.e("Access Token", "received");
            session.set_insta_token(token);
            getInstaUserId(token);
        }
    }


    /**
     * Shows one Instagram image in a centered popup over a dimmed screen. The dismiss listener
     * clears the dim, so each way the popup closes restores the screen. The imageView and close
     * fields are replaced on each call.
     */
    public void insta_image_popup(String url) {

        LayoutInflater inflater = (LayoutInflater) getBaseContext().getSystemService(LAYOUT_INFLATER_SERVICE);
        View layout = inflater.inflate(R.layout.popup_insta_image, null, false);

        imageView=layout.findViewById(R.id.imageView);
        close=layout.findViewById(R.id.close);

        // Passing true makes the popup focusable when created, so it takes input ahead of the
        // activity while open.
        popup_insta_image = new PopupWindow(layout, ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, true);
        popup_insta_image.setTouchable(true);
        popup_insta_image.setFocusable(true);

        try {
            Glide.with(ProfileOwnActivity.this).load(url).into(imageView);
        }catch (Exception e){
            e.printStackTrace();
        }

        // Passes 1f, where the calling-rate popup passes 0.7f.
        Utils.applyDim(root, 1f);

        popup_insta_image.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                Utils.clearDim(root);
            }
        });

        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popup_insta_image.dismiss();
            }
        });


        popup_insta_image.showAtLocation(layout, Gravity.CENTER, 0, 0);

    }


    /**
     * Start pick image activity with chooser.
     */
    public void onSelectImageClick() {
        // The picker's result returns to onActivityResult under PICK_IMAGE_CHOOSER_REQUEST_CODE.
        CropImage.startPickImageActivity(this);
    }

    /**
     * Handles both stages of the picture flow: a picked image goes on to cropping, maybe after a
     * read permission request, and a successful crop is shown and uploaded.
     */
    @SuppressLint("NewApi")
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        // handle result of pick image chooser
        if (requestCode == CropImage.PICK_IMAGE_CHOOSER_REQUEST_CODE && resultCode == RESULT_OK) {
            Uri imageUri = CropImage.getPickImageResultUri(this, data);

            // For API >= 23 we need to check specifically that we have permissions to read external storage.
            if (CropImage.isReadExternalStoragePermissionsRequired(this, imageUri)) {
                // request permissions and handle the result in onRequestPermissionsResult()
                mCropImageUri = imageUri;
                requestPermissions(new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, 0);
            } else {
                // no permissions required or already granted, can start crop image activity
                startCropImageActivity(imageUri);
            }
        }

        // A cancelled crop matches neither result branch, so nothing happens and the current
        // picture stays.
        if (requestCode == CropImage.CROP_IMAGE_ACTIVITY_REQUEST_CODE) {
            CropImage.ActivityResult result = CropImage.getActivityResult(data);
            if (resultCode == RESULT_OK) {
                // The cropped local file is shown at once; after a successful upload the
                // UploadImage case loads the server copy into the same view.
                profileimage.setImageURI(result.getUri());
                Toast.makeText(this, "Crop successful", Toast.LENGTH_LONG).show();
                Log.e("Image Url", result.getUri().toString().replace("file:", ""));
                uploadImage(result.getUri().toString().replace("file:", ""));

            } else if (resultCode == CropImage.CROP_IMAGE_ACTIVITY_RESULT_ERROR_CODE) {
                Toast.makeText(this, "Crop failed: " + result.getError(), Toast.LENGTH_LONG).show();
            }
        }
    }

    /**
     * Start crop image activity for the given image.
     */
    private void startCropImageActivity(Uri imageUri) {
        CropImage.activity(imageUri)
                .setGuidelines(CropImageView.Guidelines.ON)
                .setMultiTouchEnabled(true)
                .start(this);
    }


    /**
     * Redraws the profile views and form fields from the session. It runs on create and after each
     * successful profile reply, so it is the single place where stored values reach the screen.
     */
    private void setValues(){

        if(session.getdob()!=null&&session.getdob().length()!=0){
            year = Integer.parseInt(session.getdob().substring(0, 4));
            month = Integer.parseInt(session.getdob().substring(5, 7));
            day = Integer.parseInt(session.getdob().substring(8, 10));
            // The label gets the age in brackets, for example "Sam (28)"; without a stored dob
            // only the name is shown.
            name_age.setText(session.getname()+" ("+ Utils.getAge(year,month,day)+")");

            // Shows the dob as yyyy/MM/dd, the same form both pickers write, so saving an
            // unchanged profile sends that form.
            et_dob.setText(session.getdob().substring(0, 4)+"/"
                    +session.getdob().substring(5, 7)+"/"
                    +session.getdob().substring(8, 10));

        }else {
            name_age.setText(session.getname());

        }
        et_name.setText(session.getname());
        country.setText(session.getcountry());
        String country_name=session.getcountry().substring((session.getcountry().indexOf(",")+1),session.getcountry().length());
        country_name=country_name.replaceAll(" ","");

        // The location field is disabled and always copies the stored country, so save sends the
        // stored country back.
        et_location.setText(session.getcountry());
        username.setText(session.getusername());
        et_username.setText(session.getusername());
        // The gems count is shown on the coins button, which opens GemsActivity.
        coins.setText(String.valueOf(session.getgems()));



        // Shows the stored rate each time values are refreshed. A later GetCallingRate reply
        // replaces it.
        tv_calling_rate.setText("Calling Rate: "+session.getCallingRate());

    }

    private Calendar myCalendar;
    /**
     * Formats the framework picker's date with pattern yyyy/MM/dd; 2000-03-05 becomes 2000/03/05.
     */
    private void updateLabel() {
        String myFormat = "yyyy/MM/dd";
        SimpleDateFormat sdf = new SimpleDateFormat(myFormat, Locale.getDefault());
        et_dob.setText(sdf.format(myCalendar.getTime()));
    }




    /**
     * Shows a centered popup with a rate field over a screen dimmed at 0.7f; the dismiss listener
     * clears the dim whichever way the popup closes.
     */
    @SuppressLint("WrongConstant")
    public void calling_rate_popup() {

        LayoutInflater inflater = (LayoutInflater) getBaseContext().getSystemService(LAYOUT_INFLATER_SERVICE);
        @SuppressLint("InflateParams") View layout = inflater.inflate(R.layout.popup_calling_rate, null, false);

        popup_calling_rate = new PopupWindow(layout, WindowManager.LayoutParams.WRAP_CONTENT,
                WindowManager.LayoutParams.WRAP_CONTENT, true);
        EditText calling_rate = layout.findViewById(R.id.calling_rate);
        TextView set =layout.findViewById(R.id.set);
        popup_calling_rate.setTouchable(true);
        popup_calling_rate.setFocusable(true);

        Utils.applyDim(root,0.7f);

        popup_calling_rate.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                Utils.clearDim(root);
            }
        });

        set.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popup_calling_rate.dismiss();
                // The popup closes before the entered text is parsed. Empty or non-numeric text
                // makes parseInt throw in set_calling_rate, whose catch shows the error toast, and
                // no request is sent.
                set_calling_rate(calling_rate.getText().toString());
            }
        });

        popup_calling_rate.showAtLocation(layout, Gravity.CENTER, 0, 0);

    }

    /**
     * Sends the user id and the rate as an integer; the text "25" is sent as 25. The loading
     * dialog opens only when a request is actually sent, and the SetCallingRate reply closes it.
     */
    private void set_calling_rate(String rate){
        JSONObject obj_data = new JSONObject();
        try {

            obj_data.put("userId",session.getid());
            obj_data.put("rate",Integer.parseInt(rate));

            if (NetworkUtils.getInstance(ProfileOwnActivity.this).isConnectedToInternet()) {
                POST_TOKEN post = new POST_TOKEN(ProfileOwnActivity.this, URI.www + "api/users/set-friendcall-rate", obj_data, Utils.TYPE.SetCallingRate, this,session.gettoken());
                Utils.showLoading(ProfileOwnActivity.this,getResources().getString(R.string.please_wait),false);
                post.execute();
            } else {
                Toast.makeText(ProfileOwnActivity.this, getResources().getString(R.string.no_internet), Toast.LENGTH_LONG).show();
            }
        }catch (Exception e){
            Utils.hideLoading();
            Toast.makeText(ProfileOwnActivity.this,getResources().getString(R.string.something_wrong),Toast.LENGTH_LONG).show();
            e.printStackTrace();
            Log.e("Exception",e.getMessage());
        }
    }

    /**
     * Asks for the current rate with the session token; the GetCallingRate reply updates the label
     * and the stored rate.
     */
    private void get_calling_rate() {

        try {
            if (NetworkUtils.getInstance(ProfileOwnActivity.this).isConnectedToInternet()) {
                GET_TOKEN get = new GET_TOKEN(ProfileOwnActivity.this, URI.www + "api/users/get-friendcall-rate", Utils.TYPE.GetCallingRate, this,session.gettoken());
                get.execute();
            } else {
                Toast.makeText(ProfileOwnActivity.this, getResources().getString(R.string.no_internet), Toast.LENGTH_LONG).show();
            }
        }catch (Exception e){
            Toast.makeText(ProfileOwnActivity.this,getResources().getString(R.string.something_wrong),Toast.LENGTH_LONG).show();
            e.printStackTrace();
            Log.e("Exception",e.getMessage());
        }

    }

    /**
     * Posts an empty JSON body to the get path for the given id; the reply is handled as
     * UserProfile.
     */
    private void update_profile(String userId){

        JSONObject obj_data = new JSONObject();
        try {

            if (NetworkUtils.getInstance(ProfileOwnActivity.this).isConnectedToInternet()) {
                POST_TOKEN post = new POST_TOKEN(ProfileOwnActivity.this, URI.www + "api/users/get/" + userId, obj_data, Utils.TYPE.UserProfile, this,session.gettoken());
                post.execute();
            } else {
                Toast.makeText(ProfileOwnActivity.this, getResources().getString(R.string.no_internet), Toast.LENGTH_LONG).show();
            }
        }catch (Exception e){
            Toast.makeText(ProfileOwnActivity.this,getResources().getString(R.string.something_wrong),Toast.LENGTH_LONG).show();
            e.printStackTrace();
            Log.e("Exception",e.getMessage());
        }

    }

    /**
     * Sends no token. The name is URL-encoded into the path, so "john doe" goes as john%20doe. The
     * UsernameCheck reply sets the availability flag and icon.
     */
    private void checkusername(String username){
        JSONObject obj_data = new JSONObject();
        try {

            if (NetworkUtils.getInstance(ProfileOwnActivity.this).isConnectedToInternet()) {
                POST post = new POST(ProfileOwnActivity.this, URI.www + "api/users/check/user-name-exists/" + Uri.encode(username), obj_data, Utils.TYPE.UsernameCheck, this);
                post.execute();
            } else {
                Toast.makeText(ProfileOwnActivity.this, getResources().getString(R.string.no_internet), Toast.LENGTH_LONG).show();
            }
        }catch (Exception e){
            Toast.makeText(ProfileOwnActivity.this,getResources().getString(R.string.something_wrong),Toast.LENGTH_LONG).show();
            e.printStackTrace();
            Log.e("Exception",e.getMessage());
        }
    }


    /**
     * Sends name, userName, country and dob (as yyyy/MM/dd text) under the loading dialog; the
     * UserProfileUpdate reply stores the result and returns to view mode.
     */
    private void updateProfile(String name,String username,String dob,String country){
        JSONObject obj_data = new JSONObject();
        try {

            obj_data.put("name",name);
            obj_data.put("userName",username);
            obj_data.put("country",country);
            obj_data.put("dob",dob);


            if (NetworkUtils.getInstance(ProfileOwnActivity.this).isConnectedToInternet()) {
                POST_TOKEN post = new POST_TOKEN(ProfileOwnActivity.this, URI.www + "api/users/update/" + session.getid(), obj_data, Utils.TYPE.UserProfileUpdate, this,session.gettoken());
                Utils.showLoading(ProfileOwnActivity.this,getResources().getString(R.string.please_wait),false);
                post.execute();
            } else {
                Toast.makeText(ProfileOwnActivity.this, getResources().getString(R.string.no_internet), Toast.LENGTH_LONG).show();
            }
        }catch (Exception e){
            Utils.hideLoading();
            Toast.makeText(ProfileOwnActivity.this,getResources().getString(R.string.something_wrong),Toast.LENGTH_LONG).show();
            e.printStackTrace();
            Log.e("Exception",e.getMessage());
        }
    }



    /**
     * Posts to the same update path as updateProfile but nests the image as profileImage {id, url}
     * and tags the reply UserProfilePicUpdate, which also disables the picture area.
     */
    private void updateProfilePicture(String id,String url){
        JSONObject obj_data = new JSONObject();
        JSONObject obj_image = new JSONObject();
        try {
            obj_image.put("id",id);
            obj_image.put("url",url);
            obj_data.put("profileImage",obj_image);

            if (NetworkUtils.getInstance(ProfileOwnActivity.this).isConnectedToInternet()) {
                POST_TOKEN post = new POST_TOKEN(ProfileOwnActivity.this, URI.www + "api/users/update/" + session.getid(), obj_data, Utils.TYPE.UserProfilePicUpdate, this,session.gettoken());
                Utils.showLoading(ProfileOwnActivity.this,getResources().getString(R.string.updating),false);
                post.execute();
            } else {
                Toast.makeText(ProfileOwnActivity.this, getResources().getString(R.string.no_internet), Toast.LENGTH_LONG).show();
            }
        }catch (Exception e){
            Utils.hideLoading();
            Toast.makeText(ProfileOwnActivity.this,getResources().getString(R.string.something_wrong),Toast.LENGTH_LONG).show();
            e.printStackTrace();
            Log.e("Exception",e.getMessage());
        }
    }

    /**
     * Tagged UserProfileUpdate, so a 200 reply also refreshes the views and switches to view mode,
     * even if the form is open.
     */
    private void updateInstagramId(String instagramId){
        JSONObject obj_data = new JSONObject();

        try {

            obj_data.put("instagramId",instagramId);

            if (NetworkUtils.getInstance(ProfileOwnActivity.this).isConnectedToInternet()) {
                POST_TOKEN post = new POST_TOKEN(ProfileOwnActivity.this, URI.www + "api/users/update/" + session.getid(), obj_data, Utils.TYPE.UserProfileUpdate, this,session.gettoken());
                post.execute();
            } else {
                Toast.makeText(ProfileOwnActivity.this, getResources().getString(R.string.no_internet), Toast.LENGTH_LONG).show();
            }
        }catch (Exception e){
            Toast.makeText(ProfileOwnActivity.this,getResources().getString(R.string.something_wrong),Toast.LENGTH_LONG).show();
            e.printStackTrace();
            Log.e("Exception",e.getMessage());
        }
    }

    /**
     * Hands the local file path to the uploader with the label "user" and the user's id under the
     * uploading dialog; the UploadImage reply carries the stored image's id and url.
     */
    private void uploadImage(String url){

        try {
            if (NetworkUtils.getInstance(ProfileOwnActivity.this).isConnectedToInternet()) {
                POST_UPLOAD post = new POST_UPLOAD(ProfileOwnActivity.this, URI.www + "api/file-upload", Utils.TYPE.UploadImage, this,session.gettoken(),url,"user",session.getid());
                Utils.showLoading(ProfileOwnActivity.this,getResources().getString(R.string.uploading),false);
                post.execute();
            } else {
                Toast.makeText(ProfileOwnActivity.this, getResources().getString(R.string.no_internet), Toast.LENGTH_LONG).show();
            }
        }catch (Exception e){
            Utils.hideLoading();
            Toast.makeText(ProfileOwnActivity.this,getResources().getString(R.string.something_wrong),Toast.LENGTH_LONG).show();
            e.printStackTrace();
            Log.e("Exception",e.getMessage());
        }
    }

    /**
     * Asks the Instagram API for the token owner's own record; the GetInstaUserId reply reads its
     * id.
     */
    private void getInstaUserId(String accessToken){
        try {

            if (NetworkUtils.getInstance(ProfileOwnActivity.this).isConnectedToInternet()) {
                GET get = new GET(ProfileOwnActivity.this, URI.instagram + "v1/users/self/?access_token="+ accessToken, Utils.TYPE.GetInstaUserId, this);
                get.execute();
            } else {
                Toast.makeText(ProfileOwnActivity.this, getResources().getString(R.string.no_internet), Toast.LENGTH_LONG).show();
            }
        }catch (Exception e){
            Toast.makeText(ProfileOwnActivity.this,getResources().getString(R.string.something_wrong),Toast.LENGTH_LONG).show();
            e.printStackTrace();
            Log.e("Exception",e.getMessage());
        }
    }

    /**
     * The access token comes from the session, where onTokenReceived stored it before the user-id
     * lookup.
     */
    private void getInstaImages(String instaUserId){
        try {

            if (NetworkUtils.getInstance(ProfileOwnActivity.this).isConnectedToInternet()) {
                GET get = new GET(ProfileOwnActivity.this, URI.instagram + "v1/users/"+ instaUserId +"/media/recent/?access_token="+session.get_insta_token(), Utils.TYPE.GetInstaImages, this);
                get.execute();
            } else {
                Toast.makeText(ProfileOwnActivity.this, getResources().getString(R.string.no_internet), Toast.LENGTH_LONG).show();
            }
        }catch (Exception e){
            Toast.makeText(ProfileOwnActivity.this,getResources().getString(R.string.something_wrong),Toast.LENGTH_LONG).show();
            e.printStackTrace();
            Log.e("Exception",e.getMessage());
        }
    }





    /**
     * Routes each reply by its type. Every case parses its own JSON, and parse errors are only
     * logged, so a malformed reply leaves the screen as it was. UploadImage is the exception and
     * also shows a failure toast.
     */
    @Override
    public void getWebResponse(String result, Utils.TYPE type) {

        switch (type){
            case UserProfile:
                try {
                    JSONObject obj = new JSONObject(result);
                    // Success needs messageCode exactly "200"; session expiry is matched with
                    // contains("401").
                    if(obj.getString("messageCode").equals("200")){
                        // getString throws on a missing key, which skips the remaining stores and
                        // setValues.
                        session.setid(obj.getString("_id"));
                        session.setemail(obj.getString("email"));
                        session.setreferralcode(obj.getString("referralCode"));
                        session.setusername(obj.getString("userName"));
                        session.setdob(obj.getString("dob"));
                        session.setgender(obj.getString("gender"));
                        session.setname(obj.getString("name"));
                        session.setcountry(obj.getString("country"));
                        try {
                            // profileImage is read as a string and parsed again. A missing or
                            // malformed image loses only the picture url and still lets setValues
                            // run.
                            JSONObject image=new JSONObject(obj.getString("profileImage"));
                            session.setprofileimage(image.getString("url"));
                        }catch (Exception e){
                            e.printStackTrace();
                        }
                        setValues();
                    }else if(obj.getString("messageCode").contains("401")){
                    // Expiry clears the logged-in flag before Utils.signOut.
                    Toast.makeText(ProfileOwnActivity.this, "Session Expired,Login again", Toast.LENGTH_LONG).show();
                    session.setIsLoggedIn(false);
                    Utils.signOut(ProfileOwnActivity.this);
                }
                }catch (Exception e){
                    e.printStackTrace();
                }
                break;

            case UsernameCheck:
                try {
                    JSONObject obj = new JSONObject(result);
                    // A 301 reply means the name is taken. When the field holds the user's current
                    // name, the name counts as available, so keeping one's own name is not flagged.
                    if(obj.getString("messageCode").contains("301")){
                        if (!session.getusername().equals(et_username.getText().toString())) {
                            et_username.setError("Already taken");
                            isUserNameAvilable=false;
                        } else {
                            isUserNameAvilable=true;
                        }
                    }else if(obj.getString("messageCode").contains("200")){
                        // setCompoundDrawables draws nothing unless the drawable has bounds, so
                        // the tick is given its intrinsic size first.
                        Drawable d = getResources().getDrawable(R.drawable.ic_success);
                        d.setBounds(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight());
                        et_username.setCompoundDrawables(null, null, d, null);
                        isUserNameAvilable=true;
                    }else if(obj.getString("messageCode").contains("401")){
                        Toast.makeText(ProfileOwnActivity.this, "Session Expired,Login again", Toast.LENGTH_LONG).show();
                        session.setIsLoggedIn(false);
                        Utils.signOut(ProfileOwnActivity.this);
                    }
                }catch (Exception e){
                    e.printStackTrace();
                }
                break;

            case UserProfileUpdate:
                try {
                    // Closes the loading dialog before parsing, so it closes even when the reply
                    // cannot be read.
                    Utils.hideLoading();
                    JSONObject obj = new JSONObject(result);
                    if(obj.getString("messageCode").equals("200")){

                        session.setid(obj.getString("_id"));
                        session.setreferralcode(obj.getString("referralCode"));
                        session.setgems(obj.getInt("gems"));
                        session.setemail(obj.getString("email"));
                        session.setusername(obj.getString("userName"));
                        session.setcountry(obj.getString("country"));
                        session.setname(obj.getString("name"));
                        session.setdob(obj.getString("dob"));
                        session.setgender(obj.getString("gender"));
                        // As in the UserProfile case, a missing profileImage still lets setValues
                        // and view mode go through.
                        try{
                            JSONObject image=new JSONObject(obj.getString("profileImage"));
                            session.setprofileimage(image.getString("url"));
                        }catch (Exception e){
                            e.printStackTrace();
                        }
                        setValues();
                        // Returns to view mode just as the cancel button does.
                        profile_edit.setVisibility(View.GONE);
                        image_edit.setVisibility(View.GONE);
                        profile_show.setVisibility(View.VISIBLE);
                        back.setVisibility(View.VISIBLE);
                        edit.setVisibility(View.VISIBLE);
                        settings.setVisibility(View.VISIBLE);
                        cancel.setVisibility(View.GONE);

                    }else if(obj.getString("messageCode").contains("401")){
                    Toast.makeText(ProfileOwnActivity.this, "Session Expired,Login again", Toast.LENGTH_LONG).show();
                    session.setIsLoggedIn(false);
                    Utils.signOut(ProfileOwnActivity.this);
                }
                }catch (Exception e){
                    e.printStackTrace();
                }
                break;
            case UserProfilePicUpdate:

                try {
                    Utils.hideLoading();
                    JSONObject obj = new JSONObject(result);
                    if(obj.getString("messageCode").equals("200")){

                        session.setid(obj.getString("_id"));
                        session.setreferralcode(obj.getString("referralCode"));
                        session.setgems(obj.getInt("gems"));
                        session.setemail(obj.getString("email"));
                        session.setusername(obj.getString("userName"));
                        session.setcountry(obj.getString("country"));
                        session.setname(obj.getString("name"));
                        session.setdob(obj.getString("dob"));
                        session.setgender(obj.getString("gender"));
                        // Unlike the other profile replies, no inner try guards profileImage here,
                        // so a missing image skips setValues and the switch to view mode.
                        JSONObject image=new JSONObject(obj.getString("profileImage"));
                        session.setprofileimage(image.getString("url"));
                        setValues();
                        profile_edit.setVisibility(View.GONE);
                        image_edit.setVisibility(View.GONE);
                        profile_show.setVisibility(View.VISIBLE);
                        back.setVisibility(View.VISIBLE);
                        edit.setVisibility(View.VISIBLE);
                        settings.setVisibility(View.VISIBLE);
                        cancel.setVisibility(View.GONE);
                        image_layout.setEnabled(false);


                    }else if(obj.getString("messageCode").contains("401")){
                    Toast.makeText(ProfileOwnActivity.this, "Session Expired,Login again", Toast.LENGTH_LONG).show();
                    session.setIsLoggedIn(false);
                    Utils.signOut(ProfileOwnActivity.this);
                }
                }catch (Exception e){
                    e.printStackTrace();
                }

                break;

            case UploadImage:

                try {
                    Utils.hideLoading();
                    JSONObject obj = new JSONObject(result);
                    if(obj.getString("messageCode").equals("200")){
                        // The upload reply gives the stored image's id and url. They are posted
                        // with updateProfilePicture, and the url is loaded into the picture right
                        // away.
                        JSONObject image=new JSONObject(obj.getString("profileImage"));

                        updateProfilePicture(image.getString("id"),image.getString("url"));
                        try {

                            Glide.with(ProfileOwnActivity.this).load(image.getString("url")).into(profileimage);
                            Log.e(TAG, "getWebResponse: "+image.getString("url"));
                        }catch (Exception e){
                            e.printStackTrace();
                        }

                    }else if(obj.getString("messageCode").contains("401")){
                        Toast.makeText(this, "Session Expired,Login again", Toast.LENGTH_LONG).show();
                        session.setIsLoggedIn(false);
                        Utils.signOut(ProfileOwnActivity.this);
                    }else {
                        Toast.makeText(ProfileOwnActivity.this,getResources().getString(R.string.upload_failed),Toast.LENGTH_LONG).show();
                    }

                }catch (Exception e){
                    e.printStackTrace();
                    Toast.makeText(ProfileOwnActivity.this,getResources().getString(R.string.upload_failed),Toast.LENGTH_LONG).show();

                }
                break;

            case GetInstaUserId:
                try {
                    // The spinner is hidden before parsing, so it stops even if the reply cannot
                    // be read.
                    progress_insta.setVisibility(View.GONE);
                    JSONObject obj=new JSONObject(result);
                    JSONObject data=new JSONObject(obj.getString("data"));
                    // One id drives two requests: saving it on the user's server profile and
                    // fetching the recent media.
                    updateInstagramId(data.getString("id"));

                    getInstaImages(data.getString("id"));
                }catch (Exception e){
                    e.printStackTrace();
                }
                break;

            case GetInstaImages:
                try {
                    // Clearing first keeps a second link from adding the images twice.
                    instagramModelList.clear();
                    recycler_insta_images.setVisibility(View.VISIBLE);
                    JSONObject obj=new JSONObject(result);
                    JSONArray data_array=obj.getJSONArray("data");
                    for (int i=0;i<data_array.length();i++){
                        InstagramModel instagramModel =new InstagramModel();
                        JSONObject media = data_array.getJSONObject(i);
                        // Each media item becomes one grid cell holding its
                        // images.standard_resolution.url.
                        JSONObject images=new JSONObject(media.getString("images"));
                        JSONObject standardResolution=new JSONObject(images.getString("standard_resolution"));
                        instagramModel.setImage(standardResolution.getString("url"));
                        instagramModelList.add(instagramModel);
                    }
                    instagramAdapter.notifyDataSetChanged();
                    progress_insta.setVisibility(View.GONE);

                }catch (Exception e){
                    e.printStackTrace();
                }
                break;
            case SetCallingRate:

                try {
                    Utils.hideLoading();
                    JSONObject obj=new JSONObject(result);
                    if (obj.getString("messageCode").equals("200")){
                        Utils.showToast(ProfileOwnActivity.this,"Updated successfully.");
                        // The rate is fetched again instead of showing the typed value, so the
                        // label and session hold what the server stored.
                        get_calling_rate();
                    }
                }catch (Exception e){
                    e.printStackTrace();
                }

                break;

            case GetCallingRate:
                try {
                    Utils.hideLoading();
                    JSONObject obj=new JSONObject(result);
                    if (obj.getString("messageCode").equals("200")){
                        // The rate is kept as the server's text both in the label and in the
                        // session.
                        tv_calling_rate.setText("Calling Rate: "+obj.getString("rate"));
                        session.setCallingRate(obj.getString("rate"));
                    }
                }catch (Exception e){
                    e.printStackTrace();
                }
                break;
        }
    }


    /**
     * Turns the library picker's 0-based month into 1-based and zero-pads month and day, matching
     * updateLabel's yyyy/MM/dd. Year 1999, month index 0, day 7 gives 1999/01/07; month index 10,
     * day 15 gives 1999/11/15.
     */
    @Override
    public void onDateSet(DatePickerDialog view, int year, int monthOfYear, int dayOfMonth) {

        monthOfYear=monthOfYear+1;
        if (monthOfYear<10){
            if (dayOfMonth<10){
                et_dob.setText(String.valueOf(year) + "/0" + String.valueOf(monthOfYear) + "/0" + String.valueOf(dayOfMonth));
            }else {
                et_dob.setText(String.valueOf(year) + "/0" + String.valueOf(monthOfYear) + "/" + String.valueOf(dayOfMonth));
            }
        }
        else {
            if (dayOfMonth<10){
                et_dob.setText(String.valueOf(year) + "/" + String.valueOf(monthOfYear) + "/0" + String.valueOf(dayOfMonth));
            }else {
                et_dob.setText(String.valueOf(year) + "/" + String.valueOf(monthOfYear) + "/" + String.valueOf(dayOfMonth));
            }
        }

    }
}
