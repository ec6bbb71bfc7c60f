package hub;

/**
 * Holds the connection that reconnect handling acts on.
 */
public final class ConnectionHandler {
    public final HubConnection connection;

    public ConnectionHandler(HubConnection connection) {
        this.connection = connection;
    }
}
