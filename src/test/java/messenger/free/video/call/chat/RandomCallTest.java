package messenger.free.video.call.chat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

import messenger.free.video.call.chat.NEW.MainActivity;
import messenger.free.video.call.chat.NEW.RandomCallActivity;
import messenger.free.video.call.chat.utils.Session;

/** Random calls started from the Discover tab, with a second user played by the test. */
public class RandomCallTest extends AppTestBase {

    /** Signs in a user with the location the splash screen stores, opens the app and taps start on Discover. */
    static RandomCallActivity discover(String name, boolean global) throws Exception {
        return discover(name, global, null);
    }

    static RandomCallActivity discover(String name, boolean global, Integer gems) throws Exception {
        String id = signedIn(name + "@" + System.nanoTime() + ".test",
                new JSONObject().put("userName", name + System.nanoTime()).put("name", name).put("gender", "Female").put("country", "India"));
        if (gems != null) server.patchUser(id, new JSONObject().put("gems", gems));
        Session session = new Session(RuntimeEnvironment.getApplication());
        session.setgems(server.gems(id));
        session.set_localCountry("India");
        session.set_localCountryCode("IN");
        session.set_lat("19.07");
        session.set_lon("72.87");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        waitUntil(() -> !session.getCoinsForRegionalFilter().isEmpty());
        View root = main.getWindow().getDecorView();
        if (global) root.findViewById(R.id.location_global).performClick();
        root.findViewById(R.id.start).performClick();
        return follow(RandomCallActivity.class);
    }

    static void idle(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    /** Taps the row at that position as a user would, once the list has laid it out. */
    static void tapRow(RecyclerView list, int position) {
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);
        list.findViewHolderForAdapterPosition(position).itemView.performClick();
    }

    /** Bob finds Alice, who waits, and calls her into his room as the matching side does. */
    static Peer match(String alice) throws Exception {
        Peer bob = new Peer("Bob");
        JSONObject m = bob.api("matches?type=Global", new JSONObject().put("newFlow", true).put("roomId", "R" + System.nanoTime()));
        assertEquals("200", m.getString("messageCode"));
        bob.join(m.getJSONObject("user").getString("roomId"));
        bob.send("type", "join_room", "callerName", "Bob", "callerCountry", "India", "callerLove", "0", "callerProfilePic", "",
                "callerUsername", "bob", "callerid", bob.id, "token", m.getString("userTwoToken"), "channel", m.getString("channel"),
                "uid", m.getInt("userTwoUniqueId"), "tokenRtm", m.getString("tokenRtm"));
        bob.joinRtc(m.getString("userOneToken"), m.getString("channel"), m.getInt("userOneUniqueId"));
        return bob;
    }

    @Test
    public void waitingSideIsCalledInAndBilled() throws Exception {
        RandomCallActivity call = discover("Alice", true);
        String alice = new Session(call).getid();
        waitUntil(() -> server.isWaiting(alice));
        Peer bob = match(alice);
        waitUntil(() -> call.findViewById(R.id.connectedLayout).getVisibility() == View.VISIBLE);
        assertEquals("Bob", ((TextView) call.findViewById(R.id.remoteUserNameTv)).getText().toString());
        JSONObject billed = bob.api("matches/call-connected", new JSONObject().put("userOneId", alice).put("userTwoId", bob.id));
        assertEquals(90, server.gems(alice));
        assertEquals(90, server.gems(bob.id));
        bob.send("type", "update_gems", "gemsRemaining", billed.getJSONObject("userOne").getInt("gemsRemaining"));
        waitUntil(() -> new Session(call).getgems() == 90);
        TextView timer = call.findViewById(R.id.callTimerTv);
        waitUntil(() -> timer.getText().toString().startsWith("0:"));
        call.findViewById(R.id.endCallIv).performClick();
        waitUntil(() -> call.isFinishing() && bob.offline);
        assertFalse(server.isWaiting(alice));
    }
}
