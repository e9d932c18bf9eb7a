package com.welnolix.perfectme.theme.ui.springfes

import android.view.View
import androidx.core.view.isGone
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import billing.PurchaseManager
import com.welnolix.perfectme.bean.ClickParam
import com.welnolix.perfectme.bean.theme.ThemeItem
import com.welnolix.perfectme.bean.theme.xmas.XmasVideoListItemBean
import com.welnolix.perfectme.bean.theme.xmas.getOnlineTitleImgUrl
import com.welnolix.perfectme.databinding.ViewThemeSpringFesVideoListItemBinding
import com.welnolix.perfectme.theme.ui.xmas.Resumable
import com.welnolix.perfectme.theme.ui.xmas.getRelUrls
import com.bumptech.glide.Glide
import player.VideoContainer
import player.VideoPlayController
import resource.getUseFileUrl

/**
 * Plays the bean's videos in a two-column grid one after another, restarting from the first when
 * the last one ends.
 */
class VideoListHolder(view: View, onClickTry: (ClickParam) -> Unit, onClickBilling: () -> Unit) : RecyclerView.ViewHolder(view), Resumable {
    private var bean: XmasVideoListItemBean? = null
    private val binding = ViewThemeSpringFesVideoListItemBinding.bind(view)
    private var items = listOf<ThemeItem>()
    /**
     * Any player event restarts playback from the first item; the event's string and number are
     * ignored.
     */
    private var onReplay: (String, Int) -> Unit = { _, _ -> replayFront() }

    private val adapter = ListItemAdapter(view.context, onClickTry) { replay(it) }
    private val player = VideoPlayController(view.context, object : VideoPlayController.Callback {
        override fun getCount(tag: String): Int {
            return items.size
        }

        override fun getVideoUrl(tag: String, pos: Int): String {
            // pos must be a valid index into items, which bindItem replaces with the bound bean's
            // list.
            val item = items[pos]
            val videoPath = getUseFileUrl(item.getRelUrls(item.res))
            return videoPath
        }

        override fun getFilePath(tag: String, pos: Int): String {
            val item = items[pos]
            val localPath = item.getLocalPath(item.res)
            return localPath
        }

        override fun getContainer(tag: String, pos: Int): VideoContainer? {
            // Returns null while the cell at pos is not laid out or does not implement
            // VideoContainer.
            return binding.recycler.findViewHolderForAdapterPosition(pos) as? VideoContainer
        }

        // When play(pos + 1) returns false, playback wraps to the first item.
        override fun onPlayEnd(tag: String, pos: Int) {
            // Advance to the next item, wrapping around to the first one.
            if (!playAt(pos + 1)) playAt(0)
        }
    })

    init {
        binding.recycler.adapter = adapter
        binding.recycler.layoutManager = GridLayoutManager(view.context, 2, RecyclerView.VERTICAL, false)
        binding.purchaseBtn.setToOpenPurchase(onClickBilling)

        player.setOnEventListener(onReplay)
    }

    private fun replay(index: Int) = player.playFrom(index)
    private fun replayFront() = player.play(0)

    private fun playAt(index: Int) = player.play(index)

    /**
     * Only restarts when nothing is playing, so a running video keeps going.
     */
    override fun resume() {
        if (!player.isPlaying()) {
            itemView.post {
                player.play(0)
            }
        }
    }

    fun bindItem(position: Int, bean: XmasVideoListItemBean) {
        this.bean = bean
        items = bean.list
        binding.title.text = "$position." + bean.title.localize()
        Glide.with(binding.root.context).load(getOnlineTitleImgUrl(bean)).into(binding.titleBar)
        adapter.items = items
        // The purchase button is shown only on the item numbered 1, and never for VIP users.
        binding.purchaseBtn.isGone = position != 1 || PurchaseManager.isVip()
        // Posted so the grid has laid out its cells before getContainer looks them up.
        itemView.post { player.play(0) }
    }
}
