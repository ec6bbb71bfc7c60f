package compat;

import coroutines.Channel;
import kotlin.coroutines.jvm.internal.ContinuationImpl;

/**
 * Resumption state for poll, holding the channel.
 */
public final
class ChannelContinuation
extends ContinuationImpl {
    public final ChannelPoller outer;
    public Channel channel;
    public Object result;
    public int label;

    public ChannelContinuation(final ChannelPoller outer, final ContinuationImpl continuation) {
        super(continuation);
        this.outer = outer;
    }

    @Override
    public
    Object invokeSuspend(final Object obj) {
        this.result = obj;
        // Sets the sign bit, since -Integer.MIN_VALUE overflows to itself.
        this.label |= -Integer.MIN_VALUE;
        return this.outer.poll(
            0L,
            this
        );
    }
}
