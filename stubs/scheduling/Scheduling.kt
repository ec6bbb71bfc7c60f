// Stand-ins for the repackaged event-transport library's scheduler and its configuration (outside code).
package scheduling

import java.util.concurrent.Executor

class Scheduler

class SchedulerConfig(@JvmField val executor: Executor)
