@file:JvmName("XmasItemBeanKt")

package com.welnolix.perfectme.bean.theme.xmas

import app.util2.ConfigHelper

/**
 * Same path as getXmasOnlineTitleImgUrl; keep the "theme/ui/" prefix in step between the two.
 */
val XmasItemBean.onlineTitleImgUrl
    get() = ConfigHelper.getUseFileUrl("theme/ui/$titleImg")

fun getXmasOnlineTitleImgUrl(titleImg: String) = ConfigHelper.getUseFileUrl("theme/ui/$titleImg")
