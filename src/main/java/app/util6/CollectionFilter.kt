/*
 * Returns a new list of the items that pass the predicate, in their original order, and leaves the
 * input unchanged. On API 24 and above it uses a stream. Below that it copies the list and removes
 * the failing items through the iterator. Empty input gives an empty list.
 */
package app.util6

import android.os.Build
import java.util.ArrayList
import java.util.stream.Collectors

object CollectionFilter {
    fun interface Predicate {
        fun test(item: Any?): Boolean
    }

    @JvmStatic
    fun filter(toFilter: List<Any?>, checker: Predicate): List<Any?> {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            val stream = toFilter.stream()
            val filteredList = stream.filter { checker.test(it) }.collect(Collectors.toList())
            return filteredList
        } else {
            val newList = ArrayList<Any?>(toFilter)
            val iterator: MutableIterator<Any?> = newList.iterator()
            while (iterator.hasNext()) {
                val next = iterator.next()
                if (!checker.test(next)) {
                    iterator.remove()
                }
            }
            return newList
        }
    }
}
