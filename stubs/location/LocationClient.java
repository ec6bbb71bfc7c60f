// Stand-in for the obfuscated location client that app.dispatch.MultiTaskHandler notifies: its context and the
// holder of its error listener.
package location;

public class LocationClient {
    public interface ErrorListener {
        void onError(ErrorCodes code);
    }

    public static final class Callbacks {
        public ErrorListener errorListener;
    }

    public Object context;
    public final Callbacks callbacks = new Callbacks();
}
