/*
 * RecyclerView adapter for AI selfie style cells, showing each style's label, thumbnail, selected
 * state, a group marker when it has a paramId, and a dot when its task in taskGroup maps to a
 * project that wants one. Replacing styles or taskGroup rebinds every row, while
 * notifyStyleChanged rebinds only rows with that id. Taps pass the bound style to onClick.
 */
package com.welnolix.perfectme.ai.selfie.ui

import android.content.Context
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.view.isVisible
import androidx.core.widget.TextViewCompat
import androidx.recyclerview.widget.RecyclerView
import com.welnolix.perfectme.R
import com.welnolix.perfectme.ai.selfie.SelfieTaskManager
import com.welnolix.perfectme.bean.ai.AiSelfieStyle
import com.welnolix.perfectme.bean.ai.AiSelfieTaskGroup
import com.welnolix.perfectme.bean.ai.thumbUrl
import com.welnolix.perfectme.databinding.ItemAiSelfieStyleBinding
import com.welnolix.perfectme.ktutil.adapterObservable
import com.welnolix.perfectme.ktutil.toRoundedInt
import com.bumptech.glide.Glide
import app.util6.RecyclerViewUtils

class AiSelfieStyleAdapter(
    private val context: Context,
    private val onClick: (AiSelfieStyle) -> Unit
) : RecyclerView.Adapter<AiSelfieStyleAdapter.VH>() {

    var styles: List<AiSelfieStyle> = emptyList()
        set(value) {
            field = value
            notifyDataSetChanged()
        }

    var selectIndex: Int by adapterObservable(0)

    var taskGroup: AiSelfieTaskGroup? = null
        set(value) {
            field = value
            notifyDataSetChanged()
        }

    /**
     * Every index with a matching id is refreshed, so duplicate ids each update; an unknown id
     * refreshes nothing.
     */
    fun notifyStyleChanged(styleId: String) {
        styles.forEachIndexed { index, style ->
            if (style.id == styleId) {
                notifyItemChanged(index)
            }
        }
    }

    inner class VH(view: View) : RecyclerView.ViewHolder(view) {
        private val binding = ItemAiSelfieStyleBinding.bind(view)
        /**
         * Set in bind, so the click listener attached once in init reports the style most recently
         * bound to this holder.
         */
        private lateinit var style: AiSelfieStyle

        init {
            binding.root.setOnClickListener {
                onClick(style)
            }
            // Applied once per holder because the rounding does not depend on the bound item.
            RecyclerViewUtils.setRoundedOutline(binding.root, 12.toRoundedInt())
        }

        fun bind(pos: Int, style: AiSelfieStyle) {
            this.style = style
            binding.label.text = style.name.localize()
            binding.root.isSelected = pos == selectIndex
            // Shown only when paramId is non-null and non-empty.
            binding.group.isVisible = style.paramId?.isNotEmpty() == true
            Glide.with(context)
                .load(style.thumbUrl)
                .into(binding.fourthImage)
            // Preset sizes come from an integer resource array read as sp values and are reapplied
            // on every bind.
            TextViewCompat.setAutoSizeTextTypeUniformWithPresetSizes(
                binding.label,
                context.resources.getIntArray(R.array.text_auto_size_range),
                TypedValue.COMPLEX_UNIT_SP
            )
            // A null taskGroup, no task for this style id, or no project found each fall through
            // to false and hide the view.
            binding.divider.isVisible = taskGroup?.let { it.tasks[style.id] }?.let {
                SelfieTaskManager.findProject(it)
            }?.shouldShowDot ?: false
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): VH {
        // attachToRoot is false because RecyclerView attaches the item view itself.
        return VH(LayoutInflater.from(context).inflate(R.layout.item_ai_selfie_style, parent, false))
    }

    override fun onBindViewHolder(holder: VH, position: Int) {
        holder.bind(position, styles[position])
    }

    override fun getItemCount(): Int {
        return styles.size
    }

}
