/*
 * Holds AiFuncTab and AiFuncFragment lists, both empty by default.
 */
package com.welnolix.perfectme.bean.ai.func

import com.welnolix.perfectme.activity.ai.func.AiFuncFragment

class AiFuncGroup(
    val tabs: List<AiFuncTab> = ArrayList(),
    val fragments: List<AiFuncFragment> = ArrayList()
)
