/*
 * Starts one SimInfoProvider per process once the terms are accepted on Android 5.1 or later;
 * calls after it exists do nothing.
 */
package com.calldorado.util;

import android.content.Context;
import android.os.Build;

import com.calldorado.android.Logger;

/**
 * Starts the SDK's background work once the terms are accepted: the SIM watcher.
 */
public final class ServiceStarter {
    private static final String TAG = ServiceStarter.class.getSimpleName();
    private static SimInfoProvider simInfoProvider;

    public static synchronized void start(Context context, String from) {
        Logger.debug(TAG, "start from " + from);
        // Either failing condition returns before the provider is created, so a later call after
        // acceptance can still start it.
        if (!SdkUtils.isTermsAccepted(context) || Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP_MR1) {
            return;
        }
        // The method is synchronized, so concurrent starts cannot create two providers.
        if (simInfoProvider == null) {
            simInfoProvider = new SimInfoProvider();
            simInfoProvider.getSimInfo(context.getApplicationContext(), 0);
            simInfoProvider.startListening(context.getApplicationContext());
        }
    }
}
