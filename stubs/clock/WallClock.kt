// Stand-in for the repackaged event-transport library's clock (outside code).
package clock

class WallClock
