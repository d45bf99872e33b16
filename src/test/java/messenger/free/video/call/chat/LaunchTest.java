/*
 * Drives SplashScreen cold starts under Robolectric and checks where each launch lands, given what
 * the session preferences, the local database and the test server hold. launch empties the queue
 * of started intents before building the splash, so each test's follow and started checks see only
 * screens that this launch opened. Several tests run more than one launch in a row and rely on
 * state the earlier launch left behind, such as the accepted consent, the seeded tables or a
 * stored login. nothingMoreStarted runs between launches to let the splash's delayed work finish
 * and to prove it opens nothing extra.
 */
package messenger.free.video.call.chat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import com.sun.net.httpserver.HttpServer;

import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.time.Duration;

import messenger.free.video.call.chat.NEW.LoginActivity;
import messenger.free.video.call.chat.NEW.MainActivity;
import messenger.free.video.call.chat.NEW.SecondActivity;
import messenger.free.video.call.chat.NEW.SignUpProfileNew;
import messenger.free.video.call.chat.NEW.UserBlockedActivity;
import messenger.free.video.call.chat.WebResources.URI;
import messenger.free.video.call.chat.old.activities.SplashScreen;
import messenger.free.video.call.chat.old.database.AppDatabase;
import messenger.free.video.call.chat.old.database.AppModelInitialiser;
import messenger.free.video.call.chat.old.database.SocialAppInitialiser;
import messenger.free.video.call.chat.utils.Session;

public class LaunchTest extends AppTestBase {

    static SplashScreen launch(Uri link) {
        while (shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity() != null) ;
        // Builds the splash with a launcher intent whose data is the given link (null for a plain
        // start), and setup takes it through create, start and resume.
        return Robolectric.buildActivity(SplashScreen.class,
                new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setData(link)).setup().get();
    }

    private static Session session() {
        return new Session(RuntimeEnvironment.getApplication());
    }

    /** The splash's timeout passes and late replies arrive: no further screen may open. */
    private static void nothingMoreStarted() throws InterruptedException {
        // Moves the main looper's clock six seconds ahead, past the splash's own timeout, so any
        // delayed navigation runs now.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6));
        // Then gives background replies about 1.5 seconds of real time (30 rounds of 50 ms),
        // idling the main looper after each round so that callbacks they post are run.
        for (int i = 0; i < 30; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // Implicit intents, which have no component, may remain; any intent that names a class
        // means another screen was opened, and the test fails.
        for (Intent i; (i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null; ) {
            assertNull(i.getComponent());
        }
    }

    static void storedEmailLogin(String email, String password) {
        // Mode 0 is Context.MODE_PRIVATE; the flag and the credentials together form a stored
        // email login for the next launch to pick up, with cl_dorado_status also set to true.
        RuntimeEnvironment.getApplication().getSharedPreferences("session", 0).edit().putBoolean("is_logged_in", true)
                .putString("login_id", email).putString("password", password).putBoolean("cl_dorado_status", true).apply();
    }

    @Test
    public void firstLaunchAsGuestAsksConsentThenGoesHomeAndTheNextLaunchSkipsIt() throws Exception {
        launch(null);
        follow(SecondActivity.class);
        // Before consent is given, the launch has already stored the city, the country code and
        // the latitude in the session.
        assertEquals("Mumbai", session().get_localCity());
        assertEquals("IN", session().get_localCountryCode());
        assertEquals("19.076", session().getlat());
        Dialog consent = ShadowDialog.getLatestDialog();
        // Finds the button labelled with the accept string inside the consent dialog's view tree
        // and taps it, which must lead on to MainActivity and set the status flag.
        StartApp.labelled(consent.getWindow().getDecorView(),
                RuntimeEnvironment.getApplication().getString(R.string.consent_accept)).performClick();
        follow(MainActivity.class);
        assertTrue(session().getClDoradoStatus());
        nothingMoreStarted();

        // A second launch in the same test must go straight to MainActivity, because the accepted
        // consent was kept in the session.
        launch(null);
        follow(MainActivity.class);
    }

    @Test
    public void aRefusedLocationLookupStillMovesOn() throws Exception {
        // Port 0 lets the system pick a free port; the bound port is read back when the lookup URL
        // is built.
        HttpServer lookup = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        lookup.createContext("/json", exchange -> {
            // Answers every request to /json with a 200 whose body reports a failed lookup, so the
            // app gets a well-formed but unsuccessful reply.
            byte[] body = "{\"status\":\"fail\",\"message\":\"private range\"}".getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        lookup.start();
        try {
            // Points the app's location lookup at the local server for this launch.
            URI.location = "http://127.0.0.1:" + lookup.getAddress().getPort() + "/json";
            launch(null);
            follow(SecondActivity.class);
        } finally {
            lookup.stop(0);
        }
    }

    @Test
    public void appsAndSitesAreSeededOnce() {
        // After two launches there must still be exactly 25 apps and 44 sites, which shows the
        // seeding does not insert a second time.
        launch(null);
        launch(null);
        AppDatabase db = AppDatabase.getAppDatabase(RuntimeEnvironment.getApplication());
        assertEquals(25, AppModelInitialiser.getAllApps(db).size());
        assertEquals(44, SocialAppInitialiser.getAllApps(db).size());
    }

    @Test
    public void referralLinkIsStored() {
        // The referral code is read from the launch link's query parameter; waitUntil polls
        // because the session may be written after setup returns.
        launch(Uri.parse("https://pally.test/open?referral_code=FRIEND7"));
        waitUntil(() -> "FRIEND7".equals(session().getreferredCode()));
    }

    @Test
    public void storedSocialLoginGoesHomeOrToTheBlockedScreen() throws Exception {
        String id = signedIn("sam@example.com", new JSONObject().put("userName", "samuel").put("name", "Sam"));
        launch(null);
        follow(MainActivity.class);
        assertEquals("Welcome back, Sam", ShadowToast.getTextOfLatestToast());
        nothingMoreStarted();

        // Blocking the account on the server must send the next launch, with the same stored
        // login, to the blocked screen instead of home.
        server.patchUser(id, new JSONObject().put("blockedByAdmin", true));
        launch(null);
        follow(UserBlockedActivity.class);
    }

    @Test
    public void storedEmailLoginGoesHomeOrToSignUpAndA401SignsOut() throws Exception {
        server.register("kim@example.com", "secret1", new JSONObject().put("userName", "kimberly").put("name", "Kim"));
        storedEmailLogin("kim@example.com", "secret1");
        launch(null);
        follow(MainActivity.class);
        assertEquals("Welcome back, Kim", ShadowToast.getTextOfLatestToast());

        // No account was registered for this email beforehand; the launch must open sign-up and
        // pass the id of the account the server now holds for that email.
        storedEmailLogin("lee@example.com", "secret2");
        launch(null);
        Intent signUp = started(SignUpProfileNew.class);
        assertEquals(server.userIdByEmail("lee@example.com"), signUp.getStringExtra("user_id"));

        // A wrong password for a known account is the rejected case that the test name calls a
        // 401: the launch must return to login, clear the logged-in flag and leave the token
        // empty.
        storedEmailLogin("kim@example.com", "wrong");
        launch(null);
        follow(LoginActivity.class);
        assertFalse(session().getIsLoggedIn());
        assertEquals("", session().gettoken());
    }
}
