/*
 * Turns a view's clicks into a flow that lets through at most one click per 300 ms and runs
 * onClick for each one; nothing happens until the flow is collected.
 */
package com.welnolix.perfectme.ktutil.flow

import android.view.View
import kotlinx.coroutines.channels.awaitClose
import kotlinx.coroutines.flow.callbackFlow
import kotlinx.coroutines.flow.onEach

fun View.clickableFlow(onClick: suspend (View) -> Unit) = callbackFlow {
    setOnClickListener {
        trySend(it)
    }
    awaitClose()
}
    .throttleFirst(300)
    .onEach(onClick)
