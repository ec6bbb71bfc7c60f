package hub;

/**
 * Sending requires CONNECTED. Negotiating requires CONNECTING.
 */
public enum ConnectionState {
    CONNECTED,
    DISCONNECTED,
    CONNECTING;
}
