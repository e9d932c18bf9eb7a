/*
 * Feeds a ViewPager2 with one fragment per AiFuncTab. All fragments are built once, at
 * construction, by AiFuncTabs.createFragments. createFragment and getFragment return those same
 * instances, so callers can reach a page's fragment by position.
 */
package com.welnolix.perfectme.adapter.ai

import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.Fragment
import androidx.viewpager2.adapter.FragmentStateAdapter
import com.welnolix.perfectme.ai.aifunc.AiFuncTabs
import com.welnolix.perfectme.bean.ai.func.AiFuncTab

/**
 * AI 功能页的多 TAB 适配器。
 */
class AiFuncFragmentAdapter(
    activity: AppCompatActivity,
    tabs: List<AiFuncTab>,
) : FragmentStateAdapter(activity) {

    // 每个 TAB 对应一个固定的 fragment 实例，切换时复用
    private val fragments: List<Fragment> = AiFuncTabs.createFragments(tabs)

    /**
     * The position must fall inside the list built at construction; otherwise indexing throws.
     */
    fun getFragment(position: Int): Fragment = fragments[position]

    override fun getItemCount(): Int = fragments.size

    override fun createFragment(position: Int) = fragments[position]
}
