// Stand-in for an obfuscated type: the callback a hub transport calls once it has closed (with the reason, or null
// after a normal close).
package hubclient;

public interface CloseHandler {
    void onClosed(String reason);
}
