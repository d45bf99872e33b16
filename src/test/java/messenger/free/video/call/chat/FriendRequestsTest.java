package messenger.free.video.call.chat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import messenger.free.video.call.chat.NEW.FriendRequestsActivity;
import messenger.free.video.call.chat.NEW.ProfileOtherActivity;

public class FriendRequestsTest extends AppTestBase {

    private String me;

    private String requestFrom(String name) throws Exception {
        String id = server.register(name + System.nanoTime() + "@x.io", null,
                new JSONObject().put("userName", name + System.nanoTime()).put("name", name).put("country", "Oslo, Norway").put("love", 3));
        api(id, "POST", "api/friends/add/" + server.user(me).getString("userName"), new JSONObject());
        return id;
    }

    private static View row(RecyclerView list, String name) {
        list.measure(0, 0);
        list.layout(0, 0, 1000, 2000);
        for (int i = 0; i < list.getChildCount(); i++)
            if (((TextView) list.getChildAt(i).findViewById(R.id.name)).getText().toString().equals(name)) return list.getChildAt(i);
        return null;
    }

    @Test
    public void acceptDeclineAndOpenSender() throws Exception {
        me = signedIn("fr" + System.nanoTime() + "@x.io", new JSONObject().put("userName", "gina" + System.nanoTime()).put("name", "Gina"));
        String bob = requestFrom("Bob"), cid = requestFrom("Cid"), dan = requestFrom("Dan");
        FriendRequestsActivity screen = Robolectric.buildActivity(FriendRequestsActivity.class).setup().get();
        RecyclerView list = screen.findViewById(R.id.recycler_friend_request);
        waitUntil(() -> list.getAdapter().getItemCount() == 3);

        row(list, "Bob").findViewById(R.id.accept).performClick();
        waitUntil(() -> list.getAdapter().getItemCount() == 2);
        assertEquals("Added as Friend.", ShadowToast.getTextOfLatestToast());
        assertTrue(server.friends(me).contains(bob));

        row(list, "Cid").findViewById(R.id.decline).performClick();
        waitUntil(() -> list.getAdapter().getItemCount() == 1);
        assertTrue(!server.friends(me).contains(cid));

        row(list, "Dan").performClick();
        Intent open = nextStarted();
        assertEquals(ProfileOtherActivity.class.getName(), open.getComponent().getClassName());
        assertEquals(dan, open.getStringExtra("id"));
        assertEquals("Dan", open.getStringExtra("name"));
        assertEquals("3", open.getStringExtra("love"));
    }
}
