package compat;

import common.StateUpdate;
import coroutines.CoroutineScope;
import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.intrinsics.IntrinsicsKt;
import kotlin.coroutines.jvm.internal.SuspendLambda;
import kotlin.jvm.functions.Function2;

/**
 * Coroutine body that applies update.value to owner. create copies owner and update into a fresh
 * instance for each run.
 */
public final
class UpdateCoroutine
extends SuspendLambda
implements Function2<Object, Object, Object> {
    public final StateController owner;
    public final StateUpdate update;

    public UpdateCoroutine(
        final StateController owner,
        final StateUpdate update,
        final Continuation continuation
    ) {
        super(2, continuation);
        this.owner = owner;
        this.update = update;
    }

    @Override
    public
    Continuation create(
        final Object value,
        final Continuation continuation
    ) {
        return new UpdateCoroutine(
            this.owner,
            this.update,
            continuation
        );
    }

    @Override
    public
    Object invoke(
        final Object scope,
        final Object continuation
    ) {
        return ((UpdateCoroutine) this.create(
            (CoroutineScope) scope,
            (Continuation) continuation
        )).invokeSuspend(
            Unit.INSTANCE
        );
    }

    @Override
    public
    Object invokeSuspend(final Object value) {
        // The suspended marker is read but not used: this body never suspends.
        IntrinsicsKt.getCOROUTINE_SUSPENDED();

        kotlin.ResultKt.throwOnFailure(value);

        // Runs only after throwOnFailure passes, so a failed result never reaches owner.
        this.owner.update(
            this.update.value
        );

        return Unit.INSTANCE;
    }
}
