package hub;

import com.google.gson.Gson;

/**
 * The JSON hub protocol; serializer writes each outgoing message.
 */
public final class HubProtocol {
    public final Gson serializer;

    public HubProtocol(Gson serializer) {
        this.serializer = serializer;
    }
}
