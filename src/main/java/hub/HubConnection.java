package hub;

import compat.StringUtil;
import common.HandlerRegistry;
import util.QueryStrings;

import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;

import hubclient.HttpRequest;
import log.Logger;
import log.LoggerFactory;

import rx.BlockingCompletableObserver;
import rx.Completable;
import rx.CompletableEmpty;
import rx.CompletableFrom;
import rx.CompletableSubject;
import rx.CompletableThen;
import rx.Disposable;
import rx.EmptyCompletableObserver;
import rx.ExceptionHelper;
import rx.LambdaObserver;
import rx.Single;
import rx.SingleFrom;
import rx.SingleThen;
import rx.Subject;

/**
 * Client for one hub URL: negotiates, sends framed messages and stops the session. State checks go
 * through connectionManager.
 */
public final class HubConnection implements AutoCloseable {
    public final long serverTimeoutMs;
    public final long keepAliveIntervalMs;
    public final long handshakeTimeoutMs;
    public final long reconnectDelayMs;
    /**
     * Returned when no handler list exists for a method name.
     */
    public static final ArrayList emptyHandlers = new ArrayList();
    public final HubProtocol protocol;
    public final TransportType transferMode;
    public final String url;
    public final HttpClient httpClient;
    public final SingleFrom accessTokenProvider;
    public final HandlerRegistry callbackRegistry;
    public final ConnectionManager connectionManager;
    public final ConnectionHandler retryHandler;
    public final Logger logger = LoggerFactory.getLogger(HubConnection.class);

    public HubConnection(HubProtocol protocol) {
        // All timings here are milliseconds: 15000 is 15 s.
        this.keepAliveIntervalMs = 15000L;
        this.serverTimeoutMs = 30000L;
        this.handshakeTimeoutMs = 15000L;
        this.reconnectDelayMs = 1000L;
        this.callbackRegistry = new HandlerRegistry(1);
        this.connectionManager = new ConnectionManager(logger);
        this.url = "https://example.com/hub";
        this.protocol = protocol;
        this.accessTokenProvider = Single.just("");
        this.httpClient = new HttpClient(null);
        this.transferMode = TransportType.ALL;
        this.retryHandler = new ConnectionHandler(this);
    }

    /**
     * The whole send runs under the manager lock and is only allowed in CONNECTED.
     */
    public final void sendMessage(HubMessage hubMessage) {
        ConnectionManager manager = this.connectionManager;
        manager.lock();
        try {
            if ((ConnectionState) manager.state != ConnectionState.CONNECTED) {
                throw new RuntimeException("Trying to send and message while the connection is not active.");
            }
            // Every frame is the serialized text followed by the 0x1E separator, the byte
            // receiveHandshake scans for.
            ByteBuffer wrap = ByteBuffer.wrap((this.protocol.serializer.toJson(hubMessage) + "\u001e").getBytes(StandardCharsets.UTF_8));
            if (hubMessage.getType() == MessageType.INVOCATION) {
                logger.debug(hubMessage.getType().name(), ((InvocationMessage) hubMessage).target, "Sending {} message '{}'.");
            } else if (hubMessage.getType() == MessageType.STREAM_INVOCATION) {
                logger.debug(hubMessage.getType().name(), ((StreamInvocationMessage) hubMessage).target, "Sending {} message '{}'.");
            } else {
                logger.debug(hubMessage.getType().name(), "Sending {} message.");
            }
            HubSession session = manager.getSession(Boolean.FALSE);
            session.transport.send(wrap).subscribe(new CompletableSubject());
            // Any outgoing message postpones the next ping: sent at t ms, the next ping is due at
            // t + 15000.
            session.nextPingTime.set(System.currentTimeMillis() + session.hubConnection.keepAliveIntervalMs);
        } finally {
            manager.unlock();
        }
    }

    /**
     * Stream arguments are taken out of the argument list, and each gets a fresh id from
     * invocationIdCounter. The streams are subscribed only after the invocation naming their ids
     * has been sent.
     */
    public final void sendInvocationWithCallbacks(Object[] arguments) {
        ArrayList streamIds = new ArrayList();
        ArrayList streams = new ArrayList();
        HubSession session = this.connectionManager.requireSession();
        ArrayList invocationArguments = new ArrayList(Arrays.asList(arguments));
        for (Object argument : arguments) {
            if (argument instanceof Subject) {
                invocationArguments.remove(argument);
                Subject stream = (Subject) argument;
                streamIds.add(Integer.toString(session.invocationIdCounter.incrementAndGet()));
                streams.add(stream);
            }
        }
        sendMessage(new InvocationMessage(null, "RequestCustomerInfo", invocationArguments.toArray(), streamIds));
        if (!streams.isEmpty()) {
            // ids and streams are index-aligned: id i belongs to stream i.
            for (int i = 0; i < streamIds.size(); i++) {
                String id = (String) streamIds.get(i);
                Subject stream = (Subject) streams.get(i);
                EventForwarder onNext = new EventForwarder(this, id, 1);
                EventForwarder onError = new EventForwarder(this, id, 2);
                EventForwarder onComplete = new EventForwarder(this, id, 0);
                stream.subscribe(new LambdaObserver(onNext, onError, onComplete));
            }
        }
    }

    /**
     * Blocks until stop completes. An interrupt disposes the wait and rethrows. httpClient is
     * closed even when stop fails.
     */
    @Override
    public final void close() {
        HttpClient httpClient = this.httpClient;
        try {
            Completable stop = stop(null);
            BlockingCompletableObserver waiter = new BlockingCompletableObserver();
            stop.subscribe(waiter);
            if (waiter.getCount() != 0) {
                try {
                    waiter.await();
                } catch (InterruptedException e) {
                    waiter.cancelled = true;
                    Disposable disposable = waiter.upstream;
                    if (disposable != null) {
                        disposable.dispose();
                    }
                    throw ExceptionHelper.wrap(e);
                }
            }
            Throwable th = waiter.error;
            if (th != null) {
                throw ExceptionHelper.wrap(th);
            }
        } finally {
            if (httpClient != null) {
                httpClient.close();
            }
        }
    }

    /**
     * Only valid in CONNECTING. The path must not be empty, or charAt(-1) throws.
     */
    public final Single negotiate(String url, int attempts, HashMap headers) {
        if ((ConnectionState) this.connectionManager.state != ConnectionState.CONNECTING) {
            throw new RuntimeException("HubConnection trying to negotiate when not in the CONNECTING state.");
        }
        HttpRequest request = new HttpRequest();
        request.headers.putAll(headers);
        int queryStart = url.indexOf('?');
        String path;
        // A '?' at index 0 is not treated as a query start.
        if (queryStart > 0) {
            path = url.substring(0, queryStart);
        } else {
            path = url;
        }
        String negotiateUrl = StringUtil.concat(path.charAt(path.length() - 1) != '/' ? path.concat("/") : path, "negotiate");

        if (queryStart > 0) {
            negotiateUrl = new StringBuilder(negotiateUrl).append(url.substring(queryStart)).toString();
        }
        // Tests the whole string, so negotiateVersion anywhere in it suppresses the append.
        if (!url.contains("negotiateVersion")) {
            negotiateUrl = QueryStrings.append(negotiateUrl, "negotiateVersion=1");
        }
        request.url = negotiateUrl;
        request.method = "POST";
        return new SingleThen(new SingleThen(httpClient.send(request, null), new HubAction(headers, 1), SingleThen.MAP), new NegotiateHandler(this, attempts, url, headers), SingleThen.FLAT_MAP);
    }

    /**
     * Returns an already-finished completion when DISCONNECTED. A non-null reason is recorded on
     * the session. The lock is released before the stop chain is built.
     */
    public final Completable stop(String error) {
        ConnectionManager manager = this.connectionManager;
        HubSession session;
        CompletableSubject completion;
        manager.lock();
        try {
            if ((ConnectionState) manager.state == ConnectionState.DISCONNECTED) {
                return CompletableEmpty.INSTANCE;
            }
            session = manager.getSession(Boolean.FALSE);
            if (error != null) {
                session.closeReason = error;
                logger.error(error, "HubConnection disconnected with an error: {}.");
            } else {
                logger.debug("Stopping HubConnection.");
            }
            completion = session.completion;
        } finally {
            manager.unlock();
        }
        CompletableThen stopped = new CompletableThen(new CompletableFrom(completion, CompletableFrom.ON_ERROR_COMPLETE), new CompletableFrom(new HubAction(session, 0), CompletableFrom.DEFER), CompletableThen.AND_THEN);
        new CompletableFrom(stopped, CompletableFrom.ON_ERROR_COMPLETE).subscribe(new EmptyCompletableObserver());
        return stopped;
    }

}
