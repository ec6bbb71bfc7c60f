// Stand-in for the obfuscated Play services type that app.dispatch.MultiTaskHandler uses: a request sent in a parcel.
package gms;

public class ServiceRequest implements android.os.Parcelable {
    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(android.os.Parcel dest, int flags) {
    }
}
