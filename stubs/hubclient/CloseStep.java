// Stand-in for an obfuscated type: the close step of a hub WebSocket, holding the transport whose close handler it
// calls.
package hubclient;

public final class CloseStep {
    public final WebSocketTransport transport;

    public CloseStep(WebSocketTransport transport) {
        this.transport = transport;
    }
}
