package hub;

/**
 * Constructor takes the target first, then the detail, then the exception.
 */
public final class BindingFailureMessage extends HubMessage {
    public final String detail;
    public final String target;
    public final Exception exception;

    public BindingFailureMessage(String str, String str2, Exception exc) {
        this.target = str;
        this.detail = str2;
        this.exception = exc;
    }

    @Override
    public final MessageType getType() {
        return MessageType.INVOCATION_BINDING_FAILURE;
    }
}
