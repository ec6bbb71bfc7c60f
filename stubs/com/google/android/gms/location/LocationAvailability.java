// Stand-in for Play services' LocationAvailability (not on Maven Central): the location status code that
// app.dispatch.MultiTaskHandler reads (1000 and above: location not available).
package com.google.android.gms.location;

public final class LocationAvailability {
    public final int locationStatus;

    public LocationAvailability(int status) {
        this.locationStatus = status;
    }
}
