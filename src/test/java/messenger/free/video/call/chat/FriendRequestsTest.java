/*
 * Checks the friend-requests screen against three requests sent to Gina. Accepting Bob's request
 * removes its row and makes him a friend on the server. Declining Cid's removes its row without
 * befriending him. Tapping Dan's row opens his profile with id, name and love extras. The item
 * count is awaited after each action because the list changes only after the server answers.
 */
package messenger.free.video.call.chat;

import static messenger.free.video.call.chat.FriendsTabTest.row;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import messenger.free.video.call.chat.NEW.FriendRequestsActivity;
import messenger.free.video.call.chat.NEW.ProfileOtherActivity;

public class FriendRequestsTest extends AppTestBase {

    /**
     * Must be set before requestFrom, which addresses each request to this user's userName.
     */
    private String me;

    private String requestFrom(String name) throws Exception {
        // love is registered as the number 3 so the profile extra can be checked as "3".
        String id = server.register(name + System.nanoTime() + "@x.io", null,
                new JSONObject().put("userName", name + System.nanoTime()).put("name", name).put("country", "Oslo, Norway").put("love", 3));
        api(id, "POST", "api/friends/add/" + server.user(me).getString("userName"), new JSONObject());
        return id;
    }

    @Test
    public void acceptDeclineAndOpenSender() throws Exception {
        me = signedIn("fr" + System.nanoTime() + "@x.io", new JSONObject().put("userName", "gina" + System.nanoTime()).put("name", "Gina"));
        String bob = requestFrom("Bob"), cid = requestFrom("Cid"), dan = requestFrom("Dan");
        FriendRequestsActivity screen = Robolectric.buildActivity(FriendRequestsActivity.class).setup().get();
        View page = screen.getWindow().getDecorView();
        RecyclerView list = screen.findViewById(R.id.recycler_friend_request);
        // All three requests must load before the rows are looked up.
        waitUntil(() -> list.getAdapter().getItemCount() == 3);

        row(page, R.id.recycler_friend_request, "Bob").findViewById(R.id.accept).performClick();
        waitUntil(() -> list.getAdapter().getItemCount() == 2);
        assertEquals("Added as Friend.", ShadowToast.getTextOfLatestToast());
        assertTrue(server.friends(me).contains(bob));

        row(page, R.id.recycler_friend_request, "Cid").findViewById(R.id.decline).performClick();
        waitUntil(() -> list.getAdapter().getItemCount() == 1);
        assertEquals("Friend request declined.", ShadowToast.getTextOfLatestToast());
        // A declined sender must not end up among the friends.
        assertTrue(!server.friends(me).contains(cid));

        row(page, R.id.recycler_friend_request, "Dan").performClick();
        Intent open = started(ProfileOtherActivity.class);
        assertEquals(dan, open.getStringExtra("id"));
        assertEquals("Dan", open.getStringExtra("name"));
        // The love value reaches the profile intent as the string "3".
        assertEquals("3", open.getStringExtra("love"));
    }
}
