// Stand-in for an obfuscated type: the hub client's connection state as its callers see it, a view of
// hub.ConnectionManager (c: lock and state change, e: state, d: session, i: session lookup, l/u: lock/unlock).
package A5;

import hub.ConnectionManager;
import hub.ConnectionState;
import hub.HubSession;

public final class m_2 {
    public final ConnectionManager manager;
    public final Object c;

    public m_2(ConnectionManager manager) {
        this.manager = manager;
        this.c = manager.lock;
    }

    public Object getE() {
        return manager.state;
    }

    public t_2 getD() {
        return i(true);
    }

    public void setD(t_2 session) {
        manager.setSession(session.session);
    }

    public t_2 i(boolean allowNull) {
        HubSession session = manager.getSession(allowNull);
        return session == null ? null : new t_2(session);
    }

    public void c(ConnectionState from, ConnectionState to) {
        manager.changeState(from, to);
    }

    public void l() {
        manager.lock();
    }

    public void u() {
        manager.unlock();
    }
}
