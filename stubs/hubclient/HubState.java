// Stand-in for an obfuscated type: the hub client's connection state as its callers see it, a view of
// hub.ConnectionManager.
package hubclient;

import hub.ConnectionManager;
import hub.ConnectionState;
import hub.HubSession;

import java.util.concurrent.locks.ReentrantLock;

public final class HubState {
    public final ConnectionManager manager;
    public final ReentrantLock lock;

    public HubState(ConnectionManager manager) {
        this.manager = manager;
        this.lock = manager.lock;
    }

    public Object getState() {
        return manager.state;
    }

    public ClientSession getSession() {
        return findSession(true);
    }

    public void setSession(ClientSession session) {
        manager.setSession(session.session);
    }

    /** The current session; without one, null if allowed, else an error. */
    public ClientSession findSession(boolean allowNull) {
        HubSession session = manager.getSession(allowNull);
        return session == null ? null : new ClientSession(session);
    }

    public void changeState(ConnectionState from, ConnectionState to) {
        manager.changeState(from, to);
    }

    public void lock() {
        manager.lock();
    }

    public void unlock() {
        manager.unlock();
    }
}
