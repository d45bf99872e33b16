// Stand-in for Google Maps' map: keeps the camera target and zoom within the zoom preferences.
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;

public class GoogleMap {
    private LatLng target = new LatLng(0, 0);
    private float zoom = 2f, minZoom = 2f, maxZoom = 21f;

    GoogleMap() {
    }

    public void moveCamera(CameraUpdate update) {
        if (update.target != null) target = update.target;
        if (!Float.isNaN(update.zoom)) zoom = update.zoom;
        zoom = Math.max(minZoom, Math.min(maxZoom, zoom));
    }

    public void setMinZoomPreference(float minZoom) {
        this.minZoom = minZoom;
        zoom = Math.max(minZoom, zoom);
    }

    public void setMaxZoomPreference(float maxZoom) {
        this.maxZoom = maxZoom;
        zoom = Math.min(maxZoom, zoom);
    }

    public CameraPosition getCameraPosition() {
        return new CameraPosition(target, zoom);
    }
}
