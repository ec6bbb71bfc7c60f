// Stand-in for the repackaged event-transport library's backend (outside code): something that can be closed.
package eventstore

interface TransportBackend {
  fun close()
}
