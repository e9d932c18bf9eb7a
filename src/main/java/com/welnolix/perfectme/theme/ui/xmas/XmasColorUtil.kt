package com.welnolix.perfectme.theme.ui.xmas

import android.graphics.Color
import com.welnolix.perfectme.bean.theme.xmas.XmasItemBean

/**
 * Colours of the Christmas page's sections: a section's own bgColor, else red and green by turns;
 * where two sections of different colours meet, the lower one shows a serrated edge in the colour
 * of the one above (1 red, 2 green; 0 none).
 */
object XmasColorUtil {
    private const val RED = "#C62F2F"
    private const val GREEN = "#2F7D4A"

    /** The stock title image of section [i], for a section with no title image of its own. */
    fun getTitleIndex(i: Int): String = "title_$i.png"

    fun getBgColor(item: XmasItemBean?, i: Int): String {
        val own = item?.bgColor
        // A section's own non-empty colour wins; otherwise index 1, 3, … is red and 0, 2, … green.
        return if (!own.isNullOrEmpty()) own else if (i % 2 == 1) RED else GREEN
    }

    fun getBadge(bgColor: String, lastBgColor: String): Int {
        // Compared ignoring case, so "#c62f2f" and "#C62F2F" give no edge.
        return if (bgColor.equals(lastBgColor, true)) 0 else getBadgeByColor(lastBgColor)
    }

    fun getBadgeByColor(lastBgColor: String): Int {
        // A malformed colour makes parseColor throw. Red equal to green counts as red (1); RED
        // gives 1, GREEN 2.
        val c = Color.parseColor(lastBgColor)
        return if (Color.red(c) >= Color.green(c)) 1 else 2
    }
}
