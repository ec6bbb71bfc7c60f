// Stand-in for Play services' LocationAvailability (not on Maven Central): the status code that
// app.dispatch.MultiTaskHandler reads as d (1000 and above: location not available).
package com.google.android.gms.location;

public final class LocationAvailability {
    public final int d;

    public LocationAvailability(int status) {
        this.d = status;
    }
}
