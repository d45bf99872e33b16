/*
 * Checks the blocked-users screen, opened from settings, against the loopback server. A user the
 * signed-in account has reported shows up as a blocked row, and unblocking goes through a confirm
 * popup. An account with nothing blocked shows the empty picture instead of the list. Each test
 * signs in a fresh user with signedIn, sets up server state through api, then opens the screen
 * with open.
 */
package messenger.free.video.call.chat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import messenger.free.video.call.chat.NEW.BlockedUsersActivity;
import messenger.free.video.call.chat.NEW.SettingActivity;

public class BlockedUsersTest extends AppTestBase {

    /**
     * Taps the settings entry and opens the screen that tap started. The list is filled from the
     * server, so the screen only counts as ready once the progress bar is GONE.
     */
    private BlockedUsersActivity open() {
        SettingActivity settings = Robolectric.buildActivity(SettingActivity.class).setup().get();
        settings.findViewById(R.id.blocked_users).performClick();
        BlockedUsersActivity screen = follow(BlockedUsersActivity.class);
        waitUntil(() -> screen.findViewById(R.id.progress_bar).getVisibility() == View.GONE);
        return screen;
    }

    /**
     * System.nanoTime keeps the email and userName unique across tests that share the one server;
     * it returns the id the server assigned.
     */
    private static String user(String name) throws Exception {
        return server.register(name + System.nanoTime() + "@x.io", null,
                new JSONObject().put("userName", name + System.nanoTime()).put("name", name).put("country", "Oslo, Norway"));
    }

    @Test
    public void listsBlockedUserAndUnblocksAfterConfirm() throws Exception {
        String me = signedIn("bu" + System.nanoTime() + "@x.io", new JSONObject().put("userName", "dave" + System.nanoTime()).put("name", "Dave"));
        String bob = user("Bob");
        // Reporting Bob is what puts him on this user's blocked list.
        api(me, "POST", "api/users/report", new JSONObject().put("user", bob).put("type", "NUDITY").put("comments", "Report"));
        BlockedUsersActivity screen = open();
        RecyclerView list = screen.findViewById(R.id.recycler_blocked_users);
        // Measuring and laying out the RecyclerView makes it create child rows, so getChildAt(0)
        // returns a row.
        list.measure(0, 0);
        list.layout(0, 0, 1000, 1000);
        View row = list.getChildAt(0);
        assertEquals("Bob", ((TextView) row.findViewById(R.id.name)).getText().toString());
        row.findViewById(R.id.unblock).performClick();
        // Bob is unblocked through the API after the tap but before the confirm, so the app's own
        // request meets a user who is no longer blocked; the assertion below expects the row to
        // stay.
        api(me, "POST", "api/users/unblock/" + bob, new JSONObject());
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.yes).performClick();
        waitUntil(() -> !ShadowDialog.getLatestDialog().isShowing());
        assertEquals("a refused unblock keeps the row", 1, list.getAdapter().getItemCount());

        // Blocks Bob again on the server; the row view found earlier is reused for the second
        // attempt.
        api(me, "POST", "api/users/report", new JSONObject().put("user", bob).put("type", "NUDITY").put("comments", "Report"));
        row.findViewById(R.id.unblock).performClick();
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        popup.getContentView().findViewById(R.id.yes).performClick();
        waitUntil(() -> screen.findViewById(R.id.image_users_empty).getVisibility() == View.VISIBLE);
        assertEquals("User unblocked", ShadowToast.getTextOfLatestToast());
        // Checks the server side as well, not only the empty picture.
        assertTrue(server.blocked(me).isEmpty());
    }

    @Test
    public void noBlockedUsersShowsEmptyState() throws Exception {
        signedIn("bu" + System.nanoTime() + "@x.io", new JSONObject().put("userName", "erin" + System.nanoTime()).put("name", "Erin"));
        BlockedUsersActivity screen = open();
        assertEquals(View.VISIBLE, screen.findViewById(R.id.image_users_empty).getVisibility());
        assertEquals(View.GONE, screen.findViewById(R.id.recycler_blocked_users).getVisibility());
    }
}
