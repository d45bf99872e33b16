package com.calldorado.android;

import android.Manifest;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;

import com.calldorado.data.ColorCustomization;
import com.calldorado.util.PermissionChecker;
import com.calldorado.util.SdkUtils;

import java.util.HashMap;
import java.util.Map;

/**
 * The SDK's state for one application: one instance per application context until shutdown.
 */
public class CalldoradoApplication {
    private static final String SDK_VERSION = "1.0.0";
    /**
     * Keyed by application context, so every activity and service of one app shares one instance
     * until shutdown.
     */
    private static final Map<Context, CalldoradoApplication> instances = new HashMap<>();

    private final Context context;
    private final ClientConfig clientConfig;
    private final ColorCustomization colorCustomization;
    private final CallInfo callInfo = new CallInfo();
    private final LocationHelper locationHelper;
    private boolean defaultNetworkCallbackSet;

    private CalldoradoApplication(Context context) {
        this.context = context;
        clientConfig = new ClientConfig(context);
        colorCustomization = new ColorCustomization(context);
        locationHelper = new LocationHelper(context);
    }

    public static synchronized CalldoradoApplication getInstance(Context context) {
        // Falls back to the given context when it has no application context, so the lookup still
        // has a key.
        Context app = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        CalldoradoApplication instance = instances.get(app);
        if (instance == null) {
            // Construction reads preferences and colour resources while holding the class lock.
            instance = new CalldoradoApplication(app);
            instances.put(app, instance);
        }
        return instance;
    }

    /** Drops the state held for this application; the next getInstance starts afresh. */
    public static synchronized void shutdown(Context context) {
        // Must resolve the same key as getInstance, or the cached instance is not removed.
        Context app = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        instances.remove(app);
        Logger.debug("CalldoradoApplication", "shutdown");
    }

    public static String getSdkVersion() {
        return SDK_VERSION;
    }

    public ClientConfig getClientConfig() {
        return clientConfig;
    }

    public ColorCustomization getColorCustomization() {
        return colorCustomization;
    }

    public CallInfo getCallInfo() {
        return callInfo;
    }

    public LocationHelper getLocationHelper() {
        return locationHelper;
    }

    /** EEA mode is on (the default) and the user's country is in the EEA. */
    public boolean isEeaUser() {
        // Both checks must pass: an EEA SIM with EEA mode off counts as non-EEA.
        return SdkUtils.isEeaModeEnabled(context) && SdkUtils.isSimCountryInEea(context);
    }

    /** EEA users, and every user of an app that asks for the local opt-in, must opt in. */
    public boolean isOptInRequired() {
        return isEeaUser() || SdkUtils.isLocalOptinEnabled(context);
    }

    public boolean isDefaultNetworkCallbackSet() {
        return defaultNetworkCallbackSet;
    }

    public void setDefaultNetworkCallbackSet() {
        defaultNetworkCallbackSet = true;
    }

    /** The number of the current call as dialled and as formatted by the server. */
    public static class CallInfo {
        private String originalNumber = "";
        private String formattedNumber = "";

        public String getOriginalNumber() { return originalNumber; }

        public String getFormattedNumber() { return formattedNumber; }
    }

    /** The newest last-known location over all providers, when location access is granted. */
    public static class LocationHelper {
        private final Context context;

        LocationHelper(Context context) {
            this.context = context;
        }

        public Location getLastLocation() {
            // Either coarse or fine access is enough; with neither, null is returned without
            // asking the location service.
            if (!PermissionChecker.hasPermission(context, Manifest.permission.ACCESS_COARSE_LOCATION)
                    && !PermissionChecker.hasPermission(context, Manifest.permission.ACCESS_FINE_LOCATION)) {
                return null;
            }
            LocationManager lm = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
            Location best = null;
            if (lm != null) {
                // false lists disabled providers too, whose last fixes may still be the newest.
                for (String provider : lm.getProviders(false)) {
                    Location l = lm.getLastKnownLocation(provider);
                    // Keeps the fix with the latest time; on a tie the fix found first stays.
                    if (l != null && (best == null || l.getTime() > best.getTime())) {
                        best = l;
                    }
                }
            }
            // Null when no provider has a last known fix.
            return best;
        }
    }
}
