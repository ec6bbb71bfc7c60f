// Stand-in for the library registry entry that app.registry uses (outside code): the class an entry is made for.
package registry

import kotlin.reflect.KClass

class RegistryEntry(@Suppress("UNUSED_PARAMETER") name: String, val kClass: KClass<*>) {
  companion object {
    @JvmField
    val entries = HashMap<String, RegistryEntry>()
  }
}
