/*
 * Groups task results under string keys, each holding one ToonTaskResBean.
 */
package com.welnolix.perfectme.bean.ai.toon

data class ToonTaskGroupResBean(
    val results: Map<String, ToonTaskResBean>
)
