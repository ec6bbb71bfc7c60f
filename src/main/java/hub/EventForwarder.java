package hub;

import java.util.function.Consumer;

import rx.Action;

/**
 * The item (kind 1), error (kind 2) and completion (kind 0) callbacks of a stream argument. No caller passes a
 * stream argument (the overlay sends the phone number only), so nothing is forwarded.
 */
public final class EventForwarder implements Consumer<Object>, Action {
    public EventForwarder(HubConnection connection, String streamId, int kind) {
    }

    @Override
    public void accept(Object value) {
    }

    @Override
    public void run() {
    }
}
