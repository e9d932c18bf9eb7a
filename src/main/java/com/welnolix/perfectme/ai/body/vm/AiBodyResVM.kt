/*
 * Shares the result-screen mode as an Int: mode reads and writes a StateFlow starting at 0, and
 * modeFlow exposes it read-only to collectors.
 */
package com.welnolix.perfectme.ai.body.vm

import androidx.lifecycle.ViewModel
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow

class AiBodyResVM : ViewModel() {

    private val mutableMode = MutableStateFlow(0)

    var mode: Int
        get() = mutableMode.value
        set(value) {
            mutableMode.value = value
        }

    val modeFlow: Flow<Int> get() = mutableMode

}
