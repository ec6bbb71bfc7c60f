// Stand-ins for the obfuscated coroutine base classes n7.c_2 (a continuation step) and n7.h_2 (a suspending lambda)
// that compat's coroutine classes extend.
package n7

import kotlin.coroutines.Continuation
import kotlin.coroutines.CoroutineContext
import kotlin.coroutines.EmptyCoroutineContext

/** A step of a suspended function: resuming it runs invokeSuspend and hands the value on to its completion. */
abstract class c_2(private val completion: Continuation<Any?>?) : Continuation<Any?> {
  override val context: CoroutineContext
    get() = completion?.context ?: EmptyCoroutineContext

  abstract fun invokeSuspend(result: Any?): Any?

  override fun resumeWith(result: Result<Any?>) {
    val value = runCatching { invokeSuspend(result.getOrThrow()) }
    if (value.getOrNull() !== kotlin.coroutines.intrinsics.COROUTINE_SUSPENDED) completion?.resumeWith(value)
  }
}

/** A suspending lambda of the given arity; create makes a fresh instance for new arguments. */
abstract class h_2(@Suppress("UNUSED_PARAMETER") arity: Int, completion: Continuation<Any?>?) : c_2(completion) {
  abstract fun create(value: Any?, completion: Continuation<*>): Continuation<*>
}
