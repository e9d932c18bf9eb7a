/*
 * Presents an array of enum constants as a read-only, serializable list. Lookups use each
 * constant's ordinal as its index. Serialization goes through the SerializedEnumEntries proxy.
 */
package L9

import java.io.InvalidObjectException
import java.io.ObjectInputStream
import java.io.Serializable

internal class EnumEntriesList<T : Enum<T>>(entries: Array<T>) : AbstractList<T>(), EnumEntries<T>, Serializable {
    override val size: Int
        get() = entries.size

    override fun get(index: Int): T {
        if (index < 0 || index >= entries.size) {
            throw IndexOutOfBoundsException("index: $index, size: ${entries.size}")
        }
        return entries[index]
    }

    override fun contains(element: T): Boolean {
        // Checks only the slot at the element's ordinal instead of scanning; an out-of-range
        // ordinal or a different object there gives false.
        return entries.getOrNull(element.ordinal) === element
    }

    override fun indexOf(element: T): Int {
        val ordinal = element.ordinal
        return if (entries.getOrNull(ordinal) === element) ordinal else -1
    }

    override fun lastIndexOf(element: T): Int {
        // Only the ordinal slot is ever checked, so the last index always equals indexOf.
        return indexOf(element)
    }

    /**
     * The stream stores the proxy, which keeps only the element type.
     */
    private fun writeReplace(): Any = SerializedEnumEntries(entries)

    @Suppress("UNUSED_PARAMETER")
    private fun readObject(stream: ObjectInputStream) {
        // Direct reads are refused so that instances arise only through the proxy's readResolve.
        throw InvalidObjectException("Deserialization is supported via proxy only")
    }

    private val entries = entries
}
