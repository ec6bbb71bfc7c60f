package hub;

import java.util.concurrent.locks.ReentrantLock;

import log.Logger;

/**
 * The connection state and the current session of one HubConnection; both change only under lock.
 */
public final class ConnectionManager {
    public final ReentrantLock lock = new ReentrantLock();
    public Object state = ConnectionState.DISCONNECTED;
    private final Logger logger;
    private HubSession session;

    public ConnectionManager(Logger logger) {
        this.logger = logger;
    }

    public void lock() {
        lock.lock();
    }

    public void unlock() {
        lock.unlock();
    }

    /** The current session; without one, null if allowed, else an error. */
    public HubSession getSession(Boolean allowNull) {
        if (session == null && !allowNull) {
            throw new RuntimeException("Connection is not active.");
        }
        return session;
    }

    public HubSession requireSession() {
        lock();
        try {
            return getSession(Boolean.FALSE);
        } finally {
            unlock();
        }
    }

    public void setSession(HubSession session) {
        lock();
        try {
            this.session = session;
        } finally {
            unlock();
        }
    }

    public void changeState(ConnectionState from, ConnectionState to) {
        lock();
        try {
            logger.debug(from.name(), to.name(), "The HubConnection is transitioning from the {} state to the {} state.");
            if (state != from) {
                throw new RuntimeException("The HubConnection is not in the " + from.name() + " state.");
            }
            state = to;
        } finally {
            unlock();
        }
    }

    /**
     * Ends the session when its transport has closed or its start failed: pending invocations fail with the
     * reason (or are cancelled without one) and the connection is DISCONNECTED. A session no longer current
     * is left alone.
     */
    public void disconnect(HubSession ended, String reason) {
        lock();
        try {
            if (session == null || session != ended) {
                return;
            }
            if (reason != null) {
                logger.error(reason, "HubConnection disconnected with an error: {}.");
            }
            session.failAllPending(reason != null ? new RuntimeException(reason) : null);
            session = null;
            state = ConnectionState.DISCONNECTED;
        } finally {
            unlock();
        }
    }
}
