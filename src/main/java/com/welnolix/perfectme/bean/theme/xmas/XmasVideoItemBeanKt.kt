/*
 * Derives where a video entry's files live: locally under DirectoryManager's "theme" directory,
 * and online from "theme/res/" paths resolved by ConfigHelper.
 */
@file:JvmName("XmasVideoItemBeanKt")

package com.welnolix.perfectme.bean.theme.xmas

import app.storage2.DirectoryManager
import app.util2.ConfigHelper
import app.util6.ShaderDownloader
import java.io.File

val XmasVideoItemBean.localVideoPath: String
    get() = File(DirectoryManager.getChildFile("theme"), res).absolutePath

/**
 * The URL prefix gets ShaderDownloader's region suffix, so thumbUrl and videoUrl differ only in
 * appending thumb or res.
 */
val XmasVideoItemBean.thumbUrl: String
    get() = ConfigHelper.resolveText("${ShaderDownloader.appendRegionSuffix("theme/res/")}$thumb")

val XmasVideoItemBean.videoUrl: String
    get() = ConfigHelper.resolveText("${ShaderDownloader.appendRegionSuffix("theme/res/")}$res")
