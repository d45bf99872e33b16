package messenger.free.video.call.chat;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;

import com.google.android.material.tabs.TabLayout;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Scanner;
import java.util.function.BooleanSupplier;

import appserver.AppServer;
import messenger.free.video.call.chat.NEW.MainActivity;
import messenger.free.video.call.chat.WebResources.URI;
import messenger.free.video.call.chat.utils.Session;

import org.json.JSONObject;

/**
 * Runs the app as a user would: the server replacement on a free loopback port, the settings pointed at it,
 * screens launched and followed the way the app starts them.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {
    /**
     * Shared by every test class in this JVM and never stopped, so data from earlier tests stays
     * on it. That is why tests make names and emails unique with System.nanoTime().
     */
    protected static AppServer server;

    @Before
    public void pointAtServer() throws Exception {
        // Port 0 lets the server take any free loopback port. It is started only while the field
        // is null, so one server serves the whole run.
        if (server == null) server = AppServer.start(0);
        // Set before each test, ahead of any screen being built, so the app's requests go to this
        // server rather than elsewhere.
        URI.www = server.baseUrl();
        URI.location = server.baseUrl() + "json";
        URI.instagram = server.baseUrl();
    }

    /** Idles the main looper (and lets background requests finish) until the condition holds, at most 10 s. */
    public static void waitUntil(BooleanSupplier condition) {
        // Wall-clock deadline of 10 000 ms. The condition is checked after each idle, so one that
        // already holds returns after a single idle.
        long end = System.currentTimeMillis() + 10_000;
        while (true) {
            // Results from background requests come back as tasks on the main looper, so idling
            // runs them. It is repeated because each result can post more work.
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) return;
            if (System.currentTimeMillis() > end) throw new AssertionError("condition not met in 10 s");
            try {
                // Gives background threads real time to finish between idles.
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** The next screen the app started, once it has started one (the system's permission requests skipped). */
    public static Intent nextStarted() {
        // A one-element array, because the lambda cannot assign a local. It keeps the last intent
        // polled.
        Intent[] next = new Intent[1];
        // Each poll removes the intent from the queue, so skipped permission requests are gone for
        // later calls too.
        waitUntil(() -> (next[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null
                && !PackageManager.ACTION_REQUEST_PERMISSIONS.equals(next[0].getAction()));
        return next[0];
    }

    /** The next screen the app started, checked to be that screen. */
    public static Intent started(Class<?> screen) {
        Intent next = nextStarted();
        assertEquals(screen.getName(), next.getComponent().getClassName());
        return next;
    }

    /** Opens the screen the app started next, as the system would. */
    @SuppressWarnings("unchecked")
    public static <T extends Activity> T follow(Class<T> expected) {
        // setup() takes the activity through create, start and resume, as a launch would.
        return Robolectric.buildActivity(expected, started(expected)).setup().get();
    }

    /**
     * A user known to the server (created as a first login would, then given these profile fields), signed in on
     * this device the way the app's social login leaves the session. Returns the user's id.
     */
    public static String signedIn(String email, JSONObject fields) throws Exception {
        String id = server.register(email, null, fields);
        Session session = new Session(RuntimeEnvironment.getApplication());
        session.setIsLoggedIn(true);
        session.setSocialLogin(true);
        session.setIsCompleted(true);
        session.setClDoradoStatus(true);
        // A real token from the server, so the app's authenticated requests are accepted.
        session.settoken(server.login(id));
        session.setid(id);
        session.setemail(email);
        session.setusername(fields.optString("userName"));
        session.setname(fields.optString("name"));
        session.setgems(server.gems(id));
        return id;
    }

    /** One call to the server's HTTP API as the app would make it, with the given user's token. */
    public static JSONObject api(String userId, String method, String path, JSONObject body) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(server.baseUrl() + path).openConnection();
        c.setRequestMethod(method);
        // The token is sent bare as the header value, with no scheme prefix.
        c.setRequestProperty("Authorization", server.login(userId));
        if (body != null) {
            c.setDoOutput(true);
            c.setRequestProperty("Content-Type", "application/json");
            c.getOutputStream().write(body.toString().getBytes("UTF-8"));
        }
        // The "\A" delimiter makes next() return the whole body at once. An error status makes
        // getInputStream throw, so a refused call fails the test here.
        try (Scanner in = new Scanner(c.getInputStream(), "UTF-8").useDelimiter("\\A")) {
            return new JSONObject(in.next());
        }
    }

    /** a sends b (known by userName) a friend request, b accepts it. */
    public static void befriend(String a, String b) throws Exception {
        // The request's _id from the reply is what b approves with.
        String rid = api(a, "POST", "api/friends/add/" + server.user(b).getString("userName"), new JSONObject()).getString("_id");
        api(b, "POST", "api/friends/update/request/" + rid, new JSONObject().put("status", "Approved"));
    }

    /** a and b matched in a random search (a waits, b finds a); returns the match id. */
    public static String match(String a, String b) throws Exception {
        waitInSearch(a, "type=Global", a);
        return api(b, "POST", "api/matches?type=Global", new JSONObject().put("roomId", b)).getString("_id");
    }

    /** The user waits in the random search with that room; users another test left waiting are paired off first. */
    public static void waitInSearch(String userId, String query, String roomId) throws Exception {
        // The empty loop body is deliberate: it posts until the answer is messageCode "201". Any
        // other answer counts as a pairing with someone already waiting, so it posts again. After
        // 20 tries it returns without a check.
        for (int i = 0; i < 20 && !"201".equals(api(userId, "POST", "api/matches?" + query,
                new JSONObject().put("newFlow", true).put("roomId", roomId)).optString("messageCode")); i++) ;
    }

    /** The home screen as the app opens it after a login (or for a guest), once its tabs are built. */
    public static MainActivity home() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        TabLayout tabs = main.findViewById(R.id.tabs);
        // The tabs are built after setup, and tests pick them by index 0 to 4, so wait for all
        // five.
        waitUntil(() -> tabs.getTabCount() == 5);
        return main;
    }
}
