/*
 * Keeps a mutable list of each Node's parent value as the old list and diffs it against each new
 * Node list by id and by equality. The result goes both to its own ListUpdateCallback, which edits
 * that old list in place, and to the adapter. updateList must set tempList before the diff runs,
 * because both callbacks read it. The old list is patched before the adapter is told.
 */
package com.welnolix.perfectme.ktutil.diff

import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.ListUpdateCallback
import androidx.recyclerview.widget.RecyclerView
import app.tree.Node
import com.welnolix.perfectme.ktutil.removeIndicesInRange

class MenuDiffUtil(initList: List<Node>, private val adapter: RecyclerView.Adapter<*>) {

    private val items = initList
    /**
     * Holds it.parent values, not the nodes themselves; areItemsTheSame reads their id and
     * onChanged writes their parent.
     */
    private var oldIds = initList.map { it.parent }.toMutableList()

    fun updateList(list: List<Node>) {
        tempList = list
        val result = DiffUtil.calculateDiff(calcDiffCallback)
        result.dispatchUpdatesTo(listUpdateCallback)
        result.dispatchUpdatesTo(adapter)
    }


    private lateinit var tempList: List<Node>

    private val listUpdateCallback = object : ListUpdateCallback {

        override fun onInserted(position: Int, count: Int) {
            // Copies the parent values of the inserted nodes into oldIds at the same positions.
            val tempIds = tempList.subList(position, position + count).map { it.parent }
            oldIds.addAll(position, tempIds)

        }

        override fun onRemoved(position: Int, count: Int) {
            oldIds.removeIndicesInRange(position until position + count)
        }

        override fun onMoved(fromPosition: Int, toPosition: Int) {
            oldIds.add(toPosition, oldIds.removeAt(fromPosition))
        }

        override fun onChanged(position: Int, count: Int, payload: Any?) {
            (position until position + count).forEach {
                // Positions past the end of the new list are skipped, so only indices that are
                // valid in tempList are read.
                if (it < tempList.size) {
                    val old = oldIds[it]
                    old.parent = tempList[it]
                }
            }
        }
    }


    private val calcDiffCallback: DiffUtil.Callback = object : DiffUtil.Callback() {

        override fun getOldListSize(): Int {
            return oldIds.size
        }

        override fun getNewListSize(): Int {
            return tempList.size
        }

        override fun areItemsTheSame(oldItemPosition: Int, newItemPosition: Int): Boolean {
            return oldIds[oldItemPosition].id == tempList[newItemPosition].id
        }

        override fun areContentsTheSame(
            oldItemPosition: Int,
            newItemPosition: Int
        ): Boolean {
            return oldIds[oldItemPosition] == tempList[newItemPosition]
        }
    }

}
