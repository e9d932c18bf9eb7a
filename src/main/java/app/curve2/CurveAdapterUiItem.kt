/*
 * Wraps one curve option for an adapter as a tree Node identified by innerName; setParent copies
 * hasUsed and isSelected from another item, and getParent returns a copy carrying them.
 */
package app.curve2

import app.tree.Node

data class CurveAdapterUiItem(
    val innerName: String,
    val name: Int,
    val drawable: Int,
    var hasUsed: Boolean = false,
    var isSelected: Boolean = false,
) : Node {

    val id: String
        get() = innerName

    override fun getId(): Any = innerName

    override fun setParent(ano: Node) {
        if (ano is CurveAdapterUiItem) {
            hasUsed = ano.hasUsed
            isSelected = ano.isSelected
        }
    }

    override fun getParent(): Node = this.copy().also {
        it.setParent(this)
    }
}
