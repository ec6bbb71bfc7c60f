package compat;

import java.util.Iterator;
import kotlin.coroutines.jvm.internal.ContinuationImpl;

/**
 * Resumption state for processEntries, holding the entry and iterator.
 */
public final
class EntryContinuation
extends ContinuationImpl {
    public final SyncProcessor outer;
    public SyncEntry entry;
    public Iterator iterator;
    public Object result;
    public int label;

    public EntryContinuation(final SyncProcessor outer, final ContinuationImpl continuation) {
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
