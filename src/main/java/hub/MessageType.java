package hub;

/**
 * The kinds of hub message, with the number each carries in the "type" field of its JSON.
 */
public enum MessageType {
    INVOCATION(1),
    STREAM_ITEM(2),
    COMPLETION(3),
    STREAM_INVOCATION(4),
    CLOSE(7),
    INVOCATION_BINDING_FAILURE(-100);

    public final int value;

    MessageType(int value) {
        this.value = value;
    }
}
