package hub;

/**
 * Constructor takes the target first, then the detail, then the exception.
 */
public final class BindingFailureMessage extends HubMessage {
    public final String detail;
    public final String target;
    public final Exception exception;

    public BindingFailureMessage(String target, String detail, Exception exception) {
        this.target = target;
        this.detail = detail;
        this.exception = exception;
    }

    @Override
    public final MessageType getType() {
        return MessageType.INVOCATION_BINDING_FAILURE;
    }
}
