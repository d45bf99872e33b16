/*
 * Drives RandomCallActivity against a test server, with the app as Alice and a Peer the test
 * controls as Bob. Alice reaches the call either as the waiting side (discover, then match,
 * wrapped by inCall) or as the finding side (found, where Bob already waits). tapStart signs in a
 * fresh user, stores a location in the Session, and taps start on MainActivity, returning the
 * Intent the call screen is built from. The static screen controller is set by discover and found
 * and later used to pause and resume the call. Tests then check billing, chat, gifts, friend
 * requests, hold, report, coin shortfalls, re-search and the search timeout.
 */
package messenger.free.video.call.chat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

import io.agora.rtm.RtmMessage;
import io.agora.rtm.SendMessageOptions;

import messenger.free.video.call.chat.NEW.AdActivity;
import messenger.free.video.call.chat.NEW.GemsActivity;
import messenger.free.video.call.chat.NEW.MainActivity;
import messenger.free.video.call.chat.NEW.RandomCallActivity;
import messenger.free.video.call.chat.pally.rtm.MessageUtil;
import messenger.free.video.call.chat.utils.Session;

/** Random calls started from the Discover tab, with a second user played by the test. */
public class RandomCallTest extends AppTestBase {
    /**
     * Holds the controller of the last call screen built, so a test can pause and resume that same
     * activity; each discover or found call overwrites it.
     */
    private static ActivityController<RandomCallActivity> screen;

    /** Signs in a user with the location the splash screen stores, opens the app and taps start on Discover. */
    static RandomCallActivity discover(String name, boolean global) throws Exception {
        return discover(name, global, null);
    }

    /**
     * gems is null when the balance should stay as sign-up left it.
     */
    static RandomCallActivity discover(String name, boolean global, Integer gems) throws Exception {
        screen = Robolectric.buildActivity(RandomCallActivity.class, tapStart(name, global, gems)).setup();
        return screen.get();
    }

    /** The Intent the Discover tab's start button sends, for a newly signed-in user (whose balance, if given, drops to gems once start is tapped). */
    static Intent tapStart(String name, boolean global, Integer gems) throws Exception {
        // System.nanoTime in both the email and userName gives each call its own account, so
        // balances and waiting state from one test do not leak into another.
        String id = signedIn(name + "@" + System.nanoTime() + ".test",
                new JSONObject().put("userName", name + System.nanoTime()).put("name", name).put("gender", "Female").put("country", "India"));
        Session session = new Session(RuntimeEnvironment.getApplication());
        session.set_localCountry("India");
        session.set_localCountryCode("IN");
        session.set_lat("19.07");
        session.set_lon("72.87");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Start is tapped only once the regional filter's coin prices are in the session.
        waitUntil(() -> !session.getCoinsForRegionalFilter().isEmpty());
        View root = main.getWindow().getDecorView();
        // With global false the default location choice stays selected;
        // noMatchWithinTheTimeoutEndsTheSearch relies on that narrower search.
        if (global) root.findViewById(R.id.location_global).performClick();
        root.findViewById(R.id.start).performClick();
        // The balance is patched after the tap, so the tap sees the sign-up balance while the call
        // screen, built later from the returned Intent, sees gems.
        if (gems != null) server.patchUser(id, new JSONObject().put("gems", gems));
        return started(RandomCallActivity.class);
    }

    /**
     * Moves the main looper's clock forward by ms and runs every task that falls due within that
     * span.
     */
    static void idle(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    /** One frame's time on the clock, for a paused Choreographer (a pending layout pass holds the queue until then). */
    static boolean frame() {
        idle(16);
        // Returns true so it can sit inside a waitUntil condition and advance one frame on every
        // poll.
        return true;
    }

    /** Taps the row at that position as a user would, once the list has laid it out. */
    static void tapRow(RecyclerView list, int position) {
        // A RecyclerView with no size lays out no children and findViewHolderForAdapterPosition
        // returns null, so the list is given a 1080 by 1920 pixel size first.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);
        list.findViewHolderForAdapterPosition(position).itemView.performClick();
    }

    /** Bob finds whoever waits (Alice, in these tests) and calls her into his room as the matching side does. */
    static Peer match() throws Exception {
        Peer bob = new Peer("Bob");
        // A fresh roomId per call keeps rooms from earlier matches out of the way; messageCode 200
        // confirms that someone was found waiting.
        JSONObject m = bob.api("matches?type=Global", new JSONObject().put("newFlow", true).put("roomId", "R" + System.nanoTime()));
        assertEquals("200", m.getString("messageCode"));
        bob.join(m.getJSONObject("user").getString("roomId"));
        // Bob, as user one, hands Alice the user-two token, unique id and RTM token inside
        // join_room, which is how the waiting side is called into his room.
        bob.send("type", "join_room", "callerName", "Bob", "callerCountry", "India", "callerLove", "0", "callerProfilePic", "",
                "callerUsername", bob.userName, "callerid", bob.id, "token", m.getString("userTwoToken"), "channel", m.getString("channel"),
                "uid", m.getInt("userTwoUniqueId"), "tokenRtm", m.getString("tokenRtm"));
        // Bob joins the RTC channel with the user-one credentials, the other half of the pair sent
        // to Alice.
        bob.joinRtc(m.getString("userOneToken"), m.getString("channel"), m.getInt("userOneUniqueId"));
        return bob;
    }

    /** Alice, who finds Bob waiting: her app calls him into his room and connects (her side bills the call). */
    static RandomCallActivity found(Peer[] p) throws Exception {
        // Bob waits before Alice taps start; p[0] hands him back to the caller, because the method
        // itself returns Alice's screen.
        Peer bob = p[0] = Peer.waiting("Bob", "type=Global");
        Intent started = tapStart("Alice", true, null);
        // The searching ripple then moves only with the clock the test advances, not past the 4 s connect limit.
        ShadowChoreographer.setPaused(true);
        screen = Robolectric.buildActivity(RandomCallActivity.class, started).setup();
        RandomCallActivity call = screen.get();
        TextView name = call.findViewById(R.id.remoteUserNameTv);
        // Each poll moves the clock one frame, so the ripple advances only as far as the search
        // needs to show Bob's name.
        waitUntil(() -> frame() && name.getText().toString().equals("Bob"));
        idle(200);
        // Alice's app sends join_room to Bob; he joins RTC with what it carries, which brings up
        // the connected layout.
        bob.joinRtc(bob.await("join_room"));
        waitUntil(() -> frame() && call.findViewById(R.id.connectedLayout).getVisibility() == View.VISIBLE);
        // Unpausing and drawing one more frame lets normal layout resume for the test's later
        // steps.
        ShadowChoreographer.setPaused(false);
        frame();
        return call;
    }

    /** Alice finds Bob, who waits: her app calls him into his room, bills the call and each minute, then ends it. */
    @Test
    public void findingSideCallsTheWaitingUserInAndBills() throws Exception {
        Peer[] p = new Peer[1];
        RandomCallActivity call = found(p);
        Peer bob = p[0];
        String alice = new Session(call).getid();
        // Bob receives Alice's balance in update_gems; 90 is the expected balance just after
        // connect, and the server must agree.
        assertEquals(90, bob.await("update_gems").getInt("gemsRemaining"));
        assertEquals(90, server.gems(alice));

        // Bob sends Alice a real friend request through the API, then tells her app its id over
        // RTM so the banner can accept it.
        String requestId = bob.api("friends/add/" + server.user(alice).getString("userName"), new JSONObject()).getString("_id");
        bob.send("type", "friend_request", "requestId", requestId);
        View banner = call.findViewById(R.id.friendRequestReceivedLayout);
        waitUntil(() -> banner.getVisibility() == View.VISIBLE);
        call.findViewById(R.id.acceptFriendReq).performClick();
        bob.await("req_accepted");
        waitUntil(() -> server.friends(alice).contains(bob.id));
        assertEquals(View.GONE, banner.getVisibility());

        TextView timer = call.findViewById(R.id.callTimerTv);
        // The timer text starts with "0:" once the call clock runs, so the minute is counted from
        // a live call.
        waitUntil(() -> timer.getText().toString().startsWith("0:"));
        // 61 seconds passes the one-minute mark; 90 dropping to 80 for both users is one billed
        // minute of 10.
        idle(61_000);
        waitUntil(() -> server.gems(alice) == 80 && server.gems(bob.id) == 80);
        call.findViewById(R.id.endCallIv).performClick();
        waitUntil(() -> call.isFinishing() && bob.offline);
        String[] history = new String[1];
        // The condition cannot throw checked exceptions, so API failures become an AssertionError
        // and the call history is fetched again until it records 60 seconds.
        waitUntil(() -> {
            try {
                history[0] = api(alice, "GET", "api/matches", null).getJSONArray("userHistory").getJSONObject(0).toString();
            } catch (Exception e) {
                throw new AssertionError(e);
            }
            return history[0].contains("\"callDuration\":60");
        });
    }

    @Test
    public void findingSideLowOnCoinsIsWarnedAtAMinuteAndCutOffAtTheNext() throws Exception {
        Peer[] p = new Peer[1];
        RandomCallActivity call = found(p);
        String alice = new Session(call).getid();
        // After the connect charge Alice is set to 15, enough for one more minute at 10 but not a
        // second.
        server.patchUser(alice, new JSONObject().put("gems", 15));
        TextView timer = call.findViewById(R.id.callTimerTv);
        waitUntil(() -> timer.getText().toString().startsWith("0:"));
        idle(61_000);
        p[0].await("no_coins_for_other_user");
        // After the first minute Bob is told the other side is low and Alice sees the warning, but
        // the call stays up.
        assertEquals("Call will be disconnected soon due to low coins", ShadowToast.getTextOfLatestToast());
        assertFalse(call.isFinishing());
        idle(60_000);
        waitUntil(call::isFinishing);
        // The second minute ends the call; 15 minus one 10-gem minute leaves 5.
        assertEquals(5, server.gems(alice));
    }

    /** Alice in a call with Bob, reached from Discover as the waiting side. */
    private RandomCallActivity inCall(Peer[] bob) throws Exception {
        RandomCallActivity call = discover("Alice", true);
        String alice = new Session(call).getid();
        // Bob matches only once the server has Alice waiting; calling match earlier could find no
        // one.
        waitUntil(() -> server.isWaiting(alice));
        bob[0] = match();
        waitUntil(() -> call.findViewById(R.id.connectedLayout).getVisibility() == View.VISIBLE);
        return call;
    }

    /** Robolectric's screen is 320 dp wide: each footer control lies whole on it. */
    @Test
    public void everyFooterControlIsWhollyOnA320dpScreen() throws Exception {
        RandomCallActivity call = found(new Peer[1]);
        waitUntil(() -> frame() && call.findViewById(R.id.endCallIv).getWidth() > 0);
        for (int id : new int[]{R.id.addFriendIv, R.id.sendLoveIv, R.id.sendGiftIv, R.id.chatIv, R.id.muteIv, R.id.switchCameraIv, R.id.endCallIv}) {
            View control = call.findViewById(id);
            Rect shown = new Rect();
            // getGlobalVisibleRect returns the part not clipped by the window; its width equals
            // the view width only when the control is not cut at either screen edge. The content
            // description names the failing control.
            assertTrue(control.getContentDescription().toString(), control.getGlobalVisibleRect(shown) && shown.width() == control.getWidth());
        }
    }

    @Test
    public void waitingSideIsCalledInAndBilled() throws Exception {
        Peer[] p = new Peer[1];
        RandomCallActivity call = inCall(p);
        Peer bob = p[0];
        String alice = new Session(call).getid();
        assertEquals("Bob", ((TextView) call.findViewById(R.id.remoteUserNameTv)).getText().toString());
        // On this side Alice's app does not bill, so Bob makes the call-connected request itself,
        // with Alice as userOne.
        JSONObject billed = bob.api("matches/call-connected", new JSONObject().put("userOneId", alice).put("userTwoId", bob.id));
        assertEquals(90, server.gems(alice));
        assertEquals(90, server.gems(bob.id));
        // Bob forwards Alice's new balance, userOne's gemsRemaining, and the app writes it to the
        // Session.
        bob.send("type", "update_gems", "gemsRemaining", billed.getJSONObject("userOne").getInt("gemsRemaining"));
        waitUntil(() -> new Session(call).getgems() == 90);
        TextView timer = call.findViewById(R.id.callTimerTv);
        waitUntil(() -> timer.getText().toString().startsWith("0:"));
        call.findViewById(R.id.endCallIv).performClick();
        waitUntil(() -> call.isFinishing() && bob.offline);
        // Ending the call must also take Alice off the server's waiting list.
        assertFalse(server.isWaiting(alice));
    }

    @Test
    public void inCallChatLoveGiftFriendHoldAndReport() throws Exception {
        Peer[] p = new Peer[1];
        RandomCallActivity call = inCall(p);
        Peer bob = p[0];
        String alice = new Session(call).getid();

        call.findViewById(R.id.chatIv).performClick();
        ((TextView) call.findViewById(R.id.messageEditText)).setText("hi Bob");
        call.findViewById(R.id.sendMessageTv).performClick();
        assertEquals("hi Bob", bob.await("user_message").getString("message"));
        bob.send("type", "user_message", "uid", bob.id, "message", "hi Alice");
        // Two items: Alice's sent message and Bob's reply.
        waitUntil(() -> ((RecyclerView) call.findViewById(R.id.messagesRcv)).getAdapter().getItemCount() == 2);
        call.findViewById(R.id.closeChatIv).performClick();

        call.findViewById(R.id.sendLoveIv).performClick();
        bob.await("love_transfer");
        waitUntil(() -> server.user(bob.id).optInt("love") == 1 && call.findViewById(R.id.sendLoveProgressBar).getVisibility() == View.GONE);
        // The 3 s idle lets Alice's own love animation finish, so the visible check below sees the
        // one Bob's message triggers.
        idle(3000);
        bob.send("type", "love_transfer", "fromUser", bob.id, "toUser", alice, "message", "Love Sent");
        View loveAnim = call.findViewById(R.id.giftSenderAnim);
        waitUntil(() -> loveAnim.getVisibility() == View.VISIBLE);
        idle(3000);
        waitUntil(() -> loveAnim.getVisibility() == View.GONE);

        int before = server.gems(alice);
        call.findViewById(R.id.sendGiftIv).performClick();
        RecyclerView gifts = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.giftsRcv);
        waitUntil(() -> gifts.getAdapter().getItemCount() == 3);
        // Row 1 is the teddy gift, which Bob receives as a static URL and which costs Alice 30
        // gems.
        tapRow(gifts, 1);
        assertEquals(server.baseUrl() + "static/gift-teddy.png", bob.await("gift_sent").getString("giftUrl"));
        assertEquals(before - 30, server.gems(alice));
        View giftIv = call.findViewById(R.id.giftSentIv);
        assertEquals(View.VISIBLE, giftIv.getVisibility());
        // The sent gift image hides after 3 s; Bob's rose then shows in the same view and hides in
        // turn.
        idle(3000);
        assertEquals(View.GONE, giftIv.getVisibility());
        bob.send("type", "gift_sent", "giftUrl", server.baseUrl() + "static/gift-rose.png");
        waitUntil(() -> giftIv.getVisibility() == View.VISIBLE);
        idle(3000);
        waitUntil(() -> giftIv.getVisibility() == View.GONE);

        call.findViewById(R.id.addFriendIv).performClick();
        JSONObject request = bob.await("friend_request");
        // Bob approves the request on the server, then sends req_accepted so the sent banner
        // closes.
        bob.api("friends/update/request/" + request.getString("requestId"), new JSONObject().put("status", "Approved"));
        bob.send("type", "req_accepted");
        waitUntil(() -> server.friends(alice).contains(bob.id) && call.findViewById(R.id.friendRequestSentLayout).getVisibility() == View.GONE);

        call.findViewById(R.id.muteIv).performClick();
        assertEquals("Muted", ShadowToast.getTextOfLatestToast());
        call.findViewById(R.id.switchCameraIv).performClick();
        // Pausing the call screen sends call_hold to Bob and resuming sends call_unhold; Bob's own
        // call_hold then shows the on-hold text to Alice.
        screen.pause();
        bob.await("call_hold");
        screen.resume();
        bob.await("call_unhold");
        bob.send("type", "call_hold");
        waitUntil(() -> call.findViewById(R.id.callOnHoldTv).getVisibility() == View.VISIBLE);

        call.findViewById(R.id.reportIcon).performClick();
        View report = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        report.findViewById(R.id.layout_nudity).performClick();
        report.findViewById(R.id.report).performClick();
        // Reporting for nudity logs a report event naming Bob and finishes the call.
        waitUntil(() -> server.events("report").length() > 0 && call.isFinishing());
        assertEquals(bob.id, server.events("report").getJSONObject(server.events("report").length() - 1).getString("user"));
    }

    @Test
    public void buyCoinsFromGiftPopupBillingUnpaidAdPays() throws Exception {
        Peer[] p = new Peer[1];
        RandomCallActivity call = inCall(p);
        String alice = new Session(call).getid();
        int before = server.gems(alice);
        call.findViewById(R.id.sendGiftIv).performClick();
        View popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        popup.findViewById(R.id.coinsLayout).performClick();
        RecyclerView offers = popup.findViewById(R.id.giftsRcv);
        waitUntil(() -> offers.getAdapter().getItemCount() == 3);
        tapRow(offers, 0);
        // Row 0 goes through billing, which ends unpaid; the server logs a Failed entry and the
        // balance stays the same.
        waitUntil(() -> server.gemsHistory(alice).optJSONObject(0).optString("paymentStatus").equals("Failed"));
        assertEquals(before, server.gems(alice));
        // Row 2 is the ad offer. The ad screen is run to completion and its result handed back to
        // the call screen, which credits 5 gems.
        tapRow(offers, 2);
        Intent started = started(AdActivity.class);
        Activity ad = Robolectric.buildActivity(AdActivity.class, started).setup().get();
        waitUntil(ad::isFinishing);
        shadowOf(call).receiveResult(started, shadowOf(ad).getResultCode(), shadowOf(ad).getResultIntent());
        waitUntil(() -> server.gems(alice) == before + 5);
    }

    @Test
    public void peerLeavingStartsANewSearch() throws Exception {
        Peer[] p = new Peer[1];
        RandomCallActivity call = inCall(p);
        String alice = new Session(call).getid();
        // Bob leaving the RTC channel sends Alice back to search: she waits on the server again
        // and the connecting layout returns.
        p[0].rtc.leaveChannel();
        waitUntil(() -> server.isWaiting(alice) && call.findViewById(R.id.connectingLayout).getVisibility() == View.VISIBLE);
        RtmMessage hello = p[0].rtm.createMessage();
        hello.setText("hello");
        p[0].rtm.sendMessageToPeer(alice, hello, new SendMessageOptions(), null);
        // A message Bob sends after the new search starts must be stored once.
        waitUntil(() -> MessageUtil.getExistMessageListBean(p[0].id) != null);
        // Draining the main looper runs any duplicate listener's work before the size is checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("the new search's listener replaces the last one", 1, MessageUtil.getExistMessageListBean(p[0].id).getMessageBeanList().size());
        // Alice leaves the search, so a later test's waiting side finds nobody left waiting.
        api(alice, "POST", "api/users/remove-from-online-match-search", new JSONObject());
    }

    @Test
    public void waitingSideLowOnCoinsIsWarnedThenRemovedFromTheMatch() throws Exception {
        Peer[] p = new Peer[1];
        RandomCallActivity call = inCall(p);
        p[0].send("type", "no_coins_for_user");
        waitUntil(() -> "Call will be disconnected soon due to low coins".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(call.isFinishing());
        p[0].send("type", "remove_from_match");
        waitUntil(call::isFinishing);
        assertEquals("Call disconnected due to low coins", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void noMatchWithinTheTimeoutEndsTheSearch() throws Exception {
        // global false keeps the default location filter; no one else waits there, so after 20 s
        // of clock the search ends, Alice leaves the waiting list, and the broader-filter toast
        // shows.
        RandomCallActivity call = discover("Alice", false);
        String alice = new Session(call).getid();
        waitUntil(() -> server.isWaiting(alice));
        idle(20_000);
        waitUntil(() -> call.isFinishing() && !server.isWaiting(alice));
        assertEquals("No user found,change to a broader filter.", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void coinShortfallsShowThePurchasePrompt() throws Exception {
        // A second user with 5 gems, set on both the server and the Session: tapping start with
        // the global filter opens GemsActivity instead of a call.
        String id = signedIn("poor" + System.nanoTime() + "@x.test", new JSONObject().put("userName", "poor" + System.nanoTime()));
        server.patchUser(id, new JSONObject().put("gems", 5));
        new Session(RuntimeEnvironment.getApplication()).setgems(5);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        waitUntil(() -> !new Session(main).getCoinsForRegionalFilter().isEmpty());
        main.findViewById(R.id.location_global).performClick();
        main.findViewById(R.id.start).performClick();
        started(GemsActivity.class);

        // Here the shortfall comes only after start, via the patch, so the call screen opens and
        // shows the purchase prompt.
        RandomCallActivity call = discover("Alice", true, 5);
        View[] prompt = new View[1];
        // The prompt is taken as the latest popup whose content has a purchase button, skipping
        // any other popup shown first.
        waitUntil(() -> shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow() != null
                && (prompt[0] = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()).findViewById(R.id.purchase) != null);
        assertEquals("You don't have sufficient gems.", ((TextView) prompt[0].findViewById(R.id.coins)).getText().toString());
        assertFalse("the prompt stays usable", call.isFinishing());
        prompt[0].findViewById(R.id.purchase).performClick();
        started(GemsActivity.class);
        // Buying from the prompt opens GemsActivity and closes the call screen.
        assertTrue(call.isFinishing());
    }
}
