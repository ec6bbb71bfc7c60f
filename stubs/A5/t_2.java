// Stand-in for an obfuscated type: one connection's session as the hub client's callers see it, a view of
// hub.HubSession (o: the start task, HubSession.completion).
package A5;

import hub.HubSession;

import rx.CompletableSubject;

public final class t_2 {
    public final HubSession session;

    public t_2(v_2 connection, v_2 parent) {
        this(new HubSession(connection.hub, parent.hub));
    }

    public t_2(HubSession session) {
        this.session = session;
    }

    public CompletableSubject getO() {
        return session.completion;
    }

    public void setO(CompletableSubject start) {
        session.completion = start;
    }
}
