// Stand-in for the repackaged event-transport library's clock (outside code): the wall time.
package clock

class WallClock {
  fun getTime(): Long = System.currentTimeMillis()
}
