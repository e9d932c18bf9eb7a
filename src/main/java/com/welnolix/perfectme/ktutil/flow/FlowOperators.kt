/*
 * Flow helpers: one collects a flow in the owner's lifecycleScope only while the lifecycle is at
 * least the given state and returns the Job; the other passes the first value and drops any that
 * follow within the threshold.
 */
package com.welnolix.perfectme.ktutil.flow

import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.flowWithLifecycle
import androidx.lifecycle.lifecycleScope
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.flow.launchIn

fun <T> Flow<T>.collectWithLifecycle(lifecycleOwner: LifecycleOwner, state: Lifecycle.State = Lifecycle.State.STARTED) = flowWithLifecycle(lifecycleOwner.lifecycle, state).launchIn(lifecycleOwner.lifecycleScope)

fun <T> Flow<T>.throttleFirst(thresholdMillis: Long): Flow<T> = flow {
    // Starting at zero lets the first value through.
    var lastTime = 0L
    collect {
        val now = System.currentTimeMillis()
        // The comparison is strictly greater: with 300 ms, a value at 1000 passes, 1300 is dropped
        // and 1301 passes.
        if ((now - lastTime) > thresholdMillis) {
            lastTime = now
            emit(it)
        }
    }
}
