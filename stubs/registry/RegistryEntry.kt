// Stand-in for the library registry entry that app.registry uses (outside code): a name and its class.
package registry

import kotlin.reflect.KClass

class RegistryEntry(val name: String, val kClass: KClass<*>) {
  companion object {
    @JvmField
    val entries = HashMap<String, RegistryEntry>()
  }
}
