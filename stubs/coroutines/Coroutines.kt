// Stand-ins for the obfuscated coroutine library types that compat and app.serial use: a scope, a channel, a job
// (the one launch returns), launch and a mutex (a plain lock). launch runs the block on a thread of its own.
package coroutines

import kotlin.coroutines.Continuation
import kotlin.coroutines.CoroutineContext
import kotlin.coroutines.EmptyCoroutineContext

interface CoroutineScope

interface Channel

class Mutex : java.util.concurrent.locks.ReentrantLock()

interface Job {
  fun cancel(cause: Any?)
}

class LaunchedJob(private val thread: Thread) : Job {
  override fun cancel(cause: Any?) = thread.interrupt()
}

object Builders {
  /** Launches block(scope, completion) and returns its job; context and start mode are the defaults here. */
  @JvmStatic
  fun launch(scope: CoroutineScope, context: Any?, block: (Any?, Any?) -> Any?, start: Int): Any {
    val completion = object : Continuation<Any?> {
      override val context: CoroutineContext = EmptyCoroutineContext

      override fun resumeWith(result: Result<Any?>) {}
    }
    val thread = Thread { block.invoke(scope, completion) }
    thread.start()
    return LaunchedJob(thread)
  }
}
