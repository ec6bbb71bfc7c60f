/*
 * Serves two jobs that depend on the target given to the constructor. apply reads a negotiate
 * Response into its JSON object and puts any access token into the target header map as a Bearer
 * Authorization header. call stops the transport of the target HubSession. Each method casts
 * target to the type it needs, so a target of the other type fails with a ClassCastException.
 */
package hub;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.util.HashMap;
import java.util.concurrent.Callable;
import java.util.function.Function;

import okhttp3.Response;
import rx.Completable;
import rx.CompletableFrom;
import rx.EmptyCompletableObserver;

/**
 * Kind 1 (target: the request headers) reads a negotiate response into its JSON object, taking an access token
 * it carries into the headers. Kind 0 (target: a HubSession) stops the session's transport.
 */
public final class HubAction implements Function<Object, Object>, Callable<Completable> {
    private final Object target;
    private final int kind;

    public HubAction(Object target, int kind) {
        this.target = target;
        this.kind = kind;
    }

    @Override
    @SuppressWarnings("unchecked")
    public Object apply(Object value) {
        // try-with-resources closes the response, and with it its body, on every path, including
        // the thrown errors.
        try (Response response = (Response) value) {
            if (response.code() != 200) {
                throw new RuntimeException("Unexpected status code returned from negotiate: " + response.code() + " "
                        + response.message() + ".");
            }
            JsonObject negotiate = JsonParser.parseString(response.body().string()).getAsJsonObject();
            if (negotiate.has("error")) {
                throw new RuntimeException(negotiate.get("error").getAsString());
            }
            // Writes into the caller's map in place; an Authorization entry already there is
            // replaced.
            if (negotiate.has("accessToken")) {
                ((HashMap<String, String>) target).put("Authorization", "Bearer " + negotiate.get("accessToken").getAsString());
            }
            return negotiate;
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    @Override
    public Completable call() {
        Completable stop = ((HubSession) target).transport.stop();
        // Subscribed here with ON_ERROR_COMPLETE and a do-nothing observer, and the same stop
        // Completable is also returned.
        new CompletableFrom(stop, CompletableFrom.ON_ERROR_COMPLETE).subscribe(new EmptyCompletableObserver());
        return stop;
    }
}
