/*
 * Shows banner thumbnails in an endless-scrolling RecyclerView by supplying EndlessAdapter with
 * realItemCount and bindRealItem. The items are looked up by the realPosition that EndlessAdapter
 * passes in, never by the adapter position. Each holder binds only the thumb image, and it exposes
 * its frame layout through ViewSupplier.
 */
package com.welnolix.perfectme.dialog.aicard

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.welnolix.perfectme.R
import com.welnolix.perfectme.databinding.ItemAiCardBannerBinding
import com.welnolix.perfectme.ktutil.diff.EndlessAdapter
import app.preload.ViewSupplier

class AiCardImageAdapter(private val context: Context) :
    EndlessAdapter<AiCardImageAdapter.VH>() {
    var items: List<AiCardBannerItem> = listOf()
        set(value) {
            field = value
            // Every new list redraws the whole list with no diffing, so each visible holder
            // rebinds.
            notifyDataSetChanged()
        }


    override val realItemCount: Int
        get() = items.count()

    override fun bindRealItem(holder: RecyclerView.ViewHolder, realPosition: Int, adapterPosition: Int) {
        (holder as VH).bindItem(items[realPosition])
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): VH {
        return VH(LayoutInflater.from(context).inflate(R.layout.item_ai_card_banner, parent, false))
    }

    inner class VH(vh: View) : RecyclerView.ViewHolder(vh), ViewSupplier {

        private val binding = ItemAiCardBannerBinding.bind(vh)

        fun bindItem(aiCardBannerItem: AiCardBannerItem) {
            binding.imageView.setImageResource(aiCardBannerItem.thumb)
        }

        /**
         * Hands out the item layout's frame container, not the root, to the ViewSupplier caller.
         */
        override fun get(): ViewGroup {
            return binding.frameLayout
        }

    }
}
