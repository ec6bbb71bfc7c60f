// Stand-in for the printer SDK's TCP endpoint (vendor SDK, not served): connects a socket to host and port.
package tcp;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Socket;

import net.SocketHolder;

public final class TcpConfig {
    public Object host;
    public Object port;

    public SocketHolder connect() throws IOException {
        Socket socket = new Socket();
        socket.connect(new InetSocketAddress((String) host, Integer.parseInt(String.valueOf(port))), 5000);
        return new SocketHolder(socket);
    }
}
