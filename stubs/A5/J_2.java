// Stand-in for the obfuscated WebSocket transport of the hub client, over OkHttp (f: close step, g: start,
// h: close, i: lock, j: logger, c: close callback). The closing and failure steps are those of
// app.dispatch.MultiTaskHandler.onClosing / onFailure.
package A5;

import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.concurrent.locks.ReentrantLock;
import java.util.function.Consumer;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.WebSocket;
import okhttp3.WebSocketListener;
import okio.ByteString;

import rx.Completable;
import rx.CompletableEmpty;
import rx.CompletableSubject;

public final class J_2 extends WebSocketListener implements hub.Transport {
    public final S_2 f = new S_2(this);
    public final CompletableSubject g = new CompletableSubject();
    public final CompletableSubject h = new CompletableSubject();
    public final ReentrantLock i = new ReentrantLock();
    public final log.Logger j = log.LoggerFactory.getLogger(J_2.class);
    public volatile k_2 c;
    public volatile Consumer<ByteBuffer> onReceive;
    private final OkHttpClient client;
    private final Map<String, String> headers;
    private WebSocket socket;

    public J_2(OkHttpClient client, Map<String, String> headers) {
        this.client = client;
        this.headers = headers;
    }

    @Override
    public Completable start(String url) {
        Request.Builder request = new Request.Builder().url(url);
        headers.forEach(request::header);
        socket = client.newWebSocket(request.build(), this);
        return g;
    }

    @Override
    public Completable send(ByteBuffer message) {
        socket.send(StandardCharsets.UTF_8.decode(message).toString());
        return CompletableEmpty.INSTANCE;
    }

    @Override
    public Completable stop() {
        if (socket != null) {
            socket.close(1000, "HubConnection stopped.");
        }
        return h;
    }

    @Override
    public void onOpen(WebSocket webSocket, Response response) {
        g.onComplete();
    }

    @Override
    public void onMessage(WebSocket webSocket, String text) {
        onReceive.accept(ByteBuffer.wrap(text.getBytes(StandardCharsets.UTF_8)));
    }

    @Override
    public void onMessage(WebSocket webSocket, ByteString bytes) {
        onReceive.accept(bytes.asByteBuffer());
    }

    /** The closing step is app.dispatch.MultiTaskHandler's, given the socket as the WebSocket type it closes. */
    @Override
    public void onClosing(WebSocket webSocket, int code, String reason) {
        new app.dispatch.MultiTaskHandler(this, 0).onClosing(new ClosableSocket(webSocket), code, reason);
    }

    /** The failure step is app.dispatch.MultiTaskHandler's. */
    @Override
    public void onFailure(WebSocket webSocket, Throwable error, Response response) {
        new app.dispatch.MultiTaskHandler(this, 0)
                .onFailure(error instanceof Exception ? (Exception) error : new RuntimeException(error));
    }

    /** OkHttp's socket as the closable WebSocket type that the closing step takes. */
    private static final class ClosableSocket implements okhttp3.F_2, Y7.d_2 {
        private final WebSocket socket;

        ClosableSocket(WebSocket socket) {
            this.socket = socket;
        }

        @Override
        public boolean b(int code, String reason) {
            return socket.close(code, reason);
        }
    }
}
