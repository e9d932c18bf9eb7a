/*
 * Data class wrapping a map from string keys to FuncState values.
 */
package com.welnolix.perfectme.bean.ai.func

import com.welnolix.perfectme.bean.FuncState

data class AiFuncStates(val stateMap: Map<String, FuncState>)
