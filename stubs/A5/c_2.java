// Stand-in for an obfuscated type: the hub client's handler map as its callers see it (b: the map, c: its lock),
// the same objects as common.HandlerRegistry's.
package A5;

import common.HandlerRegistry;

public final class c_2 {
    public final Object b;
    public final Object c;

    public c_2(HandlerRegistry registry) {
        this.b = registry.handlers;
        this.c = registry.lock;
    }
}
