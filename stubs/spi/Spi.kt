// Stand-in for the printer SDK's SPI driver (a device, not served).
package spi

class SpiDriver {
  fun write(data: ByteArray) {}

  companion object {
    @JvmField
    var initFlag: Int = 0
  }
}

object SpiDriverHolder {
  @JvmField
  val INSTANCE = SpiDriver()
}
