/*
 * Runs one side of a one-to-one video call between friends, from ringing through hang-up, with
 * coin billing, gifts and in-call chat. onCreate reads the call details from the launching Intent
 * and shows either the outgoing calling layout or the incoming receiving layout. The caller joins
 * the media channel at once; the receiver joins only after accepting, once the pick-up request
 * returns success. Media runs through an Agora RtcEngine, while call signalling (picked, rejected,
 * ended, hold, gifts, coin warnings, chat text) travels as JSON objects with a "type" field over
 * an RTM channel named after the call channel. HTTP replies return through getWebResponse keyed by
 * Utils.TYPE, and shared flags plus several Handler-posted Runnables tie the stages together until
 * onDestroy cancels them.
 */
package messenger.free.video.call.chat.NEW;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.PowerManager;
import android.os.SystemClock;
import android.os.VibrationEffect;
import android.os.Vibrator;
import android.provider.Settings;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.airbnb.lottie.LottieAnimationView;
import com.airbnb.lottie.LottieCompositionFactory;
import com.anjlab.android.iab.v3.BillingProcessor;
import com.anjlab.android.iab.v3.TransactionDetails;
import com.bumptech.glide.Glide;
import com.otaliastudios.cameraview.CameraView;
import com.skyfishjy.library.RippleBackground;

import de.hdodenhof.circleimageview.CircleImageView;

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

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import messenger.free.video.call.chat.NEW.adapters.GemsAdapterNew;
import messenger.free.video.call.chat.NEW.adapters.GiftsAdapter;
import messenger.free.video.call.chat.NEW.adapters.VcAdapter;
import messenger.free.video.call.chat.NEW.model.GemsModel;
import messenger.free.video.call.chat.NEW.model.GiftModel;
import messenger.free.video.call.chat.NEW.model.VcModel;
import messenger.free.video.call.chat.NEW.utils.AnalyticsManager;
import messenger.free.video.call.chat.NEW.utils.Utility;
import messenger.free.video.call.chat.R;
import messenger.free.video.call.chat.WebResources.GET_TOKEN;
import messenger.free.video.call.chat.WebResources.NetworkUtils;
import messenger.free.video.call.chat.WebResources.POST_TOKEN;
import messenger.free.video.call.chat.WebResources.Result;
import messenger.free.video.call.chat.WebResources.URI;
import messenger.free.video.call.chat.WebResources.Utils;
import messenger.free.video.call.chat.old.activities.SplashScreen;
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

import static io.agora.rtc.video.VideoEncoderConfiguration.FRAME_RATE.FRAME_RATE_FPS_15;
import static io.agora.rtc.video.VideoEncoderConfiguration.ORIENTATION_MODE.ORIENTATION_MODE_FIXED_PORTRAIT;
import static io.agora.rtc.video.VideoEncoderConfiguration.STANDARD_BITRATE;
import static io.agora.rtc.video.VideoEncoderConfiguration.VD_640x360;

/**
 * Receives every HTTP reply through Result.getWebResponse and every in-app purchase outcome
 * through the IBillingHandler callbacks of the BillingProcessor created in onCreate.
 */
public class NewFriendCallingActivity extends BaseActivity implements Result, BillingProcessor.IBillingHandler {
    /**
     * isCaller picks the calling or receiving layout and limits duration and per-minute billing
     * requests to the caller's side; isAccepted makes the receiver accept at once without ringing.
     */
    boolean isCaller, isAccepted;
    /**
     * Copied from Intent extras in onCreate before either layout is shown. uid must hold a decimal
     * integer, because joinChannel passes it through Integer.parseInt and a non-numeric value
     * throws NumberFormatException.
     */
    String token, channelId, uid, otherUsername, otherUserId, otherUserProfilePic, otherUserLocation, tokenRtm;

    private static final String TAG = "NewFriendCallingActivit";
    /**
     * Set from the chosen coin pack's offer price just before a purchase starts, reset to 0 by
     * onBillingError, and reported as the amount in AddGems and its analytics event.
     */
    private int amountPaid;

    //Calling layout views
    RelativeLayout callingLayout, chatLayout;
    /**
     * Camera preview on the calling layout; onPause closes it and onResume reopens it only while
     * isCallStarted is still false.
     */
    CameraView callingLocalVideoContainer;
    TextView receiverName, receiverLocation;
    CircleImageView receiverIv;
    ImageView endCallingIv;
    RippleBackground callerRippleAnim;

    //Receiving layout views
    RelativeLayout receivingLayout;
    RelativeLayout acceptLayout;
    RelativeLayout declineLayout;

    RippleBackground receivedRippleAnim;
    /**
     * Camera preview on the receiving layout, opened in showReceivingLayout and paired with the
     * same pause and resume handling as the caller's preview.
     */
    CameraView receiverLocalVideoContainer;
    TextView callerName;
    TextView callerLocation;
    CircleImageView callerIv;
    /**
     * Looping outgoing tone for the caller; it is released when the first remote frame arrives,
     * when the 31-second no-answer timeout fires, or in onDestroy.
     */
    MediaPlayer mediaPlayer;
    private GemsAdapterNew gemsAdapter;
    private GiftsAdapter giftsAdapter;
    /**
     * Filled by the GetGift reply with FRIEND gifts only; giftsAdapter holds this same list, so
     * clearing and refilling it followed by notifyDataSetChanged updates the grid.
     */
    private List<GiftModel> giftModelList = new ArrayList<>();
    private List<GemsModel> gemsModelList = new ArrayList<>();
    PopupWindow popup_purchase_gems;
    PopupWindow popup_gifts;
    /**
     * callRingingHandler carries the receiver's 30-second ring timeout and callingHandler the
     * caller's 31-second no-answer timeout; each is cancelled by removing its Runnable.
     */
    Handler callRingingHandler = new Handler();
    Handler callingHandler = new Handler();
    /**
     * Acquired with a 10-second timeout in onCreate so the screen wakes for the call; accept_call
     * and onDestroy release it only if it is still held.
     */
    PowerManager.WakeLock wakeLock;
    PowerManager powerManager;
    /**
     * Created in playMusic for the receiver; the accept, decline and timeout paths release it
     * together with stopping the ringtone.
     */
    MediaPlayer player;

    //Connected layout views
    private LinearLayoutManager mLayoutManager;
    RelativeLayout connectedLayout, remoteVideoContainer, messagesLayout;
    FrameLayout localVideoContainer, localVideoContainerCalling;
    RecyclerView messagesRcv;
    private VcAdapter messagesAdapter;
    ImageView remoteUserIv, muteIv, sendLoveIv, reportIcon, sendGiftIv, endCallIv, closeChatIv, switchCameraIv, chatIv, giftSenderIv, giftReceiverAnimIv, giftSentIv, giftReceivedIv;
    TextView remoteUserNameTv, remoteUserLocationTv, remoteUserLoveTv, callOnHoldTv, callTimerTv, sendMessageTv;
    EditText messageEditText;
    LottieAnimationView giftSenderAnim, giftReceiverAnim, giftSentAnim, giftReceivedAnim;
    ProgressBar sendLoveProgressBar;
    LinearLayout footerLayout;
    TextView coinsCountTv;
    ImageView translateIv;
    View coinsLayout;
    /**
     * Milliseconds elapsed since callTimerStart, recomputed on every timer tick.
     */
    long updatedTime = 0L;
    private Vibrator vib;
    private Ringtone ringtone;
    /**
     * Remembered when a gift is tapped because the SendGift reply arrives later and needs the URL
     * both to show the gift locally and to forward it to the other user.
     */
    private String selectedGiftImageUrl = "";
    /**
     * isCallStarted turns true on the first decoded remote frame and decides whether pause and
     * resume send hold messages or only close and reopen the camera preview.
     */
    boolean isCallStarted = false, isEndCallClicked = false;
    private boolean mMuted;
    Handler chatLayoutVisibilityHandler = new Handler();
    Session session;
    /**
     * Hides the incoming-message overlay; every chat open or received message removes and reposts
     * it with a 5-second delay, so the overlay disappears 5 seconds after the latest activity.
     * endCall removes it.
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
     * Set when the receiving layout is shown, as an uptime reading in milliseconds.
     */
    private long startTime;
    Handler timerHandler = new Handler();
    /**
     * Seconds within the current minute (0 to 59) as last computed by timerRunnable, sent as
     * callDuration by updateTime.
     */
    private int totalSecs;
    /**
     * Minute count last seen by timerRunnable; each change triggers one per_minute_billing
     * request. onRtcStats resets it to 0 when the timer starts.
     */
    int totalMins = 0;
    /**
     * Backs the VcAdapter; both locally sent and received user_message entries are appended at the
     * end.
     */
    private List<VcModel> messagesModelList;

    /**
     * Stays false here, so chat text goes over the channel as user_message JSON; when true,
     * RTMInit loads stored peer history and sendPeerMessage is used instead.
     */
    private boolean mIsPeerToPeerMode = false;

    private ChatManager mChatManager;
    private RtmClient mRtmClient;
    private RtmChannel mRtmChannel;
    private RtmClientListener mClientListener;
    /**
     * Set to otherUserId only in peer-to-peer mode; MyRtmClientListener compares incoming peer ids
     * against it, so with the empty default every peer message is stored through MessageUtil
     * instead of shown.
     */
    private String mPeerId = "";
    private MessageAdapter mMessageAdapter;
    /**
     * Backs the MessageAdapter built in RTMInit; peer-mode history and matching peer messages are
     * appended here.
     */
    private List<MessageBean> mMessageBeanList = new ArrayList<>();

    /**
     * Engine callbacks move view work onto the UI thread with runOnUiThread; onRtcStats instead
     * posts through timerHandler, which was created with the activity on the main thread, so timer
     * ticks also update views there.
     */
    private final IRtcEngineEventHandler mRtcEventHandler = new IRtcEngineEventHandler() {
        @Override
        public void onJoinChannelSuccess(String channel, final int uid, int elapsed) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Log.e("RTC Join success uid:", String.valueOf(uid));
                }
            });
        }

        @Override
        public void onConnectionStateChanged(int state, int reason) {
            super.onConnectionStateChanged(state, reason);
            Log.e("RTC onConnectionState: ", String.valueOf(state));
        }

        @Override
        public void onFirstRemoteVideoDecoded(final int uid, int width, int height, int elapsed) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Log.e("RTC First video uid: ", String.valueOf(uid));
                    if (isCaller) {
                        if (mediaPlayer != null) {
                            mediaPlayer.release();
                        }
                        callingHandler.removeCallbacks(callingRunnable);
                        localVideoContainerCalling.removeAllViews();
                        localVideoContainer.addView(localVideoView);
                    }
                    callingLayout.setVisibility(View.GONE);
                    receivingLayout.setVisibility(View.GONE);
                    connectedLayout.setVisibility(View.VISIBLE);
                    // setupRemoteVideo ignores a uid that already has a tagged surface, so
                    // repeated decode callbacks for the same user add no second view.
                    setupRemoteVideo(uid);
                    isCallStarted = true;
                }
            });
        }

        @Override
        public void onUserOffline(final int uid, int reason) {
            runOnUiThread(() -> {
                Log.e("RTC User offline, uid: ", String.valueOf(uid));
                isCallStarted = false;
                Utils.showShortTimeToast(NewFriendCallingActivity.this, "User left the call");
                onRemoteUserLeft();
                endCall();
            });
        }

        @Override
        public void onError(int err) {
            super.onError(err);
            Log.e("RTC onError err: ", String.valueOf(err));
        }

        @Override
        public void onStreamMessage(int uid, int streamId, byte[] data) {
            super.onStreamMessage(uid, streamId, data);
        }

        @Override
        public void onRtcStats(final RtcStats stats) {
            super.onRtcStats(stats);
            Log.e(TAG, "onRtcStats: total" + stats.totalDuration);
            curDuration = stats.totalDuration;
            if (stats.users == 2 && !hasTimerStarted) {
                totalMins = 0;
                callTimerStart = SystemClock.uptimeMillis();
                timerHandler.postDelayed(timerRunnable, 0);
                hasTimerStarted = true;
            }
            if (curDuration > 60) {
                curDuration = curDuration % 60;
            }
            Log.e(TAG, "onRtcStats:curDuration" + curDuration);
        }
    };

    //    agora
    private RtcEngine mRtcEngine;
    /**
     * Local renderer created in setupLocalVideo; it sits in the calling container for a caller
     * until the first remote frame moves it, and in the connected container for a receiver.
     */
    private SurfaceView localVideoView;
    private String userPlaceholderUrl = "https://www.shareicon.net/data/256x256/2016/07/05/791214_man_512x512.png";
    /**
     * Receiver's unanswered-call path after 30 seconds of ringing: it posts a missed-call
     * notification, tells the caller with call_unanswered (the caller then ends its side), cancels
     * the ring timeout and vibration, releases the player, stops the ringtone and closes the
     * screen.
     */
    private Runnable callRingingRunnable = () -> {
        showNotification();

        try {

            JSONObject object = new JSONObject();
            object.put("message", "User didn't respond to your call");
            object.put("uid", session.getid());
            object.put("type", "call_unanswered");

            sendChannelMessage(String.valueOf(object));
        } catch (Exception e) {
            e.printStackTrace();
        }

        disconnect();
        if (vib != null) {
            vib.cancel();
        }
        if (player != null) {
            player.release();
            ringtone.stop();
        }
        finish();
    };
    /**
     * Masking keeps the low 28 bits of the clock, so the cast yields a non-negative int used as
     * the missed-call notification id.
     */
    int notificationId = (int) (System.currentTimeMillis() & 0xfffffff);
    /**
     * Vibration pattern for the missed-call notification: 500 ms wait, then 500 ms vibration.
     */
    long[] pattern = {500, 500};
    /**
     * Caller's no-answer path, posted 31 seconds after the calling layout appears, one second more
     * than the receiver's 30-second ring. Clicking endCallingIv reuses that button's handler, so
     * calling_ended is sent and the same teardown runs.
     */
    private Runnable callingRunnable = () -> {
        if (mediaPlayer != null) {
            mediaPlayer.release();
        }
        Utils.showShortTimeToast(NewFriendCallingActivity.this, "User didn't answer the call");
        endCallingIv.performClick();
    };
    /**
     * Uptime in milliseconds when the timer began; timerRunnable measures the call length from it.
     */
    private long callTimerStart = 0L;
    private boolean hasTimerStarted = false;
    private int curDuration = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_new_friend_calling);
        session = new Session(this);
        // Records on the session that the last incoming call has been reacted to, as soon as this
        // screen opens for either side.
        session.setReactedToLastIncomingCall(true);

        // Clears every notification this app is showing before the call screen takes over.
        NotificationManagerCompat.from(this).cancelAll();

        // The billing processor must exist before the coin-pack grid can start purchases; this
        // activity receives its callbacks.
        bp = BillingProcessor.newBillingProcessor(this, "YOUR_GOOGLE_PLAY_LICENSE_KEY", this);
        bp.initialize();

        // Decor root that Utils.applyDim and Utils.clearDim darken and restore behind the popups.
        root = (ViewGroup) getWindow().getDecorView().getRootView();
        Window window = getWindow();
        // These flags let the call screen turn the display on, show above the lock screen and stay
        // lit for the whole call.
        window.addFlags(WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON);
        window.addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED);
        window.addFlags(WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD);
        window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        powerManager = ((PowerManager) NewFriendCallingActivity.this.getApplicationContext()
                .getSystemService(POWER_SERVICE));

        // ACQUIRE_CAUSES_WAKEUP turns the screen on when the lock is taken, and ON_AFTER_RELEASE
        // keeps it lit briefly after release.
        wakeLock = powerManager.newWakeLock(PowerManager.FULL_WAKE_LOCK
                | PowerManager.ON_AFTER_RELEASE
                | PowerManager.ACQUIRE_CAUSES_WAKEUP, "WakeLock");

        // The 10-second timeout lets the lock release itself even if no later step releases it.
        wakeLock.acquire(10 * 1000L);

        // View lookups must come before showCallingLayout or showReceivingLayout, which write to
        // these views; initConnectedUi also starts loading the love animations from session URLs.
        initCallingLayoutViews();
        initReceivingLayoutViews();
        initConnectedUi();


        isCaller = getIntent().getBooleanExtra("isCaller", false);
        isAccepted = getIntent().getBooleanExtra("isAccepted", false);
        token = getIntent().getStringExtra("token");
        tokenRtm = getIntent().getStringExtra("tokenRtm");
        channelId = getIntent().getStringExtra("channel");
        uid = getIntent().getStringExtra("uid");
        otherUsername = getIntent().getStringExtra("otherUserName");
        otherUserId = getIntent().getStringExtra("otherUserId");
        otherUserProfilePic = getIntent().getStringExtra("otherUserProfilePic");
        otherUserLocation = getIntent().getStringExtra("otherUserLocation");

        // Extras are read before this branch because both layouts display otherUsername and
        // otherUserLocation straight away.
        if (isCaller) {
            showCallingLayout();
        } else {
            showReceivingLayout();
        }
    }

    private void showCallingLayout() {
        mediaPlayer = MediaPlayer.create(this, R.raw.duo_outgoing);
        mediaPlayer.setLooping(true);
        callerRippleAnim.startRippleAnimation();
        // Looked up here rather than in initCallingLayoutViews; it must be set before
        // initEngineAndJoinChannel, whose setupLocalVideo adds the caller's preview into it.
        localVideoContainerCalling = findViewById(R.id.localVideoContainerCalling);

        callingLayout.setVisibility(View.VISIBLE);
        receivingLayout.setVisibility(View.GONE);
        connectedLayout.setVisibility(View.GONE);

        receiverName.setText("Calling " + otherUsername);
        receiverLocation.setText(otherUserLocation);

        // If no remote frame and no call_picked message cancels this within 31 seconds,
        // callingRunnable ends the attempt.
        callingHandler.postDelayed(callingRunnable, 31000);

        mediaPlayer.start();

        // The caller joins media and RTM right away; the receiver reaches the same method only
        // through accept_call.
        initEngineAndJoinChannel();
    }

    /**
     * Order matters: init obtains mRtmClient, which doLogin needs, and initializeEngine must
     * create the engine before video setup, join and local preview. createAndJoinChannel returns
     * early when a channel already exists, as on the receiver's side where it was joined while
     * ringing.
     */
    private void initEngineAndJoinChannel() {

        init();
        initializeEngine();
        setupVideoConfig();
        joinChannel(token, channelId, uid);
        setupLocalVideo();
        doLogin();
        createAndJoinChannel(channelId);
    }

    /**
     * Loads both avatars, wires the gift and coin-pack adapters and both hang-up buttons, requests
     * the gift list and obtains the shared RTM client. An empty profile picture loads the
     * placeholder; a null one throws and is swallowed by the catch.
     */
    public void init() {

        try {
            if (otherUserProfilePic.isEmpty())
                Glide.with(this).load(userPlaceholderUrl).into(receiverIv);
            else
                Glide.with(this).load(otherUserProfilePic).into(receiverIv);
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            if (otherUserProfilePic.isEmpty())
                Glide.with(this).load(userPlaceholderUrl).into(remoteUserIv);
            else
                Glide.with(this).load(otherUserProfilePic).into(remoteUserIv);
        } catch (Exception e) {
            e.printStackTrace();
        }
        remoteUserNameTv.setText(otherUsername);
        remoteUserLocationTv.setText(otherUserLocation);

        // Checks the local coin balance first; if it covers the gift's cost, the send request goes
        // out and the SendGift reply finishes the job, otherwise a toast appears. In both cases
        // the gifts popup closes. When otherUserId equals the user's own id, the gift is addressed
        // to that same id.
        giftsAdapter = new GiftsAdapter(giftModelList, NewFriendCallingActivity.this, model -> {
            selectedGiftImageUrl = model.getImage();

            if (session.getgems() >= model.getGems()) {
                Log.e(TAG, "init: " + otherUserId);
                if (!otherUserId.equals(session.getid()))
                    sendGift(otherUserId, model.getSuperlove(), model.getGems());
                else
                    sendGift(session.getid(), model.getSuperlove(), model.getGems());
            } else {
                Utils.showToast(NewFriendCallingActivity.this, "Don't have sufficient Pally coins.");
            }

            if (popup_gifts != null && popup_gifts.isShowing()) {
                popup_gifts.dismiss();
            }
        });

        // A pack whose offer price reads "is_ad_video" opens AdActivity with request code 1
        // instead of billing. Other packs parse price and coin count as integers, which throws
        // NumberFormatException on non-numeric text, then start a Play purchase whose outcome
        // arrives in onProductPurchased or onBillingError.
        gemsAdapter = new GemsAdapterNew(NewFriendCallingActivity.this, gemsModelList, model -> {
            if (model.getOfferPrice().equalsIgnoreCase("is_ad_video")) {
                pallyCoins = Integer.parseInt(model.getOfferGemsCount());
                Intent intent = new Intent(NewFriendCallingActivity.this, AdActivity.class);
                startActivityForResult(intent, 1);
            } else {
                Log.e("product_id", model.getProductId());
                productId = model.getProductId();
                pallyCoins = Integer.parseInt(model.getOfferGemsCount());
                amountPaid = Integer.parseInt(model.getOfferPrice());
                bp.purchase(NewFriendCallingActivity.this, model.getProductId());
            }

        });

        // Hang-up while still ringing. calling_ended goes out before endCall, because leaveChannel
        // releases the RTM channel and nothing could be sent after it. The leave and logout that
        // follow act only when leaveChannel left mRtmChannel set, which happens when no engine
        // exists.
        endCallingIv.setOnClickListener(view -> {
            callingHandler.removeCallbacks(callingRunnable);

            try {
                JSONObject object = new JSONObject();
                object.put("message", "User ended the call");
                object.put("uid", session.getid());
                object.put("type", "calling_ended");

                sendChannelMessage(String.valueOf(object));
            } catch (Exception e) {
                e.printStackTrace();
            }

            endCall();
            if (mRtmChannel != null) {
                mRtmChannel.leave(null);
            }
            if (mRtmClient != null) {
                mRtmClient.logout(null);
            }
        });

        // Hang-up during a connected call; no channel message is sent, and the other side sees the
        // departure through its own onUserOffline.
        endCallIv.setOnClickListener(view -> {
            endCall();
            if (mRtmChannel != null) {
                mRtmChannel.leave(null);
            }
            if (mRtmClient != null) {
                mRtmClient.logout(null);
            }
        });

        getGifts();
        chatLayout.setVisibility(View.GONE);
        mChatManager = AppController.get().getChatManager();
        mRtmClient = mChatManager.getRtmClient();
    }

    /**
     * Engine creation failure is rethrown as a RuntimeException, so no later step runs against a
     * null engine.
     */
    private void initializeEngine() {
        try {
            mRtcEngine = RtcEngine.create(getBaseContext(), getString(R.string.agora_app_id_tmp), mRtcEventHandler);
        } catch (Exception e) {
            Log.e(TAG, Log.getStackTraceString(e));

            throw new RuntimeException("NEED TO check rtc sdk init fatal error\n" + Log.getStackTraceString(e));
        }
    }

    /**
     * Video is sent at 640x360, 15 frames per second, the standard bitrate, locked to portrait.
     */
    private void setupVideoConfig() {
        mRtcEngine.enableVideo();
        mRtcEngine.setVideoEncoderConfiguration(new VideoEncoderConfiguration(VD_640x360, FRAME_RATE_FPS_15,
                STANDARD_BITRATE, ORIENTATION_MODE_FIXED_PORTRAIT));
    }

    private SurfaceView remoteVideoView;

    /**
     * setZOrderMediaOverlay draws the small local surface above the remote surface. uid 0 in the
     * VideoCanvas refers to the local user.
     */
    private void setupLocalVideo() {
        localVideoView = RtcEngine.CreateRendererView(getBaseContext());
        localVideoView.setZOrderMediaOverlay(true);

        if (!isCaller)
            localVideoContainer.addView(localVideoView);
        else
            localVideoContainerCalling.addView(localVideoView);


        mRtcEngine.setupLocalVideo(new VideoCanvas(localVideoView, VideoCanvas.RENDER_MODE_HIDDEN, 0));
    }

    /**
     * Integer.parseInt turns the string uid into the numeric user id the engine expects, so a
     * value such as "42" joins as user 42.
     */
    private void joinChannel(String token, String channelName, String uid) {
        Log.e("channel", channelName);
        Log.e("uid", uid);
        mRtcEngine.joinChannel(token, channelName, "Extra Optional Data", Integer.parseInt(uid));
    }

    /**
     * Leaves the RTC channel, then leaves, releases and clears the RTM channel and logs the client
     * out; those steps run only when an engine exists, while finish always runs.
     */
    private void leaveChannel() {
        Log.e(TAG, "leaveChannel: LeaveChanel");
        if (mRtcEngine != null) {
            mRtcEngine.leaveChannel();
            if (mRtmChannel != null) {
                mRtmChannel.leave(null);
                mRtmChannel.release();
                mRtmChannel = null;
            }
            mRtmClient.logout(null);

        }
        finish();
    }

    /**
     * Each tap flips mMuted; the icon shows the unmute symbol while muted, and the toast confirms
     * the new state.
     */
    public void onLocalAudioMuteClicked(View view) {

        mMuted = !mMuted;

        int res = mMuted ? R.drawable.ic_unmute_new : R.drawable.ic_mute_new;

        mRtcEngine.muteLocalAudioStream(mMuted);
        muteIv.setImageResource(res);
        if (mMuted)
            Utils.showToast(this, "Muted");
        else
            Utils.showToast(this, "Un-muted");
    }

    /**
     * The first call builds the VcAdapter and layout manager and attaches them to messagesRcv;
     * later calls only refresh. Scrolling to the last item happens only when there is more than
     * one message.
     */
    private void setChatHistoryAdapter(List<VcModel> messagesModelList) {
        if (messagesAdapter == null) {
            messagesAdapter = new VcAdapter(messagesModelList, this);
            mLayoutManager = new LinearLayoutManager(this);
            messagesRcv.setItemAnimator(new DefaultItemAnimator());
            messagesRcv.setLayoutManager(mLayoutManager);
            messagesRcv.setAdapter(messagesAdapter);
            if (messagesModelList.size() > 1) {
                mLayoutManager.scrollToPosition(messagesModelList.size() - 1);
            }
            messagesAdapter.notifyDataSetChanged();

        } else {
            refreshList();
            if (messagesModelList.size() > 1) {
                mLayoutManager.scrollToPosition(messagesModelList.size() - 1);
            }

        }


    }

    /**
     * Posting to a new Handler runs the refresh on the current thread's looper after the current
     * work finishes, not during it.
     */
    private void refreshList() {

        new Handler().post(() -> {
            synchronized (messagesAdapter) {
                messagesAdapter.notifyDataSetChanged();
            }
        });
    }

    public void onSwitchCameraClicked(View view) {
        mRtcEngine.switchCamera();
    }


    /**
     * Cancels the pending overlay hide, reports the duration (caller only), detaches both video
     * surfaces, then leaves the channels and finishes; each step here runs before the activity
     * closes.
     */
    private void endCall() {
        chatLayoutVisibilityHandler.removeCallbacks(chatLayoutVisibilityRunnable);
        updateTime();
        removeLocalVideo();
        removeRemoteVideo();
        leaveChannel();
    }

    /**
     * Removes the local surface from the connected container and drops the reference, so a second
     * call does nothing further.
     */
    private void removeLocalVideo() {
        if (localVideoView != null) {
            localVideoContainer.removeView(localVideoView);
        }
        localVideoView = null;
    }


    /**
     * Each remote surface is tagged with its uid; a child whose Integer tag equals uid means this
     * user already has a view, and the method returns without creating another.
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

        Log.e(TAG, "setupRemoteVideo: ");

        remoteVideoView = RtcEngine.CreateRendererView(getBaseContext());


        remoteVideoContainer.addView(remoteVideoView);
        mRtcEngine.setupRemoteVideo(new VideoCanvas(remoteVideoView, VideoCanvas.RENDER_MODE_HIDDEN, uid));
        remoteVideoView.setTag(uid);
    }


    /**
     * Drops the remote surface once the other user goes offline; the caller then runs endCall for
     * the rest of the teardown.
     */
    private void onRemoteUserLeft() {
        removeRemoteVideo();
        Log.e(TAG, "onRemoteUserLeft: ");

    }

    /**
     * Removes and forgets the remote surface; safe to call when none exists.
     */
    private void removeRemoteVideo() {
        if (remoteVideoView != null) {
            remoteVideoContainer.removeView(remoteVideoView);
        }
        remoteVideoView = null;
    }

    /**
     * Shown on a dimmed background; both buttons dismiss the popup and end the call, and the
     * purchase button also opens GemsActivity. Dismissing by any route restores the dim.
     */
    public void purchase_gems_popup() {
        LayoutInflater inflater = (LayoutInflater) NewFriendCallingActivity.this
                .getBaseContext().getSystemService(LAYOUT_INFLATER_SERVICE);

        View popupView = inflater.inflate(R.layout.popup_purchase_gems, null, false);

        popup_purchase_gems = new PopupWindow(popupView, WindowManager.LayoutParams.WRAP_CONTENT,
                WindowManager.LayoutParams.WRAP_CONTENT, true);

        popup_purchase_gems.setTouchable(true);
        popup_purchase_gems.setFocusable(true);
        popup_purchase_gems.setOutsideTouchable(false);
        TextView cancelBtn = popupView.findViewById(R.id.close);
        TextView purchaseBtn = popupView.findViewById(R.id.purchase);

        TextView coins = popupView.findViewById(R.id.coins);
        coins.setText("You don't have sufficient coins.");

        Utils.applyDim(root, 0.7f);

        popup_purchase_gems.setOnDismissListener(() -> {
            Utils.clearDim(root);

        });

        cancelBtn.setOnClickListener(v -> {
            popup_purchase_gems.dismiss();
            endCall();
        });

        purchaseBtn.setOnClickListener(v -> {
            popup_purchase_gems.dismiss();
            endCall();
            startActivity(new Intent(NewFriendCallingActivity.this, GemsActivity.class));
        });

        popup_purchase_gems.showAtLocation(popupView, Gravity.CENTER, 0, 0);
    }

    /**
     * Sent by timerRunnable each time the elapsed-minute count changes, always with callDuration
     * 60. Only the caller posts the request; the reply is handled in the PerMinuteBilling case.
     */
    private void per_minute_billing() {

        JSONObject object = new JSONObject();
        try {
            object.put("userOne", session.getid());
            object.put("userTwo", otherUserId);
            object.put("callDuration", 60);

            Log.e("Time Body", String.valueOf(object));

            if (NetworkUtils.getInstance(this).isConnectedToInternet()) {

                if (isCaller) {

                    POST_TOKEN web = new POST_TOKEN(this, URI.www + "api/matches/friend-call/register-call-duration", object, Utils.TYPE.PerMinuteBilling, this, session.gettoken());
                    web.execute();
                }
            } else {
                Toast.makeText(this, getResources().getString(R.string.no_internet), Toast.LENGTH_LONG).show();

            }
        } catch (Exception e) {
            Toast.makeText(this, getResources().getString(R.string.something_wrong), Toast.LENGTH_LONG).show();
            e.printStackTrace();
            Log.e("Exception", e.getMessage());
        }
    }

    /**
     * Reports the leftover seconds at hang-up; a call ending at 2:37 sends 37, while its two full
     * minutes went out earlier as two per_minute_billing requests. Only the caller posts it, and
     * its reply is ignored.
     */
    private void updateTime() {
        JSONObject object = new JSONObject();
        try {
            object.put("userOne", session.getid());
            object.put("userTwo", otherUserId);
            object.put("callDuration", totalSecs);

            Log.e("Time Body", String.valueOf(object));

            if (NetworkUtils.getInstance(this).isConnectedToInternet()) {

                if (isCaller) {

                    POST_TOKEN web = new POST_TOKEN(this, URI.www + "api/matches/friend-call/call-end", object, Utils.TYPE.UpdateCallDuration, this, session.gettoken());
                    web.execute();
                }

            } else {
                Toast.makeText(this, getResources().getString(R.string.no_internet), Toast.LENGTH_LONG).show();

            }
        } catch (Exception e) {
            Toast.makeText(this, getResources().getString(R.string.something_wrong), Toast.LENGTH_LONG).show();
            e.printStackTrace();
            Log.e("Exception", e.getMessage());
        }
    }

    /**
     * Fetches the gift catalogue; the GetGift case of getWebResponse fills giftModelList from the
     * reply.
     */
    private void getGifts() {

        try {
            if (NetworkUtils.getInstance(this).isConnectedToInternet()) {

                GET_TOKEN web = new GET_TOKEN(this, URI.www + "api/gifts-config", Utils.TYPE.GetGift, this, session.gettoken());
                web.execute();

            } else {
                Toast.makeText(this, getResources().getString(R.string.no_internet), Toast.LENGTH_LONG).show();

            }
        } catch (Exception e) {
            Toast.makeText(this, getResources().getString(R.string.something_wrong), Toast.LENGTH_LONG).show();
            e.printStackTrace();
            Log.e("Exception", e.getMessage());
        }
    }

    /**
     * Posts the receiver id, super-love count and coin cost; the SendGift case handles the reply,
     * updates the balance and shows the gift.
     */
    private void sendGift(String uid, int superLove, int gems) {

        JSONObject object = new JSONObject();
        try {
            object.put("receiver", uid);
            object.put("superLove", superLove);
            object.put("gems", gems);

            Log.e("Body", String.valueOf(object));

            if (NetworkUtils.getInstance(this).isConnectedToInternet()) {

                POST_TOKEN web = new POST_TOKEN(this, URI.www + "api/gifts-history", object, Utils.TYPE.SendGift, this, session.gettoken());
                web.execute();

            } else {
                Toast.makeText(this, getResources().getString(R.string.no_internet), Toast.LENGTH_LONG).show();

            }
        } catch (Exception e) {
            Toast.makeText(this, getResources().getString(R.string.something_wrong), Toast.LENGTH_LONG).show();
            e.printStackTrace();
            Log.e("Exception", e.getMessage());
        }
    }

    /**
     * Both buttons stay hidden until the end of this method decides between auto-accept and
     * ringing. Accept sends call_picked so the caller cancels its no-answer timeout, stops the
     * ringing, then asks the server to register the pick-up; the engine joins only after that
     * reply returns 200.
     */
    private void showReceivingLayout() {
        acceptLayout.setVisibility(View.GONE);
        declineLayout.setVisibility(View.GONE);
        acceptLayout.setOnClickListener(view -> {
            try {
                JSONObject object = new JSONObject();
                object.put("message", "User picked call");
                object.put("uid", session.getid());
                object.put("type", "call_picked");

                sendChannelMessage(String.valueOf(object));
            } catch (Exception e) {
                e.printStackTrace();
            }
            disconnect();
            call_pickup();
            if (vib != null) {
                vib.cancel();
            }
            if (player != null) {
                player.release();
                ringtone.stop();
            }
        });
        // Decline tells the caller with call_rejected, stops the ringing and closes the screen
        // without ever joining the media channel.
        declineLayout.setOnClickListener(view -> {
            try {
                JSONObject object = new JSONObject();
                object.put("message", "User rejected call");
                object.put("uid", session.getid());
                object.put("type", "call_rejected");

                sendChannelMessage(String.valueOf(object));
            } catch (Exception e) {
                e.printStackTrace();
            }

            disconnect();
            if (vib != null) {
                vib.cancel();
            }

            if (player != null) {
                player.release();
                ringtone.stop();
            }
            finish();
        });
        receivedRippleAnim.startRippleAnimation();
        callingLayout.setVisibility(View.GONE);
        receivingLayout.setVisibility(View.VISIBLE);
        connectedLayout.setVisibility(View.GONE);
        callerName.setText("Call from " + otherUsername);
        callerLocation.setText(otherUserLocation);
        try {
            if (otherUserProfilePic.isEmpty())
                Glide.with(this).load(userPlaceholderUrl).into(callerIv);
            else
                Glide.with(this).load(otherUserProfilePic).into(callerIv);
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Starts the camera preview behind the incoming-call controls; startTime marks when
        // ringing began.
        receiverLocalVideoContainer.open();
        startTime = SystemClock.uptimeMillis();

        // The ring times out after 30 seconds unless accept, decline or disconnect removes this
        // Runnable first.
        callRingingHandler.postDelayed(callRingingRunnable, 30000);

        // RTM login and channel join happen while ringing so that call_picked, call_rejected and
        // call_unanswered have a channel to travel on.
        mChatManager = AppController.get().getChatManager();
        mRtmClient = mChatManager.getRtmClient();
        doLogin();
        createAndJoinChannel(channelId);

        // An Intent that already marks the call accepted skips the ringtone and clicks accept
        // immediately, showing "Connecting" meanwhile.
        if (isAccepted) {
            callerName.setText("Connecting");
            acceptLayout.performClick();
        } else {
            playMusic();
            acceptLayout.setVisibility(View.VISIBLE);
            declineLayout.setVisibility(View.VISIBLE);
        }
    }


    /**
     * Logs in with the user's own id and no token. Success wires listeners through RTMInit on the
     * UI thread; an already-logged-in client is treated the same way, and any other failure is
     * only logged.
     */
    private void doLogin() {
        mRtmClient.login(null, session.getid(), new ResultCallback<Void>() {
            @Override
            public void onSuccess(Void aVoid) {
                Log.i(TAG, "login success");
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        RTMInit();
                    }
                });
            }

            @Override
            public void onFailure(final ErrorInfo errorInfo) {
                Log.i(TAG, "login failed: " + errorInfo.getErrorCode());
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (errorInfo.getErrorCode() == RtmStatusCode.LoginError.LOGIN_ERR_ALREADY_LOGIN) {
                            RTMInit();
                        }
                    }
                });
            }


        });
    }

    /**
     * Registers the pick-up for the signed-in user and shows a blocking loading dialog that the
     * CallPickUp case hides.
     */
    private void call_pickup() {

        JSONObject object = new JSONObject();
        try {
            object.put("userTwo", session.getid());

            if (NetworkUtils.getInstance(this).isConnectedToInternet()) {

                POST_TOKEN web = new POST_TOKEN(this, URI.www + "api/matches/friend-call/pick-up", object, Utils.TYPE.CallPickUp, this, session.gettoken());
                Utils.showLoading(this, getString(R.string.please_wait), false);
                web.execute();
            } else {
                Toast.makeText(this, getResources().getString(R.string.no_internet), Toast.LENGTH_LONG).show();

            }
        } catch (Exception e) {
            Toast.makeText(this, getResources().getString(R.string.something_wrong), Toast.LENGTH_LONG).show();
            e.printStackTrace();
            Log.e("Exception", e.getMessage());
        }
    }

    @Override
    public void getWebResponse(String result, Utils.TYPE type) {

        switch (type) {

            // On messageCode "200", the remaining coin balance is forwarded to the caller as
            // update_gems and the call is accepted; any other code shows an error toast and leaves
            // the receiver on the ringing screen.
            case CallPickUp:
                try {
                    Utils.hideLoading();
                    JSONObject jsonObject = new JSONObject(result);
                    if (jsonObject.getString("messageCode").equals("200")) {
                        JSONObject userObj = new JSONObject(jsonObject.getString("user"));
                        try {
                            // the pick-up response itself is forwarded to the caller with the extra fields
                            jsonObject.put("type", "update_gems");
                            jsonObject.put("fromUser", session.getid());
                            jsonObject.put("toUser", otherUserId);
                            jsonObject.put("gemsRemaining", userObj.getInt("gemsRemaining"));
                            jsonObject.put("message", "Update gems");

                            sendChannelMessage(String.valueOf(jsonObject));
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                        accept_call();

                    } else {
                        Utils.showToast(NewFriendCallingActivity.this,
                                getResources().getString(R.string.something_wrong));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;

            case UpdateCallDuration:
                break;

            // The two checks are independent substring tests on messageCode. "200" stores the
            // remaining balance. "202" with coinsForNext2Min false warns both users, sends
            // no_coins_for_other_user, and three seconds later clicks endCallIv to hang up.
            case PerMinuteBilling:

                try {
                    JSONObject jsonObject = new JSONObject(result);

                    if (jsonObject.getString("messageCode").contains("200")) {
                        JSONObject userObj = new JSONObject(jsonObject.getString("user"));
                        session.setgems(userObj.getInt("gemsRemaining"));

                    }

                    if (jsonObject.getString("messageCode").contains("202")) {
                        JSONObject userObj = new JSONObject(jsonObject.getString("user"));

                        Log.e(TAG, "getWebResponse: Message 202 : " + userObj);
                        if (!userObj.getBoolean("coinsForNext2Min")) {

                            new Handler().postDelayed(() -> {
                                Utils.showToast(this, "Call disconnected due to low coins");
                                endCallIv.performClick();
                            }, 3000);

                            try {
                                Utils.showToast(this, "Call will be disconnected soon due to low coins");
                                JSONObject object = new JSONObject();
                                object.put("type", "no_coins_for_other_user");
                                object.put("fromUser", session.getid());
                                object.put("toUser", otherUserId);
                                object.put("message", "no_coins_for_other_user");

                                Log.e(TAG, "getWebResponse: send Message" + object);
                                sendChannelMessage(String.valueOf(object));
                            } catch (JSONException ex) {
                                ex.printStackTrace();
                            }

                        }
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;

            // Rebuilds the gift list from giftsConfigs, keeping entries whose giftType equals
            // FRIEND ignoring case. A code containing "401" signs the user out; other codes show
            // an error toast.
            case GetGift:

                try {
                    JSONObject jsonObject = new JSONObject(result);

                    if (jsonObject.getString("messageCode").equals("200")) {

                        giftModelList.clear();

                        JSONArray jsonArray = jsonObject.getJSONArray("giftsConfigs");
                        for (int i = 0; i < jsonArray.length(); i++) {
                            GiftModel model = new GiftModel();
                            JSONObject object = jsonArray.getJSONObject(i);
                            model.setId(object.getString("_id"));
                            model.setGems(object.getInt("gems"));
                            model.setDescription(object.getString("description"));
                            model.setName(object.getString("name"));
                            model.setImage(object.getString("giftsConfigImage"));
                            model.setSuperlove(object.getInt("superLove"));

                            if (object.getString("giftType").equalsIgnoreCase("FRIEND"))
                                giftModelList.add(model);
                        }

                        giftsAdapter.notifyDataSetChanged();

                    } else if (jsonObject.getString("messageCode").contains("401")) {
                        Toast.makeText(this, "Session Expired,Login again", Toast.LENGTH_LONG).show();
                        session.setIsLoggedIn(false);
                        Utils.signOut(NewFriendCallingActivity.this);
                    } else {
                        Utils.showToast(NewFriendCallingActivity.this, getResources().getString(R.string.something_wrong));
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }

                break;

            // On failure, the breaks inside the branches skip the animation below. On success, the
            // balance becomes senderGems and gift_sent with the remembered image URL is forwarded,
            // so both screens show the same gift.
            case SendGift:

                try {
                    JSONObject jsonObject = new JSONObject(result);

                    if (jsonObject.getString("messageCode").equals("200")) {
                        Utils.showToast(NewFriendCallingActivity.this, "Gift sent.");

                        session.setgems(jsonObject.getInt("senderGems"));

                        runOnUiThread(() -> {
                            try {
                                JSONObject object = new JSONObject();
                                object.put("type", "gift_sent");
                                object.put("fromUser", session.getid());
                                object.put("toUser", otherUserId);
                                object.put("message", "Gift Sent");
                                object.put("giftUrl", selectedGiftImageUrl);


                                sendChannelMessage(String.valueOf(object));
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        });

                    } else if (jsonObject.getString("messageCode").contains("401")) {
                        Toast.makeText(this, "Session Expired,Login again", Toast.LENGTH_LONG).show();
                        session.setIsLoggedIn(false);
                        Utils.signOut(NewFriendCallingActivity.this);
                        break;
                    } else {
                        Utils.showToast(NewFriendCallingActivity.this, getResources().getString(R.string.something_wrong));
                        break;
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                    break;
                }

                try {
                    // URLs containing ".json" are loaded as Lottie animations, others as images
                    // through Glide; after three seconds both gift views are hidden and the
                    // animation cancelled.
                    if (selectedGiftImageUrl.contains(".json")) {

                        LottieCompositionFactory.fromUrl(NewFriendCallingActivity.this, selectedGiftImageUrl).addListener(composition -> {
                            giftSentAnim.setComposition(composition);
                            giftSentAnim.setVisibility(View.VISIBLE);
                            giftSentAnim.playAnimation();

                        });
                    } else {
                        Glide.with(NewFriendCallingActivity.this).load(selectedGiftImageUrl).into(giftSentIv);
                        giftSentIv.setVisibility(View.VISIBLE);
                    }
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            giftSentAnim.setVisibility(View.GONE);
                            giftReceivedIv.setVisibility(View.GONE);
                            giftSentIv.setVisibility(View.GONE);
                            giftSentAnim.cancelAnimation();
                        }
                    }, 3000);
                } catch (Exception ignored) {

                }
                break;
        }
    }

    /**
     * Stops the ringtone and vibration and releases the wake lock before joining media, so the
     * ringing stage cannot overlap the connected call.
     */
    private void accept_call() {
        if (vib != null) {
            vib.cancel();
        }

        if (player != null) {
            player.release();
            ringtone.stop();
        }
        // The timed lock may have run out while the call rang.
        if (wakeLock.isHeld()) {
            wakeLock.release();
        }
        initEngineAndJoinChannel();
    }

    /**
     * Wraps the text in an RTM message and sends it on the call channel. If mRtmChannel is still
     * null, the call throws inside the try and the message is dropped; outcomes are only logged on
     * success.
     */
    private void sendChannelMessage(String msg) {
        RtmMessage message = mRtmClient.createMessage();
        message.setText(msg);
        Log.e("Message", msg);


        try {
            mRtmChannel.sendMessage(message, new ResultCallback<Void>() {
                @Override
                public void onSuccess(Void aVoid) {

                    Log.e(TAG, "onSuccess: ");
                }

                @Override
                public void onFailure(ErrorInfo errorInfo) {
                    runOnUiThread(() -> {

                    });
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Re-reads the shared client, registers the listener for connection and peer-message events,
     * and then either loads peer history or joins the call channel, which returns early if already
     * joined. messagesRcv shows whichever adapter was set last: this MessageAdapter, or the
     * VcAdapter from the first setChatHistoryAdapter call.
     */
    private void RTMInit() {

        mChatManager = AppController.get().getChatManager();
        mRtmClient = mChatManager.getRtmClient();

        mClientListener = new MyRtmClientListener();
        mChatManager.registerListener(mClientListener);

        if (mIsPeerToPeerMode) {
            mPeerId = otherUserId;
            MessageListBean bean = MessageUtil.getExistMessageListBean(mPeerId);
            if (bean != null) {
                mMessageBeanList.addAll(bean.getMessageBeanList());
            }
            bean = new MessageListBean(mPeerId, mChatManager);
            mMessageBeanList.addAll(bean.getMessageBeanList());
            mChatManager.removeAllOfflineMessages(mPeerId);

        } else {
            createAndJoinChannel(channelId);
        }

        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        layoutManager.setOrientation(RecyclerView.VERTICAL);

        mMessageAdapter = new MessageAdapter(this, mMessageBeanList);
        messagesRcv.setLayoutManager(layoutManager);
        messagesRcv.setAdapter(mMessageAdapter);

    }

    /**
     * The null check makes repeated calls from init, showReceivingLayout and RTMInit share one
     * channel. A client that cannot create the channel closes the screen; the join result is only
     * logged.
     */
    private void createAndJoinChannel(String channelName) {
        if (mRtmChannel != null) return;
        // create a channel instance
        mRtmChannel = mRtmClient.createChannel(channelName, new MyChannelListener());
        if (mRtmChannel == null) {
            finish();
            return;
        }
        Log.e("RTM channel", "" + mRtmChannel);
        // join the channel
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
     * Binds the views of the outgoing-call layout; it must run before showCallingLayout writes to
     * them.
     */
    private void initCallingLayoutViews() {
        callingLayout = findViewById(R.id.callingLayout);
        callingLocalVideoContainer = findViewById(R.id.callingLocalVideoContainer);
        receiverName = findViewById(R.id.receiverName);
        receiverLocation = findViewById(R.id.receiverLocation);
        receiverIv = findViewById(R.id.receiverIv);
        endCallingIv = findViewById(R.id.endCallingIv);
        callerRippleAnim = findViewById(R.id.callerRippleAnim);
    }

    /**
     * Binds the views of the incoming-call layout used by showReceivingLayout.
     */
    private void initReceivingLayoutViews() {
        receivedRippleAnim = findViewById(R.id.receivedRippleAnim);
        receivingLayout = findViewById(R.id.receivingLayout);
        acceptLayout = findViewById(R.id.acceptLayout);
        declineLayout = findViewById(R.id.declineLayout);
        receiverLocalVideoContainer = findViewById(R.id.recievierLocalVideoContainer);
        callerName = findViewById(R.id.callerName);
        callerLocation = findViewById(R.id.callerLocation);
        callerIv = findViewById(R.id.callerIv);
    }

    /**
     * Binds the connected-call views, loads the love animations and wires the chat, gift and
     * close-chat buttons.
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
        sendLoveIv = findViewById(R.id.sendLoveIv);
        muteIv = findViewById(R.id.muteIv);
        sendGiftIv = findViewById(R.id.sendGiftIv);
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
        messagesModelList = new ArrayList<>();


        // Both animations load asynchronously from session URLs; repeat count 0 means each plays
        // once when triggered.
        LottieCompositionFactory.fromUrl(this, session.get_LoveSendAnimation()).addListener(composition -> {
            giftSenderAnim.setComposition(composition);
            giftSenderAnim.setRepeatCount(0);
        });
        LottieCompositionFactory.fromUrl(this, session.get_LoveReceiveAnimation()).addListener(composition -> {
            giftReceiverAnim.setComposition(composition);
            giftReceiverAnim.setRepeatCount(0);
        });

        // Opening the chat hides the footer and local preview and shows the keyboard; the
        // overlay-hide Runnable is reposted so it fires five seconds after this tap.
        chatIv.setOnClickListener(view -> {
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

        sendGiftIv.setOnClickListener(view -> {
            showGiftsPopup();
        });

        // Trimmed empty input sends nothing but still hides the keyboard. A non-empty message is
        // appended to the local list before sending, so it appears even if delivery fails.
        sendMessageTv.setOnClickListener(view -> {
            try {
                String message = messageEditText.getText().toString().trim();
                messageEditText.setText("");

                if (!message.equals("")) {
                    VcModel model = new VcModel();
                    model.setMessage(message);
                    model.setSender(session.getid());
                    model.setReceiver(uid);
                    model.setFormattedMessageDate(Utility.getCurrentDateTimeFormat());
                    messagesModelList.add(messagesModelList.size(), model);
                    setChatHistoryAdapter(messagesModelList);

                    if (mIsPeerToPeerMode) {
                        sendPeerMessage(message);
                    } else {
                        try {
                            JSONObject object = new JSONObject();
                            object.put("message", message);
                            object.put("uid", session.getid());
                            object.put("type", "user_message");

                            sendChannelMessage(String.valueOf(object));
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
                Utils.hideKeyboard(messageEditText);

            } catch (Exception e) {
                e.printStackTrace();
            }
        });

        // Logs a chat-close analytics event, then restores the footer and local preview that
        // opening the chat hid.
        closeChatIv.setOnClickListener(view -> {
            Bundle bundle = new Bundle();
            bundle.putString("action", "Chat Close");
            AnalyticsManager.logEvent("Friend_Call_Screen", bundle);

            Utils.hideKeyboard(messageEditText);
            sendMessageTv.setVisibility(View.GONE);
            messageEditText.setVisibility(View.GONE);
            chatLayout.setVisibility(View.GONE);
            footerLayout.setVisibility(View.VISIBLE);
            localVideoContainer.setVisibility(View.VISIBLE);
        });

        // The send-love button stays hidden on this screen, though incoming love_transfer messages
        // still play their animation.
        sendLoveIv.setVisibility(View.GONE);
    }

    /**
     * One popup and one RecyclerView serve two grids: coinsLayout swaps in the coin packs three
     * per row, and goBack swaps back to the gifts four per row. The coin count is a snapshot of
     * the session balance when the popup opens.
     */
    private void showGiftsPopup() {
        LayoutInflater inflater = (LayoutInflater) NewFriendCallingActivity.this
                .getBaseContext().getSystemService(LAYOUT_INFLATER_SERVICE);

        View popupView = inflater.inflate(R.layout.popup_gifts, null, false);

        popup_gifts = new PopupWindow(popupView, WindowManager.LayoutParams.MATCH_PARENT,
                WindowManager.LayoutParams.WRAP_CONTENT, true);

        popup_gifts.setTouchable(true);
        popup_gifts.setFocusable(true);
        popup_gifts.setOutsideTouchable(false);
        View outSideView = popupView.findViewById(R.id.outSide);
        View purchaseCoinsView = popupView.findViewById(R.id.purchaseCoins);
        coinsLayout = popupView.findViewById(R.id.coinsLayout);
        View goBack = popupView.findViewById(R.id.goBack);
        coinsCountTv = popupView.findViewById(R.id.coinsCountTv);
        coinsCountTv.setText(String.valueOf(session.getgems()));


        Utils.applyDim(root, 0.7f);

        outSideView.setOnClickListener(view -> {
            popup_gifts.dismiss();
        });

        coinsLayout.setOnClickListener(view -> {
            RecyclerView giftsRcv = popupView.findViewById(R.id.giftsRcv);

            GridLayoutManager gridLayoutManager = new GridLayoutManager(this, 3, GridLayoutManager.VERTICAL, false);
            giftsRcv.setItemAnimator(new DefaultItemAnimator());
            giftsRcv.setLayoutManager(gridLayoutManager);
            giftsRcv.setAdapter(gemsAdapter);

            purchaseCoinsView.setVisibility(View.GONE);
            goBack.setVisibility(View.VISIBLE);

        });

        goBack.setOnClickListener(view -> {
            RecyclerView giftsRcv = popupView.findViewById(R.id.giftsRcv);

            GridLayoutManager gridLayoutManager = new GridLayoutManager(NewFriendCallingActivity.this, 4, GridLayoutManager.VERTICAL, false);
            giftsRcv.setItemAnimator(new DefaultItemAnimator());
            giftsRcv.setLayoutManager(gridLayoutManager);
            giftsRcv.setAdapter(giftsAdapter);

            purchaseCoinsView.setVisibility(View.VISIBLE);
            goBack.setVisibility(View.GONE);

        });
            // Clicking goBack once here fills the grid with gifts and sets the initial button
            // visibility before the popup is shown.
            goBack.performClick();



        popup_gifts.setOnDismissListener(() -> Utils.clearDim(root));

        popup_gifts.showAtLocation(popupView, Gravity.BOTTOM, 0, 0);
    }

    /**
     * The pattern alternates 500 ms pauses and 500 ms vibrations. On Android O and later it plays
     * once (repeat -1); earlier versions repeat from index 25 until cancelled.
     */
    void playMusic() {
        long[] vibrationPattern = {500, 500, 500, 500, 500, 500, 500, 500, 500, 500, 500, 500, 500, 500, 500, 500,
                500, 500, 500, 500, 500, 500, 500, 500, 500, 500, 500, 500, 500, 500, 500, 500,
                500, 500, 500, 500, 500, 500, 500, 500, 500, 500, 500, 500, 500, 500, 500, 500,
                500, 500, 500, 500, 500, 500, 500, 500, 500, 500, 500, 500, 500, 500, 500, 500,
                500, 500, 500, 500, 500, 500, 500, 500, 500, 500, 500, 500, 500, 500, 500, 500,
                500, 500, 500, 500, 500, 500, 500, 500, 500, 500, 500, 500, 500, 500, 500, 500,
                500, 500, 500, 500, 500, 500, 500, 500, 500, 500, 500, 500, 500, 500, 500, 500
        };
        // The player is created but not started; the audible ring comes from the ringtone below.
        player = MediaPlayer.create(this, Settings.System.DEFAULT_RINGTONE_URI);

        try {

            Uri defaultRingtoneUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_RINGTONE);
            ringtone = RingtoneManager.getRingtone(getApplicationContext(), defaultRingtoneUri);
            ringtone.play();
        } catch (Exception e) {
            e.printStackTrace();
        }
        vib = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
        if (vib != null) {
            Log.e("Vibrate", "yes");


            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                Log.e("Vibrate", "Android O+");
                vib.vibrate(VibrationEffect.createWaveform(vibrationPattern, -1));
            } else {
                Log.e("Vibrate", "Android O-");
                vib.vibrate(vibrationPattern, 25);
            }

        } else {
            Log.e("Vibrate", "no");
        }
    }

    /**
     * Runs on the UI thread: cancels the ring timeout, releases the player and stops vibration.
     * The ringtone itself is stopped by each caller of this method.
     */
    public void disconnect() {
        runOnUiThread(() -> {
            Log.e(TAG, "Disconnect called");
            try {
                callRingingHandler.removeCallbacks(callRingingRunnable);

                if (player != null) {
                    player.release();
                }
                if (vib != null) {
                    vib.cancel();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }


        });
    }

    /**
     * Left empty so the back key does nothing and the screen is left only through its buttons,
     * timeouts or remote events.
     */
    @Override
    public void onBackPressed() {
    }

    /**
     * Tapping the notification opens SplashScreen. On Android O and later the "missedcall" channel
     * is created before posting; recreating an existing channel changes nothing. The PendingIntent
     * request code is a random value from 0 to 99.
     */
    public void showNotification() {
        runOnUiThread(() -> {
            Intent intent = new Intent(this, SplashScreen.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
            PendingIntent contentIntent = PendingIntent.getActivity(NewFriendCallingActivity.this, (int) (Math.random() * 100), intent, PendingIntent.FLAG_UPDATE_CURRENT);
            NotificationCompat.Builder builder = new NotificationCompat.Builder(this, "missedcall")
                    .setContentTitle("Missed Call")
                    .setContentText("You missed a call from " + otherUsername)
                    .setLights(Color.BLUE, 500, 500)
                    .setVibrate(pattern)
                    .setSound(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION))
                    .setLargeIcon(getBitmapfromUrl(otherUserProfilePic))
                    .setSmallIcon(R.drawable.ic_pally_notification)
                    .setAutoCancel(true);
            NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
            builder.setContentIntent(contentIntent);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                String missedCallChannelId = "missedcall";
                NotificationChannel channel = new NotificationChannel(missedCallChannelId,
                        "missedcall",
                        NotificationManager.IMPORTANCE_DEFAULT);
                notificationManager.createNotificationChannel(channel);
            }
            notificationManager.notify(notificationId, builder.build());
        });

    }

    /**
     * Uses the placeholder URL when the given one is empty. The returned value is whatever the
     * block stored before the return, and null when opening or decoding the stream throws.
     */
    public Bitmap getBitmapfromUrl(String imageUrl) {
        final Bitmap[] bitmap = {null};
        runOnUiThread(() -> {
            try {
                URL url = null;
                if (imageUrl.isEmpty())
                    url = new URL(userPlaceholderUrl);
                else
                    url = new URL(imageUrl);

                HttpURLConnection connection = (HttpURLConnection) url
                        .openConnection();
                connection.setDoInput(true);
                connection.connect();
                InputStream input = connection.getInputStream();
                bitmap[0] = BitmapFactory.decodeStream(input);
            } catch (Exception e) {
                e.printStackTrace();
            }
        });

        return bitmap[0];


    }

    /**
     * Cancels every pending Runnable, unregisters the RTM listener, destroys the engine, closes
     * both camera previews and releases the wake lock. A throw in any step skips the rest, but
     * super.onDestroy still runs.
     */
    @Override
    protected void onDestroy() {

        try {
            if (mediaPlayer != null) {
                mediaPlayer.release();
            }
            callRingingHandler.removeCallbacks(callRingingRunnable);
            callingHandler.removeCallbacks(callingRunnable);
            timerHandler.removeCallbacks(timerRunnable);
            if (mChatManager != null) {
                mChatManager.unregisterListener(mClientListener);
            }
            RtcEngine.destroy();
            callingLocalVideoContainer.close();
            receiverLocalVideoContainer.close();
            if (wakeLock.isHeld()) {
                wakeLock.release();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        super.onDestroy();
    }

    /**
     * One tick per second on the main thread. At 61.5 seconds, updatedTime is 61500, secs 61 and
     * mins 1; that differs from totalMins 0, so one billing request goes out, totalSecs becomes 1
     * and the label reads "1:01".
     */
    Runnable timerRunnable = new Runnable() {

        public void run() {

            updatedTime = SystemClock.uptimeMillis() - callTimerStart;
            int secs = (int) (updatedTime / 1000);
            int mins = secs / 60;

            if (mins != totalMins) {
                totalMins = mins;
                per_minute_billing();
            }
            secs = secs % 60;
            totalSecs = secs;
            Log.e(TAG, "onRtcStats: " + callTimerTv.getText().toString());
            Log.e(TAG, "onRtcStats: " + mins + ":" + String.format("%02d", secs));

            callTimerTv.setText(mins + ":" + String.format("%02d", secs));

            timerHandler.postDelayed(this, 1000);
        }

    };

    /**
     * During a connected call, pausing stops sending video and audio and sends call_hold so the
     * other screen shows its on-hold label; before connection it only closes this side's camera
     * preview.
     */
    @Override
    protected void onPause() {
        super.onPause();
        if (isCallStarted) {

            mRtcEngine.disableVideo();
            mRtcEngine.disableAudio();

            try {
                JSONObject object = new JSONObject();
                object.put("type", "call_hold");
                object.put("fromUser", session.getid());
                object.put("toUser", otherUserId);
                object.put("message", "User put the call on hold");

                sendChannelMessage(String.valueOf(object));
            } catch (JSONException e) {
                e.printStackTrace();
            }


        } else {
            if (isCaller) {
                callingLocalVideoContainer.close();
            } else {
                receiverLocalVideoContainer.close();
            }
        }
    }

    /**
     * Mirrors onPause: a connected call re-enables video and audio and sends call_unhold,
     * otherwise the side's preview reopens, which also happens on the first resume after onCreate.
     */
    @Override
    protected void onResume() {
        super.onResume();
        if (isCallStarted) {
            mRtcEngine.enableVideo();
            mRtcEngine.enableAudio();
            callOnHoldTv.setVisibility(View.GONE);

            try {
                JSONObject object = new JSONObject();
                object.put("type", "call_unhold");
                object.put("fromUser", session.getid());
                object.put("toUser", otherUserId);
                object.put("message", "Call Active");

                sendChannelMessage(String.valueOf(object));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else {
            if (isCaller) {
                callingLocalVideoContainer.open();
            } else {
                receiverLocalVideoContainer.open();
            }
        }
    }

    /**
     * Listens for RTM connection state changes and peer messages.
     */
    class MyRtmClientListener implements RtmClientListener {
        /**
         * RECONNECTING only shows a toast; ABORTED also sets result 1 for whoever started this
         * activity. Other states are ignored.
         */
        @Override
        public void onConnectionStateChanged(final int state, int reason) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    switch (state) {
                        case RtmStatusCode.ConnectionState.CONNECTION_STATE_RECONNECTING:
                            showToast(getString(R.string.reconnecting));
                            break;

                        case RtmStatusCode.ConnectionState.CONNECTION_STATE_ABORTED:
                            showToast(getString(R.string.account_offline));
                            setResult(1);
                            break;
                    }
                }
            });

        }

        @Override
        public void onMessageReceived(final RtmMessage message, final String peerId) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    String text = message.getText();
                    if (peerId.equals(mPeerId)) {
                        MessageBean messageBean = new MessageBean(peerId, text, false);
                        messageBean.setBackground(Color.GRAY);
                        mMessageBeanList.add(messageBean);
                        mMessageAdapter.notifyItemInserted(mMessageBeanList.size() - 1);
                        messagesRcv.scrollToPosition(mMessageBeanList.size() - 1);
                    } else {
                        MessageUtil.addMessageBean(peerId, text);
                    }
                }
            });
        }

        @Override
        public void onTokenExpired() {
        }


    }

    /**
     * Sent with the chat manager's message options. Failure codes 1 and 2 show a send-failed
     * toast, peer-unreachable a peer-offline toast, and 4 a message-cached toast; other codes show
     * nothing.
     */
    private void sendPeerMessage(String text) {
        RtmMessage message = mRtmClient.createMessage();
        message.setText(text);
        mRtmClient.sendMessageToPeer(mPeerId, message, mChatManager.getSendMessageOptions(), new ResultCallback<Void>() {

            @Override
            public void onSuccess(Void aVoid) {

            }

            @Override
            public void onFailure(final ErrorInfo errorInfo) {
                final int errorCode = errorInfo.getErrorCode();
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        switch (errorCode) {
                            case 1:
                            case 2:
                                showToast(getString(R.string.send_msg_failed));
                                break;
                            case RtmStatusCode.PeerMessageError.PEER_MESSAGE_ERR_PEER_UNREACHABLE:
                                showToast(getString(R.string.peer_offline));
                                break;
                            case 4:
                                showToast(getString(R.string.message_cached));
                                break;
                        }
                    }
                });
            }
        });
    }

    /**
     * Short toast helper for the RTM listeners.
     */
    private void showToast(String text) {
        Toast.makeText(this, text, Toast.LENGTH_SHORT).show();
    }


    /**
     * Inner class, sub-implementation of RtmChannelListener, as a RTM Channel listener
     * and processing related callbacks
     */
    class MyChannelListener implements RtmChannelListener {
        @Override
        public void onMemberCountUpdated(final int memberCount) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Log.e("RTM", "onMemberCountUpdated " + memberCount);
                }
            });
        }

        @Override
        public void onAttributesUpdated(final List<RtmChannelAttribute> list) {

        }

        @Override
        public void onMessageReceived(final RtmMessage rtmMessage, final RtmChannelMember rtmChannelMember) {
            runOnUiThread(() -> {
                String account = rtmChannelMember.getUserId();
                String msg = rtmMessage.getText();
                Log.e(TAG, "onMessageReceived account = " + account + " msg = " + msg);
                Log.e("RTM message", msg);
                Log.e("RTM peerId", account);
                try {
                    JSONObject jsonObject = new JSONObject(msg);
                    Log.e(TAG, "getWebResponse: send Message" + jsonObject.getString("type"));

                    if (jsonObject.getString("type").equals("user_message")) {
                        VcModel model = new VcModel();
                        model.setMessage(jsonObject.getString("message"));
                        model.setSender(account);
                        model.setReceiver(session.getid());
                        model.setFormattedMessageDate(Utility.getCurrentDateTimeFormat());
                        messagesModelList.add(messagesModelList.size(), model);
                        setChatHistoryAdapter(messagesModelList);

                        messagesLayout.setVisibility(View.VISIBLE);
                        messagesRcv.setVisibility(View.VISIBLE);
                        chatLayoutVisibilityHandler.removeCallbacks(chatLayoutVisibilityRunnable);
                        chatLayoutVisibilityHandler.postDelayed(chatLayoutVisibilityRunnable, 5000);
                    } else if (jsonObject.getString("type").equals("remote_video_connected")) {
                        connectedLayout.setVisibility(View.VISIBLE);
                        callingLayout.setVisibility(View.GONE);
                        receivingLayout.setVisibility(View.GONE);
                    } else if (jsonObject.getString("type").equals("remote_video_not_connected")) {
                        Utils.showShortTimeToast(NewFriendCallingActivity.this, "Your friend left the call");
                        endCall();
                    } else if (jsonObject.getString("type").equals("love_transfer")) {
                        Utils.showToast(NewFriendCallingActivity.this, "User Sent Love.");
                        giftSenderAnim.playAnimation();
                        giftSenderAnim.setVisibility(View.VISIBLE);
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                giftSenderAnim.setVisibility(View.GONE);
                                giftSenderAnim.cancelAnimation();
                            }
                        }, 3000);
                    } else if (jsonObject.getString("type").equals("update_gems")) {

                        session.setgems(jsonObject.getInt("gemsRemaining"));

                    } else if (jsonObject.getString("type").equals("gift_sent")) {

                        Utils.showToast(NewFriendCallingActivity.this, "User Sent Gift");

                        try {
                            if (jsonObject.getString("giftUrl").contains(".json")) {

                                LottieCompositionFactory.fromUrl(NewFriendCallingActivity.this, jsonObject.getString("giftUrl"))
                                        .addListener(composition -> {
                                            giftSentAnim.setComposition(composition);
                                            giftSentAnim.setVisibility(View.VISIBLE);
                                            giftSentAnim.playAnimation();
                                        });
                            } else {
                                Glide.with(NewFriendCallingActivity.this).load(jsonObject.getString("giftUrl")).into(giftSentIv);
                                giftSentIv.setVisibility(View.VISIBLE);
                            }
                            new Handler().postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    giftSentAnim.setVisibility(View.GONE);
                                    giftReceivedIv.setVisibility(View.GONE);
                                    giftSentIv.setVisibility(View.GONE);
                                    giftSentAnim.cancelAnimation();
                                }
                            }, 3000);
                        } catch (Exception ignored) {

                        }
                    } else if (jsonObject.getString("type").equals("call_hold")) {
                        callOnHoldTv.setVisibility(View.VISIBLE);
                        Utils.showShortTimeToast(NewFriendCallingActivity.this, "Call on hold");
                    } else if (jsonObject.getString("type").equals("call_unhold")) {
                        callOnHoldTv.setVisibility(View.GONE);
                        Utils.showShortTimeToast(NewFriendCallingActivity.this, "Call resumed");
                    } else if (jsonObject.getString("type").equals("call_rejected")) {
                        Utils.showShortTimeToast(NewFriendCallingActivity.this, "User rejected the call");
                        endCall();
                    } else if (jsonObject.getString("type").equals("no_coins_for_other_user")) {
                        Utils.showShortTimeToast(NewFriendCallingActivity.this, "Call will be disconnected soon");
                    } else if (jsonObject.getString("type").equals("no_coins_for_other_user_2min")) {
                        Utils.showShortTimeToast(NewFriendCallingActivity.this, "Call will be disconnected soon");
                    } else if (jsonObject.getString("type").equals("call_picked")) {
                        callingHandler.removeCallbacks(callingRunnable);
                    } else if (jsonObject.getString("type").equals("call_unanswered")) {
                        Utils.showShortTimeToast(NewFriendCallingActivity.this, "User didnt answer the call");
                        endCall();
                    } else if (jsonObject.getString("type").equals("calling_ended")) {
                        Utils.showShortTimeToast(NewFriendCallingActivity.this, "User ended the call");
                        declineLayout.performClick();
                    } else if (jsonObject.getString("type").equals("no_coins")) {
                        Utils.showShortTimeToast(NewFriendCallingActivity.this, "No coins for other user");
                        endCall();
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            });
        }

        @Override
        public void onMemberJoined(RtmChannelMember rtmChannelMember) {
        }

        @Override
        public void onMemberLeft(RtmChannelMember rtmChannelMember) {
        }
    }


    /**
     * Consuming the purchase lets the same coin pack be bought again. The purchase JSON fields are
     * copied into the shared purchase fields before AddGems records a successful purchase.
     */
    @Override
    public void onProductPurchased(String productId, TransactionDetails transactionDetails) {
        bp.consumePurchase(productId);

        try {
            JSONObject obj_transaction = new JSONObject(transactionDetails.purchaseInfo.responseData);
            orderId = obj_transaction.getString("orderId");
            this.productId = obj_transaction.getString("productId");
            purchaseTime = obj_transaction.getString("purchaseTime");
            purchaseState = obj_transaction.getString("purchaseState");
            developerPayload = obj_transaction.getString("developerPayload");
            purchaseToken = obj_transaction.getString("purchaseToken");

            AddGems("Success");

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Shared by success and failure: it fills the local purchase map, logs a "Charged" analytics
     * event and posts a gems-history record with the given status. The loading dialog appears only
     * for "Success"; an exception hides it and shows an error toast.
     */
    private void AddGems(String status) {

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

        JSONObject object = new JSONObject();

        try {
            object.put("gems", pallyCoins);
            object.put("debit", false);
            object.put("isInAppPurchase", true);
            object.put("category", "Payment");
            object.put("paymentStatus", status);
            object.put("description", status + " purchase from Google Play. Amount : " + amountPaid);
            object.put("image", "https://i.amz.mshcdn.com/rQvSvzq8bXOO-Kam7AhW-MDfnCw=/950x534/filters:quality(90)/https%3A%2F%2Fblueprint-api-production.s3.amazonaws.com%2Fuploads%2Fcard%2Fimage%2F475512%2F5adce45e-8f78-4802-86af-a0b1d4f17139.jpg");


            if (NetworkUtils.getInstance(this).isConnectedToInternet()) {

                POST_TOKEN token = new POST_TOKEN(this, URI.www + "api/gems-history", object, Utils.TYPE.BuyCoins, this, session.gettoken());

                if (status.equals("Success")) {
                    isSuccess = true;
                    Utils.showLoading(this, getResources().getString(R.string.logging_in), false);
                }
                token.execute();

            } else {
                Toast.makeText(this, getResources().getString(R.string.no_internet), Toast.LENGTH_LONG).show();
            }
        } catch (Exception e) {
            Toast.makeText(this, getResources().getString(R.string.something_wrong), Toast.LENGTH_LONG).show();
            Utils.hideLoading();
            e.printStackTrace();
            Log.e("Exception", e.getMessage());
        }
    }

    @Override
    public void onBillingInitialized() {

    }

    /**
     * Zeroes the amount and stores a text label for error codes 1 through 6 in developerPayload;
     * any other code keeps the previous value. A "Failed" record is then posted through AddGems.
     */
    @Override
    public void onBillingError(int errorCode, Throwable error) {

        amountPaid = 0;

        if (errorCode == 1)
            developerPayload = "BILLING_RESPONSE_RESULT_USER_CANCELED";
        if (errorCode == 2)
            developerPayload = "BILLING_RESPONSE_RESULT_SERVICE_UNAVAILABLE";
        if (errorCode == 3)
            developerPayload = "BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE";
        if (errorCode == 4)
            developerPayload = "BILLING_RESPONSE_RESULT_ITEM_UNAVAILABLE";
        if (errorCode == 5)
            developerPayload = "BILLING_RESPONSE_RESULT_DEVELOPER_ERROR";
        if (errorCode == 6)
            developerPayload = "BILLING_RESPONSE_RESULT_ERROR";

        AddGems("Failed");

    }

    @Override
    public void onPurchaseHistoryRestored() {

    }

    /**
     * Purchase details filled by onProductPurchased or onBillingError and read by AddGems.
     */
    private HashMap<String, Object> type_purchase = new HashMap<>();
    private BillingProcessor bp;
    private int pallyCoins;
    private String orderId = "", productId = "", purchaseTime = "", purchaseState = "";
    private String developerPayload = "", purchaseToken = "";
    private boolean isSuccess;

    /**
     * Decor root set in onCreate and dimmed behind the gift and coin popups.
     */
    private ViewGroup root;
}
