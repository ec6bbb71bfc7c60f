// Stand-in for the obfuscated location-service check that app.dispatch.MultiTaskHandler uses.
package location;

public final class LocationServices {
    private LocationServices() {
    }

    /** Whether the location service is on for the context (a Context or null). */
    public static boolean isEnabled(Object context) {
        if (!(context instanceof android.content.Context)) return false;
        android.location.LocationManager manager = (android.location.LocationManager)
                ((android.content.Context) context).getSystemService(android.content.Context.LOCATION_SERVICE);
        return manager != null && manager.isLocationEnabled();
    }
}
