// Stand-in for the repackaged event-transport library's event store (outside code): a type only.
package store

interface EventStore
