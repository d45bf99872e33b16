package messenger.free.video.call.chat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.widget.TextView;

import com.google.android.material.tabs.TabLayout;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import messenger.free.video.call.chat.NEW.LoginActivity;
import messenger.free.video.call.chat.NEW.MainActivity;
import messenger.free.video.call.chat.utils.Session;

public class SignOutTest extends AppTestBase {

    private static String nextScreen() {
        return nextStarted().getComponent().getClassName();
    }

    @Test
    public void guestLoginLinkOnTheHistoryTabOpensTheLoginScreen() {
        new Session(RuntimeEnvironment.getApplication()).setClDoradoStatus(true);
        LaunchTest.launch(null);
        MainActivity home = follow(MainActivity.class);
        TabLayout tabs = home.findViewById(R.id.tabs);
        for (int i = 0; i < tabs.getTabCount(); i++) {
            TextView label = tabs.getTabAt(i).getCustomView().findViewById(R.id.nav_label);
            if (label.getText().toString().equals(home.getString(R.string.history))) tabs.getTabAt(i).view.performClick();
        }
        waitUntil(() -> home.findViewById(R.id.loginTextView) != null && home.findViewById(R.id.loginTextView).isShown());
        home.findViewById(R.id.loginTextView).performClick();
        assertEquals(LoginActivity.class.getName(), nextScreen());
        assertTrue(home.isFinishing());
        assertTrue(new Session(home).getClDoradoStatus());
    }

    @Test
    public void a401SignsOutAndOpensTheLoginScreen() throws Exception {
        signedIn("val@example.com", new JSONObject().put("userName", "valerie").put("name", "Val"));
        Session session = new Session(RuntimeEnvironment.getApplication());
        session.settoken("expired");
        Robolectric.buildActivity(MainActivity.class).setup();
        assertEquals(LoginActivity.class.getName(), nextScreen());
        assertFalse(session.getIsLoggedIn());
        assertEquals("", session.getid());
        assertEquals("", session.getemail());
    }
}
