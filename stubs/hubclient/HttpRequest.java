// Stand-in for an obfuscated type: an HTTP request of the hub client (method, URL and headers).
package hubclient;

import java.util.HashMap;

public final class HttpRequest {
    public String method;
    public String url;
    public final HashMap<String, String> headers = new HashMap<>();
}
