/*
 * Drives the change-password screen opened from settings. With the right old password and matching
 * new ones, the screen finishes and shows a success toast. A mismatch is refused straight away,
 * and a wrong old password is refused once the server answers, leaving the screen open.
 */
package messenger.free.video.call.chat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.widget.EditText;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import messenger.free.video.call.chat.NEW.ChangePasswordActivity;
import messenger.free.video.call.chat.NEW.SettingActivity;

public class ChangePasswordTest extends AppTestBase {

    private ChangePasswordActivity open(String oldPw) throws Exception {
        String id = signedIn("cp" + System.nanoTime() + "@x.io", new JSONObject().put("userName", "carol" + System.nanoTime()).put("name", "Carol"));
        // Gives the fresh user the known password "first1" (old one empty), so open("first1")
        // supplies the right old password and open("wrong") does not.
        api(id, "POST", "api/users/change-password", new JSONObject().put("oldPassword", "").put("newPassword", "first1"));
        SettingActivity settings = Robolectric.buildActivity(SettingActivity.class).setup().get();
        settings.findViewById(R.id.change_password).performClick();
        ChangePasswordActivity screen = follow(ChangePasswordActivity.class);
        ((EditText) screen.findViewById(R.id.old_password)).setText(oldPw);
        return screen;
    }

    private static void type(ChangePasswordActivity s, String pw, String confirm) {
        ((EditText) s.findViewById(R.id.new_password)).setText(pw);
        ((EditText) s.findViewById(R.id.confirm_new_password)).setText(confirm);
        s.findViewById(R.id.change).performClick();
    }

    @Test
    public void changesPasswordAndCloses() throws Exception {
        ChangePasswordActivity screen = open("first1");
        type(screen, "second2", "second2");
        waitUntil(screen::isFinishing);
        assertEquals("Password changed successfully.", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void mismatchAndWrongOldPasswordAreRefused() throws Exception {
        ChangePasswordActivity screen = open("wrong");
        type(screen, "second2", "other22");
        // Asserted right after the tap with no wait, so this refusal is shown before any server
        // answer.
        assertEquals("New passwords doesn't match.", ShadowToast.getTextOfLatestToast());
        type(screen, "second2", "second2");
        // The server decides on the old password, so the test waits for this toast.
        waitUntil(() -> "Invalid Password.".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(screen.isFinishing());
    }
}
