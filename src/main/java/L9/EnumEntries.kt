/*
 * Wraps an enum's constant array as an EnumEntries list.
 */
package L9

fun <T : Enum<T>> enumEntries(entries: Array<T>): EnumEntries<T> = EnumEntriesList(entries)
