/*
 * A UI tree node for one sub-function slider, identified by its id. setParent only copies progress
 * from another SubFuncUiItem, and getParent returns a new item with the same fields.
 */
package app.subfunc

import app.tree.Node

class SubFuncUiItem(
        val id: String,
        val name: Int,
        private val defProgress: Float,
        private val isBidirectional: Boolean,
        var progress: Float
) : Node {

    /**
     * Nodes of any other type are ignored and progress stays unchanged.
     */
    override fun setParent(ano: Node) {
        if (ano is SubFuncUiItem) {
            progress = ano.progress
        }
    }

    override fun getId(): Any = id

    override fun getParent(): Node? {
        return SubFuncUiItem(id, name, defProgress, isBidirectional, progress).also { it.setParent(it) }
    }

    /**
     * All five fields take part. The floats are compared with compareTo, so NaN equals NaN while
     * 0.0f and -0.0f differ, which matches Float.hashCode below.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is SubFuncUiItem) return false

        if (id != other.id) return false
        if (name != other.name) return false
        if (defProgress.compareTo(other.defProgress) != 0) return false
        if (isBidirectional != other.isBidirectional) return false
        if (progress.compareTo(other.progress) != 0) return false

        return true
    }

    override fun hashCode(): Int {
        var result = id.hashCode()
        // name is an Int, so it enters the hash directly.
        result = 31 * result + name
        result = 31 * result + defProgress.hashCode()
        result = 31 * result + isBidirectional.hashCode()
        result = 31 * result + progress.hashCode()
        return result
    }

    override fun toString(): String {
        return "SubFuncUiItem(id=$id, name=$name, defProgress=$defProgress, isBidirectional=$isBidirectional, progress=$progress)"
    }
}
