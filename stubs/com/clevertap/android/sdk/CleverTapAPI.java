// Stand-in for the CleverTap analytics SDK: accepts events and profile pushes and sends nothing.
package com.clevertap.android.sdk;

import android.content.Context;

import java.util.Map;

public class CleverTapAPI {
    private static final CleverTapAPI INSTANCE = new CleverTapAPI();

    public static CleverTapAPI getDefaultInstance(Context context) {
        return INSTANCE;
    }

    public void pushEvent(String eventName) {
    }

    public void pushEvent(String eventName, Map<String, Object> eventActions) {
    }

    public void pushProfile(Map<String, Object> profile) {
    }
}
