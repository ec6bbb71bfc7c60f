// Stand-in for an obfuscated type: the hub client's handler map as its callers see it, the same objects as
// common.HandlerRegistry's.
package hubclient;

import common.HandlerRegistry;

import java.util.HashMap;
import java.util.concurrent.locks.ReentrantLock;

public final class HandlerMap {
    public final HashMap<String, Object> map;
    public final ReentrantLock lock;

    @SuppressWarnings("unchecked")
    public HandlerMap(HandlerRegistry registry) {
        this.map = (HashMap<String, Object>) registry.handlers;
        this.lock = (ReentrantLock) registry.lock;
    }
}
