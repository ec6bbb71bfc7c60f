// Stand-in for the obfuscated type d4.g_2 that app.dispatch.MultiTaskHandler uses: a success listener.
package d4;

public interface g_2 {
    void b(Object result);
}
