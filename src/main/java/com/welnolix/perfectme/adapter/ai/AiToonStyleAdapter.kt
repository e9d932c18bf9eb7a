/*
 * Shows toon styles in cells that can animate a line moving between the origin image and the
 * result image. Each style is started at most once, through playNextUnplayed. That method walks
 * the visible range from the VisibleItemSource and starts the first style not yet in playedStyles.
 * When a line finishes, its callback lowers animatingCount and asks for the next one, so visible
 * cells play one after another. Attaching a holder for a style that has already played resets its
 * line and shows its preview. Detaching a holder stops its animation, and holding a finger on the
 * preview shows the origin image.
 */
package com.welnolix.perfectme.adapter.ai

import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import com.welnolix.perfectme.R
import com.welnolix.perfectme.bean.ai.style.AiToonStyle
import com.welnolix.perfectme.databinding.ItemAiToonStyleItemBinding
import com.welnolix.perfectme.view.ai.AiToonStyleView
import com.welnolix.video.plate.adapter.BasicsAdapter
import com.welnolix.video.plate.adapter.BasicsViewHolder

class AiToonStyleAdapter : BasicsAdapter<AiToonStyle>() {

    /**
     * Number of line animations now running. playNextUnplayed starts nothing while this is 1 or
     * more.
     */
    private var animatingCount = 0
    private var visibleItemSource: VisibleItemSource? = null
    /**
     * Keyed by styleId. Any entry means the style was started, and nothing here removes entries,
     * so each style plays at most once for the life of the adapter.
     */
    private var playedStyles: MutableMap<String, Boolean> = LinkedHashMap()
    /**
     * When false, playNextUnplayed returns at once. Setting it back to true does not start
     * playback by itself.
     */
    private var autoPlayEnabled: Boolean = true

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): BasicsViewHolder<AiToonStyle> {
        return createItemViewHolder(parent)
    }

    override fun onViewAttachedToWindow(holder: BasicsViewHolder<AiToonStyle>) {
        super.onViewAttachedToWindow(holder)
        val styleView = holder.itemView.findViewById<AiToonStyleView>(R.id.style_view)!!
        val style = items[holder.bindingAdapterPosition]
        // A style that has already played shows its final state at once instead of replaying.
        if (playedStyles[style.styleId] == true) {
            styleView.resetLine()
            holder.itemView.findViewById<View>(R.id.preview_image)!!.setVisibility(View.VISIBLE)
        }
    }

    override fun onViewDetachedFromWindow(holder: BasicsViewHolder<AiToonStyle>) {
        // Runs when the cell leaves the window, so an off-screen cell does not keep animating.
        holder.itemView.findViewById<AiToonStyleView>(R.id.style_view)!!.stopAnimation()
        super.onViewDetachedFromWindow(holder)
    }

    fun setAutoPlayEnabled(enabled: Boolean) {
        autoPlayEnabled = enabled
    }

    fun setVisibleItemSource(source: VisibleItemSource?) {
        visibleItemSource = source
    }

    override fun onBindViewHolder(holder: BasicsViewHolder<AiToonStyle>, position: Int) {
        super.onBindViewHolder(holder, position)
    }

    // Starts the line animation on the first visible style that has not been played yet.
    fun playNextUnplayed() {
        if (animatingCount >= 1 || !autoPlayEnabled) {
            return
        }
        val source = visibleItemSource ?: return
        val start = source.firstVisiblePosition
        val end = source.lastVisiblePosition
        // A first position of -1, or a range where start is after end, means nothing is visible.
        if (start == -1 || start > end) {
            return
        }
        for (pos in start..end) {
            val style = items[pos]
            // Any entry counts as played here, while the attach and bind checks look for true.
            if (playedStyles[style.styleId] != null) {
                continue
            }
            // If the holder or its style view for a visible position is missing, the whole walk
            // stops and later positions are not tried.
            val holder = source.findViewHolder(pos) ?: return
            val styleView = holder.itemView.findViewById<AiToonStyleView>(R.id.style_view) ?: return
            val started = styleView.startLineAnimation(floatArrayOf(1.0f, 0.0f, 1.0f), 2.0f)
            // If the view refuses to start, the style stays unplayed, yet the loop still breaks,
            // so a later call tries it again.
            if (started) {
                animatingCount++
                playedStyles[style.styleId] = true
            }
            break
        }
    }

    private fun createItemViewHolder(parent: ViewGroup): VH {
        val binding = ItemAiToonStyleItemBinding.inflate(LayoutInflater.from(parent.context), parent, false)
        binding.styleView.setPlaceHolderDrawable(R.drawable.ic_unlock_tips_on)
        val holder = VH(binding)
        // onTouch returns true, so the preview image consumes every touch sequence it receives.
        binding.previewImage.setOnTouchListener { view, event -> onTouch(binding, view, event) }
        // Eases each half of the animation range separately.
        binding.styleView.interpolator = SymmetricInterpolator()
        binding.styleView.animationEndCallback = object : AiToonStyleView.AnimationEndListener {
            override fun onLineFinished() {
                binding.previewImage.setVisibility(View.VISIBLE)
                // Clamped at zero, so extra end callbacks cannot push the count negative. For
                // example, a count of 1 becomes 0, and then the next visible unplayed style
                // starts.
                animatingCount = Math.max(0, animatingCount - 1)
                if (animatingCount < 1) {
                    playNextUnplayed()
                }
            }

            override fun onOpacityFinished() {
                // Also asks for the next style. The count check keeps this from starting a second
                // animation while a line is still running.
                playNextUnplayed()
            }
        }
        return holder
    }

    private fun onTouch(binding: ItemAiToonStyleItemBinding, view: View, event: MotionEvent): Boolean {
        // ACTION_DOWN shows the origin image, and UP or CANCEL restores the result. Moves in
        // between are ignored.
        when (event.action) {
            MotionEvent.ACTION_DOWN -> {
                binding.styleView.showOrigin = true
            }

            MotionEvent.ACTION_CANCEL, MotionEvent.ACTION_UP -> {
                binding.styleView.showOrigin = false
            }
        }
        return true
    }

    companion object {}

    inner class VH(
        private val binding: ItemAiToonStyleItemBinding
    ) : BasicsViewHolder<AiToonStyle>(binding.root) {

        override fun bind(position: Int, bean: AiToonStyle?) {
            super.bind(position, bean)
            updateNewBadge(bean)
            if (bean != null) {
                // Visibility follows playedStyles, so a recycled cell matches its style's played
                // state rather than the state of the style it showed before.
                binding.previewImage.setVisibility(
                    if (playedStyles[bean.styleId] == true) View.VISIBLE else View.INVISIBLE
                )
                binding.titleText.text = bean.name.localize()
                binding.styleView.loadResultBitmap(bean.effectThumbPath)
                binding.styleView.loadOriginBitmap(bean.originThumbPath)
            }
        }

        private fun updateNewBadge(bean: AiToonStyle?) {
            if (bean != null) {
                binding.group.visibility = if (bean.new) View.VISIBLE else View.INVISIBLE
            }
        }

        override fun onClick(position: Int, bean: AiToonStyle?) {
            listener?.onItemClick(position, bean, true)
        }
    }

 /**
  * Supplies the visible position range and a holder lookup by adapter position. playNextUnplayed
  * uses these positions directly as indexes into items.
  */
 interface VisibleItemSource {
  val firstVisiblePosition: Int
  fun findViewHolder(position: Int): VH?
  val lastVisiblePosition: Int
 }
}
