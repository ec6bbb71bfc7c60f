// Stand-in for an obfuscated helper of the app's shrunk build that the printer helpers call: a failure into the
// ResponseData, returned as its string (what the other printer helpers' fail() does).
package support;

import com.example.smartposplugin.ResponseData;

public final class Responses {
    private Responses() {
    }

    public static String fail(ResponseData response, int code, String message) {
        response.setResult(code);
        response.setResponse(message);
        return response.getResponseStr();
    }
}
