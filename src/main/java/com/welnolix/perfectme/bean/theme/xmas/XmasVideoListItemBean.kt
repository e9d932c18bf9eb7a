/*
 * Section item that Jackson builds for "type" "video_list". It has the same fields as
 * XmasListItemBean, a ThemeItem list and a show flag, and differs only in its JSON type name.
 */
package com.welnolix.perfectme.bean.theme.xmas

import com.welnolix.perfectme.bean.Localizable
import com.welnolix.perfectme.bean.theme.ThemeItem

data class XmasVideoListItemBean(
    override val id: String,
    override val title: Localizable,
    override val className: Localizable,
    override val titleImg: String,
    override val bgColor: String,
    override val spanType: Int,
    var list: List<ThemeItem>,
    val show: Boolean
) : XmasItemBean
