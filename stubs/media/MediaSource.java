// Stand-in for the obfuscated media source that app.dispatch.MultiTaskHandler checks: its loader and its pending
// error.
package media;

public class MediaSource {
    public interface Loader {
        void maybeThrowError();
    }

    public Loader loader;
    public RuntimeException pendingError;
}
