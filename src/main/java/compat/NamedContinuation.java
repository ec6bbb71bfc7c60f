package compat;

import kotlin.coroutines.jvm.internal.ContinuationImpl;

/**
 * Resumption state for processNamed, holding the name and item.
 */
public final
class NamedContinuation
extends ContinuationImpl {
    public final SyncProcessor outer;
    public String name;
    public NamedItem item;
    public Object result;
    public int label;

    public NamedContinuation(final SyncProcessor outer, final ContinuationImpl continuation) {
        super(continuation);
        this.outer = outer;
    }

    @Override
    public
    Object invokeSuspend(final Object obj) {
        this.result = obj;
        // Sets the sign bit, since -Integer.MIN_VALUE overflows to itself.
        this.label |= -Integer.MIN_VALUE;
        return this.outer.processNamed(
            null,
            this
        );
    }
}
