// Stand-in for an obfuscated lambda class of the hub start: takes a failed start (the session ends and the start
// task fails).
package hubclient;

import hub.HubSession;

import java.util.function.Consumer;

import rx.CompletableSubject;

public final class StartFailure implements Consumer<Throwable> {
    private final HubClient client;
    private final HubSession session;
    private final CompletableSubject start;

    public StartFailure(HubClient client, ClientSession session, CompletableSubject start) {
        this.client = client;
        this.session = session.session;
        this.start = start;
    }

    @Override
    public void accept(Throwable error) {
        client.logger.error(String.valueOf(error.getMessage()), "HubConnection failed to start: {}.");
        if (session.transport != null) {
            session.transport.stop();
        }
        client.hub.connectionManager.disconnect(session, null);
        start.onError(error);
    }
}
