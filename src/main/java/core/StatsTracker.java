/*
 * Sends a "settings_changed" stat carrying the caller's label and the current stored Setting in
 * its text form.
 */
package core;

import android.content.Context;
import android.os.Bundle;

import com.calldorado.analytics.StatsReceiver;
import com.calldorado.android.CalldoradoApplication;

/**
 * Reports changes of the user's settings as the "settings_changed" stat.
 */
public class StatsTracker {

    public static void trackSettings(Context context, String from) {
        Bundle extras = new Bundle();
        extras.putString("from", from);
        // Read from ClientConfig at call time, so calling after setSettings sends the new values.
        extras.putString("settings", CalldoradoApplication.getInstance(context).getClientConfig().getSettings().toString());
        StatsReceiver.broadcastStats(context, "settings_changed", extras);
    }
}
