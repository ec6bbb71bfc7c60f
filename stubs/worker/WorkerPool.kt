// Stand-in for the repackaged event-transport library's worker pool (outside code).
package worker

class WorkerPool(@Suppress("UNUSED_PARAMETER") size: Int)
