/*
 * Opens ProfileOtherActivity for a second registered user who has been made a friend of the
 * signed-in user, with the same extras the Chat tab row passes, and checks the report, message and
 * video call actions against the test server. Names carry a System.nanoTime suffix, so each test's
 * accounts are distinct on the shared server. popup and click reach the popup windows the screen
 * shows. A video call goes through a rate popup whose use action either starts the calling screen
 * as caller, with a pending call stored on the server, or switches to a purchase prompt when coins
 * are short.
 */
package messenger.free.video.call.chat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.PopupWindow;
import android.widget.TextView;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import messenger.free.video.call.chat.NEW.GemsActivity;
import messenger.free.video.call.chat.NEW.MessageViewActivity;
import messenger.free.video.call.chat.NEW.NewFriendCallingActivity;
import messenger.free.video.call.chat.NEW.ProfileOtherActivity;
import messenger.free.video.call.chat.utils.Session;

/** A friend's profile, opened as the Chat tab's friend row opens it. */
public class OtherProfileTest extends AppTestBase {

    private String me, bob;
    private ProfileOtherActivity screen;
    private Intent open;

    /**
     * Runs before each test, so every test starts with its own pair of friends and a fresh screen.
     */
    @Before
    public void friends() throws Exception {
        long n = System.nanoTime();
        me = signedIn("op" + n + "@x.io", new JSONObject().put("userName", "hana" + n).put("name", "Hana"));
        bob = server.register("bob" + n + "@x.io", null, new JSONObject().put("userName", "bob" + n).put("name", "Bob")
                .put("country", "Oslo, Norway").put("love", 4));
        befriend(bob, me);
        // Love is passed as the string "4", which the love counter must show unchanged.
        open = new Intent(RuntimeEnvironment.getApplication(), ProfileOtherActivity.class)
                .putExtra("id", bob).putExtra("name", "Bob").putExtra("userName", "bob" + n)
                .putExtra("country", "Oslo, Norway").putExtra("love", "4").putExtra("profileImage", server.baseUrl() + "static/avatar.png");
        screen = Robolectric.buildActivity(ProfileOtherActivity.class, open).setup().get();
    }

    static PopupWindow popup() {
        // Robolectric records the popups shown in the application; this returns the most recent
        // one, or null when none has been shown.
        return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
    }

    static void click(PopupWindow popup, int id) {
        popup.getContentView().findViewById(id).performClick();
    }

    /** Report popup: refused with no reason chosen, then sent with the chosen one. */
    static void report(View reportButton, String who, int reason, String type) {
        reportButton.performClick();
        PopupWindow popup = popup();
        click(popup, R.id.report);
        assertEquals("Please select an option to report", ShadowToast.getTextOfLatestToast());
        // Counts how often the user id appears in the report log. Split with limit -1 keeps
        // trailing empty parts, so the part count minus one equals the matches: "xAyA" split on
        // "A" gives three parts, which means two matches. Here the count must be zero, so the
        // refused tap sent nothing.
        assertEquals(0, server.events("report").toString().split(who, -1).length - 1);
        click(popup, reason);
        click(popup, R.id.report);
        // The popup closes once the report is accepted; waiting for that keeps the toast check
        // from running too early.
        waitUntil(() -> !popup.isShowing());
        assertEquals("Reported Successfully.", ShadowToast.getTextOfLatestToast());
        // The logged report must name this user and the reason's type, with the keys in that
        // order.
        assertTrue(server.events("report").toString().contains("\"user\":\"" + who + "\",\"type\":\"" + type + "\""));
    }

    @Test
    public void reportsWithChosenReason() {
        assertEquals("4", ((TextView) screen.findViewById(R.id.love_count)).getText().toString());
        report(screen.findViewById(R.id.report), bob, R.id.layout_harrasment, "HARASSMENT");
    }

    @Test
    public void openingFetchesLastSeenInstagramAndBlockedState() throws Exception {
        // Gives the friend a birth date, an admin block and an Instagram id, and stores an
        // Instagram token in the session, before the screen is rebuilt so that it loads them.
        server.patchUser(bob, new JSONObject().put("dob", "1990-06-15").put("blockedByAdmin", true).put("instagramId", "17841400000000202"));
        new Session(RuntimeEnvironment.getApplication()).set_insta_token("IGQ-ana-7781");
        screen = Robolectric.buildActivity(ProfileOtherActivity.class, open).setup().get();
        // Last seen is shown as a 12-hour clock time, for example "09:41 PM".
        waitUntil(() -> ((TextView) screen.findViewById(R.id.lastseen)).getText().toString().matches("\\d\\d:\\d\\d [AP]M"));
        screen.findViewById(R.id.layout_video_call).performClick();
        assertEquals("User is blocked.", ShadowToast.getTextOfLatestToast());
        // A blocked user gets no pending call on the server.
        assertNull(server.pendingFriendCall(bob));
        OwnProfileTest.showsInstagramPictures(screen, 2);
    }

    @Test
    public void messageOpensChat() {
        screen.findViewById(R.id.card_message).performClick();
        Intent chat = started(MessageViewActivity.class);
        assertEquals(bob, chat.getStringExtra("id"));
        assertEquals("Bob", chat.getStringExtra("name"));
        // Opening the chat must not charge anything: the caller's gems stay at 100.
        assertEquals(100, server.gems(me));
    }

    @Test
    public void videoCallAfterRatePopupOpensCallingScreenAsCaller() {
        screen.findViewById(R.id.layout_video_call).performClick();
        // The rate popup appears after the tap, so polling waits until it exists and is showing.
        waitUntil(() -> popup() != null && popup().isShowing());
        assertEquals("You will be charged 20 coins per-minute.",
                ((TextView) popup().getContentView().findViewById(R.id.coins)).getText().toString());
        click(popup(), R.id.use);
        Intent call = started(NewFriendCallingActivity.class);
        assertTrue(call.getBooleanExtra("isCaller", false));
        assertEquals(bob, call.getStringExtra("otherUserId"));
        assertEquals("Bob", call.getStringExtra("otherUserName"));
        // The server keeps a pending call for the callee, and its channel must match the one
        // handed to the calling screen.
        JSONObject callee = server.pendingFriendCall(bob);
        assertNotNull(callee);
        assertEquals(callee.optString("channel"), call.getStringExtra("channel"));
        assertNotNull(call.getStringExtra("token"));
    }

    @Test
    public void tooFewCoinsShowsPurchasePrompt() throws Exception {
        // With 5 gems the caller cannot pay the 20 per minute the rate popup shows, so use must
        // switch the popup to the shortage message.
        server.patchUser(me, new JSONObject().put("gems", 5));
        screen.findViewById(R.id.layout_video_call).performClick();
        waitUntil(() -> popup() != null && popup().isShowing());
        click(popup(), R.id.use);
        waitUntil(() -> "You don't have sufficient coins.".equals(
                ((TextView) popup().getContentView().findViewById(R.id.coins)).getText().toString()));
        click(popup(), R.id.purchase);
        started(GemsActivity.class);
        // No pending call is created when coins are short.
        assertEquals(null, server.pendingFriendCall(bob));
    }
}
