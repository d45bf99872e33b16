package com.calldorado;

import android.content.Context;

import com.calldorado.android.CalldoradoApplication;
import com.calldorado.data.Setting;

/**
 * Entry point of the SDK for the host app.
 */
public final class Calldorado {

    /**
     * Returns all-false settings when none are stored or the stored text is malformed.
     */
    public static Setting getUserSettings(Context context) {
        return CalldoradoApplication.getInstance(context).getClientConfig().getSettings();
    }

    public interface OrganicListener {
        void isUserOrganic(boolean isOrganic);
    }
}
