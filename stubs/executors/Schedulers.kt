// Stand-in for the repackaged reactive library's standard schedulers (outside code), each on a plain executor.
package executors

import java.util.concurrent.Executors
import reactive.Scheduler

class NewThreadScheduler : Scheduler(Executors.newCachedThreadPool())

class ComputationScheduler : Scheduler(Executors.newFixedThreadPool(Runtime.getRuntime().availableProcessors()))

class IoScheduler : Scheduler(Executors.newCachedThreadPool())

class SingleScheduler : Scheduler(Executors.newSingleThreadExecutor())

object SchedulerConfig {
  /** The library's setting read beside the schedulers; nothing sets it here. */
  @JvmField
  var value: Int = 0
}
