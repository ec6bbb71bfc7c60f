package compat;

import kotlin.coroutines.jvm.internal.ContinuationImpl;

/**
 * Resumption state for processRequest, holding value, id and request.
 */
public final
class RequestContinuation
extends ContinuationImpl {
    public final SyncProcessor outer;
    public Object value;
    public String id;
    public SyncRequest request;
    public Object result;
    public int label;

    public RequestContinuation(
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
        return this.outer.processRequest(
            null,
            this
        );
    }
}
