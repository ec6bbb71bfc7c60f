// Stand-ins for the printer SDK's core types (vendor SDK, not served): the connection types and the holder of the
// application context that UsbDeviceManager reads.
package core

import android.content.Context

enum class ConnectionType(@JvmField val value: Int) { USB(0), BLUETOOTH(1), SPI(2) }

class ContextHolder(@JvmField val context: Context)

object AppState {
  /** Set by whoever starts the SDK, before UsbDeviceManager.getInstance(). */
  @JvmField
  var holder: ContextHolder? = null
}
