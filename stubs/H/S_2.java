// Stand-in for the obfuscated type H.S_2 that app.dispatch.MultiTaskHandler uses: something closeable.
package H;

public interface S_2 {
    void close();
}
