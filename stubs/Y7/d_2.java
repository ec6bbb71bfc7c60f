// Stand-in for the obfuscated type Y7.d_2 that app.dispatch.MultiTaskHandler uses: a WebSocket that can be closed with a code.
package Y7;

public interface d_2 {
    boolean b(int code, String reason);
}
