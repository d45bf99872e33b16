/*
 * Robolectric tests of the History tab on the home screen, using FriendsTabTest's user, row, count
 * and toast helpers. historyOfHal prepares a user matched with one stranger and one friend and
 * opens the tab. The tests then press each card button and check the screens started, their
 * extras, the toasts, and the server's report events, balance and match list. Messaging a stranger
 * goes through a coin popup: it charges 5 coins when the balance is enough and leads to the store
 * when it is not. A guest sees only a login link.
 */
package messenger.free.video.call.chat;

import static messenger.free.video.call.chat.FriendsTabTest.count;
import static messenger.free.video.call.chat.FriendsTabTest.row;
import static messenger.free.video.call.chat.FriendsTabTest.toast;
import static messenger.free.video.call.chat.FriendsTabTest.user;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.PopupWindow;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import messenger.free.video.call.chat.NEW.GemsActivity;
import messenger.free.video.call.chat.NEW.LoginActivity;
import messenger.free.video.call.chat.NEW.MainActivity;
import messenger.free.video.call.chat.NEW.MessageViewActivity;
import messenger.free.video.call.chat.NEW.ProfileOtherActivity;
import messenger.free.video.call.chat.NEW.ProfileOtherUnknownActivity;
import messenger.free.video.call.chat.NEW.tabs.HistoryFragment;
import messenger.free.video.call.chat.utils.Session;

/** The History tab: match cards, their actions and the coin debit for messaging a stranger. */
public class HistoryTabTest extends AppTestBase {

    /**
     * Polls until the latest popup is showing and holds a view with the given id, then returns
     * that view. The id check matters because a flow such as reporting moves from one popup to the
     * next, and the previous step's popup must not satisfy the wait. The one-slot array carries
     * the found view out of the lambda.
     */
    static View popup(int button) {
        View[] view = new View[1];
        waitUntil(() -> {
            PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
            return popup != null && popup.isShowing() && (view[0] = popup.getContentView().findViewById(button)) != null;
        });
        return view[0];
    }

    /** hal matched with the stranger Sam and with his friend Fay; the History tab open once his friends are known. */
    private View historyOfHal(String hal, String sam, String fay) throws Exception {
        // Befriending comes first, so Fay is already a friend when both matches exist.
        befriend(fay, hal);
        match(hal, sam);
        match(hal, fay);
        MainActivity main = home();
        // Tab index 2 is History.
        View tab = HomeTest.<HistoryFragment>select(main, 2).getView();
        Session session = new Session(main);
        // Waits for the friend list to include Fay and for the stranger-message price to load,
        // since the card actions depend on both.
        waitUntil(() -> session.get_friendlist().contains(fay) && "5".equals(session.getCoinsForSendingMessageToUnknownUser()));
        row(tab, R.id.recycler_history, "Sam");
        return tab;
    }

    @Test
    public void matchCardsAndTheirActions() throws Exception {
        String hal = signedIn("hal@x.com", new JSONObject().put("userName", "hal001").put("name", "Hal"));
        String sam = user("sam@x.com", "sam001", "Sam"), fay = user("fay@x.com", "fay001", "Fay");
        View tab = historyOfHal(hal, sam, fay);
        assertEquals(2, count(tab, R.id.recycler_history));
        // Both matches also show in the image strip.
        assertEquals(2, count(tab, R.id.recycler_history_images));

        // A stranger's picture opens the unknown-user profile and a friend's opens the regular
        // profile, each with the user's id.
        row(tab, R.id.recycler_history, "Sam").findViewById(R.id.profile_image).performClick();
        assertEquals(sam, follow(ProfileOtherUnknownActivity.class).getIntent().getStringExtra("id"));
        row(tab, R.id.recycler_history, "Fay").findViewById(R.id.profile_image).performClick();
        assertEquals(fay, follow(ProfileOtherActivity.class).getIntent().getStringExtra("id"));

        // Messaging a friend opens the chat straight away, with no is_history extra.
        row(tab, R.id.recycler_history, "Fay").findViewById(R.id.message).performClick();
        Intent chat = started(MessageViewActivity.class);
        assertEquals(fay, chat.getStringExtra("id"));
        assertFalse(chat.hasExtra("is_history"));

        // Messaging a stranger first needs the coin popup confirmed; the chat then carries
        // is_history set to true.
        row(tab, R.id.recycler_history, "Sam").findViewById(R.id.message).performClick();
        popup(R.id.use).performClick();
        chat = started(MessageViewActivity.class);
        assertEquals(sam, chat.getStringExtra("id"));
        assertTrue(chat.getBooleanExtra("is_history", false));
        // 100 starting coins minus the 5-coin message price.
        assertEquals(95, server.gems(hal));

        row(tab, R.id.recycler_history, "Sam").findViewById(R.id.add_friend).performClick();
        toast("Your friend request has been sent.");

        // Report asks for a reason and then a confirmation; the card is removed, and the last
        // report event on the server has the type HARASSMENT.
        row(tab, R.id.recycler_history, "Sam").findViewById(R.id.report).performClick();
        popup(R.id.layout_harrasment).performClick();
        popup(R.id.report).performClick();
        toast("History Deleted.");
        JSONObject report = server.events("report").getJSONObject(server.events("report").length() - 1);
        assertEquals("HARASSMENT", report.getString("type"));
        waitUntil(() -> count(tab, R.id.recycler_history) == 1);

        // Deleting the last card empties both the list and the server's match history, and the
        // empty layout shows.
        row(tab, R.id.recycler_history, "Fay").findViewById(R.id.delete).performClick();
        popup(R.id.yes).performClick();
        waitUntil(() -> count(tab, R.id.recycler_history) == 0);
        assertEquals(View.VISIBLE, tab.findViewById(R.id.layout_empty).getVisibility());
        assertEquals(0, api(hal, "GET", "api/matches", null).getJSONArray("userHistory").length());
    }

    @Test
    public void tooFewCoinsToMessageAStrangerOffersCoins() throws Exception {
        String ivy = signedIn("ivy@x.com", new JSONObject().put("userName", "ivy001").put("name", "Ivy"));
        View tab = historyOfHal(ivy, user("sam2@x.com", "sam002", "Sam"), user("fay2@x.com", "fay002", "Fay"));
        // The balance is cut to 3 on the server after the tab has loaded, which is below the
        // 5-coin price.
        server.patchUser(ivy, new JSONObject().put("gems", 3));
        row(tab, R.id.recycler_history, "Sam").findViewById(R.id.message).performClick();
        popup(R.id.use).performClick();
        // The popup then offers a purchase, which opens the store; nothing is charged.
        popup(R.id.purchase).performClick();
        started(GemsActivity.class);
        assertEquals(3, server.gems(ivy));
    }

    /** A guest (past the consent) sees the login link instead of the cards; it opens the login screen and keeps the consent. */
    @Test
    public void guestSeesTheLoginLink() {
        // Sets the consent flag with no user signed in.
        new Session(RuntimeEnvironment.getApplication()).setClDoradoStatus(true);
        MainActivity main = home();
        View tab = HomeTest.<HistoryFragment>select(main, 2).getView();
        // The cards layout is hidden for a guest.
        assertEquals(View.GONE, tab.findViewById(R.id.layout).getVisibility());
        waitUntil(() -> tab.findViewById(R.id.loginTextView).isShown());
        tab.findViewById(R.id.loginTextView).performClick();
        started(LoginActivity.class);
        // The home screen also finishes once the login screen opens.
        assertTrue(main.isFinishing());
        assertTrue(new Session(main).getClDoradoStatus());
    }
}
