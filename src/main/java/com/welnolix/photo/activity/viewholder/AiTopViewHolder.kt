/*
 * Header cell that hosts a horizontal strip of three built-in sample images. All list setup
 * happens once in init, when the holder is created. Binding the holder again does not rebuild the
 * list or the adapter.
 */
package com.welnolix.photo.activity.viewholder

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.welnolix.perfectme.R
import com.welnolix.perfectme.databinding.AlbumItemAiTipBinding
import com.welnolix.photo.activity.adapter.AiSampleAdapter
import com.welnolix.photo.model.AiSampleImg

class AiTopViewHolder(val binding: AlbumItemAiTipBinding) : RecyclerView.ViewHolder(binding.root) {
    private val sampleImgData = mutableListOf<AiSampleImg>()
    private val adapter: AiSampleAdapter

    init {
        sampleImgData.add(AiSampleImg(R.drawable.ai_enhance_sample_img1))
        sampleImgData.add(AiSampleImg(R.drawable.ai_enhance_sample_img2))
        sampleImgData.add(AiSampleImg(R.drawable.ai_enhance_sample_img3))
        // The adapter is given this same list object.
        adapter = AiSampleAdapter(sampleImgData)
        binding.list.adapter = adapter
        // itemView is already set from binding.root by the ViewHolder constructor, so its context
        // is usable here.
        binding.list.layoutManager = LinearLayoutManager(itemView.context, LinearLayoutManager.HORIZONTAL, false)
    }

    fun bindData() {

    }
}
