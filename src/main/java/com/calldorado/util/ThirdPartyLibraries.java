package com.calldorado.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Consent given to the SDK's partner libraries and the answer to the update opt-in
 * (0 none yet, 1 accepted, 2 later or back, 3 never ask again).
 */
public final class ThirdPartyLibraries {
    /**
     * Every value lives in this private preferences file; the other methods read and write the
     * keys "update_optin_result" and "consent".
     */
    private static final String PREFS = "calldorado.third_party";

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    /** The opt-in may show until it is accepted or the user asked never to see it again. */
    public static boolean isUpdateOptinAllowed(Context context) {
        int result = prefs(context).getInt("update_optin_result", 0);
        return result != 1 && result != 3;
    }

    /**
     * True once any answer is stored, including 2 (later), since only the default 0 counts as not
     * shown.
     */
    public static boolean hasShownUpdateOptin(Context context) {
        return prefs(context).getInt("update_optin_result", 0) != 0;
    }

    /**
     * Values outside 0 to 3 still count as shown and still allow the opt-in.
     */
    public static void setUpdateOptinResult(Context context, int result) {
        prefs(context).edit().putInt("update_optin_result", result).apply();
    }

    public static void updateConsent(Context context, int consent) {
        prefs(context).edit().putInt("consent", consent).apply();
    }
}
