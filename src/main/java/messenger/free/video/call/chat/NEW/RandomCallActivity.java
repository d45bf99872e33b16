/*
 * Runs a random one-to-one video call screen: once the user is logged in to the RTM messaging
 * client, it asks the server for a match, then uses an RTM channel for signalling and an RTC
 * channel for audio and video with the matched user. The side whose match request returns 200 acts
 * as caller. It sends a join_room message with the peer's token, channel and uid, makes the server
 * billing calls and relays gem balances, while the other side sets isReceiver and skips those
 * calls. Server replies all arrive in getWebResponse, keyed by Utils.TYPE, and peer events arrive
 * as JSON messages with a "type" field in MyChannelListener.onMessageReceived. Shared flags such
 * as isCallStarted, inCall, isReceiver, finish and isOpen are read and reset by the handlers,
 * timers and lifecycle methods. A dropped partner leads to initEngine running again, which logs in
 * afresh and starts a new search.
 */
package messenger.free.video.call.chat.NEW;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.SystemClock;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.airbnb.lottie.LottieAnimationView;
import com.airbnb.lottie.LottieCompositionFactory;
import com.anjlab.android.iab.v3.BillingProcessor;
import com.anjlab.android.iab.v3.TransactionDetails;
import com.bumptech.glide.Glide;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.skyfishjy.library.RippleBackground;

import io.agora.rtc.IRtcEngineEventHandler;
import io.agora.rtc.RtcEngine;
import io.agora.rtc.video.VideoCanvas;
import io.agora.rtc.video.VideoEncoderConfiguration;
import io.agora.rtm.ErrorInfo;
import io.agora.rtm.ResultCallback;
import io.agora.rtm.RtmChannel;
import io.agora.rtm.RtmChannelAttribute;
import io.agora.rtm.RtmChannelListener;
import io.agora.rtm.RtmChannelMember;
import io.agora.rtm.RtmClient;
import io.agora.rtm.RtmClientListener;
import io.agora.rtm.RtmMessage;
import io.agora.rtm.RtmStatusCode;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Random;

import messenger.free.video.call.chat.NEW.adapters.GemsAdapterNew;
import messenger.free.video.call.chat.NEW.adapters.GiftsAdapter;
import messenger.free.video.call.chat.NEW.model.GemsModel;
import messenger.free.video.call.chat.NEW.model.GiftModel;
import messenger.free.video.call.chat.NEW.model.VcModel;
import messenger.free.video.call.chat.NEW.utils.AnalyticsManager;
import messenger.free.video.call.chat.R;
import messenger.free.video.call.chat.WebResources.GET_TOKEN;
import messenger.free.video.call.chat.WebResources.NetworkUtils;
import messenger.free.video.call.chat.WebResources.POST_TOKEN;
import messenger.free.video.call.chat.WebResources.Result;
import messenger.free.video.call.chat.WebResources.URI;
import messenger.free.video.call.chat.WebResources.Utils;
import messenger.free.video.call.chat.pally.common.AppController;
import messenger.free.video.call.chat.pally.rtm.MessageAdapter;
import messenger.free.video.call.chat.pally.rtm.MessageUtil;
import messenger.free.video.call.chat.pally.rtm.model.MessageBean;
import messenger.free.video.call.chat.pally.rtm.model.MessageListBean;
import messenger.free.video.call.chat.pally.rtm.rtmtutorial.ChatManager;
import messenger.free.video.call.chat.utils.Session;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RandomCallActivity extends BaseActivity implements Result, OnMapReadyCallback, BillingProcessor.IBillingHandler {
    /**
     * Set to true when the first remote video frame is decoded or a join_room message arrives, and
     * cleared by showConnectingScreenUi, nullifyConnectedViewsAndValues and onCallClicked. It
     * decides whether onPause and onResume send hold messages, whether onUserOffline leaves the
     * RTM channel, whether removeUser may finish the screen, and what the close button of the
     * purchase prompt does.
     */
    boolean isCallStarted = false;
    /**
     * Parsed from the matched user's profileImage string in the CreateMatch reply. If that parse
     * throws, the field keeps whatever it held before, which starts as null; null makes updateUi
     * fall back to userPlaceholderUrl.
     */
    JSONObject imageObject = null;
    /**
     * Milliseconds since callTimerStart, recomputed on every tick of timerRunnable; it is not
     * reset between calls, only overwritten.
     */
    long updatedTime = 0;

    /**
     * Cleared on every successful match and set on the first decoded remote frame.
     * connectionFailedRunnable restarts the search only while this is still false, so a call whose
     * video arrived within the 4000 ms window is left alone.
     */
    boolean isRemoteVideoConnected = false;
    private static final String TAG = "RandomCallActivity";
    /**
     * Created while the activity is constructed on the main thread, so the runnables posted here
     * run on the UI thread and may update callTimerTv directly.
     */
    Handler timerHandler = new Handler();
    /**
     * The whole-minute count last seen by timerRunnable. Each time the freshly computed minute
     * differs from this value, the value is updated and one minute of billing is requested.
     */
    int totalMins = 0;
    Handler chatLayoutVisibilityHandler = new Handler();
    /**
     * Hides only the message overlay, not the chat input row. It is posted with a 5000 ms delay
     * when chat is opened or a peer message arrives, and the earlier post is removed first, so the
     * overlay disappears 5 s after the most recent of those events.
     */
    Runnable chatLayoutVisibilityRunnable = new Runnable() {
        @Override
        public void run() {
            try {
                runOnUiThread(() -> messagesLayout.setVisibility(View.GONE));
            } catch (Exception e) {
                e.printStackTrace();
            }

        }
    };
    /**
     * Holds the 4000 ms check posted after a successful match; onFirstRemoteVideoDecoded removes
     * it once video arrives.
     */
    Handler connectionFailedHandler = new Handler();
    /**
     * An 11-character random string from getSaltString, replaced at the start of each search. It
     * names the RTM channel this user waits in and is sent to the server as roomId in the match
     * request.
     */
    private String roomId = "";
    private String countryValue = "";
    /**
     * locationValue and genderValue are overwritten from the launching intent. createMatch
     * compares them against the exact strings "Global"/"Regional" and "Both"/"Female"/"Male", so
     * any other value sends no match request at all.
     */
    private String locationValue = "Regional";
    private String genderValue = "Both";
    /**
     * Filled from the requestId of an incoming friend_request message and passed to
     * setFriendRequestStatus when the user accepts.
     */
    private String friendRequestId = "";
    private String userPlaceholderUrl = "https://www.shareicon.net/data/256x256/2016/07/05/791214_man_512x512.png";
    private List<VcModel> messagesModelList = new ArrayList<>();
    /**
     * Backs MessageAdapter. Own chat lines are added by the send button and peer lines by
     * onMessageReceived, and nullifyConnectedViewsAndValues clears it before each new match.
     */
    private List<MessageBean> mMessageBeanList = new ArrayList<>();
    private long startTime = 0L;
    private List<GemsModel> gemsModelList = new ArrayList<>();
    private List<GiftModel> giftModelList = new ArrayList<>();
    /**
     * The handler is replaced with a new instance on every 201 reply. timeOutRunnable stays null
     * until the first such reply, and removeUser and onDestroy remove it from whatever handler the
     * field holds at that moment.
     */
    private Handler timeOutHandler = new Handler();
    private Runnable timeOutRunnable;
    /**
     * mMuted mirrors the local audio mute. isOpen lets the search timeout end the screen and is
     * cleared by onStop and onDestroy. inCall marks an active call for the timeout. isReceiver
     * marks the side that joined through a join_room message and so skips server billing. finish
     * tells pending callbacks that the screen is closing. isFriend selects the friend icon. All
     * six are reset by nullifyConnectedViewsAndValues.
     */
    private boolean mMuted = false, isOpen = true, inCall = false, isReceiver = false, finish = false, isFriend = false;
    /**
     * Makes onRtcStats start the call timer only once per call; it is reset in
     * nullifyConnectedViewsAndValues before the next match.
     */
    private Boolean hasTimerStarted = false;
    /**
     * The matched user's userName. It is set by updateUi, used as the path segment of the
     * add-friend request and shown in the text of an incoming friend request.
     */
    private String remoteUserName = "";
    /**
     * A watchdog for the caller side. If no remote frame has been decoded 4000 ms after the match,
     * it tells the peer with remote_video_not_connected, leaves and destroys the RTC engine,
     * removes the local preview and calls initEngine, which logs in again and starts a fresh
     * search. The peer runs the same restart when that message arrives. The finish check stops a
     * closing screen from restarting.
     */
    Runnable connectionFailedRunnable = () -> {
        if (!isRemoteVideoConnected) {
            runOnUiThread(() -> {
                Log.e("RTM", "onMemberLeft");
                if (!finish) {
                    try {
                        JSONObject jsonObject = new JSONObject();
                        jsonObject.put("type", "remote_video_not_connected");
                        sendChannelMessage(String.valueOf(jsonObject));
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    Utils.showShortTimeToast(RandomCallActivity.this, "User left..searching for a new user");
                    leaveChannel();
                    RtcEngine.destroy();
                    removeLocalVideo();
                    initEngine();
                }
            });
        }
    };

    ProgressBar addFriendProgressBar, sendLoveProgressBar;
    /**
     * Set when a gift is tapped and read later, when the SendGift reply arrives, both for the
     * gift_sent message and for the animation. A value containing ".json" is played as a Lottie
     * animation, and anything else is loaded as an image.
     */
    private String selectedGiftImageUrl = "";
    /**
     * Set from the engine's total call duration in onRtcStats and used only for logging.
     */
    private int curDuration;
    private BillingProcessor bp;
    /**
     * Filled from the Play purchase response in onProductPurchased, or partly by onBillingError,
     * then copied into the analytics map by AddGems.
     */
    private String
            orderId = "",
            productId = "",
            purchaseTime = "",
            purchaseState = "",
            developerPayload = "",
            purchaseToken = "";
    /**
     * Both are set from the tapped offer before a purchase or ad starts and are read later by
     * AddGems. AddAdGems credits a fixed 5 gems and does not use pallyCoins.
     */
    private int amountPaid, pallyCoins;
    private boolean isSuccess;
    /**
     * Holds only the seconds past the last whole minute, for example 5 at 2:05. callEndApi sends
     * this as callDuration, while whole minutes are reported one by one by perMinuteBilling with
     * 60.
     */
    private int totalSecs = 0;
    /**
     * The uptimeMillis value at which onRtcStats first saw two users in the channel. uptimeMillis
     * does not advance during deep sleep.
     */
    private long callTimerStart = 0L;
    Runnable timerRunnable = new Runnable() {

        @Override
        public void run() {

            // Worked example: if updatedTime is 125400 ms, secs becomes 125 and mins 2. The
            // display then shows 125 % 60 = 5 seconds as "2:05", and totalSecs becomes 5.
            updatedTime = SystemClock.uptimeMillis() - callTimerStart;

            int secs = (int) (updatedTime / 1000);
            int mins = secs / 60;
            // Billing is driven by the minute counter changing rather than by a separate schedule.
            // During a running call it fires once as each minute boundary is crossed, for example
            // when the display moves from 0:59 to 1:00.
            if (mins != totalMins) {
                totalMins = mins;
                perMinuteBilling();
            }
            secs = secs % 60;
            totalSecs = secs;
            callTimerTv.setText("" + mins + ":"
                    + String.format("%02d", secs));
            // Reschedules itself every second until removeUser or onDestroy removes it from
            // timerHandler.
            timerHandler.postDelayed(this, 1000);
        }

    };
    private ViewGroup root;
    private Session session;
    private GiftsAdapter giftsAdapter;
    private GemsAdapterNew gemsAdapter;
    RelativeLayout remoteVideoContainer;
    FrameLayout localVideoContainer;
    TextView remoteUserNameTv, remoteUserLocationTv, remoteUserLoveTv, callTimerTv, callOnHoldTv;
    ImageView remoteUserIv, reportIcon, addFriendIv, sendLoveIv, muteIv, sendGiftIv, switchCameraIv, chatIv, endCallIv;

    LinearLayout footerLayout;

    ImageView giftSenderIv, giftReceiverAnimIv, giftSentIv, giftReceivedIv;
    LottieAnimationView giftSenderAnim, giftReceiverAnim, giftSentAnim, giftReceivedAnim;

    TextView sendMessageTv;
    EditText messageEditText;
    RelativeLayout messagesLayout, chatLayout;
    RecyclerView messagesRcv;
    ImageView translateIv, closeChatIv;
    RippleBackground rippleBackground;

    LinearLayout layoutUserInfo;

    ImageView connectedUserIv;

    TextView connectedUserName;

    TextView connectedUserLoveTv;

    TextView connectedUserLocationTv;

    TextView locationTv;

    TextView genderTv;

    TextView coinsTv;

    RelativeLayout connectingLayout;

    RelativeLayout connectedLayout;

    TextView friendRequestFromUserTv, acceptFriendReq;
    RelativeLayout friendRequestSentLayout;
    LinearLayout friendRequestReceivedLayout;


    /**
     * Agora RTC event handler
     */
    private final IRtcEngineEventHandler mRtcEventHandler = new IRtcEngineEventHandler() {
        // The RTC callbacks arrive on an engine thread, so the handlers below that touch views or
        // shared flags wrap their work in runOnUiThread.
        @Override
        public void onJoinChannelSuccess(String channel, int uid, int elapsed) {
            Log.e("RTC Join success uid:", String.valueOf(uid));
        }

        @Override
        public void onFirstRemoteVideoFrame(int uid, int width, int height, int elapsed) {
            super.onFirstRemoteVideoFrame(uid, width, height, elapsed);
        }

        @Override
        public void onFirstRemoteVideoDecoded(final int uid, int width, int height, int elapsed) {

            // Runs on the UI thread because it changes views and flags. It cancels the watchdog,
            // tells the peer that video is up so that side also swaps to the connected layout,
            // reports the connection to the server and attaches the remote renderer for this uid.
            runOnUiThread(() -> {
                isRemoteVideoConnected = true;
                connectionFailedHandler.removeCallbacks(connectionFailedRunnable);
                try {
                    JSONObject jsonObject = new JSONObject();
                    jsonObject.put("type", "remote_video_connected");
                    sendChannelMessage(String.valueOf(jsonObject));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                Log.e("RTC First video uid: ", String.valueOf(uid));
                connectedLayout.setVisibility(View.VISIBLE);
                connectingLayout.setVisibility(View.GONE);
                // startCall contacts the server only on the caller side, so billing starts once
                // per call even though both sides reach this point.
                startCall();
                setupRemoteVideo(uid);
                isCallStarted = true;
                inCall = true;
            });


        }

        @Override
        public void onUserOffline(final int uid, int reason) {
            runOnUiThread(() -> {
                Log.e("RTC offline:", String.valueOf(uid));
                // The RTM signalling channel is left only if the call had started; a channel from
                // a search that never connected stays joined until the next match replaces it.
                if (isCallStarted) {
                    if (mRtmChannel != null) {
                        mRtmChannel.leave(null);
                    }

                }
                callEndApi("OFFLINE");
                removeUser();
                removeLocalVideo();
                removeRemoteVideo();
                leaveChannel();
                initEngine();
            });
        }

        @Override
        public void onError(final int err) {
            super.onError(err);
            Log.e("RTC onError err: ", String.valueOf(err));
        }


        @Override
        public void onStreamMessage(int uid, int streamId, byte[] data) {
            super.onStreamMessage(uid, streamId, data);

        }

        @Override
        public void onRtcStats(RtcStats rtcStats) {
            super.onRtcStats(rtcStats);
            curDuration = rtcStats.totalDuration;
            //users == 2 then it is on call
            if (rtcStats.users == 2 && !hasTimerStarted) {
                //when the remote user connects, start the call timer
                callTimerStart = SystemClock.uptimeMillis();
                timerHandler.postDelayed(timerRunnable, 0);
                hasTimerStarted = true;
            }
            // Keeps only the seconds within the current minute for the log, for example 125
            // becomes 5; exactly 60 is left as 60.
            if (curDuration > 60) {
                curDuration = curDuration % 60;
            }
            Log.e(TAG, "onRtcStats:curDuration" + curDuration);


        }
    };

    /**
     * Both are set by a CreateMatch 200 reply or an incoming join_room message. The love, gift and
     * report handlers and the server calls all call remoteUserId.equals, so they depend on one of
     * those having happened first.
     */
    private String remoteUserId, localUserId;

    private SurfaceView localVideoView;
    private SurfaceView remoteVideoView;
    private RtmClient mRtmClient;
    private RtmChannel mRtmChannel;
    private MessageAdapter mMessageAdapter;
    /**
     * RTM
     */
    private ChatManager mChatManager;
    private RtmClientListener mClientListener;
    /**
     * Starts false and is not changed anywhere in this class, so RTMInit joins a channel and chat
     * goes through sendChannelMessage rather than sendPeerMessage.
     */
    private boolean mIsPeerToPeerMode = false;
    private String mPeerId = "";
    private String mUserId;
    private RtcEngine mRtcEngine;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_random_call);
        root = (ViewGroup) getWindow().getDecorView().getRootView();
        session = new Session(this);
        // The billing processor reports back through onProductPurchased, onBillingError and the
        // other IBillingHandler methods; onActivityResult hands purchase results to it first.
        bp = BillingProcessor.newBillingProcessor(this, "YOUR_GOOGLE_PLAY_LICENSE_KEY", this);
        bp.initialize();
        initConnectingUi();
        initConnectedUi();
        initCommonViewsAndVariables();
    }

    /**
     * Loads the love animations, builds the gift and coin-offer adapters, reads the search filters
     * from the launching intent, starts the engine and login when filters are present, and
     * requests the gift and offer catalogues.
     */
    private void initCommonViewsAndVariables() {

        // Both compositions load asynchronously from URLs kept in the session and are attached
        // when they arrive. The repeat count of 0 makes each play run once.
        LottieCompositionFactory.fromUrl(this, session.get_LoveSendAnimation()).addListener(result -> {
            giftSenderAnim.setComposition(result);
            giftSenderAnim.setRepeatCount(0);

        });
        LottieCompositionFactory.fromUrl(this, session.get_LoveReceiveAnimation()).addListener(result -> {
            giftReceivedAnim.setComposition(result);
            giftReceivedAnim.setRepeatCount(0);
        });


        // Tapping a gift records its image and sends it only if the locally stored gem balance
        // covers its price. The gifts popup closes whether or not the gift was sent.
        giftsAdapter = new GiftsAdapter(giftModelList, this, model -> {
            selectedGiftImageUrl = model.getImage();
            if (session.getgems() >= model.getGems()) {
                // The receiver is the matched user. This user's own id is used only when
                // remoteUserId equals it.
                if (!remoteUserId.equals(session.getid())) {
                    sendGift(remoteUserId, model.getSuperlove(), model.getGems());
                } else {
                    sendGift(session.getid(), model.getSuperlove(), model.getGems());
                }

            } else {
                Utils.showShortTimeToast(this, "Don't have sufficient Pally coins.");
            }
            if (popup_gifts != null)
                if (popup_gifts.isShowing()) {
                    popup_gifts.dismiss();
                }


        });
        gemsAdapter = new GemsAdapterNew(this, gemsModelList, model -> {

            // An offerPrice of "is_ad_video" marks a rewarded ad offer rather than a Play product.
            // Request code 1 is the value onActivityResult checks for the ad result.
            if (model.getOfferPrice().equalsIgnoreCase("is_ad_video")) {
                pallyCoins = Integer.parseInt(model.getOfferGemsCount());
                startActivityForResult(new Intent(RandomCallActivity.this, AdActivity.class), 1);
            } else {
                Log.e("product_id", model.getProductId());
                productId = model.getProductId();
                pallyCoins = Integer.parseInt(model.getOfferGemsCount());
                // offerPrice must hold a whole number here, because Integer.parseInt rejects
                // decimal text such as "0.99".
                amountPaid = Integer.parseInt(model.getOfferPrice());
                bp.purchase(RandomCallActivity.this, model.getProductId());
            }
        });


        countryValue = session.get_localCountry();
        Intent intent = getIntent();
        // Without a "gender" extra, initEngine is not called from here, so no login or search
        // starts. In that case the filter fields keep their defaults of "Regional" and "Both".
        if (intent != null && intent.hasExtra("gender")) {
            genderTv.setText(intent.getStringExtra("gender"));
            locationTv.setText(intent.getStringExtra("location"));
            coinsTv.setText(" " + intent.getStringExtra("gems"));
            locationValue = intent.getStringExtra("location_value");
            genderValue = intent.getStringExtra("gender_value");
            session.setpref_country(intent.getStringExtra("location"));
            session.setpref_gender(intent.getStringExtra("gender"));
            initEngine();
        }
        // Both catalogues are fetched while the search runs. Their replies fill gemsModelList and
        // giftModelList in getWebResponse, and the popups show them later through the adapters.
        getGems();
        getGifts();

    }

    /**
     * Shows the searching state: ripple animation, this user's photo or the placeholder, the
     * placeholder for the partner, and the "finding buddy" text in place of the partner details.
     */
    private void showConnectingScreenUi() {
        isCallStarted = false;
        connectingLayout.setVisibility(View.VISIBLE);
        try {
            runOnUiThread(() -> {
                if (!session.getprofileimage().isEmpty()) {
                    Glide.with(this).load(session.getprofileimage()).into(connectedUserIv);
                } else {
                    Glide.with(this).load(userPlaceholderUrl).into(connectedUserIv);
                }
                Glide.with(this).load(userPlaceholderUrl).into(remoteUserIv);
            });

        } catch (Exception e) {
            e.printStackTrace();
        }
        rippleBackground.startRippleAnimation();
        layoutUserInfo.setVisibility(View.GONE);
        connectedUserName.setText(getResources().getString(R.string.finding_buddy));
    }

    /**
     * Returns call-related flags and views to their start state for a new partner. It runs before
     * each search and again when a match arrives, so nothing from the previous partner, such as
     * chat lines, friend state or the mute icon, carries over.
     */
    private void nullifyConnectedViewsAndValues() {
        isCallStarted = false;
        mMuted = false;
        isOpen = true;
        inCall = false;
        isReceiver = false;
        finish = false;
        isFriend = false;
        hasTimerStarted = false;
        connectedLayout.setVisibility(View.GONE);
        messagesModelList.clear();
        mMessageBeanList.clear();
        if (mMessageAdapter != null)
            mMessageAdapter.notifyDataSetChanged();
        try {
            Glide.with(this).load(userPlaceholderUrl).into(remoteUserIv);
        } catch (Exception e) {
            e.printStackTrace();
        }
        addFriendIv.setImageDrawable(getResources().getDrawable(R.drawable.ic_add_friend_new));
        muteIv.setImageDrawable(getResources().getDrawable(R.drawable.ic_mute_new));
        addFriendIv.setVisibility(View.VISIBLE);
        friendRequestSentLayout.setVisibility(View.GONE);
        callOnHoldTv.setVisibility(View.GONE);
        sendLoveIv.setVisibility(View.VISIBLE);
        chatLayout.setVisibility(View.GONE);
        messagesLayout.setVisibility(View.GONE);
        footerLayout.setVisibility(View.VISIBLE);
        localVideoContainer.setVisibility(View.VISIBLE);
        friendRequestReceivedLayout.setVisibility(View.GONE);
    }

    /**
     * The order matters: the UI is reset before a new roomId is drawn, and RTMInit reads that
     * roomId both for the channel it joins and for the match request.
     */
    private void getRoomIdAndStartMatching() {
        showConnectingScreenUi();
        nullifyConnectedViewsAndValues();
        roomId = getSaltString();
        RTMInit();
    }

    /**
     * Re-reads the shared chat manager and client, swaps in a fresh client listener, joins the
     * search channel named roomId, binds a new message adapter to mMessageBeanList and finally
     * sends the match request.
     */
    private void RTMInit() {
        mChatManager = AppController.get().getChatManager();
        mRtmClient = mChatManager.getRtmClient();
        // Each search registers a new listener in place of the last one.
        mChatManager.unregisterListener(mClientListener);
        mClientListener = new MyRtmClientListener();
        mChatManager.registerListener(mClientListener);

        if (mIsPeerToPeerMode) {
            MessageListBean messageListBean = MessageUtil.getExistMessageListBean(mPeerId);
            if (messageListBean != null) {
                mMessageBeanList.addAll(messageListBean.getMessageBeanList());
            }

            messageListBean = new MessageListBean(mPeerId, mChatManager);
            mMessageBeanList.addAll(messageListBean.getMessageBeanList());
            mChatManager.removeAllOfflineMessages(mPeerId);
        } else {
            createAndJoinChannel(roomId);
        }

        // A new adapter is bound on every search. It shares mMessageBeanList, which
        // nullifyConnectedViewsAndValues has just cleared.
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        mMessageAdapter = new MessageAdapter(this, mMessageBeanList);
        messagesRcv.setLayoutManager(layoutManager);
        messagesRcv.setAdapter(mMessageAdapter);


        // The match request goes out after the channel join has been started, so the server learns
        // of this roomId only once this client has asked to be in it.
        createMatch(session.getlat(), session.getlon(), roomId);
    }

    /**
     * Chooses the match endpoint from locationValue and genderValue and checks the local gem
     * balance against the filter prices kept in the session. Worked example: with a regional
     * filter price of 10 and a gender filter price of 5, Global with Female needs at least 15
     * gems, Global with Both needs 10, Regional with Male needs 5, and Regional with Both needs
     * none. When the balance is short, no request is sent and no message is shown.
     */
    private void createMatch(String lat, String lon, String roomid) {
        try {

            JSONObject jsonParam = new JSONObject();
            jsonParam.put("newFlow", true);
            jsonParam.put("roomId", roomid);

            // The reply, whichever branch sent it, comes back through getWebResponse as
            // Utils.TYPE.CreateMatch.
            if (NetworkUtils.getInstance(this).isConnectedToInternet()) {
                if (locationValue.equals("Global")) {
                    if (genderValue.equals("Both")) {
                        if (session.getgems() >= Integer.parseInt(session.getCoinsForRegionalFilter())) {
                            POST_TOKEN matchRequest = new POST_TOKEN(RandomCallActivity.this, URI.www + "api/matches?type=Global", jsonParam, Utils.TYPE.CreateMatch, RandomCallActivity.this, session.gettoken());

                            Log.e("URL", "1");
                            matchRequest.execute();
                        }

                    } else if (genderValue.equals("Female") || genderValue.equals("Male")) {
                        if (session.getgems() >= Integer.parseInt(session.getCoinsForRegionalFilter()) + Integer.parseInt(session.getCoinsForGenderFilter())) {
                            POST_TOKEN matchRequest = new POST_TOKEN(RandomCallActivity.this, URI.www + "api/matches?type=Global&gender=" + genderValue, jsonParam, Utils.TYPE.CreateMatch, RandomCallActivity.this, session.gettoken());
                            Log.e("URL", "2");
                            matchRequest.execute();
                        }
                    }
                } else if (locationValue.equals("Regional")) {
                    if (genderValue.equals("Both")) {

                        // Regional searches send the stored country name, coordinates and country
                        // code as query parameters, so the server can look near this user.
                        POST_TOKEN matchRequest = new POST_TOKEN(RandomCallActivity.this, URI.www + "api/matches?type=Regional&Country=" + countryValue + "&lat=" + lat + "&lng=" + lon + "&countryCode=" + session.get_localCountryCode(), jsonParam, Utils.TYPE.CreateMatch, RandomCallActivity.this, session.gettoken());
                        Log.e("URL", "3");
                        matchRequest.execute();


                    } else if (genderValue.equals("Female") || genderValue.equals("Male")) {
                        if (session.getgems() >=
                                Integer.parseInt(session.getCoinsForGenderFilter())) {
                            POST_TOKEN matchRequest = new POST_TOKEN(RandomCallActivity.this, URI.www + "api/matches?type=Regional&gender=" + genderValue + "&Country=" + countryValue + "&lat=" + lat + "&lng=" + lon + "&countryCode=" + session.get_localCountryCode(), jsonParam, Utils.TYPE.CreateMatch, RandomCallActivity.this, session.gettoken());
                            Log.e("URL", "4");
                            matchRequest.execute();

                        }
                    }
                }
            } else {
                Toast.makeText(RandomCallActivity.this, getResources().getString(R.string.no_internet), Toast.LENGTH_LONG).show();
            }
        } catch (Exception e) {
            Utils.hideLoading();
            Toast.makeText(RandomCallActivity.this, getResources().getString(R.string.something_wrong), Toast.LENGTH_LONG).show();
            e.printStackTrace();
            Log.e("Exception", e.getMessage());
        }
    }

    /**
     * createChannel may return null, in which case mRtmChannel is null and this method returns.
     * The join result is only logged, so a failed join is not retried.
     */
    private void createAndJoinChannel(String channelName) {
        mRtmChannel = mRtmClient.createChannel(channelName, new MyChannelListener());
        if (mRtmChannel == null) {
            return;
        }
        Log.e("RTM channel  ", channelName);
        mRtmChannel.join(new ResultCallback<Void>() {
            @Override
            public void onSuccess(Void responseInfo) {
                Log.e("RTM", "join channel success");
            }

            @Override
            public void onFailure(ErrorInfo errorInfo) {
                Log.e("RTM", "join channel failed");
            }
        });
    }

    /**
     * Fills in the partner's name, country, love count and photo on both the call and searching
     * layouts. It also stores the username that the add-friend request and the friend-request text
     * rely on.
     */
    private void updateUi(String onlineUserNameVal, String onlineUserLocationVal, String onlineUserLoveVal, String onlineUserImageVal, String username) {

        runOnUiThread(() -> {
            remoteUserNameTv.setText(onlineUserNameVal);
            remoteUserLocationTv.setText(onlineUserLocationVal);
            remoteUserLoveTv.setText(onlineUserLoveVal);
            remoteUserName = username;
            startTime = SystemClock.uptimeMillis();
            try {
                Glide.with(this).load(onlineUserImageVal).into(remoteUserIv);
                Glide.with(this).load(onlineUserImageVal).into(connectedUserIv);
            } catch (Exception e) {
                e.printStackTrace();
            }
        });

    }

    /**
     * Creates a new RTC engine with video on, then logs in to RTM with this user's id. A
     * successful login leads to getRoomIdAndStartMatching, so calling this method starts a whole
     * new search.
     */
    private void initEngine() {
        mChatManager = AppController.get().getChatManager();
        mRtmClient = mChatManager.getRtmClient();
        try {
            mRtcEngine = RtcEngine.create(getBaseContext(), getString(R.string.agora_app_id_tmp), mRtcEventHandler);
            mRtcEngine.enableVideo();
            // Video is encoded at 640x360 and 15 fps in fixed portrait orientation.
            mRtcEngine.setVideoEncoderConfiguration(new VideoEncoderConfiguration(VideoEncoderConfiguration.VD_640x360, VideoEncoderConfiguration.FRAME_RATE.FRAME_RATE_FPS_15, 0, VideoEncoderConfiguration.ORIENTATION_MODE.ORIENTATION_MODE_FIXED_PORTRAIT));
            doLogin("", session.getid());
        } catch (Exception e) {
            Log.e(TAG, Log.getStackTraceString(e));
            Utils.showShortTimeToast(this, "Error initialising sdk");
        }
    }

    /**
     * Logs out first so that every search starts from a fresh login. An "already logged in" error
     * is treated like success and continues to the search, while other errors only show a toast.
     */
    private void doLogin(String token, final String account) {
        Log.e("RTM uid", account);
        mRtmClient.logout(null);
        mRtmClient.login(null, account, new ResultCallback<Void>() {
            @Override
            public void onSuccess(Void responseInfo) {
                Log.e(TAG, "login success");
                runOnUiThread(() -> getRoomIdAndStartMatching());
            }

            @Override
            public void onFailure(ErrorInfo errorInfo) {
                Log.e(TAG, "login failed: " + errorInfo.getErrorCode());
                runOnUiThread(() -> {
                    if (errorInfo.getErrorCode() == RtmStatusCode.LoginError.LOGIN_ERR_ALREADY_LOGIN) {
                        getRoomIdAndStartMatching();
                    } else {
                        Utils.showShortTimeToast(RandomCallActivity.this, getString(R.string.login_failed));
                    }
                });
            }
        });
    }


    /**
     * this.finish is assigned before removeUser runs because removeUser reads it to decide whether
     * to close the screen. The chat-hide timer is cancelled first so it cannot fire into a
     * torn-down call.
     */
    private void endCall(String source, boolean finish) {
        chatLayoutVisibilityHandler.removeCallbacks(chatLayoutVisibilityRunnable);
        Log.e("****END", source);
        callEndApi("END CALL");
        this.finish = finish;
        removeUser();
        removeLocalVideo();
        removeRemoteVideo();
        leaveChannel();
        if (finish) {
            finish();
        }
    }

    /**
     * Besides detaching the renderer, it switches back to the searching layout.
     */
    private void removeRemoteVideo() {
        if (remoteVideoView != null) {
            remoteVideoContainer.removeView(remoteVideoView);
        }
        connectedLayout.setVisibility(View.GONE);
        connectingLayout.setVisibility(View.VISIBLE);

        remoteVideoView = null;
    }

    private void removeLocalVideo() {
        if (localVideoView != null) {
            localVideoContainer.removeView(localVideoView);
        }

        localVideoView = null;
    }

    /**
     * Binds the in-call views and wires chat, add friend, love, gift, report and accept-request
     * actions. Each action logs an analytics event before doing its work.
     */
    private void initConnectedUi() {
        connectedLayout = findViewById(R.id.connectedLayout);
        remoteVideoContainer = findViewById(R.id.remoteVideoContainer);
        localVideoContainer = findViewById(R.id.localVideoContainer);

        remoteUserIv = findViewById(R.id.remoteUserIv);
        remoteUserNameTv = findViewById(R.id.remoteUserNameTv);
        remoteUserLocationTv = findViewById(R.id.remoteUserLocationTv);
        remoteUserLoveTv = findViewById(R.id.remoteUserLoveTv);
        callOnHoldTv = findViewById(R.id.callOnHoldTv);
        callTimerTv = findViewById(R.id.callTimerTv);

        reportIcon = findViewById(R.id.reportIcon);
        addFriendIv = findViewById(R.id.addFriendIv);

        sendLoveIv = findViewById(R.id.sendLoveIv);
        muteIv = findViewById(R.id.muteIv);
        sendGiftIv = findViewById(R.id.sendGiftIv);
        friendRequestSentLayout = findViewById(R.id.friendRequestSentLayout);
        addFriendProgressBar = findViewById(R.id.addFriendProgressBar);
        sendLoveProgressBar = findViewById(R.id.sendLoveProgressBar);
        footerLayout = findViewById(R.id.footerLayout);


        giftSenderIv = findViewById(R.id.giftSenderIv);
        giftReceiverAnimIv = findViewById(R.id.giftReceiverAnimIv);
        giftSentIv = findViewById(R.id.giftSentIv);
        giftReceivedIv = findViewById(R.id.giftReceivedIv);
        giftSenderAnim = findViewById(R.id.giftSenderAnim);
        giftReceiverAnim = findViewById(R.id.giftReceiverAnim);
        giftSentAnim = findViewById(R.id.giftSentAnim);
        giftReceivedAnim = findViewById(R.id.giftReceivedAnim);

        translateIv = findViewById(R.id.translateIv);
        sendMessageTv = findViewById(R.id.sendMessageTv);
        messageEditText = findViewById(R.id.messageEditText);
        messagesLayout = findViewById(R.id.messagesLayout);
        chatLayout = findViewById(R.id.chatLayout);
        messagesRcv = findViewById(R.id.messagesRcv);
        closeChatIv = findViewById(R.id.closeChatIv);


        switchCameraIv = findViewById(R.id.switchCameraIv);
        chatIv = findViewById(R.id.chatIv);
        endCallIv = findViewById(R.id.endCallIv);

        friendRequestReceivedLayout = findViewById(R.id.friendRequestReceivedLayout);
        friendRequestFromUserTv = findViewById(R.id.friendRequestFromUserTv);
        acceptFriendReq = findViewById(R.id.acceptFriendReq);

        //CHAT FUNCTIONALITY
        chatIv.setOnClickListener(view -> {
            Bundle bundle = new Bundle();
            bundle.putString("action", "Chat Opened");
            AnalyticsManager.logEvent("Video_Call_Screen", bundle);
            // Opening chat hides the footer and the local preview to make room for the message
            // list and keyboard. The 5000 ms countdown then hides the message list again if
            // nothing new arrives.
            sendMessageTv.setVisibility(View.VISIBLE);
            messageEditText.setVisibility(View.VISIBLE);
            messagesRcv.setVisibility(View.VISIBLE);
            messagesLayout.setVisibility(View.VISIBLE);
            chatLayout.setVisibility(View.VISIBLE);
            Utils.showSoftKeyboard(this, messageEditText);
            footerLayout.setVisibility(View.GONE);
            localVideoContainer.setVisibility(View.GONE);
            chatLayoutVisibilityHandler.removeCallbacks(chatLayoutVisibilityRunnable);
            chatLayoutVisibilityHandler.postDelayed(chatLayoutVisibilityRunnable, 5000);
        });
        sendMessageTv.setOnClickListener(view -> {
            Bundle bundle = new Bundle();
            bundle.putString("action", "Chat Sent");
            AnalyticsManager.logEvent("Video_Call_Screen", bundle);
            try {
                // The input is trimmed and cleared first. An empty message is not sent, but the
                // keyboard is still hidden.
                String msg = messageEditText.getText().toString().trim();
                messageEditText.setText("");
                if (!msg.equals("")) {
                    // Own messages are added to the list here, because onMessageReceived ignores
                    // anything whose sender id equals this user's id.
                    MessageBean message = new MessageBean(mUserId, msg, true);

                    mMessageBeanList.add(message);

                    mMessageAdapter.notifyItemInserted(mMessageBeanList.size() - 1);
                    messagesRcv.scrollToPosition(mMessageBeanList.size() - 1);
                    if (mIsPeerToPeerMode) {
                        sendPeerMessage(msg);
                    } else {
                        // The peer shows this through the "user_message" branch of
                        // onMessageReceived, using the message field.
                        JSONObject chatMessage = new JSONObject();
                        chatMessage.put("message", msg);
                        chatMessage.put("uid", session.getid());
                        chatMessage.put("type", "user_message");
                        sendChannelMessage(String.valueOf(chatMessage));
                    }
                }
                Utils.hideKeyboard(sendMessageTv);
            } catch (Exception e) {
                e.printStackTrace();
            }

        });

        addFriendIv.setOnClickListener(view -> {
            Bundle bundle = new Bundle();
            bundle.putString("action", "Friend added");
            AnalyticsManager.logEvent("Video_Call_Screen", bundle);
            // If a request from the partner is showing, tapping add friend accepts it. Otherwise
            // it sends a new request, and if the users are already friends it only shows a toast.
            if (!isFriend) {
                if (friendRequestReceivedLayout.getVisibility() == View.VISIBLE) {
                    acceptFriendReq.performClick();
                } else {
                    addUsername(remoteUserName);
                }
            } else {
                Toast.makeText(this, "You are friends with " + remoteUserName, Toast.LENGTH_LONG).show();
            }
        });
        // Closing the chat restores the footer and local preview. The message overlay is left to
        // the 5000 ms hide timer.
        closeChatIv.setOnClickListener(view -> {
            Bundle bundle = new Bundle();
            bundle.putString("action", "Chat Close");
            AnalyticsManager.logEvent("Video_Call_Screen", bundle);
            Utils.hideKeyboard(messageEditText);
            sendMessageTv.setVisibility(View.GONE);
            messageEditText.setVisibility(View.GONE);
            chatLayout.setVisibility(View.GONE);
            footerLayout.setVisibility(View.VISIBLE);
            localVideoContainer.setVisibility(View.VISIBLE);
        });

        //SEND LOVE
        sendLoveIv.setOnClickListener(view -> {
            Bundle bundle = new Bundle();
            bundle.putString("action", "Love sent");
            AnalyticsManager.logEvent("Video_Call_Screen", bundle);
            JSONObject loveMessage = new JSONObject();

            // The receiver is the matched user, falling back to localUserId only when remoteUserId
            // equals this user's id.
            if (!remoteUserId.equals(session.getid())) {
                Log.e("User1", remoteUserId);
                sendLove(remoteUserId);
            } else {
                Log.e("User2", localUserId);
                sendLove(localUserId);
            }
            // The love_transfer message is sent right away, before the server has answered, so the
            // partner sees the love animation even if the love request later fails.
            try {
                loveMessage.put("type", "love_transfer");
                loveMessage.put("fromUser", session.getid());

                loveMessage.put("toUser", remoteUserId);
                loveMessage.put("message", "Love Sent");
                sendChannelMessage(String.valueOf(loveMessage));
            } catch (JSONException e) {
                e.printStackTrace();
            }

        });

        //send GIFT
        sendGiftIv.setOnClickListener(view -> {
            Bundle bundle = new Bundle();
            bundle.putString("action", "Gift Opened");
            AnalyticsManager.logEvent("Video_Call_Screen", bundle);
            showGiftsPopup();
        });

        //REPORT USER
        reportIcon.setOnClickListener(view -> {
            // Reports the matched user, or localUserId in the case where remoteUserId equals this
            // user's id.
            if (!remoteUserId.equals(session.getid())) {
                report_popup(remoteUserId);
            } else {
                report_popup(localUserId);
            }

        });
        acceptFriendReq.setOnClickListener(view -> {
            Bundle bundle = new Bundle();
            bundle.putString("action", "Friends Request Accepted");
            AnalyticsManager.logEvent("Video_Call_Screen", bundle);
            setFriendRequestStatus("Approved", friendRequestId);
        });
    }

    /**
     * Sends text straight to mPeerId. Success is ignored, and a failure shows a toast for the
     * listed codes only; other codes show nothing.
     */
    private void sendPeerMessage(String text) {
        RtmMessage message = mRtmClient.createMessage();
        message.setText(text);
        mRtmClient.sendMessageToPeer(mPeerId, message, mChatManager.getSendMessageOptions(), new ResultCallback<Void>() {
            @Override
            public void onSuccess(Void responseInfo) {
            }

            @Override
            public void onFailure(ErrorInfo errorInfo) {
                int errorCode = errorInfo.getErrorCode();

                RandomCallActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        switch (errorCode) {
                            case 1:
                            case 2:
                                Utils.showShortTimeToast(RandomCallActivity.this, getString(R.string.send_msg_failed));
                                break;
                            case RtmStatusCode.PeerMessageError.PEER_MESSAGE_ERR_PEER_UNREACHABLE:
                                Utils.showShortTimeToast(RandomCallActivity.this, getString(R.string.peer_offline));
                                break;
                            case 4:
                                Utils.showShortTimeToast(RandomCallActivity.this, getString(R.string.message_cached));
                                break;
                        }
                    }
                });
            }
        });
    }

    /**
     * Binds the searching views, reads the stored coordinates for the map and requests the map
     * asynchronously; onMapReady receives it.
     */
    private void initConnectingUi() {
        connectingLayout = findViewById(R.id.connectingLayout);
        locationTv = findViewById(R.id.location);
        genderTv = findViewById(R.id.gender);
        coinsTv = findViewById(R.id.coins);

        connectedUserIv = findViewById(R.id.connectedUserIv);
        connectedUserName = findViewById(R.id.connectedUserName);
        connectedUserLoveTv = findViewById(R.id.connectedUserLoveTv);
        connectedUserLocationTv = findViewById(R.id.connectedUserLocationTv);
        layoutUserInfo = findViewById(R.id.layoutUserInfo);
        rippleBackground = findViewById(R.id.rippleBackground);

        // If either stored coordinate cannot be parsed, lat and lon stay at 0.0 from their
        // declaration, so the map centres there.
        try {
            lat = Double.parseDouble(session.getlat());
            lon = Double.parseDouble(session.getlon());
        } catch (Exception e) {
            e.printStackTrace();
        }
        SupportMapFragment mapFragment = (SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.map);
        mapFragment.getMapAsync(this);
    }


    /**
     * Stops the call timer and search timeout, clears inCall and asks the server to drop this user
     * from the online search. The server reply comes back as Utils.TYPE.RemoveMatch.
     */
    private void removeUser() {
        Log.e(TAG, "removeUser: ");
        timerHandler.removeCallbacks(timerRunnable);
        timeOutHandler.removeCallbacks(timeOutRunnable);
        inCall = false;
        JSONObject jsonParam = new JSONObject();
        try {
            if (NetworkUtils.getInstance(RandomCallActivity.this).isConnectedToInternet()) {
                POST_TOKEN request = new POST_TOKEN(RandomCallActivity.this, URI.www + "api/users/remove-from-online-match-search", jsonParam, Utils.TYPE.RemoveMatch, RandomCallActivity.this, session.gettoken());
                request.execute();

                // endCall's finish argument decides; the no-gems prompt keeps the screen.
                if (!isCallStarted && finish) finish();
            } else {
                Toast.makeText(RandomCallActivity.this, getResources().getString(R.string.no_internet), Toast.LENGTH_LONG).show();
            }
        } catch (Exception e) {
            Toast.makeText(RandomCallActivity.this, getResources().getString(R.string.something_wrong), Toast.LENGTH_LONG).show();
            e.printStackTrace();
            Log.e("Exception", e.getMessage());
        }
    }

    /**
     * Reports how the call ended. userOne is the remote id and userTwo this user's id in either
     * branch, matching the roles read back from the UpdateCall and PerMinuteBilling replies.
     */
    private void callEndApi(String source) {
        Log.e(TAG, "updateTime: " + source);
        try {
            JSONObject jsonParam = new JSONObject();

            if (!remoteUserId.equals(session.getid())) {
                jsonParam.put("userOne", remoteUserId);
                jsonParam.put("userTwo", session.getid());
            } else {
                jsonParam.put("userOne", remoteUserId);
                jsonParam.put("userTwo", session.getid());
            }
            jsonParam.put("callDuration", totalSecs);

            Log.e(TAG, "startCall: isReceiver :" + isReceiver);
            if (NetworkUtils.getInstance(RandomCallActivity.this).isConnectedToInternet()) {
                // Only the caller side reports, so the server gets one end report per call.
                if (!isReceiver) {
                    POST_TOKEN request = new POST_TOKEN(RandomCallActivity.this, URI.www + "api/matches/call-end", jsonParam, Utils.TYPE.UpdateCallDuration, RandomCallActivity.this, session.gettoken());
                    request.execute();
                }
            } else {
                Toast.makeText(RandomCallActivity.this, getResources().getString(R.string.no_internet), Toast.LENGTH_LONG).show();
            }
        } catch (Exception e) {
            e.printStackTrace();
            Log.e("Exception", e.getMessage());
        }
    }

    /**
     * Charges one minute: callDuration is a fixed 60 rather than the measured time. Only the
     * caller side sends it, and the reply is handled under PerMinuteBilling.
     */
    private void perMinuteBilling() {
        JSONObject jsonParam = new JSONObject();
        try {
            if (!remoteUserId.equals(session.getid())) {
                jsonParam.put("userOne", remoteUserId);
                jsonParam.put("userTwo", session.getid());
            } else {
                jsonParam.put("userOne", remoteUserId);
                jsonParam.put("userTwo", session.getid());
            }
            jsonParam.put("callDuration", 60);
            Log.e("Time Body", String.valueOf(jsonParam));
            if (NetworkUtils.getInstance(RandomCallActivity.this).isConnectedToInternet()) {

                Log.e(TAG, "startCall: isReceiver :" + isReceiver);
                if (!isReceiver) {
                    POST_TOKEN request = new POST_TOKEN(RandomCallActivity.this, URI.www + "api/matches/update-call-duration", jsonParam, Utils.TYPE.PerMinuteBilling, RandomCallActivity.this, session.gettoken());
                    request.execute();
                }
            } else {
                Toast.makeText(RandomCallActivity.this, getResources().getString(R.string.no_internet), Toast.LENGTH_LONG).show();
            }
        } catch (Exception e) {
            Toast.makeText(RandomCallActivity.this, getResources().getString(R.string.something_wrong), Toast.LENGTH_LONG).show();
            e.printStackTrace();
            Log.e("Exception", e.getMessage());
        }
    }

    /**
     * Logs the connection and, on the caller side only, tells the server the call connected. The
     * reply arrives as UpdateCall, carrying both users' remaining gems.
     */
    private void startCall() {
        Bundle bundle = new Bundle();
        bundle.putString("action", "Call Connected");
        AnalyticsManager.logEvent("Random_Match", bundle);
        JSONObject jsonParam = new JSONObject();
        try {
            if (!remoteUserId.equals(session.getid())) {
                jsonParam.put("userOneId", remoteUserId);
                jsonParam.put("userTwoId", session.getid());
            } else {
                jsonParam.put("userOneId", remoteUserId);
                jsonParam.put("userTwoId", session.getid());
            }
            jsonParam.put("newFlow", true);
            if (NetworkUtils.getInstance(RandomCallActivity.this).isConnectedToInternet()) {

                Log.e(TAG, "startCall: isReceiver :" + isReceiver);
                if (!isReceiver) {
                    POST_TOKEN request = new POST_TOKEN(RandomCallActivity.this, URI.www + "api/matches/call-connected", jsonParam, Utils.TYPE.UpdateCall, RandomCallActivity.this, session.gettoken());
                    request.execute();
                }
            } else {
                Toast.makeText(RandomCallActivity.this, getResources().getString(R.string.no_internet), Toast.LENGTH_LONG).show();
            }
        } catch (Exception e) {
            Toast.makeText(RandomCallActivity.this, getResources().getString(R.string.something_wrong), Toast.LENGTH_LONG).show();
            e.printStackTrace();
            Log.e("Exception", e.getMessage());
        }
    }

    @Override
    public void getWebResponse(String result, Utils.TYPE type) {
        switch (type) {

            // Reply to call-connected. On 200 this user's balance is taken from userTwo and the
            // partner is sent userOne's balance as update_gems. Any other code ends the call and
            // closes the screen.
            case UpdateCall:
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    Log.e(TAG, "UpdateCall: " + jsonObject);
                    if (jsonObject.getString("messageCode").contains("200")) {
                        JSONObject userOne = jsonObject.getJSONObject("userOne");
                        JSONObject userTwo = jsonObject.getJSONObject("userTwo");
                        session.setgems(userTwo.getInt("gemsRemaining"));
                        try {
                            jsonObject.put("type", "update_gems");
                            jsonObject.put("fromUser", session.getid());
                            jsonObject.put("toUser", remoteUserId);
                            // The reply object itself is reused as the message, with type,
                            // fromUser, toUser, gemsRemaining and message added on top of the
                            // server fields.
                            jsonObject.put("gemsRemaining", userOne.getInt("gemsRemaining"));
                            jsonObject.put("message", "Update gems");
                            sendChannelMessage(String.valueOf(jsonObject));
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    } else {
                        endCall("purchase_gems_popup", true);

                    }


                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            // Reply to a one-minute charge. A 202 names a user who cannot pay; a 200 carries both
            // balances plus flags saying whether each user can afford the next two minutes.
            case PerMinuteBilling:
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    Log.e(TAG, "PerMinuteBilling: " + jsonObject);
                    if (jsonObject.getString("messageCode").contains("202")) {
                        // The "user" field holds a JSON string rather than a nested object, so it
                        // is parsed a second time.
                        JSONObject user = new JSONObject(jsonObject.getString("user"));
                        // If this user is the one who cannot pay, the call ends here. Otherwise
                        // remove_from_match makes the partner's side end its own call.
                        if (user.getString("id").equals(session.getid())) {
                            endCall("purchase_gems_popup", true);
                        } else {
                            try {
                                jsonObject.put("type", "remove_from_match");
                                jsonObject.put("fromUser", session.getid());
                                jsonObject.put("toUser", remoteUserId);
                                jsonObject.put("message", "remove_from_match");
                                sendChannelMessage(String.valueOf(jsonObject));
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    } else if (jsonObject.getString("messageCode").contains("200")) {
                        JSONObject userOne = jsonObject.getJSONObject("userOne");
                        JSONObject userTwo = jsonObject.getJSONObject("userTwo");
                        boolean userOneCoinsForNext2Min = userOne.getBoolean("coinsForNext2Min");
                        boolean userTwoCoinsForNext2Min = userTwo.getBoolean("coinsForNext2Min");
                        // userTwo is this user: a toast warns locally and the partner is told
                        // through no_coins_for_other_user.
                        if (!userTwoCoinsForNext2Min) {
                            Utils.showToast(this, "Call will be disconnected soon due to low coins");
                            try {
                                jsonObject.put("type", "no_coins_for_other_user");
                                jsonObject.put("fromUser", session.getid());
                                jsonObject.put("toUser", remoteUserId);
                                jsonObject.put("message", "no_coins_for_other_user");
                                sendChannelMessage(String.valueOf(jsonObject));
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                        // userOne is the partner: no_coins_for_user makes the partner's side show
                        // its own low-coins warning.
                        if (!userOneCoinsForNext2Min) {
                            try {
                                jsonObject.put("type", "no_coins_for_user");
                                jsonObject.put("fromUser", session.getid());
                                jsonObject.put("toUser", remoteUserId);
                                jsonObject.put("message", "no_coins_for_user");
                                sendChannelMessage(String.valueOf(jsonObject));
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                        // The same reply object is reused for each message. sendChannelMessage
                        // turns it into text at the moment of the call, so later puts that
                        // overwrite "type" do not change messages already sent.
                        session.setgems(userTwo.getInt("gemsRemaining"));

                        try {
                            jsonObject.put("type", "update_gems");
                            jsonObject.put("fromUser", session.getid());
                            jsonObject.put("toUser", remoteUserId);
                            jsonObject.put("gemsRemaining", userOne.getInt("gemsRemaining"));
                            jsonObject.put("message", "Update gems");
                            sendChannelMessage(String.valueOf(jsonObject));
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }


                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            // Reply to sending a gift. On success this user's balance is taken from senderGems and
            // the partner is sent gift_sent with the gift's image URL. The break statements in the
            // other branches skip the animation below.
            case SendGift:
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    Log.e(TAG, "SendGift: " + jsonObject);
                    jsonObject.getString("messageCode");
                    jsonObject.optString("messageCode");
                    // Only an exact "200" counts as success here, whereas the 401 check below uses
                    // contains.
                    if (jsonObject.getString("messageCode").equals("200")) {


                        Utils.showShortTimeToast(RandomCallActivity.this, "Gift sent.");
                        footerLayout.setVisibility(View.VISIBLE);
                        session.setgems(jsonObject.getInt("senderGems"));
                        try {
                            JSONObject giftMessage = new JSONObject();
                            giftMessage.put("type", "gift_sent");
                            giftMessage.put("fromUser", session.getid());
                            giftMessage.put("toUser", remoteUserId);
                            giftMessage.put("message", "Gift Sent");
                            giftMessage.put("giftUrl", selectedGiftImageUrl);
                            sendChannelMessage(String.valueOf(giftMessage));
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                    } else if (jsonObject.getString("messageCode").contains("401")) {
                        Toast.makeText(RandomCallActivity.this, "Session Expired,Login again", Toast.LENGTH_LONG).show();
                        session.setIsLoggedIn(false);
                        Utils.signOut(this);
                        break;
                    } else {
                        Utils.showShortTimeToast(RandomCallActivity.this, getResources().getString(R.string.something_wrong));
                        break;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    break;
                }
                // the gift animation is shown only after a successful send
                try {

                    // A URL containing ".json" is played as a Lottie animation once it has loaded;
                    // any other URL is loaded into giftSentIv as an image.
                    if (selectedGiftImageUrl.contains(".json")) {
                        LottieCompositionFactory.fromUrl(this, selectedGiftImageUrl).addListener(composition -> {
                            giftSentAnim.setComposition(composition);
                            giftSentAnim.setVisibility(View.VISIBLE);
                            giftSentAnim.playAnimation();

                        });
                    } else {
                        Glide.with(RandomCallActivity.this).load(selectedGiftImageUrl).into(giftSentIv);
                        giftSentIv.setVisibility(View.VISIBLE);
                    }

                    // After 3000 ms all gift overlays are hidden and the animation stopped,
                    // including giftReceivedIv, which this branch did not show.
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            giftSentAnim.setVisibility(View.GONE);
                            giftReceivedIv.setVisibility(View.GONE);
                            giftSentIv.setVisibility(View.GONE);
                            giftSentAnim.cancelAnimation();
                        }
                    }, 3000);
                } catch (Exception e) {

                }
                break;


            // Match reply. 200 means a partner was found and this side becomes caller. 201 means
            // this user is now waiting in its own room. 202 means not enough gems. 401 means the
            // session expired.
            case CreateMatch:
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    if (jsonObject.getString("messageCode").equals("200")) {
                        isRemoteVideoConnected = false;
                        messagesModelList.clear();
                        nullifyConnectedViewsAndValues();
                        // The "user" field is a JSON string and is parsed separately.
                        JSONObject matchedUser = new JSONObject(jsonObject.getString("user"));
                        try {
                            imageObject = new JSONObject(matchedUser.getString("profileImage"));
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        remoteUserId = matchedUser.getString("_id");
                        localUserId = session.getid();
                        connectedUserName.setText(matchedUser.getString("name"));
                        connectedUserLoveTv.setText(matchedUser.getString("love"));
                        connectedUserLocationTv.setText(matchedUser.getString("country"));
                        startTime = SystemClock.uptimeMillis();
                        layoutUserInfo.setVisibility(View.VISIBLE);

                        //ADJUST VISIBILITY OF ADD FRIEND ICON
                        if (session.get_friendlist().contains(remoteUserId)) {
                            isFriend = true;
                            addFriendIv.setVisibility(View.VISIBLE);
                            friendRequestSentLayout.setVisibility(View.GONE);
                            addFriendIv.setImageDrawable(getResources().getDrawable(R.drawable.ic_friend_new));
                        } else {
                            isFriend = false;
                            addFriendIv.setVisibility(View.VISIBLE);
                            friendRequestSentLayout.setVisibility(View.GONE);
                            addFriendIv.setImageDrawable(getResources().getDrawable(R.drawable.ic_add_friend_new));
                        }


                        // jsonObjectMatch is the payload the partner needs to join: caller details
                        // plus the userTwo token and uid and the shared channel. data_object is
                        // built as well, but it is jsonObjectMatch that is sent.
                        try {
                            JSONObject data_object = new JSONObject();
                            JSONObject jsonObjectMatch = new JSONObject();
                            data_object.put("type", "join_room");
                            data_object.put("fromUser", session.getid());
                            data_object.put("toUser", remoteUserId);
                            data_object.put("roomId", matchedUser.getString("roomId"));
                            data_object.put("randomCall", true);
                            data_object.put("ignoreNotification", true);
                            jsonObjectMatch.put("callerName", session.getname());
                            jsonObjectMatch.put("callerCountry", session.getcountry());
                            jsonObjectMatch.put("callerLove", session.getLove());
                            jsonObjectMatch.put("callerProfilePic", session.getprofileimage());
                            jsonObjectMatch.put("callerUsername", session.getusername());
                            jsonObjectMatch.put("callerid", session.getid());
                            jsonObjectMatch.put("type", "join_room");
                            jsonObjectMatch.put("token", jsonObject.getString("userTwoToken"));
                            jsonObjectMatch.put("channel", jsonObject.getString("channel"));
                            jsonObjectMatch.put("uid", jsonObject.getInt("userTwoUniqueId"));
                            jsonObjectMatch.put("tokenRtm", jsonObject.getString("tokenRtm"));

                            // Leaves the search channel named by this user's own roomId before
                            // joining the partner's room, so signalling messages go only to the
                            // matched pair.
                            if (mRtmChannel != null) {
                                mRtmChannel.leave(null);
                            }
                            // Once the screen is finishing, the partner's room is not joined.
                            if (!finish) createAndJoinChannel(matchedUser.getString("roomId"));

                            // The photo comes from imageObject's url, or the placeholder when
                            // imageObject is null.
                            updateUi(matchedUser.getString("name"), matchedUser.getString("country"), matchedUser.getString("love"), imageObject == null ? userPlaceholderUrl : imageObject.getString("url"), matchedUser.getString("userName"));
                            // The caller joins RTC with the userOne token and uid; the partner
                            // uses the userTwo credentials sent in jsonObjectMatch.
                            startNewCall(jsonObject.getString("userOneToken"), jsonObject.getString("channel"), jsonObject.getInt("userOneUniqueId"), jsonObject.getString("tokenRtm"));
                            data_object.put("data", jsonObjectMatch);
                            // The 200 ms delay gives the channel join started above time to run
                            // before join_room is sent. If the send still fails,
                            // sendChannelMessage only logs it. The finish check drops the send
                            // once the screen is closing.
                            new Handler().postDelayed(() -> {
                                if (!finish) {
                                    try {
                                        sendChannelMessage(String.valueOf(jsonObjectMatch));

                                        //ADJUST VISIBILITY OF ADD FRIEND ICON
                                        if (session.get_friendlist().contains(remoteUserId)) {
                                            isFriend = true;
                                            addFriendIv.setVisibility(View.VISIBLE);
                                            friendRequestSentLayout.setVisibility(View.GONE);
                                            addFriendIv.setImageDrawable(getResources().getDrawable(R.drawable.ic_friend_new));
                                        } else {
                                            isFriend = false;
                                            addFriendIv.setVisibility(View.VISIBLE);
                                            friendRequestSentLayout.setVisibility(View.GONE);
                                            addFriendIv.setImageDrawable(getResources().getDrawable(R.drawable.ic_add_friend_new));
                                        }
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }

                                } else {
                                    Log.e("Finish", "Destroyed");
                                }
                            }, 200);
                            // Starts the 4000 ms watchdog; onFirstRemoteVideoDecoded cancels it
                            // once the partner's video appears.
                            connectionFailedHandler.postDelayed(connectionFailedRunnable, 4000);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    } else if (jsonObject.getString("messageCode").contains("201")) {
                        // isOpen is set again here because onStop clears it. Without it, the
                        // timeout below would not end a search that started after the screen
                        // returned to the foreground.
                        isOpen = true;
                        Toast.makeText(this, "Searching User...", Toast.LENGTH_LONG).show();
                        timeOutHandler = new Handler();
                        // After 20000 ms the search ends and the screen closes, but only if no
                        // call has started and the screen has not been stopped. The toast asks the
                        // user to try later for Global searches, and suggests a broader filter
                        // otherwise.
                        timeOutRunnable = () -> {
                            if (!inCall) {
                                if (isOpen) {
                                    endCall("Timer Completed", true);
                                    if (locationValue.equals("Global"))
                                        Toast.makeText(this, "No user found,please try again later.", Toast.LENGTH_SHORT).show();
                                    else
                                        Toast.makeText(this, "No user found,change to a broader filter.", Toast.LENGTH_SHORT).show();


                                    Log.e(TAG, "timer completed.");
                                }
                            } else {
                                Log.e(TAG, "in-call time completed." + inCall);
                            }
                        };
                        timeOutHandler.postDelayed(timeOutRunnable, 20000);
                    } else if (jsonObject.getString("messageCode").contains("202")) {
                        purchase_gems_popup();
                        // The screen stays for the prompt; closing it ends the call and the screen.
                        endCall("No Gems", false);
                    } else if (jsonObject.getString("messageCode").contains("401")) {
                        Toast.makeText(RandomCallActivity.this, "Session Expired,Login again", Toast.LENGTH_LONG).show();
                        session.setIsLoggedIn(false);
                        Utils.signOut(this);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            // Reply to a friend request. 301 restores the button. 200 and 302 show the "request
            // sent" state. 304 switches to the friend icon. 401 signs out. Any other code restores
            // the button.
            case AddFriend:
                try {
                    Utils.hideLoading();
                    JSONObject jsonObject = new JSONObject(result);
                    if (jsonObject.getString("messageCode").contains("301")) {
                        Toast.makeText(RandomCallActivity.this, "Invalid username", Toast.LENGTH_LONG).show();

                        addFriendIv.setVisibility(View.VISIBLE);
                        friendRequestSentLayout.setVisibility(View.GONE);
                    } else if (jsonObject.getString("messageCode").contains("200")) {
                        Utils.showShortTimeToast(this, "Friend request has been sent.");
                        try {
                            jsonObject.put("type", "friend_request");
                            jsonObject.put("fromUser", session.getid());
                            jsonObject.put("toUser", remoteUserId);
                            // The new request's _id from the reply is passed on as requestId,
                            // which the partner needs to accept it.
                            jsonObject.put("requestId", jsonObject.getString("_id"));
                            jsonObject.put("message", "Request Send");
                            sendChannelMessage(String.valueOf(jsonObject));
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                        addFriendIv.setVisibility(View.GONE);
                        friendRequestSentLayout.setVisibility(View.VISIBLE);
                        addFriendProgressBar.setVisibility(View.GONE);
                    } else if (jsonObject.getString("messageCode").contains("302")) {
                        Utils.showShortTimeToast(this, "Friend request already sent.");
                        addFriendIv.setVisibility(View.GONE);
                        friendRequestSentLayout.setVisibility(View.VISIBLE);
                        addFriendProgressBar.setVisibility(View.GONE);
                    } else if (jsonObject.getString("messageCode").contains("304")) {
                        Utils.showShortTimeToast(this, "User already added as friend.");
                        isFriend = true;
                        addFriendIv.setImageDrawable(getResources().getDrawable(R.drawable.ic_friend_new));
                        addFriendIv.setVisibility(View.VISIBLE);
                        friendRequestSentLayout.setVisibility(View.GONE);
                        addFriendProgressBar.setVisibility(View.GONE);
                    } else if (jsonObject.getString("messageCode").contains("401")) {
                        Toast.makeText(RandomCallActivity.this, getResources().getString(R.string.session_expired), Toast.LENGTH_LONG).show();
                        session.setIsLoggedIn(false);
                        Utils.signOut(this);
                    } else {
                        addFriendIv.setVisibility(View.VISIBLE);
                        friendRequestSentLayout.setVisibility(View.GONE);
                        Toast.makeText(RandomCallActivity.this, getResources().getString(R.string.something_wrong), Toast.LENGTH_LONG).show();
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;

            // Reply to sending love. On 200 the love button stays hidden for the rest of this
            // call, the partner's shown count goes up by one and the sender animation plays for
            // 3000 ms.
            case SendLove:
                try {
                    sendLoveProgressBar.setVisibility(View.GONE);
                    JSONObject jsonObject = new JSONObject(result);
                    if (jsonObject.getString("messageCode").equals("200")) {
                        sendLoveIv.setVisibility(View.GONE);
                        Utils.showShortTimeToast(this, "Love Sent.");
                        // Worked example: a shown count of "12" becomes "13". If the text is not a
                        // whole number, parseInt throws and the catch below only prints it.
                        remoteUserLoveTv.setText(String.valueOf(Integer.parseInt(remoteUserLoveTv.getText().toString()) + 1));
                        giftSenderAnim.playAnimation();
                        giftSenderAnim.setVisibility(View.VISIBLE);
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                giftSenderAnim.setVisibility(View.GONE);
                                giftSenderAnim.cancelAnimation();
                            }
                        }, 3000);
                    } else if (jsonObject.getString("messageCode").contains("401")) {
                        Toast.makeText(RandomCallActivity.this, "Session Expired,Login again", Toast.LENGTH_LONG).show();
                        session.setIsLoggedIn(false);
                        Utils.signOut(this);
                    } else {
                        sendLoveIv.setVisibility(View.VISIBLE);
                        Utils.showShortTimeToast(RandomCallActivity.this, getResources().getString(R.string.something_wrong));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            // Reply with coin offers. An offer is kept only when its currency symbol matches the
            // substring found in the stored local country, for example the rupee symbol with a
            // country containing "india"; offers in any other currency are dropped.
            case GetGemsOffers:
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    if (jsonObject.getString("messageCode").equals("200")) {
                        JSONArray gemsConfigs = jsonObject.getJSONArray("gemsConfigs");
                        for (int i = 0; i < gemsConfigs.length(); i++) {
                            GemsModel model = new GemsModel();
                            JSONObject getGems = gemsConfigs.getJSONObject(i);
                            if (getGems.getString("currency").equalsIgnoreCase("₹") && session.get_localCountry().toLowerCase().contains("india")) {
                                model.setActualPrice(getGems.getString("actualPrice"));
                                model.setOfferPrice(getGems.getString("offerPrice"));
                                model.setCurrency(getGems.getString("currency"));
                                model.setActualGemsCount(getGems.getString("actualGemsCount"));
                                model.setOfferGemsCount(getGems.getString("offerGemsCount"));
                                model.setDiscount(getGems.getString("discount"));
                                model.setOfferEndTime(getGems.getString("offerEndTime"));
                                model.setImage(getGems.getString("image"));
                                model.setProductId(getGems.getString("productId"));
                                gemsModelList.add(model);
                            } else if (getGems.getString("currency").equalsIgnoreCase("$") && session.get_localCountry().toLowerCase().contains("united states")) {
                                model.setActualPrice(getGems.getString("actualPrice"));
                                model.setOfferPrice(getGems.getString("offerPrice"));
                                model.setCurrency(getGems.getString("currency"));
                                model.setActualGemsCount(getGems.getString("actualGemsCount"));
                                model.setOfferGemsCount(getGems.getString("offerGemsCount"));
                                model.setDiscount(getGems.getString("discount"));
                                model.setOfferEndTime(getGems.getString("offerEndTime"));
                                model.setImage(getGems.getString("image"));
                                model.setProductId(getGems.getString("productId"));
                                gemsModelList.add(model);
                            } else if (getGems.getString("currency").equalsIgnoreCase("£") && session.get_localCountry().toLowerCase().contains("united kingdom")) {
                                model.setActualPrice(getGems.getString("actualPrice"));
                                model.setOfferPrice(getGems.getString("offerPrice"));
                                model.setCurrency(getGems.getString("currency"));
                                model.setActualGemsCount(getGems.getString("actualGemsCount"));
                                model.setOfferGemsCount(getGems.getString("offerGemsCount"));
                                model.setDiscount(getGems.getString("discount"));
                                model.setOfferEndTime(getGems.getString("offerEndTime"));
                                model.setImage(getGems.getString("image"));
                                model.setProductId(getGems.getString("productId"));
                                gemsModelList.add(model);
                            } else if (getGems.getString("currency").equalsIgnoreCase("€") && session.get_localCountry().toLowerCase().contains("germany")) {
                                model.setActualPrice(getGems.getString("actualPrice"));
                                model.setOfferPrice(getGems.getString("offerPrice"));
                                model.setCurrency(getGems.getString("currency"));
                                model.setActualGemsCount(getGems.getString("actualGemsCount"));
                                model.setOfferGemsCount(getGems.getString("offerGemsCount"));
                                model.setDiscount(getGems.getString("discount"));
                                model.setOfferEndTime(getGems.getString("offerEndTime"));
                                model.setImage(getGems.getString("image"));
                                model.setProductId(getGems.getString("productId"));
                                gemsModelList.add(model);
                            } else if (getGems.getString("currency").equalsIgnoreCase("₱") && session.get_localCountry().toLowerCase().contains("mexico")) {
                                model.setActualPrice(getGems.getString("actualPrice"));
                                model.setOfferPrice(getGems.getString("offerPrice"));
                                model.setCurrency(getGems.getString("currency"));
                                model.setActualGemsCount(getGems.getString("actualGemsCount"));
                                model.setOfferGemsCount(getGems.getString("offerGemsCount"));
                                model.setDiscount(getGems.getString("discount"));
                                model.setOfferEndTime(getGems.getString("offerEndTime"));
                                model.setImage(getGems.getString("image"));
                                model.setProductId(getGems.getString("productId"));
                                gemsModelList.add(model);
                            } else if (getGems.getString("currency").equalsIgnoreCase("฿") && session.get_localCountry().toLowerCase().contains("thailand")) {
                                model.setActualPrice(getGems.getString("actualPrice"));
                                model.setOfferPrice(getGems.getString("offerPrice"));
                                model.setCurrency(getGems.getString("currency"));
                                model.setActualGemsCount(getGems.getString("actualGemsCount"));
                                model.setOfferGemsCount(getGems.getString("offerGemsCount"));
                                model.setDiscount(getGems.getString("discount"));
                                model.setOfferEndTime(getGems.getString("offerEndTime"));
                                model.setImage(getGems.getString("image"));
                                model.setProductId(getGems.getString("productId"));
                                gemsModelList.add(model);
                            } else if (getGems.getString("currency").equalsIgnoreCase("Rp") && session.get_localCountry().toLowerCase().contains("pakistan")) {
                                model.setActualPrice(getGems.getString("actualPrice"));
                                model.setOfferPrice(getGems.getString("offerPrice"));
                                model.setCurrency(getGems.getString("currency"));
                                model.setActualGemsCount(getGems.getString("actualGemsCount"));
                                model.setOfferGemsCount(getGems.getString("offerGemsCount"));
                                model.setDiscount(getGems.getString("discount"));
                                model.setOfferEndTime(getGems.getString("offerEndTime"));
                                model.setImage(getGems.getString("image"));
                                model.setProductId(getGems.getString("productId"));
                                gemsModelList.add(model);
                            }

                        }
                        gemsAdapter.notifyDataSetChanged();
                        Log.e(TAG, "Country " + session.get_localCountry());
                    } else if (jsonObject.getString("messageCode").contains("401")) {
                        Toast.makeText(RandomCallActivity.this, "Session Expired,Login again", Toast.LENGTH_LONG).show();
                        session.setIsLoggedIn(false);
                        Utils.signOut(this);
                    }


                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            // Reply with the gift catalogue. The list is cleared first, and only entries whose
            // giftType is RANDOM, ignoring case, are kept for this screen.
            case GetGift:
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    if (jsonObject.getString("messageCode").equals("200")) {
                        giftModelList.clear();
                        JSONArray giftsConfigs = jsonObject.getJSONArray("giftsConfigs");
                        for (int i = 0; i < giftsConfigs.length(); i++) {
                            GiftModel model = new GiftModel();
                            JSONObject gift = giftsConfigs.getJSONObject(i);
                            model.setId(gift.getString("_id"));
                            model.setGems(gift.getInt("gems"));
                            model.setDescription(gift.getString("description"));
                            model.setName(gift.getString("name"));
                            model.setImage(gift.getString("giftsConfigImage"));
                            model.setSuperlove(gift.getInt("superLove"));
                            if (gift.getString("giftType").equalsIgnoreCase("RANDOM"))
                                giftModelList.add(model);
                        }
                        giftsAdapter.notifyDataSetChanged();
                    } else if (jsonObject.getString("messageCode").contains("401")) {
                        Toast.makeText(RandomCallActivity.this, "Session Expired,Login again", Toast.LENGTH_LONG).show();
                        session.setIsLoggedIn(false);
                        Utils.signOut(this);
                    } else {
                        Utils.showShortTimeToast(RandomCallActivity.this, getResources().getString(R.string.something_wrong));
                    }


                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            // Reply to a report. Success closes the report popup, which also clears the dim, then
            // ends the call and closes the screen.
            case ReportUser:
                try {
                    Utils.hideLoading();
                    JSONObject jsonObject = new JSONObject(result);
                    if (jsonObject.getString("messageCode").equals("200")) {

                        popup_report.dismiss();
                        Toast.makeText(RandomCallActivity.this, "Reported Successfully.", Toast.LENGTH_LONG).show();
                        endCall("ReportUser", true);
                    } else if (jsonObject.getString("messageCode").contains("401")) {
                        Toast.makeText(RandomCallActivity.this, "Session Expired,Login again", Toast.LENGTH_LONG).show();
                        session.setIsLoggedIn(false);
                        Utils.signOut(this);
                    } else {
                        Utils.showShortTimeToast(RandomCallActivity.this, getResources().getString(R.string.something_wrong));
                    }


                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;

        }
    }

    /**
     * Credits a fixed 5 gems for a watched ad through the gems history endpoint, with a loading
     * dialog shown while the request runs.
     */
    private void AddAdGems() {
        type_purchase.put("Rewarded Video", "Viewed");
        type_purchase.put("Coins", 5);
        type_purchase.put("Amount Paid", 0);
        type_purchase.put("Description", "Earned by watching video.");
        //body
        JSONObject jsonParam = new JSONObject();
        try {
            jsonParam.put("gems", 5);
            jsonParam.put("debit", false);
            jsonParam.put("category", "Payment");
            jsonParam.put("description", "Amount paid: " + 0 + " " + "Earned by watching video.");
            jsonParam.put("image", "https://www.iconsdb.com/icons/preview/green/video-play-xxl.png");
            if (NetworkUtils.getInstance(RandomCallActivity.this).isConnectedToInternet()) {
                POST_TOKEN loginTask = new POST_TOKEN(RandomCallActivity.this, URI.www + "api/gems-history", jsonParam, Utils.TYPE.EarnCoins, RandomCallActivity.this, session.gettoken());
                Utils.showLoading(RandomCallActivity.this, getResources().getString(R.string.logging_in), false);
                loginTask.execute();

            } else {
                Toast.makeText(RandomCallActivity.this, getResources().getString(R.string.no_internet), Toast.LENGTH_LONG).show();
            }
        } catch (Exception e) {
            Utils.hideLoading();
            Toast.makeText(RandomCallActivity.this, getResources().getString(R.string.something_wrong), Toast.LENGTH_LONG).show();
            e.printStackTrace();
            Log.e("Exception", e.getMessage());
        }
    }


    /**
     * Attaches the local preview first, then joins the RTC channel with the given token and uid.
     * tokenRtm is accepted but not used here.
     */
    private void startNewCall(String token, String channel, int uid, String tokenRtm) {

        setupLocalVideo();
        joinChannel(token, channel, uid);
    }


    /**
     * Posted to the UI thread because it adds a view. setZOrderMediaOverlay keeps the local
     * SurfaceView drawn above the remote one, and uid 0 in the canvas means the local user.
     */
    private void setupLocalVideo() {
        runOnUiThread(() -> {
            localVideoView = RtcEngine.CreateRendererView(getBaseContext());
            localVideoView.setZOrderMediaOverlay(true);
            localVideoContainer.addView(localVideoView);
            mRtcEngine.setupLocalVideo(new VideoCanvas(localVideoView, VideoCanvas.RENDER_MODE_HIDDEN, 0));
        });

    }

    /**
     * Each remote renderer is tagged with its uid, and a uid that already has a child in the
     * container is skipped, so a repeated first-frame event does not add a second view.
     */
    private void setupRemoteVideo(int uid) {
        int count = remoteVideoContainer.getChildCount();
        View view = null;
        for (int i = 0; i < count; i++) {
            View v = remoteVideoContainer.getChildAt(i);
            if (v.getTag() instanceof Integer && ((int) v.getTag()) == uid) {
                view = v;
            }
        }
        if (view != null) {
            return;
        }

        remoteVideoView = RtcEngine.CreateRendererView(getBaseContext());
        remoteVideoContainer.addView(remoteVideoView);
        mRtcEngine.setupRemoteVideo(new VideoCanvas(remoteVideoView, VideoCanvas.RENDER_MODE_HIDDEN, uid));
        remoteVideoView.setTag(uid);
    }

    /**
     * Token and channel are trimmed, so stray whitespace in the server values does not reach the
     * join call.
     */
    private void joinChannel(String token, String channel, int uid) {
        Log.e("RTC channel", channel);
        Log.e("RTC uid", String.valueOf(uid));
        mRtcEngine.joinChannel(token.trim(), channel.trim(), "Extra Optional Data", uid);
    }

    /**
     * Sends text to the current RTM channel. mRtmChannel must already be set by
     * createAndJoinChannel, and delivery failures are only logged.
     */
    private void sendChannelMessage(String text) {
        RtmMessage rtmMessage = mRtmClient.createMessage();
        rtmMessage.setText(text);
        Log.e("Message", text);
        mRtmChannel.sendMessage(rtmMessage, new ResultCallback<Void>() {
            @Override
            public void onSuccess(Void aVoid) {
                Log.e("RandomCallActivity", "onSuccess: " + "MESSAGE SENT");
            }

            @Override
            public void onFailure(ErrorInfo errorInfo) {
                int errorCode = errorInfo.getErrorCode();

                RandomCallActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        switch (errorCode) {
                            case RtmStatusCode.ChannelMessageError.CHANNEL_MESSAGE_ERR_FAILURE:
                                Log.e("RandomCallActivity", "onRtmMessage: FAILED TO DELIVER MESSAGE");
                                break;
                            case 2:

                                Log.e("RandomCallActivity", "onRtmMessage: MESSAGE ERROR TIMEOUT");
                                break;
                        }
                    }
                });
            }
        });
    }

    /**
     * Safe to call before initEngine has created the engine, since a null engine is skipped.
     */
    private void leaveChannel() {
        if (mRtcEngine != null) {
            Log.e("RandomCallActivity", "onRtmMessage: LEFT CHANNEL");
            mRtcEngine.leaveChannel();
        }
    }

    /**
     * The gem check has already been done by the gift adapter's click handler. The server reply
     * arrives as SendGift and carries the sender's new balance.
     */
    private void sendGift(String receiver, int superLove, int gems) {
        JSONObject jsonParam = new JSONObject();

        try {
            jsonParam.put("receiver", receiver);
            jsonParam.put("superLove", superLove);
            jsonParam.put("gems", gems);
            Log.e("Body", String.valueOf(jsonParam));
            if (NetworkUtils.getInstance(RandomCallActivity.this).isConnectedToInternet()) {
                POST_TOKEN request = new POST_TOKEN(RandomCallActivity.this, URI.www + "api/gifts-history", jsonParam, Utils.TYPE.SendGift, RandomCallActivity.this, session.gettoken());
                request.execute();
            } else {
                Toast.makeText(RandomCallActivity.this, getResources().getString(R.string.no_internet), Toast.LENGTH_LONG).show();
            }
        } catch (Exception e) {
            Toast.makeText(RandomCallActivity.this, getResources().getString(R.string.something_wrong), Toast.LENGTH_LONG).show();
            e.printStackTrace();
            Log.e("Exception", e.getMessage());
        }
    }

    /**
     * The reply is handled under GetGift in getWebResponse.
     */
    private void getGifts() {
        try {
            if (NetworkUtils.getInstance(RandomCallActivity.this).isConnectedToInternet()) {
                GET_TOKEN request = new GET_TOKEN(RandomCallActivity.this, URI.www + "api/gifts-config", Utils.TYPE.GetGift, RandomCallActivity.this, session.gettoken());
                request.execute();
            } else {
                Toast.makeText(RandomCallActivity.this, getResources().getString(R.string.no_internet), Toast.LENGTH_LONG).show();
            }
        } catch (Exception e) {
            Toast.makeText(RandomCallActivity.this, getResources().getString(R.string.something_wrong), Toast.LENGTH_LONG).show();
            e.printStackTrace();
            Log.e("Exception", e.getMessage());
        }
    }

    /**
     * The reply is handled under GetGemsOffers in getWebResponse.
     */
    private void getGems() {
        try {
            if (NetworkUtils.getInstance(RandomCallActivity.this).isConnectedToInternet()) {
                GET_TOKEN request = new GET_TOKEN(RandomCallActivity.this, URI.www + "api/gems-config", Utils.TYPE.GetGemsOffers, RandomCallActivity.this, session.gettoken());
                request.execute();
            } else {
                Toast.makeText(RandomCallActivity.this, getResources().getString(R.string.no_internet), Toast.LENGTH_LONG).show();
            }
        } catch (Exception e) {
            Toast.makeText(RandomCallActivity.this, getResources().getString(R.string.something_wrong), Toast.LENGTH_LONG).show();
            e.printStackTrace();
            Log.e("Exception", e.getMessage());
        }
    }


    /**
     * One popup switches between two lists in the same RecyclerView: gifts in a 4-column grid, and
     * coin offers in a 3-column grid after the coins row is tapped. goBack returns to gifts. The
     * root is dimmed to 0.7 until the popup closes.
     */
    private void showGiftsPopup() {
        LayoutInflater inflater = (LayoutInflater) getBaseContext().getSystemService(LAYOUT_INFLATER_SERVICE);
        View popupView = inflater.inflate(R.layout.popup_gifts, null, false);
        popup_gifts = new PopupWindow(popupView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        popup_gifts.setTouchable(true);
        popup_gifts.setFocusable(true);
        popup_gifts.setOutsideTouchable(false);

        View outSide = popupView.findViewById(R.id.outSide);
        View purchaseCoins = popupView.findViewById(R.id.purchaseCoins);
        coinsLayout = popupView.findViewById(R.id.coinsLayout);
        View goBack = popupView.findViewById(R.id.goBack);

        coinsCountTv = popupView.findViewById(R.id.coinsCountTv);
        coinsCountTv.setText(String.valueOf(session.getgems()));

        Utils.applyDim(root, 0.7f);

        outSide.setOnClickListener(view -> popup_gifts.dismiss());
        coinsLayout.setOnClickListener(view -> {
            Bundle bundle = new Bundle();
            bundle.putString("action", "Coins");
            AnalyticsManager.logEvent("Video_Call_Screen", bundle);
            RecyclerView giftsRcv = popupView.findViewById(R.id.giftsRcv);
            GridLayoutManager gridLayoutManager = new GridLayoutManager(this, 3, LinearLayoutManager.VERTICAL, false);
            giftsRcv.setItemAnimator(new DefaultItemAnimator());
            giftsRcv.setLayoutManager(gridLayoutManager);
            giftsRcv.setAdapter(gemsAdapter);
            purchaseCoins.setVisibility(View.GONE);
            goBack.setVisibility(View.VISIBLE);
        });
        goBack.setOnClickListener(view -> {
            RecyclerView giftsRcv = popupView.findViewById(R.id.giftsRcv);
            GridLayoutManager gridLayoutManager = new GridLayoutManager(this, 4, LinearLayoutManager.VERTICAL, false);
            giftsRcv.setItemAnimator(new DefaultItemAnimator());
            giftsRcv.setLayoutManager(gridLayoutManager);
            giftsRcv.setAdapter(giftsAdapter);
            purchaseCoins.setVisibility(View.VISIBLE);
            goBack.setVisibility(View.GONE);
        });
        // Clicking goBack in code sets the popup's starting state to the gift list, with the
        // purchase row visible.
        goBack.performClick();

        popup_gifts.setOnDismissListener(() -> Utils.clearDim(root));


        popup_gifts.showAtLocation(popupView, Gravity.BOTTOM, 0, 0);


    }

    /**
     * The two rows behave like one radio group: tapping either row checks its button and clears
     * the other.
     */
    public void report_popup(String userId) {

        LayoutInflater inflater = (LayoutInflater) getBaseContext().getSystemService(LAYOUT_INFLATER_SERVICE);
        View popupView = inflater.inflate(R.layout.popup_report, null, false);
        RelativeLayout layout_harrasment = popupView.findViewById(R.id.layout_harrasment);
        RelativeLayout layout_nudity = popupView.findViewById(R.id.layout_nudity);
        TextView cancel = popupView.findViewById(R.id.cancle);
        RadioButton harassRb = popupView.findViewById(R.id.harassRb);
        RadioButton nudityRb = popupView.findViewById(R.id.nudityRb);
        TextView reportTv = popupView.findViewById(R.id.report);

        harassRb.setChecked(false);
        nudityRb.setChecked(false);

        popup_report = new PopupWindow(popupView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        popup_report.setTouchable(true);
        popup_report.setFocusable(true);
        Utils.applyDim(root, 0.7f);
        popup_report.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                Utils.clearDim(root);
            }
        });

        layout_harrasment.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                harassRb.setChecked(true);
                nudityRb.setChecked(false);
            }
        });
        layout_nudity.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                harassRb.setChecked(false);
                nudityRb.setChecked(true);
            }
        });
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                popup_report.dismiss();
            }
        });

        reportTv.setOnClickListener(view -> {
            Bundle bundle = new Bundle();
            bundle.putString("action", "User Report");
            AnalyticsManager.logEvent("Video_Call_Screen", bundle);
            // With nothing chosen, only a toast is shown. Harassment is checked first, but the row
            // handlers keep at most one button checked.
            if (!harassRb.isChecked() && !nudityRb.isChecked()) {
                Toast.makeText(this, "Please select an option to report", Toast.LENGTH_LONG).show();
            } else if (harassRb.isChecked()) {
                report_user(userId, "HARASSMENT");
            } else {
                report_user(userId, "NUDITY");
            }
        });

        popup_report.showAtLocation(popupView, Gravity.CENTER, 0, 0);


    }

    /**
     * Sends the report with a loading dialog; the ReportUser case in getWebResponse hides it and
     * ends the call on success.
     */
    private void report_user(String userId, String type) {
        JSONObject jsonParam = new JSONObject();
        try {
            jsonParam.put("user", userId);
            jsonParam.put("type", type);
            jsonParam.put("comments", "Report");
            Log.e("Report", String.valueOf(jsonParam));
            if (NetworkUtils.getInstance(RandomCallActivity.this).isConnectedToInternet()) {
                POST_TOKEN request = new POST_TOKEN(RandomCallActivity.this, URI.www + "api/users/report", jsonParam, Utils.TYPE.ReportUser, RandomCallActivity.this, session.gettoken());
                Utils.showLoading(RandomCallActivity.this, getResources().getString(R.string.please_wait), false);
                request.execute();
            } else {
                Toast.makeText(RandomCallActivity.this, getResources().getString(R.string.no_internet), Toast.LENGTH_LONG).show();
            }
        } catch (Exception e) {
            Utils.hideLoading();
            Toast.makeText(RandomCallActivity.this, getResources().getString(R.string.something_wrong), Toast.LENGTH_LONG).show();
            e.printStackTrace();
            Log.e("Exception", e.getMessage());
        }
    }

    /**
     * Updates the UI to "friends" and sends req_accepted to the partner before the server request
     * runs, so the partner's side switches to the friend icon even if the request later fails.
     */
    private void setFriendRequestStatus(String status, String requestId) {
        Log.e(TAG, "setFriendRequestStatus: " + status);
        Log.e(TAG, "setFriendRequestStatus: " + requestId);
        JSONObject jsonParam = new JSONObject();
        try {
            jsonParam.put("status", status);

            if (NetworkUtils.getInstance(RandomCallActivity.this).isConnectedToInternet()) {
                POST_TOKEN request = new POST_TOKEN(RandomCallActivity.this, URI.www + "api/friends/update/request/" + requestId, jsonParam, Utils.TYPE.RequestStatus, RandomCallActivity.this, session.gettoken());
                isFriend = true;
                friendRequestReceivedLayout.setVisibility(View.GONE);
                addFriendIv.setImageDrawable(getResources().getDrawable(R.drawable.ic_friend_new));
                addFriendIv.setVisibility(View.VISIBLE);

                JSONObject jsonObject = new JSONObject();
                try {
                    jsonObject.put("type", "req_accepted");
                    sendChannelMessage(String.valueOf(jsonObject));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                request.execute();


            } else {
                Toast.makeText(RandomCallActivity.this, getResources().getString(R.string.no_internet), Toast.LENGTH_LONG).show();
            }
        } catch (Exception e) {
            Utils.hideLoading();
            Toast.makeText(RandomCallActivity.this, getResources().getString(R.string.something_wrong), Toast.LENGTH_LONG).show();
            e.printStackTrace();
            Log.e("Exception", e.getMessage());
        }
    }

    /**
     * Hides the love button and shows progress until the SendLove reply arrives. When there is no
     * network, the progress bar and the hidden button stay as they are.
     */
    private void sendLove(String receiver) {
        JSONObject jsonParam = new JSONObject();
        sendLoveProgressBar.setVisibility(View.VISIBLE);
        sendLoveIv.setVisibility(View.INVISIBLE);
        try {
            jsonParam.put("receiver", receiver);

            Log.e("Love Object", String.valueOf(jsonParam));
            if (NetworkUtils.getInstance(RandomCallActivity.this).isConnectedToInternet()) {
                POST_TOKEN request = new POST_TOKEN(RandomCallActivity.this, URI.www + "api/love-history", jsonParam, Utils.TYPE.SendLove, RandomCallActivity.this, session.gettoken());
                request.execute();
            } else {
                Toast.makeText(RandomCallActivity.this, getResources().getString(R.string.no_internet), Toast.LENGTH_LONG).show();
            }
        } catch (Exception e) {
            Toast.makeText(RandomCallActivity.this, getResources().getString(R.string.something_wrong), Toast.LENGTH_LONG).show();
            e.printStackTrace();
            Log.e("Exception", e.getMessage());
        }
    }

    /**
     * The partner's username goes into the request path, and the body is an empty JSON object.
     */
    private void addUsername(String remoteUserName) {
        addFriendProgressBar.setVisibility(View.VISIBLE);
        addFriendIv.setVisibility(View.INVISIBLE);
        JSONObject jsonParam = new JSONObject();
        try {
            if (NetworkUtils.getInstance(RandomCallActivity.this).isConnectedToInternet()) {
                POST_TOKEN request = new POST_TOKEN(RandomCallActivity.this, URI.www + "api/friends/add/" + remoteUserName, jsonParam, Utils.TYPE.AddFriend, RandomCallActivity.this, session.gettoken());
                request.execute();
            } else {
                Toast.makeText(RandomCallActivity.this, getResources().getString(R.string.no_internet), Toast.LENGTH_LONG).show();
            }
        } catch (Exception e) {
            Toast.makeText(RandomCallActivity.this, getResources().getString(R.string.something_wrong), Toast.LENGTH_LONG).show();
            addFriendIv.setVisibility(View.VISIBLE);
            e.printStackTrace();
            Log.e("Exception", e.getMessage());
        }
    }

    /**
     * Each of the 11 characters comes from a 36-character alphabet: nextFloat is in [0, 1), so the
     * index ranges from 0 to 35. For example, 0.5 gives index 18, the letter S.
     */
    String getSaltString() {
        String SALTCHARS = "ABCDEFGHIJKLMNOPQRSTUVWXYZ1234567890";
        StringBuilder salt = new StringBuilder();
        Random rnd = new Random();
        while (salt.length() < 11) { // length of the random string.
            int index = (int) (rnd.nextFloat() * SALTCHARS.length());
            salt.append(SALTCHARS.charAt(index));
        }

        return salt.toString();

    }

    /**
     * Each tap flips the mute state, mutes or unmutes the outgoing audio stream, and shows the
     * icon and toast for the new state.
     */
    public void onLocalAudioMuteClicked(View view) {
        mMuted = !mMuted;

        final int res = mMuted ? R.drawable.ic_unmute_new : R.drawable.ic_mute_new;
        mRtcEngine.muteLocalAudioStream(mMuted);
        muteIv.setImageResource(res);
        if (mMuted) {
            Utils.showShortTimeToast(this, "Muted");
        } else {
            Utils.showShortTimeToast(this, "Un-muted");

        }
    }

    public void onSwitchCameraClicked(View view) {
        mRtcEngine.switchCamera();
    }

    /**
     * Clearing isCallStarted before endCall lets removeUser finish the screen as well.
     */
    public void onCallClicked(View view) {
        finish = true;
        isCallStarted = false;
        endCall("EndCallClicked", true);
    }

    TextView coinsCountTv, coins;
    View coinsLayout;
    private PopupWindow popup_gifts;

    private PopupWindow popup_purchase_gems, popup_report;

    /**
     * Every way of closing this popup, including close and purchase, runs its dismiss listener,
     * which ends the call and closes the screen. Purchase therefore opens the gems screen while
     * this one finishes.
     */
    public void purchase_gems_popup() {
        LayoutInflater inflater = (LayoutInflater) getBaseContext().getSystemService(LAYOUT_INFLATER_SERVICE);
        View popupView = inflater.inflate(R.layout.popup_purchase_gems, null, false);
        popup_purchase_gems = new PopupWindow(popupView, WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT, true);
        popup_purchase_gems.setTouchable(true);
        popup_purchase_gems.setFocusable(true);
        popup_purchase_gems.setOutsideTouchable(false);


        TextView close = popupView.findViewById(R.id.close);
        TextView purchase = popupView.findViewById(R.id.purchase);
        coins = popupView.findViewById(R.id.coins);
        coins.setText("You don't have sufficient gems.");

        Utils.applyDim(root, 0.7f);


        popup_purchase_gems.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                Utils.clearDim(root);
                endCall("purchase_gems_popup", true);

            }
        });
        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // When no call has started, the screen is also finished here; the dismiss listener
                // has already ended the call.
                if (!isCallStarted) {
                    popup_purchase_gems.dismiss();
                    finish();
                } else {
                    popup_purchase_gems.dismiss();
                }
            }
        });
        purchase.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Bundle bundle = new Bundle();
                bundle.putString("action", "Coins Purchase");
                AnalyticsManager.logEvent("Video_Call_Screen", bundle);
                popup_purchase_gems.dismiss();
                Intent intent = new Intent(RandomCallActivity.this, GemsActivity.class);
                startActivity(intent);

            }
        });


        popup_purchase_gems.showAtLocation(popupView, Gravity.CENTER, 0, 0);


    }

    /**
     * The billing processor gets the result first. Request code 1 is the rewarded ad; RESULT_OK
     * (-1) with "watched" credits gems, and RESULT_CANCELED (0) shows a toast.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (!bp.handleActivityResult(requestCode, resultCode, data))
            super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 1) {   //ad activity result
            if (resultCode == -1) {
                String result = data.getStringExtra("result");
                Log.e("result", result);
                if (result.equalsIgnoreCase("watched")) {
                    Utils.showShortTimeToast(this, "Rewarded for watching ad.");
                    AddAdGems();
                }

            }
            if (resultCode == 0) {
                Utils.showShortTimeToast(this, "Ad closed.");
            }
        }
    }

    private HashMap<String, Object> type_purchase = new HashMap<>();

    /**
     * Consuming the purchase lets the same product be bought again. The purchase fields are then
     * read from the response JSON, and the credit is recorded as successful.
     */
    @Override
    public void onProductPurchased(String purchasedProductId, TransactionDetails details) {
        bp.consumePurchase(purchasedProductId);
        try {
            JSONObject jsonObject = new JSONObject(details.purchaseInfo.responseData);
            orderId = jsonObject.getString("orderId");
            productId = jsonObject.getString("productId");
            purchaseTime = jsonObject.getString("purchaseTime");
            purchaseState = jsonObject.getString("purchaseState");
            developerPayload = jsonObject.getString("developerPayload");
            purchaseToken = jsonObject.getString("purchaseToken");
            AddGems("Success");
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    @Override
    public void onBillingError(int errorCode, Throwable error) {
        amountPaid = 0;
        if (errorCode == 1) {
            developerPayload = "BILLING_RESPONSE_RESULT_USER_CANCELED";
        }
        if (errorCode == 2) {
            developerPayload = "BILLING_RESPONSE_RESULT_SERVICE_UNAVAILABLE";
        }
        if (errorCode == 3) {
            developerPayload = "BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE";
        }
        if (errorCode == 4) {
            developerPayload = "BILLING_RESPONSE_RESULT_ITEM_UNAVAILABLE";
        }
        if (errorCode == 5) {
            developerPayload = "BILLING_RESPONSE_RESULT_DEVELOPER_ERROR";
        }
        if (errorCode == 6) {
            developerPayload = "BILLING_RESPONSE_RESULT_ERROR";
        }
        AddGems("Failed");
    }

    @Override
    public void onBillingInitialized() {

    }

    @Override
    public void onPurchaseHistoryRestored() {

    }

    /**
     * Posts the purchase result to the gems history endpoint with pallyCoins, amountPaid and the
     * status in the description. The loading dialog is shown only for a successful purchase.
     */
    private void AddGems(String paymentStatus) {
        isSuccess = false;
        type_purchase.put("Coins", pallyCoins);
        type_purchase.put("Amount Paid", amountPaid);
        type_purchase.put("orderId", orderId);
        type_purchase.put("productId", productId);
        type_purchase.put("purchaseTime", purchaseTime);
        type_purchase.put("purchaseState", purchaseState);
        type_purchase.put("developerPayload", developerPayload);
        type_purchase.put("purchaseToken", purchaseToken);
        type_purchase.put("Description", "Purchased In-App");

        Bundle bundle = new Bundle();
        bundle.putString("Amount", String.valueOf(amountPaid));
        bundle.putString("Currency", String.valueOf(amountPaid));
        bundle.putString("ProductID", String.valueOf(productId));
        bundle.putString("Coins", String.valueOf(pallyCoins));
        AnalyticsManager.logEvent("Charged", bundle);

        JSONObject jsonParam = new JSONObject();
        try {

            jsonParam.put("gems", pallyCoins);
            jsonParam.put("debit", false);
            jsonParam.put("isInAppPurchase", true);
            jsonParam.put("category", "Payment");
            jsonParam.put("paymentStatus", paymentStatus);
            jsonParam.put("description", paymentStatus + " purchase from Google Play. Amount : " + amountPaid);
            jsonParam.put("image", "https://i.amz.mshcdn.com/rQvSvzq8bXOO-Kam7AhW-MDfnCw=/950x534/filters:quality(90)/https%3A%2F%2Fblueprint-api-production.s3.amazonaws.com%2Fuploads%2Fcard%2Fimage%2F475512%2F5adce45e-8f78-4802-86af-a0b1d4f17139.jpg");

            if (NetworkUtils.getInstance(RandomCallActivity.this).isConnectedToInternet()) {
                POST_TOKEN loginTask = new POST_TOKEN(RandomCallActivity.this, URI.www + "api/gems-history", jsonParam, Utils.TYPE.BuyCoins, RandomCallActivity.this, session.gettoken());
                if (paymentStatus.equals("Success")) {
                    isSuccess = true;
                    Utils.showLoading(RandomCallActivity.this, getResources().getString(R.string.logging_in), false);
                }
                loginTask.execute();

            } else {
                Toast.makeText(RandomCallActivity.this, getResources().getString(R.string.no_internet), Toast.LENGTH_LONG).show();
            }
        } catch (Exception e) {
            Toast.makeText(RandomCallActivity.this, getResources().getString(R.string.something_wrong), Toast.LENGTH_LONG).show();
            Utils.hideLoading();
            e.printStackTrace();
            Log.e("Exception", e.getMessage());
        }
    }


    private GoogleMap mMap;
    private double lat = 0.0, lon = 0.0;

    /**
     * Centres the map on the stored location, or on 0,0 if parsing failed, and limits zoom to
     * between 10 and 15.
     */
    @Override
    public void onMapReady(GoogleMap googleMap) {
        mMap = googleMap;
        LatLng latLng = new LatLng(lat, lon);
        mMap.moveCamera(CameraUpdateFactory.newLatLng(latLng));
        mMap.setMinZoomPreference(10.0f);
        mMap.setMaxZoomPreference(15.0f);
    }

    /**
     * Back asks for confirmation instead of closing the screen directly.
     */
    @Override
    public void onBackPressed() {
        end_popup();
    }

    TextView yes, no;
    private PopupWindow popup_end;

    /**
     * "Yes" ends the call and closes the screen; "no" only closes the popup. Either way the dim is
     * cleared by the dismiss listener.
     */
    public void end_popup() {
        LayoutInflater inflater = (LayoutInflater) getBaseContext().getSystemService(LAYOUT_INFLATER_SERVICE);
        View popupView = inflater.inflate(R.layout.popup_exit, null, false);
        popup_end = new PopupWindow(popupView, WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT, true);
        popup_end.setTouchable(true);
        popup_end.setFocusable(true);
        popup_end.setOutsideTouchable(false);


        yes = popupView.findViewById(R.id.yes);
        no = popupView.findViewById(R.id.no);

        Utils.applyDim(root, 0.7f);


        popup_end.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                Utils.clearDim(root);
            }
        });
        yes.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                popup_end.dismiss();
                Bundle bundle = new Bundle();
                bundle.putString("action", "Exit Clicked");
                AnalyticsManager.logEvent("Video_Call_Screen", bundle);
                endCall("END POPUP", true);
                finish = true;

            }
        });
        no.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                popup_end.dismiss();
            }
        });


        popup_end.showAtLocation(popupView, Gravity.CENTER, 0, 0);


    }

    /**
     * During a call, leaving the foreground tells the partner with call_hold and stops this side's
     * audio and video. The gifts popup is closed whether or not a call is running.
     */
    @Override
    protected void onPause() {
        super.onPause();
        if (popup_gifts != null)
            if (popup_gifts.isShowing()) {
                popup_gifts.dismiss();
            }
        if (isCallStarted) {
            try {
                JSONObject jsonObject = new JSONObject();
                jsonObject.put("type", "call_hold");
                jsonObject.put("fromUser", session.getid());
                jsonObject.put("toUser", remoteUserId);
                jsonObject.put("message", "User put the call on hold");
                sendChannelMessage(String.valueOf(jsonObject));
            } catch (JSONException e) {
                e.printStackTrace();
            }
            mRtcEngine.disableVideo();
            mRtcEngine.disableAudio();
        }
    }

    /**
     * Mirrors onPause: during a call the partner gets call_unhold, and audio and video are turned
     * back on.
     */
    @Override
    protected void onResume() {
        super.onResume();
        if (isCallStarted) {
            try {
                JSONObject jsonObject = new JSONObject();
                jsonObject.put("type", "call_unhold");
                jsonObject.put("fromUser", session.getid());
                jsonObject.put("toUser", remoteUserId);
                jsonObject.put("message", "Call Active");
                sendChannelMessage(String.valueOf(jsonObject));
            } catch (JSONException e) {
                e.printStackTrace();
            }

            mRtcEngine.enableVideo();
            mRtcEngine.enableAudio();
        }
    }

    /**
     * Setting finish and clearing isOpen makes pending delayed work, such as the join_room send
     * and the search timeout, do nothing after destruction. The RTC engine is destroyed last.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        timerHandler.removeCallbacks(timerRunnable);
        if (bp != null) {
            bp.release();
        }
        finish = true;
        isOpen = false;
        timeOutHandler.removeCallbacks(timeOutRunnable);
        if (mChatManager != null) {
            mChatManager.unregisterListener(mClientListener);
        }
        RtcEngine.destroy();
        Log.e("Destroyed****", "Called");
    }

    /**
     * Clearing isOpen stops the search timeout from ending the screen while it is not visible.
     */
    @Override
    protected void onStop() {
        super.onStop();
        isOpen = false;
        if (popup_gifts != null)
            if (popup_gifts.isShowing()) {
                popup_gifts.dismiss();
            }
    }

    /**
     * Handles signalling in the current RTM channel. Incoming JSON messages are dispatched on
     * their "type" field, and all work runs on the UI thread.
     */
    class MyChannelListener implements RtmChannelListener {
        final RandomCallActivity activity = RandomCallActivity.this;

        @Override
        public void onMemberCountUpdated(final int memberCount) {
            RandomCallActivity.this.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Log.e("RTM", "onMemberCountUpdated " + memberCount);
                }
            });
        }

        @Override
        public void onAttributesUpdated(List<RtmChannelAttribute> list) {

        }

        @Override
        public void onMessageReceived(RtmMessage rtmMessage, RtmChannelMember rtmChannelMember) {
            RandomCallActivity.this.runOnUiThread(() -> {
                String account = rtmChannelMember.getUserId();
                String msg = rtmMessage.getText();
                Log.e(TAG, "onMessageReceived account = " + account + " msg = " + msg);
                Log.e("RTM message", msg);

                Log.e("RTM peerId", account);
                // Messages from this user's own id are ignored, so a client never reacts to its
                // own broadcasts.
                if (!account.equals(session.getid())) {
                    try {
                        JSONObject jsonObject = new JSONObject(msg);
                        Log.e(TAG, "onMessageReceived: " + jsonObject.getString("type"));
                        // This side was waiting and has been picked: it becomes receiver, shows
                        // the caller's details and joins RTC with the token, channel and uid the
                        // caller sent.
                        if (jsonObject.getString("type").equals("join_room")) {
                            inCall = true;
                            isCallStarted = true;
                            remoteUserId = jsonObject.getString("callerid");
                            localUserId = session.getid();
                            Log.e("TEST", "run: Callerid" + remoteUserId);
                            Log.e("TEST", "run: sessionID" + session.getid());
                            // isReceiver stops this side from sending call-connected, billing and
                            // call-end requests, so only the caller does that work.
                            if (!remoteUserId.equals(session.getid())) {
                                isReceiver = true;
                            }
                            layoutUserInfo.setVisibility(View.VISIBLE);
                            connectedUserName.setText(jsonObject.getString("callerName"));
                            connectedUserLoveTv.setText(jsonObject.getString("callerLove"));
                            connectedUserLocationTv.setText(jsonObject.getString("callerCountry"));
                            if (!finish) {


                                updateUi(jsonObject.getString("callerName"), jsonObject.getString("callerCountry"), jsonObject.getString("callerLove"), jsonObject.getString("callerProfilePic"), jsonObject.getString("callerUsername"));
                                startNewCall(jsonObject.getString("token"), jsonObject.getString("channel"), jsonObject.getInt("uid"), jsonObject.getString("tokenRtm"));

                                //ADJUST VISIBILITY OF ADD FRIEND ICON
                                if (session.get_friendlist().contains(remoteUserId)) {
                                    isFriend = true;
                                    addFriendIv.setVisibility(View.VISIBLE);
                                    friendRequestSentLayout.setVisibility(View.GONE);
                                    addFriendIv.setImageDrawable(getResources().getDrawable(R.drawable.ic_friend_new));
                                } else {
                                    isFriend = false;
                                    addFriendIv.setVisibility(View.VISIBLE);
                                    friendRequestSentLayout.setVisibility(View.GONE);
                                    addFriendIv.setImageDrawable(getResources().getDrawable(R.drawable.ic_add_friend_new));
                                }
                            }


                        } else if (jsonObject.getString("type").equals("remote_video_connected")) {
                            // The caller's video has arrived on the other side, so this side also
                            // swaps to the call layout.
                            connectedLayout.setVisibility(View.VISIBLE);
                            connectingLayout.setVisibility(View.GONE);
                        } else if (jsonObject.getString("type").equals("remote_video_not_connected")) {

                            // The partner's watchdog fired, so this side runs the same restart:
                            // leave, destroy the engine, drop the local preview and start a new
                            // search through initEngine.
                            Utils.showShortTimeToast(RandomCallActivity.this, "User left..searching for a new user");
                            leaveChannel();
                            RtcEngine.destroy();
                            removeLocalVideo();
                            initEngine();
                        } else if (jsonObject.getString("type").equals("user_message")) {
                            // Peer chat is added to the list and shown, and the 5000 ms hide
                            // countdown restarts.
                            MessageBean message = new MessageBean(account, jsonObject.getString("message"), false);

                            mMessageBeanList.add(message);

                            mMessageAdapter.notifyItemInserted(mMessageBeanList.size() - 1);
                            messagesRcv.scrollToPosition(mMessageBeanList.size() - 1);
                            messagesLayout.setVisibility(View.VISIBLE);
                            chatLayoutVisibilityHandler.removeCallbacks(chatLayoutVisibilityRunnable);
                            chatLayoutVisibilityHandler.postDelayed(chatLayoutVisibilityRunnable, 5000);
                        } else if (jsonObject.getString("type").equals("love_transfer")) {
                            // Plays the love animation for about 3000 ms; the delayed runnable
                            // posts the hide step back to the UI thread.
                            Utils.showShortTimeToast(RandomCallActivity.this, "User Sent Love.");
                            giftSenderAnim.playAnimation();
                            giftSenderAnim.setVisibility(View.VISIBLE);
                            new Handler().postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    activity.runOnUiThread(new HideGiftSenderRunnable(MyChannelListener.this));
                                }
                            }, 3000);
                        } else if (jsonObject.getString("type").equals("friend_request")) {
                            // Shows the accept prompt in place of the add-friend button and keeps
                            // the requestId for acceptance.
                            Utils.showShortTimeToast(RandomCallActivity.this, "User Sent Friend Request.");
                            Log.e(TAG, "requestId: " + jsonObject.getString("requestId"));
                            friendRequestFromUserTv.setText(remoteUserName + " sent you friend request");
                            friendRequestId = jsonObject.getString("requestId");
                            friendRequestReceivedLayout.setVisibility(View.VISIBLE);
                            addFriendIv.setVisibility(View.GONE);


                        } else if (jsonObject.getString("type").equals("req_accepted")) {

                            // The partner accepted this user's request, so both request layouts
                            // are hidden and the friend icon is shown.
                            Utils.showShortTimeToast(RandomCallActivity.this, "Friend request accepted");
                            isFriend = true;
                            friendRequestSentLayout.setVisibility(View.GONE);
                            friendRequestReceivedLayout.setVisibility(View.GONE);
                            addFriendIv.setImageDrawable(getResources().getDrawable(R.drawable.ic_friend_new));
                            addFriendIv.setVisibility(View.VISIBLE);

                        } else if (jsonObject.getString("type").equals("gift_sent")) {
                            // The gift URL decides the display in the same way as for the sender:
                            // ".json" plays Lottie, anything else loads an image, and both are
                            // hidden after 3000 ms.
                            Utils.showShortTimeToast(RandomCallActivity.this, "User Sent Gift");
                            try {
                                if (jsonObject.getString("giftUrl").contains(".json")) {
                                    LottieCompositionFactory.fromUrl(RandomCallActivity.this, jsonObject.getString("giftUrl")).addListener(result -> {
                                        giftSentAnim.setComposition(result);
                                        giftSentAnim.setVisibility(View.VISIBLE);
                                        giftSentAnim.playAnimation();

                                    });
                                } else {
                                    Glide.with(RandomCallActivity.this).load(jsonObject.getString("giftUrl")).into(giftSentIv);
                                    giftSentIv.setVisibility(View.VISIBLE);
                                }

                                new Handler().postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        activity.runOnUiThread(new HideGiftSentRunnable(MyChannelListener.this));
                                    }
                                }, 3000);
                            } catch (Exception e) {

                            }

                        } else if (jsonObject.getString("type").equals("update_gems")) {
                            // The caller relays this side's balance after each billing reply, so
                            // the receiver's stored gems follow the server without a request of
                            // its own.
                            session.setgems(jsonObject.getInt("gemsRemaining"));
                        } else if (jsonObject.getString("type").equals("no_coins_for_other_user")) {
                            Utils.showToast(RandomCallActivity.this, "Call will be disconnected soon as the other user no coins left");
                        } else if (jsonObject.getString("type").equals("no_coins_for_user")) {
                            Utils.showToast(RandomCallActivity.this, "Call will be disconnected soon due to low coins");
                        } else if (jsonObject.getString("type").equals("remove_from_match")) {
                            // The caller's billing reply named this user as unable to pay, so this
                            // side ends the call and closes.
                            Utils.showToast(RandomCallActivity.this, "Call disconnected due to low coins");
                            endCall("No coins", true);
                        } else if (jsonObject.getString("type").equals("call_hold")) {
                            // The hold label is shown whenever the partner pauses; the toast
                            // appears only during a call.
                            callOnHoldTv.setVisibility(View.VISIBLE);
                            if (isCallStarted) {
                                Utils.showShortTimeToast(RandomCallActivity.this, "Call on hold");
                            }
                        } else if (jsonObject.getString("type").equals("call_unhold")) {
                            callOnHoldTv.setVisibility(View.GONE);
                            if (isCallStarted) {
                                Utils.showShortTimeToast(RandomCallActivity.this, "Call resumed");
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }


            });

        }

        @Override
        public void onMemberJoined(RtmChannelMember rtmChannelMember) {
            RandomCallActivity.this.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Log.e("RTM", "onMemberJoined");
                }
            });
        }

        /**
         * Only logs; a partner leaving is handled through the RTC onUserOffline callback instead.
         */
        @Override
        public void onMemberLeft(RtmChannelMember rtmChannelMember) {
            RandomCallActivity.this.runOnUiThread(() -> {
                Log.e("RTM", "onMemberLeft");
                if (!finish) {

                }

            });
        }


    }

    /**
     * Handles client-level RTM events. Connection loss sets the activity result to 1, and direct
     * messages are stored through MessageUtil rather than shown in this screen's list.
     */
    class MyRtmClientListener implements RtmClientListener {

        @Override
        public void onConnectionStateChanged(final int state, final int reason) {
            RandomCallActivity.this.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    switch (state) {

                        case RtmStatusCode.ConnectionState.CONNECTION_STATE_RECONNECTING:
                            Log.e(TAG, "onConnectionStateChanged: RECONNECTING");
                            break;

                        case RtmStatusCode.ConnectionState.CONNECTION_STATE_ABORTED:
                            Log.e(TAG, "onConnectionStateChanged: CONNECTION LOST");
                            setResult(1);
                            break;
                    }
                }
            });
        }

        @Override
        public void onMessageReceived(final RtmMessage message, final String peerId) {
            RandomCallActivity.this.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    String text = message.getText();
                    MessageUtil.addMessageBean(peerId, text);
                }
            });
        }

        @Override
        public void onTokenExpired() {

        }
    }
}
