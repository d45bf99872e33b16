// Stand-in for Google Maps' camera move (nothing is drawn here, so it carries nothing).
package com.google.android.gms.maps;

public final class CameraUpdate {
    CameraUpdate() {
    }
}
