/*
 * Tests the Chat tab (FriendsFragment, tab index 1) and the add-friend, profile and settings
 * screens it opens. The file also holds the static helpers that other tests import: user, row,
 * count and toast. Each test seeds friends and requests on the server, opens home, selects the
 * tab, then checks rows, counts, toasts and started screens. The tests cover search and refresh, a
 * guest visit, the add-friend answers, settings entries, the empty state and an expired session.
 */
package messenger.free.video.call.chat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.widget.SearchView;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.android.material.tabs.TabLayout;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;

import messenger.free.video.call.chat.NEW.AddFriendsActivity;
import messenger.free.video.call.chat.NEW.BlockedUsersActivity;
import messenger.free.video.call.chat.NEW.ChangePasswordActivity;
import messenger.free.video.call.chat.NEW.GiftActivity;
import messenger.free.video.call.chat.NEW.LoginActivity;
import messenger.free.video.call.chat.NEW.MainActivity;
import messenger.free.video.call.chat.NEW.ProfileOtherActivity;
import messenger.free.video.call.chat.NEW.ProfileOtherUnknownActivity;
import messenger.free.video.call.chat.NEW.ProfileOwnActivity;
import messenger.free.video.call.chat.NEW.SettingActivity;
import messenger.free.video.call.chat.NEW.tabs.FriendsFragment;
import messenger.free.video.call.chat.utils.DatabaseHelper;
import messenger.free.video.call.chat.utils.Session;

/** The Chat tab (FriendsFragment) and the add friend and settings screens it opens. */
public class FriendsTabTest extends AppTestBase {

    /**
     * Registers without a password and returns the server's id; Map.of does not accept null
     * values, so userName and name must be given.
     */
    static String user(String email, String userName, String name) {
        return server.register(email, null, new JSONObject(java.util.Map.of("userName", userName, "name", name)));
    }

    /** The row of the list whose name reads as given, scrolled into view. */
    static View row(View root, int list, String name) {
        RecyclerView recycler = root.findViewById(list);
        View[] found = new View[1];
        waitUntil(() -> {
            for (int p = 0; p < recycler.getAdapter().getItemCount() && found[0] == null; p++) {
                recycler.scrollToPosition(p);
                // Exact measure specs give the RecyclerView a real size, so it lays out child
                // rows.
                recycler.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                        View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
                recycler.layout(0, 0, 480, 800);
                for (int i = 0; i < recycler.getChildCount(); i++) {
                    TextView label = recycler.getChildAt(i).findViewById(R.id.name);
                    // contentEquals compares the label's CharSequence against the name, whatever
                    // the label's text type.
                    if (label != null && name.contentEquals(label.getText())) found[0] = recycler.getChildAt(i);
                }
            }
            return found[0] != null;
        });
        return found[0];
    }

    /**
     * Reads the adapter's count as it is at that moment; callers wait on it themselves where
     * loading is involved.
     */
    static int count(View root, int list) {
        return ((RecyclerView) root.findViewById(list)).getAdapter().getItemCount();
    }

    /**
     * Waits for the latest toast to match; an earlier toast with the same text does not count.
     */
    static void toast(String text) {
        waitUntil(() -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void friendsRequestsSearchProfilesAndRefresh() throws Exception {
        String alice = signedIn("alice@x.com", new JSONObject().put("userName", "alice1").put("name", "Alice"));
        String bob = user("bob@x.com", "bobby1", "Bob"), carol = user("carol@x.com", "carol1", "Carol");
        String dan = user("dan@x.com", "danny1", "Dan");
        // Bob becomes a friend while Carol and Dan stay pending, which gives the "(2)" request
        // count below.
        befriend(bob, alice);
        api(carol, "POST", "api/friends/add/alice1", new JSONObject());
        api(dan, "POST", "api/friends/add/alice1", new JSONObject());

        MainActivity main = home();
        View tab = HomeTest.<FriendsFragment>select(main, 1).getView();
        row(tab, R.id.recycler_friend, "Bob");
        assertEquals(1, count(tab, R.id.recycler_friend));
        assertEquals("(2)", ((TextView) tab.findViewById(R.id.friend_request_count)).getText().toString());
        // The friend list is also stored locally: one row, Bob.
        assertEquals(1, new DatabaseHelper(main).getFriendData().getCount());

        SearchView search = tab.findViewById(R.id.search);
        // "Bo" keeps Bob, "zed" keeps no one, and an empty query without submit brings the single
        // friend back.
        search.setQuery("Bo", true);
        assertEquals(1, count(tab, R.id.recycler_friend));
        search.setQuery("zed", true);
        assertEquals(0, count(tab, R.id.recycler_friend));
        search.setQuery("", false);
        assertEquals(1, count(tab, R.id.recycler_friend));

        row(tab, R.id.recycler_friend, "Bob").performClick();
        assertEquals(bob, follow(ProfileOtherActivity.class).getIntent().getStringExtra("id"));
        row(tab, R.id.recycler_friend_request, "Carol").performClick();
        assertEquals(carol, follow(ProfileOtherUnknownActivity.class).getIntent().getStringExtra("id"));
        // Tapping the tab's own name opens the user's own profile.
        tab.findViewById(R.id.name).performClick();
        follow(ProfileOwnActivity.class);

        row(tab, R.id.recycler_friend_request, "Carol").findViewById(R.id.accept).performClick();
        toast("Friend Request Approved");
        assertTrue(server.friends(alice).contains(carol));
        row(tab, R.id.recycler_friend, "Carol");
        row(tab, R.id.recycler_friend_request, "Dan").findViewById(R.id.decline).performClick();
        toast("Friend Request Rejected");
        waitUntil(() -> count(tab, R.id.recycler_friend_request) == 0);
        // Only Bob and Carol are friends: accepting added Carol, declining left Dan out.
        assertEquals(2, server.friends(alice).size());

        befriend(user("erin@x.com", "erin01", "Erin"), alice);
        // Reads SwipeRefreshLayout's private listener by reflection and calls onRefresh, doing
        // what a pull gesture would trigger.
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(tab.findViewById(R.id.layout_refresh))).onRefresh();
        row(tab, R.id.recycler_friend, "Erin");
        // Bob, Carol and Erin make three.
        assertEquals("(3)", ((TextView) tab.findViewById(R.id.friend_count)).getText().toString());
    }

    /** Back from a friend's profile opened under a search: the refresh refills the full list, and clearing the search shows it. */
    @Test
    public void clearingTheSearchAfterARefreshShowsEveryFriend() throws Exception {
        String ann = signedIn("ann@x.com", new JSONObject().put("userName", "ann001").put("name", "Ann"));
        befriend(user("yara@x.com", "yara01", "Yara"), ann);
        befriend(user("zoltan@x.com", "zoltan", "Zoltan"), ann);
        // The controller is kept so home can be paused and resumed later.
        ActivityController<MainActivity> home = Robolectric.buildActivity(MainActivity.class).setup();
        waitUntil(() -> ((TabLayout) home.get().findViewById(R.id.tabs)).getTabCount() == 5);
        View tab = HomeTest.<FriendsFragment>select(home.get(), 1).getView();
        row(tab, R.id.recycler_friend, "Zoltan");
        SearchView search = tab.findViewById(R.id.search);
        search.setQuery("yara", true);
        row(tab, R.id.recycler_friend, "Yara").performClick();
        follow(ProfileOtherActivity.class);
        befriend(user("xena@x.com", "xena01", "Xena"), ann);
        // Pausing and resuming home plays the return from the profile screen, which makes the tab
        // refresh with Xena added while the search still reads "yara".
        home.pause().resume();
        waitUntil(() -> "(3)".contentEquals(((TextView) tab.findViewById(R.id.friend_count)).getText()));
        search.setQuery("", false);
        // Clearing the search must show all three friends, Xena included.
        assertEquals(3, count(tab, R.id.recycler_friend));
    }

    /** A guest opens every tab without being signed out; the Chat tab sends nothing and offers the login link. */
    @Test
    public void guestOpensTheTabsAndTheChatTabOffersTheLoginLink() {
        MainActivity main = home();
        // Selects all five tabs in turn as a guest before going back to the Chat tab.
        for (int t = 0; t < 5; t++) HomeTest.select(main, t);
        View tab = HomeTest.<FriendsFragment>select(main, 1).getView();
        waitUntil(() -> tab.findViewById(R.id.loginTextView).isShown());
        // No toast at all, so the guest's tour of the tabs raised no message.
        assertNull(ShadowToast.getTextOfLatestToast());
        tab.findViewById(R.id.loginTextView).performClick();
        started(LoginActivity.class);
        // The login link starts LoginActivity and finishes home.
        assertTrue(main.isFinishing());
    }

    @Test
    public void addFriendScreenShowsTheServersAnswers() throws Exception {
        signedIn("amy@x.com", new JSONObject().put("userName", "amy001").put("name", "Amy"));
        String ben = user("ben@x.com", "ben001", "Ben");
        user("cid@x.com", "cid001", "Cid");
        // signedIn's return value was not kept, so Amy's id is looked up by email.
        befriend(ben, server.userIdByEmail("amy@x.com"));
        MainActivity main = home();
        HomeTest.<FriendsFragment>select(main, 1).getView().findViewById(R.id.add_friend).performClick();
        AddFriendsActivity add = follow(AddFriendsActivity.class);
        EditText name = add.findViewById(R.id.et_username);
        // The order matters: the first send to cid001 succeeds, so the second one gets "already
        // sent"; "nobody" is unknown and ben001 is already a friend.
        String[][] answers = {{"cid001", "Your friend request has been sent."}, {"cid001", "Friend request already sent."},
                {"nobody", "Invalid username"}, {"ben001", "User already added as friend."}};
        for (String[] answer : answers) {
            name.setText(answer[0]);
            add.findViewById(R.id.send).performClick();
            toast(answer[1]);
            // Clears the recorded toasts so each answer is checked on its own.
            ShadowToast.reset();
        }
    }

    @Test
    public void settingsEntriesOpenTheirScreens() throws Exception {
        signedIn("set@x.com", new JSONObject().put("userName", "setter").put("name", "Set"));
        MainActivity main = home();
        HomeTest.<FriendsFragment>select(main, 1).getView().findViewById(R.id.settings).performClick();
        SettingActivity settings = follow(SettingActivity.class);
        // Entries and screens are paired by index; logging out leads to LoginActivity.
        int[] entries = {R.id.blocked_users, R.id.change_password, R.id.gifts, R.id.logout};
        Class<?>[] opens = {BlockedUsersActivity.class, ChangePasswordActivity.class, GiftActivity.class, LoginActivity.class};
        for (int i = 0; i < entries.length; i++) {
            settings.findViewById(entries[i]).performClick();
            // asSubclass meets follow's bound that the class extends Activity.
            follow(opens[i].asSubclass(android.app.Activity.class));
        }
    }

    @Test
    public void noFriendsShowsTheEmptyStateAndAnExpiredSessionSignsOut() throws Exception {
        signedIn("solo@x.com", new JSONObject().put("userName", "solo01").put("name", "Solo"));
        View tab = HomeTest.<FriendsFragment>select(home(), 1).getView();
        waitUntil(() -> tab.findViewById(R.id.layout_empty).getVisibility() == View.VISIBLE);
        // With no friends the request section stays hidden too.
        assertEquals(View.GONE, tab.findViewById(R.id.layout_friend_request).getVisibility());

        // "expired" is not a token the server issued, so the next load is refused.
        new Session(tab.getContext()).settoken("expired");
        // A new home screen loads the tab again with the bad token.
        HomeTest.<FriendsFragment>select(home(), 1);
        waitUntil(() -> ShadowToast.showedToast("Session Expired,Login again"));
        Class<?> next;
        // Skips other started screens until LoginActivity appears; nextStarted fails after 10 s if
        // it never does.
        do next = Class.forName(nextStarted().getComponent().getClassName()); while (next != LoginActivity.class);
    }
}
