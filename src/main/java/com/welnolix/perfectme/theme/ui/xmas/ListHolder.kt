/*
 * Shows one Christmas-themed section: a numbered title, a title image with a fallback picked by
 * section number, a background color, and a serrated badge chosen from this section's color and
 * the previous one's. It also shows a purchase button on section 1 for non-pro users and a list of
 * theme items whose videos play in turn. A PagedVideoPlayer reads the items field through its
 * PageSource. It moves to the next item when one finishes and wraps to the first, and restarts at
 * a tapped position. Playback starts from the first item after each bind, and on resume when
 * nothing is playing.
 */
package com.welnolix.perfectme.theme.ui.xmas

import android.graphics.Color
import android.view.View
import androidx.core.view.isVisible
import androidx.recyclerview.widget.RecyclerView
import com.welnolix.perfectme.data.ProManager
import com.welnolix.perfectme.R
import com.welnolix.perfectme.bean.ClickParam
import com.welnolix.perfectme.bean.theme.ThemeItem
import com.welnolix.perfectme.bean.theme.xmas.XmasItemBean
import com.welnolix.perfectme.bean.theme.xmas.XmasListItemBean
import com.welnolix.perfectme.bean.theme.xmas.onlineTitleImgUrl
import com.welnolix.perfectme.bean.theme.xmas.getXmasOnlineTitleImgUrl
import com.welnolix.perfectme.databinding.ViewThemeXmasListItemBinding
import com.welnolix.perfectme.util.ScreenUtil
import app.preload.PagedVideoPlayer
import app.preload.ViewSupplier
import resource.ResourceUrlUtil
import com.bumptech.glide.Glide
import kotlin.math.ceil

class ListHolder(
    view: View,
    onClickTry: (ClickParam) -> Unit,
    onClickBilling: () -> Unit
) : RecyclerView.ViewHolder(view), Resumable {

    private val v = ViewThemeXmasListItemBinding.bind(view)
    private var currentItem: XmasListItemBean? = null

    private val adapter = XmasListAdapter(view.context, onClickTry, ::replay)

    init {
        v.recyclerView.adapter = adapter
        v.purchaseButton.toOpenPurchase = onClickBilling
    }

    override fun resume() {
        if (!pagerHelper.isPlaying()) {
            // 之前没在播放视频
            itemView.post {
                pagerHelper.tryPlayFrom(0)
            }
        }
    }

    private var items = emptyList<ThemeItem>()

    private val pagerHelper: PagedVideoPlayer = PagedVideoPlayer(
        view.context,
        object : PagedVideoPlayer.PageSource {
            override fun getPageCount(tag: String?): Int {
                return items.size
            }

            override fun getRemoteUrl(tag: String?, pos: Int): String {
                val item = items[pos]
                return ResourceUrlUtil.getUseFileUrl(item.getRelUrls(item.res))
            }

            override fun getLocalPath(tag: String?, pos: Int): String {
                val item = items[pos]
                return item.getLocalPath(item.res)
            }

            override fun getPageView(tag: String?, pos: Int): ViewSupplier? {
                // Resolves the cell through the child view's tag, which must hold the
                // XmasListAdapter.ItemHolder; any other tag, or no child at pos, yields null.
                return v.recyclerView.getChildAtPosition(pos)?.tag as? XmasListAdapter.ItemHolder
            }

            // After the last item the sequence starts again from the first.
            override fun onPageCompleted(tag: String?, pos: Int) {
                if (!pagerHelper.tryPlayFrom(pos + 1)) pagerHelper.tryPlayFrom(0)
            }
        },
    )

    fun bind(i: Int, item: XmasListItemBean, lastItem: XmasItemBean?) {
        this.currentItem = item
        items = item.list
        v.titleText.text = "$i.${item.title.localize()}"
        // An empty titleImg falls back to a shared title image picked through the section number.
        val imgUrl = if (item.titleImg.isEmpty()
        ) {
            getXmasOnlineTitleImgUrl(XmasColorUtil.getTitleIndex(i))
        } else {
            item.onlineTitleImgUrl

        }
        Glide.with(v.root.context).load(imgUrl).into(v.titleBar)

        this.adapter.setItems(items)
        if (i == 1 && !ProManager.isPro()) {
            v.purchaseButton.isVisible = true
        } else {
            v.purchaseButton.isVisible = false
        }

        val bgColor = XmasColorUtil.getBgColor(item, i)
        // When no previous item is given, the previous color equals this one, so the badge is
        // computed from two equal colors.
        val lastBgColor = lastItem?.let { XmasColorUtil.getBgColor(it, i - 1) } ?: bgColor
        // bgColor must be a string Color.parseColor accepts, such as "#RRGGBB", or this throws.
        v.root.setBackgroundColor(Color.parseColor(bgColor))

        val lp = v.recyclerView.layoutParams
        // Height is two items per row, rounded up, at 216dp per row: 5 items give ceil(2.5) = 3
        // rows, so 648dp.
        lp.height = (ceil(item.list.size / 2F).toInt() * ScreenUtil.dpToPx(216))
        v.recyclerView.layoutParams = lp
        updateBadge(XmasColorUtil.getBadge(bgColor, lastBgColor))

        v.recyclerView.requestLayout()

        itemView.post {
            pagerHelper.tryPlayFrom(0)
        }
    }

    private fun updateBadge(type: Int) {
        // Badge type 0 hides the badge, 1 shows the red serrated image, and any other value shows
        // the green one.
        if (type == 0) {
            v.spanGroup.isVisible = false
        } else {
            v.spanGroup.isVisible = true
            if (type == 1) {
                v.spanOne.setImageResource(R.drawable.classify_bg_red_serrated)
            } else {
                v.spanOne.setImageResource(R.drawable.classify_bg_green_serrated)
            }
        }
    }

    private fun replay(pos: Int) {
        pagerHelper.stop()
        pagerHelper.tryPlayFrom(pos)
    }
}
