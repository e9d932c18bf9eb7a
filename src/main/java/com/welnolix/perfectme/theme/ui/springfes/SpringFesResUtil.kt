package com.welnolix.perfectme.theme.ui.springfes

import com.welnolix.perfectme.bean.theme.ThemeItem
import com.welnolix.perfectme.theme.ui.xmas.getLocalPath
import com.welnolix.perfectme.theme.ui.xmas.getRelUrls
import resource.ResourceUrlUtil
import java.io.File

object SpringFesResUtil {

    /** The downloaded file of the item's thumb or res when it is there, else its url on the config host. */
    fun getResPath(item: ThemeItem, name: String?): String {
        val local = item.getLocalPath(name)
        // A file not yet downloaded, or a directory, fails isFile, so the item's remote url is
        // used instead.
        return if (File(local).isFile) local else ResourceUrlUtil.getUseFileUrl(item.getRelUrls(name))
    }
}
