// Stand-in for the printer SDK's USB logger (vendor SDK, not served): only its instance is read.
package logging

class AppLogger {
  companion object {
    @JvmField
    val instance = AppLogger()
  }
}
