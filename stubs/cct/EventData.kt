// Stand-in for the repackaged event-transport library's default destination (outside code): its encodings and
// the extra and pseudonymous id it carries.
package cct

import event.Encoding
import transport.Destination

class EventData(@JvmField val extra: String?, @JvmField val pseudonymousId: String?) : Destination {
  companion object {
    @JvmField
    val ENCODINGS: Set<Encoding> = setOf(Encoding("proto"), Encoding("json"))
  }
}
