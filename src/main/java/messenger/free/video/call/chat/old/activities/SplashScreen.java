/*
 * Runs the launch sequence: it starts crash reporting and analytics, seeds the local database with
 * default app lists, and then fetches remote config. A successful fetch arms a timeout and loads
 * an interstitial ad, and the ad's close or failure or the timeout leads on to getLocation; a
 * failed fetch goes there directly. getLocation stores an IP-based location and hands over to
 * checkForLatestVersion, which either starts an immediate Play update or calls checkLogin.
 * checkLogin replays a saved social or email login through POST, whose reply arrives in
 * getWebResponse; there session fields are filled and the next screen is chosen. A user with no
 * saved login goes straight to MainActivity or SecondActivity, depending on a session flag.
 */
package messenger.free.video.call.chat.old.activities;

import android.content.Intent;
import android.content.IntentSender;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.os.Bundle;
import android.os.Handler;
import android.util.Base64;
import android.util.Log;
import android.widget.ProgressBar;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.android.volley.Cache;
import com.android.volley.Network;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.BasicNetwork;
import com.android.volley.toolbox.DiskBasedCache;
import com.android.volley.toolbox.HurlStack;
import com.android.volley.toolbox.JsonObjectRequest;
import com.clevertap.android.sdk.CleverTapAPI;
import com.crashlytics.android.Crashlytics;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.play.core.appupdate.AppUpdateManager;
import com.google.android.play.core.appupdate.AppUpdateManagerFactory;
import com.google.android.play.core.install.model.AppUpdateType;
import com.google.android.play.core.install.model.UpdateAvailability;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.messaging.FirebaseMessaging;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;

import io.branch.referral.Branch;
import io.fabric.sdk.android.Fabric;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.List;

import messenger.free.video.call.chat.NEW.BaseActivity;
import messenger.free.video.call.chat.NEW.MainActivity;
import messenger.free.video.call.chat.NEW.SecondActivity;
import messenger.free.video.call.chat.NEW.SignUpProfileNew;
import messenger.free.video.call.chat.NEW.UserBlockedActivity;
import messenger.free.video.call.chat.R;
import messenger.free.video.call.chat.WebResources.NetworkUtils;
import messenger.free.video.call.chat.WebResources.POST;
import messenger.free.video.call.chat.WebResources.Result;
import messenger.free.video.call.chat.WebResources.URI;
import messenger.free.video.call.chat.WebResources.Utils;
import messenger.free.video.call.chat.old.database.AppDatabase;
import messenger.free.video.call.chat.old.database.AppModelInitialiser;
import messenger.free.video.call.chat.old.database.SocialAppInitialiser;
import messenger.free.video.call.chat.old.models.AppModel;
import messenger.free.video.call.chat.old.models.SocialApp;
import messenger.free.video.call.chat.utils.ImageUtils;
import messenger.free.video.call.chat.utils.Session;
import messenger.free.video.call.chat.utils.SharedPrefs;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implementing Result lets each POST started here pass itself as the callback, so server replies
 * come back to getWebResponse tagged with the Utils.TYPE given when the request was built.
 */
public class SplashScreen extends BaseActivity implements Result {
    private static final String TAG = "SplashScreen";
    /**
     * Fetched in onCreate. Its splash_time_out value decides how long the splash waits for the
     * interstitial before moving on.
     */
    FirebaseRemoteConfig remoteConfig;
    /**
     * Set from the launching intent's "screen" extra and forwarded unchanged as the "screen" extra
     * to MainActivity; stays "0" when the intent carries no such extra.
     */
    String screen_value = "0";
    private Session session;
    private FirebaseAuth mAuth;//authentication

    /**
     * user_id and the String fields below are filled only from login replies in getWebResponse,
     * then written to the session and, for some branches, passed as intent extras.
     */
    private String user_id = "";
    private FirebaseUser currentUser;

    private String useremail = "";
    private String token = "";
    private String userName = "";
    private String country = "";
    private String dob = "";
    private String gender = "";
    private GoogleSignInAccount account;

    /**
     * Created and loaded only after a successful remote-config fetch; when the fetch fails it
     * stays null and no ad is requested.
     */
    private InterstitialAd mInterstitialAd;
    /**
     * Read as milliseconds by postDelayed. For example, a remote value of 4000 makes the timeout
     * runnable fire four seconds after the fetch completes, unless the ad loads or fails first.
     */
    long timeOutForInterstitial;
    /**
     * The handler and runnable are created inside the fetch callback before loadInterStitialAd
     * runs, because the ad listener's onAdFailedToLoad and onAdLoaded call removeCallbacks on both
     * and need them set.
     */
    Handler timeOutHandler;
    Runnable timeOutRunnable;

    @BindView(R.id.progress_bar)
    ProgressBar progress;

    /**
     * The initial profile_url is what the email-login branch stores as the profile image when the
     * reply's profileImage cannot be parsed, since that branch writes profile_url to the session
     * after its inner try.
     */
    private String name = "", profile_url = "https://i1.wp.com/www.winhelponline.com/blog/wp-content/uploads/2017/12/user.png?resize=256%2C256&quality=100&ssl=1";
    private CleverTapAPI cleverTap = null;
    /**
     * Written to the session when an existing user logs in socially. Nothing in this class assigns
     * it after its declaration, so the stored value is the empty string.
     */
    private String referralCode = "";

    /**
     * Read with getInt from the reply's "gems" field; a non-numeric value throws, and the outer
     * catch of that getWebResponse branch then skips all navigation.
     */
    private int coins;

    /**
     * Must be assigned before saveToDB runs, since both seeding checks query it through the
     * initialiser classes.
     */
    private AppDatabase appDatabase;
    /**
     * getLocation replaces this field on every call, so onDestroy stops only the queue built most
     * recently.
     */
    RequestQueue requestQueue;

    /**
     * The order matters: Crashlytics is registered before the layout is inflated, views are bound
     * after setContentView, and the session is built here before onStart's Branch callback writes
     * to it.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Registers Crashlytics with Fabric so that crashes during the rest of startup are
        // reported.
        Fabric.with(this, new Crashlytics());
        setContentView(R.layout.activity_splash);
        // ButterKnife looks up progress_bar in the layout inflated by setContentView, so this call
        // must come after it.
        ButterKnife.bind(this);
        // An exception here is swallowed and leaves cleverTap null. The pushEvent call just below then
        // throws NullPointerException, so startup depends on CleverTap initialising.
        try {
            cleverTap = CleverTapAPI.getDefaultInstance(getApplicationContext());
        } catch (Exception e) {
        }
        cleverTap.pushEvent("App Launched");

        // Every launch asks Firebase Cloud Messaging to subscribe this install to the "AllUsers"
        // topic so it receives messages sent to that topic.
        FirebaseMessaging.getInstance().subscribeToTopic("AllUsers");
        appDatabase = AppDatabase.getAppDatabase(this);
        // Seeding runs synchronously on the main thread before the intent is read or the network
        // is touched, so a slow database delays the splash.
        saveToDB();
        Intent intent = getIntent();
        // A launch without a "screen" extra keeps screen_value at its default of "0".
        if (intent != null) {
            if (intent.hasExtra("screen")) {
                screen_value = intent.getStringExtra("screen");
                Log.e("****screen_new****", screen_value);
            }
        }
        // getLocation, checkLogin, the Branch callback and getWebResponse all read or write this
        // session, and each of them runs after this assignment.
        session = new Session(this);
        mAuth = FirebaseAuth.getInstance();   //init firebase auth instance

        account = GoogleSignIn.getLastSignedInAccount(this);
        currentUser = mAuth.getCurrentUser();
        try {
            // Reads the signing certificates of the package with the hard-coded name. If no such
            // package is installed, NameNotFoundException is logged and startup continues to the
            // remote-config fetch.
            PackageInfo info = getPackageManager().getPackageInfo(
                    "messenger.video.free.call.chat",
                    PackageManager.GET_SIGNATURES);
            for (Signature signature : info.signatures) {
                // "SHA" resolves to SHA-1 in the standard Java providers. Its 20-byte digest
                // becomes 28 Base64 characters, since ceil(20 / 3) × 4 = 28, before the trailing
                // line break.
                MessageDigest md = MessageDigest.getInstance("SHA");
                md.update(signature.toByteArray());
                // Base64.DEFAULT appends a line break to the encoded text.
                String keyHash = new String(Base64.encode(md.digest(), Base64.DEFAULT));
                Log.e(TAG, "onCreate: " + keyHash);

                Log.e(TAG, keyHash);
            }
        } catch (PackageManager.NameNotFoundException e) {
            Log.e("name not found", e.toString());
        } catch (NoSuchAlgorithmException e) {
            Log.e("no such an algorithm", e.toString());
        } catch (Exception e) {
            Log.e("exception", e.toString());
        }

        // The ad and its timeout wait for this fetch. If it fails, the flow goes on without the ad.
        remoteConfig = FirebaseRemoteConfig.getInstance();
        // The XML defaults answer getLong until fetched values are activated, so splash_time_out
        // always has a value even before the first successful fetch.
        remoteConfig.setDefaults(R.xml.remote_config);
        // The argument 1 is a cache expiry in seconds, so almost every launch goes to the network
        // instead of reusing a cached config.
        remoteConfig.fetch(1)
                .addOnCompleteListener(SplashScreen.this, task -> {
                    if (task.isSuccessful()) {
                        // Fetched values only become visible to getLong after activation; without
                        // this call, the timeout would come from defaults or from an earlier
                        // activation.
                        remoteConfig.activateFetched();
                        // If the key resolves to 0, postDelayed fires the runnable on the next
                        // main-loop turn. isTimeOut is then already true by the time the ad could
                        // load, so the ad is never shown.
                        timeOutForInterstitial = remoteConfig.getLong("splash_time_out");
                        Log.e(TAG, "onCreate: " + timeOutForInterstitial);
                        timeOutRunnable = new Runnable() {
                            @Override
                            public void run() {
                                // The flag is raised before getLocation so that later ad callbacks
                                // see it; onAdLoaded then skips show(), and onAdFailedToLoad skips
                                // a second getLocation.
                                isTimeOut = true;
                                getLocation();
                            }
                        };
                        // Built on the main thread because this callback runs there, so the
                        // runnable, the ad callbacks and isTimeOut are all touched from one
                        // thread.
                        timeOutHandler = new Handler();
                        timeOutHandler.postDelayed(timeOutRunnable, timeOutForInterstitial);
                        // Loading starts only after the timeout has been posted, so a slow ad
                        // network cannot stall the splash longer than splash_time_out.
                        loadInterStitialAd();
                    } else {
                        // A failed fetch skips both the timeout and the ad and goes straight on to
                        // location and the update check.
                        getLocation();
                    }
                });

    }


    /**
     * Looks up the device's approximate location from its IP address and stores city, country,
     * country code and coordinates in the session. Every outcome ends in checkForLatestVersion:
     * success, a non-"success" status, parse failure and network error.
     */
    public void getLocation() {
        // Each call builds and starts a new queue with a 1 MiB disk cache; onDestroy stops it.
        Cache cache = new DiskBasedCache(getCacheDir(), 1024 * 1024);
        // HurlStack performs the HTTP work through HttpURLConnection, and BasicNetwork adds
        // Volley's retry and response parsing on top.
        Network network = new BasicNetwork(new HurlStack());
        requestQueue = new RequestQueue(cache, network);
        // start() launches the cache and network dispatcher threads; without it the request added
        // below would never be sent.
        requestQueue.start();
        // Despite the variable name, this is a GET with no body. Volley delivers both listeners
        // below on the main thread.
        JsonObjectRequest postRequest = new JsonObjectRequest(Request.Method.GET,
                URI.location, null,
                response -> {
                    Log.e(TAG, "formUserDetails: " + response);
                    try {
                        // When status is not "success", the location fields are left as they are.
                        if (response.getString("status").equalsIgnoreCase("success")) {
                            // The five log lines read every field before any session write, so a
                            // missing key such as "lon" throws before anything is stored; the
                            // location is saved either completely or not at all.
                            Log.e(TAG, "getLocation: " + response.getString("city"));
                            Log.e(TAG, "getLocation: " + response.getString("country"));
                            Log.e(TAG, "getLocation: " + response.getString("countryCode"));
                            Log.e(TAG, "getLocation: " + response.getString("lat"));
                            Log.e(TAG, "getLocation: " + response.getString("lon"));
                            session.set_localCity(response.getString("city"));
                            session.set_localCountry(response.getString("country"));
                            session.set_localCountryCode(response.getString("countryCode"));
                            session.set_lat(response.getString("lat"));
                            session.set_lon(response.getString("lon"));
                        }
                        checkForLatestVersion();
                    } catch (Exception e) {
                        checkForLatestVersion();
                    }
                },
                error -> {
                    Log.e(TAG, "formUserDetails: " + error.getMessage());
                    checkForLatestVersion();
                });
        // The request runs asynchronously. getLocation returns at once, and the rest of startup
        // continues only from one of the three callbacks above.
        requestQueue.add(postRequest);

    }

    @Override
    protected void onDestroy() {
        if (requestQueue != null) {
            // Stops the dispatcher threads so the queue does not keep running after the activity
            // is gone; the null check covers an activity destroyed before getLocation ever ran.
            requestQueue.stop();
        }
        super.onDestroy();
    }

    /**
     * Called only from checkLogin, after the social-login check. A saved email login goes to the
     * server; otherwise the session flag alone picks the next screen.
     */
    private void checkSession() {
        if (session.getIsLoggedIn()) {
            // Replays the stored login id and password, so this path always needs the network;
            // login_email finishes the activity when offline.
            login_email(session.getloginid(), session.getpassword());
        } else if (session.getClDoradoStatus()) {
            Intent intent = new Intent(this, MainActivity.class);
            startActivity(intent);
            finish();
        } else {
            startActivity(new Intent(this, SecondActivity.class));
            finish();
        }
    }

    /**
     * Entry point after the update check. A saved social login takes priority over an email login,
     * since its flag is tested first.
     */
    private void checkLogin() {
        if (session.getisSocialLogin()) {
            login_social(session.getemail());
        } else {
            checkSession();
        }
    }//end checkLogin()

    /**
     * Sends the saved credentials together with the current push token and isMobileLogin set to
     * false. The reply is handled by the LoginEmail branch of getWebResponse.
     */
    private void login_email(String loginid, String password) {
        JSONObject loginCredentials = new JSONObject();
        try {
            loginCredentials.put("email", loginid);
            loginCredentials.put("password", password);
            loginCredentials.put("deviceToken", session.get_firebase_token());
            loginCredentials.put("isMobileLogin", false);
            // When offline, a toast is shown and the activity finishes with no next screen, so the
            // app closes from the splash.
            if (NetworkUtils.getInstance(this).isConnectedToInternet()) {
                // The fifth argument is this activity as the Result callback, and
                // Utils.TYPE.LoginEmail selects the matching branch in getWebResponse.
                POST post = new POST(SplashScreen.this, URI.www + "api/auth/login", loginCredentials, Utils.TYPE.LoginEmail, SplashScreen.this);
                Log.d("Login -> ", " Login URL " + URI.www + "api/auth/login");
                post.execute();
            } else {
                Toast.makeText(SplashScreen.this, getResources().getString(R.string.no_internet), Toast.LENGTH_SHORT).show();
                finish();
            }
        } catch (Exception e) {
            Toast.makeText(SplashScreen.this, getResources().getString(R.string.something_wrong), Toast.LENGTH_SHORT).show();
            e.printStackTrace();
            Log.e("Exception", e.getMessage());
        }
    }//end login_email

    /**
     * Mobile-number variant of login_email. It sends the number and push token with isMobileLogin
     * set to true, and its reply is handled by the LoginPhone branch.
     */
    private void login_mobile(String mobile) {
        JSONObject loginCredentials = new JSONObject();
        JSONObject userJson = new JSONObject();
        JSONArray installedApps = new JSONArray();
        try {
            loginCredentials.put("mobile", mobile);
            loginCredentials.put("deviceToken", session.get_firebase_token());
            loginCredentials.put("isMobileLogin", true);
            if (NetworkUtils.getInstance(this).isConnectedToInternet()) {
                POST post = new POST(SplashScreen.this, URI.www + "api/auth/login/mobile", loginCredentials, Utils.TYPE.LoginPhone, SplashScreen.this);
                post.execute();
            } else {
                Toast.makeText(SplashScreen.this, getResources().getString(R.string.no_internet), Toast.LENGTH_SHORT).show();
                finish();
            }
        } catch (Exception e) {
            Toast.makeText(SplashScreen.this, getResources().getString(R.string.something_wrong), Toast.LENGTH_SHORT).show();
            e.printStackTrace();
            Log.e("Exception", e.getMessage());
        }
    }//end login_mobile


    /**
     * Social login sends only the stored email and push token, with no password, and its reply is
     * handled by the LoginSocial branch of getWebResponse.
     */
    private void login_social(final String email) {
        JSONObject loginCredentials = new JSONObject();
        try {
            loginCredentials.put("email", email);
            loginCredentials.put("deviceToken", session.get_firebase_token());
            Log.e("deviceToken", String.valueOf(loginCredentials));
            if (NetworkUtils.getInstance(this).isConnectedToInternet()) {
                POST post = new POST(SplashScreen.this, URI.www + "api/auth/social-login", loginCredentials, Utils.TYPE.LoginSocial, SplashScreen.this);
                post.execute();
            } else {
                Toast.makeText(SplashScreen.this, getResources().getString(R.string.no_internet), Toast.LENGTH_SHORT).show();
                finish();
            }
        } catch (Exception e) {
            Toast.makeText(SplashScreen.this, getResources().getString(R.string.something_wrong), Toast.LENGTH_SHORT).show();
            e.printStackTrace();
            Log.e("Exception", e.getMessage());
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // Branch resolves the deep link from the launch intent's data. The callback only records a
        // referral in the session; it does not affect which screen opens next.
        Branch.getInstance().initSession((referringParams, error) -> {
            if (error == null) {
                // store the referral code carried by the deep link, if any
                if (referringParams.has("referral_code")) {
                    session.set_isReferred(true);
                    try {
                        session.set_referredCode(referringParams.getString("referral_code"));
                        Log.e("Referral Code", session.getreferredCode());
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            } else {
                Log.e("BRANCH SDK", error.getMessage());
            }
        }, getIntent().getData(), this);
    }


    /**
     * Shared between the timeout runnable and the ad listener, all on the main thread. Once true,
     * the ad callbacks no longer continue the flow.
     */
    boolean isTimeOut = false;

    /**
     * Must be called only after timeOutHandler and timeOutRunnable are set, because the listener's
     * load and failure callbacks cancel the timeout through them.
     */
    private void loadInterStitialAd() {
        mInterstitialAd = new InterstitialAd(this);
        // The ad unit id comes from a string resource, so it can differ per build variant without
        // code changes.
        mInterstitialAd.setAdUnitId(getResources().getString(R.string.ad_push_interstitial));
        mInterstitialAd.loadAd(new AdRequest.Builder().build());
        mInterstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdFailedToLoad(int errorCode) {
                super.onAdFailedToLoad(errorCode);
                // A failed ad continues the flow and cancels the pending timeout, unless the
                // timeout has already moved on.
                timeOutHandler.removeCallbacks(timeOutRunnable);
                if (!isTimeOut) {
                    getLocation();
                }
            }

            @Override
            public void onAdOpened() {

            }

            @Override
            public void onAdClosed() {
                getLocation();
            }

            @Override
            public void onAdLeftApplication() {
                super.onAdLeftApplication();
            }

            @Override
            public void onAdClicked() {
                super.onAdClicked();
            }

            @Override
            public void onAdLoaded() {
                // An ad that loads after the timeout has fired is neither shown nor continues the
                // flow, because getLocation has already been called.
                super.onAdLoaded();
                if (!isTimeOut) {
                    try {
                        // The timeout is cancelled before show() so it cannot fire while the ad is
                        // on screen. If show() throws, the timeout has already been removed and
                        // nothing else continues the flow.
                        timeOutHandler.removeCallbacks(timeOutRunnable);
                        mInterstitialAd.show();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        });
    }

    /**
     * Queries Play for update state. An immediate update in progress or available starts the
     * update flow, whose result arrives in onActivityResult; all other outcomes lead to
     * checkLogin.
     */
    private void checkForLatestVersion() {
        AppUpdateManager appUpdateManager = AppUpdateManagerFactory.create(this);
        appUpdateManager.getAppUpdateInfo().addOnSuccessListener(
                appUpdateInfo -> {
                    if (appUpdateInfo.updateAvailability()
                            == UpdateAvailability.DEVELOPER_TRIGGERED_UPDATE_IN_PROGRESS) {
                        // If an in-app update is already running, resume the update.
                        try {
                            // IMMEDIATE shows a full-screen update that the user must accept, and
                            // the result returns to onActivityResult under UPDATE_REQUEST_CODE.
                            appUpdateManager.startUpdateFlowForResult(
                                    appUpdateInfo,
                                    AppUpdateType.IMMEDIATE,
                                    this,
                                    UPDATE_REQUEST_CODE);
                        } catch (IntentSender.SendIntentException e) {
                            e.printStackTrace();
                            checkLogin();
                        }
                    } else {
                        // The update info is queried a second time. The condition below reads the
                        // outer appUpdateInfo, while the update flow is started with the inner
                        // latestUpdateInfo.
                        appUpdateManager.getAppUpdateInfo().addOnSuccessListener(latestUpdateInfo -> {
                            {
                                // Both conditions must hold: an update must be available, and
                                // immediate updates must be allowed for it. A flexible-only update
                                // therefore falls through to checkLogin.
                                if (appUpdateInfo.updateAvailability() == UpdateAvailability.UPDATE_AVAILABLE
                                        && appUpdateInfo.isUpdateTypeAllowed(AppUpdateType.IMMEDIATE)) {
                                    try {
                                        appUpdateManager.startUpdateFlowForResult(
                                                latestUpdateInfo,
                                                AppUpdateType.IMMEDIATE,
                                                this,
                                                UPDATE_REQUEST_CODE);

                                    } catch (IntentSender.SendIntentException e) {
                                        e.printStackTrace();
                                        checkLogin();
                                    }
                                } else {
                                    // With no update to apply, the flow goes on to the
                                    // stored-login check.
                                    checkLogin();
                                }
                            }

                        });
                    }
                }).addOnFailureListener(e -> {
            // A failed query, for example on a device without the Play Store, does not block
            // startup; it goes straight to checkLogin.
            checkLogin();
        });
    }

    /**
     * Only update results are handled here. Requests with other codes are left to the superclass.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == UPDATE_REQUEST_CODE) {
            // A cancelled or failed update re-runs checkForLatestVersion, so a user who declines
            // an available immediate update is shown the flow again; only RESULT_OK continues to
            // login.
            if (resultCode != RESULT_OK) {
                checkForLatestVersion();
            } else {
                checkLogin();
            }
        }
    }

    /**
     * Receives every POST reply started here. The TYPE chosen in login_email, login_mobile or
     * login_social picks the branch, and each branch hides the loading indicator before parsing.
     */
    @Override
    public void getWebResponse(String result, Utils.TYPE type) {
        switch (type) {
            case LoginEmail:
                try {
                    Utils.hideLoading();
                    JSONObject response = new JSONObject(result);
                    if (response.getString("messageCode").equals("301")) {

                    } else if (response.getString("messageCode").equals("200")) {
                        // getString on "user" returns the value as text even when it is a nested
                        // object, so re-parsing it works for both forms of the reply.
                        JSONObject user = new JSONObject(response.getString("user"));
                        useremail = String.valueOf(user.getString("email"));
                        user_id = String.valueOf(user.getString("_id"));
                        coins = user.getInt("gems");
                        token = response.getString("token");
                        // The inner try stops at the first missing field. For example, a reply
                        // without "dob" leaves gender and name unset and shows no welcome toast,
                        // while profile_url and country are already stored.
                        try {
                            JSONObject profileImage = new JSONObject(user.getString("profileImage"));
                            profile_url = profileImage.getString("url");
                            session.setLove(user.getString("love"));
                            session.setcountry(user.getString("country"));
                            session.setdob(user.getString("dob"));
                            session.setgender(user.getString("gender"));
                            Toast.makeText(this, "Welcome back, " + user.getString("name"), Toast.LENGTH_SHORT).show();
                            session.setname(user.getString("name"));
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        // These writes come after the inner try, so they run even when profile
                        // fields were missing. profile_url holds either the parsed URL or its
                        // earlier value.
                        session.setprofileimage(profile_url);
                        session.setIsLoggedIn(true);
                        session.setMobileLogin(false);
                        // Writes back the mobile value already in the session, leaving it
                        // unchanged.
                        session.setMobile(session.getMobile());
                        session.settoken(token);
                        session.setgems(coins);
                        session.setid(user_id);
                        session.setemail(useremail);
                        // A reply without "isNewUser" throws here and the outer catch swallows it.
                        // By then the session is marked logged in, but no screen is opened.
                        if (response.getBoolean("isNewUser")) {
                            // New accounts go to profile setup with their id, email and token
                            // passed as extras, and the splash finishes.
                            Intent intent = new Intent(this, SignUpProfileNew.class);
                            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                            intent.putExtra("user_id", user_id);
                            intent.putExtra("email", useremail);
                            intent.putExtra("token", token);
                            startActivity(intent);
                            finish();
                        } else {
                            // Existing users follow the same flag rule as checkSession, and only
                            // MainActivity receives the "screen" value.
                            if (session.getClDoradoStatus()) {
                                Intent intent = new Intent(this, MainActivity.class);
                                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                                intent.putExtra("user_id", user_id);
                                intent.putExtra("email", useremail);
                                intent.putExtra("token", token);
                                intent.putExtra("screen", screen_value);
                                startActivity(intent);
                                finish();
                            } else {
                                startActivity(new Intent(this, SecondActivity.class));
                                finish();
                            }
                        }
                    } else if (response.getString("messageCode").contains("401")) {
                        Toast.makeText(this, "Session Expired,Login again", Toast.LENGTH_SHORT).show();
                        session.setIsLoggedIn(false);
                        Utils.signOut(this);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            // Handles replies to login_mobile. Unlike the email branch, it reads profile fields
            // only after deciding the user is not new.
            case LoginPhone:
                try {
                    Utils.hideLoading();
                    JSONObject response = new JSONObject(result);
                    if (response.getString("messageCode").equals("301")) {

                    } else if (response.getString("messageCode").equals("302")) {
                        Toast.makeText(this, "Mobile not registered. SignUp with mobile", Toast.LENGTH_SHORT).show();
                    } else if (response.getString("messageCode").contains("303")) {
                        Intent intent = new Intent(this, UserBlockedActivity.class);
                        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                        startActivity(intent);
                        finish();
                    } else if (response.getString("messageCode").equals("200")) {
                        JSONObject user = new JSONObject(response.getString("user"));
                        user_id = String.valueOf(user.getString("_id"));
                        coins = user.getInt("gems");
                        token = response.getString("token");
                        try {
                            JSONObject profileImage = new JSONObject(user.getString("profileImage"));
                            profile_url = profileImage.getString("url");
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        // The session is marked logged in as a mobile login before the branch on
                        // isNewUser, so these flags persist even if a later field read fails.
                        session.setIsLoggedIn(true);
                        session.setMobileLogin(true);
                        session.setMobile(session.getMobile());
                        session.settoken(token);
                        session.setgems(coins);
                        session.setid(user_id);
                        // Unlike the email branch, "isNewUser" is optional here. When it is
                        // absent, the user is treated as existing but gets no welcome toast.
                        if (response.has("isNewUser")) {
                            if (response.getBoolean("isNewUser")) {
                                Intent intent = new Intent(this, SignUpProfileNew.class);
                                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                                intent.putExtra("user_id", user_id);
                                intent.putExtra("token", token);
                                intent.putExtra("isPhone", true);
                                startActivity(intent);
                                finish();
                            } else {
                                // These reads sit outside any inner try, so a missing field such
                                // as "love" sends control to the outer catch, skipping navigation
                                // after the login flags were set.
                                JSONObject profileImage = new JSONObject(user.getString("profileImage"));
                                session.setprofileimage(profileImage.getString("url"));
                                session.setLove(user.getString("love"));
                                session.setemail(user.getString("email"));
                                session.setcountry(user.getString("country"));
                                session.setdob(user.getString("dob"));
                                session.setgender(user.getString("gender"));
                                session.setname(user.getString("name"));
                                Toast.makeText(this, "Welcome back, " + user.getString("name"), Toast.LENGTH_SHORT).show();
                                if (session.getClDoradoStatus()) {
                                    Intent intent = new Intent(this, MainActivity.class);
                                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                                    intent.putExtra("user_id", user_id);
                                    intent.putExtra("token", token);
                                    intent.putExtra("screen", screen_value);
                                    startActivity(intent);
                                    finish();
                                } else {
                                    startActivity(new Intent(this, SecondActivity.class));
                                    finish();
                                }
                            }
                        } else {
                            JSONObject profileImage = new JSONObject(user.getString("profileImage"));
                            session.setprofileimage(profileImage.getString("url"));
                            session.setLove(user.getString("love"));
                            session.setemail(user.getString("email"));
                            session.setcountry(user.getString("country"));
                            session.setdob(user.getString("dob"));
                            session.setgender(user.getString("gender"));
                            session.setname(user.getString("name"));
                            if (session.getClDoradoStatus()) {
                                Intent intent = new Intent(this, MainActivity.class);
                                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                                intent.putExtra("user_id", user_id);
                                intent.putExtra("token", token);
                                intent.putExtra("screen", screen_value);
                                startActivity(intent);
                                finish();
                            } else {
                                startActivity(new Intent(this, SecondActivity.class));
                                finish();
                            }
                        }
                    } else if (response.getString("messageCode").contains("401")) {
                        Toast.makeText(this, "Session Expired,Login again", Toast.LENGTH_SHORT).show();
                        session.setIsLoggedIn(false);
                        Utils.signOut(this);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            // Handles replies to login_social. On success it always opens MainActivity, whatever
            // the flag read by getClDoradoStatus.
            case LoginSocial:
                try {
                    Utils.hideLoading();
                    JSONObject response = new JSONObject(result);
                    if (response.getString("messageCode").equals("200")) {
                        JSONObject user = new JSONObject(response.getString("user"));
                        useremail = String.valueOf(user.getString("email"));
                        user_id = String.valueOf(user.getString("_id"));
                        // All four reads above happen before isNewUser is checked, so a missing
                        // "gems" or "token" aborts the whole branch with nothing stored.
                        coins = user.getInt("gems");
                        token = response.getString("token");
                        // Existing users are marked as completed. New users get
                        // setIsCompleted(false) so their profile can be finished later.
                        if (!response.getBoolean("isNewUser")) {
                            userName = String.valueOf(user.getString("userName"));
                            country = String.valueOf(user.getString("country"));
                            dob = String.valueOf(user.getString("dob"));
                            gender = String.valueOf(user.getString("gender"));
                            name = String.valueOf(user.getString("name"));
                            session.setIsLoggedIn(true);
                            session.setSocialLogin(true);
                            session.setMobileLogin(false);
                            session.setIsCompleted(true);
                            session.settoken(token);
                            // Stores referralCode, not the code saved by the Branch callback,
                            // which lives under the session's referred-code setter.
                            session.setreferralcode(referralCode);
                            session.setgems(coins);
                            session.setid(user_id);
                            session.setusername(userName);
                            session.setemail(useremail);
                            session.setcountry(country);
                            session.setdob(dob);
                            session.setgender(gender);
                            session.setname(name);
                            session.setLove(user.getString("love"));
                            try {
                                // Only the profile image is guarded separately. A missing image
                                // keeps all the other fields already written to the session.
                                JSONObject profileImage = new JSONObject(user.getString("profileImage"));
                                profile_url = profileImage.getString("url");
                                session.setprofileimage(profile_url);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        } else {
                            // A new social user gets only the core identity fields; name, country,
                            // date of birth and gender stay as they were in the session.
                            session.setIsLoggedIn(true);
                            session.setSocialLogin(true);
                            session.setMobileLogin(false);
                            session.settoken(token);
                            session.setgems(coins);
                            session.setid(user_id);
                            session.setemail(useremail);
                            session.setIsCompleted(false);
                            session.setLove(user.getString("love"));
                        }
                        Log.e(TAG, "token stored");
                        Intent intent = new Intent(this, MainActivity.class);
                        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                        intent.putExtra("screen", screen_value);
                        startActivity(intent);
                        finish();
                        // The toast is shown after finish(). It is tied to the application
                        // context's window, so it still appears.
                        Toast.makeText(this, "Welcome back, " + session.getname(), Toast.LENGTH_LONG).show();
                    } else if (response.getString("messageCode").contains("303")) {
                        // Any code that includes "303" marks a blocked account, and the splash is
                        // replaced by the blocked screen.
                        Intent intent = new Intent(this, UserBlockedActivity.class);
                        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                        startActivity(intent);
                        finish();
                    } else if (response.getString("messageCode").contains("401")) {
                        // Clears only the logged-in flag before Utils.signOut runs. The splash
                        // stays open afterwards, since no activity is started.
                        Toast.makeText(this, "Session Expired,Login again", Toast.LENGTH_SHORT).show();
                        session.setIsLoggedIn(false);
                        Utils.signOut(this);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            default:
                break;
        }
    }

    /**
     * CLEAR_TOP together with SINGLE_TOP reuses an existing MainActivity at the top of the task,
     * passing it the intent through onNewIntent instead of creating another instance.
     */
    private void nextActivity() {
        Intent intent = new Intent(SplashScreen.this, MainActivity.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP).addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        startActivity(intent);
        finish();
    }

    /**
     * Seeds two tables, the installable-app list and the social web-app list. Each is filled when
     * SharedPrefs reports a first run or when that table is empty.
     */
    private void saveToDB() {

        // getAllApps loads the whole table just to test for emptiness. The empty check lets a
        // cleared table be refilled even after the first run.
        if (SharedPrefs.isFirstTime() || AppModelInitialiser.getAllApps(appDatabase).size() == 0) {
            Log.d("robin", "FIRST" + SharedPrefs.isFirstTime());
            final List<AppModel> appModels = new ArrayList<>();
            // Each entry holds a display name, a package name, 0 in the third slot and an icon URI
            // built from a bundled drawable, so the icons need no network.
            appModels.add(new AppModel("WhatsApp", "com.whatsapp", 0, ImageUtils.getUriFromDrawable(this, R.drawable.whatsapp)));
            appModels.add(new AppModel("Facebook", "com.facebook.katana", 0, ImageUtils.getUriFromDrawable(this, R.drawable.fb)));
            appModels.add(new AppModel("Instagram", "com.instagram.android", 0, ImageUtils.getUriFromDrawable(this, R.drawable.insta)));
            appModels.add(new AppModel("Snapchat", "com.snapchat.android", 0, ImageUtils.getUriFromDrawable(this, R.drawable.snapchat)));
            appModels.add(new AppModel("Tinder", "com.tinder", 0, ImageUtils.getUriFromDrawable(this, R.drawable.tinder)));
            appModels.add(new AppModel("ICQ", "com.icq.mobile.client", 0, ImageUtils.getUriFromDrawable(this, R.drawable.icq)));
            appModels.add(new AppModel("Imo", "com.imo.android.imoim", 0, ImageUtils.getUriFromDrawable(this, R.drawable.imo)));
            appModels.add(new AppModel("Justalk", "com.juphoon.justalk", 0, ImageUtils.getUriFromDrawable(this, R.drawable.jus)));
            appModels.add(new AppModel("Line", "jp.naver.line.android", 0, ImageUtils.getUriFromDrawable(this, R.drawable.line)));
            appModels.add(new AppModel("Soma", "com.instanza.baba", 0, ImageUtils.getUriFromDrawable(this, R.drawable.soma)));
            appModels.add(new AppModel("Tango", "com.sgiggle.production", 0, ImageUtils.getUriFromDrawable(this, R.drawable.tango)));
            appModels.add(new AppModel("Viber", "com.viber.voip", 0, ImageUtils.getUriFromDrawable(this, R.drawable.viber)));
            appModels.add(new AppModel("FakeTime", "net.hiddenscreen.faketime", 0, ImageUtils.getUriFromDrawable(this, R.drawable.fake)));
            appModels.add(new AppModel("Skype", "com.skype.raider", 0, ImageUtils.getUriFromDrawable(this, R.drawable.skype)));
            appModels.add(new AppModel("Video Calling", "com.noridev.videocallingfree", 0, ImageUtils.getUriFromDrawable(this, R.drawable.freevideo)));
            appModels.add(new AppModel("Hologram", "com.karapps.projectorcaller", 0, ImageUtils.getUriFromDrawable(this, R.drawable.hologram)));
            appModels.add(new AppModel("Messenger", "com.facebook.orca", 0, ImageUtils.getUriFromDrawable(this, R.drawable.messenger)));
            appModels.add(new AppModel("Telegram", "org.telegram.messenger", 0, ImageUtils.getUriFromDrawable(this, R.drawable.telegram)));
            appModels.add(new AppModel("Live Talk", "com.bingo.livetalk", 0, ImageUtils.getUriFromDrawable(this, R.drawable.bingo)));
            appModels.add(new AppModel("Wechat", "com.tencent.mm", 0, ImageUtils.getUriFromDrawable(this, R.drawable.wechat)));
            appModels.add(new AppModel("Fake Video Call", "com.prankbuzz.fakevideocall", 0, ImageUtils.getUriFromDrawable(this, R.drawable.fakevideocall)));
            appModels.add(new AppModel("Free Video Calls & Chat", "ru.mail", 0, ImageUtils.getUriFromDrawable(this, R.drawable.rumail)));
            appModels.add(new AppModel("Holla", "com.exutech.chacha", 0, ImageUtils.getUriFromDrawable(this, R.drawable.holla)));
            // This entry shares its display name with an earlier one but has a different package
            // name, so both rows are kept as separate apps.
            appModels.add(new AppModel("Live Talk", "com.softlab.livetalk", 0, ImageUtils.getUriFromDrawable(this, R.drawable.livetalk)));
            appModels.add(new AppModel("Live.me", "com.cmcm.live", 0, ImageUtils.getUriFromDrawable(this, R.drawable.liveme)));

            // Writes the whole list in one synchronous call on the calling thread before onCreate
            // continues.
            AppModelInitialiser.populateSync(appDatabase, appModels);
        }
        //SAVE SOCIAL WEB APPS
        if (SharedPrefs.isFirstTime() || SocialAppInitialiser.getAllApps(appDatabase).size() == 0) {
            final List<SocialApp> socialApps = new ArrayList<>();

            // Each entry holds a display name, a site address and a remote logo image address, so
            // these logos load over the network when shown.
            socialApps.add(new SocialApp("Facebook", "https://touch.facebook.com", "https://upload.wikimedia.org/wikipedia/en/thumb/8/8c/Facebook_Home_logo_old.svg/1024px-Facebook_Home_logo_old.svg.png"));
            socialApps.add(new SocialApp("Twitter", "https://mobile.twitter.com", "http://webiconspng.com/wp-content/uploads/2017/09/Twitter-PNG-Image-99127.png"));
            socialApps.add(new SocialApp("Instagram", "https://m.instagram.com", "http://www.stickpng.com/assets/images/580b57fcd9996e24bc43c521.png"));
            socialApps.add(new SocialApp("Dailymotion", "https://dailymotion.com", "http://static1.dmcdn.net/images/dailymotion-logo-ogtag.png.v2779e025da411e7f2"));
            socialApps.add(new SocialApp("VK", "https://m.vk.com", "https://upload.wikimedia.org/wikipedia/commons/thumb/2/21/VK.com-logo.svg/500px-VK.com-logo.svg.png"));
            socialApps.add(new SocialApp("Pinterest", "https://in.pinterest.com", "https://images.vexels.com/media/users/3/137399/isolated/preview/47c9900ae893cbed1e1599ab9c8bcb18-pinterest-icon-logo-by-vexels.png"));
            socialApps.add(new SocialApp("Outlook", "https://m.outlook.com", "http://wfarm1.dataknet.com/static/resources/icons/set109/89d82db1.png"));
            socialApps.add(new SocialApp("Gmail", "https://gmail.com", "https://storage.googleapis.com/gweb-uniblog-publish-prod/images/logo_gmail_color_1x_web_512dp.max-600x600.png"));
            socialApps.add(new SocialApp("Quora", "https://quora.com", "https://images.vexels.com/media/users/3/137401/isolated/preview/00300d00be87848b87d820f2664bc7eb-quora-icon-logo-by-vexels.png"));
            socialApps.add(new SocialApp("Aol", "https://aol.com", "https://vignette.wikia.nocookie.net/logopedia/images/a/a3/AOL-logo.svg/revision/latest/scale-to-width-down/200?cb=20160220160959"));
            socialApps.add(new SocialApp("Yandex Mail", "https://mail.yandex.com", "https://cdn6.aptoide.com/imgs/6/f/d/6fd2c8c28bb4dec45ab92b5091aa5f0c_icon.png?w=240"));
            socialApps.add(new SocialApp("Vine", "https://vine.co", "https://www.shareicon.net/data/512x512/2015/09/23/105995_video_512x512.png"));
            socialApps.add(new SocialApp("Badoo", "https://badoo.com/signin", "https://lh3.googleusercontent.com/GuK48ONm9RUi-S297i9sAqaU_RLt-4ahzR0lGqBc5oI0BMpnLIhNx7na7GJITM-7zQA=s180-rw"));
            socialApps.add(new SocialApp("Flickr", "https://flickr.com/", "https://cdn.pixabay.com/photo/2015/08/09/10/19/flickr-881367_960_720.png"));
            socialApps.add(new SocialApp("9gag", "https://m.9gag.com/", "http://icons.iconarchive.com/icons/martz90/circle/512/9gag-icon.png"));
            socialApps.add(new SocialApp("Google+", "https://plus.google.com/", "https://upload.wikimedia.org/wikipedia/commons/thumb/2/2d/Google_Plus_logo_2015.svg/1000px-Google_Plus_logo_2015.svg.png"));
            socialApps.add(new SocialApp("Vimeo", "https://vimeo.com/", "http://www.stickpng.com/assets/images/58482b15cef1014c0b5e4a23.png"));
            socialApps.add(new SocialApp("Linkedin", "https://linkedin.com/", "https://cdn1.iconfinder.com/data/icons/logotypes/32/square-linkedin-512.png"));
            socialApps.add(new SocialApp("Flipboard", "https://flipboard.com/", "https://upload.wikimedia.org/wikipedia/commons/thumb/c/c0/Flipboard_logo.svg/512px-Flipboard_logo.svg.png"));
            socialApps.add(new SocialApp("Topface", "https://topface.com/", "https://www.youbabyandi.com/wp-content/uploads/2014/04/Face-to-Face-large-logo.jpg"));
            socialApps.add(new SocialApp("Myspace", "https://myspace.com/", "https://d15shllkswkct0.cloudfront.net/wp-content/blogs.dir/1/files/2010/08/myspace.logo_.png"));
            socialApps.add(new SocialApp("Mocospace", "https://mocospace.com/", "https://lh3.googleusercontent.com/yUej5r40NtPFJj_oxztZaRvVE5QxY76iTN7Kc6RQfrV4-fohtxHCwJyHsDjOcSjibVg=s180-rw"));
            socialApps.add(new SocialApp("Tumblr", "https://tumblr.com/", "https://lh3.googleusercontent.com/pXRu9CY9SwLDAuM5NbgiuiSVOYXpMaMFtfbfEQjjCj7gtw6yFHHQlskmGk6SF1w5ew=s180-rw"));
            socialApps.add(new SocialApp("Mail.ru", "https://mail.ru/", "https://lh3.googleusercontent.com/dyQ130Xc-h8qxLpqirycUEWc85TWE8WhDLOrZp8j8OnovOnPc-lyTw7y6hooZ65yypo=s180-rw"));
            socialApps.add(new SocialApp("Plenty of fish", "https://pof.com/", "https://www.besecureonline.co.uk/Portals/0/EasyDNNnews/23/pof%20file.png"));
            socialApps.add(new SocialApp("Buzzfeed", "https://buzzfeed.com/", "http://assets.stickpng.com/thumbs/58825083e81acb96424ffabd.png"));
            socialApps.add(new SocialApp("Weheartit", "https://weheartit.com/", "https://data.whicdn.com/images/304433319/large.jpg?t=1514851644"));
            socialApps.add(new SocialApp("Yelp", "https://yelp.com/", "https://s3-media2.fl.yelpcdn.com/assets/srv0/styleguide/1ea40efd80f5/assets/img/brand_guidelines/yelp_fullcolor.png"));
            socialApps.add(new SocialApp("SoundCloud", "https://soundcloud.com/", "http://assets.stickpng.com/thumbs/580b57fcd9996e24bc43c537.png"));
            socialApps.add(new SocialApp("Fandango", "https://fandango.com/", "https://vignette.wikia.nocookie.net/logopedia/images/4/4e/Fandango_Logo_1.svg/revision/latest/scale-to-width-down/640?cb=20151127090936"));
            socialApps.add(new SocialApp("Cyworld", "https://cyworld.com/", "https://vignette.wikia.nocookie.net/kara/images/8/81/Cyworld_Logo.PNG/revision/latest?cb=20110912194950"));
            socialApps.add(new SocialApp("Digg", "https://digg.com/", "http://logonoid.com/images/digg-logo.png"));
            socialApps.add(new SocialApp("Classmates", "https://classmates.com/", "https://lh3.googleusercontent.com/RvLofUwqZEAPAQkNyomfrEV7K29CnReAiktWUKxxpZgbhb3qIjDjFpG6sUeIVLCY5uQ=s180-rw"));
            socialApps.add(new SocialApp("Matchandtalk", "https://Matchandtalk.com/", "https://is5-ssl.mzstatic.com/image/thumb/Purple118/v4/be/5c/ca/be5ccafb-aadc-de84-0878-60ced538a48c/pr_source.png/246x0w.jpg"));
            socialApps.add(new SocialApp("Meetme", "https://Meetme.com/", "http://cdn.onlinewebfonts.com/svg/img_23674.png"));
            socialApps.add(new SocialApp("Fotolog", "https://Fotolog.com/", "http://freevector.co/wp-content/uploads/2014/04/49428-fotolog-social-network-logo.png"));
            socialApps.add(new SocialApp("Last.fm", "https://Last.fm/", "http://icons.iconarchive.com/icons/sicons/basic-round-social/256/last.fm-icon.png"));
            socialApps.add(new SocialApp("Twoo", "https://Twoo.com/", "https://www.shareicon.net/data/512x512/2015/10/02/110703_logo_512x512.png"));
            socialApps.add(new SocialApp("Box", "https://box.com/", "https://blogs.nottingham.ac.uk/itnetwork/files/2016/12/box.png"));
            socialApps.add(new SocialApp("Ok.ru", "https://ok.ru/", "https://upload.wikimedia.org/wikipedia/commons/0/09/Ok_new_logo.png"));
            socialApps.add(new SocialApp("Wayn", "https://www2.wayn.com/", "https://img.utdstc.com/icons/wayn-android.png:s"));
            socialApps.add(new SocialApp("Netflix", "https://netflix.com/", "https://cdn-images-1.medium.com/max/1200/1*ty4NvNrGg4ReETxqU2N3Og.png"));
            socialApps.add(new SocialApp("Medium", "https://medium.com/", "https://s3.amazonaws.com/freebiesupply/large/2x/medium-logo-black-transparent.png"));
            socialApps.add(new SocialApp("Meetup", "https://meetup.com/", "https://upload.wikimedia.org/wikipedia/commons/6/6b/Meetup_Logo.png"));

            // Runs synchronously like the app-table write, so both seedings finish before the
            // intent is read in onCreate.
            SocialAppInitialiser.populateSync(appDatabase, socialApps);
        }

    }

}
