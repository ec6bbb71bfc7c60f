package common;

import java.util.HashMap;
import java.util.concurrent.locks.ReentrantLock;

/**
 * The client methods registered by name (lists of hub.HandlerEntry), changed and read under lock.
 */
public final class HandlerRegistry {
    public final Object lock = new ReentrantLock();
    public final Object handlers = new HashMap<String, Object>();

    public HandlerRegistry(int kind) {
    }
}
