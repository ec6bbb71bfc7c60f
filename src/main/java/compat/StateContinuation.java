package compat;

import kotlin.coroutines.jvm.internal.ContinuationImpl;

/**
 * Resumption state for processState.
 */
public final
class StateContinuation
extends ContinuationImpl {
    public final SyncProcessor outer;
    public SyncState state;
    public Object result;
    public int label;

    public StateContinuation(
        final SyncProcessor outer,
        final ContinuationImpl continuation
    ) {
        super(continuation);
        this.outer = outer;
    }

    @Override
    public
    Object invokeSuspend(final Object obj) {
        this.result = obj;
        // Sets the sign bit, since -Integer.MIN_VALUE overflows to itself.
        this.label |= -Integer.MIN_VALUE;
        return this.outer.processState(
            null,
            this
        );
    }
}
