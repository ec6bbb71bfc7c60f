package hub;

import java.util.function.Consumer;

/**
 * Sends what a stream argument yields to the server under the stream's id: kind 1 each item, kind 2 the error
 * as a completion, kind 0 the completion.
 */
public final class EventForwarder implements Consumer<Object>, S6.a_2 {
    private final HubConnection connection;
    private final String streamId;
    private final int kind;

    public EventForwarder(HubConnection connection, String streamId, int kind) {
        this.connection = connection;
        this.streamId = streamId;
        this.kind = kind;
    }

    @Override
    public void accept(Object value) {
        if (kind == 1) {
            connection.sendMessage(new StreamMessage(MessageType.STREAM_ITEM, streamId, value, null));
        } else {
            connection.sendMessage(new StreamMessage(MessageType.COMPLETION, streamId, null, ((Throwable) value).getMessage()));
        }
    }

    @Override
    public void run() {
        connection.sendMessage(new StreamMessage(MessageType.COMPLETION, streamId, null, null));
    }

    /** A stream item, or the completion of a stream (with its error, if it failed). */
    static final class StreamMessage extends HubMessage {
        private final int type;
        private final String invocationId;
        private final Object item;
        private final String error;

        StreamMessage(MessageType type, String invocationId, Object item, String error) {
            this.type = type.value;
            this.invocationId = invocationId;
            this.item = item;
            this.error = error;
        }

        @Override
        public MessageType getType() {
            return type == MessageType.STREAM_ITEM.value ? MessageType.STREAM_ITEM : MessageType.COMPLETION;
        }
    }
}
