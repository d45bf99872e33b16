/*
 * Shows another user's profile, loaded from the server by the "id" extra, and lets the viewer
 * report them, message them or start a paid video call. Each request passes the activity as its
 * Result callback, so every server reply comes back through getWebResponse and is routed by its
 * Utils.TYPE. Some fields carry state between steps: the history_* fields are captured when the
 * message card is tapped and read again when the coin-debit reply arrives. otherUserId, name_user
 * and profileImage_url come from the intent and the profile reply and are later used to start a
 * call. Each popup dims the window root while shown and clears the dim in its dismiss listener.
 */
package messenger.free.video.call.chat.NEW;

import android.app.ActionBar;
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
import com.google.android.material.snackbar.Snackbar;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import messenger.free.video.call.chat.NEW.adapters.InstagramAdapter;
import messenger.free.video.call.chat.NEW.model.InstagramModel;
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

public class ProfileOtherUnknownActivity extends BaseActivity implements Result {
    private Session session;
    /**
     * The popup fields close, use, coins, purchase and cancle are reassigned each time a popup is
     * built, so they always point at the most recently inflated popup's views.
     */
    private TextView back, report, name, country, username, lastseen, love_count, coins;
    private TextView close, use, purchase, cancle;
    private ImageView profile_picture, imageView;
    private RelativeLayout layout, layout_harrasment, layout_nudity, layout_insta_images;
    private LinearLayout layout_icons, layout_video_call;
    private RelativeLayout layout_connect_insta;
    private RecyclerView recycler_insta_images;
    /**
     * Popups are kept in fields so that listeners and the response handler can dismiss them; the
     * ReportUser reply dismisses popup_report only after the server confirms success.
     */
    private PopupWindow popup_purchase_gems, popup_use_gems, popup_report, popup_insta_image;
    /**
     * Window decor root that Utils.applyDim darkens behind each popup and Utils.clearDim restores
     * on dismiss.
     */
    private ViewGroup root;
    private ProgressBar progress_insta, progress_icons;
    private Bundle extras;
    /**
     * Captured once in onCreate and used as "now" when deciding whether the last-seen time is
     * today, so it does not advance while the screen stays open.
     */
    private Date date;
    private Calendar cal = Calendar.getInstance();
    /**
     * Snapshot of the profile taken when the message card is tapped; check_gems sends history_name
     * and history_profile in its payload, and the CheckGems reply passes all five to the chat
     * screen.
     */
    private String history_id, history_love, history_name, history_profile, history_country;
    private CardView card_message;
    /**
     * Parts of the last-seen timestamp, cut by fixed position from the time-zone-converted server
     * string in the GetUserProfile branch.
     */
    private String year, month, day, hour, minutes;
    private InstagramAdapter instagramAdapter;
    /**
     * Backing list shared with instagramAdapter; the GetInstaImages branch clears and refills it,
     * then notifies the adapter.
     */
    private List<InstagramModel> instagramModelList = new ArrayList<>();
    /**
     * Null until the profile reply is parsed successfully; it is then passed as the image extra to
     * the chat and call screens.
     */
    private String profileImage_url;
    /**
     * Name from the profile reply without the age suffix that the name view may show; passed to
     * the call screen as otherUserName.
     */
    String name_user = "";


    /**
     * Stays empty when the activity is started without extras; the report and call requests use it
     * as the other user's id.
     */
    private String otherUserId = "", other_user_image = "";


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Session gives access to the auth token, the user's own id, the friend list, the coin
        // cost for messaging and the Instagram token used below.
        setContentView(R.layout.activity_profile_other_unknown);
        session = new Session(ProfileOtherUnknownActivity.this);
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
        // The Instagram section stays hidden until a successful GetInstaImages reply makes it
        // visible.
        layout_insta_images.setVisibility(View.GONE);
        // Tapping a grid item opens that image's URL full size in insta_image_popup.
        instagramAdapter = new InstagramAdapter(instagramModelList, ProfileOtherUnknownActivity.this, new InstagramAdapter.onItemClickListener() {
            @Override
            public void onClick(InstagramModel instagramModel) {
                insta_image_popup(instagramModel.getImage());
            }
        });
        // Three-column vertical grid of Instagram thumbnails.
        GridLayoutManager manager = new GridLayoutManager(ProfileOtherUnknownActivity.this, 3, GridLayoutManager.VERTICAL, false);
        // Nested scrolling is off, so the grid does not run its own nested scrolling with its
        // parent.
        recycler_insta_images.setNestedScrollingEnabled(false);
        recycler_insta_images.setItemAnimator(new DefaultItemAnimator());
        recycler_insta_images.setLayoutManager(manager);
        recycler_insta_images.setAdapter(instagramAdapter);
        // The dim helpers work on this decor root, which covers the whole window.
        root = (ViewGroup) getWindow().getDecorView().getRootView();
        date = new Date();
        cal.setTime(date);
        extras = getIntent().getExtras();
        // With no extras, no profile is requested and otherUserId stays "", so the later actions
        // send an empty id.
        if (extras != null) {
            // Requests the profile asynchronously; the reply is handled in the GetUserProfile
            // branch of getWebResponse.
            getProfile(extras.getString("id"));

            otherUserId = extras.getString("id");
        }

        back.setOnClickListener(view -> {
            finish();
        });

        report.setOnClickListener(view -> {
            report_popup();
        });

        // Reads the current contents of the profile views, so tapping before the profile reply
        // arrives captures the layout's initial texts and a null image URL.
        card_message.setOnClickListener(view -> {
            history_id = extras.getString("id");
            history_name = name.getText().toString();
            history_profile = profileImage_url;
            history_love = love_count.getText().toString();
            history_country = country.getText().toString();
            // Users found in the session friend list open the chat directly with no coin charge;
            // anyone else first sees the cost popup, and the chat opens only after the debit
            // request succeeds.
            if (session.get_friendlist().contains(history_id)) {


                Intent intent = new Intent(ProfileOtherUnknownActivity.this, MessageViewActivity.class);
                intent.putExtra("is_history", true);
                intent.putExtra("id", history_id);
                intent.putExtra("name", history_name);
                intent.putExtra("profileImage", history_profile);
                intent.putExtra("country", history_country);
                intent.putExtra("love", history_love);
                startActivity(intent);
            } else {

                // The cost comes from the session as a string and is shown verbatim;
                // use_gems_popup parses the same value as an int when the user accepts.
                use_gems_popup("Sending a message to pal requires " + session.getCoinsForSendingMessageToUnknownUser() + " Pally coins.");
            }
        });


        // The video call row starts hidden and nothing in this class makes it visible again; its
        // click handler begins the rate check.
        layout_video_call.setVisibility(View.GONE);

        layout_video_call.setOnClickListener(view -> {
            // First asks the server for the call rate; the CheckCallGems reply shows
            // use_call_gems_popup, and accepting that popup starts the call.
            check_call_gems(otherUserId);
        });

    }

    void getRoomId() {
        // Shows a loading indicator labelled "Connecting" and does nothing else.
        Utils.showLoading(ProfileOtherUnknownActivity.this, "Connecting", false);

    }

    /**
     * Confirmation popup for a paid call; gems is the per-minute rate from the CheckCallGems
     * reply, for example a rate of 5 shows "You will be charged 5 coins per-minute.".
     */
    public void use_call_gems_popup(int gems) {

        LayoutInflater layoutInflater
                = (LayoutInflater) getBaseContext()
                .getSystemService(LAYOUT_INFLATER_SERVICE);
        View customView = layoutInflater.inflate(R.layout.popup_use_gems, null, false);
        // Focusable with outside touches disabled, so the popup closes only through its own
        // buttons or the back key.
        popup_use_gems = new PopupWindow(customView, ActionBar.LayoutParams.WRAP_CONTENT, ActionBar.LayoutParams.WRAP_CONTENT, true);
        popup_use_gems.setTouchable(true);
        popup_use_gems.setFocusable(true);
        popup_use_gems.setOutsideTouchable(false);
        close = customView.findViewById(R.id.close);
        use = customView.findViewById(R.id.use);


        coins = customView.findViewById(R.id.coins);
        coins.setText("You will be charged " + String.valueOf(gems) + " coins per-minute.");


        // The 0.7 dim set here is removed only by the dismiss listener below, so every exit path
        // must go through dismiss().
        Utils.applyDim(root, 0.7f);
        popup_use_gems.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                Utils.clearDim(root);
            }
        });


        close.setOnClickListener(view -> {
            popup_use_gems.dismiss();


        });
        // Dismisses before starting the call request; the CallStart reply then opens the calling
        // screen or the purchase popup.
        use.setOnClickListener(view -> {
            popup_use_gems.dismiss();
            // The local user's id is sent as userOne and the profile owner's id as userTwo.
            startCall(session.getid(), otherUserId);

        });

        popup_use_gems.showAtLocation(customView, Gravity.CENTER,
                0,
                0);
    }

    /**
     * Same layout as the call popup but with a caller-supplied message; used to confirm the coin
     * charge for messaging a non-friend.
     */
    public void use_gems_popup(String message) {

        LayoutInflater layoutInflater
                = (LayoutInflater) getBaseContext()
                .getSystemService(LAYOUT_INFLATER_SERVICE);
        View customView = layoutInflater.inflate(R.layout.popup_use_gems, null, false);
        popup_use_gems = new PopupWindow(customView, ActionBar.LayoutParams.WRAP_CONTENT, ActionBar.LayoutParams.WRAP_CONTENT, true);
        popup_use_gems.setTouchable(true);
        popup_use_gems.setFocusable(true);
        popup_use_gems.setOutsideTouchable(false);
        close = customView.findViewById(R.id.close);
        use = customView.findViewById(R.id.use);


        coins = customView.findViewById(R.id.coins);
        coins.setText(message);


        Utils.applyDim(root, 0.7f);
        popup_use_gems.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                Utils.clearDim(root);
            }
        });


        close.setOnClickListener(view -> {
            popup_use_gems.dismiss();


        });
        use.setOnClickListener(view -> {
            popup_use_gems.dismiss();
            // The session's message cost must parse as an integer, because it becomes the "gems"
            // amount that check_gems asks the server to debit.
            check_gems(Integer.parseInt(session.getCoinsForSendingMessageToUnknownUser()));

        });

        popup_use_gems.showAtLocation(customView, Gravity.CENTER,
                0,
                0);
    }


    // Dialog asking the user to purchase gems ------------------------------------------------

    public void purchase_gems_popup() {

        LayoutInflater layoutInflater
                = (LayoutInflater) getBaseContext()
                .getSystemService(LAYOUT_INFLATER_SERVICE);
        View customView = layoutInflater.inflate(R.layout.popup_purchase_gems, null, false);
        popup_purchase_gems = new PopupWindow(customView, ActionBar.LayoutParams.WRAP_CONTENT, ActionBar.LayoutParams.WRAP_CONTENT, true);
        popup_purchase_gems.setTouchable(true);
        popup_purchase_gems.setFocusable(true);
        popup_purchase_gems.setOutsideTouchable(false);
        close = customView.findViewById(R.id.close);
        purchase = customView.findViewById(R.id.purchase);

        coins = customView.findViewById(R.id.coins);
        coins.setText("You don't have sufficient coins.");

        Utils.applyDim(root, 0.7f);
        popup_purchase_gems.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                Utils.clearDim(root);
            }
        });

        close.setOnClickListener(view -> {
            popup_purchase_gems.dismiss();
        });
        // The store screen is started before this popup is dismissed, and dismissing clears the
        // dim on this activity's window.
        purchase.setOnClickListener(view -> {
            Intent i = new Intent(ProfileOtherUnknownActivity.this, GemsActivity.class);
            startActivity(i);
            popup_purchase_gems.dismiss();
        });

        popup_purchase_gems.showAtLocation(customView, Gravity.CENTER,
                0,
                0);
    }

    /**
     * Report form with two reasons; tapping a row checks its radio button and unchecks the other,
     * so at most one is selected at a time.
     */
    public void report_popup() {

        LayoutInflater layoutInflater
                = (LayoutInflater) getBaseContext()
                .getSystemService(LAYOUT_INFLATER_SERVICE);
        View customView = layoutInflater.inflate(R.layout.popup_report, null, false);
        layout_harrasment = customView.findViewById(R.id.layout_harrasment);
        layout_nudity = customView.findViewById(R.id.layout_nudity);
        cancle = customView.findViewById(R.id.cancle);

        final RadioButton rb_harrasment = customView.findViewById(R.id.harassRb);
        final RadioButton nudityRb = customView.findViewById(R.id.nudityRb);

        TextView report_user = customView.findViewById(R.id.report);


        // Each new popup starts with no reason selected, so a report cannot be sent until a row is
        // tapped.
        rb_harrasment.setChecked(false);
        nudityRb.setChecked(false);

        // Unlike the gem popups this one does not turn off outside touches; it is closed by Cancel
        // or by a successful ReportUser reply.
        popup_report = new PopupWindow(customView, ActionBar.LayoutParams.WRAP_CONTENT, ActionBar.LayoutParams.WRAP_CONTENT, true);
        popup_report.setTouchable(true);
        popup_report.setFocusable(true);

        Utils.applyDim(root, 0.7f);


        popup_report.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                Utils.clearDim(root);
            }
        });

        layout_harrasment.setOnClickListener(view -> {
            rb_harrasment.setChecked(true);
            nudityRb.setChecked(false);

        });

        layout_nudity.setOnClickListener(view -> {
            rb_harrasment.setChecked(false);
            nudityRb.setChecked(true);

        });

        cancle.setOnClickListener(view -> {
            popup_report.dismiss();
        });

        report_user.setOnClickListener(view -> {
            // With no reason chosen only a toast is shown and no request is sent; otherwise the
            // chosen reason is sent as HARASSMENT or NUDITY.
            if (rb_harrasment.isChecked() || nudityRb.isChecked()) {

                if (rb_harrasment.isChecked()) {
                    report_user(otherUserId, "HARASSMENT");
                } else {
                    report_user(otherUserId, "NUDITY");
                }

            } else {
                Toast.makeText(ProfileOtherUnknownActivity.this, "Please select an option to report", Toast.LENGTH_LONG).show();
            }

        });

        popup_report.showAtLocation(customView, Gravity.CENTER,
                0,
                0);
    }


    /**
     * Shows one Instagram image at full size; url is the standard-resolution URL stored in the
     * tapped InstagramModel.
     */
    public void insta_image_popup(String url) {
        LayoutInflater layoutInflater
                = (LayoutInflater) getBaseContext()
                .getSystemService(LAYOUT_INFLATER_SERVICE);
        View customView = layoutInflater.inflate(R.layout.popup_insta_image, null, false);
        imageView = customView.findViewById(R.id.imageView);
        close = customView.findViewById(R.id.close);

        popup_insta_image = new PopupWindow(customView, ActionBar.LayoutParams.WRAP_CONTENT, ActionBar.LayoutParams.WRAP_CONTENT, true);
        popup_insta_image.setTouchable(true);
        popup_insta_image.setFocusable(true);

        try {
            // Glide loads the image asynchronously; the catch only logs exceptions thrown while
            // the request is set up.
            Glide.with(this)
                    .load(url)
                    .into(imageView);

        } catch (Exception e) {
            e.printStackTrace();
        }

        // Dims the root with a factor of 1f rather than the 0.7f the other popups use.
        Utils.applyDim(root, 1f);
        popup_insta_image.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                Utils.clearDim(root);
            }
        });


        close.setOnClickListener(view -> {
            popup_insta_image.dismiss();
        });

        popup_insta_image.showAtLocation(customView, Gravity.CENTER,
                0,
                0);
    }

    /**
     * Asks the server to debit gems coins for messaging this user, as a "Payment" entry described
     * with the name and image from the message-card snapshot.
     */
    private void check_gems(int gems) {
        JSONObject obj = new JSONObject();
        try {
            obj.put("gems", gems);
            obj.put("debit", true);
            obj.put("category", "Payment");
            obj.put("description", "Message: " + history_name);
            obj.put("image", history_profile);

            Log.e("Object", String.valueOf(obj));

            if (NetworkUtils.getInstance(ProfileOtherUnknownActivity.this).isConnectedToInternet()) {
                // The CheckGems reply either opens the chat (200), shows the purchase popup (302)
                // or signs out on 401.
                POST_TOKEN request = new POST_TOKEN(ProfileOtherUnknownActivity.this, URI.www + "api/gems-history/", obj, Utils.TYPE.CheckGems, this, session.gettoken());
                // The loading indicator shown here is hidden in the CheckGems branch of
                // getWebResponse or in the catch below.
                Utils.showLoading(ProfileOtherUnknownActivity.this, getResources().getString(R.string.please_wait), false);
                request.execute();
            } else {
                Toast.makeText(ProfileOtherUnknownActivity.this, getResources().getString(R.string.no_internet), Toast.LENGTH_LONG).show();
            }
        } catch (Exception e) {
            Utils.hideLoading();
            Toast.makeText(ProfileOtherUnknownActivity.this, getResources().getString(R.string.something_wrong), Toast.LENGTH_LONG).show();
            e.printStackTrace();
            Log.e("Exception", e.getMessage());
        }
    }

    /**
     * This asks the server for the per-minute call rate of the given user.
     */
    private void check_call_gems(String userId) {

        try {
            if (NetworkUtils.getInstance(ProfileOtherUnknownActivity.this).isConnectedToInternet()) {
                // The user id goes in the query string of a token-authenticated GET; on code 200
                // the reply's integer "rate" is passed to use_call_gems_popup.
                GET_TOKEN request = new GET_TOKEN(ProfileOtherUnknownActivity.this, URI.www + "api/users/get-friendcall-rate-for?userId=" + userId, Utils.TYPE.CheckCallGems, this, session.gettoken());
                Utils.showLoading(ProfileOtherUnknownActivity.this, getResources().getString(R.string.please_wait), false);
                request.execute();
            } else {
                Toast.makeText(ProfileOtherUnknownActivity.this, getResources().getString(R.string.no_internet), Toast.LENGTH_LONG).show();
            }
        } catch (Exception e) {
            Utils.hideLoading();
            Toast.makeText(ProfileOtherUnknownActivity.this, getResources().getString(R.string.something_wrong), Toast.LENGTH_LONG).show();
            e.printStackTrace();
            Log.e("Exception", e.getMessage());
        }
    }


    /**
     * Registers a call between the two user ids; the reply supplies the token, tokenRtm, channel
     * and uid that the calling screen needs.
     */
    private void startCall(String userOne, String userTwo) {


        JSONObject obj = new JSONObject();
        try {
            obj.put("userOne", userOne);
            obj.put("userTwo", userTwo);
            if (NetworkUtils.getInstance(ProfileOtherUnknownActivity.this).isConnectedToInternet()) {
                // The CallStart branch hides the loading indicator shown below once any reply
                // arrives.
                POST_TOKEN request = new POST_TOKEN(ProfileOtherUnknownActivity.this, URI.www + "api/matches/friend-call/initiated", obj, Utils.TYPE.CallStart, this, session.gettoken());
                Utils.showLoading(ProfileOtherUnknownActivity.this, getResources().getString(R.string.please_wait), false);
                request.execute();
            } else {
                Toast.makeText(ProfileOtherUnknownActivity.this, getResources().getString(R.string.no_internet), Toast.LENGTH_LONG).show();
            }
        } catch (Exception e) {
            Toast.makeText(ProfileOtherUnknownActivity.this, getResources().getString(R.string.something_wrong), Toast.LENGTH_LONG).show();
            e.printStackTrace();
            Log.e("Exception", e.getMessage());
        }
    }


    /**
     * The profile request sends an empty JSON body, and the user id is appended to the path.
     */
    private void getProfile(String id) {
        JSONObject obj = new JSONObject();
        try {
            if (NetworkUtils.getInstance(ProfileOtherUnknownActivity.this).isConnectedToInternet()) {
                // No loading dialog is shown here; the progress_icons spinner in the layout is
                // hidden once the reply is handled.
                new POST_TOKEN(ProfileOtherUnknownActivity.this, URI.www + "api/users/get/" + id, obj, Utils.TYPE.GetUserProfile, this, session.gettoken()).execute();
            } else {
                Toast.makeText(ProfileOtherUnknownActivity.this, getResources().getString(R.string.no_internet), Toast.LENGTH_LONG).show();
            }
        } catch (Exception e) {
            Toast.makeText(ProfileOtherUnknownActivity.this, getResources().getString(R.string.something_wrong), Toast.LENGTH_LONG).show();
            e.printStackTrace();
            Log.e("Exception", e.getMessage());
        }
    }

    /**
     * Sends a report for id with the reason type and a fixed comment, "Report"; the reply is
     * handled in the ReportUser branch.
     */
    private void report_user(String id, String type) {
        JSONObject obj = new JSONObject();
        try {
            obj.put("user", id);
            obj.put("type", type);
            obj.put("comments", "Report");

            Log.e("Report", String.valueOf(obj));

            if (NetworkUtils.getInstance(ProfileOtherUnknownActivity.this).isConnectedToInternet()) {
                POST_TOKEN request = new POST_TOKEN(ProfileOtherUnknownActivity.this, URI.www + "api/users/report", obj, Utils.TYPE.ReportUser, this, session.gettoken());
                Utils.showLoading(ProfileOtherUnknownActivity.this, getResources().getString(R.string.please_wait), false);
                request.execute();
            } else {
                Toast.makeText(ProfileOtherUnknownActivity.this, getResources().getString(R.string.no_internet), Toast.LENGTH_LONG).show();
            }
        } catch (Exception e) {
            Utils.hideLoading();
            Toast.makeText(ProfileOtherUnknownActivity.this, getResources().getString(R.string.something_wrong), Toast.LENGTH_LONG).show();
            e.printStackTrace();
            Log.e("Exception", e.getMessage());
        }
    }

    /**
     * Fetches recent Instagram media for the profile owner's Instagram id using the session's
     * Instagram token as a query parameter, not the app's auth token.
     */
    private void getInstaImages(String insta_userid) {
        try {
            if (NetworkUtils.getInstance(ProfileOtherUnknownActivity.this).isConnectedToInternet()) {
                // A plain GET without the app token is used because the request goes to the
                // Instagram host in URI.instagram rather than the app's server.
                new GET(ProfileOtherUnknownActivity.this, URI.instagram + "v1/users/" + insta_userid + "/media/recent/?access_token=" + session.get_insta_token(), Utils.TYPE.GetInstaImages, this).execute();
            } else {
                Toast.makeText(ProfileOtherUnknownActivity.this, getResources().getString(R.string.no_internet), Toast.LENGTH_LONG).show();
            }
        } catch (Exception e) {
            Toast.makeText(ProfileOtherUnknownActivity.this, getResources().getString(R.string.something_wrong), Toast.LENGTH_LONG).show();
            e.printStackTrace();
            Log.e("Exception", e.getMessage());
        }
    }


    @Override
    public void getWebResponse(String result, Utils.TYPE type) {
        // Every request in this class names this activity as its callback, so each reply is routed
        // here by the TYPE it was sent with.
        switch (type) {
            case GetUserProfile:
                try {

                    JSONObject obj = new JSONObject(result);
                    // Only an exact "200" shows the profile; the other branches use contains, so
                    // any code holding "301" or "401" as a substring leads to closing the screen
                    // or signing out.
                    if (obj.getString("messageCode").equals("200")) {
                        // Reveals the action icons, hides their spinner and the Instagram connect
                        // prompt, and shows the username.
                        layout_icons.setVisibility(View.VISIBLE);
                        progress_icons.setVisibility(View.GONE);
                        layout_connect_insta.setVisibility(View.GONE);
                        username.setVisibility(View.VISIBLE);
                        name_user = obj.getString("name");
                        // "dob" is read by fixed position, so it must begin "yyyy-MM-dd". For
                        // example "1995-07-21..." gives 1995, 7 and 21 to Utils.getAge. A shorter
                        // or non-numeric value shows the name without the age.
                        try {
                            name.setText(obj.getString("name") + " (" + Utils.getAge(Integer.parseInt(obj.getString("dob").substring(0, 4)), Integer.parseInt(obj.getString("dob").substring(5, 7)), Integer.parseInt(obj.getString("dob").substring(8, 10))) + ")");
                        } catch (Exception e) {
                            name.setText(obj.getString("name"));
                        }

                        country.setText(obj.getString("country"));
                        username.setText(obj.getString("userName"));
                        love_count.setText(obj.getString("love"));

                        obj.getString("country").substring(obj.getString("country").indexOf(",") + 1, obj.getString("country").length()).replaceAll(" ", "");

                        try {
                            // The converted timestamp must have the date in its first ten
                            // characters and hour and minute at positions 11 to 16; a shorter
                            // string throws, the catch skips it, and the last-seen text stays
                            // unchanged.
                            year = Utils.convertServerDateToUserTimeZone(obj.getString("lastSeen")).substring(0, 4);
                            month = Utils.convertServerDateToUserTimeZone(obj.getString("lastSeen")).substring(5, 7);
                            day = Utils.convertServerDateToUserTimeZone(obj.getString("lastSeen")).substring(8, 10);
                            hour = Utils.convertServerDateToUserTimeZone(obj.getString("lastSeen")).substring(11, 13);
                            minutes = Utils.convertServerDateToUserTimeZone(obj.getString("lastSeen")).substring(14, 16);
                            // Seconds are fixed at 00, so a converted time of 14:05 becomes
                            // "14:05:00" before it is turned into 12-hour form.
                            String lastseenTime = hour + ":" + minutes + ":" + "00";
                            SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                            // The current time is formatted with the same layout so the same
                            // substring positions give the current year, month and day.
                            String currentdate = simpleDateFormat.format(date);
                            String year_new = currentdate.substring(0, 4);
                            String month_new = currentdate.substring(5, 7);
                            String day_new = currentdate.substring(8, 10);
                            String hour_new = currentdate.substring(11, 13);
                            String minutes_new = currentdate.substring(14, 16);

                            // Only a last-seen on the same calendar day as date shows a clock
                            // time; any other day shows day/month/year built from the same parts.
                            if (day.equals(day_new) && month.equals(month_new) && year.equals(year_new)) {
                                lastseen.setText(Utils.convert24to12hours(lastseenTime));
                            } else {
                                lastseen.setText(day + "/" + month + "/" + year);
                            }

                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                        try {

                            // profileImage holds a JSON string that is parsed again to read its
                            // url; on failure the picture stays unloaded and profileImage_url is
                            // unchanged.
                            JSONObject jsonObject = new JSONObject(obj.getString("profileImage"));
                            Glide.with(this)
                                    .load(jsonObject.getString("url"))
                                    .into(profile_picture);

                            profileImage_url = jsonObject.getString("url");
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        // The Instagram request is made only after a successful profile reply; a
                        // missing instagramId throws, and the outer catch then shows the error
                        // toast.
                        getInstaImages(obj.getString("instagramId"));

                    } else if (obj.getString("messageCode").contains("301")) {
                        Toast.makeText(ProfileOtherUnknownActivity.this, "No such user exists anymore !", Toast.LENGTH_LONG).show();
                        finish();
                    } else if (obj.getString("messageCode").contains("401")) {
                        Toast.makeText(ProfileOtherUnknownActivity.this, "Session Expired,Login again", Toast.LENGTH_LONG).show();
                        session.setIsLoggedIn(false);
                        Utils.signOut(ProfileOtherUnknownActivity.this);
                    }


                } catch (Exception e) {
                    // Any parse failure hides the icon spinner so the screen does not keep
                    // loading, then shows a generic error.
                    progress_icons.setVisibility(View.GONE);
                    Toast.makeText(ProfileOtherUnknownActivity.this, getResources().getString(R.string.something_wrong), Toast.LENGTH_LONG).show();
                    e.printStackTrace();
                }
                break;
            case ReportUser:
                try {
                    // Hidden first so the indicator from report_user goes away whatever the reply
                    // says.
                    Utils.hideLoading();
                    JSONObject obj = new JSONObject(result);
                    if (obj.getString("messageCode").equals("200")) {
                        // The report popup stays open after a failure, so the user can try again
                        // or cancel.
                        popup_report.dismiss();
                        Toast.makeText(ProfileOtherUnknownActivity.this, "Reported Successfully.", Toast.LENGTH_LONG).show();
                    } else if (obj.getString("messageCode").contains("401")) {
                        Toast.makeText(ProfileOtherUnknownActivity.this, "Session Expired,Login again", Toast.LENGTH_LONG).show();
                        session.setIsLoggedIn(false);
                        Utils.signOut(ProfileOtherUnknownActivity.this);
                    } else {
                        // Codes other than 200 and 401 show a generic error in a Snackbar on the
                        // main layout.
                        Snackbar.make(layout, getResources().getString(R.string.something_wrong), Snackbar.LENGTH_LONG).show();
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            case CheckGems:
                try {
                    Utils.hideLoading();
                    JSONObject obj = new JSONObject(result);
                    // The debit succeeded, so the chat opens with the snapshot taken when the
                    // message card was tapped, not with the current view texts.
                    if (obj.getString("messageCode").equals("200")) {
                        //go to chat screen
                        Intent intent = new Intent(ProfileOtherUnknownActivity.this, MessageViewActivity.class);
                        intent.putExtra("is_history", true);
                        intent.putExtra("id", history_id);
                        intent.putExtra("name", history_name);
                        intent.putExtra("profileImage", history_profile);
                        intent.putExtra("country", history_country);
                        intent.putExtra("love", history_love);
                        startActivity(intent);
                    } else if (obj.getString("messageCode").contains("302")) {
                        // A code containing "302" means there were not enough coins, so the user
                        // is offered the purchase popup.
                        purchase_gems_popup();
                    } else if (obj.getString("messageCode").contains("401")) {
                        Toast.makeText(ProfileOtherUnknownActivity.this, "Session Expired,Login again", Toast.LENGTH_LONG).show();
                        session.setIsLoggedIn(false);
                        Utils.signOut(ProfileOtherUnknownActivity.this);
                    } else {
                        Snackbar.make(layout, getResources().getString(R.string.something_wrong), Snackbar.LENGTH_LONG).show();
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            case GetInstaImages:
                try {
                    // Cleared before parsing, so a repeated reply replaces the grid contents
                    // instead of adding duplicates.
                    instagramModelList.clear();
                    recycler_insta_images.setVisibility(View.VISIBLE);
                    JSONObject obj = new JSONObject(result);
                    // Instagram tells success in meta.code.
                    if (obj.getJSONObject("meta").getString("code").equals("200")) {
                        layout_insta_images.setVisibility(View.VISIBLE);
                        JSONArray jsonArray = obj.getJSONArray("data");
                        // Each media entry's images and standard_resolution values are read with
                        // getString and parsed again as objects; the url becomes one grid item.
                        for (int i = 0; i < jsonArray.length(); i++) {
                            InstagramModel instagramModel = new InstagramModel();
                            JSONObject media = jsonArray.getJSONObject(i);
                            JSONObject images = new JSONObject(media.getString("images"));
                            JSONObject standard_resolution = new JSONObject(images.getString("standard_resolution"));

                            instagramModel.setImage(standard_resolution.getString("url"));
                            instagramModelList.add(instagramModel);
                        }

                        instagramAdapter.notifyDataSetChanged();
                        // The spinner is hidden only after every item has been added and the
                        // adapter notified.
                        progress_insta.setVisibility(View.GONE);
                    } else if (obj.getString("messageCode").contains("401")) {
                        Toast.makeText(ProfileOtherUnknownActivity.this, "Session Expired,Login again", Toast.LENGTH_LONG).show();
                        session.setIsLoggedIn(false);
                        Utils.signOut(ProfileOtherUnknownActivity.this);
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;


            case CallStart:
                try {
                    Utils.hideLoading();
                    JSONObject obj = new JSONObject(result);
                    if (obj.getString("messageCode").equals("200")) {
                        // On 200 the caller side of the call screen opens, with the profile data
                        // cached from earlier replies and the call credentials from this reply.
                        Intent i = new Intent(ProfileOtherUnknownActivity.this, NewFriendCallingActivity.class);
                        i.putExtra("isCaller", true);
                        i.putExtra("otherUserName", name_user);
                        i.putExtra("otherUserId", otherUserId);
                        i.putExtra("otherUserProfilePic", profileImage_url);
                        // The location is read back from the country view, which holds the profile
                        // reply's full country string.
                        i.putExtra("otherUserLocation", country.getText().toString());
                        i.putExtra("token", obj.getString("token"));
                        i.putExtra("tokenRtm", obj.getString("tokenRtm"));
                        i.putExtra("channel", obj.getString("channel"));
                        i.putExtra("uid", obj.getString("uid"));
                        startActivity(i);
                    } else if (obj.getString("messageCode").equals("202")) {
                        // A "202" code here means the caller cannot pay for the call, so the
                        // purchase popup is shown.
                        purchase_gems_popup();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;

            case CheckCallGems:
                try {
                    Utils.hideLoading();

                    JSONObject obj = new JSONObject(result);
                    if (obj.getString("messageCode").equals("200")) {

                        // The rate must be an integer field; a missing or non-numeric "rate"
                        // throws and is only logged.
                        use_call_gems_popup(obj.getInt("rate"));


                    } else if (obj.getString("messageCode").equals("202")) {
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
        }
    }
}
