// Stand-in for the repackaged reactive library's Scheduler (outside code).
package reactive

abstract class Scheduler
