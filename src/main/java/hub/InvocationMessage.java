package hub;

import java.util.ArrayList;

/**
 * Calls a method on the other side; the fields are written to JSON in this order, a null invocationId left out.
 */
public final class InvocationMessage extends HubMessage {
    private final int type = MessageType.INVOCATION.value;
    private final String invocationId;
    public final String target;
    private final Object[] arguments;
    private final ArrayList<String> streamIds;

    public InvocationMessage(String invocationId, String target, Object[] arguments, ArrayList<String> streamIds) {
        this.invocationId = invocationId;
        this.target = target;
        this.arguments = arguments;
        this.streamIds = streamIds;
    }

    @Override
    public MessageType getType() {
        return MessageType.INVOCATION;
    }
}
