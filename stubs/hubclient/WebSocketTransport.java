// Stand-in for the obfuscated WebSocket transport of the hub client, over OkHttp. The closing and failure steps
// are those of app.dispatch.MultiTaskHandler.onClosing / onFailure.
package hubclient;

import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.concurrent.locks.ReentrantLock;
import java.util.function.Consumer;

import log.Logger;
import log.LoggerFactory;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.WebSocket;
import okhttp3.WebSocketListener;
import okio.ByteString;
import rx.Completable;
import rx.CompletableEmpty;
import rx.CompletableSubject;

public final class WebSocketTransport extends WebSocketListener implements hub.Transport {
    public final CloseStep closeStep = new CloseStep(this);
    /** Completes once the socket is open. */
    public final CompletableSubject started = new CompletableSubject();
    /** Completes once the socket has closed. */
    public final CompletableSubject closed = new CompletableSubject();
    public final ReentrantLock lock = new ReentrantLock();
    public final Logger logger = LoggerFactory.getLogger(WebSocketTransport.class);
    public volatile CloseHandler closeHandler;
    public volatile Consumer<ByteBuffer> onReceive;
    private final OkHttpClient client;
    private final Map<String, String> headers;
    private WebSocket socket;

    public WebSocketTransport(OkHttpClient client, Map<String, String> headers) {
        this.client = client;
        this.headers = headers;
    }

    @Override
    public Completable start(String url) {
        Request.Builder request = new Request.Builder().url(url);
        headers.forEach(request::header);
        socket = client.newWebSocket(request.build(), this);
        return started;
    }

    @Override
    public Completable send(ByteBuffer message) {
        // OkHttp's send returns false when the socket is closing, closed or its outgoing queue is
        // full. That result is ignored here, and the returned Completable is already complete
        // either way. Decoding also moves the buffer's position to its limit.
        socket.send(StandardCharsets.UTF_8.decode(message).toString());
        return CompletableEmpty.INSTANCE;
    }

    @Override
    public Completable stop() {
        if (socket != null) {
            socket.close(1000, "HubConnection stopped.");
        }
        return closed;
    }

    @Override
    public void onOpen(WebSocket webSocket, Response response) {
        started.onComplete();
    }

    @Override
    public void onMessage(WebSocket webSocket, String text) {
        onReceive.accept(ByteBuffer.wrap(text.getBytes(StandardCharsets.UTF_8)));
    }

    @Override
    public void onMessage(WebSocket webSocket, ByteString bytes) {
        onReceive.accept(bytes.asByteBuffer());
    }

    /** The closing step is app.dispatch.MultiTaskHandler's. */
    @Override
    public void onClosing(WebSocket webSocket, int code, String reason) {
        new app.dispatch.MultiTaskHandler(this, 0).onClosing(webSocket, code, reason);
    }

    /** The failure step is app.dispatch.MultiTaskHandler's. */
    @Override
    public void onFailure(WebSocket webSocket, Throwable error, Response response) {
        new app.dispatch.MultiTaskHandler(this, 0)
                .onFailure(error instanceof Exception ? (Exception) error : new RuntimeException(error));
    }
}
