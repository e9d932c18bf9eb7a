/*
 * Shows one section as a swipeable ViewPager2 banner of videos. It keeps only the entries whose
 * condition passes and whose file exists locally, unless an entry may show while absent. The pager
 * starts near the middle of the Int range, which leaves room to swipe both ways, and the adapter
 * looks up URLs and paths from the raw pager position. A page change stops playback and sets the
 * selected flag; the next scroll state change then plays the current page. Finishing a video
 * advances the pager by one, and bind and resume start playback at the current page.
 */
package com.welnolix.perfectme.theme.ui.xmas

import android.view.View
import androidx.core.view.get
import androidx.core.view.isVisible
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager2.widget.ViewPager2
import com.welnolix.perfectme.R
import com.welnolix.perfectme.bean.theme.xmas.XmasItemBean
import com.welnolix.perfectme.bean.theme.xmas.XmasVideoBannerItemBean
import com.welnolix.perfectme.bean.theme.xmas.XmasVideoItemBean
import com.welnolix.perfectme.bean.theme.xmas.localVideoPath
import com.welnolix.perfectme.bean.theme.xmas.onlineTitleImgUrl
import com.welnolix.perfectme.databinding.ViewThemeXmasBannerItemBinding
import com.welnolix.perfectme.util.ScreenUtil
import app.util6.ConditionParser
import com.bumptech.glide.Glide
import java.io.File
import app.preload.PagedVideoPlayer
import app.preload.ViewSupplier

class VideoBannerHolder(
    view: View,
    private val onClickBanner: (XmasVideoItemBean) -> Unit
) : RecyclerView.ViewHolder(view), Resumable {

    private val v = ViewThemeXmasBannerItemBinding.bind(view)
    private val adapter = XmasVideoBannerAdapter(view.context, onClickBanner)
    /**
     * ViewPager2 hosts its pages in a RecyclerView that is its first child; the padding and
     * animator settings below apply to that RecyclerView.
     */
    private val recyclerView = v.pager[0] as RecyclerView
    private var selected = false

    private val playController: PagedVideoPlayer = PagedVideoPlayer(
        view.context,
        object : PagedVideoPlayer.PageSource {
            override fun getPageView(tag: String?, pos: Int): ViewSupplier? {
                return recyclerView.findViewHolderForAdapterPosition(pos) as? XmasVideoBannerAdapter.VH
            }

            override fun getRemoteUrl(tag: String?, pos: Int): String? {
                return adapter.getVideoUrl(pos)
            }

            override fun getPageCount(tag: String?): Int {
                return adapter.itemCount
            }

            override fun onPageCompleted(tag: String?, pos: Int) {
                v.pager.currentItem = v.pager.currentItem + 1
            }

            override fun getLocalPath(tag: String?, pos: Int): String? {
                return adapter.getLocalVideoPath(pos)
            }
        },
    )

    init {
        v.pager.offscreenPageLimit = 1
        v.pager.adapter = adapter
        recyclerView.clipToPadding = false
        // With clipToPadding off, the 15dp side padding leaves neighbouring pages partly visible
        // at both edges.
        recyclerView.setPadding(ScreenUtil.dp(15), 0, ScreenUtil.dp(15), 0)
        recyclerView.itemAnimator = null
        v.pager.layoutParams = v.pager.layoutParams.apply {
            // For example, at screen width 1080px and density 3: (1080 - 120) / 1.7809523 ≈ 539px,
            // plus 12px gives 551px.
            height = ((ScreenUtil.getScreenWidth() - ScreenUtil.dpToPx(40)) / 1.7809523f + ScreenUtil.dpToPx(4)).toInt()
        }
        v.pager.registerOnPageChangeCallback(object : ViewPager2.OnPageChangeCallback() {
            override fun onPageScrollStateChanged(state: Int) {
                // selected is only ever set to true, so after the first page selection every later
                // scroll state change plays the current page.
                if (selected) {
                    playCurrentItem()
                }
            }

            override fun onPageSelected(position: Int) {
                super.onPageSelected(position)
                adapter.selectIndex = position
                playController.stop()
                selected = true
            }
        })
    }

    private fun filterPlayable(rawList: List<XmasVideoItemBean>): List<XmasVideoItemBean> {
        val list = ArrayList<XmasVideoItemBean>()
        rawList.forEach { item ->
            val checkPass = ConditionParser.evaluate(item.condition)
            if (!checkPass) {
                return@forEach
            }
            // An item whose video is not on disk is kept only when showIfAbsent is set.
            val cond2 = item.showIfAbsent || File(item.localVideoPath).exists()
            if (!cond2) {
                return@forEach
            }
            list += item
        }
        return list
    }

    private fun updateBadge(type: Int) {
        if (type == 0) {
            v.span.isVisible = false
        } else {
            v.span.isVisible = true
            if (type == 1) {
                v.span.setImageResource(R.drawable.classify_bg_red_serrated)
            } else {
                v.span.setImageResource(R.drawable.classify_bg_green_serrated)
            }
        }
    }

    private fun playCurrentItem() {
        playController.tryPlayFrom(v.pager.currentItem)
    }

    override fun resume() {
        if (!playController.isPlaying()) {
            playCurrentItem()
        }
    }

    fun bind(i: Int, item: XmasVideoBannerItemBean, lastItem: XmasItemBean?) {
        val items = filterPlayable(item.list)
        adapter.setItems(items)
        Glide.with(v.root.context).load(item.onlineTitleImgUrl).into(v.titleBar)
        v.titleText.text = "$i.${item.title.localize()}"

        if (v.pager.currentItem == 0 && items.isNotEmpty()) {// 默认选中 起点设置为中间
            // Rounds the middle of the Int range down to a multiple of items.size: for 3 items,
            // 1073741823 / 3 = 357913941, and times 3 gives 1073741823. The check above means a
            // rebind keeps the current page, and an empty list never divides by zero.
            v.pager.setCurrentItem(Int.MAX_VALUE / 2 / items.size * items.size, false)
        }

        // lastItem may be null and is passed through as is; the badge depends only on the previous
        // section's color.
        val lastBgColor = XmasColorUtil.getBgColor(lastItem, i - 1)
        updateBadge(XmasColorUtil.getBadgeByColor(lastBgColor))

        // Posted so the pager has applied the new items and position before the current page's
        // cell is looked up.
        v.pager.post {
            playCurrentItem()
        }
    }
}
