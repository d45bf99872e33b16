/*
 * Packs permission names, grant results and a source label into one ACTION_RESULT intent and sends
 * it through LocalBroadcastManager, so only receivers registered in this process get it.
 */
package com.calldorado.permissions;

import android.content.Context;
import android.content.Intent;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

/**
 * Hands permission results and opt-in answers to the host app as a local broadcast.
 */
public final class CalldoradoPermissionHandler {
    public static final String ACTION_RESULT = "com.calldorado.permissions.RESULT";

    public static void sendCallback(Context context, String[] permissions, int[] grantResults, String from) {
        Intent intent = new Intent(ACTION_RESULT);
        intent.putExtra("permissions", permissions);
        // Both arrays go into the intent as passed, so a receiver matches grantResults to
        // permissions by index.
        intent.putExtra("grantResults", grantResults);
        intent.putExtra("from", from);
        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
    }
}
