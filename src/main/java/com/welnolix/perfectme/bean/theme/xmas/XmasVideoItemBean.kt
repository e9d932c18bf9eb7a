/*
 * One video entry: res names the video file, thumb its preview image and to the click target, with
 * an optional condition and a showIfAbsent flag.
 */
package com.welnolix.perfectme.bean.theme.xmas

import com.welnolix.perfectme.bean.ClickParam
import com.welnolix.perfectme.bean.Localizable

data class XmasVideoItemBean(
    var id: String,
    var name: Localizable,
    var thumb: String,
    var res: String,
    var to: ClickParam,
    var condition: String? = null,
    var showIfAbsent: Boolean = true
)
