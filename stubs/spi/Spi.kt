// Stand-in for the printer SDK's SPI driver (a device, not served).
package spi

class SpiDriver {
  fun write(data: ByteArray) {}
}

object SpiDriverHolder {
  @JvmField
  val INSTANCE = SpiDriver()
}
