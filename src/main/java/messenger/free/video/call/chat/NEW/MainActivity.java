/*
 * Runs the app's home screen: a five-page ViewPager whose tabs get custom icon-and-label views
 * that swap between active and inactive drawables as selection changes. Logged-in users first wait
 * for a Firebase Remote Config fetch that may reorder the tabs, and they also trigger two server
 * requests, app settings and the user profile, whose replies come back through getWebResponse and
 * are stored in Session. Back presses show an interstitial ad when one is loaded, and closing it
 * leads to an exit confirmation. A static reference to the live instance and one registered
 * FragmentRefreshListener let other code reach the activity and let a page hear about new settings
 * or a geocoded country.
 */
package messenger.free.video.call.chat.NEW;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.location.Address;
import android.location.Geocoder;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.core.app.ActivityCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.clevertap.android.sdk.CleverTapAPI;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.android.material.tabs.TabLayout;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.google.firebase.remoteconfig.FirebaseRemoteConfigSettings;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Objects;

import messenger.free.video.call.chat.NEW.tabs.FriendsFragment;
import messenger.free.video.call.chat.NEW.tabs.DiscoverFragment;
import messenger.free.video.call.chat.NEW.tabs.GamesFragment;
import messenger.free.video.call.chat.NEW.tabs.HistoryFragment;
import messenger.free.video.call.chat.NEW.tabs.OthersFragment;
import messenger.free.video.call.chat.NEW.utils.AnalyticsManager;
import messenger.free.video.call.chat.R;
import messenger.free.video.call.chat.WebResources.NetworkUtils;
import messenger.free.video.call.chat.WebResources.Result;
import messenger.free.video.call.chat.WebResources.URI;
import messenger.free.video.call.chat.WebResources.Utils;
import messenger.free.video.call.chat.WebResources.Utils.TYPE;
import messenger.free.video.call.chat.utils.GPSTracker;
import messenger.free.video.call.chat.utils.Session;

import org.json.JSONArray;
import org.json.JSONObject;

public class MainActivity extends BaseActivity implements Result {

    /**
     * Filled by ButterKnife.bind in onCreate, so it is null until then and must not be used before
     * binding.
     */
    @BindView(R.id.tabs)
    TabLayout tabLayout;
    @BindView(R.id.viewpager)
    ViewPager viewPager;
    private static final String TAG = "MainActivity";
    /**
     * Reassigned for every tab in the setupViewPager loop, so afterwards it points at the badge
     * view of the last tab only.
     */
    private TextView notification_count;
    /**
     * Points at the current instance from onCreate on; onDestroy clears it only when it still
     * refers to that same instance, so a newer activity's reference is not wiped.
     */
    public static Activity mainActivity;
    /**
     * Counts denied permission results; the first denial re-asks, and from the second on the
     * app-details settings screen is opened instead.
     */
    int clickCount;
    /**
     * Request code matched in onRequestPermissionsResult to recognise the location request made by
     * requestPermissions.
     */
    private static final int PERMISSION_REQ_CODE = 1010;
    private final int LOCATION_REQUEST_CODE = 1214;
    private LocationManager locationManager;
    private LinearLayout layout;
    /**
     * Built once in onCreate from the gps_alert layout and reused by every showSettingsAlert call.
     */
    public AlertDialog gpsAlertDialog;
    View dialogView;
    /**
     * Loaded in loadInterStitialAd and loaded again after each close, so a later back press can
     * show a fresh ad.
     */
    private InterstitialAd mInterstitialAd;
    private CleverTapAPI cleverTapApi;

    private Session session;

    /**
     * Comma-separated tab order read from the remote config key "home_tabs_position"; while it
     * stays empty setupViewPager uses the default order.
     */
    String tabsPositon = "";

    /**
     * Returns null when no page has registered, and both callers check for that before calling.
     */
    public FragmentRefreshListener getFragmentRefreshListener() {
        return fragmentRefreshListener;
    }

    public void setFragmentRefreshListener(FragmentRefreshListener fragmentRefreshListener) {
        this.fragmentRefreshListener = fragmentRefreshListener;
    }

    /**
     * Holds just one listener; each setFragmentRefreshListener call replaces the previous one.
     */
    private FragmentRefreshListener fragmentRefreshListener;

    /**
     * Page index taken from the "screen" intent extra; it stays 0 when the extra is absent.
     */
    public int screen = 0;
    String screen_value = "0";

    /**
     * The no-argument onRefresh fires after the DefaultSettings reply has been stored; the
     * two-argument one fires from getCountry with the geocoded country name and locality.
     */
    public interface FragmentRefreshListener {
        void onRefresh();

        void onRefresh(String country, String locality);
    }

    /**
     * Maps a tab position to an index into navLabels, navIcons, navIconsActive and navFragments;
     * the default is the identity order, and a config value such as "3,0,1,2,4" makes position 0
     * show the Games label and icons.
     */
    String[] tabsIndex = {"0", "1", "2", "3", "4"};

    /**
     * Inactive icons, indexed by the same values as navLabels; the last two entries share one
     * drawable.
     */
    private int[] navIcons = {
            R.drawable.ic_discover,
            R.drawable.ic_message,
            R.drawable.ic_history,
            R.drawable.ic_person,
            R.drawable.ic_person
    };

    /**
     * Tab labels in the default order Discover, Chat, History, Games, Others; tabsIndex values
     * index into this array.
     */
    private int[] navLabels = {
            R.string.discover,
            R.string.chat,
            R.string.history,
            R.string.games,
            R.string.others
    };

    /**
     * Active-state icons, parallel to navIcons, shown on the selected tab.
     */
    private int[] navIconsActive = {
            R.drawable.ic_discover_filled,
            R.drawable.ic_message_filled,
            R.drawable.ic_history_filled,
            R.drawable.ic_person_filled,
            R.drawable.ic_person_filled
    };

    /**
     * Instances created with the activity and used only on the remotely ordered path, where each
     * tabsIndex entry picks one; a repeated entry would hand the same fragment object to two
     * pages.
     */
    private Fragment[] navFragments = {
            new DiscoverFragment(),
            new FriendsFragment(),
            new HistoryFragment(),
            new GamesFragment(),
            new OthersFragment()
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Layout and binding must come before setupViewPager, which uses tabLayout and viewPager.
        setContentView(R.layout.activity_main_new);
        ButterKnife.bind(this);

        checkForAppUpdate();

        try {
            cleverTapApi = CleverTapAPI.getDefaultInstance(getApplicationContext());
        } catch (Exception e) {

        }

        cleverTapApi.pushEvent("User Home");

        loadInterStitialAd();

        // The dialog view is kept in a field so showSettingsAlert can look up its no and settings
        // buttons later.
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        dialogView = LayoutInflater.from(this).inflate(R.layout.gps_alert, null);
        builder.setView(dialogView);
        gpsAlertDialog = builder.create();

        session = new Session(this);
        // Started here and stopped in onDestroy.
        gps = new GPSTracker(this);
        locationManager = (LocationManager) getSystemService(LOCATION_SERVICE);
        mainActivity = this;
        // FLAG_SECURE blocks screenshots and hides the window's content from non-secure displays.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_SECURE, WindowManager.LayoutParams.FLAG_SECURE);
        Intent intent = getIntent();
        // The extra is a numeric string such as "2", which opens the third page; a non-numeric
        // value makes Integer.parseInt throw here.
        if (intent != null && intent.hasExtra("screen")) {
            screen_value = intent.getStringExtra("screen");
            screen = Integer.parseInt(screen_value);
            Log.e("****screen****", String.valueOf(screen_value));
        }

        // Logged-in users get the pager only after the remote config callback runs, so the pager
        // stays empty until the fetch completes; guests get the default order at once.
        if (session.getIsLoggedIn()) {
            getRemoteConfig(viewPager);
        } else {
            setupViewPager(viewPager);
        }
        // Notification channels exist only on API 26 and above; creating a channel whose id
        // already exists keeps the settings the user has changed.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            String CHANNEL_ID = "mychannelid";
            NotificationManager notificationManager = (NotificationManager)
                    getSystemService(Context.NOTIFICATION_SERVICE);
            NotificationChannel channel = new NotificationChannel(CHANNEL_ID,
                    "mychannelname",
                    NotificationManager.IMPORTANCE_DEFAULT);
            channel.setDescription("my description");
            channel.enableLights(true);
            channel.setLightColor(Color.MAGENTA);
            channel.enableVibration(true);
            notificationManager.createNotificationChannel(channel);
        }
    }

    /**
     * Loads the interstitial and sets the listener that ties the ad to exiting: a back press shows
     * the ad, closing it opens showExitPopup, and a new ad starts loading for next time.
     */
    private void loadInterStitialAd() {
        mInterstitialAd = new InterstitialAd(this);
        mInterstitialAd.setAdUnitId(getResources().getString(R.string.ad_push_interstitial));
        mInterstitialAd.loadAd(new AdRequest.Builder().addTestDevice("6126DB84710D6B65BDC750B4A7E3459F").build());
        mInterstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdOpened() {
            }

            @Override
            public void onAdClosed() {
                showExitPopup();
                mInterstitialAd.loadAd(new AdRequest.Builder().addTestDevice("6126DB84710D6B65BDC750B4A7E3459F").build());
            }

            @Override
            public void onAdLeftApplication() {
                super.onAdLeftApplication();
            }

            @Override
            public void onAdClicked() {
                super.onAdClicked();
            }
        });
    }

    /**
     * The dialog cannot be cancelled, so the user must pick: Yes dismisses it and finishes the
     * activity, No only dismisses it.
     */
    private void showExitPopup() {
        new androidx.appcompat.app.AlertDialog.Builder(MainActivity.this)
                .setMessage("Are you sure you want to exit?")
                .setCancelable(false)
                .setPositiveButton("Yes", new DialogInterface.OnClickListener() {

                    public void onClick(DialogInterface dialog, int id) {
                        dialog.dismiss();
                        finish();
                    }
                })
                .setNegativeButton("No", new DialogInterface.OnClickListener() {

                    public void onClick(DialogInterface dialog, int id) {
                        dialog.dismiss();
                    }
                })
                .show();
    }

    /**
     * With a loaded ad the activity stays open, and exiting goes through the ad-close callback and
     * the confirmation; with no ad ready it finishes at once without asking.
     */
    @Override
    public void onBackPressed() {
        if (mInterstitialAd.isLoaded()) {
            mInterstitialAd.show();
        } else
            finish();
    }


    /**
     * Either way the callback calls setupViewPager. On success the fetched values are activated;
     * on failure getString falls back to the last activated values or the R.xml.remote_config
     * defaults.
     */
    private void getRemoteConfig(ViewPager viewPager) {

        final FirebaseRemoteConfig firebaseRemoteConfig = FirebaseRemoteConfig.getInstance();
        FirebaseRemoteConfigSettings settings = new FirebaseRemoteConfigSettings.Builder()
                .setDeveloperModeEnabled(false)
                .build();
        firebaseRemoteConfig.setConfigSettingsAsync(settings);
        firebaseRemoteConfig.setDefaults(R.xml.remote_config);

        // A cache expiration of zero seconds asks the server for fresh values on each call instead
        // of reusing cached ones.
        firebaseRemoteConfig.fetch(0)

                .addOnCompleteListener(new OnCompleteListener<Void>() {
                    @Override
                    public void onComplete(@NonNull Task<Void> task) {
                        if (task.isSuccessful()) {
                            Log.d("CONFIG", "SUCCESSFULL");

                            firebaseRemoteConfig.activate();
                        } else {
                            Log.d("CONFIG", "NOT SUCCESSFULL");

                        }
                        // An empty result leaves setupViewPager on its default-order branch.
                        tabsPositon = firebaseRemoteConfig.getString("home_tabs_position");

                        Log.e(TAG, "onComplete: " + tabsPositon);

                        setupViewPager(viewPager);

                    }
                });

    }


    /**
     * Fills the adapter in the remote order or the default order, attaches it, builds a custom
     * view per tab, then chooses the starting page; runs from onCreate for guests and from the
     * remote config callback for logged-in users.
     */
    private void setupViewPager(ViewPager viewPager) {
        ViewPagerAdapter adapter = new ViewPagerAdapter(getSupportFragmentManager());
        Log.e(TAG, "setupViewPager: " + tabsPositon);

        // Both checks test the same thing; any non-empty value selects the remote order.
        if (!tabsPositon.isEmpty() && tabsPositon.length() != 0) {
            // The value needs at least five comma-separated integers from 0 to 4; extra entries
            // are ignored and fewer than five throw ArrayIndexOutOfBoundsException when the pages
            // are added.
            tabsIndex = tabsPositon.split(",");

            // This logging loop also parses every entry, so a non-numeric entry throws here first.
            for (int i = 0; i < tabsIndex.length; i++) {
                Log.e(TAG, "setupViewPager: " + tabsIndex[i] + " " + getResources().getString(navLabels[Integer.parseInt(tabsIndex[i])]));

            }

            // Page i shows navFragments and navLabels at tabsIndex[i]; for "3,0,1,2,4" the pages
            // run Games, Discover, Chat, History, Others.
            adapter.addFragment(navFragments[Integer.parseInt(tabsIndex[0])],
                    getResources().getString(navLabels[Integer.parseInt(tabsIndex[0])]));
            adapter.addFragment(navFragments[Integer.parseInt(tabsIndex[1])],
                    getResources().getString(navLabels[Integer.parseInt(tabsIndex[1])]));
            adapter.addFragment(navFragments[Integer.parseInt(tabsIndex[2])],
                    getResources().getString(navLabels[Integer.parseInt(tabsIndex[2])]));
            adapter.addFragment(navFragments[Integer.parseInt(tabsIndex[3])],
                    getResources().getString(navLabels[Integer.parseInt(tabsIndex[3])]));
            adapter.addFragment(navFragments[Integer.parseInt(tabsIndex[4])],
                    getResources().getString(navLabels[Integer.parseInt(tabsIndex[4])]));
            // No current item is set on this path; the later setCurrentItem calls decide the page.
            viewPager.setAdapter(adapter);
        } else {
            // Add Fragments to Adapter one by one
            adapter.addFragment(new DiscoverFragment(), getResources().getString(R.string.discover));
            // This path makes new fragment instances rather than using navFragments, and tabsIndex
            // stays the identity order, so the icon lookups below match.
            adapter.addFragment(new FriendsFragment(), getResources().getString(R.string.chat));
            adapter.addFragment(new HistoryFragment(), getResources().getString(R.string.history));
            adapter.addFragment(new GamesFragment(), getResources().getString(R.string.games));
            adapter.addFragment(new OthersFragment(), getResources().getString(R.string.others));
            viewPager.setAdapter(adapter);
            // This choice is replaced later by setCurrentItem(screen) and then by the final login
            // check.
            if (session.getIsLoggedIn()) {
                viewPager.setCurrentItem(0);
            } else {
                viewPager.setCurrentItem(3);
            }
        }
        // Creates one tab per adapter page, titled by getPageTitle; the loop below then replaces
        // each tab's view with a custom one.
        tabLayout.setupWithViewPager(viewPager);

        // Both callbacks read the tab's custom view, which the loop below sets before any later
        // setCurrentItem call can change the selection. The position is mapped through tabsIndex
        // so the label and icon match the reordered pages.
        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                View tabView = tab.getCustomView();
                TextView label = tabView.findViewById(R.id.nav_label);
                ImageView icon = tabView.findViewById(R.id.nav_icon);
                label.setText(getResources().getString(navLabels[Integer.parseInt(tabsIndex[tab.getPosition()])]));
                // Selected tabs get the primary dark color, and tabs losing selection turn grey.
                label.setTextColor(getResources().getColor(R.color.colorPrimaryDark));
                icon.setImageResource(navIconsActive[Integer.parseInt(tabsIndex[tab.getPosition()])]);
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
                View tabView = tab.getCustomView();
                TextView label = tabView.findViewById(R.id.nav_label);
                ImageView icon = tabView.findViewById(R.id.nav_icon);
                label.setText(getResources().getString(navLabels[Integer.parseInt(tabsIndex[tab.getPosition()])]));
                label.setTextColor(getResources().getColor(R.color.grey));
                icon.setImageResource(navIcons[Integer.parseInt(tabsIndex[tab.getPosition()])]);
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {
            }
        });

        // Only position 0 starts in the active style; the other labels keep the nav_tab layout's
        // own color until a tab is first deselected.
        for (int i = 0; i < tabLayout.getTabCount(); i++) {
            RelativeLayout tab =
                    (RelativeLayout) LayoutInflater.from(this)
                            .inflate(R.layout.nav_tab, null);
            TextView label = tab.findViewById(R.id.nav_label);
            ImageView icon = tab.findViewById(R.id.nav_icon);
            // Each pass overwrites this field, so it keeps only the last tab's badge view.
            notification_count = tab.findViewById(R.id.notification_count);
            Log.e(TAG, "onCreate: " + tabsIndex[i]);

            Log.e(TAG, "onCreate: " + getResources().getString(navLabels[Integer.parseInt(tabsIndex[i])]));

            label.setText(getResources().getString(navLabels[Integer.parseInt(tabsIndex[i])]));

            if (i == 0) {
                label.setTextColor(getResources().getColor(R.color.colorPrimaryDark));

                icon.setImageResource(navIconsActive[Integer.parseInt(tabsIndex[i])]);
            } else {
                icon.setImageResource(navIcons[Integer.parseInt(tabsIndex[i])]);
            }

            // getTabAt does not return null here because i stays below getTabCount.
            tabLayout.getTabAt(i).setCustomView(tab);
        }


        // screen comes from the "screen" intent extra (default 0); the guest's page below
        // overrides it.
        viewPager.setCurrentItem(screen);


        // Only page selection is handled; scroll callbacks do nothing.
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                try {
                    // Hide the soft keyboard when switching pages
                    InputMethodManager imm = (InputMethodManager) MainActivity.this.getSystemService(Context.INPUT_METHOD_SERVICE);
                    // With nothing focused, getCurrentFocus returns null and requireNonNull
                    // throws; the catch logs it and the page switch goes on.
                    imm.hideSoftInputFromWindow(Objects.requireNonNull(MainActivity.this.getCurrentFocus()).getWindowToken(), 0);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });


        // The final page is the intent's screen value (default 0) for a logged-in user and 4 for
        // a guest.
        if (session.getIsLoggedIn()) {
            // Both calls start requests whose replies reach getWebResponse under their TYPE;
            // neither blocks the rest of this method.
            getdefaultsettings();
            update_profile(session.getid());
            viewPager.setCurrentItem(screen);
        } else {
            viewPager.setCurrentItem(4);
        }

        // Location permission is requested only for logged-in users.
        if (session.getIsLoggedIn())
            requestPermissions();


    }

    /**
     * Location tracker created in onCreate; onDestroy calls stopUsingGPS on it.
     */
    GPSTracker gps;

    /**
     * Posts an empty JSON body with the session token to URI.www + "api/users/get/" + uid, so uid
     * "abc" ends in "api/users/get/abc". The reply is handled as UserProfile in getWebResponse;
     * offline, only a toast appears and nothing is sent.
     */
    private void update_profile(String uid) {

        JSONObject parameters = new JSONObject();
        try {

            if (NetworkUtils.getInstance(this).isConnectedToInternet()) {

                new messenger.free.video.call.chat.WebResources.POST_TOKEN(this,
                        URI.www + "api/users/" + "get/" + uid,
                        parameters,
                        TYPE.UserProfile,
                        this, session.gettoken()).execute();

            } else {
                Toast.makeText(this, getResources().getString(R.string.no_internet), Toast.LENGTH_SHORT).show();
            }
        } catch (Exception e) {
            Toast.makeText(this, getResources().getString(R.string.something_wrong), Toast.LENGTH_SHORT).show();
            e.printStackTrace();
            Log.e("Exception", e.getMessage());
        }
    }

    /**
     * Requests the "App Settings" config list; the reply is handled as DefaultSettings in
     * getWebResponse. Offline shows a toast; an exception also hides any loading indicator before
     * showing an error toast.
     */
    private void getdefaultsettings() {

        try {

            if (NetworkUtils.getInstance(this).isConnectedToInternet()) {

                new messenger.free.video.call.chat.WebResources.GET(this,
                        URI.www + "api/" + "config" + "?type=App Settings",
                        TYPE.DefaultSettings,
                        this).execute();


            } else {
                Toast.makeText(this, getResources().getString(R.string.no_internet), Toast.LENGTH_SHORT).show();
            }
        } catch (Exception e) {
            Utils.hideLoading();
            Toast.makeText(this, getResources().getString(R.string.something_wrong), Toast.LENGTH_SHORT).show();
            e.printStackTrace();
            Log.e("Exception", e.getMessage());
        }


    }

    private String ACCESS_FINE_LOCATION = Manifest.permission.ACCESS_FINE_LOCATION;
    private String ACCESS_COARSE_LOCATION = Manifest.permission.ACCESS_COARSE_LOCATION;

    /**
     * On API 23 and above this shows the runtime dialog, and onRequestPermissionsResult handles
     * the answer. Below that, permissions are granted at install, so it only checks whether the
     * GPS provider is on and shows the settings alert if not.
     */
    public void requestPermissions() {

        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            ActivityCompat.requestPermissions(this, new String[]{
                            ACCESS_FINE_LOCATION,
                            ACCESS_COARSE_LOCATION},
                    PERMISSION_REQ_CODE);
        } else {
            boolean gpsEnabled = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);

            if (!gpsEnabled)
                showSettingsAlert();
        }
    }


    /**
     * The dialog is shown only while the activity is not finishing. Each call sets new listeners
     * on the same two buttons, replacing the old ones; No closes the activity, while Settings
     * opens the system location settings and leaves it running.
     */
    public void showSettingsAlert() {
        TextView no = dialogView.findViewById(R.id.no);
        TextView settings = dialogView.findViewById(R.id.settings);
        if (!this.isFinishing()) {
            gpsAlertDialog.show();
        }

        no.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gpsAlertDialog.dismiss();
                Utils.showToast(MainActivity.this, "Pally needs GPS permission to work.");
                finish();
            }
        });

        settings.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gpsAlertDialog.dismiss();
                Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                startActivity(intent);
            }
        });
    }


    /**
     * Results come back in request order, so index 0 is fine location and index 1 is coarse. An
     * empty array, as returned when the request is interrupted, is ignored.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == PERMISSION_REQ_CODE) {
            Log.e("Permission Length", String.valueOf(grantResults.length));
            if (grantResults.length > 0) {
                boolean fineLocationAccepted = grantResults[0] == PackageManager.PERMISSION_GRANTED;
                boolean coarseLocationAccepted = grantResults[1] == PackageManager.PERMISSION_GRANTED;

                if (!fineLocationAccepted || !coarseLocationAccepted) {
                    Log.e(TAG, "Permissions Not Granted");
                    Toast.makeText(this, "Cancelling, required permissions are not granted", Toast.LENGTH_LONG).show();
                    clickCount++;
                    // Inside this branch one permission is already denied, so the outcome rests on
                    // clickCount: the first denial makes it 1 and re-asks, the second makes it 2
                    // and opens app settings.
                    boolean checkNeverAskAgainCond = ((grantResults[0] == PackageManager.PERMISSION_DENIED) || (grantResults[1] == PackageManager.PERMISSION_DENIED)) && clickCount > 1;
                    if (!checkNeverAskAgainCond) {
                        Log.e("Permission: ", "Dont'Ask False");
                        requestPermissions();
                    } else {
                        Log.e("Permission: ", "Dont'Ask True");
                        startActivity(new Intent(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                                Uri.parse("package:" + getPackageName())));
                    }

                }
            }
        }
    }

    @Override
    public void onResume() {
        Log.e("***MainActivity***","Resumed");
        super.onResume();
    }

    /**
     * Reverse-geocodes the latitude and longitude strings stored in Session; getFromLocation is a
     * blocking lookup. A non-numeric stored value throws NumberFormatException, which the outer
     * catch logs.
     */
    public void getCountry() {

        try {
            Geocoder geocoder = new Geocoder(getApplicationContext());
            List<String> allProviders;
            allProviders = locationManager.getAllProviders();

            // The provider name is not used in the lookup, so each pass repeats the same query; an
            // IOException moves on to the next pass, and the loop stops at the first non-empty
            // result.
            for (String provider : allProviders) {
                try {
                    List<Address> addresses = geocoder.getFromLocation(Double.parseDouble(session.getlat()), Double.parseDouble(session.getlon()), 1);
                    // The break runs for any non-empty result, but the country is stored and the
                    // listener told only when getCountryName is not null.
                    if (addresses != null && addresses.size() > 0) {
                        if (addresses.get(0).getCountryName() != null) {
                            Log.e("MainActivitycountry",addresses.get(0).getCountryName());
                            session.set_localCountry(addresses.get(0).getCountryName());
                            if(getFragmentRefreshListener()!=null){
                                Log.e("MainActivity","OnRefresh");
                                getFragmentRefreshListener().onRefresh(addresses.get(0).getCountryName(), addresses.get(0).getLocality());
                            }
                            Log.e("MainActivity",addresses.get(0).getCountryName() + " Saved as local country");
                        }
                        break;
                    }

                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Keeps two parallel lists that addFragment grows together, so index i holds a page's fragment
     * and its tab title; getItem returns the stored instance rather than making one.
     */
    class ViewPagerAdapter extends FragmentPagerAdapter {
        private final List<Fragment> mFragmentList = new ArrayList<>();
        private final List<String> mFragmentTitleList = new ArrayList<>();

        public ViewPagerAdapter(FragmentManager manager) {
            super(manager);
        }

        @Override
        public Fragment getItem(int position) {
            return mFragmentList.get(position);
        }

        @Override
        public int getCount() {
            return mFragmentList.size();
        }

        public void addFragment(Fragment fragment, String title) {
            mFragmentList.add(fragment);
            mFragmentTitleList.add(title);
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return mFragmentTitleList.get(position);
        }
    }


    /**
     * Receives the replies started by getdefaultsettings and update_profile and branches on TYPE;
     * an exception in either case is logged and ends that case's handling.
     */
    @Override
    public void getWebResponse(String result, TYPE type) {
        switch (type) {
            case DefaultSettings:
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    // A messageCode containing "200" is taken as success. Each config entry's key
                    // is matched case-insensitively and its value stored as a string in Session;
                    // unknown keys are skipped.
                    if (jsonObject.getString("messageCode").contains("200")) {
                        JSONArray jsonArray = jsonObject.getJSONArray("config");

                        for (int i = 0; i < jsonArray.length(); i++) {
                            JSONObject setting = jsonArray.getJSONObject(i);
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
                            } else if (setting.getString("key").equalsIgnoreCase("InviteTextShare")) {
                                session.set_InviteTextShare(setting.getString("value"));
                            } else if (setting.getString("key").equalsIgnoreCase("InviteText1")) {
                                session.set_InviteText1(setting.getString("value"));
                            } else if (setting.getString("key").equalsIgnoreCase("InviteText2")) {
                                session.set_InviteText2(setting.getString("value"));
                            } else if (setting.getString("key").equalsIgnoreCase("InviteText3")) {
                                session.set_InviteText3(setting.getString("value"));
                            } else if (setting.getString("key").equalsIgnoreCase("LoveSendAnimation")) {
                                session.set_LoveSendAnimation(setting.getString("value"));
                            } else if (setting.getString("key").equalsIgnoreCase("LoveReceiveAnimation")) {
                                session.set_LoveReceiveAnimation(setting.getString("value"));
                            } else if (setting.getString("key").equalsIgnoreCase("MobileAppVersion")) {
                                // Versions are compared as floats, so "1.10" reads as 1.1 and
                                // ranks below "1.9".
                                if (Float.parseFloat(setting.optString("value")) > Float.parseFloat(Utils.getAppVersion(this))) {
                                    // The entry's "force" value is passed on as a string along
                                    // with this activity.
                                    DiscoverFragment discoverFragment = new DiscoverFragment();
                                    discoverFragment.update_app(this, setting.optString("force"));
                                }
                            }
                        }
                        // Runs only after every entry parses; a malformed entry throws before
                        // this, so the refresh is skipped.
                        if (getFragmentRefreshListener() != null) {
                            getFragmentRefreshListener().onRefresh();
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;

            // Success here needs messageCode equal to "200" exactly. getString, getInt and
            // getBoolean throw when a field is missing and skip the remaining setters, while
            // optString gives an empty string.
            case UserProfile:
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    if (jsonObject.getString("messageCode").equals("200")) {
                        // A user whose profile is not completed stores only id, gems, email,
                        // profileId and love; a completed profile stores the full set and then
                        // pushes an analytics profile.
                        if (!session.getIsCompleted()) {
                            session.setid(jsonObject.getString("_id"));
                            session.setgems(jsonObject.getInt("gems"));
                            session.setemail(jsonObject.getString("email"));
                            session.setprofileId(jsonObject.getString("profileId"));
                            session.setLove(jsonObject.getString("love"));
                        } else {
                            session.setid(jsonObject.getString("_id"));
                            session.setemail(jsonObject.getString("email"));
                            session.setreferralcode(jsonObject.optString("referralCode"));
                            session.setusername(jsonObject.optString("userName"));
                            session.setprofileId(jsonObject.optString("profileId"));
                            session.setdob(jsonObject.optString("dob"));
                            session.setgender(jsonObject.optString("gender"));
                            session.setgems(jsonObject.getInt("gems"));
                            session.setname(jsonObject.optString("name"));
                            session.setcountry(jsonObject.optString("country"));
                            session.setLove(jsonObject.optString("love"));
                            session.settotalEarnings(jsonObject.optString("totalEarnings"));
                            session.setIsInfluencer(jsonObject.getBoolean("influencer"));


                            try {

                                // profileImage and preferences come as nested objects, read back
                                // as strings and parsed again.
                                JSONObject profileImage = new JSONObject(jsonObject.getString("profileImage"));
                                JSONObject preferences = new JSONObject(jsonObject.optString("preferences"));
                                session.setprofileimage(profileImage.optString("url"));
                                session.setpref_gender(preferences.optString("gender"));
                                session.setpref_country(preferences.optString("country"));

                                SimpleDateFormat simpleDateFormat = new SimpleDateFormat("dd/MM/yyyy", Locale.getDefault());
                                // dob must begin "yyyy-MM-dd"; the Date constructor takes year
                                // minus 1900 and a zero-based month, so "1995-07-21" gives 95, 6
                                // and 21, meaning 21 July 1995.
                                Date date = new Date(Integer.parseInt(session.getdob().substring(0, 4)) - 1900, Integer.parseInt(session.getdob().substring(5, 7)) - 1, Integer.parseInt(session.getdob().substring(8, 10)));
                                simpleDateFormat.format(date);

                                HashMap<String, Object> profileUpdate = new HashMap<>();
                                profileUpdate.put("Name", jsonObject.optString("name"));    // String
                                profileUpdate.put("Email", jsonObject.optString("email")); // Email address of the user
                                profileUpdate.put("Photo", session.getprofileimage());          // URL to the Image

                                profileUpdate.put("Identity", jsonObject.optString("userName"));      // String or number

                                // Any value other than "Male", ignoring case, including an empty
                                // one, is sent as "F".
                                if (jsonObject.getString("gender").equalsIgnoreCase("Male")) {
                                    profileUpdate.put("Gender", "M");
                                } else {
                                    profileUpdate.put("Gender", "F");
                                }

                                profileUpdate.put("DOB", date);       // Date object
                                profileUpdate.put("Location", preferences.optString("country"));
                                profileUpdate.put("latitude", session.getlat());
                                profileUpdate.put("longitude", session.getlon());
                                // A failure anywhere in this block is caught here, so the Session
                                // fields already stored above stay set.
                                AnalyticsManager.pushCTProfile(profileUpdate);

                            } catch (Exception e) {
                                e.printStackTrace();
                            }


                        }
                    } else if (jsonObject.getString("messageCode").contains("303")) {
                        // Code 303 means the user is blocked: the blocked screen opens and this
                        // activity finishes.
                        Intent intent = new Intent(this, UserBlockedActivity.class);
                        // CLEAR_TASK together with NEW_TASK clears the whole task.
                        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP |
                                Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                        startActivity(intent);
                        finish();
                    } else if (jsonObject.getString("messageCode").contains("401")) {
                        // Code 401 marks the session logged out and signs the user out.
                        Toast.makeText(this, "Session Expired, Login again", Toast.LENGTH_LONG).show();
                        session.setIsLoggedIn(false);
                        Utils.signOut(this);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;

        }
    }


    /**
     * mainActivity is cleared only if it still refers to this instance; the GPS tracker is stopped
     * before the superclass teardown.
     */
    @Override
    protected void onDestroy() {
        if (mainActivity == this) {
            mainActivity = null;
        }
        gps.stopUsingGPS();
        super.onDestroy();
    }
}
