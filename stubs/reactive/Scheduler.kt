// Stand-in for the repackaged reactive library's Scheduler (outside code): runs tasks on its executor.
package reactive

import java.util.concurrent.ExecutorService

abstract class Scheduler(private val executor: ExecutorService) {
  fun scheduleDirect(task: Runnable) = executor.execute(task)

  fun shutdown() = executor.shutdown()
}
