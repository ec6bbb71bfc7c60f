// Stand-in for the repackaged reactive library's standard schedulers (outside code).
package executors

import reactive.Scheduler

class NewThreadScheduler : Scheduler()

class ComputationScheduler : Scheduler()

class IoScheduler : Scheduler()

class SingleScheduler : Scheduler()

object SchedulerConfig {
  /** The library's setting read beside the schedulers; nothing sets it here. */
  @JvmField
  var value: Int = 0
}
