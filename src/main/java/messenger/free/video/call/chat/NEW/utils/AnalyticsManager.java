package messenger.free.video.call.chat.NEW.utils;

import android.os.Bundle;

import com.clevertap.android.sdk.CleverTapAPI;

import java.util.HashMap;

import messenger.free.video.call.chat.pally.common.AppController;

public class AnalyticsManager {

    private static CleverTapAPI getCleverTap() {
        return CleverTapAPI.getDefaultInstance(AppController.get());
    }

    public static void logEvent(String name) {
        CleverTapAPI ct = getCleverTap();
        if (ct != null) {
            ct.pushEvent(name);
        }
    }

    public static void logEvent(String name, Bundle params) {
        CleverTapAPI ct = getCleverTap();
        if (ct != null) {
            HashMap<String, Object> properties = new HashMap<>();
            for (String key : params.keySet()) {
                properties.put(key, params.get(key));
            }
            ct.pushEvent(name, properties);
        }
    }

    public static void pushCTProfile(HashMap<String, Object> profile) {
        CleverTapAPI ct = getCleverTap();
        if (ct != null) {
            ct.pushProfile(profile);
        }
    }
}
