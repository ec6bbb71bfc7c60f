// Stand-in for an obfuscated merged lambda class of the hub start: (client, headers, session, 0) connects a
// negotiated URL (WebSocket transport, handshake request, CONNECTED, then the handshake response);
// (client, session, start) takes a failed start (the session ends and the start task fails).
package A5;

import hub.ConnectionManager;
import hub.ConnectionState;
import hub.HubSession;

import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.function.Consumer;
import java.util.function.Function;

import rx.Completable;
import rx.CompletableFrom;
import rx.CompletableSubject;
import rx.CompletableThen;

public final class p_2 implements Function<Object, Completable>, Consumer<Throwable> {
    private final v_2 client;
    private final HashMap<String, String> headers;
    private final HubSession session;
    private final CompletableSubject start;

    public p_2(v_2 client, HashMap<String, String> headers, t_2 session, int kind) {
        this.client = client;
        this.headers = headers;
        this.session = session.session;
        this.start = null;
    }

    public p_2(v_2 client, t_2 session, CompletableSubject start) {
        this.client = client;
        this.headers = null;
        this.session = session.session;
        this.start = start;
    }

    @Override
    public Completable apply(Object url) {
        client.c.debug("Starting HubConnection.");
        ConnectionManager manager = client.hub.connectionManager;
        J_2 transport = new J_2(client.hub.httpClient.client, headers);
        session.transport = transport;
        transport.onReceive = session::handleMessages;
        transport.c = reason -> manager.disconnect(session, reason);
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
        Callable<Completable> shake = () -> new CompletableThen(transport.send(request), new CompletableFrom(connected, 0), 0);
        return new CompletableThen(transport.start((String) url), new CompletableFrom(shake, 0), 0);
    }

    @Override
    public void accept(Throwable error) {
        client.c.error(String.valueOf(error.getMessage()), "HubConnection failed to start: {}.");
        if (session.transport != null) {
            session.transport.stop();
        }
        client.hub.connectionManager.disconnect(session, null);
        start.onError(error);
    }
}
