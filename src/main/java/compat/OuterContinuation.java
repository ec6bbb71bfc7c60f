package compat;

import common.StateEntry;

public final
class OuterContinuation
extends n7.c_2 {
    public final StateLoader outer;
    public StateEntry state;
    public c0.a_2 mutex;
    public Object key;
    public Object result;
    public int label;

    public OuterContinuation(final StateLoader outer, final n7.c_2 continuation) {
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
