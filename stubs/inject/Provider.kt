// Stand-in for the repackaged event-transport library's provider type (outside code): supplies a value.
package inject

fun interface Provider {
  fun get(): Any?
}
