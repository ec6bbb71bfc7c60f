package compat;

import kotlin.coroutines.jvm.internal.ContinuationImpl;

/**
 * Resumption state for run, holding tag, config, handler, attempt and delayMs.
 */
public final
class DelayContinuation
extends ContinuationImpl {
    public final DelayedRunner outer;
    public String tag;
    public RunConfig config;
    public RunHandler handler;
    public int attempt;
    public long delayMs;
    public Object result;
    public int label;

    public DelayContinuation(
        final DelayedRunner outer,
        final ContinuationImpl continuation
    ) {
        super(continuation);
        this.outer = outer;
    }

    @Override
    public
    Object invokeSuspend(final Object obj) {
        this.result = obj;
        // Sets the sign bit, since -Integer.MIN_VALUE overflows to itself. The low bits keep the
        // step.
        this.label |= -Integer.MIN_VALUE;
        return this.outer.run(
            null,
            0,
            0L,
            null,
            null,
            this
        );
    }
}
