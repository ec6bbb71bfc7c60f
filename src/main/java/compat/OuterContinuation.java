package compat;

import common.StateEntry;
import coroutines.Mutex;
import kotlin.coroutines.jvm.internal.ContinuationImpl;

public final
class OuterContinuation
extends ContinuationImpl {
    public final StateLoader outer;
    public StateEntry state;
    public Mutex mutex;
    public Object key;
    public Object result;
    public int label;

    public OuterContinuation(final StateLoader outer, final ContinuationImpl continuation) {
        super(continuation);
        this.outer = outer;
    }

    @Override
    public
    Object invokeSuspend(final Object obj) {
        this.result = obj;
        this.label |= -Integer.MIN_VALUE;
        return this.outer.load(
            null,
            this
        );
    }
}
