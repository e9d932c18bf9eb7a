/*
 * Feeds a fixed list of AiSampleImg entries to a RecyclerView. Each new holder gets its own
 * inflated item binding, and binding passes the position and entry to
 * AiTopItemViewHolder.bindData.
 */
package com.welnolix.photo.activity.adapter

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.welnolix.perfectme.databinding.AlbumItemAiTipItemBinding
import com.welnolix.photo.activity.viewholder.AiTopItemViewHolder
import com.welnolix.photo.model.AiSampleImg

class AiSampleAdapter(val data: List<AiSampleImg>) : RecyclerView.Adapter<AiTopItemViewHolder>() {
    override fun getItemCount(): Int {
        return data.size
    }

    override fun onBindViewHolder(holder: AiTopItemViewHolder, position: Int) {
        holder.bindData(position, data[position])
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): AiTopItemViewHolder {
        // With attachToRoot false, the parent only supplies layout params; RecyclerView attaches
        // the view itself.
        val binding = AlbumItemAiTipItemBinding.inflate(LayoutInflater.from(parent.context), parent, false)
        return AiTopItemViewHolder(binding)
    }
}
