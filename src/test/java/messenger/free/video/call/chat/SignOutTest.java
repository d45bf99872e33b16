/*
 * Covers signing out. A request rejected with 401 clears the Session's login state, id and email
 * and opens LoginActivity. A manual logout from settings keeps the location the splash stored and
 * the referral code from a launch link, so the next sign-up form still shows both.
 */
package messenger.free.video.call.chat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.net.Uri;
import android.widget.EditText;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import messenger.free.video.call.chat.NEW.LoginActivity;
import messenger.free.video.call.chat.NEW.MainActivity;
import messenger.free.video.call.chat.NEW.SettingActivity;
import messenger.free.video.call.chat.NEW.SignUpProfileNew;
import messenger.free.video.call.chat.utils.Session;

public class SignOutTest extends AppTestBase {

    @Test
    public void a401SignsOutAndOpensTheLoginScreen() throws Exception {
        signedIn("val@example.com", new JSONObject().put("userName", "valerie").put("name", "Val"));
        Session session = new Session(RuntimeEnvironment.getApplication());
        // The token is swapped for one the sign-in never issued, so MainActivity's next server
        // request meets the 401 the test is named for.
        session.settoken("expired");
        Robolectric.buildActivity(MainActivity.class).setup();
        started(LoginActivity.class);
        assertFalse(session.getIsLoggedIn());
        assertEquals("", session.getid());
        assertEquals("", session.getemail());
    }

    @Test
    public void logOutKeepsTheSplashLocationAndReferralCodeForTheNextSignUp() throws Exception {
        signedIn("lou@example.com", new JSONObject().put("userName", "louise").put("name", "Lou"));
        Session session = new Session(RuntimeEnvironment.getApplication());
        // A launch link with referral_code stores FRIEND9 in the Session before the user logs out.
        LaunchTest.launch(Uri.parse("https://pally.test/open?referral_code=FRIEND9"));
        started(MainActivity.class);
        waitUntil(() -> "FRIEND9".equals(session.getreferredCode()));
        Robolectric.buildActivity(SettingActivity.class).setup().get().findViewById(R.id.logout).performClick();
        started(LoginActivity.class);
        SignUpProfileNew form = Robolectric.buildActivity(SignUpProfileNew.class).setup().get();
        // The country field comes from the splash location, so it must still hold after logout.
        assertEquals("Mumbai ,India", ((EditText) form.findViewById(R.id.country)).getText().toString());
        assertEquals("FRIEND9", session.getreferredCode());
    }
}
