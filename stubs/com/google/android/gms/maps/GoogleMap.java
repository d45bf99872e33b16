// Stand-in for Google Maps' map: no map is drawn here, so camera moves and zoom limits do nothing.
package com.google.android.gms.maps;

public class GoogleMap {
    GoogleMap() {
    }

    public void moveCamera(CameraUpdate update) {
    }

    public void setMinZoomPreference(float minZoom) {
    }

    public void setMaxZoomPreference(float maxZoom) {
    }
}
