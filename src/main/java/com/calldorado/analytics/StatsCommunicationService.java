package com.calldorado.analytics;

import android.content.Context;
import android.os.Bundle;

/**
 * Reports connectivity changes as the "network_change" stat, with the network type in "network".
 */
public final class StatsCommunicationService {

    /**
     * The network type goes beside the event name as the string extra "network".
     */
    public static void reportNetworkChange(Context context, String networkType) {
        Bundle extras = new Bundle();
        extras.putString("network", networkType);
        StatsReceiver.broadcastStats(context, "network_change", extras);
    }
}
