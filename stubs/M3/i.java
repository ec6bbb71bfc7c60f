// Stand-in for the obfuscated type M3.i that app.dispatch.MultiTaskHandler uses: parcel helpers.
package M3;

public final class i {
    public static final int a = 1;

    private i() {
    }

    public static void c(android.os.Parcel parcel, m3.h_2 request) {
        if (request == null) {
            parcel.writeInt(0);
        } else {
            parcel.writeInt(1);
            request.writeToParcel(parcel, 0);
        }
    }
}
