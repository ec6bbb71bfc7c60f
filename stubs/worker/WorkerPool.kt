// Stand-in for the repackaged event-transport library's worker pool (outside code): a fixed thread pool.
package worker

import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors

class WorkerPool(size: Int) {
  val executor: ExecutorService = Executors.newFixedThreadPool(size)
}
