package compat;

import java.util.Iterator;
import kotlin.coroutines.jvm.internal.ContinuationImpl;

/**
 * Resumption state for processItems, holding the current item and iterator.
 */
public final
class IteratorContinuation
extends ContinuationImpl {
    public final SyncProcessor outer;
    public SyncItem current;
    public Iterator iterator;
    public Object result;
    public int label;

    public IteratorContinuation(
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
        // -Integer.MIN_VALUE overflows to Integer.MIN_VALUE, so this sets the sign bit. The low
        // bits keep the step.
        this.label |= -Integer.MIN_VALUE;
        return this.outer.processItems(
            null,
            this
        );
    }
}
