/*
 * Holds an optional list of forbidden channels and an optional condition string, both null by
 * default.
 */
package com.welnolix.perfectme.bean

data class FuncState(val forbiddenChannel: List<String>? = null, val condition: String? = null)
