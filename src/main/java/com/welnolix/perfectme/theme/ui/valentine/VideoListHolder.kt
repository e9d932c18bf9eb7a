package com.welnolix.perfectme.theme.ui.valentine

import android.view.View
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import billing.BillingState
import com.welnolix.perfectme.bean.ClickParam
import com.welnolix.perfectme.bean.theme.ThemeItem
import com.welnolix.perfectme.bean.theme.xmas.XmasVideoListItemBean
import com.welnolix.perfectme.bean.theme.xmas.getOnlineTitleImgUrl
import com.welnolix.perfectme.databinding.ViewThemeValentineVideoListItemBinding
import com.welnolix.perfectme.theme.ui.xmas.Resumable
import com.welnolix.perfectme.theme.ui.xmas.getRelUrls
import com.bumptech.glide.Glide
import resource.ResourceUrlUtil
import videoplay.VideoPlayController
import videoplay.VideoPlayable

/**
 * Holds one themed section with a two-column grid of video items, playing them one after another
 * in order.
 */
class VideoListHolder(
    view: View,
    onClickTry: (ClickParam) -> Unit,
    onClickBilling: () -> Unit
) : RecyclerView.ViewHolder(view), Resumable {

    private val v = ViewThemeValentineVideoListItemBinding.bind(view)

    private var currentItem: XmasVideoListItemBean? = null

    private val adapter = ListItemAdapter(view.context, onClickTry, ::replay)

    private var items = emptyList<ThemeItem>()

    private val playController = VideoPlayController(
        view.context,
        object : VideoPlayController.Callback {
            override fun getPlayable(tag: String, pos: Int): VideoPlayable? {
                return v.recyclerView.findViewHolderForAdapterPosition(pos) as? VideoPlayable
            }

            override fun getVideoUrl(tag: String, pos: Int): String {
                val item = items[pos]
                return ResourceUrlUtil.getUseFileUrl(item.getRelUrls(item.res))
            }

            override fun getCount(tag: String): Int {
                return items.size
            }

            override fun onPlayEnd(tag: String, pos: Int) {
                // When the last item ends, play() reports no further index, so playback wraps back
                // to the first item.
                if (!advanceTo(pos + 1)) {
                    advanceTo(0)
                }
            }

            override fun getLocalVideoPath(tag: String, pos: Int): String {
                val item = items[pos]
                return item.getLocalPath(item.res)
            }
        },
    )

    /**
     * Whenever the controller reports ready, playback restarts from the first item, whichever tag
     * or position is given.
     */
    private val pageCallback: (String, Int) -> Unit = { _, _ ->
        playController.play(0)
    }

    init {
        v.recyclerView.adapter = adapter
        v.recyclerView.layoutManager = GridLayoutManager(view.context, 2, RecyclerView.VERTICAL, false)
        v.purchaseBtn.setToOpenPurchase(onClickBilling)
        playController.setOnReadyListener(pageCallback)
    }

    fun bind(i: Int, item: XmasVideoListItemBean) {
        this.currentItem = item
        items = item.list
        v.titleText.text = "$i.${item.title.localize()}"
        Glide.with(v.root.context).load(item.getOnlineTitleImgUrl()).into(v.titleBar)
        this.adapter.setItems(items)
        // The purchase button is shown only on the section numbered 1, and only while nothing is
        // purchased.
        if (i == 1 && !BillingState.isPurchased()) {
            v.purchaseBtn.visibility = View.VISIBLE
        } else {
            v.purchaseBtn.visibility = View.GONE
        }

        // Posted so the grid has laid out its item views before the controller looks them up by
        // adapter position.
        itemView.post {
            playController.play(0)
        }
    }

    override fun resume() {
        // Only restarts when idle, so resuming never interrupts a video that is already playing.
        if (!playController.isPlaying()) {
            // 之前没在播放视频
            itemView.post {
                playController.play(0)
            }
        }
    }

    private fun replay(pos: Int) {
        playController.replay(pos)
    }

    private fun advanceTo(index: Int) = playController.play(index)
}
