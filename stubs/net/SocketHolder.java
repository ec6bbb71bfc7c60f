// Stand-in for the printer SDK's socket holder (vendor SDK, not served).
package net;

public final class SocketHolder {
    public Object socket;

    public SocketHolder(java.net.Socket socket) {
        this.socket = socket;
    }
}
