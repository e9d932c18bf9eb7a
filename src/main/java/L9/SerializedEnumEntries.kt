/*
 * Serialization proxy that keeps only the enum class and rebuilds the entries list from its
 * constants when read back.
 */
package L9

import java.io.Serializable

class SerializedEnumEntries<T : Enum<T>>(entries: Array<T>) : Serializable {
    private val type = entries.javaClass.componentType as Class<T>
    private fun readResolve(): Any = enumEntries(type.enumConstants)

    private companion object {
        private const val serialVersionUID = 0L
    }
}
