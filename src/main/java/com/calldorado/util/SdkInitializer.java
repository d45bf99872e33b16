package com.calldorado.util;

import android.content.Context;

import com.calldorado.android.Logger;

/**
 * Brings the SDK up after the user's consent and keeps its schedule.
 */
public final class SdkInitializer {
    private static final String TAG = SdkInitializer.class.getSimpleName();

    public static void initialize(Context context) {
        Logger.debug(TAG, "initialize");
    }

    public static void startServices(Context context) {
        // Passes this class's tag so the start log shows the caller.
        ServiceStarter.start(context, TAG);
    }

    public static void scheduleJobs(Context context) {
        UpdateOptinManager.scheduleUpdateOptin(context);
        UpdateOptinManager.scheduleUpdateNotification(context);
    }

    /** Stats and the config sync go out on the next Wi-Fi connection. */
    public static void scheduleStats(Context context) {
        // Same call as syncConfig; both rely on one network callback.
        SdkUtils.setupNetworkCallback(context);
    }

    public static void syncConfig(Context context) {
        SdkUtils.setupNetworkCallback(context);
    }
}
