package com.welnolix.perfectme.theme.ui.newyear

import android.view.View
import androidx.core.view.isVisible
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import billing.VipManager
import com.welnolix.perfectme.bean.ClickParam
import com.welnolix.perfectme.bean.theme.ThemeItem
import com.welnolix.perfectme.bean.theme.xmas.XmasVideoListItemBean
import com.welnolix.perfectme.bean.theme.xmas.getOnlineTitleImgUrl
import com.welnolix.perfectme.databinding.ViewThemeNewyearVideoListItemBinding
import com.welnolix.perfectme.theme.ui.xmas.Resumable
import com.welnolix.perfectme.theme.ui.xmas.getRelUrls
import com.bumptech.glide.Glide
import player.VideoContainer
import player.VideoListPlayer
import resource.ResourceUrlUtil

/**
 * Grid row of two video columns. The row's videos play in turn and loop back to the first after
 * the last.
 */
class VideoListHolder(
    view: View,
    onClickTry: (ClickParam) -> Unit,
    onClickBilling: () -> Unit
) : RecyclerView.ViewHolder(view), Resumable {
    private val binding = ViewThemeNewyearVideoListItemBinding.bind(view)
    private val adapter = ListItemAdapter(view.context, onClickTry, ::replay)
    private val player: VideoListPlayer
    private var items: List<ThemeItem> = emptyList()

    private var currentItem: XmasVideoListItemBean? = null

    init {
        val callback = object : VideoListPlayer.Callback {
            override fun getVideoView(tag: String, pos: Int): VideoContainer? {
                return binding.recycler.findViewHolderForAdapterPosition(pos) as? VideoContainer
            }

            override fun getVideoUrl(tag: String, pos: Int): String {
                // pos indexes items directly, with no endless mapping, so it must be below
                // items.size.
                return items[pos].let { ResourceUrlUtil.getUseFileUrl(it.getRelUrls(it.res)) }
            }

            override fun getCount(tag: String): Int = items.size

            override fun onComplete(tag: String, pos: Int) {
                // play returns false past the end of the list, which wraps playback to the first
                // item.
                if (!playAt(pos + 1)) playAt(0)
            }

            override fun getLocalPath(tag: String, pos: Int): String {
                return items[pos].let { it.getLocalPath(it.res) }
            }
        }
        player = VideoListPlayer(view.context, callback)
        // Any listener event restarts the list from the first video.
        val videoListener: (String, Int) -> Unit = { _, _ -> player.play(0) }
        binding.recycler.adapter = adapter
        binding.recycler.layoutManager = GridLayoutManager(view.context, 2, RecyclerView.VERTICAL, false)
        binding.purchaseBtn.setToOpenPurchase(onClickBilling)
        player.setListener(videoListener)
    }

    private fun replay(i: Int) {
        player.replay(i)
    }

    private fun playAt(pos: Int): Boolean {
        return player.play(pos)
    }

    override fun resume() {
        // Posted so the grid has laid out its holders before the player looks one up.
        if (!player.isPlaying()) itemView.post { playAt(0) }
    }

    fun bind(i: Int, item: XmasVideoListItemBean) {
        currentItem = item
        items = item.list
        binding.title.text = "$i." + item.title.localize()
        Glide.with(binding.root.context).load(item.getOnlineTitleImgUrl())
            .into(binding.titleBar)
        adapter.setItems(items)
        // The purchase button appears only on the row numbered 1, and only for users without VIP.
        binding.purchaseBtn.isVisible = i == 1 && !VipManager.isVip()
        itemView.post { playAt(0) }
    }
}
