/*
 * Shows another user's profile and lets the viewer message, video call or report that user.
 * onCreate fills the views from the launching intent's extras and then asks the server for the
 * full profile. Each request passes this activity as its Result callback together with a
 * Utils.TYPE tag, and getWebResponse switches on that tag to handle the reply. A successful
 * profile reply refreshes the views, sets the blocked flag and the image URL, and starts the
 * Instagram media request that fills the image grid. A video call from a non-influencer runs a
 * rate check, then a charge popup, then the call request; that reply either opens the calling
 * screen or, on code 202, offers a coin purchase.
 */
package messenger.free.video.call.chat.NEW;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.google.android.material.snackbar.Snackbar;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import messenger.free.video.call.chat.NEW.adapters.InstagramAdapter;
import messenger.free.video.call.chat.NEW.model.InstagramModel;
import messenger.free.video.call.chat.NEW.utils.AnalyticsManager;
import messenger.free.video.call.chat.R;
import messenger.free.video.call.chat.WebResources.GET;
import messenger.free.video.call.chat.WebResources.GET_TOKEN;
import messenger.free.video.call.chat.WebResources.NetworkUtils;
import messenger.free.video.call.chat.WebResources.POST_TOKEN;
import messenger.free.video.call.chat.WebResources.Result;
import messenger.free.video.call.chat.WebResources.URI;
import messenger.free.video.call.chat.WebResources.Utils;
import messenger.free.video.call.chat.utils.Session;

import org.json.JSONArray;
import org.json.JSONObject;

public class ProfileOtherActivity extends BaseActivity implements Result {

    /**
     * close is reassigned each time a popup is inflated, so it always points at the close button
     * of the most recently opened popup.
     */
    private TextView back, report, name, username, country, lastseen, love_count, cancle, close;
    private ImageView profile_picture, imageView;
    private RelativeLayout layout, layout_harrasment, layout_nudity,
            layout_insta_images, layout_connect_insta;
    private LinearLayout layout_icons;
    /**
     * Each popup field holds the latest instance built by its method; popup_report is also read by
     * the ReportUser reply, which dismisses it on success.
     */
    private PopupWindow popup_report, popup_insta_image, popup_use_gems, popup_purchase_gems;
    /**
     * profileImage_url starts as the intent's image URL and is replaced by the profile reply; year
     * through minutes hold the last-seen parts cut from that reply.
     */
    private String profileImage_url, year, month, day, hour, minutes;
    private CardView card_message;
    /**
     * Kept so the message button can still read the "id" extra after setup.
     */
    private Bundle extras;
    /**
     * name_user holds the plain name, while the name view later gets an age suffix, so the call
     * screen is given name_user rather than the view's text.
     */
    String name_user = "", loveCount = "";
    /**
     * Decor view passed to Utils.applyDim and Utils.clearDim around every popup.
     */
    private ViewGroup root;
    /**
     * Captured once in init and used as "now" when the last-seen time is compared, so it reflects
     * when the screen opened, not when the reply arrived.
     */
    private Date date;
    private Calendar cal = Calendar.getInstance();
    private Session session;
    private LinearLayout layout_video_call;
    private RecyclerView recycler_insta_images;
    private InstagramAdapter instagramAdapter;
    /**
     * Backing list for the image grid; the Instagram reply clears and refills it before notifying
     * the adapter.
     */
    private List<InstagramModel> instagramModelList = new ArrayList<>();
    /**
     * Stays false until a profile reply reports blockedByAdmin; while true, the video call button
     * only shows a toast.
     */
    private boolean isBlocked = false;
    private ProgressBar progress_insta, progress_icons;
    /**
     * Read by onResume, which closes the screen when this flag is true.
     */
    private boolean isInCall = false;
    /**
     * Taken from the "id" extra and stays empty without extras; it is the target of the profile,
     * report, rate and call requests.
     */
    private String otherUserId = "";
    private String other_user_image = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_profile_other);
        // The session must exist before init, because init leads to getProfile, which reads the
        // session token.
        session = new Session(ProfileOtherActivity.this);
        init();

    }

    /**
     * Binds the views, builds the image grid, fills the profile and then wires the buttons.
     */
    private void init() {
        back = findViewById(R.id.back);
        report = findViewById(R.id.report);
        name = findViewById(R.id.name);
        card_message = findViewById(R.id.card_message);
        layout = findViewById(R.id.layout);
        layout_insta_images = findViewById(R.id.layout_insta_images);
        layout_icons = findViewById(R.id.icons);
        layout_connect_insta = findViewById(R.id.layout_connect_insta);
        country = findViewById(R.id.country);
        username = findViewById(R.id.username);
        lastseen = findViewById(R.id.lastseen);
        love_count = findViewById(R.id.love_count);
        profile_picture = findViewById(R.id.profile_picture);
        layout_video_call = findViewById(R.id.layout_video_call);
        layout_insta_images = findViewById(R.id.layout_insta_images);
        recycler_insta_images = findViewById(R.id.recycler_insta_images);
        progress_insta = findViewById(R.id.progress_insta);
        progress_icons = findViewById(R.id.progress_icons);

        // The image section stays hidden until an Instagram reply with code 200 shows it.
        layout_insta_images.setVisibility(View.GONE);

        // Tapping a grid image opens that image's URL in a full popup.
        instagramAdapter = new InstagramAdapter(instagramModelList, ProfileOtherActivity.this, new InstagramAdapter.onItemClickListener() {
            @Override
            public void onClick(InstagramModel model) {
                insta_image_popup(model.getImage());
            }
        });
        // Three columns, filled row by row top to bottom.
        GridLayoutManager gridLayoutManager = new GridLayoutManager(ProfileOtherActivity.this, 3, GridLayoutManager.VERTICAL, false);
        recycler_insta_images.setNestedScrollingEnabled(false);
        recycler_insta_images.setItemAnimator(new DefaultItemAnimator());
        recycler_insta_images.setLayoutManager(gridLayoutManager);
        recycler_insta_images.setAdapter(instagramAdapter);


        // Root view that the popups dim behind them.
        root = (ViewGroup) getWindow().getDecorView().getRootView();
        // Fixes the reference time for the same-day check in the profile reply.
        date = new Date();
        cal.setTime(date);

        setupProfileDetails();

        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });


        report.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                report_popup();
            }
        });


        card_message.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Logs the analytics event and opens the chat. It passes the current texts of the
                // name, country and love views, so after the profile reply the name carries its
                // age suffix.
                Bundle bundle = new Bundle();
                bundle.putString("action", "Messages");
                AnalyticsManager.logEvent("Friends", bundle);
                Intent i = new Intent(ProfileOtherActivity.this, MessageViewActivity.class);
                i.putExtra("id", extras.getString("id"));
                i.putExtra("name", name.getText().toString());
                i.putExtra("profileImage", profileImage_url);
                i.putExtra("country", country.getText().toString());
                i.putExtra("love", love_count.getText().toString());
                startActivity(i);

            }
        });


        // The call flow is checked in order: a blocked user stops it, an influencer calls at once,
        // and anyone else first gets a rate check.
        layout_video_call.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Bundle bundle = new Bundle();
                bundle.putString("action", "Video Call");
                AnalyticsManager.logEvent("Friends", bundle);
                if (isBlocked)
                    Utils.showToast(ProfileOtherActivity.this, "User is blocked.");
                else {
                    // Non-influencers go through check_call_gems, whose reply shows the per-minute
                    // charge before any call is placed.
                    if (!session.getIsInfluencer()) {
                        check_call_gems(otherUserId);
                    } else {
                        startCall(session.getid(), otherUserId);
                    }
                }
            }
        });

    }


    /**
     * Fills the views from the intent extras so the page shows something before the server reply
     * arrives, and the profile reply overwrites them later.
     */
    private void setupProfileDetails() {
        extras = getIntent().getExtras();
        if (extras != null) {
            otherUserId = extras.getString("id");
            // The request is sent before the extras are applied, and the reply overwrites whatever
            // the extras put in the views.
            getProfile(otherUserId);
            name_user = extras.getString("name");
            name.setText(name_user);
            country.setText(extras.getString("country"));
            username.setText(extras.getString("userName"));
            Log.e("TAG", "onClick: " + extras.getString("love"));
            // A numeric extra such as "12" shows as "12"; a missing or non-numeric value makes
            // parseInt throw, and the count falls back to "0".
            try {
                love_count.setText(Integer.parseInt(extras.getString("love")) + "");
            } catch (Exception e) {
                love_count.setText("0");
            }
            profileImage_url = extras.getString("profileImage");
            // The placeholder shows both while loading and on a failed load; DATA caches the
            // downloaded original.
            Glide.with(ProfileOtherActivity.this).load(profileImage_url).apply(new RequestOptions().placeholder(R.drawable.placeholder).error(R.drawable.placeholder).diskCacheStrategy(DiskCacheStrategy.DATA)).into(profile_picture);


        }
        // Icons are shown and the spinner is hidden even when there were no extras, without
        // waiting for the server.
        layout_icons.setVisibility(View.VISIBLE);
        progress_icons.setVisibility(View.GONE);
        username.setVisibility(View.VISIBLE);

    }



    /**
     * Builds a fresh report popup on each call, with both choices cleared.
     */
    public void report_popup() {
        // inflate the layout of the popup window
        LayoutInflater inflater = (LayoutInflater) getBaseContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View popup_view = inflater.inflate(R.layout.popup_report, null, false);

        layout_harrasment = popup_view.findViewById(R.id.layout_harrasment);
        layout_nudity = popup_view.findViewById(R.id.layout_nudity);
        cancle = popup_view.findViewById(R.id.cancle);
        RadioButton harassRb = popup_view.findViewById(R.id.harassRb);
        RadioButton nudityRb = popup_view.findViewById(R.id.nudityRb);
        TextView report = popup_view.findViewById(R.id.report);
        harassRb.setChecked(false);
        nudityRb.setChecked(false);

        // Focusable, so the popup takes input while it is open.
        popup_report = new PopupWindow(popup_view, LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT, true);
        popup_report.setTouchable(true);
        popup_report.setFocusable(true);
        // The dim is cleared in the dismiss listener, so every way of closing the popup restores
        // the screen.
        Utils.applyDim(root, 0.7f);
        popup_report.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                Utils.clearDim(root);
            }
        });
        // The two rows act as a radio group: tapping a row checks its button and clears the other,
        // so at most one is checked.
        layout_harrasment.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                harassRb.setChecked(true);
                nudityRb.setChecked(false);
            }
        });
        layout_nudity.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                harassRb.setChecked(false);
                nudityRb.setChecked(true);
            }
        });
        cancle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popup_report.dismiss();
            }
        });
        // The analytics event is logged even when nothing is selected. The popup stays open after
        // sending and is closed only by a ReportUser reply with code 200.
        report.setOnClickListener(v -> {
            Bundle bundle = new Bundle();
            bundle.putString("action", "Friend reported");
            AnalyticsManager.logEvent("Friends", bundle);
            if (harassRb.isChecked() || nudityRb.isChecked()) {
                if (harassRb.isChecked()) {
                    report_user(otherUserId, "HARASSMENT");
                } else {
                    report_user(otherUserId, "NUDITY");
                }
            } else {
                Toast.makeText(this, "Please select an option to report", Toast.LENGTH_LONG).show();
            }
        });

        // display the popup at the center location of the screen
        popup_report.showAtLocation(popup_view, Gravity.CENTER, 0, 0);
    }

    /**
     * Shown when the call request answers with code 202; it offers a way to buy coins.
     */
    public void purchase_gems_popup() {
        // inflate the layout of the popup window
        LayoutInflater inflater = (LayoutInflater) getBaseContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View popup_view = inflater.inflate(R.layout.popup_purchase_gems, null, false);

        popup_purchase_gems = new PopupWindow(popup_view, LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT, true);
        popup_purchase_gems.setTouchable(true);
        popup_purchase_gems.setFocusable(true);
        // Not set to close on outside touches, so the close and purchase buttons are the intended
        // ways out.
        popup_purchase_gems.setOutsideTouchable(false);
        close = popup_view.findViewById(R.id.close);
        TextView purchase = popup_view.findViewById(R.id.purchase);
        TextView coins = popup_view.findViewById(R.id.coins);
        coins.setText("You don't have sufficient coins.");

        Utils.applyDim(root, 0.7f);
        popup_purchase_gems.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                Utils.clearDim(root);
            }
        });

        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popup_purchase_gems.dismiss();
            }
        });
        purchase.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the coin shop, then dismisses the popup, which also clears the dim.
                Intent i = new Intent(ProfileOtherActivity.this, GemsActivity.class);
                startActivity(i);
                popup_purchase_gems.dismiss();
            }
        });

        // display the popup at the center location of the screen
        popup_purchase_gems.showAtLocation(popup_view, Gravity.CENTER, 0, 0);
    }

    /**
     * rate comes from the CheckCallGems reply; with a rate of 5 the text reads "You will be
     * charged 5 coins per-minute."
     */
    public void use_call_gems_popup(int rate) {
        // inflate the layout of the popup window
        LayoutInflater inflater = (LayoutInflater) getBaseContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View popup_view = inflater.inflate(R.layout.popup_use_gems, null, false);

        popup_use_gems = new PopupWindow(popup_view, LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT, true);
        popup_use_gems.setTouchable(true);
        popup_use_gems.setFocusable(true);
        popup_use_gems.setOutsideTouchable(false);
        close = popup_view.findViewById(R.id.close);
        TextView use = popup_view.findViewById(R.id.use);
        TextView coins = popup_view.findViewById(R.id.coins);
        coins.setText("You will be charged " + rate + " coins per-minute.");

        Utils.applyDim(root, 0.7f);
        popup_use_gems.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                Utils.clearDim(root);
            }
        });

        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popup_use_gems.dismiss();
            }
        });
        use.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The popup is dismissed, which clears the dim, before the call request shows its
                // loading dialog.
                popup_use_gems.dismiss();
                startCall(session.getid(), otherUserId);
            }
        });

        // display the popup at the center location of the screen
        popup_use_gems.showAtLocation(popup_view, Gravity.CENTER, 0, 0);
    }


    /**
     * image is the URL of the tapped grid item.
     */
    public void insta_image_popup(String image) {
        // inflate the layout of the popup window
        LayoutInflater inflater = (LayoutInflater) getBaseContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View popup_view = inflater.inflate(R.layout.popup_insta_image, null, false);
        imageView = popup_view.findViewById(R.id.imageView);
        close = popup_view.findViewById(R.id.close);

        popup_insta_image = new PopupWindow(popup_view, LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT, true);
        popup_insta_image.setTouchable(true);
        popup_insta_image.setFocusable(true);
        // Errors while setting up the load are logged so the popup still opens.
        try {
            Glide.with(this).load(image).into(imageView);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Passes 1f, while the other popups pass 0.7f.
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

        // display the popup at the center location of the screen
        popup_insta_image.showAtLocation(popup_view, Gravity.CENTER, 0, 0);
    }

    /**
     * Posts userOne and userTwo to the friend-call endpoint; the reply comes back tagged
     * CallStart. The caller passes the session's own id as user_one.
     */
    private void startCall(String user_one, String user_two) {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("userOne", user_one);
            jsonObject.put("userTwo", user_two);

            // When offline only a toast is shown, and no loading dialog is opened that would need
            // hiding.
            if (NetworkUtils.getInstance(ProfileOtherActivity.this).isConnectedToInternet()) {
                POST_TOKEN post_token = new POST_TOKEN(ProfileOtherActivity.this, URI.www + "api/matches/friend-call/initiated", jsonObject, Utils.TYPE.CallStart, ProfileOtherActivity.this, session.gettoken());
                Utils.showLoading(ProfileOtherActivity.this, getResources().getString(R.string.please_wait), false);
                post_token.execute();
            } else {
                Toast.makeText(ProfileOtherActivity.this, getResources().getString(R.string.no_internet), Toast.LENGTH_LONG).show();
            }
        } catch (Exception e) {
            Toast.makeText(ProfileOtherActivity.this, getResources().getString(R.string.something_wrong), Toast.LENGTH_LONG).show();
            e.printStackTrace();
            Log.e("Exception", e.getMessage());
        }
    }

    /**
     * Sends an empty body with the user id in the path. No loading dialog is shown here, so the
     * GetUserProfile branch has none to hide.
     */
    private void getProfile(String user) {
        JSONObject jsonObject = new JSONObject();
        try {

            if (NetworkUtils.getInstance(ProfileOtherActivity.this).isConnectedToInternet()) {
                POST_TOKEN post_token = new POST_TOKEN(ProfileOtherActivity.this, URI.www + "api/users/get/" + user, jsonObject, Utils.TYPE.GetUserProfile, ProfileOtherActivity.this, session.gettoken());
                post_token.execute();
            } else {
                Toast.makeText(ProfileOtherActivity.this, getResources().getString(R.string.no_internet), Toast.LENGTH_LONG).show();
            }
        } catch (Exception e) {
            Toast.makeText(ProfileOtherActivity.this, getResources().getString(R.string.something_wrong), Toast.LENGTH_LONG).show();
            e.printStackTrace();
            Log.e("Exception", e.getMessage());
        }
    }


    /**
     * Posts the reported user's id, the chosen category and a fixed comment; the reply is handled
     * under ReportUser.
     */
    private void report_user(String id, String type) {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("user", id);
            jsonObject.put("type", type);//type is either NUDITY or HARASSMENT
            jsonObject.put("comments", "Report");
            Log.e("Report", String.valueOf(jsonObject));

            if (NetworkUtils.getInstance(ProfileOtherActivity.this).isConnectedToInternet()) {
                POST_TOKEN post_token = new POST_TOKEN(ProfileOtherActivity.this, URI.www + "api/users/report", jsonObject, Utils.TYPE.ReportUser, ProfileOtherActivity.this, session.gettoken());
                Utils.showLoading(ProfileOtherActivity.this, getResources().getString(R.string.please_wait), false);
                post_token.execute();
            } else {
                Toast.makeText(ProfileOtherActivity.this, getResources().getString(R.string.no_internet), Toast.LENGTH_LONG).show();
            }
        } catch (Exception e) {
            // Hides the loading dialog in case the failure came after showLoading had run.
            Utils.hideLoading();
            Toast.makeText(ProfileOtherActivity.this, getResources().getString(R.string.something_wrong), Toast.LENGTH_LONG).show();
            e.printStackTrace();
            Log.e("Exception", e.getMessage());
        }
    }

    /**
     * Asks the server for the per-minute call rate charged for this user; the reply is handled
     * under CheckCallGems.
     */
    private void check_call_gems(String user) {
        try {
            if (NetworkUtils.getInstance(ProfileOtherActivity.this).isConnectedToInternet()) {
                GET_TOKEN gemsGetToken = new GET_TOKEN(ProfileOtherActivity.this, URI.www + "api/users/get-friendcall-rate-for?userId=" + user, Utils.TYPE.CheckCallGems, this, session.gettoken());
                Utils.showLoading(ProfileOtherActivity.this, getResources().getString(R.string.please_wait), false);
                gemsGetToken.execute();
            } else {
                Toast.makeText(ProfileOtherActivity.this, getResources().getString(R.string.no_internet), Toast.LENGTH_LONG).show();
            }
        } catch (Exception e) {
            Utils.hideLoading();
            Toast.makeText(ProfileOtherActivity.this, getResources().getString(R.string.something_wrong), Toast.LENGTH_LONG).show();
            e.printStackTrace();
            Log.e("Exception", e.getMessage());
        }
    }

    /**
     * id is the instagramId from the profile reply. The request uses the viewer's stored Instagram
     * token rather than the server session token, and progress_insta serves as its indicator
     * instead of a loading dialog.
     */
    private void getInstaImages(String id) {
        try {
            if (NetworkUtils.getInstance(ProfileOtherActivity.this).isConnectedToInternet()) {
                String url = URI.instagram + "v1/users/" + id + "/media/recent/?access_token=" + session.get_insta_token();
                GET insta_images = new GET(this, url, Utils.TYPE.GetInstaImages, this);
                insta_images.execute();
            } else {
                Toast.makeText(ProfileOtherActivity.this, getResources().getString(R.string.no_internet), Toast.LENGTH_LONG).show();
            }
        } catch (Exception e) {
            Toast.makeText(ProfileOtherActivity.this, getResources().getString(R.string.something_wrong), Toast.LENGTH_LONG).show();
            e.printStackTrace();
            Log.e("Exception", e.getMessage());
        }
    }

    /**
     * Single handler for every reply; type says which request it answers. The server's messageCode
     * is compared as a string, with "200" matched exactly and "301" and "401" matched with
     * contains.
     */
    @Override
    public void getWebResponse(String response, Utils.TYPE type) {
        JSONObject jsonObject;
        JSONArray jsonArray;
        switch (type) {
            case GetUserProfile:
                try {
                    jsonObject = new JSONObject(response);
                    // The icons and username are shown again here because the reply may arrive
                    // after a fresh start.
                    if (jsonObject.getString("messageCode").equals("200")) {
                        layout_icons.setVisibility(View.VISIBLE);
                        progress_icons.setVisibility(View.GONE);
                        username.setVisibility(View.VISIBLE);
                        name_user = jsonObject.getString("name");
                        // The dob string is read as yyyy-MM-dd: characters 0 to 3 give the year, 5
                        // to 6 the month and 8 to 9 the day. These are passed as ints to
                        // Utils.getAge, so a name N with age 27 shows as "N (27)".
                        name.setText(jsonObject.getString("name") + " (" + Utils.getAge(Integer.parseInt(jsonObject.getString("dob").substring(0, 4)), Integer.parseInt(jsonObject.getString("dob").substring(5, 7)), Integer.parseInt(jsonObject.getString("dob").substring(8, 10))) + ")");
                        country.setText(jsonObject.getString("country"));
                        username.setText(jsonObject.getString("userName"));
                        love_count.setText(jsonObject.getString("love"));
                        // This flag gates the video call button.
                        isBlocked = jsonObject.getBoolean("blockedByAdmin");


                        // Keeps the text after the first comma with all spaces removed, so "City,
                        // New Zealand" gives "NewZealand"; with no comma, indexOf returns -1, the
                        // start becomes 0 and the whole string is kept minus spaces.
                        String countryName = jsonObject.getString("country").substring(jsonObject.getString("country").indexOf(",") + 1, jsonObject.getString("country").length()).replaceAll(" ", "");


                        // Any failure in parsing the last-seen time is caught here, so the rest of
                        // the profile is still applied.
                        try {
                            // The converted time is cut by fixed positions: 0 to 3 year, 5 to 6
                            // month, 8 to 9 day, 11 to 12 hour and 14 to 15 minutes.
                            year = Utils.convertServerDateToUserTimeZone(jsonObject.getString("lastSeen")).substring(0, 4);
                            month = Utils.convertServerDateToUserTimeZone(jsonObject.getString("lastSeen")).substring(5, 7);
                            day = Utils.convertServerDateToUserTimeZone(jsonObject.getString("lastSeen")).substring(8, 10);
                            hour = Utils.convertServerDateToUserTimeZone(jsonObject.getString("lastSeen")).substring(11, 13);
                            minutes = Utils.convertServerDateToUserTimeZone(jsonObject.getString("lastSeen")).substring(14, 16);
                            // With hour "14" and minutes "05" this builds "14:05:00" for
                            // convert24to12hours.
                            String lastSeenTime = hour + ":" + minutes + ":" + "00";
                            // Uses the same layout as the server time, so the same character
                            // positions pick out each field of "today".
                            SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                            String today = dateFormat.format(date);
                            String currYear = today.substring(0, 4);
                            String currMonth = today.substring(5, 7);
                            String currDay = today.substring(8, 10);
                            String currHour = today.substring(11, 13);
                            String currMin = today.substring(14, 16);
                            // same day: show the time only, otherwise the date
                            if (day.equals(currDay) && month.equals(currMonth) && year.equals(currYear)) {
                                lastseen.setText(Utils.convert24to12hours(lastSeenTime));
                            } else {
                                lastseen.setText(day + "/" + month + "/" + year);
                            }

                        } catch (Exception e) {
                            e.printStackTrace();
                        }


                        try {
                            // profileImage arrives as JSON text inside a string, so it is parsed
                            // again to reach its url; if that fails, the image from the extras
                            // stays.
                            profileImage_url = new JSONObject(jsonObject.getString("profileImage")).getString("url");
                            Glide.with(ProfileOtherActivity.this).load(profileImage_url).apply(new RequestOptions().placeholder(R.drawable.placeholder).error(R.drawable.placeholder).diskCacheStrategy(DiskCacheStrategy.DATA)).into(profile_picture);

                        } catch (Exception e) {
                            e.printStackTrace();

                        }
                        // The Instagram fetch starts only after a successful profile reply. A
                        // missing instagramId throws into the outer catch, but only after all the
                        // fields above are applied.
                        getInstaImages(jsonObject.getString("instagramId"));
                    } else if (jsonObject.getString("messageCode").contains("301")) {
                        // The user no longer exists, so the screen shows a toast and closes.
                        Toast.makeText(ProfileOtherActivity.this, "No such user exists anymore !", Toast.LENGTH_LONG).show();
                        finish();
                    } else if (jsonObject.getString("messageCode").contains("401")) {
                        // An expired session clears the logged-in flag and signs the viewer out.
                        Toast.makeText(ProfileOtherActivity.this, "Session Expired,Login again", Toast.LENGTH_LONG).show();
                        session.setIsLoggedIn(false);
                        Utils.signOut(ProfileOtherActivity.this);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;

            case CheckCallGems:
                try {
                    // Hides the dialog that check_call_gems opened before the reply is read.
                    Utils.hideLoading();
                    jsonObject = new JSONObject(response);
                    if (jsonObject.getString("messageCode").equals("200")) {
                        // Code 200 shows the charge popup with the returned rate, and confirming
                        // there starts the call.
                        use_call_gems_popup(jsonObject.getInt("rate"));
                    } else if (jsonObject.getString("messageCode").equals("202")) {
                        // nothing is shown for this code
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;

            case GetInstaImages:
                try {

                    // The list is cleared first so that a repeated reply does not duplicate
                    // images.
                    instagramModelList.clear();
                    // The grid view is made visible before parsing, but its enclosing section is
                    // shown only on success.
                    recycler_insta_images.setVisibility(View.VISIBLE);
                    jsonObject = new JSONObject(response);
                    JSONObject image_object;
                    // The Instagram reply keeps its status under meta.code rather than in
                    // messageCode.
                    if (jsonObject.getJSONObject("meta").getString("code").equals("200")) {
                        layout_insta_images.setVisibility(View.VISIBLE);
                        layout_connect_insta.setVisibility(View.GONE);
                        jsonArray = jsonObject.getJSONArray("data");
                        for (int i = 0; i < jsonArray.length(); i++) {
                            InstagramModel instagramModel = new InstagramModel();
                            // jsonObject is reused for each item; every item yields its
                            // images.standard_resolution.url.
                            jsonObject = jsonArray.getJSONObject(i);
                            image_object = new JSONObject(jsonObject.getString("images"));
                            image_object = new JSONObject(image_object.getString("standard_resolution"));
                            instagramModel.setImage(image_object.getString("url"));
                            instagramModelList.add(instagramModel);
                        }
                        // The adapter is refreshed once after all items are added, and the spinner
                        // is hidden only on this success path.
                        instagramAdapter.notifyDataSetChanged();
                        progress_insta.setVisibility(View.GONE);
                    }else if(jsonObject.getString("messageCode").contains("401")) {
                        Toast.makeText(ProfileOtherActivity.this, "Session Expired,Login again", Toast.LENGTH_LONG).show();
                        session.setIsLoggedIn(false);
                        Utils.signOut(ProfileOtherActivity.this);
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;

            case ReportUser:
                try {
                    // Hides the dialog shown by report_user before checking the result.
                    Utils.hideLoading();
                    jsonObject = new JSONObject(response);
                    if (jsonObject.getString("messageCode").equals("200")) {
                        // Dismissing also clears the dim through the popup's listener.
                        popup_report.dismiss();
                        Toast.makeText(ProfileOtherActivity.this, "Reported Successfully.", Toast.LENGTH_LONG).show();
                    }else if(jsonObject.getString("messageCode").contains("401")) {
                        Toast.makeText(ProfileOtherActivity.this, "Session Expired,Login again", Toast.LENGTH_LONG).show();
                        session.setIsLoggedIn(false);
                        Utils.signOut(ProfileOtherActivity.this);
                    } else {
                        // For any other code the report popup stays open, so the user can try
                        // again.
                        Snackbar.make(layout, getResources().getString(R.string.something_wrong), Snackbar.LENGTH_LONG).show();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            case CallStart:
                try {
                    Utils.hideLoading();
                    jsonObject = new JSONObject(response);
                    // Code 200 opens the calling screen as the caller. It passes the plain name,
                    // id, image URL and country text, plus the token, tokenRtm, channel and uid
                    // from the reply.
                    if (jsonObject.getString("messageCode").equals("200")) {
                        Intent i = new Intent(this, NewFriendCallingActivity.class);
                        i.putExtra("isCaller", true);
                        i.putExtra("otherUserName", name_user);
                        i.putExtra("otherUserId", otherUserId);
                        i.putExtra("otherUserProfilePic", profileImage_url);
                        i.putExtra("otherUserLocation", country.getText().toString());
                        i.putExtra("token", jsonObject.getString("token"));
                        i.putExtra("tokenRtm", jsonObject.getString("tokenRtm"));
                        i.putExtra("channel", jsonObject.getString("channel"));
                        i.putExtra("uid", jsonObject.getString("uid"));
                        startActivity(i);
                    } else if (jsonObject.getString("messageCode").equals("202")) {
                        // Code 202 offers the coin purchase popup instead of placing the call.
                        purchase_gems_popup();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;

        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (isInCall) {
            finish();
        }
    }
}
