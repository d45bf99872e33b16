/*
 * Drives the terms, settings and dialog helpers of SdkUtils under Robolectric. Results are read
 * back from the SDK's main preferences file, the settings screen's text and the buttons' click
 * callbacks. Settings pass through the application object's client config, and several steps post
 * work to the main thread, so the test idles the main looper before checking what was shown.
 */
package com.calldorado.util;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.calldorado.Calldorado;
import com.calldorado.android.CalldoradoApplication;
import com.calldorado.android.R;
import com.calldorado.android.ui.SettingsActivity;
import com.calldorado.data.Setting;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/** Terms, settings and their dialogs; the organic check; the white-label migration. */
@RunWith(RobolectricTestRunner.class)
public class TermsAndSettingsTest {
    private final Application ctx = RuntimeEnvironment.getApplication();

    /**
     * The SDK's main preferences file, which the code under test reads and writes.
     */
    private SharedPreferences config() {
        return ctx.getSharedPreferences("calldorado", 0);
    }

    /**
     * Maps twelve booleans to the Setting constructor in order, and fewer than twelve throws
     * ArrayIndexOutOfBoundsException.
     */
    private static Setting setting(boolean... v) {
        return new Setting(v[0], v[1], v[2], v[3], v[4], v[5], v[6], v[7], v[8], v[9], v[10], v[11]);
    }

    @Test
    public void acceptsAndDeclinesTheTermsInTheEea() {
        // A Danish SIM puts the user in the EEA, where opt-in is required and the terms start
        // unaccepted.
        shadowOf((TelephonyManager) ctx.getSystemService(Context.TELEPHONY_SERVICE)).setSimCountryIso("dk");
        assertTrue(CalldoradoApplication.getInstance(ctx).isOptInRequired());
        assertFalse(SdkUtils.isTermsAccepted(ctx));

        SdkUtils.acceptTerms(ctx, true, true, "test");
        assertTrue(SdkUtils.isTermsAccepted(ctx));
        assertFalse(Calldorado.getUserSettings(ctx).isAllDisabled());
        // Accepting pushes the activation date to Long.MAX_VALUE.
        assertEquals(Long.MAX_VALUE, config().getLong("activationDate", 0));

        // The triggers string sets the delay used on decline: days=3.
        config().edit().putString("optinTriggers", "triggers=optin;days=3").commit();
        long before = System.currentTimeMillis();
        SdkUtils.acceptTerms(ctx, false, true, "test");
        assertFalse(SdkUtils.isTermsAccepted(ctx));
        assertTrue(Calldorado.getUserSettings(ctx).isAllDisabled());
        assertEquals("default,", config().getString("acceptedTerms", null));
        // Declining disables all settings, stores "default," as the accepted terms and sets
        // activation to about now plus 3 × 86,400,000 ms, and the extra minute allows for the time
        // the call takes.
        long activation = config().getLong("activationDate", 0) - before;
        assertTrue(activation >= 3 * 86400000L && activation < 3 * 86400000L + 60000);
    }

    @Test
    public void refreshesAndUpdatesTheSettingsShownBySettingsActivity() {
        CalldoradoApplication.getInstance(ctx).getClientConfig().setSettings(
                setting(true, false, true, false, false, true, true, false, true, true, false, true), "test");
        SdkUtils.refreshSettings(ctx);
        // Refreshing turns the 2nd, 4th and 8th flags true and the 6th false, and the two settings
        // are compared through toString.
        assertEquals(setting(true, true, true, true, false, false, true, true, true, true, false, true).toString(),
                Calldorado.getUserSettings(ctx).toString());

        // The activity shows the settings as text in the first child of its content view.
        ViewGroup content = Robolectric.buildActivity(SettingsActivity.class).setup().get().findViewById(android.R.id.content);
        TextView shown = (TextView) content.getChildAt(0);

        // Without READ_PHONE_STATE the no-answer setting stays off, and each update also bumps
        // settingsVersion, here to 1.
        SdkUtils.updateSettings(ctx, "test");
        // The screen is refreshed on the main thread, so the looper must run before the text is
        // read.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(shown.getText().toString().contains("noAnswer=false"));
        assertEquals(1, config().getInt("settingsVersion", 0));

        shadowOf(ctx).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        SdkUtils.updateSettings(ctx, "test");
        shadowOf(Looper.getMainLooper()).idle();
        // With the permission, the no-answer setting turns on while its option stays off, and
        // location stays off because no location permission is granted here.
        assertTrue(shown.getText().toString().contains("noAnswer=true\nnoAnswerOption=false"));
        assertTrue(shown.getText().toString().contains("locationEnabled=false"));
    }

    /**
     * Walks the content view, the dialog's root, its last row and that row's second child to reach
     * the button bar, so it depends on the exact layout the dialog builds.
     */
    private static LinearLayout buttons(Dialog dialog) {
        ViewGroup main = (ViewGroup) dialog.findViewById(android.R.id.content);
        main = (ViewGroup) main.getChildAt(0);
        ViewGroup row = (ViewGroup) main.getChildAt(main.getChildCount() - 1);
        return (LinearLayout) row.getChildAt(1);
    }

    @Test
    public void optinReoptinAndOptOutDialogs() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        List<String> answers = new ArrayList<>();
        SdkUtils.DialogListener listener = new SdkUtils.DialogListener() {
            public void onPositive(Dialog d) { answers.add("yes"); d.dismiss(); }
            public void onNegative(Dialog d) { answers.add("no"); d.dismiss(); }
        };

        Dialog optin = SdkUtils.createOptinDialog(activity, "Header", "Body", "Accept", "Decline", listener);
        // Child 0 of the bar is the negative button and child 1 the positive one, giving "no" then
        // "yes".
        buttons(optin).getChildAt(0).performClick();
        buttons(optin).getChildAt(1).performClick();

        Dialog reoptin = SdkUtils.createReoptinDialog(activity, listener);
        String app = SdkUtils.getAppName(ctx);
        assertEquals("Welcome back to " + app, ((TextView) reoptin.findViewById(R.id.reoptin_dialog_header)).getText().toString());
        assertEquals("CONTINUE", ((TextView) reoptin.findViewById(R.id.reoptin_dialog_btn)).getText().toString());
        reoptin.findViewById(R.id.reoptin_dialog_btn).performClick();

        // With this flag set, the opt-out dialog shows a checkbox as the second child of its
        // scrolled body.
        config().edit().putBoolean("optOutCheckboxEnabled", true).commit();
        Dialog optOut = SdkUtils.createOptOutDialog(activity, listener);
        ViewGroup main = (ViewGroup) ((ViewGroup) optOut.findViewById(android.R.id.content)).getChildAt(0);
        ViewGroup body = (ViewGroup) ((ScrollView) main.getChildAt(1)).getChildAt(0);
        ((CheckBox) body.getChildAt(1)).setChecked(true);
        // Ticking the box stores its state at once, before any button is pressed.
        assertTrue(config().getBoolean("optOutCheckboxChecked", false));
        // Here child 0 is again the negative button.
        buttons(optOut).getChildAt(0).performClick();

        assertEquals(List.of("no", "yes", "yes", "no"), answers);
    }

    @Test
    public void checksWhetherTheUserIsOrganic() {
        List<Boolean> organic = new ArrayList<>();
        // An organic Play referral is reported as organic.
        config().edit().putString("googlePlayReferral", "utm_source=google-play&utm_medium=organic")
                .putString("advertisingId", "ad-1").commit();
        SdkUtils.checkOrganicUser(ctx, organic::add);
        config().edit().putString("googlePlayReferral", "utm_source=ads&gclid=abc").commit();
        SdkUtils.checkOrganicUser(ctx, organic::add);
        // isNotGoogleAdsUser is false once the referral carries a gclid.
        assertFalse(SdkUtils.isNotGoogleAdsUser(ctx));

        // Without a referral the Play Store is asked; here it isn't installed, so the answer is "not organic".
        config().edit().putString("googlePlayReferral", "").commit();
        SdkUtils.checkOrganicUser(ctx, organic::add);
        shadowOf(Looper.getMainLooper()).idle();
        // Only the first three answers are checked, and the third arrives after the main looper
        // runs.
        assertEquals(List.of(true, false, false), organic.subList(0, 3));
        // The Play Store request stamps the time it was made.
        assertTrue(config().getLong("referrerRequestTime", 0) > 0);
    }

    @Test
    public void migratesWhiteLabelPrefsBeforeTheConfigIsRead() throws Exception {
        ctx.getSharedPreferences("gfs", 0).edit().putBoolean("eulaAccepted", true).commit();
        ctx.getSharedPreferences("gfs.banners", 0).edit().putString("b", "v").commit();
        // The shared_prefs directory sits beside files, so its path is built by swapping that
        // segment.
        File dir = new File(ctx.getFilesDir().getPath().replace("files", "shared_prefs"));
        assertTrue(new File(dir, "gfs.xml").exists());

        // Reading the client config runs the migration, so the eula flag written under gfs is
        // seen.
        assertTrue(CalldoradoApplication.getInstance(ctx).getClientConfig().isEulaAccepted());
        // The old gfs file is removed once its values move, and gfs.banners ends up renamed to the
        // banners file under the new prefix.
        assertFalse(new File(dir, "gfs.xml").exists());
        assertTrue(new File(dir, "calldorado.banners.xml").exists());
    }
}
