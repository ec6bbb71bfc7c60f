// Stand-in for the printer SDK's SPI driver (a device, not served): keeps what it is sent.
package spi

import java.io.ByteArrayOutputStream

class SpiDriver {
  val written = ByteArrayOutputStream()

  fun write(data: ByteArray) = written.write(data)

  companion object {
    @JvmField
    var initFlag: Int = 0
  }
}

object SpiDriverHolder {
  @JvmField
  val INSTANCE = SpiDriver()
}
