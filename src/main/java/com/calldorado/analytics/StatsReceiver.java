package com.calldorado.analytics;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.calldorado.android.Logger;

/**
 * Sends the SDK's stat events as local broadcasts (action ACTION_STATS, the event name in
 * EXTRA_EVENT, any further extras beside it) to whoever reports them.
 */
public final class StatsReceiver {
    public static final String ACTION_STATS = "com.calldorado.stats.EVENT";
    public static final String EXTRA_EVENT = "event";
    public static final String EXTRA_CATEGORY = "category";

    /**
     * Extras are copied first and the event name after, so an "event" key inside extras is
     * overwritten by the given name.
     */
    public static void broadcastStats(Context context, String event, Bundle extras) {
        Logger.debug("StatsReceiver", "broadcastStats " + event);
        Intent intent = new Intent(ACTION_STATS);
        if (extras != null) {
            intent.putExtras(extras);
        }
        intent.putExtra(EXTRA_EVENT, event);
        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
    }

    /**
     * Tags the event with category "settings_click"; the event name itself comes from the caller.
     */
    public static void broadCastSettingsClickEvents(Context context, String event) {
        Bundle extras = new Bundle();
        extras.putString(EXTRA_CATEGORY, "settings_click");
        broadcastStats(context, event, extras);
    }
}
