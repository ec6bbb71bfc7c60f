// Stand-in for the printer SDK's connection error (vendor SDK, not served).
package errors

class SerialException(message: String, cause: Throwable? = null) : RuntimeException(message, cause)
