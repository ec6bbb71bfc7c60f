// Stand-in for an obfuscated type: the close step of a hub WebSocket, holding the transport whose close callback
// (a.c) it calls.
package A5;

public final class S_2 {
    public final J_2 a;

    public S_2(J_2 transport) {
        this.a = transport;
    }
}
