/*
 * Tests ProfileOwnActivity, opened with no extras, for a freshly registered and signed-in user
 * whose birth date and country are set on the server. Each test builds the screen through screen,
 * which waits until the location field shows the country, and text and shown read views from that
 * instance. The tests cover view and edit modes, saving the name, birth date and user name, the
 * picture pick, crop and upload chain, an influencer's calling rate, connecting Instagram, and the
 * settings and coins links. Each result is checked on screen, on the server's copy of the account,
 * or both.
 */
package messenger.free.video.call.chat;

import static messenger.free.video.call.chat.OtherProfileTest.popup;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.theartofdev.edmodo.cropper.CropImageActivity;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Base64;

import messenger.free.video.call.chat.NEW.GemsActivity;
import messenger.free.video.call.chat.NEW.InstagramConnect.AuthenticationDialog;
import messenger.free.video.call.chat.NEW.ProfileOwnActivity;
import messenger.free.video.call.chat.NEW.SettingActivity;
import messenger.free.video.call.chat.utils.Session;

/** The own profile, opened as the Chat tab's name and picture open it (no extras). */
public class OwnProfileTest extends AppTestBase {

    private String me, name;
    private ProfileOwnActivity screen;

    @Before
    public void open() throws Exception {
        // The nanoTime suffix keeps the user name and the email unique on the shared server.
        name = "alice" + System.nanoTime();
        me = signedIn(name + "@x.io", new JSONObject().put("userName", name).put("name", "Alice")
                .put("dob", "1995-04-23").put("country", "Oslo, Norway"));
    }

    private ProfileOwnActivity screen() {
        screen = Robolectric.buildActivity(ProfileOwnActivity.class).setup().get();
        // The country is loaded from the server, so this waits for it before any test touches the
        // screen.
        waitUntil(() -> text(R.id.et_location).equals("Oslo, Norway"));
        return screen;
    }

    private String text(int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    private boolean shown(int id) {
        return screen.findViewById(id).getVisibility() == View.VISIBLE;
    }

    @Test
    public void editCancelThenSaveNameAndBirthDate() throws Exception {
        screen();
        // The header shows the name followed by an age in parentheses.
        assertTrue(text(R.id.name_age).startsWith("Alice ("));
        assertEquals(name, text(R.id.username));
        screen.findViewById(R.id.edit).performClick();
        // Edit mode shows the edit layout and hides both the read-only layout and the settings
        // button; cancel must restore all three.
        assertTrue(shown(R.id.profile_edit) && !shown(R.id.profile_show) && !shown(R.id.settings));
        screen.findViewById(R.id.cancel).performClick();
        assertTrue(!shown(R.id.profile_edit) && shown(R.id.profile_show) && shown(R.id.settings));

        screen.findViewById(R.id.edit).performClick();
        ((EditText) screen.findViewById(R.id.et_name)).setText("Alice Berg");
        screen.findViewById(R.id.et_dob).performClick();
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // DatePicker months are zero-based, so 3 is April, matching the stored 1995-04-23.
        assertEquals(3, picker.getDatePicker().getMonth());
        // Month 4 is May, so the picked date is 20 May 1990: it is shown as 1990/05/20 and saved
        // as 1990-05-20.
        picker.updateDate(1990, 4, 20);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitUntil(() -> text(R.id.et_dob).equals("1990/05/20"));
        screen.findViewById(R.id.save).performClick();
        waitUntil(() -> shown(R.id.profile_show));
        JSONObject saved = server.user(me);
        assertEquals("Alice Berg", saved.getString("name"));
        assertEquals("1990-05-20", saved.getString("dob"));
        // Fields that were not edited, such as the country, must be saved unchanged.
        assertEquals("Oslo, Norway", saved.getString("country"));
        assertTrue(text(R.id.name_age).startsWith("Alice Berg ("));
        // After saving, view mode shows settings and edit again and hides cancel.
        assertTrue(shown(R.id.settings) && shown(R.id.edit) && !shown(R.id.cancel));
    }

    @Test
    public void takenUsernameIsMarkedAndSaveRefused() throws Exception {
        String other = "bobby" + System.nanoTime();
        server.register(other + "@x.io", null, new JSONObject().put("userName", other));
        screen();
        screen.findViewById(R.id.edit).performClick();
        EditText field = screen.findViewById(R.id.et_username);
        // A free name comes first: the field must gain a drawable at index 2 of its compound
        // drawables, the right-hand side.
        field.setText(other + "x");
        waitUntil(() -> field.getCompoundDrawables()[2] != null);
        field.setText(other);
        // The taken name must be marked with an error once the server check returns.
        waitUntil(() -> "Already taken".equals(String.valueOf(field.getError())));
        screen.findViewById(R.id.save).performClick();
        // Save is refused while the name is taken, and the error text changes.
        assertEquals("Enter Valid Username", String.valueOf(field.getError()));
        field.setText(name);
        // The availability check for the restored name runs in the background, so save may be
        // refused until it returns; the loop taps save again while the edit layout is still shown
        // and ends when the read-only layout appears.
        waitUntil(() -> {
            if (shown(R.id.profile_edit)) {
                screen.findViewById(R.id.save).performClick();
            }
            return shown(R.id.profile_show);
        });
        assertEquals(name, server.user(me).getString("userName"));
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void changesPictureByPickCropUpload() throws Exception {
        screen();
        screen.findViewById(R.id.edit).performClick();
        screen.findViewById(R.id.image_layout).performClick();
        // Tapping the picture asks for permissions; the test answers that request first with every
        // permission denied.
        String[] asked = shadowOf(screen).getLastRequestedPermission().requestedPermissions;
        int[] denied = new int[asked.length];
        Arrays.fill(denied, PackageManager.PERMISSION_DENIED);
        screen.onRequestPermissionsResult(1011, asked, denied);
        assertEquals("Cancelling, required permissions are not granted", ShadowToast.getTextOfLatestToast());
        screen.findViewById(R.id.image_layout).performClick();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(asked);
        // Zero is PackageManager.PERMISSION_GRANTED, so a fresh int array reports every permission
        // granted; the next intent started for a result is the image chooser.
        screen.onRequestPermissionsResult(1011, asked, new int[asked.length]);
        Intent chooser = shadowOf(screen).getNextStartedActivityForResult().intent;

        // A temporary file holding the embedded image bytes is returned as the chooser's pick.
        File picked = File.createTempFile("picked", ".png");
        Files.write(picked.toPath(), Base64.getDecoder().decode(
                "iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAYAAAAfFcSJAAAADUlEQVR42mNk+M9QDwADhgGAWjR9awAAAABJRU5ErkJggg=="));
        shadowOf(screen).receiveResult(chooser, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));
        Intent cropIntent = shadowOf(screen).getNextStartedActivityForResult().intent;
        // Only create is run on the crop activity; the result code and intent it has set by then
        // are delivered back to the profile screen as the crop result.
        CropImageActivity crop = Robolectric.buildActivity(CropImageActivity.class, cropIntent).create().get();
        shadowOf(screen).receiveResult(cropIntent, shadowOf(crop).getResultCode(), shadowOf(crop).getResultIntent());
        assertEquals("Crop successful", ShadowToast.getTextOfLatestToast());

        // The upload finishes asynchronously; the stored picture URL must point under /files/ and
        // the screen must be back in view mode.
        waitUntil(() -> server.user(me).optJSONObject("profileImage").optString("url").contains("/files/") && shown(R.id.profile_show));
        assertEquals(server.user(me).getJSONObject("profileImage").getString("url"), new Session(screen).getprofileimage());
        // Exactly one upload event is owned by this user, so the picture was uploaded once.
        assertEquals(1, server.events("upload").toString().split("\"owner\":\"" + me + "\"", -1).length - 1);
        // The picture area is disabled once the edit is done.
        assertFalse(screen.findViewById(R.id.image_layout).isEnabled());
    }

    @Test
    public void influencerReadsAndSetsCallingRate() throws Exception {
        server.patchUser(me, new JSONObject().put("influencer", true));
        home();
        // The influencer flag reaches the session after home runs, so the test waits for it before
        // opening the profile.
        waitUntil(() -> new Session(RuntimeEnvironment.getApplication()).getIsInfluencer());
        screen();
        // The server holds 20 as this account's rate, which the empty-rate test also checks
        // through friendCallRate.
        waitUntil(() -> text(R.id.tv_calling_rate).equals("Calling Rate: 20"));
        screen.findViewById(R.id.edit_calling_rate).performClick();
        ((EditText) popup().getContentView().findViewById(R.id.calling_rate)).setText("35");
        popup().getContentView().findViewById(R.id.set).performClick();
        waitUntil(() -> text(R.id.tv_calling_rate).equals("Calling Rate: 35"));
        assertEquals("Updated successfully.", ShadowToast.getTextOfLatestToast());
        // The new rate is stored on the server as an integer.
        assertEquals(35, server.user(me).getInt("friendCallRate"));
        screen.findViewById(R.id.edit).performClick();
        screen.findViewById(R.id.save).performClick();
        waitUntil(() -> shown(R.id.profile_show));
        // Saving the profile afterwards must not reset the rate.
        assertEquals("Calling Rate: 35", text(R.id.tv_calling_rate));
    }

    @Test
    public void emptyCallingRateSendsNothing() throws Exception {
        // Only the local session is marked as influencer; the server account stays unchanged.
        new Session(RuntimeEnvironment.getApplication()).setIsInfluencer(true);
        screen();
        screen.findViewById(R.id.edit_calling_rate).performClick();
        // Taps set while the rate field is still empty.
        popup().getContentView().findViewById(R.id.set).performClick();
        waitUntil(() -> !popup().isShowing());
        assertEquals(screen.getString(R.string.something_wrong), ShadowToast.getTextOfLatestToast());
        // An empty rate must fail with the generic error toast and leave the server's rate at 20.
        assertEquals(20, server.user(me).getInt("friendCallRate"));
    }

    /** The Instagram section shows n pictures; tapping the first opens it large. */
    static void showsInstagramPictures(Activity screen, int n) {
        RecyclerView grid = screen.findViewById(R.id.recycler_insta_images);
        // Waits for the grid to be visible and to hold n items, since the pictures are fetched in
        // the background.
        waitUntil(() -> grid.isShown() && grid.getAdapter().getItemCount() == n);
        // The grid is not laid out on its own here; measuring and laying it out at 480 by 800
        // makes the RecyclerView create child views, so the first one can be tapped.
        grid.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        grid.layout(0, 0, 480, 800);
        grid.getChildAt(0).performClick();
        assertTrue(popup().isShowing());
        assertNotNull(popup().getContentView().findViewById(R.id.imageView));
    }

    @Test
    public void connectingInstagramSavesTheIdAndShowsThePictures() throws Exception {
        screen();
        screen.findViewById(R.id.instagram).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        // The Instagram button opens the app's authentication dialog, which holds a web view.
        assertTrue(dialog instanceof AuthenticationDialog && dialog.isShowing());
        WebView web = dialog.findViewById(R.id.webView);
        // The dialog loads an authorisation page that asks for the token to come back in the
        // redirect.
        assertTrue(shadowOf(web).getLastLoadedUrl().contains("response_type=token"));
        String redirect = screen.getString(R.string.instagram_redirect_url);
        // Simulates the redirect with an access token after the fragment marker; the client must
        // claim the URL by returning true, and the dialog must close.
        assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, redirect + "#access_token=IGQ-ana-7781"));
        assertFalse(dialog.isShowing());
        // The account's Instagram id must then be saved on the server.
        waitUntil(() -> server.user(me).optString("instagramId").equals("17841400000000101"));
        // This account shows three pictures, unlike the two in the friend profile test.
        showsInstagramPictures(screen, 3);
    }

    @Test
    public void settingsAndCoinsOpenTheirScreens() {
        screen();
        screen.findViewById(R.id.settings).performClick();
        started(SettingActivity.class);
        screen.findViewById(R.id.coins).performClick();
        started(GemsActivity.class);
    }
}
