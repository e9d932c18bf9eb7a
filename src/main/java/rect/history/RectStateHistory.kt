/*
 * Keeps an ordered list of RectTransformState entries appended by push; copy and copyFrom
 * duplicate the list but share the same entry objects.
 */
package rect.history

class RectStateHistory {

    val items = mutableListOf<RectTransformState>()

    fun push(info: RectTransformState) {
        items.add(info)
    }

    fun copy(): RectStateHistory {
        return RectStateHistory().also {
            it.items.addAll(items)
        }
    }

    fun copyFrom(op: RectStateHistory) {
        items.clear()
        items.addAll(op.items)
    }
}
