package messenger.free.video.call.chat;

import static messenger.free.video.call.chat.OtherProfileTest.click;
import static messenger.free.video.call.chat.OtherProfileTest.popup;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import messenger.free.video.call.chat.NEW.GemsActivity;
import messenger.free.video.call.chat.NEW.MessageViewActivity;
import messenger.free.video.call.chat.NEW.ProfileOtherUnknownActivity;
import messenger.free.video.call.chat.utils.Session;

/** A stranger's profile, opened with only the id as the History tab and the request rows open it. */
public class UnknownProfileTest extends AppTestBase {

    private String me, zoe;

    @Before
    public void users() throws Exception {
        long n = System.nanoTime();
        me = signedIn("up" + n + "@x.io", new JSONObject().put("userName", "ivan" + n).put("name", "Ivan"));
        new Session(RuntimeEnvironment.getApplication()).set_CoinsForSendingMessageToUnknownUser("5");
        zoe = server.register("zoe" + n + "@x.io", null, new JSONObject().put("userName", "zoe" + n).put("name", "Zoe")
                .put("country", "Oslo, Norway").put("love", 7).put("dob", "2000-01-02"));
    }

    private static ProfileOtherUnknownActivity open(String id) {
        return Robolectric.buildActivity(ProfileOtherUnknownActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), ProfileOtherUnknownActivity.class).putExtra("id", id)).setup().get();
    }

    private static ProfileOtherUnknownActivity loaded(String id) {
        ProfileOtherUnknownActivity screen = open(id);
        waitUntil(() -> screen.findViewById(R.id.progress_icons).getVisibility() == View.GONE);
        return screen;
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    @Test
    public void showsFetchedProfileAndReports() {
        ProfileOtherUnknownActivity screen = loaded(zoe);
        assertTrue(text(screen.getWindow().getDecorView(), R.id.name).startsWith("Zoe ("));
        assertEquals("Oslo, Norway", text(screen.getWindow().getDecorView(), R.id.country));
        assertEquals("7", text(screen.getWindow().getDecorView(), R.id.love_count));
        assertEquals(View.GONE, screen.findViewById(R.id.layout_video_call).getVisibility());
        OtherProfileTest.report(screen.findViewById(R.id.report), zoe, R.id.layout_nudity, "NUDITY");
    }

    @Test
    public void showsTheStrangersInstagramPictures() throws Exception {
        server.patchUser(zoe, new JSONObject().put("instagramId", "17841400000000202"));
        new Session(RuntimeEnvironment.getApplication()).set_insta_token("IGQ-ana-7781");
        OwnProfileTest.showsInstagramPictures(loaded(zoe), 2);
    }

    @Test
    public void deletedUserClosesWithToast() {
        ProfileOtherUnknownActivity screen = open("no-such-user");
        waitUntil(screen::isFinishing);
        assertEquals("No such user exists anymore !", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void messageDebitsCoinsThenOpensChat() {
        ProfileOtherUnknownActivity screen = loaded(zoe);
        screen.findViewById(R.id.card_message).performClick();
        assertEquals("Sending a message to pal requires 5 Pally coins.", text(popup().getContentView(), R.id.coins));
        click(popup(), R.id.use);
        Intent chat = started(MessageViewActivity.class);
        assertEquals(zoe, chat.getStringExtra("id"));
        assertEquals(95, server.gems(me));
    }

    @Test
    public void messageWithTooFewCoinsShowsPurchasePrompt() throws Exception {
        server.patchUser(me, new JSONObject().put("gems", 2));
        ProfileOtherUnknownActivity screen = loaded(zoe);
        screen.findViewById(R.id.card_message).performClick();
        click(popup(), R.id.use);
        waitUntil(() -> "You don't have sufficient coins.".equals(text(popup().getContentView(), R.id.coins)));
        click(popup(), R.id.purchase);
        started(GemsActivity.class);
        assertEquals(2, server.gems(me));
    }
}
