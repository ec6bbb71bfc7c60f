package compat;

import java.util.Iterator;

/**
 * Resumption state for processEntries, holding the entry and iterator.
 */
public final
class EntryContinuation
extends n7.c_2 {
    public final SyncProcessor outer;
    public SyncEntry entry;
    public Iterator iterator;
    public Object result;
    public int label;

    public EntryContinuation(final SyncProcessor outer, final n7.c_2 continuation) {
        super(continuation);
        this.outer = outer;
    }

    @Override
    public
    Object invokeSuspend(final Object obj) {
        this.result = obj;
        // Sets the sign bit, since -Integer.MIN_VALUE overflows to itself.
        this.label |= -Integer.MIN_VALUE;
        return this.outer.processEntries(
            null, this
        );
    }
}
