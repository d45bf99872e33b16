/*
 * Tests SignUpProfileNew, the screen a first email login opens. One test picks, crops and uploads
 * a picture, fills the form, and checks that the Session and server user match what was entered.
 * The other checks each refusal: too short a name, a user name under 6 characters or already
 * taken, and no gender. typeUserName clears the user name's previous answer before typing, so its
 * wait reacts only to the new check.
 */
package messenger.free.video.call.chat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.widget.EditText;

import com.theartofdev.edmodo.cropper.CropImageActivity;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.awt.image.BufferedImage;

import javax.imageio.ImageIO;

import messenger.free.video.call.chat.NEW.SignUpProfileNew;
import messenger.free.video.call.chat.utils.Session;

/**
 * Native graphics mode makes bitmaps real, so the 900 by 1200 PNG can be decoded and cropped.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SignUpProfileTest extends AppTestBase {

    /** A first email login: the splash sends the new user to the profile screen. */
    private static SignUpProfileNew newUser(String email) {
        LaunchTest.storedEmailLogin(email, "secret9");
        LaunchTest.launch(null);
        return follow(SignUpProfileNew.class);
    }

    private static EditText field(Activity a, int id) {
        return a.findViewById(id);
    }

    /** Types a user name and waits for the availability check's answer. */
    private static void typeUserName(SignUpProfileNew form, String name) {
        EditText userName = field(form, R.id.username);
        // The error and right-hand drawable are cleared first; otherwise an answer left from the
        // last name would end the wait early.
        userName.setError(null);
        userName.setCompoundDrawables(null, null, null, null);
        userName.setText(name);
        // The check answers with either an error on the field or a right-hand compound drawable,
        // and the wait ends on either one.
        waitUntil(() -> userName.getError() != null || userName.getCompoundDrawables()[2] != null);
    }

    private static String submitError(SignUpProfileNew form, int id) {
        // Returns the error the update tap leaves on that field, or null when it sets none.
        form.findViewById(R.id.update).performClick();
        CharSequence error = field(form, id).getError();
        return error == null ? null : error.toString();
    }

    @Test
    public void profileWithUploadedPictureIsSavedAndTheScreenCloses() throws Exception {
        SignUpProfileNew form = newUser("pat@example.com");
        String id = server.userIdByEmail("pat@example.com");
        field(form, R.id.name).setText("Pat");
        typeUserName(form, "patrick");
        assertNull(field(form, R.id.username).getError());

        File picked = new File(form.getCacheDir(), "picked.png");
        // A real image file in the cache directory stands in for the one the user picks in the
        // gallery.
        ImageIO.write(new BufferedImage(900, 1200, BufferedImage.TYPE_INT_RGB), "png", picked);
        form.findViewById(R.id.image_layout).performClick();
        String[] asked = shadowOf(form).getLastRequestedPermission().requestedPermissions;
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(asked);
        // Three granted results are passed back for the permissions the screen asked for.
        form.onRequestPermissionsResult(shadowOf(form).getLastRequestedPermission().requestCode, asked,
                new int[]{PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED});
        // The first Intent started is the picker; it answers with the PNG's file Uri, after which
        // the screen starts the crop Intent.
        shadowOf(form).receiveResult(nextStarted(), Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));
        Intent cropIntent = nextStarted();
        // Only create is run; the crop screen's result code and Intent are then handed back to the
        // form as if cropping had finished.
        CropImageActivity crop = Robolectric.buildActivity(CropImageActivity.class, cropIntent).create().get();
        shadowOf(form).receiveResult(cropIntent, shadowOf(crop).getResultCode(), shadowOf(crop).getResultIntent());
        waitUntil(() -> form.getString(R.string.upload_success).equals(ShadowToast.getTextOfLatestToast()));
        // The latest upload event must belong to this user, and the file it names must exist in
        // the cache images folder.
        JSONObject upload = server.events("upload").getJSONObject(server.events("upload").length() - 1);
        assertEquals(id, upload.getString("owner"));
        assertTrue(new File(form.getCacheDir(), "images/" + upload.getString("fileName")).exists());

        form.findViewById(R.id.male).performClick();
        form.findViewById(R.id.update).performClick();
        waitUntil(form::isFinishing);
        Session session = new Session(form);
        assertTrue(session.getIsCompleted());
        assertEquals("patrick", session.getusername());
        JSONObject saved = server.user(id);
        assertEquals("Pat", saved.getString("name"));
        assertEquals("male", saved.getString("gender"));
        assertEquals(session.getprofileimage(), saved.getJSONObject("profileImage").getString("url"));
        // The saved profile image is the same upload: its id matches, and its url is the one kept
        // in the Session.
        assertEquals(upload.getString("_id"), saved.getJSONObject("profileImage").getString("id"));
    }

    @Test
    public void formRefusesMissingNameShortOrTakenUserNameAndNoGender() throws Exception {
        server.register("taken@example.com", null, new JSONObject().put("userName", "takenname"));
        SignUpProfileNew form = newUser("quinn@example.com");
        field(form, R.id.name).setText("Q");
        // A one-letter name counts as missing on submit.
        assertEquals("Enter Name", submitError(form, R.id.name));

        field(form, R.id.name).setText("Quinn");
        // setText is enough here: the 6-character minimum is enforced as the text changes, without
        // waiting for the check.
        field(form, R.id.username).setText("quin");
        assertEquals("Min 6 characters", field(form, R.id.username).getError().toString());
        assertEquals("Enter Valid Username", submitError(form, R.id.username));

        // takenname was registered first, so the availability check answers "Already taken".
        typeUserName(form, "takenname");
        assertEquals("Already taken", field(form, R.id.username).getError().toString());
        assertEquals("Enter Valid Username", submitError(form, R.id.username));

        typeUserName(form, "quinnie");
        form.findViewById(R.id.update).performClick();
        assertEquals("Please select gender", ShadowToast.getTextOfLatestToast());
        // With no gender chosen the form stays open and the server user name stays empty.
        assertTrue(!form.isFinishing() && "".equals(server.user(server.userIdByEmail("quinn@example.com")).getString("userName")));
    }
}
