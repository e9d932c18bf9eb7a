package com.welnolix.perfectme.theme.ui.xmas

import app.storage2.DirectoryManager
import app.util6.ShaderDownloader
import com.welnolix.perfectme.bean.theme.ThemeItem
import java.io.File

/** The url of one of the item's files (its thumb or res) relative to the config host: its theme/res/ folder. */
fun ThemeItem.getRelUrls(name: String?): String = "${ShaderDownloader.appendRegionSuffix("theme/res/")}$name"

/** Where that file is kept once downloaded: the app's "theme" directory. */
fun ThemeItem.getLocalPath(name: String?): String = File(DirectoryManager.getChildFile("theme"), name ?: "").absolutePath
