/*
 * Exercises LoginActivity's Google and Facebook buttons end to end: a tap must start the
 * provider's sign-in intent, the test feeds back a prepared result, and the app then calls the
 * test server and routes to home or to the blocked screen. loginScreen waits for the app settings
 * to load before any tap, and signIn checks the started intent's action before replying to it.
 * Assertions on the session show what the login stored: the name, date of birth, gender and server
 * id, and the logged-in and completed flags.
 */
package messenger.free.video.call.chat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.facebook.login.LoginManager;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import messenger.free.video.call.chat.NEW.LoginActivity;
import messenger.free.video.call.chat.NEW.MainActivity;
import messenger.free.video.call.chat.NEW.UserBlockedActivity;
import messenger.free.video.call.chat.utils.Session;

public class LoginTest extends AppTestBase {

    private static Session session() {
        return new Session(RuntimeEnvironment.getApplication());
    }

    /** The login screen as sign-out opens it, with the app settings loaded. */
    private static LoginActivity loginScreen() {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        // Settings arrive asynchronously; the gender-filter coin cost reaching "10" is taken as
        // the sign that they have been stored.
        waitUntil(() -> "10".equals(session().getCoinsForGenderFilter()));
        return login;
    }

    /** Taps the button; the sign-in screen it opens answers with the given result. */
    private static void signIn(LoginActivity login, int buttonId, String action, int resultCode, Intent result) {
        login.findViewById(buttonId).performClick();
        // The tap must have started the sign-in intent; receiveResult then delivers the answer to
        // the activity's result handler, as the provider would.
        Intent started = nextStarted();
        assertEquals(action, started.getAction());
        shadowOf(login).receiveResult(started, resultCode, result);
    }

    @Test
    public void googleSignInLogsInWithThePeopleDataAndGoesHome() {
        LoginActivity login = loginScreen();
        assertEquals("5", session().getCoinsForSendingMessageToUnknownUser());
        signIn(login, R.id.google, GoogleSignInClient.ACTION_SIGN_IN, Activity.RESULT_OK,
                GoogleSignIn.resultIntentForTest("gina@example.com", "Gina", server.baseUrl() + "static/g.png", "female", "1990-04-07"));
        follow(MainActivity.class);
        // Dates arrive as year-month-day with dashes and are stored with slashes, so 1990-04-07
        // becomes 1990/04/07; gender is stored capitalised, as "Female".
        waitUntil(() -> "1990/04/07".equals(session().getdob()));
        assertEquals("Female", session().getgender());
        assertEquals("Gina", session().getname());
        assertEquals(server.userIdByEmail("gina@example.com"), session().getid());
        assertTrue(session().getIsLoggedIn());
        // A first-time user does not yet have a completed profile.
        assertFalse(session().getIsCompleted());
    }

    @Test
    public void aKnownUserIsSignedInCompletedWithTheirUserName() throws Exception {
        // The account already registered under this email must be reused: the session gets its
        // user name and is marked completed.
        server.register("kurt@example.com", null, new JSONObject().put("userName", "kurtis").put("name", "Kurt"));
        signIn(loginScreen(), R.id.google, GoogleSignInClient.ACTION_SIGN_IN, Activity.RESULT_OK,
                GoogleSignIn.resultIntentForTest("kurt@example.com", "Kurt", null, "male", "1985-01-02"));
        follow(MainActivity.class);
        assertTrue(session().getIsCompleted());
        assertEquals("kurtis", session().getusername());
    }

    @Test
    public void facebookLoginWithoutEmailUsesTheIdAddressAndGoesHome() {
        LoginActivity login = loginScreen();
        signIn(login, R.id.facebook, LoginManager.ACTION_LOGIN, Activity.RESULT_OK,
                LoginManager.resultIntentForTest("4711", "Finn", null, server.baseUrl() + "static/f.png"));
        follow(MainActivity.class);
        assertEquals(server.userIdByEmail("4711@facebook.com"), session().getid());
        assertEquals("Finn", session().getname());
    }

    @Test
    public void cancelledLoginToastsAndABlockedAccountGoesToTheBlockedScreen() throws Exception {
        LoginActivity login = loginScreen();
        signIn(login, R.id.facebook, LoginManager.ACTION_LOGIN, Activity.RESULT_CANCELED, null);
        // Runs posted main-thread work so that the cancellation toast is shown before it is read.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertEquals("Login Cancelled", ShadowToast.getTextOfLatestToast());
        // A cancelled login opens no screen.
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());

        String id = server.register("bo@example.com", null, new JSONObject().put("userName", "bobobo"));
        server.patchUser(id, new JSONObject().put("blockedByAdmin", true));
        // The login carries the blocked account's email, so the server finds that account and the
        // app must refuse it: it goes to the blocked screen and leaves no logged-in session.
        signIn(login, R.id.facebook, LoginManager.ACTION_LOGIN, Activity.RESULT_OK,
                LoginManager.resultIntentForTest("99", "Bo", "bo@example.com", null));
        follow(UserBlockedActivity.class);
        assertFalse(session().getIsLoggedIn());
    }
}
