// Stand-in for an obfuscated type: one connection's session as the hub client's callers see it, a view of
// hub.HubSession (the start task is HubSession.completion).
package hubclient;

import hub.HubSession;
import rx.CompletableSubject;

public final class ClientSession {
    public final HubSession session;

    public ClientSession(HubClient connection, HubClient parent) {
        this(new HubSession(connection.hub, parent.hub));
    }

    public ClientSession(HubSession session) {
        this.session = session;
    }

    public CompletableSubject getStartTask() {
        return session.completion;
    }

    public void setStartTask(CompletableSubject start) {
        session.completion = start;
    }
}
