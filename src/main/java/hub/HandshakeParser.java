package hub;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

/**
 * Reads the server's handshake response: a JSON object, which fails the handshake when it holds an "error".
 */
public final class HandshakeParser {
    private HandshakeParser() {
    }

    public static JsonObject parse(String response) {
        JsonObject message = JsonParser.parseString(response).getAsJsonObject();
        if (message.has("error")) {
            throw new RuntimeException("Error in handshake " + message.get("error").getAsString());
        }
        return message;
    }
}
