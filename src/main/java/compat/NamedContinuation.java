package compat;

/**
 * Resumption state for processNamed, holding the name and item.
 */
public final
class NamedContinuation
extends n7.c_2 {
    public final SyncProcessor outer;
    public String name;
    public NamedItem item;
    public Object result;
    public int label;

    public NamedContinuation(final SyncProcessor outer, final n7.c_2 continuation) {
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
