/*
 * Robolectric tests of the coin history screen. The first test adds a 30-coin debit through the
 * server API to a fresh user's 100-coin signup credit and checks the list and the total. It then
 * checks that the same rows show with the server unreachable, and that none show after sign-out.
 * The second test checks that a rejected token signs the user out once without affecting the next
 * sign-in. Both use AppTestBase's server, its session helpers and waitUntil polling, and
 * GemsTest.rows for reading list text.
 */
package messenger.free.video.call.chat;

import static messenger.free.video.call.chat.GemsTest.rows;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.List;

import messenger.free.video.call.chat.NEW.GemsActivity;
import messenger.free.video.call.chat.NEW.GemsHistoryActivity;
import messenger.free.video.call.chat.NEW.LoginActivity;
import messenger.free.video.call.chat.NEW.SettingActivity;
import messenger.free.video.call.chat.WebResources.URI;
import messenger.free.video.call.chat.utils.Session;

public class GemsHistoryTest extends AppTestBase {

    @Test
    public void creditsAndDebitsFromTheServerThenFromTheCacheUntilSignOut() throws Exception {
        GemsActivity gems = GemsTest.openGems("history@example.com");
        // The debit goes straight to the server before the history screen opens, so the screen
        // must fetch it rather than rely on anything the app wrote itself.
        api(server.userIdByEmail("history@example.com"), "POST", "api/gems-history", new JSONObject().put("gems", 30).put("debit", true)
                .put("category", "Gift").put("description", "Gift sent to Bob"));

        gems.findViewById(R.id.gems_history).performClick();
        GemsHistoryActivity history = follow(GemsHistoryActivity.class);
        RecyclerView list = history.findViewById(R.id.recycler_gems_history);
        // Waits on both the two rows and the total, since they may arrive separately; 70 is the
        // 100-coin signup bonus minus the 30-coin gift.
        waitUntil(() -> rows(list).size() == 2 && "70".equals(((TextView) history.findViewById(R.id.coins_total)).getText().toString()));
        List<String> shown = rows(list);
        // The gift is listed before the signup entry; each row starts with the description and
        // ends with the signed amount, with other fields between, so only the two ends are
        // checked.
        assertTrue(shown.get(0), shown.get(0).startsWith("Gift sent to Bob|") && shown.get(0).endsWith("|-30"));
        assertTrue(shown.get(1), shown.get(1).startsWith("Signup bonus|") && shown.get(1).endsWith("|+100"));
        assertEquals(View.GONE, history.findViewById(R.id.layout_empty).getVisibility());
        // The file must exist after the online load, since the offline check below has nothing
        // else to show.
        assertTrue(new File(history.getFilesDir(), "data_cache.json").exists());

        // Nothing listens on port 1 of the loopback address, so every request from here on fails
        // and the screen can only show what it stored.
        URI.www = "http://127.0.0.1:1/";
        GemsHistoryActivity offline = Robolectric.buildActivity(GemsHistoryActivity.class).setup().get();
        waitUntil(() -> offline.findViewById(R.id.progress_bar).getVisibility() == View.GONE);
        // The offline screen must show the same rows, in the same order, as the online load.
        assertEquals(shown, rows(offline.findViewById(R.id.recycler_gems_history)));

        // Sign-out goes through the settings button and must land on the login screen; the next
        // history screen, still with the server unreachable, must then show no rows.
        Robolectric.buildActivity(SettingActivity.class).setup().get().findViewById(R.id.logout).performClick();
        started(LoginActivity.class);
        GemsHistoryActivity next = Robolectric.buildActivity(GemsHistoryActivity.class).setup().get();
        waitUntil(() -> next.findViewById(R.id.progress_bar).getVisibility() == View.GONE);
        assertEquals(0, rows(next.findViewById(R.id.recycler_gems_history)).size());
    }

    @Test
    public void anExpiredSessionSignsOutButDoesNotSignOutTheNextSignIn() throws Exception {
        // The signed-in user's id and real token are kept so the session can be restored after the
        // forced sign-out.
        String id = signedIn("expired@example.com", new JSONObject().put("userName", "expired1").put("name", "Ex"));
        Session session = new Session(RuntimeEnvironment.getApplication());
        String token = session.gettoken();
        // The server does not accept this token, so opening history with it must start the login
        // screen.
        session.settoken("expired");
        Robolectric.buildActivity(GemsHistoryActivity.class).setup();
        started(LoginActivity.class);

        // Restores the signed-in state by hand, as a fresh sign-in would leave it.
        session.setIsLoggedIn(true);
        session.setid(id);
        session.settoken(token);
        GemsHistoryActivity history = Robolectric.buildActivity(GemsHistoryActivity.class).setup().get();
        waitUntil(() -> rows(history.findViewById(R.id.recycler_gems_history)).size() == 1);
        // No further activity start means the earlier rejection left nothing behind that signs the
        // restored user out again; the one row is the user's only history entry.
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
        assertTrue(session.getIsLoggedIn());
    }
}
