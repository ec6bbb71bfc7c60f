// Stand-in for the obfuscated Play services parcel helpers that app.dispatch.MultiTaskHandler uses: their class
// loader, and a parcelable written after a 1 (or a 0 for none).
package gms;

public final class Parcels {
    public static final ClassLoader CLASS_LOADER = Parcels.class.getClassLoader();

    private Parcels() {
    }

    public static void writeOptionalParcelable(android.os.Parcel parcel, ServiceRequest request) {
        if (request == null) {
            parcel.writeInt(0);
        } else {
            parcel.writeInt(1);
            request.writeToParcel(parcel, 0);
        }
    }
}
