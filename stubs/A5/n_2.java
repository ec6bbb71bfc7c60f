// Stand-in for an obfuscated merged lambda class of the hub start: (headers, subject, 0) takes the access token
// (a non-empty one goes into the headers) and completes the subject; (client, headers) negotiates at the hub address.
package A5;

import java.util.HashMap;
import java.util.concurrent.Callable;
import java.util.function.Consumer;

import rx.CompletableSubject;
import rx.Single;

public final class n_2 implements Consumer<Object>, Callable<Single> {
    private final HashMap<String, String> headers;
    private final CompletableSubject tokenReady;
    private final v_2 client;

    public n_2(HashMap<String, String> headers, CompletableSubject tokenReady, int kind) {
        this.headers = headers;
        this.tokenReady = tokenReady;
        this.client = null;
    }

    public n_2(v_2 client, HashMap<String, String> headers) {
        this.headers = headers;
        this.tokenReady = null;
        this.client = client;
    }

    @Override
    public void accept(Object token) {
        if (token != null && !((String) token).isEmpty()) {
            headers.put("Authorization", "Bearer " + token);
        }
        tokenReady.onComplete();
    }

    @Override
    public Single call() {
        return client.hub.negotiate(client.config.hubUrl(), 0, headers);
    }
}
