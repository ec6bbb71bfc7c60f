/*
 * A hub message that carries only its target; its type field holds 4, the STREAM_INVOCATION
 * number.
 */
package hub;

public final class StreamInvocationMessage extends HubMessage {
    private final int type = MessageType.STREAM_INVOCATION.value;
    public final String target;

    public StreamInvocationMessage(String target) {
        this.target = target;
    }

    @Override
    public MessageType getType() {
        return MessageType.STREAM_INVOCATION;
    }
}
