package compat;

import coroutines.CoroutineScope;
import java.util.List;
import kotlin.coroutines.jvm.internal.ContinuationImpl;

/**
 * Resumption state for processList, holding key, items and scope.
 */
public final
class ListContinuation
extends ContinuationImpl {
    public final SyncProcessor outer;
    public String key;
    public List items;
    public CoroutineScope scope;
    public Object result;
    public int label;

    public ListContinuation(
        final SyncProcessor outer,
        final ContinuationImpl completion
    ) {
        super(completion);
        this.outer = outer;
    }

    @Override
    public
    Object invokeSuspend(final Object obj) {
        this.result = obj;
        // Sets the sign bit, since -Integer.MIN_VALUE overflows to itself. The low bits are kept.
        this.label |= -Integer.MIN_VALUE;
        return this.outer.processList(
            null,
            null,
            null,
            null,
            this
        );
    }
}
