/*
 * Wraps one OkHttpClient to run hub HTTP requests as Singles: send builds an okhttp3 Request from
 * an HttpRequest's url, headers and method plus an optional body, enqueues it, and passes back the
 * Response or the IOException. Disposing the subscription cancels the call, and close drops the
 * pool's idle connections.
 */
package hub;

import java.io.IOException;
import java.nio.ByteBuffer;

import hubclient.HttpRequest;
import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import rx.Single;
import rx.SingleObserver;

/**
 * HTTP for the hub over OkHttp; the same client opens the WebSocket.
 */
public final class HttpClient {
    public final OkHttpClient client;

    public HttpClient(OkHttpClient client) {
        // A null client falls back to a default OkHttpClient, so client is never null.
        this.client = client != null ? client : new OkHttpClient();
    }

    /**
     * Sends the request; a Single of the okhttp3.Response, whose body the
     * subscriber reads and closes.
     */
    public Single send(HttpRequest request, ByteBuffer body) {
        return new Single() {
            @Override
            protected void subscribeActual(SingleObserver observer) {
                Request.Builder builder = new Request.Builder().url(request.url);
                request.headers.forEach(builder::header);
                // Copies the bytes between the buffer's position and limit, advancing its
                // position; a null body gives an empty array.
                byte[] content = new byte[body == null ? 0 : body.remaining()];
                if (body != null) {
                    body.get(content);
                }
                String method = request.method;
                // GET goes without a body, as OkHttp rejects one there; every other method gets a
                // body, empty when none was given.
                builder.method(method, method.equals("GET") ? null : RequestBody.create(content));
                Call call = client.newCall(builder.build());
                observer.onSubscribe(call::cancel);
                call.enqueue(new Callback() {
                    @Override
                    public void onFailure(Call failed, IOException error) {
                        // Only transport failures arrive here; a response with any status code
                        // goes to onResponse.
                        observer.onError(error);
                    }

                    @Override
                    public void onResponse(Call done, Response response) {
                        observer.b(response);
                    }
                });
            }
        };
    }

    public void close() {
        client.connectionPool().evictAll();
    }
}
