/*
 * Tracks the user's super-love progress toward gift boxes and lets the user redeem one. On
 * creation it requests the profile; the reply stores profile fields in the session and uses
 * superLove, at 25 per box, to set the progress bar, the count texts and whether the open button
 * is enabled. Pressing open sends the redeem request, and a 200 reply shows a popup with the gems
 * awarded. Dismissing that popup requests the profile again so that the counts reflect the
 * redemption. Both replies arrive in getWebResponse, where a 401 signs the user out.
 */
package messenger.free.video.call.chat.NEW;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.cardview.widget.CardView;

import messenger.free.video.call.chat.NEW.utils.AnalyticsManager;
import messenger.free.video.call.chat.R;
import messenger.free.video.call.chat.WebResources.GET_TOKEN;
import messenger.free.video.call.chat.WebResources.NetworkUtils;
import messenger.free.video.call.chat.WebResources.POST_TOKEN;
import messenger.free.video.call.chat.WebResources.Result;
import messenger.free.video.call.chat.WebResources.URI;
import messenger.free.video.call.chat.WebResources.Utils;
import messenger.free.video.call.chat.utils.Session;

import org.json.JSONObject;

/**
 * Implements Result so that redeem and profile replies come back through getWebResponse, tagged
 * with their Utils.TYPE.
 */
public class GiftActivity extends BaseActivity implements Result {

    private TextView back, open, close,infoTv,superLoveTv;
    private TextView tv_coins, tv_superlove_count;
    private SeekBar seek_gift;
    /**
     * The window's root view, dimmed while the redeem popup is open and restored when it is
     * dismissed.
     */
    private ViewGroup root;
    private PopupWindow popup_redeem;
    private Session session;
    private CardView card_love;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_gift);

        AnalyticsManager.logEvent("Gifts");

        session = new Session(GiftActivity.this);

        back = findViewById(R.id.back);
        open = findViewById(R.id.open);
        tv_superlove_count = findViewById(R.id.tv_superlove_count);
        infoTv = findViewById(R.id.infoTv);
        superLoveTv = findViewById(R.id.superLoveTv);
        seek_gift = findViewById(R.id.seek_gift);

        root = (ViewGroup) getWindow().getDecorView().getRootView();

        // Stays disabled until a profile reply reports at least 25 super loves, so redeem cannot
        // be sent before the count is known.
        open.setEnabled(false);

        // A maximum of 100 lets the reply set the bar directly to a percentage of the 25 super
        // loves needed.
        seek_gift.setMax(100);

        card_love = findViewById(R.id.card_love);

        // All the views that the reply writes to are bound above this call.
        update_profile(session.getid());

        // The progress bar is display-only; swallow all touches
        seek_gift.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return true;
            }
        });

        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        open.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                redeemGift();
            }
        });

        card_love.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(GiftActivity.this, LoveActivity.class);
                startActivity(intent);
            }
        });

    }

    /**
     * Sends an authenticated GET to the redeem endpoint. The loading dialog shown here is hidden
     * under RedeemGift in getWebResponse, or in the catch if building or sending the request
     * fails.
     */
    private void redeemGift() {
        try {
            if (NetworkUtils.getInstance(GiftActivity.this).isConnectedToInternet()) {
                GET_TOKEN request = new GET_TOKEN(GiftActivity.this, URI.www  + "api/users/redeem-super-love",
                        Utils.TYPE.RedeemGift, this,
                        session.gettoken());
                Utils.showLoading(GiftActivity.this, getResources().getString(R.string.please_wait), false);
                request.execute();
            } else {
                Toast.makeText(GiftActivity.this, getResources().getString(R.string.no_internet), Toast.LENGTH_LONG).show();
            }
        } catch (Exception e) {
            Utils.hideLoading();
            Toast.makeText(GiftActivity.this, getResources().getString(R.string.something_wrong), Toast.LENGTH_LONG).show();
            e.printStackTrace();
            Log.e("Exception", e.getMessage());
        }
    }

    private void update_profile(String id) {
        JSONObject jsonObject=new JSONObject();
        try {
            if (NetworkUtils.getInstance(GiftActivity.this).isConnectedToInternet()) {
                POST_TOKEN post_token = new POST_TOKEN(GiftActivity.this, URI.www + "api/users/get/"+id, jsonObject,
                        Utils.TYPE.UserProfile, this, session.gettoken());
                // This loading dialog is closed by the hideLoading call at the top of the
                // UserProfile branch of getWebResponse.
                Utils.showLoading(GiftActivity.this, getResources().getString(R.string.logging_in), false);
                post_token.execute();
            } else {
                Toast.makeText(GiftActivity.this, getResources().getString(R.string.no_internet), Toast.LENGTH_LONG).show();
            }
        } catch (Exception e) {
            Utils.hideLoading();
            Toast.makeText(GiftActivity.this, getResources().getString(R.string.something_wrong), Toast.LENGTH_LONG).show();
            e.printStackTrace();
            Log.e("Exception", e.getMessage());
        }

    }

    /**
     * Shows the awarded gem count as received text in a focusable popup that ignores outside
     * touches; the close button dismisses it.
     */
    public void redeem_popup(String gems) {
        LayoutInflater layoutInflater = ((LayoutInflater) getBaseContext().getSystemService(LAYOUT_INFLATER_SERVICE));
        View popupView = layoutInflater.inflate(R.layout.popup_redeem, null, false);
        popup_redeem = new PopupWindow(popupView, LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT, true);
        popup_redeem.setTouchable(true);
        popup_redeem.setFocusable(true);
        popup_redeem.setOutsideTouchable(false);

        close=popupView.findViewById(R.id.close);
        tv_coins=popupView.findViewById(R.id.tv_coins);
        tv_coins.setText("You have got "+gems+" Pally Coins.");


        // Dims the whole window to 0.7 behind the popup; the dismiss listener undoes this.
        Utils.applyDim(root, 0.7f);
        popup_redeem.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                Utils.clearDim(root);
                // Refreshing here re-evaluates superLove, so the open button, bar and box count
                // reflect the boxes just redeemed.
                update_profile(session.getid());

            }
        });
        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popup_redeem.dismiss();
            }
        });

        popup_redeem.showAtLocation(popupView, Gravity.CENTER, 0, 0);

    }

    @Override
    public void getWebResponse(String response, Utils.TYPE callback_type) {
        switch (callback_type) {
            case RedeemGift:
                try {
                    // Hidden before parsing, so the dialog closes even when the body is not valid
                    // JSON.
                    Utils.hideLoading();
                    JSONObject jsonObject = new JSONObject(response);
                    if (jsonObject.getString("messageCode").contains("200")){
                        // getString also accepts a numeric gems value by returning its text, so
                        // the popup works whichever form the server sends.
                        redeem_popup(jsonObject.getString("gems"));
                    }
                    else if (jsonObject.getString("messageCode").contains("401")) {
                        Toast.makeText(GiftActivity.this,"Session Expired,Login again", Toast.LENGTH_LONG).show();
                        session.setIsLoggedIn(false);
                        Utils.signOut(GiftActivity.this);
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            case UserProfile:
                try {
                    Utils.hideLoading();
                    JSONObject jsonObject = new JSONObject(response);

                    // Success needs an exact "200" here, while 401 is matched by substring below.
                    if (jsonObject.getString("messageCode").equals("200")) {

                        session.setid(jsonObject.getString("_id"));
                        session.setemail(jsonObject.getString("email"));
                        session.setreferralcode(jsonObject.getString("referralCode"));
                        session.setusername(jsonObject.getString("userName"));
                        session.setdob(jsonObject.getString("dob"));
                        session.setgender(jsonObject.getString("gender"));
                        session.setname(jsonObject.getString("name"));
                        session.setcountry(jsonObject.getString("country"));
                        session.setLove(jsonObject.getString("love"));
                        session.settotalEarnings(jsonObject.getString("totalEarnings"));

                        // One gift box per 25 super loves
                        if (jsonObject.getInt("superLove")>=25){
                            tv_superlove_count.setText(String.valueOf(jsonObject.getInt("superLove")));
                            superLoveTv.setText(String.valueOf(jsonObject.getInt("superLove")));
                            seek_gift.setProgress(100);
                            open.setEnabled(true);
                            open.setBackgroundResource(R.drawable.border_button_fill);
                            int boxCount = (jsonObject.getInt("superLove")/25);

                            if(boxCount>1) {
                                infoTv.setText("You have " + boxCount + " gift boxes to be opened");
                            }else{
                                infoTv.setText("You have a gift box to be opened");
                            }

                        }
                        else {
                            superLoveTv.setText(String.valueOf(jsonObject.getInt("superLove")));
                            // For example, superLove 10 gives needOpen 15 and the plural text,
                            // while superLove 24 gives 1 and the singular text.
                            int needOpen = 25 - jsonObject.getInt("superLove");

                            if(needOpen>1){
                                infoTv.setText("You need " + needOpen + " more super loves to open a gift box");

                            }else{
                                infoTv.setText("You need " + needOpen + " more super love to open a gift box");

                            }
                            // Multiplying before dividing keeps precision in integer math:
                            // 10*100/25 = 40, whereas 10/25*100 would give 0.
                            int gift_percent=(jsonObject.getInt("superLove")*100/25);
                            seek_gift.setProgress(gift_percent);

                            open.setEnabled(false);
                            open.setBackgroundResource(R.drawable.border_button_fill_grey);
                        }
                        seek_gift.setVisibility(View.VISIBLE);

                        // A nested try, so a missing profileImage or preferences only skips these
                        // three session fields and leaves the progress display already set above.
                        try {
                            JSONObject profileImage=new JSONObject(jsonObject.getString("profileImage"));
                            JSONObject preferences=new JSONObject(jsonObject.getString("preferences"));

                            session.setprofileimage(profileImage.getString("url"));
                            session.setpref_gender(preferences.getString("gender"));
                            session.setpref_country(preferences.getString("country"));
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                    }
                    else if (jsonObject.getString("messageCode").contains("401")) {
                        // Signing out on 401 here matches the handling in the RedeemGift branch
                        // above.
                        Toast.makeText(GiftActivity.this,"Session Expired, Login again", Toast.LENGTH_LONG).show();
                        session.setIsLoggedIn(false);
                        Utils.signOut(GiftActivity.this);
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
        }
    }
}
