/*
 * Forwards runnables to ThreadUtil to run on the main thread or a worker thread.
 */
package com.welnolix.perfectme.ktutil

import app.util6.ThreadUtil

fun postToMainThread(runnable: Runnable) {
    ThreadUtil.runOnMain(runnable)
}

fun postToWorkerThread(runnable: Runnable) {
    ThreadUtil.runOnWorker(runnable)
}
