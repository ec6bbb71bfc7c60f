package compat;

import java.util.List;

/**
 * Resumption state for processList, holding key, items and scope.
 */
public final
class ListContinuation
extends n7.c_2 {
    public final SyncProcessor outer;
    public String key;
    public List items;
    public G7.x_2 scope;
    public Object result;
    public int label;

    public ListContinuation(
        final SyncProcessor outer,
        final n7.c_2 completion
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
