// Stand-in for the obfuscated type Y3.g_2 that app.dispatch.MultiTaskHandler uses: a notifier of a listener.
package Y3;

public interface g_2 {
    void k(Object listener);
}
