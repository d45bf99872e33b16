/*
 * Tests UpdateOptinManager's gate, schedule, dialog and notification path. setUp enables the
 * update opt-in for two audiences and two types with offsets of 0 and 3 days, turns the settings
 * on, and records every local stats event and permission-handler result in one list.
 * scheduleUpdateOptin writes the due timestamps that both the dialog check and the notification
 * alarms read. Showing the dialog uses up a due stamp, and each answer reaches the static
 * listener, a stats event and a result broadcast.
 */
package com.calldorado.util;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Dialog;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.calldorado.analytics.StatsReceiver;
import com.calldorado.android.R;
import com.calldorado.android.notifications.UpdateNotificationReceiver;
import com.calldorado.permissions.CalldoradoPermissionHandler;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

/** The update opt-in: when it is due, its schedule, the dialog's four answers and its notification. */
@RunWith(RobolectricTestRunner.class)
public class UpdateOptinTest {
    private final Context ctx = RuntimeEnvironment.getApplication();
    /**
     * JUnit makes a new instance per test, so the list starts empty each time.
     */
    private final List<String> events = new ArrayList<>();

    @Before
    public void setUp() {
        ctx.getSharedPreferences("calldorado", 0).edit()
                .putBoolean("updateOptinEnabled", true)
                .putString("updateOptinAudience", "campaign,noneea")
                .putString("updateOptinTypes", "dialog,notification")
                .putString("updateOptinDays", "0,3")
                .commit();
        // Settings start enabled, and a later call with false is what blocks the opt-in.
        SdkUtils.enableSettings(ctx, true, false, "test");
        LocalBroadcastManager lbm = LocalBroadcastManager.getInstance(ctx);
        BroadcastReceiver recorder = new BroadcastReceiver() {
            @Override
            public void onReceive(Context c, Intent i) {
                // Stats broadcasts carry their event name, while permission results carry a "from"
                // extra instead, so one receiver captures both in arrival order.
                events.add(i.hasExtra(StatsReceiver.EXTRA_EVENT) ? i.getStringExtra(StatsReceiver.EXTRA_EVENT) : i.getStringExtra("from"));
            }
        };
        lbm.registerReceiver(recorder, new IntentFilter(StatsReceiver.ACTION_STATS));
        lbm.registerReceiver(recorder, new IntentFilter(CalldoradoPermissionHandler.ACTION_RESULT));
    }

    /**
     * Lets the clock move past the day-0 timestamp that scheduleUpdateOptin just wrote, so that
     * stamp counts as due.
     */
    private static void sleep() throws InterruptedException {
        Thread.sleep(5);
    }

    @Test
    public void decidesWhenTheOptinIsDue() throws Exception {
        assertFalse("no stamps yet", UpdateOptinManager.shouldShowUpdateOptin(ctx, "dialog"));
        // Notifications pass even with no timestamps stored.
        assertTrue("notifications skip the time gate", UpdateOptinManager.shouldShowUpdateOptin(ctx, "notification"));
        UpdateOptinManager.scheduleUpdateOptin(ctx);
        sleep();
        assertTrue(UpdateOptinManager.shouldShowUpdateOptin(ctx, "dialog"));
        // "banner" is not listed in updateOptinTypes.
        assertFalse(UpdateOptinManager.shouldShowUpdateOptin(ctx, "banner"));

        ctx.getSharedPreferences("calldorado", 0).edit().putString("updateOptinAudience", "organic,noneea").commit();
        // The audience now needs an organic user, and no referral has been stored yet.
        assertFalse(UpdateOptinManager.shouldShowUpdateOptin(ctx, "dialog"));
        ctx.getSharedPreferences("calldorado", 0).edit().putString("googlePlayReferral", "utm_source=google-play&utm_medium=organic").commit();
        assertTrue(UpdateOptinManager.shouldShowUpdateOptin(ctx, "dialog"));

        SdkUtils.enableSettings(ctx, false, false, "test");
        // Turning the settings off blocks the opt-in whatever the audience.
        assertFalse(UpdateOptinManager.shouldShowUpdateOptin(ctx, "dialog"));
    }

    @Test
    public void schedulesTheNotificationsAndShowsThem() {
        UpdateOptinManager.scheduleUpdateOptin(ctx);
        String[] stamps = ctx.getSharedPreferences("calldorado", 0).getString("updateOptinTimestamps", "").split(",");
        assertEquals(2, stamps.length);
        // Offsets of 0 and 3 days give two stamps exactly 3 × 86,400,000 ms apart.
        assertEquals(3 * 86400000L, Long.parseLong(stamps[1]) - Long.parseLong(stamps[0]));

        UpdateOptinManager.scheduleUpdateNotification(ctx);
        AlarmManager am = (AlarmManager) ctx.getSystemService(Context.ALARM_SERVICE);
        // One alarm is set per stamp.
        assertEquals(2, shadowOf(am).getScheduledAlarms().size());

        Intent fired = new Intent(ctx, UpdateNotificationReceiver.class)
                .setAction("com.calldorado.android.intent.NOTIFICATION_SHOW").putExtra("notificationId", 102);
        new UpdateNotificationReceiver().onReceive(ctx, fired);
        NotificationManager nm = (NotificationManager) ctx.getSystemService(Context.NOTIFICATION_SERVICE);
        assertNotNull(shadowOf(nm).getNotification(102));

        // The stored result is read each time the receiver fires, so the next notification id is
        // not posted.
        ThirdPartyLibraries.setUpdateOptinResult(ctx, 3);
        new UpdateNotificationReceiver().onReceive(ctx, fired.putExtra("notificationId", 103));
        assertNull("never ask again stops it", shadowOf(nm).getNotification(103));
    }

    private Dialog show(Activity activity) {
        UpdateOptinManager.showUpdateOptin(activity, 0.5f);
        // The dialog is taken from Robolectric's record of the latest dialog shown.
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        return dialog;
    }

    @Test
    public void recordsTheFourAnswers() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        UpdateOptinManager.scheduleUpdateOptin(ctx);
        sleep();
        List<String> answers = new ArrayList<>();
        // The listener is a static field, so it is cleared at the end to keep it from reaching
        // other tests.
        UpdateOptinManager.listener = new UpdateOptinManager.UpdateOptinListener() {
            public void onAccept() { answers.add("accept"); }
            public void onLater() { answers.add("later"); }
            public void onCancel() { answers.add("cancel"); }
            public void onNeverAskAgain() { answers.add("never"); }
        };

        Dialog dialog = show(activity);
        assertEquals(SdkUtils.getAppName(ctx), ((TextView) dialog.findViewById(R.id.update_optin_app_name)).getText().toString());
        // The first showing hides never-ask-again, and from the second showing on it is visible.
        assertEquals(View.GONE, dialog.findViewById(R.id.update_optin_never_ask_again_btn).getVisibility());
        assertFalse("the due stamp is used up", UpdateOptinManager.shouldShowUpdateOptin(ctx, "dialog"));
        dialog.findViewById(R.id.update_optin_later_btn).performClick();
        assertFalse(dialog.isShowing());

        dialog = show(activity);
        assertEquals(View.VISIBLE, dialog.findViewById(R.id.update_optin_never_ask_again_btn).getVisibility());
        dialog.cancel();
        // Dialog.cancel posts its cancel message, so the looper must run before the back press is
        // recorded.
        shadowOf(Looper.getMainLooper()).idle();
        // show is called directly, not through the due check, so the dialog appears even though
        // the stamp is used up.
        show(activity).findViewById(R.id.update_optin_never_ask_again_btn).performClick();
        assertFalse(ThirdPartyLibraries.isUpdateOptinAllowed(ctx));
        show(activity).findViewById(R.id.update_optin_accept_btn).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(List.of("later", "cancel", "never", "accept"), answers);
        // Each showing logs update_optin_shown, and the first also logs its first-time event. Each
        // answer then logs a stats event, followed by a result broadcast whose "from" names the
        // answer.
        assertEquals(List.of("update_optin_shown", "update_optin_shown_first_time", "update_optin_pressed_later", "UpdateOptinAskLater",
                "update_optin_shown", "update_optin_pressed_back", "UpdateOptinCancel",
                "update_optin_shown", "update_optin_pressed_dont_ask_again", "UpdateOptinNeverAskAgain",
                "update_optin_shown", "update_optin_accepted", "UpdateOptinAccept"), events);
        // Accepting afterwards does not lift the never-ask-again state.
        assertFalse(ThirdPartyLibraries.isUpdateOptinAllowed(ctx));
        UpdateOptinManager.listener = null;
    }
}
