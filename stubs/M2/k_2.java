// Stand-in for the obfuscated type M2.k_2 that app.dispatch.MultiTaskHandler uses: the location-service check.
package M2;

public final class k_2 {
    private k_2() {
    }

    /** Whether the location service is on for the context (a Context or null). */
    public static boolean a(Object context) {
        if (!(context instanceof android.content.Context)) return false;
        android.location.LocationManager manager = (android.location.LocationManager)
                ((android.content.Context) context).getSystemService(android.content.Context.LOCATION_SERVICE);
        return manager != null && manager.isLocationEnabled();
    }
}
