// Stand-in for the printer SDK's USB logger (vendor SDK, not served): no members are used.
package logging

class AppLogger {
  companion object {
    @JvmField
    val instance = AppLogger()
  }
}
