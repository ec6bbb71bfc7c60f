// Stand-in for the repackaged event-transport library's start-up task (outside code): nothing to restore here.
package tasks

import scheduling.SchedulerConfig

class InitTask(private val config: SchedulerConfig, private val kind: Int) : Runnable {
  override fun run() {}
}
