/*
 * Tests video calls between friends end to end against the loopback server, with Bob played
 * through a Peer object. Through Peer the test sends Bob's call signals, makes his API calls and
 * waits for what the app sends him. The users setup signs Alice in, points both love animations at
 * a server file and creates Bob. Caller tests start with call(), which opens Bob's profile,
 * confirms the rate popup and builds the calling screen. Receiver tests start with ring(), which
 * has Bob start a call on the server and feeds that call's data to the app's messaging service as
 * a push. Billing, timeouts and the gift art are driven by advancing the clock with
 * RandomCallTest.idle.
 */
package messenger.free.video.call.chat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.firebase.messaging.RemoteMessage;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.util.Iterator;

import messenger.free.video.call.chat.NEW.NewFriendCallingActivity;
import messenger.free.video.call.chat.NEW.ProfileOtherActivity;
import messenger.free.video.call.chat.pally.common.MyFirebaseMessagingService;
import messenger.free.video.call.chat.utils.Session;
import messenger.free.video.call.chat.old.activities.SplashScreen;

/** Calls between friends: the app as caller (from a profile) and as receiver (from a push). */
public class FriendCallTest extends AppTestBase {
    private String alice;
    private Peer bob;
    /**
     * The controller is kept so a test can take the calling screen through pause, stop and
     * destroy.
     */
    private ActivityController<NewFriendCallingActivity> calling;

    @Before
    public void users() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        // Registers the outgoing ringtone with ShadowMediaPlayer with a 600000 ms duration, so the
        // calling screen's player has media info for that resource.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("android.resource://" + app.getPackageName() + "/" + R.raw.duo_outgoing),
                new ShadowMediaPlayer.MediaInfo(600_000, 0));
        alice = signedIn("alice" + System.nanoTime() + "@friend.test", new JSONObject().put("userName", "alice" + System.nanoTime()).put("name", "Alice"));
        // Both animation URLs point at the loopback server, so the call screens load them from
        // there.
        new Session(app).set_LoveSendAnimation(server.baseUrl() + "static/love.json");
        new Session(app).set_LoveReceiveAnimation(server.baseUrl() + "static/love.json");
        bob = new Peer("Bob");
    }

    /** Taps video call on Bob's profile and confirms the rate: the calling screen rings. */
    private NewFriendCallingActivity call() throws Exception {
        Intent profile = new Intent(RuntimeEnvironment.getApplication(), ProfileOtherActivity.class)
                .putExtra("id", bob.id).putExtra("name", "Bob").putExtra("country", "India").putExtra("love", "0")
                .putExtra("profileImage", server.baseUrl() + "static/bob.png");
        ProfileOtherActivity screen = Robolectric.buildActivity(ProfileOtherActivity.class, profile).setup().get();
        screen.findViewById(R.id.layout_video_call).performClick();
        // A one-slot array holds the popup so the lambda can set it; the wait ends once any popup
        // has been shown.
        PopupWindow[] popup = new PopupWindow[1];
        waitUntil(() -> (popup[0] = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow()) != null);
        // The use button confirms the rate, which starts the calling screen.
        popup[0].getContentView().findViewById(R.id.use).performClick();
        // Built from the started intent by hand rather than with follow, so the controller is kept
        // in calling.
        calling = Robolectric.buildActivity(NewFriendCallingActivity.class, started(NewFriendCallingActivity.class)).setup();
        NewFriendCallingActivity call = calling.get();
        // Bob joins the channel the app put in the calling screen's intent.
        bob.join(call.getIntent().getStringExtra("channel"));
        return call;
    }

    /** Animations (ripples, gift art) run only as far as a test moves the clock. */
    @Test
    public void callerConnectsWithTimerBillingChatAndGift() throws Exception {
        NewFriendCallingActivity call = call();
        assertEquals(View.VISIBLE, call.findViewById(R.id.callingLayout).getVisibility());
        assertEquals("Calling Bob", ((TextView) call.findViewById(R.id.receiverName)).getText().toString());
        // The pending call holds the ring data that Bob's joinRtc needs later.
        JSONObject ring = server.pendingFriendCall(bob.id);
        bob.send("type", "call_picked", "uid", bob.id, "message", "User picked call");
        JSONObject pick = bob.api("matches/friend-call/pick-up", new JSONObject().put("userTwo", bob.id));
        // Alice's gems fall by 20 at each charge: 80 after pick-up, 60 after the next minute, 40
        // after the gift.
        assertEquals(80, server.gems(alice));
        // The pick-up answer carries the user as a JSON string, so it is parsed again to forward
        // gemsRemaining to the app.
        bob.send("type", "update_gems", "gemsRemaining", new JSONObject(pick.getString("user")).getInt("gemsRemaining"));
        bob.joinRtc(ring);
        waitUntil(() -> call.findViewById(R.id.connectedLayout).getVisibility() == View.VISIBLE);
        waitUntil(() -> new Session(call).getgems() == 80);
        TextView timer = call.findViewById(R.id.callTimerTv);
        // A timer reading "0:" shows the connected timer has started counting.
        waitUntil(() -> timer.getText().toString().startsWith("0:"));
        // Idling 61 s crosses one minute of connected time, which brings the second charge to 60
        // on both server and session.
        RandomCallTest.idle(61_000);
        waitUntil(() -> server.gems(alice) == 60 && new Session(call).getgems() == 60);

        call.findViewById(R.id.chatIv).performClick();
        ((TextView) call.findViewById(R.id.messageEditText)).setText("hi Bob");
        call.findViewById(R.id.sendMessageTv).performClick();
        assertEquals("hi Bob", bob.await("user_message").getString("message"));
        bob.send("type", "user_message", "uid", bob.id, "message", "hi Alice");
        RecyclerView chat = call.findViewById(R.id.messagesRcv);
        // Two items: Alice's sent text and Bob's reply.
        waitUntil(() -> chat.getAdapter().getItemCount() == 2);

        call.findViewById(R.id.sendGiftIv).performClick();
        RecyclerView gifts = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.giftsRcv);
        // Row 1 of the gift list is the cake, as the giftUrl Bob receives shows.
        RandomCallTest.tapRow(gifts, 1);
        assertEquals(server.baseUrl() + "static/gift-cake.png", bob.await("gift_sent").getString("giftUrl"));
        assertEquals(40, server.gems(alice));
        assertEquals(View.VISIBLE, call.findViewById(R.id.giftSentIv).getVisibility());
        RandomCallTest.idle(3000);
        // The sent-gift image is hidden again within 3 s of clock time.
        assertEquals(View.GONE, call.findViewById(R.id.giftSentIv).getVisibility());

        call.findViewById(R.id.endCallIv).performClick();
        // Ending the call must both finish the screen and leave Bob offline.
        waitUntil(() -> call.isFinishing() && bob.offline);
    }

    @Test
    public void callerUnansweredWithinTimeoutEnds() throws Exception {
        NewFriendCallingActivity call = call();
        // 31 s passes the caller's unanswered timeout: the toast shows, Bob gets calling_ended and
        // the screen finishes.
        RandomCallTest.idle(31_000);
        assertEquals("User didn't answer the call", ShadowToast.getTextOfLatestToast());
        bob.await("calling_ended");
        assertTrue(call.isFinishing());
    }

    @Test
    public void callerEndsWhenReceiverRejects() throws Exception {
        NewFriendCallingActivity call = call();
        bob.send("type", "call_rejected", "uid", bob.id, "message", "User rejected call");
        waitUntil(call::isFinishing);
        assertEquals("User rejected the call", ShadowToast.getTextOfLatestToast());
        // After the screen is destroyed, idling past the 31 s timeout must not replace the latest
        // toast, so the rejected call's timer no longer fires.
        calling.pause().stop().destroy();
        RandomCallTest.idle(31_000);
        assertEquals("no unanswered-call timeout after the screen is gone", "User rejected the call", ShadowToast.getTextOfLatestToast());
    }

    /** Bob calls Alice: the push reaches the app's service, which opens the incoming screen. */
    private NewFriendCallingActivity ring(JSONObject[] started) throws Exception {
        // started is filled here so the test keeps the initiated call's channel and data for Bob's
        // joinRtc.
        started[0] = bob.api("matches/friend-call/initiated", new JSONObject().put("userOne", bob.id).put("userTwo", alice));
        JSONObject data = server.pendingFriendCall(alice);
        RemoteMessage.Builder push = new RemoteMessage.Builder("app");
        // Copies each key of the pending call into the push's data as a string.
        for (Iterator<String> it = data.keys(); it.hasNext(); ) {
            String k = it.next();
            push.addData(k, data.getString(k));
        }
        // Hands the push straight to a created service instance; its handling starts the incoming
        // screen that follow opens.
        Robolectric.buildService(MyFirebaseMessagingService.class).create().get().onMessageReceived(push.build());
        NewFriendCallingActivity call = follow(NewFriendCallingActivity.class);
        bob.join(started[0].getString("channel"));
        assertEquals("Call from Bob", ((TextView) call.findViewById(R.id.callerName)).getText().toString());
        return call;
    }

    @Test
    public void receiverAcceptsFromPushAndConnects() throws Exception {
        JSONObject[] started = new JSONObject[1];
        NewFriendCallingActivity call = ring(started);
        // The accept comes 11 s into the ring, short of the 30 s after which the last test finds
        // the call unanswered.
        RandomCallTest.idle(11_000);
        call.findViewById(R.id.acceptLayout).performClick();
        bob.await("call_picked");
        assertEquals(80, bob.await("update_gems").getInt("gemsRemaining"));
        // Bob's own balance is 80 after the accept, both as sent to him and on the server.
        assertEquals(80, server.gems(bob.id));
        bob.joinRtc(started[0]);
        waitUntil(() -> call.findViewById(R.id.connectedLayout).getVisibility() == View.VISIBLE && bob.connected);
        call.findViewById(R.id.endCallIv).performClick();
        waitUntil(() -> call.isFinishing() && bob.offline);
    }

    @Test
    public void receiverDeclines() throws Exception {
        JSONObject[] started = new JSONObject[1];
        NewFriendCallingActivity call = ring(started);
        call.findViewById(R.id.declineLayout).performClick();
        bob.await("call_rejected");
        waitUntil(call::isFinishing);
    }

    @Test
    public void receiverUnansweredPostsMissedCallThatOpensApp() throws Exception {
        NewFriendCallingActivity call = ring(new JSONObject[1]);
        // 30 s without an answer ends the ring: Bob gets call_unanswered and the screen finishes.
        RandomCallTest.idle(30_000);
        bob.await("call_unanswered");
        assertTrue(call.isFinishing());
        // The first posted notification is the missed call; its tap intent opens SplashScreen.
        Notification n = shadowOf((NotificationManager) call.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications().get(0);
        assertEquals("You missed a call from Bob", shadowOf(n).getContentText().toString());
        assertEquals(SplashScreen.class.getName(), shadowOf(n.contentIntent).getSavedIntent().getComponent().getClassName());
    }
}
