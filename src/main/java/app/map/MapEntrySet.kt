package app.map

/** Entry set whose contains/remove forward to entry-typed checks. */
internal abstract class MapEntrySet<E : Map.Entry<*, *>> : AbstractMutableSet<E>() {
    /**
     * Marked final so subclasses supply entry checks only through containsImpl and removeImpl.
     */
    final override fun contains(element: E): Boolean = containsImpl(element)

    final override fun remove(element: E): Boolean = removeImpl(element)

    abstract fun containsImpl(element: E): Boolean

    abstract fun removeImpl(element: E): Boolean
}
