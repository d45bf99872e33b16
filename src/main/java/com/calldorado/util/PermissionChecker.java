/*
 * Static checks of permissions granted at run time and of the draw-over-other-apps permission.
 */
package com.calldorado.util;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.provider.Settings;

import androidx.core.content.ContextCompat;

/**
 * Run-time permission checks (granted, not only declared).
 */
public final class PermissionChecker {

    public static boolean hasPermission(Context context, String permission) {
        return ContextCompat.checkSelfPermission(context, permission) == PackageManager.PERMISSION_GRANTED;
    }

    public static boolean canDrawOverlays(Context context) {
        // Below Android M overlay access needs no run-time grant, so the check returns true there
        // without asking Settings.
        return Build.VERSION.SDK_INT < Build.VERSION_CODES.M || Settings.canDrawOverlays(context);
    }
}
