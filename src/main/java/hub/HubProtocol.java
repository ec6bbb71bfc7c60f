package hub;

/**
 * The JSON hub protocol; serializer writes each outgoing message.
 */
public final class HubProtocol {
    public final Object serializer;

    public HubProtocol(Object serializer) {
        this.serializer = serializer;
    }
}
