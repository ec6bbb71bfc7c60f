// Stand-in for an obfuscated lambda class of the hub start: negotiates at the hub address.
package hubclient;

import java.util.HashMap;
import java.util.concurrent.Callable;

import rx.Single;

public final class Negotiation implements Callable<Single> {
    private final HashMap<String, String> headers;
    private final HubClient client;

    public Negotiation(HubClient client, HashMap<String, String> headers) {
        this.headers = headers;
        this.client = client;
    }

    @Override
    public Single call() {
        return client.hub.negotiate(client.config.hubUrl(), 0, headers);
    }
}
