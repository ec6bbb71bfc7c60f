// Stand-in for an obfuscated lambda class of the hub start: connects a negotiated URL (WebSocket transport,
// handshake request, CONNECTED, then the handshake response).
package hubclient;

import hub.ConnectionManager;
import hub.ConnectionState;
import hub.HubSession;

import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.function.Function;

import rx.Completable;
import rx.CompletableFrom;
import rx.CompletableThen;

public final class Connection implements Function<Object, Completable> {
    private final HubClient client;
    private final HashMap<String, String> headers;
    private final HubSession session;

    public Connection(HubClient client, HashMap<String, String> headers, ClientSession session) {
        this.client = client;
        this.headers = headers;
        this.session = session.session;
    }

    @Override
    public Completable apply(Object url) {
        client.logger.debug("Starting HubConnection.");
        ConnectionManager manager = client.hub.connectionManager;
        WebSocketTransport transport = new WebSocketTransport(client.hub.httpClient.client, headers);
        session.transport = transport;
        transport.onReceive = session::handleMessages;
        transport.closeHandler = reason -> manager.disconnect(session, reason);
        Map<String, Object> handshake = new LinkedHashMap<>();
        handshake.put("protocol", "json");
        handshake.put("version", 1);
        ByteBuffer request = ByteBuffer.wrap((client.hub.protocol.serializer.toJson(handshake) + "\u001e")
                .getBytes(StandardCharsets.UTF_8));
        Callable<Completable> connected = () -> {
            manager.lock();
            try {
                if (manager.getSession(true) == session) {
                    manager.changeState(ConnectionState.CONNECTING, ConnectionState.CONNECTED);
                }
            } finally {
                manager.unlock();
            }
            return session.failureSubject;
        };
        Callable<Completable> shake = () -> new CompletableThen(transport.send(request), new CompletableFrom(connected, CompletableFrom.DEFER), CompletableThen.AND_THEN);
        return new CompletableThen(transport.start((String) url), new CompletableFrom(shake, CompletableFrom.DEFER), CompletableThen.AND_THEN);
    }
}
