package compat;

/**
 * Resumption state for poll, holding the channel.
 */
public final
class ChannelContinuation
extends n7.c_2 {
    public final ChannelPoller outer;
    public G7.p_2 channel;
    public Object result;
    public int label;

    public ChannelContinuation(final ChannelPoller outer, final n7.c_2 continuation) {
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
