/*
 * Handles the NOTIFICATION_SHOW broadcast. Unless the intent asks to skip the check, it asks
 * UpdateOptinManager whether the update opt-in is due for the "notification" source and stops if
 * not. Otherwise it prepares the notification channel and posts a notification built from
 * StringResources texts that opens the app's launch activity when tapped.
 */
package com.calldorado.android.notifications;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import androidx.core.app.NotificationCompat;

import com.calldorado.android.Logger;
import com.calldorado.util.SdkUtils;
import com.calldorado.util.UpdateOptinManager;

import core.StringResources;

/**
 * Fires at the times UpdateOptinManager.scheduleUpdateNotification set and shows the update
 * opt-in as a notification that opens the app.
 */
public class UpdateNotificationReceiver extends BroadcastReceiver {
    private static final String TAG = UpdateNotificationReceiver.class.getSimpleName();
    public static final String CHANNEL_ID = "cdo_update_optin";

    @Override
    public void onReceive(Context context, Intent intent) {
        // Any other action delivered to this receiver is ignored.
        if (!"com.calldorado.android.intent.NOTIFICATION_SHOW".equals(intent.getAction())) {
            return;
        }
        // skipConditions=true bypasses shouldShowUpdateOptin and shows the notification at once.
        if (!intent.getBooleanExtra("skipConditions", false)
                && !UpdateOptinManager.shouldShowUpdateOptin(context, "notification")) {
            Logger.debug(TAG, "update opt-in not due");
            return;
        }
        StringResources strings = StringResources.getInstance(context);
        // Called before notify so the CHANNEL_ID channel is prepared before the notification that
        // names it is posted.
        SdkUtils.createNotificationChannel(context, strings.updateOptinAcceptButton, strings.updateOptinSubTitle, CHANNEL_ID);
        // An icon id of 0 means the app declares no icon, so the system info drawable is used
        // instead.
        int icon = context.getApplicationInfo().icon != 0 ? context.getApplicationInfo().icon : android.R.drawable.ic_dialog_info;
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, CHANNEL_ID)
                .setSmallIcon(icon)
                .setContentTitle(SdkUtils.getAppName(context))
                .setContentText(strings.updateOptinSubTitle)
                .setStyle(new NotificationCompat.BigTextStyle().bigText(strings.updateOptinBody))
                .setAutoCancel(true);
        Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        // Without a launch activity the notification is still posted, just with no tap action.
        if (launch != null) {
            // FLAG_UPDATE_CURRENT makes an existing PendingIntent with request code 0 take this
            // launch intent's extras.
            builder.setContentIntent(PendingIntent.getActivity(context, 0, launch,
                    PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE));
        }
        NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // The id comes from the intent, 101 when absent; posting again with the same id replaces
        // the shown notification.
        nm.notify(intent.getIntExtra("notificationId", 101), builder.build());
    }
}
