/*
 * Shows AI result images, each in a frame sized to the image's own width-to-height ratio. An
 * optional "loading more" placeholder follows, and a footer spacer is always last. results is a
 * private copy filled by setResults. View types come from each position's place relative to
 * itemCount: with n results, positions 0 to n-1 are results, n is the placeholder when loadingMore
 * is set, and the last position is the footer. setResults and setLoaded rebind every row.
 */
package com.welnolix.perfectme.adapter.ai

import android.annotation.SuppressLint
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.RecyclerView
import com.welnolix.perfectme.bean.ai.AiResultInfo
import com.welnolix.perfectme.databinding.ItemAiResultItemBinding
import com.welnolix.perfectme.databinding.ItemAiResultMoreItemBinding
import com.bumptech.glide.Glide
import config.BuildEnv
import app.util6.FileUtils
import com.welnolix.perfectme.view.outline.RoundOutlineProvider
import app.util7.DensityUtil

class AiResultAdapter : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    /**
     * These type values are matched in getItemViewType and onCreateViewHolder.
     */
    private var typeItem = 0
    private val typeMore = 1
    private val typeFoot = 2
    private val results = ArrayList<AiResultInfo>()
    /**
     * ItemVH reads this to show secondImage. Only setLoaded changes it, and setLoaded rebinds
     * every row.
     */
    var isCompareEnabled = false
        private set

    @SuppressLint("NotifyDataSetChanged")
    fun setLoaded(loaded: Boolean) {
        isCompareEnabled = loaded
        notifyDataSetChanged()
    }
    var onItemClick: ((AiResultInfo) -> Unit)? = null

    /** 增加更多 */
    var loadingMore = false

    /**
     * Height in pixels given to each FootPaddingVH when it is created. Holders that already exist
     * keep the old height.
     */
    var footHeight = 100

    /**
     * Counts results, the placeholder if present, and the footer. For example, 4 results with
     * loadingMore give 6 rows; without it, 5.
     */
    override fun getItemCount(): Int {
        var count = results.size
        count += if (loadingMore) 1 else 0
        count += 1
        return count
    }

    /**
     * The footer is checked first, then the second-to-last slot for the placeholder; every other
     * position is a result.
     */
    override fun getItemViewType(position: Int): Int {
        if (position == itemCount - 1) {
            return typeFoot
        }
        if (loadingMore && position == itemCount - 2) {
            return typeMore
        }
        return typeItem
    }


    @SuppressLint("NotifyDataSetChanged")
    fun setResults(newList: List<AiResultInfo>?) {
        results.clear()
        newList?.let { results.addAll(it) }
        notifyDataSetChanged()
    }

    /**
     * FootPaddingVH has nothing to bind.
     */
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        if (holder is MoreVH) {
            holder.bind(position)
        } else if (holder is ItemVH) {
            holder.bind(position)
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        if (viewType == typeMore) {
            val binding = ItemAiResultMoreItemBinding
                .inflate(LayoutInflater.from(parent.context), parent, false)

            return MoreVH(binding)
        }

        if (viewType == typeFoot) {
            val view = View(parent.context)
            return FootPaddingVH(view)
        }

        val binding = ItemAiResultItemBinding
            .inflate(LayoutInflater.from(parent.context), parent, false)

        return ItemVH(binding)
    }

    inner class MoreVH(private val binding: ItemAiResultMoreItemBinding) :
        RecyclerView.ViewHolder(binding.root) {

        init {
            binding.root.outlineProvider = RoundOutlineProvider(DensityUtil.toPxFloat(12.0f))
            binding.root.clipToOutline = true
        }

        private fun setRatio(ratio: String) {
            binding.run {
                val layoutParams = divider.layoutParams as ConstraintLayout.LayoutParams
                // A height of 0 together with dimensionRatio lets ConstraintLayout derive the
                // divider's height from its width.
                layoutParams.height = 0
                layoutParams.dimensionRatio = ratio
                divider.requestLayout()
            }
        }

        fun bind(position: Int) {
            // The placeholder's position equals results.size, so position-1 is the last result and
            // the placeholder copies its shape. With 0 or 1 results it uses the square ratio "1".
            // For example, if the last of 4 results is 1080x1920, the ratio is "0.5625".
            if (position <= 1) {
                setRatio("1")
                return
            }

            val info = results[position - 1]
            setRatio("" + 1f * info.width / info.height)
        }
    }

    inner class ItemVH(private val binding: ItemAiResultItemBinding) :
        RecyclerView.ViewHolder(binding.root) {

        private var info: AiResultInfo? = null

        init {
            binding.root.setOnClickListener {
                // info is null until the first bind, and a tap before then does nothing.
                info?.let { onItemClick?.invoke(it) }
            }

            binding.frame.outlineProvider = RoundOutlineProvider(DensityUtil.toPxFloat(12.0f))
            binding.frame.clipToOutline = true
        }


        private fun updateWatermark() {
            // Only debug builds show the file name; other builds leave the text view untouched
            // here.
            if (BuildEnv.current == BuildEnv.DEBUG) {
                info?.let {
                    binding.text.visibility = View.VISIBLE
                    binding.text.text = FileUtils.getFileName(it.imgPath)
                }
            }
        }

        fun bind(position: Int) {
            val info = results[position]
            this.info = info

            Glide.with(binding.firstImage).load(info.imgPath).into(binding.firstImage)

            val layoutParams =
                binding.frame.layoutParams as ConstraintLayout.LayoutParams
            layoutParams.height = 0
            // The width-to-height ratio as a string. For example, 1024x768 gives "1.3333334", and
            // the frame's height follows from its width.
            layoutParams.dimensionRatio = (info.width * 1f / info.height).toString()
            binding.frame.requestLayout()

            binding.secondImage.visibility = if (isCompareEnabled) View.VISIBLE else View.GONE

            updateWatermark()
        }
    }

    inner class FootPaddingVH(private val view: View) :
        RecyclerView.ViewHolder(view) {

        init {
            // The footer is a plain View, created in code, with full width and footHeight pixels
            // of height.
            view.layoutParams = android.view.ViewGroup.LayoutParams(
                android.view.ViewGroup.LayoutParams.MATCH_PARENT,
                footHeight
            )
        }
    }
}
