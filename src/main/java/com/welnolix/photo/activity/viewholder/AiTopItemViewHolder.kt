/*
 * Shows one sample drawable in a square cell whose size is worked out from the screen width each
 * time it is bound.
 */
package com.welnolix.photo.activity.viewholder

import androidx.recyclerview.widget.RecyclerView
import com.welnolix.perfectme.databinding.AlbumItemAiTipItemBinding
import app.util7.DensityUtil.dpToPx
import com.welnolix.photo.model.AiSampleImg
import app.util7.DensityUtil

class AiTopItemViewHolder(val binding: AlbumItemAiTipItemBinding) : RecyclerView.ViewHolder(binding.root) {

    fun bindData(position: Int, imgInfo: AiSampleImg) {
        binding.image.setImageResource(imgInfo.imgId)
        // Square item: a third of the screen width minus 38dp
        val params = binding.root.layoutParams
        // For example, a screen width of 1080 and dpToPx(38f) of 114 give (1080 - 114) / 3 = 322
        // for both sides.
        params.width = (DensityUtil.getScreenWidth() - dpToPx(38f)) / 3
        params.height = params.width
        // The params object was changed in place, so a new layout pass is requested to apply the
        // size.
        binding.root.requestLayout()
    }
}
