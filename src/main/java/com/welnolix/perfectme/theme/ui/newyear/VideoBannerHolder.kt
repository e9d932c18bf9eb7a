/*
 * Hosts one titled section whose ViewPager2 loops banner videos endlessly and plays them through a
 * PagedVideoPlayer. bind filters the list to playable items, loads it into
 * NewYearVideoBannerAdapter, centres a fresh pager in the endless range and posts a play request.
 * The player calls back through PageSource for each page's view, URLs and paths by raw position.
 * When a video finishes, the pager advances one page. The page-change callback then records the
 * selection and stops playback, and the next scroll-state change restarts play at the current
 * page.
 */
package com.welnolix.perfectme.theme.ui.newyear

import android.view.View
import androidx.core.view.get
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager2.widget.ViewPager2
import com.welnolix.perfectme.bean.theme.xmas.XmasVideoBannerItemBean
import com.welnolix.perfectme.bean.theme.xmas.XmasVideoItemBean
import com.welnolix.perfectme.bean.theme.xmas.localVideoPath
import com.welnolix.perfectme.bean.theme.xmas.onlineTitleImgUrl
import com.welnolix.perfectme.databinding.ViewThemeNewyearBannerItemBinding
import com.welnolix.perfectme.util.ScreenUtil
import com.welnolix.perfectme.theme.ui.xmas.Resumable
import app.util6.ConditionParser
import com.bumptech.glide.Glide
import java.io.File
import app.preload.PagedVideoPlayer
import app.preload.ViewSupplier

class VideoBannerHolder(
    view: View,
    private val onClickBanner: (XmasVideoItemBean) -> Unit
) : RecyclerView.ViewHolder(view), Resumable {
    private val binding = ViewThemeNewyearBannerItemBinding.bind(view)
    private val adapter = NewYearVideoBannerAdapter(view.context, onClickBanner)
    /**
     * The first child of a ViewPager2 is its internal RecyclerView. Reaching it lets this class
     * set padding and look up page holders by position.
     */
    private val recycler = (binding.pager[0] as RecyclerView)
    private val player: PagedVideoPlayer

    init {
        binding.pager.offscreenPageLimit = 1
        binding.pager.adapter = adapter
        recycler.clipToPadding = false
        // Horizontal padding with clipToPadding off lets neighbouring pages show 15dp on each
        // side.
        recycler.setPadding(ScreenUtil.dp(15), 0, ScreenUtil.dp(15), 0)
        recycler.itemAnimator = null
        binding.pager.layoutParams = binding.pager.layoutParams.also {
            // The height follows the page width. For example, on a 1080px screen at 3px per dp:
            // (1080 − 120) / 1.7809523 ≈ 539, plus 12 gives 551px.
            it.height = ((ScreenUtil.getScreenWidth() - ScreenUtil.dp(40)) / 1.7809523f + ScreenUtil.dp(4)).toInt()
        }
        player = PagedVideoPlayer(view.context, object : PagedVideoPlayer.PageSource {
            override fun getPageView(tag: String?, pos: Int): ViewSupplier? {
                // Null when the page has no attached holder, since
                // findViewHolderForAdapterPosition only finds laid-out holders.
                return recycler.findViewHolderForAdapterPosition(pos) as? NewYearVideoBannerAdapter.VH
            }

            override fun getRemoteUrl(tag: String?, pos: Int): String = adapter.videoUrl(pos)

            override fun getPageCount(tag: String?): Int = adapter.itemCount

            override fun onPageCompleted(tag: String?, pos: Int) {
                // Moves to the next raw page. In the endless range this wraps around the list
                // instead of stopping at its end.
                binding.pager.currentItem += 1
            }

            override fun getLocalPath(tag: String?, pos: Int): String = adapter.localPath(pos)
        })
        binding.pager.registerOnPageChangeCallback(object : ViewPager2.OnPageChangeCallback() {
            // Set on the first selection and never cleared, so scroll-state changes before any
            // page is selected do not start playback.
            private var pageSelected = false

            override fun onPageScrollStateChanged(state: Int) {
                // Once set, every scroll-state change, including the settle after a swipe, tries
                // to play the page the pager now rests on.
                if (pageSelected) scrollToCurrent()
            }
            override fun onPageSelected(position: Int) {
                super.onPageSelected(position)
                adapter.selectIndex = position
                // Stops the previous page's video immediately; the new page starts only from the
                // scroll-state callback.
                player.stop()
                pageSelected = true
            }
        })
    }

    private fun filterPlayable(list: List<XmasVideoItemBean>): List<XmasVideoItemBean> {
        return list.filter {
            // Keeps items whose condition evaluates true and that either may show without a local
            // file or already have one on disk.
            ConditionParser.evaluate(it.condition) && (it.showIfAbsent || File(it.localVideoPath).exists())
        }
    }

    private fun scrollToCurrent() {
        player.tryPlayFrom(binding.pager.currentItem)
    }

    fun bind(i: Int, xmasVideoItemBean: XmasVideoBannerItemBean) {
        val list = filterPlayable(xmasVideoItemBean.list)
        adapter.setItems(list)
        Glide.with(binding.root.context).load(xmasVideoItemBean.onlineTitleImgUrl)
            .into(binding.titleBar)
        binding.title.text = "$i." + xmasVideoItemBean.title.localize()
        // Runs only while the pager sits at item 0, so a rebind keeps the user's current page.
        if (binding.pager.currentItem == 0 && list.isNotEmpty()) {
            // Start in the middle of the endless range, aligned to the first item
            val step = list.size
            // With 3 items: Int.MAX_VALUE / 2 = 1073741823, / 3 = 357913941, × 3 = 1073741823.
            binding.pager.setCurrentItem(Int.MAX_VALUE / 2 / step * step, false)
        }
        // Posted so the pager has laid out the new pages before the player looks up the current
        // one.
        binding.pager.post { scrollToCurrent() }
    }

    override fun resume() {
        if (!player.isPlaying()) {
            scrollToCurrent()
        }
    }
}
