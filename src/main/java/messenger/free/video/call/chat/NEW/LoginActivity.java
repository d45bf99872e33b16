/*
 * Runs the sign-in screen: a Facebook or Google login each ends in loginSocial, which posts the
 * user's e-mail and the stored device token to the server's social-login endpoint. On start it
 * also requests the app settings and saves the coin amounts they contain into Session. Facebook
 * results reach the callback registered in fblogin because onActivityResult forwards every request
 * code other than RC_SIGN_IN to callbackManager. Google results go through handleSignInResult,
 * which starts GetProfileDetails in the background to read gender and birthday while the login
 * request runs at the same time. Both server replies come back to getWebResponse, keyed by
 * Utils.TYPE, which fills Session and opens the main, blocked or signed-out flow.
 */
package messenger.free.video.call.chat.NEW;

import android.accounts.Account;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.clevertap.android.sdk.CleverTapAPI;
import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.GraphRequest;
import com.facebook.Profile;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.google.android.gms.auth.api.Auth;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.common.Scopes;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.tasks.Task;
import com.google.api.client.extensions.android.http.AndroidHttp;
import com.google.api.client.googleapis.extensions.android.gms.auth.GoogleAccountCredential;
import com.google.api.client.googleapis.extensions.android.gms.auth.UserRecoverableAuthIOException;
import com.google.api.client.googleapis.json.GoogleJsonResponseException;
import com.google.api.client.http.HttpTransport;
import com.google.api.client.json.JsonFactory;
import com.google.api.client.json.jackson2.JacksonFactory;
import com.google.api.services.people.v1.PeopleService;
import com.google.api.services.people.v1.model.Birthday;
import com.google.api.services.people.v1.model.Date;
import com.google.api.services.people.v1.model.Gender;
import com.google.api.services.people.v1.model.Person;
import com.google.firebase.auth.FirebaseAuth;

import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

import messenger.free.video.call.chat.R;
import messenger.free.video.call.chat.WebResources.GET;
import messenger.free.video.call.chat.WebResources.NetworkUtils;
import messenger.free.video.call.chat.WebResources.POST;
import messenger.free.video.call.chat.WebResources.Result;
import messenger.free.video.call.chat.WebResources.URI;
import messenger.free.video.call.chat.WebResources.Utils;
import messenger.free.video.call.chat.utils.Session;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * As a Result, this activity is handed to the GET and POST helpers, which call getWebResponse with
 * the reply body and the Utils.TYPE they were built with.
 */
public class LoginActivity extends BaseActivity implements Result {

    private static final String TAG = "LoginActivity";
    private GoogleSignInClient mGoogleSignInClient;
    /**
     * Lets onActivityResult tell the Google picker's result apart from results meant for the
     * Facebook SDK.
     */
    private static final int RC_SIGN_IN = 100;
    /**
     * Set from the completed sign-in task, then replaced in saveAdvanced by the last signed-in
     * account.
     */
    private GoogleSignInAccount account;


    private Session session;
    @BindView(R.id.facebook)
    TextView fbLogin;
    @BindView(R.id.google)
    TextView googleLogin;
    private FirebaseAuth mAuth;

    private String user_id = "", useremail = "", token = "", referralCode = "", userName = "", country = "", dob = "", gender = "", name = "";
    private String mVerificationId = "";
    /**
     * Default picture, replaced by the Facebook or Google photo, or by the server's profileImage
     * url for a returning user.
     */
    private String profile_url = "https://www.shareicon.net/data/256x256/2016/07/05/791214_man_512x512.png";

    /**
     * Handed to GetProfileDetails so its onPostExecute can check whether this activity is still
     * reachable before touching it.
     */
    private WeakReference<LoginActivity> weakAct = new WeakReference<>(this);


    /**
     * Must exist before fblogin registers its callback and before onActivityResult forwards
     * Facebook results to it.
     */
    CallbackManager callbackManager;
    private CleverTapAPI cleverTapApi = null;
    /**
     * Shared by both buttons; each click overwrites the single "Type" entry before the event is
     * sent.
     */
    HashMap<String, Object> login_type = new HashMap<>();

    private int coins;

    /**
     * Set to true once the Facebook path reaches loginSocial, including the id-based fallback.
     */
    boolean isFbLogin = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        // Binding must come before the click listeners below, since fbLogin and googleLogin are
        // null until ButterKnife fills them.
        ButterKnife.bind(this);
        try {
            cleverTapApi = CleverTapAPI.getDefaultInstance(getApplicationContext());
        } catch (Exception e) {
        }
        // Sends a plain "Login" event on every start; the button handlers send the same event name
        // with the login type attached.
        cleverTapApi.pushEvent("Login");

        mAuth = FirebaseAuth.getInstance();
        session = new Session(this);
        // Runs on every start; the reply is handled in the DefaultSettings case of getWebResponse.
        getdefaultsettings();

        callbackManager = CallbackManager.Factory.create();


        fbLogin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                login_type.put("Type", "Facebook");
                cleverTapApi.pushEvent("Login", login_type);
                fblogin();
            }
        });
        googleLogin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                login_type.put("Type", "Google");
                cleverTapApi.pushEvent("Login", login_type);
                googleLogin();
            }
        });

        // Asks Google for e-mail and basic profile, so handleSignInResult can read the address,
        // display name and photo.
        GoogleSignInOptions gso = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                .requestEmail()
                .requestProfile()
                .build();

        mGoogleSignInClient = GoogleSignIn.getClient(this, gso);
    }


    /**
     * The chosen account comes back in onActivityResult under RC_SIGN_IN; GetProfileDetails calls
     * this again when the People API needs the user's consent.
     */
    private void googleLogin() {
        Intent signInIntent = mGoogleSignInClient.getSignInIntent();
        startActivityForResult(signInIntent, RC_SIGN_IN);
    }


    /**
     * The login result only arrives later through onActivityResult and callbackManager, so
     * registering the callback after starting the login is still in time; each click registers it
     * again.
     */
    private void fblogin() {
        LoginManager.getInstance().logInWithReadPermissions(
                this,
                Arrays.asList("email", "public_profile")
        );
        LoginManager.getInstance().registerCallback(callbackManager, new FacebookCallback<LoginResult>() {
            @Override
            public void onSuccess(LoginResult loginResult) {
                handleFbLoginSuccess(loginResult.getAccessToken());
            }

            @Override
            public void onCancel() {
                showToast("Login Cancelled");

            }

            @Override
            public void onError(FacebookException error) {
                Log.e(TAG, "onError: " + error.getLocalizedMessage());
                showToast(error.toString());

            }
        });
    }

    /**
     * Asks the Graph "me" endpoint for the user's fields and logs in with the returned e-mail; the
     * request runs asynchronously and only the name, email and id fields are read.
     */
    private void handleFbLoginSuccess(AccessToken accessToken) {
        try {
            GraphRequest request = GraphRequest.newMeRequest(
                    accessToken,
                    (object, response) -> {
                        // A failed Graph request hands back no object.
                        if (object == null) {
                            showToast(getResources().getString(R.string.something_wrong));
                            return;
                        }
                        Log.e(TAG, "handleFbLoginSuccess: " + object.toString());
                        try {
                            // A missing name throws here, which also sends the flow to the
                            // id-based fallback below.
                            String userName = object.getString("name");
                            session.setname(userName);


                            // Users who did not share an e-mail have no "email" field, so
                            // getString throws and the catch logs in with the id instead; the name
                            // is already saved by then.
                            String userEmail = object.getString("email");
                            Profile profile = Profile.getCurrentProfile();

                            // the profile may not be loaded yet right after login
                            if (profile != null) {
                                Log.i(TAG, "handleFbLoginSuccess " + profile.getLinkUri() + "");
                            }

                            // Stores a 200x200 picture URI as both profile_url and the session
                            // image; without a loaded profile the default picture stays.
                            if (Profile.getCurrentProfile() != null) {
                                Log.i(TAG, "handleFbLoginSuccess" + Profile.getCurrentProfile().getProfilePictureUri(200, 200));
                                profile_url = Profile.getCurrentProfile().getProfilePictureUri(200, 200) + "";
                                session.setprofileimage(Profile.getCurrentProfile().getProfilePictureUri(200, 200) + "");
                            }
                            Log.e(TAG, "onCompleted: " + userEmail);

                            isFbLogin = true;

                            loginSocial(userEmail);
                        } catch (Exception e) {
                            e.printStackTrace();
                            // no e-mail shared: fall back to an id-based address
                            try {
                                loginSocial(object.getString("id") + "@facebook.com");
                                isFbLogin = true;
                            } catch (JSONException ex) {
                                ex.printStackTrace();
                            }
                        }
                    });
            // Without these fields the Graph request would not return email and the fallback above
            // would always run; parameters must be set before executeAsync.
            Bundle parameters = new Bundle();
            parameters.putString("fields", "id,name,email,gender,birthday");
            request.setParameters(parameters);
            request.executeAsync();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Sends {"email": ..., "deviceToken": ...} to the social-login endpoint; the reply is handled
     * in the LoginSocial case of getWebResponse.
     */
    private void loginSocial(String email) {
        JSONObject loginCredentials = new JSONObject();
        try {
            loginCredentials.put("email", email);
            loginCredentials.put("deviceToken", session.get_firebase_token());
            if (NetworkUtils.getInstance(LoginActivity.this).isConnectedToInternet()) {
                POST post = new POST(LoginActivity.this, URI.www + "api/auth/social-login", loginCredentials, Utils.TYPE.LoginSocial, LoginActivity.this);
                // The loading dialog is shown only when a request is actually sent, and
                // getWebResponse hides it as its first step.
                Utils.showLoading(LoginActivity.this, getResources().getString(R.string.logging_in), false);
                post.execute();
            } else {
                // Offline: no request is sent and no dialog is shown, so the user can tap a login
                // button again.
                Toast.makeText(LoginActivity.this, getResources().getString(R.string.no_internet), Toast.LENGTH_SHORT).show();
            }
        } catch (Exception e) {
            Utils.hideLoading();
            Toast.makeText(LoginActivity.this, getResources().getString(R.string.something_wrong), Toast.LENGTH_SHORT).show();
            e.printStackTrace();
            Log.e("Exception", e.getMessage());
        }
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == RC_SIGN_IN) {
            // Logs the raw sign-in status code, which helps tell a cancel from a configuration
            // failure.
            String message = String.valueOf(Auth.GoogleSignInApi.getSignInResultFromIntent(data).getStatus().getStatusCode());
            Log.e("Status Code", message);
            Task<GoogleSignInAccount> task = GoogleSignIn.getSignedInAccountFromIntent(data);
            handleSignInResult(task);
        } else
            callbackManager.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * getResult throws ApiException when sign-in failed or was cancelled; that case is only logged
     * and the user stays on this screen.
     */
    private void handleSignInResult(Task<GoogleSignInAccount> completedTask) {
        try {
            account = completedTask.getResult(ApiException.class);
            // The profile fetch runs in the background while loginSocial posts, so their session
            // writes for gender and dob can land in either order.
            new GetProfileDetails(account, weakAct, TAG).execute();
            try {
                name = account.getDisplayName();
                session.setname(name);
                // getPhotoUrl is null for accounts without a picture; the exception is caught
                // here, keeping the default profile_url, and the login below still runs.
                profile_url = account.getPhotoUrl().toString();
                session.setprofileimage(profile_url);

            } catch (Exception e) {
                e.printStackTrace();
            }
            loginSocial(account.getEmail());

        } catch (ApiException e) {
            Log.e("Error", "signInResult:failed code=" + e.getStatusCode());
        }
    }

    /**
     * Reads the "App Settings" config without a loading dialog; the reply is handled in the
     * DefaultSettings case of getWebResponse.
     */
    private void getdefaultsettings() {
        try {
            if (NetworkUtils.getInstance(LoginActivity.this).isConnectedToInternet()) {
                GET get = new GET(LoginActivity.this, URI.www + "api/config?type=App Settings", Utils.TYPE.DefaultSettings, LoginActivity.this);
                get.execute();
            } else {
                Toast.makeText(LoginActivity.this, getResources().getString(R.string.no_internet), Toast.LENGTH_SHORT).show();
            }
        } catch (Exception e) {
            Utils.hideLoading();
            Toast.makeText(LoginActivity.this, getResources().getString(R.string.something_wrong), Toast.LENGTH_SHORT).show();
            e.printStackTrace();
            Log.e("Exception", e.getMessage());
        }
    }

    private void showToast(String msg) {
        Toast.makeText(this, msg, Toast.LENGTH_LONG).show();
    }

    @Override
    public void getWebResponse(String result, Utils.TYPE type) {
        switch (type) {
            case DefaultSettings:
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    // Settings are applied only when messageCode contains "200"; otherwise nothing
                    // is stored and the login buttons still work.
                    if (jsonObject.getString("messageCode").contains("200")) {
                        JSONArray jsonArray = jsonObject.getJSONArray("config");
                        for (int i = 0; i < jsonArray.length(); i++) {
                            JSONObject setting = jsonArray.getJSONObject(i);
                            // Keys are compared case-insensitively and stored as the raw strings,
                            // e.g. {"key":"CoinsForSignup","value":"50"} calls
                            // set_CoinsForSignup("50"); unknown keys are ignored.
                            if (setting.getString("key").equalsIgnoreCase("CoinsForSignup")) {
                                session.set_CoinsForSignup(setting.getString("value"));
                            } else if (setting.getString("key").equalsIgnoreCase("CoinsForRegionalFilter")) {
                                session.set_CoinsForRegionalFilter(setting.getString("value"));
                            } else if (setting.getString("key").equalsIgnoreCase("CoinsForGenderFilter")) {
                                session.set_CoinsForGenderFilter(setting.getString("value"));
                            } else if (setting.getString("key").equalsIgnoreCase("CoinsForReferral")) {
                                session.set_CoinsForReferral(setting.getString("value"));
                            } else if (setting.getString("key").equalsIgnoreCase("CoinsForSendingMessageToUnknownUser")) {
                                session.set_CoinsForSendingMessageToUnknownUser(setting.getString("value"));
                            }
                        }

                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            case LoginSocial:

                try {
                    // Hides the dialog before parsing, so it closes whatever the reply contains.
                    Utils.hideLoading();
                    JSONObject jsonObject = new JSONObject(result);
                    // Here messageCode must equal "200" exactly, while the 303 and 401 checks
                    // below only test for containment.
                    if (jsonObject.getString("messageCode").equals("200")) {
                        // The user value is read as a string and parsed again, so it is accepted
                        // both as a nested object and as a JSON-encoded string.
                        JSONObject userObject = new JSONObject(jsonObject.getString("user"));
                        useremail = "" + userObject.getString("email");
                        user_id = "" + userObject.getString("_id");
                        // email, _id, gems, token and isNewUser are required; a missing one throws
                        // into the outer catch, which shows the error toast and keeps the user
                        // here.
                        coins = userObject.getInt("gems");
                        token = jsonObject.getString("token");
                        // A returning user has a completed profile; each optional field that is
                        // missing is stored as "".
                        if (!jsonObject.getBoolean("isNewUser")) {
                            try {
                                userName = "" + userObject.getString("userName");
                            } catch (JSONException e) {
                                e.printStackTrace();
                                userName = "";
                            }
                            try {
                                country = "" + userObject.getString("country");
                            } catch (JSONException e) {
                                e.printStackTrace();
                                country = "";
                            }
                            try {
                                dob = "" + userObject.getString("dob");
                            } catch (JSONException e) {
                                e.printStackTrace();
                                dob = "";
                            }
                            try {
                                gender = "" + userObject.getString("gender");
                            } catch (JSONException e) {
                                e.printStackTrace();
                                gender = "";
                            }
                            try {
                                name = "" + userObject.getString("name");
                            } catch (JSONException e) {
                                e.printStackTrace();
                                name = "";
                            }

                            session.setIsLoggedIn(true);
                            session.setSocialLogin(true);
                            session.setMobileLogin(false);
                            session.setIsCompleted(true);
                            session.settoken(token);
                            session.setreferralcode(referralCode);
                            session.setgems(coins);
                            session.setid(user_id);
                            session.setusername(userName);
                            session.setemail(useremail);
                            session.setcountry(country);
                            session.setdob(dob);
                            session.setgender(gender);
                            // love is required in both branches; if it is missing the outer catch
                            // runs and no screen is opened, even though the session is already
                            // marked logged in.
                            session.setLove(userObject.getString("love"));
                            try {
                                // profileImage is also read as a string and parsed, so either an
                                // object or an encoded object works; only profile_url is updated
                                // here, not the session.
                                JSONObject profileImage = new JSONObject(userObject.getString("profileImage"));
                                profile_url = profileImage.getString("url");
                            } catch (Exception e) {
                                e.printStackTrace();
                            }

                        } else {
                            session.setIsLoggedIn(true);
                            session.setSocialLogin(true);
                            session.setMobileLogin(false);
                            // New users are stored as not completed and keep only id, e-mail,
                            // token, gems and love; their profile fields are filled elsewhere.
                            session.setIsCompleted(false);
                            session.settoken(token);

                            session.setgems(coins);

                            session.setid(user_id);
                            session.setemail(useremail);

                            session.setLove(userObject.getString("love"));
                        }
                        Intent intent = new Intent(LoginActivity.this, MainActivity.class);
                        // Clearing the task removes this screen from the back stack, so Back from
                        // the main screen does not return to login.
                        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                        startActivity(intent);
                        finish();
                    } else if (jsonObject.getString("messageCode").contains("303")) {
                        Intent intent = new Intent(LoginActivity.this, UserBlockedActivity.class);
                        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                        startActivity(intent);
                        finish();
                    } else if (jsonObject.getString("messageCode").contains("401")) {
                        Toast.makeText(LoginActivity.this, "Session Expired,Login again", Toast.LENGTH_LONG).show();
                        Utils.signOut(LoginActivity.this);
                    }
                } catch (Exception e) {
                    showToast(getResources().getString(R.string.something_wrong));
                    e.printStackTrace();
                }

                break;
        }
    }

    /**
     * Copies gender and date of birth from the People API result into Session and the fields; a
     * null result throws inside the try and nothing is saved.
     */
    private void saveAdvanced(Person result) {
        // Requires a Google account to still be signed in; without one nothing is saved.
        account = GoogleSignIn.getLastSignedInAccount(this);
        if (account != null) {
            try {
                //Gender
                List<Gender> list = result.getGenders();
                // Only the first gender entry is used, and only "male" or "female" (any case) are
                // saved; any other value leaves gender as it was.
                if (list != null && list.size() > 0) {
                    String genderValue = list.get(0).getValue();
                    Log.e(TAG, "onPostExecute gender: " + genderValue);
                    if (genderValue.equalsIgnoreCase("male")) {
                        session.setgender("Male");
                        gender = "Male";
                    } else if (genderValue.equalsIgnoreCase("female")) {
                        session.setgender("Female");
                        gender = "Female";
                    }
                } else Log.e(TAG, "onPostExecute no gender if set to private ");

                //Birthday
                List<Birthday> birthdays = result.getBirthdays();
                if (birthdays != null && birthdays.size() > 0) {
                    // Every entry that has a year overwrites dob, so the last such entry wins.
                    for (Birthday birthday : birthdays) {
                        Date date = birthday.getDate();

                        // A birthday without a year makes no date of birth; a later entry may have one.
                        if (date != null && date.getYear() != null) {

                            String bday = "";
                            if (date.getDay() != null) {
                                bday = date.getDay().toString();
                            }
                            String bmonth = "";
                            if (date.getMonth() != null) {
                                bmonth = date.getMonth().toString();
                            }
                            String byear = "";
                            if (date.getYear() != null) {
                                byear = date.getYear().toString();
                            }

                            Log.e("bday", bday);
                            Log.e("bmonth", bmonth);
                            Log.e("byear", byear);

                            // A missing day or month leaves its string empty, and parseInt then
                            // throws into the outer catch, which also skips any remaining entries.
                            int mday = Integer.parseInt(bday);
                            int mmonth = Integer.parseInt(bmonth);
                            int myear = Integer.parseInt(byear);

                            // Day and month are zero-padded to two digits in year/month/day order,
                            // e.g. year 1990, month 3, day 7 gives "1990/03/07" and month 11, day
                            // 25 gives "1990/11/25".
                            if (mmonth < 10) {
                                if (mday < 10) {
                                    session.setdob(String.valueOf(myear) + "/0" + String.valueOf(mmonth) + "/0" + String.valueOf(mday));
                                    dob = String.valueOf(myear) + "/0" + String.valueOf(mmonth) + "/0" + String.valueOf(mday);

                                } else {
                                    session.setdob(String.valueOf(myear) + "/0" + String.valueOf(mmonth) + "/" + String.valueOf(mday));
                                    dob = String.valueOf(myear) + "/0" + String.valueOf(mmonth) + "/" + String.valueOf(mday);

                                }
                            } else {
                                if (mday < 10) {
                                    session.setdob(String.valueOf(myear) + "/" + String.valueOf(mmonth) + "/0" + String.valueOf(mday));
                                    dob = String.valueOf(myear) + "/" + String.valueOf(mmonth) + "/0" + String.valueOf(mday);

                                } else {
                                    session.setdob(String.valueOf(myear) + "/" + String.valueOf(mmonth) + "/" + String.valueOf(mday));
                                    dob = String.valueOf(myear) + "/" + String.valueOf(mmonth) + "/" + String.valueOf(mday);
                                }

                            }
                        }
                    }

                } else {
                    Log.w(TAG, "saveAdvanced no birthday");
                }

            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            Log.w(TAG, "saveAdvanced no acc");
        }

    }

    /**
     * Non-static inner class, so it calls saveAdvanced and googleLogin on the enclosing activity;
     * authError stays -1 on success, and is 0 when the user must grant access, 1 for an error
     * reply from the API and 2 for any other I/O failure.
     */
    class GetProfileDetails extends AsyncTask<Void, Void, Person> {
        private WeakReference<LoginActivity> weakAct;
        private String TAG;
        private PeopleService peopleService;
        private int authError = -1;

        GetProfileDetails(GoogleSignInAccount account, WeakReference<LoginActivity> weakAct, String tag) {
            this.TAG = tag;
            this.weakAct = weakAct;

            // Builds an OAuth2 credential for the profile scope on the signed-in e-mail as a
            // "com.google" account; the account must have an e-mail.
            GoogleAccountCredential credential = GoogleAccountCredential.usingOAuth2(weakAct.get(),
                    Collections.singleton(Scopes.PROFILE));
            credential.setSelectedAccount(new Account(account.getEmail(), "com.google"));
            HttpTransport transport = AndroidHttp.newCompatibleTransport();
            JsonFactory jsonFactory = JacksonFactory.getDefaultInstance();

            this.peopleService = new PeopleService.Builder(transport, jsonFactory, credential)
                    .setApplicationName("Google Sign In Quickstart")
                    .build();
        }

        @Override
        protected Person doInBackground(Void... params) {
            try {
                // Asks only for names, genders and birthdays of the signed-in user; this blocking
                // call runs off the main thread.
                return peopleService.people().get("people/me")
                        .setPersonFields("names,genders,birthdays")
                        .execute();
            } catch (UserRecoverableAuthIOException e) {
                e.printStackTrace();
                authError = 0;
            } catch (GoogleJsonResponseException e) {
                e.printStackTrace();
                authError = 1;
            } catch (IOException e) {
                e.printStackTrace();
                authError = 2;
            }

            return null;
        }

        @Override
        protected void onPostExecute(Person result) {
            // Does nothing once the activity reference is gone.
            if (weakAct.get() != null) {
                saveAdvanced(result);
                if (authError == 0) {
                    // Starts Google sign-in again so the user can grant the missing permission;
                    // success goes back through handleSignInResult and posts another login.
                    googleLogin();
                } else if (authError == 1) {
                    Log.w(TAG, "People API might not enable at https://console.developers.google.com/apis/library/people.googleapis.com/?project=<project name>");
                } else if (authError == 2) {
                    Log.w(TAG, "API io error");
                } else {
                    if (result != null)
                        saveAdvanced(result);
                }
            }

        }
    }
}
