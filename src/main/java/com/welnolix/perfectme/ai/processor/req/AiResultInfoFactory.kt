package com.welnolix.perfectme.ai.processor.req

import com.welnolix.perfectme.bean.ai.AiResultInfo
import com.welnolix.perfectme.util.BitmapUtil

/**
 * Each path becomes an entry with its image width and height.
 */
fun List<String>.toResultInfos(): List<AiResultInfo> {
    val resultInfos = ArrayList<AiResultInfo>(size)
    for (index in 0 until size) {
        val path = get(index)
        val imageSize = BitmapUtil.getImageSize(path)
        // Lists of one or two paths are never sorted; entries from the third on keep their path
        // order.
        if (index == 2) {
            // Sorts the entries added so far by height before the third one is added
            resultInfos.sortWith { first, second -> first.height.compareTo(second.height) }
        }
        resultInfos.add(AiResultInfo(path, imageSize.width, imageSize.height))
    }
    return resultInfos
}
