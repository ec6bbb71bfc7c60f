// Stand-in for the repackaged reactive library's exception helper (outside code).
package errors

object Exceptions {
  @JvmStatic
  fun wrap(t: Throwable): RuntimeException = t as? RuntimeException ?: RuntimeException(t)
}
