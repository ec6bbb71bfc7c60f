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

public final class J_2 extends WebSocketListener implements hub.Transport {
    public final S_2 f = new S_2(this);
    public final f7.d_2 g = new f7.d_2();
    public final f7.d_2 h = new f7.d_2();
    public final ReentrantLock i = new ReentrantLock();
    public final o8.b_2 j = o8.d_2.b(J_2.class);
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
    public P6.a_2 start(String url) {
        Request.Builder request = new Request.Builder().url(url);
        headers.forEach(request::header);
        socket = client.newWebSocket(request.build(), this);
        return g;
    }

    @Override
    public P6.a_2 send(ByteBuffer message) {
        socket.send(StandardCharsets.UTF_8.decode(message).toString());
        return X6.d_2.a;
    }

    @Override
    public P6.a_2 stop() {
        if (socket != null) {
            socket.close(1000, "HubConnection stopped.");
        }
        return h;
    }

    @Override
    public void onOpen(WebSocket webSocket, Response response) {
        g.c();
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
