package com.welnolix.perfectme.theme.halloween

import com.welnolix.perfectme.bean.theme.ThemeItem

/**
 * Clicks of the Halloween page's kind-2 row: its replay icon, and the item its list snapped to.
 */
interface Kind2ClickListener {
    /**
     * The replay icon's tap, with that icon's item.
     */
    fun onItemCallback(item: ThemeItem)

    fun onItemSnapped(item: ThemeItem)
}
