package app.sync

/** One segment of a linked list of segments; pointers counts the references held to it. */
class Segment(val id: Long, val prev: Segment?, @Volatile var pointers: Int)
