/*
 * Turns a title image name into an online URL by resolving the "theme/ui/" path through
 * ConfigHelper.resolveText, offered both as an extension property and as a plain function.
 */
@file:JvmName("XmasItemBeanKt")

package com.welnolix.perfectme.bean.theme.xmas

import app.util2.ConfigHelper

val XmasItemBean.onlineTitleImgUrl
    get() = ConfigHelper.resolveText("theme/ui/$titleImg")

fun getXmasOnlineTitleImgUrl(titleImg: String) = ConfigHelper.resolveText("theme/ui/$titleImg")
