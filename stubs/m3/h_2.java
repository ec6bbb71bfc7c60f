// Stand-in for the obfuscated type m3.h_2 that app.dispatch.MultiTaskHandler uses: a request sent in a parcel.
package m3;

public class h_2 implements android.os.Parcelable {
    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(android.os.Parcel dest, int flags) {
    }
}
