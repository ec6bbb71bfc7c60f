// Stand-in for the obfuscated media type that app.dispatch.MultiTaskHandler implements: a check that rethrows a
// pending error.
package media;

public interface SampleStream {
    void maybeThrowError();
}
