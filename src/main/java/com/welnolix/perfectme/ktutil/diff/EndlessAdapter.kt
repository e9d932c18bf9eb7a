/*
 * Makes a RecyclerView list look endless: with two or more real items it reports Int.MAX_VALUE
 * adapter positions and maps each one to a real item by modulo, so subclasses bind by real index.
 * Both bind overrides are final and route through getRealPosition to bindRealItem or
 * bindViewHolderWithPayloads. findClosestAdapterPosition picks the nearest adapter position that
 * shows a given real item.
 */
package com.welnolix.perfectme.ktutil.diff

import androidx.recyclerview.widget.RecyclerView
import kotlin.math.abs
import kotlin.math.min

/**
 *
 * 无线循环list的adapter 里面的item都是真实的item,而用adapter position % realItem size就是真实的position
 */
abstract class EndlessAdapter<T : RecyclerView.ViewHolder> : RecyclerView.Adapter<T>() {
    abstract val realItemCount: Int

    abstract fun bindRealItem(holder: RecyclerView.ViewHolder, realPos: Int, adapterPos: Int)

    //找到距离当前最近的position.
    fun findClosestAdapterPosition(curAdapterPos: Int, realPos: Int): Int {
        val curRealPosition = getRealPosition(curAdapterPos)
        var count = realPos - curRealPosition
        val realItemCount = realItemCount
        val sum = if (count < 0) {
            count + realItemCount
        } else {
            count - realItemCount
        }
        // Takes the shorter way round: with 5 real items, adapter position 12 (real 2) and target
        // real 4, count is 2 and sum is -3, so 14 is returned; on a tie, such as 4 items with 2
        // against -2, min picks -2 and goes backward.
        count = if (abs(count) < abs(sum)) {
            count
        } else {
            if (abs(count) > abs(sum)) {
                sum
            } else {
                min(count, sum)
            }
        }
        return curAdapterPos + count
    }

    fun getRealPosition(adapterPos: Int): Int {
        // With zero items this returns 0, so the modulo never divides by zero.
        return if (realItemCount == 0) {
            0
        } else {
            adapterPos % realItemCount
        }
    }

    open fun bindViewHolderWithPayloads(
        holder: RecyclerView.ViewHolder,
        realPos: Int,
        adapterPos: Int,
        payloads: MutableList<Any>,
    ) {
        // The base adapter's payload overload calls the plain onBindViewHolder, which ends up in
        // bindRealItem.
        super.onBindViewHolder(holder as T, adapterPos, payloads)
    }

    final override fun getItemCount(): Int {
        return if (realItemCount == 0 || realItemCount == 1) {
            realItemCount
        } else {
            Integer.MAX_VALUE
        }
    }

    final override fun onBindViewHolder(holder: T, position: Int) {
        bindRealItem(holder, getRealPosition(position), position)
    }

    final override fun onBindViewHolder(
        holder: T,
        position: Int,
        payloads: MutableList<Any>
    ) {
        bindViewHolderWithPayloads(holder, getRealPosition(position), position, payloads)
    }

}
