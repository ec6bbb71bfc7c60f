package compat;

import coroutines.CoroutineScope;
import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.intrinsics.IntrinsicsKt;
import kotlin.coroutines.jvm.internal.SuspendLambda;
import kotlin.jvm.functions.Function2;

/**
 * Coroutine body that returns owner.load(key). create copies owner and key into a fresh instance
 * for each run.
 */
public final
class DispatchCoroutine
extends SuspendLambda
implements Function2<Object, Object, Object> {
    public final KeyedStore owner;
    public final String key;

    public DispatchCoroutine(
        final KeyedStore owner,
        final String key,
        final Continuation continuation
    ) {
        super(2, continuation);
        this.owner = owner;
        this.key = key;
    }

    @Override
    public
    Continuation create(
        final Object value,
        final Continuation continuation
    ) {
        return new DispatchCoroutine(
            this.owner,
            this.key,
            continuation
        );
    }

    @Override
    public
    Object invoke(
        final Object scope,
        final Object continuation
    ) {
        return ((DispatchCoroutine) this.create(
            ((CoroutineScope) scope),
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

        // A failed result is rethrown before any loading.
        kotlin.ResultKt.throwOnFailure(value);

        return this.owner.load(this.key);
    }
}
