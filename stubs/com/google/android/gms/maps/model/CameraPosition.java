// Stand-in for Play services' CameraPosition (not on Maven Central): the zoom that app.cluster reads.
package com.google.android.gms.maps.model;

public final class CameraPosition {
    public final float zoom;

    public CameraPosition(float zoom) {
        this.zoom = zoom;
    }
}
