// Stand-in for an obfuscated lambda class of the hub start: takes the access token (a non-empty one goes into the
// headers) and completes the subject.
package hubclient;

import java.util.HashMap;
import java.util.function.Consumer;

import rx.CompletableSubject;

public final class AccessTokenHandler implements Consumer<Object> {
    private final HashMap<String, String> headers;
    private final CompletableSubject tokenReady;

    public AccessTokenHandler(HashMap<String, String> headers, CompletableSubject tokenReady) {
        this.headers = headers;
        this.tokenReady = tokenReady;
    }

    @Override
    public void accept(Object token) {
        if (token != null && !((String) token).isEmpty()) {
            headers.put("Authorization", "Bearer " + token);
        }
        tokenReady.onComplete();
    }
}
