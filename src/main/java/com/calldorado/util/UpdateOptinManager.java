/*
 * Decides when to show a dialog asking the user to accept an update opt-in, shows it, and
 * schedules notification alarms for later prompts. Due times are kept in the client config as a
 * comma-separated list of millisecond stamps: scheduleUpdateOptin writes them from day offsets,
 * getUpdateOptinTimestamp reads the first one not yet consumed, and showUpdateOptin replaces that
 * stamp with "0" before showing the dialog. The dialog's buttons feed an internal listener that
 * stores the choice, sends stats and a permission-handler callback, and then forwards to the
 * static listener if one was set.
 */
package com.calldorado.util;

import android.app.AlarmManager;
import android.app.Dialog;
import android.app.PendingIntent;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Build;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.calldorado.Calldorado;
import com.calldorado.analytics.StatsReceiver;
import com.calldorado.android.CalldoradoApplication;
import com.calldorado.android.ClientConfig;
import com.calldorado.android.Logger;
import com.calldorado.android.R;
import com.calldorado.android.XMLAttributes;
import com.calldorado.android.notifications.UpdateNotificationReceiver;
import com.calldorado.data.Setting;
import com.calldorado.permissions.CalldoradoPermissionHandler;

import core.StringResources;

import java.util.Calendar;

public class UpdateOptinManager {
    public static final String TAG = UpdateOptinManager.class.getSimpleName();

    /**
     * Shared by every dialog: showUpdateOptinWithListener replaces it and nothing here clears it,
     * so a later direct call to showUpdateOptin still forwards to the last listener set.
     */
    public static UpdateOptinListener listener = null;

    /**
     * All conditions must hold and are checked left to right, stopping at the first false one. The
     * time gate passes when now is past the first unconsumed stamp; with none left that stamp is
     * Long.MAX_VALUE, so only the "notification" type, which skips the gate, can still pass.
     */
    public static boolean shouldShowUpdateOptin(Context context, String optinType) {
        ClientConfig clientConfig = CalldoradoApplication.getInstance(context).getClientConfig();
        Setting userSettings = Calldorado.getUserSettings(context);

        return SdkUtils.isTermsAccepted(context)
                && !clientConfig.isUpdateOptinSuppressed()
                && checkOptinConditions(context, optinType)
                && (userSettings != null && !userSettings.isAllDisabled())
                && ThirdPartyLibraries.isUpdateOptinAllowed(context)
                && (System.currentTimeMillis() > getUpdateOptinTimestamp(context) || optinType.equals("notification"));
    }

    private static boolean checkOptinConditions(final Context context, final String optinType) {
        // The config switch, the audience and the requested type must all allow the opt-in.
        return isConfigEnabled(context) && isRegionAndSourceAllowed(context) && isOptinTypeAllowed(context, optinType);
    }

    private static boolean isConfigEnabled(final Context context) {
        return CalldoradoApplication.getInstance(context).getClientConfig().isUpdateOptinEnabled();
    }

    private static boolean isRegionAndSourceAllowed(final Context context) {
        ClientConfig clientConfig = CalldoradoApplication.getInstance(context).getClientConfig();
        String userType = SdkUtils.isOrganicUser(context) ? "organic" : "campaign";
        String regionType = CalldoradoApplication.getInstance(context).isEeaUser() ? "eea" : "noneea";

        // The audience must name both the user's source and region: one listing "organic" and
        // "eea" admits an organic user in the EEA but not a campaign user there.
        return clientConfig.getUpdateOptinAudience() != null
                && clientConfig.getUpdateOptinAudience().contains(userType)
                && clientConfig.getUpdateOptinAudience().contains(regionType);
    }

    private static boolean isOptinTypeAllowed(final Context context, final String optinType) {
        return CalldoradoApplication.getInstance(context).getClientConfig().getUpdateOptinTypes().contains(optinType);
    }

    /**
     * Returns the first stamp that is neither empty nor "0". For "0,1700,1800," split drops the
     * trailing empty entry and the result is 1700. A null config string or an unparseable stamp is
     * caught and leaves Long.MAX_VALUE, which reads as never due.
     */
    private static long getUpdateOptinTimestamp(Context context) {
        ClientConfig config = CalldoradoApplication.getInstance(context).getClientConfig();

        long updateOptinTimestamp = Long.MAX_VALUE;
        try {
            String fromServer = config.getUpdateOptinTimestamps();
            String[] optins = fromServer.split(",");
            for (int i = 0; i < optins.length; i++) {
                String stamp = optins[i];
                if (!TextUtils.isEmpty(stamp) && !stamp.equals("0")) {
                    updateOptinTimestamp = Long.valueOf(stamp);
                    break;
                }
            }
        } catch(Exception e) {
            Logger.error(TAG, "getTimestampForUpdateOptin error " + e.getMessage());
        }
        Logger.debug(TAG, "getTimestampForUpdateOptin: " + updateOptinTimestamp);
        return updateOptinTimestamp;
    }

    /**
     * Marks a stamp as used by replacing its text with "0" in the stored list, so the next read
     * moves on to the following stamp; the config is synced only when something was replaced.
     * Passing Long.MAX_VALUE, as happens when no stamp is left, matches nothing and changes
     * nothing.
     */
    private static void consumeUpdateOptinTimestamp(Context context, long timeStamp) {
        Logger.debug(TAG, "consumeUpdateOptinTimestamp: " + timeStamp);
        ClientConfig config = CalldoradoApplication.getInstance(context).getClientConfig();
        try {
            String stamp = String.valueOf(timeStamp);
            if (config.getUpdateOptinTimestamps().contains(stamp)) {
                config.setUpdateOptinTimestamps(config.getUpdateOptinTimestamps().replace(stamp, "0"));
                SdkInitializer.syncConfig(context);
            }
        } catch(Exception e) {
            Logger.error(TAG, "consumeUpdateOptinTimestamp error " + e.getMessage());
        }
    }
    
    /**
     * Turns each comma-separated day offset into an absolute time from one shared now: "0,3"
     * becomes "now,now+259200000," with a trailing comma. A non-numeric or null entry throws, is
     * logged, and leaves the old stamps in place because nothing is stored until the loop ends.
     */
    public static void scheduleUpdateOptin(Context context) {
        ClientConfig config = CalldoradoApplication.getInstance(context).getClientConfig();
        try {
            Calendar calendar = Calendar.getInstance();
            String data = config.getUpdateOptinDays();
            String[] dataArray = data.split(",");
            String toSave = "";
            for (int i = 0, length = dataArray.length; i < length; i++) {
                int day = Integer.valueOf(dataArray[i]);
                long calCurrentMillis;
                if (day <= 0) {
                    calCurrentMillis = calendar.getTimeInMillis();
                } else {
                    // The long literal makes the multiplication 64-bit, so large day counts don't
                    // overflow int.
                    calCurrentMillis = calendar.getTimeInMillis() + day * 86400000L;
                }
                toSave += String.valueOf(calCurrentMillis) + ",";
            }
            config.setUpdateOptinTimestamps(toSave);
        } catch(Exception e) {
            Logger.error(TAG, "scheduleUpdateOptin error " + e.getMessage());
        }
    }

    private static boolean hasNotShownBefore(Context context) {
        return !ThirdPartyLibraries.hasShownUpdateOptin(context);
    }

    public static void showUpdateOptinWithListener(final Context context, UpdateOptinListener _listener) {
        listener = _listener;
        showUpdateOptin(context, 0.5f);
    }

    public static void showUpdateOptin(final Context context, float dimAmount) {
        // The current stamp is consumed before the dialog appears, so the time gate moves to the
        // next stamp whatever the user picks.
        consumeUpdateOptinTimestamp(context, getUpdateOptinTimestamp(context));
        // Read before the dialog is built; it decides whether the never-ask-again button is shown
        // and whether first-time stats are sent.
        final boolean firstTime = hasNotShownBefore(context);

        StatsReceiver.broadcastStats(context, "update_optin_shown", null);
        if (firstTime) {
            StatsReceiver.broadcastStats(context, "update_optin_shown_first_time", null);
        }

        // Result code 1 is stored for accept, 2 for later and for back, 3 for never-ask-again.
        // Only accept and never-ask-again re-sync the config and call SdkInitializer.initialize.
        createDialog(context, firstTime, dimAmount, new UpdateOptinListener() {
            @Override
            public void onAccept() {
                ThirdPartyLibraries.setUpdateOptinResult(context, 1);
                StatsReceiver.broadcastStats(context, "update_optin_accepted", null);

                if (firstTime) {
                    StatsReceiver.broadcastStats(context, "update_optin_accepted_on_first_show", null);
                }

                CalldoradoPermissionHandler.sendCallback(context, new String[0], new int[0], "UpdateOptinAccept");

                SdkInitializer.syncConfig(context);
                SdkInitializer.initialize(context);

                // The forward comes last, after the result, stats and config work, so the outside
                // listener runs once the choice is stored.
                if (listener != null) {
                    listener.onAccept();
                }
            }

            @Override
            public void onLater() {
                ThirdPartyLibraries.setUpdateOptinResult(context, 2);
                StatsReceiver.broadcastStats(context, "update_optin_pressed_later", null);

                CalldoradoPermissionHandler.sendCallback(context, new String[0], new int[0], "UpdateOptinAskLater");

                if (listener != null) {
                    listener.onLater();
                }
            }

            @Override
            public void onNeverAskAgain() {
                ThirdPartyLibraries.setUpdateOptinResult(context, 3);
                StatsReceiver.broadcastStats(context, "update_optin_pressed_dont_ask_again", null);

                CalldoradoPermissionHandler.sendCallback(context, new String[0], new int[0], "UpdateOptinNeverAskAgain");

                SdkInitializer.syncConfig(context);
                SdkInitializer.initialize(context);

                if (listener != null) {
                    listener.onNeverAskAgain();
                }
            }

            @Override
            public void onCancel() {
                ThirdPartyLibraries.setUpdateOptinResult(context, 2);
                StatsReceiver.broadcastStats(context, "update_optin_pressed_back", null);

                CalldoradoPermissionHandler.sendCallback(context, new String[0], new int[0], "UpdateOptinCancel");

                if (listener != null) {
                    listener.onCancel();
                }
            }
        }).show();
    }



    /**
     * Sets one alarm per unconsumed stamp, but only when shouldShowUpdateOptin allows the
     * "notification" type, which skips the time gate. A parse error stops scheduling for all
     * remaining stamps.
     */
    public static void scheduleUpdateNotification(Context context) {
        ClientConfig config = CalldoradoApplication.getInstance(context).getClientConfig();
        String timeStampAsString = config.getUpdateOptinTimestamps();
        String timeStamps[] = timeStampAsString.split(",");


            if (shouldShowUpdateOptin(context, "notification")) {
                try {
                    Logger.debug(TAG, "scheduleUpdateNotification: amount = " + timeStamps.length);
                    for (int i = 0; i < timeStamps.length; i++) {
                        // notification ids start at 101
                        int id = i + 101;
                        long triggerAt = Long.parseLong(timeStamps[i]);
                        // A consumed stamp is "0" and gets no alarm.
                        if (triggerAt == 0) {
                            continue;
                        }

                        Intent intentToFire = new Intent(context, UpdateNotificationReceiver.class);
                        intentToFire.putExtra("notificationId", id);
                        intentToFire.putExtra("skipConditions", false);
                        intentToFire.setAction("com.calldorado.android.intent.NOTIFICATION_SHOW");

                        // The id tracks the stamp's position, not a counter, so consuming a stamp
                        // never renumbers the others; for "0,T," index 0 is skipped and T gets id
                        // 102. Using the id as request code with FLAG_CANCEL_CURRENT replaces any
                        // pending intent already set for that position.
                        PendingIntent scheduledIntent = PendingIntent.getBroadcast(context, id, intentToFire, PendingIntent.FLAG_CANCEL_CURRENT);

                        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
                        // Without an alarm service the method returns and the remaining stamps get
                        // no alarm.
                        if (alarmManager == null) {
                            return;
                        }
                        // From Android M the idle-allowed variant lets the alarm fire in Doze;
                        // from KitKat plain set may be inexact, so setExact keeps the time.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                            alarmManager.setExactAndAllowWhileIdle(AlarmManager.RTC_WAKEUP, triggerAt, scheduledIntent);
                        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                            alarmManager.setExact(AlarmManager.RTC_WAKEUP, triggerAt, scheduledIntent);
                        } else {
                            alarmManager.set(AlarmManager.RTC_WAKEUP, triggerAt, scheduledIntent);
                        }
                        Logger.info(TAG, "scheduleUpdateNotification id = " + id);
                    }
                } catch (Exception e) {
                    Logger.error(TAG, e.getMessage());
                }
            }

    }

    /**
     * Creates a Dialog to inform the user about pursuing further optins
     *
     * @return the dialog, not yet shown
     */
    private static Dialog createDialog(
            final Context context,
            final boolean firstTime,
            float dimAmount,
            final UpdateOptinListener listener) {
        final Dialog dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(LayoutInflater.from(context).inflate(R.layout.cdo_dialog_update_optin, null));
        // Touches outside don't cancel, so onCancel comes only from back or an explicit cancel.
        dialog.setCanceledOnTouchOutside(false);
        WindowManager.LayoutParams lp = (dialog.getWindow() != null) ? dialog.getWindow().getAttributes() : null;

        if (lp != null) {
            // The dialog is as wide as the screen minus a 32 dp margin on each side; dimAmount
            // sets how dark the window behind it gets.
            lp.width = SdkUtils.getScreenWidth(context) - (SdkUtils.dpToPx(32, context) * 2);

            lp.dimAmount = dimAmount;
        }


        TextView appName = dialog.findViewById(R.id.update_optin_app_name);
        TextView subTitle = dialog.findViewById(R.id.update_optin_sub_title);
        TextView body = dialog.findViewById(R.id.update_optin_body);
        TextView acceptText = dialog.findViewById(R.id.update_optin_accept_text);
        Button accept = dialog.findViewById(R.id.update_optin_accept_btn);
        TextView later = dialog.findViewById(R.id.update_optin_later_btn);
        TextView notAgain = dialog.findViewById(R.id.update_optin_never_ask_again_btn);

        appName.setText(SdkUtils.getAppName(context));
        acceptText.setText(StringResources.getInstance(context).updateOptinAcceptText);
        accept.setText(StringResources.getInstance(context).updateOptinAcceptButton);
        later.setText(StringResources.getInstance(context).updateOptinLater);
        notAgain.setText(StringResources.getInstance(context).updateOptinNeverAskAgain);

        try {
            SpannableStringBuilder spannableSubTitle = new SpannableStringBuilder(StringResources.getInstance(context).updateOptinSubTitle);
            // Bold runs from the first occurrence of the highlight text to the end of its last
            // one, covering anything between; a missing highlight gives index -1, setSpan throws
            // and the catch below is used.
            spannableSubTitle.setSpan(new StyleSpan(Typeface.BOLD), StringResources.getInstance(context).updateOptinSubTitle.indexOf(StringResources.getInstance(context).updateOptinSubTitleHighlight), StringResources.getInstance(context).updateOptinSubTitle.lastIndexOf(StringResources.getInstance(context).updateOptinSubTitleHighlight) + StringResources.getInstance(context).updateOptinSubTitleHighlight.length(), Spanned.SPAN_INCLUSIVE_INCLUSIVE);

            subTitle.setText(spannableSubTitle);
        } catch (Exception e) {
            // fall back to plain text when the highlighted part can't be located
            subTitle.setText(StringResources.getInstance(context).updateOptinSubTitle);
        }

        SpannableStringBuilder spannableBodyText = new SpannableStringBuilder(StringResources.getInstance(context).updateOptinBody);

        // The link span covers only the first occurrence of the link text inside the body.
        int linkStart = StringResources.getInstance(context).updateOptinBody.indexOf(StringResources.getInstance(context).updateOptinBodyLink);
        int linkEnd = linkStart + StringResources.getInstance(context).updateOptinBodyLink.length();

        spannableBodyText.setSpan(new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://optin.example/?p=998"));
                context.startActivity(intent);
            }
        }, linkStart, linkEnd, Spanned.SPAN_INCLUSIVE_INCLUSIVE);
        spannableBodyText.setSpan(new ForegroundColorSpan(Color.parseColor("#4d73d4")), linkStart, linkEnd, Spanned.SPAN_INCLUSIVE_INCLUSIVE);

        // Without LinkMovementMethod the TextView would not pass taps to the ClickableSpan.
        body.setMovementMethod(LinkMovementMethod.getInstance());
        body.setText(spannableBodyText);

        ImageView icon = dialog.findViewById(R.id.update_optin_icon);
        XMLAttributes xmlAttributes = XMLAttributes.getInstance(context);
        icon.setImageBitmap(BitmapFactory.decodeByteArray(xmlAttributes.getIconBytes(), 0, xmlAttributes.getIconBytes().length));




        // The never-ask-again button is made visible only when the opt-in was shown before; on
        // first show its visibility comes from the layout.
        if (!firstTime) {
            dialog.findViewById(R.id.update_optin_never_ask_again_btn).setVisibility(View.VISIBLE);
        }


        // Each button tells the listener before dismissing. dismiss() does not fire the cancel
        // listener, so a button press never also reports onCancel.
        accept.setOnClickListener(v -> onAcceptClicked(listener, dialog, v));
        later.setOnClickListener(v -> onLaterClicked(listener, dialog, v));
        notAgain.setOnClickListener(v -> onNeverAskAgainClicked(listener, dialog, v));
        dialog.setOnCancelListener(di -> onCancelled(listener, di));

        return dialog;
    }

    private static void onAcceptClicked(UpdateOptinListener listener, Dialog dialog, View view) {
        listener.onAccept();
        dialog.dismiss();
    }

    private static void onLaterClicked(UpdateOptinListener listener, Dialog dialog, View view) {
        listener.onLater();
        dialog.dismiss();
    }

    private static void onNeverAskAgainClicked(UpdateOptinListener listener, Dialog dialog, View view) {
        listener.onNeverAskAgain();
        dialog.dismiss();
    }

    private static void onCancelled(UpdateOptinListener listener, DialogInterface di) {
        listener.onCancel();
    }

    /**
     * Implemented inside showUpdateOptin to record each choice, and by outside callers passed to
     * showUpdateOptinWithListener to be told of it afterwards.
     */
    public interface UpdateOptinListener {

        /**
         *  Callback triggered when the user clicks the "Accept" button.
         */
        void onAccept();

        /**
         *  Callback triggered when the user clicks the "Later" button.
         */
        void onLater();

        /**
         *  Callback triggered when the dialog is cancelled.
         */
        void onCancel();

        /**
         *  Callback triggered when the user clicks the "Never Ask Again" button.
         */
        void onNeverAskAgain();
    }
}
