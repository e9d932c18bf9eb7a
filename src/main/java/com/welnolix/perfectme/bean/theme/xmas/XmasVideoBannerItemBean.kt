/*
 * Section item that Jackson builds for "type" "video_banner", holding XmasVideoItemBean entries in
 * a MutableList that can be edited in place or replaced.
 */
package com.welnolix.perfectme.bean.theme.xmas

import com.welnolix.perfectme.bean.Localizable

data class XmasVideoBannerItemBean(
    override val id: String,
    override val title: Localizable,
    override val className: Localizable,
    override val titleImg: String,
    override val bgColor: String,
    override val spanType: Int,
    var list: MutableList<XmasVideoItemBean>
) : XmasItemBean
