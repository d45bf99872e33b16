package messenger.free.video.call.chat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import messenger.free.video.call.chat.NEW.LoginActivity;
import messenger.free.video.call.chat.NEW.MainActivity;
import messenger.free.video.call.chat.utils.Session;

public class SignOutTest extends AppTestBase {

    @Test
    public void a401SignsOutAndOpensTheLoginScreen() throws Exception {
        signedIn("val@example.com", new JSONObject().put("userName", "valerie").put("name", "Val"));
        Session session = new Session(RuntimeEnvironment.getApplication());
        session.settoken("expired");
        Robolectric.buildActivity(MainActivity.class).setup();
        started(LoginActivity.class);
        assertFalse(session.getIsLoggedIn());
        assertEquals("", session.getid());
        assertEquals("", session.getemail());
    }
}
