/*
 * Hands out one RegistryEntry per name, creating it on the first request, and throws
 * IllegalStateException if a name is requested again with a different class; it also holds a
 * shared volatile Handler slot.
 */
package app.registry

import registry.RegistryEntry
import android.os.Handler
import kotlin.reflect.KClass

object InstanceCache {
    @JvmField
    @Volatile
    var mainHandler: Handler? = null

    @JvmStatic
    fun getOrCreate(name: String, kClass: KClass<*>): RegistryEntry? {
        // Holding the shared map's lock across lookup and insert means concurrent first requests
        // for one name all get the same entry.
        synchronized(RegistryEntry.entries) {
            var inst = RegistryEntry.entries[name]
            if (inst == null) {
                inst = RegistryEntry(name, kClass)
                RegistryEntry.entries.put(name, inst)
            }
            // An existing entry must have been created for the same class
            if (inst!!.kClass != kClass) {
                throw IllegalStateException("Check failed.")
            }
            return inst
        }
    }
}
