package com.welnolix.perfectme.theme

import android.widget.TextView
import app.util6.ShaderDownloader
import com.welnolix.perfectme.bean.theme.ThemeItem
import com.welnolix.perfectme.bean.theme.halloween.HalloweenConfig
import com.welnolix.perfectme.bean.theme.halloween.HalloweenGroup
import com.welnolix.perfectme.theme.ui.xmas.getLocalPath
import resource.ResourceUrlUtil
import java.io.File

/**
 * Resource names and titles of the Halloween page's rows: its images and videos are files in the
 * config host's theme/res/ folder, like the other festival pages' items.
 */

/** The full url of a theme/res/ file (an item's thumb, res or the banner). */
fun String?.toImageUrl(): String = ResourceUrlUtil.getUseFileUrl("${ShaderDownloader.appendRegionSuffix("theme/res/")}${orEmpty()}")

/** The full url of an item's thumb or video. */
fun String?.thumb(): String = toImageUrl()

/** Where the item's video (its res) is kept once downloaded. */
fun ThemeItem.file(): File = File(getLocalPath(res))

/**
 * The banner's full url, built the same way as an item's thumb from its file name.
 */
fun bannerUrl(src: String): String = src.toImageUrl()

/** The banner's width over its height; 1 when the config gives no size. */
fun bannerRatio(config: HalloweenConfig): Float {
    val size = config.banner?.size ?: return 1f
    // Both sides must be positive, so a zero or missing side gives 1 instead of a division by
    // zero; 1080 by 540 gives 2.
    return if (size.w > 0 && size.h > 0) size.w / size.h else 1f
}

/** The group's name as its row title. */
fun bindTitle(group: HalloweenGroup, view: TextView) {
    // A group with no name sets null text, which the TextView shows as empty.
    view.text = group.name?.localize()
}

fun HalloweenGroup.bindTitleName(view: TextView) = bindTitle(this, view)

/** The group's 1-based place on the page, two digits ("01"). */
fun bindTitleNum(group: HalloweenGroup, view: TextView) {
    // Index 1 gives "01"; 12 stays "12", and 123 keeps all three digits.
    view.text = String.format("%02d", group.index)
}

/**
 * Renamed for the JVM because this extension and the top-level bindTitleNum both compile to a
 * static method taking (HalloweenGroup, TextView).
 */
@JvmName("bindGroupTitleNum")
fun HalloweenGroup.bindTitleNum(view: TextView) = bindTitleNum(this, view)
