// Stand-ins for the obfuscated coroutine types of package G7: x_2 (a scope), p_2 (a channel), n0_2/v0_2 (a job)
// and B_2.p (launch), as compat and app.serial use them. launch runs the block on a thread of its own.
package G7

import kotlin.coroutines.Continuation
import kotlin.coroutines.CoroutineContext
import kotlin.coroutines.EmptyCoroutineContext

interface x_2

interface p_2

interface n0_2 {
  fun c(cause: Any?)
}

class v0_2(private val thread: Thread) : n0_2 {
  override fun c(cause: Any?) = thread.interrupt()
}

object B_2 {
  /** Launches block(scope, completion) and returns its job; context and start mode are the defaults here. */
  @JvmStatic
  fun p(scope: x_2, context: Any?, block: v7.p_2, start: Int): Any {
    val completion = object : Continuation<Any?> {
      override val context: CoroutineContext = EmptyCoroutineContext

      override fun resumeWith(result: Result<Any?>) {}
    }
    val thread = Thread { block.invoke(scope, completion) }
    thread.start()
    return v0_2(thread)
  }
}
