/*
 * Subscribes itself for location updates from each enabled provider, network first and then GPS,
 * and keeps the newest fix in one field that getLocation returns. Each call to getLocation
 * subscribes again and seeds the field from the providers' last known fixes. Without fine-location
 * permission it returns whatever was stored, which may be null. stopUsingGPS removes the
 * subscription from all providers.
 */
package messenger.free.video.call.chat.utils;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;

import androidx.core.content.ContextCompat;

/** Follows the device location through LocationManager while permission is granted, until stopUsingGPS. */
public class GPSTracker implements LocationListener {
    /**
     * Updates come at most about once a minute and only after 10 metres of movement.
     */
    private static final long MIN_TIME_MS = 60000;
    private static final float MIN_DISTANCE_M = 10;

    private final Context context;
    private final LocationManager locationManager;
    private Location location;

    public GPSTracker(Context context) {
        this.context = context;
        locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        getLocation();
    }

    public Location getLocation() {
        if (locationManager == null || ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION)
                != PackageManager.PERMISSION_GRANTED) {
            return location;
        }
        // GPS is asked second, so when both providers have a last known fix, the GPS one replaces
        // the network one even if it is older.
        for (String provider : new String[]{LocationManager.NETWORK_PROVIDER, LocationManager.GPS_PROVIDER}) {
            if (locationManager.isProviderEnabled(provider)) {
                locationManager.requestLocationUpdates(provider, MIN_TIME_MS, MIN_DISTANCE_M, this);
                Location last = locationManager.getLastKnownLocation(provider);
                if (last != null) {
                    location = last;
                }
            }
        }
        return location;
    }

    public void stopUsingGPS() {
        if (locationManager != null) {
            locationManager.removeUpdates(this);
        }
    }

    @Override
    public void onLocationChanged(Location location) {
        // Replaces the stored fix on every update, whichever provider sent it.
        this.location = location;
    }

    @Override
    public void onStatusChanged(String provider, int status, Bundle extras) {
    }

    @Override
    public void onProviderEnabled(String provider) {
    }

    @Override
    public void onProviderDisabled(String provider) {
    }
}
