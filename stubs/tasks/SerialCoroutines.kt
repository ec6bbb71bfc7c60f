// Stand-ins for the printer SDK's coroutine bodies that open and release a coroutine-backed connection (vendor SDK,
// not served). SerialConnection keeps the state itself (its own flags and job), so the bodies have nothing to add.
package tasks

import app.serial.SerialConnection

class InitCoroutine(private val connection: SerialConnection, private val completion: Any?) : (Any?, Any?) -> Any? {
  override fun invoke(first: Any?, second: Any?): Any? = Unit
}

class ReleaseCoroutine(private val connection: SerialConnection, private val completion: Any?) : (Any?, Any?) -> Any? {
  override fun invoke(first: Any?, second: Any?): Any? = Unit
}
