/*
 * Handles one parsed negotiate response for HubConnection. A "url" entry starts a fresh negotiate
 * at that URL, with the attempt count raised by one and the same headers map passed on. Otherwise
 * it checks that WebSockets is among the offered transports and yields a Single of this handler's
 * url with the connection id appended as a query.
 */
package hub;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.HashMap;
import java.util.function.Function;

import rx.Single;
import util.QueryStrings;

/**
 * Follows a negotiate response: a redirect negotiates again at the new URL (at most 100 times); otherwise the
 * server must offer WebSockets, and the result is the URL to connect to, with the connection's id.
 */
public final class NegotiateHandler implements Function<Object, Object> {
    private final HubConnection connection;
    private final int attempts;
    private final String url;
    private final HashMap headers;

    public NegotiateHandler(HubConnection connection, int attempts, String url, HashMap headers) {
        this.connection = connection;
        this.attempts = attempts;
        this.url = url;
        this.headers = headers;
    }

    @Override
    public Object apply(Object value) {
        JsonObject negotiate = (JsonObject) value;
        if (negotiate.has("url")) {
            // attempts counts negotiations so far; once it reaches 100, another url entry throws
            // instead of negotiating again.
            if (attempts >= 100) {
                throw new RuntimeException("Negotiate redirection limit exceeded.");
            }
            return connection.negotiate(negotiate.get("url").getAsString(), attempts + 1, headers);
        }
        boolean webSockets = false;
        if (negotiate.has("availableTransports")) {
            for (JsonElement transport : negotiate.getAsJsonArray("availableTransports")) {
                webSockets |= "WebSockets".equals(transport.getAsJsonObject().get("transport").getAsString());
            }
        }
        if (!webSockets) {
            throw new RuntimeException("There were no compatible transports on the server.");
        }
        boolean versioned = negotiate.has("negotiateVersion") && negotiate.get("negotiateVersion").getAsInt() > 0;
        // negotiateVersion 1 or above reads connectionToken, otherwise connectionId; e.g. url
        // "/hub" with id abc gives "/hub?id=abc", and "/hub?x=1" gives "/hub?x=1&id=abc".
        String id = negotiate.get(versioned ? "connectionToken" : "connectionId").getAsString();
        return Single.just(QueryStrings.append(url, "id=" + id));
    }
}
