/*
 * Wraps a native detection library in a singleton that loads it once, runs every native call on
 * one daemon worker thread, and tracks whether a model is loaded. initNet hands two byte buffers
 * to native Init, first releasing any earlier model unless the same param path is already loaded.
 * detectMole works only after a successful init, and releaseNet frees native state. The public
 * methods are synchronized, so init, detect and release never overlap.
 */
package com.weltetec.moledetect

import android.graphics.Bitmap
import android.util.Log
import com.prilaren.utils.EncryptShaderUtil
import java.util.concurrent.Callable
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors

object YOLOXDetector {
    private const val TAG = "YOLOXDetector"

    private var paramPath: String? = null

    private external fun Init(param: ByteArray, bin: ByteArray): Boolean
    private external fun Detect(bitmap: Bitmap): Array<DetectedObj>
    private external fun Release()

    private val nativeExecutor: ExecutorService = Executors.newSingleThreadExecutor { runnable ->
        Thread(runnable, "YOLOXDetector-native").apply {
            isDaemon = true
            // The factory records its thread so runOnNativeWorker can spot calls already on it and
            // run them inline instead of submitting to itself and blocking forever on get().
            nativeThread = this
        }
    }

    @Volatile
    private var nativeThread: Thread? = null

    @Volatile
    private var initOk = false


    init {
        System.loadLibrary("yolox_detector")
    }


    @JvmStatic
    @Synchronized
    fun detectMole(bitmap: Bitmap?): Array<DetectedObj>? {
        // No model or no bitmap gives null, not an empty array; a native failure is logged and
        // also gives null.
        if (!initOk || bitmap == null) {
            return null
        }
        return runCatching {
            runOnNativeWorker { Detect(bitmap) }
        }.onFailure { error ->
            Log.e(TAG, "detectMole failed", error)
        }.getOrNull()
    }

    @JvmStatic
    @Synchronized
    fun initNet(paramPath: String): Boolean {
        if (initOk && paramPath == this.paramPath) {
            return true
        }

        if (initOk) {
            // A failed Release is ignored, and state is cleared anyway before the new model loads.
            runCatching { runOnNativeWorker { Release() } }
            initOk = false
            this.paramPath = null
        }

        val modelBin = EncryptShaderUtil.instance.getBinFromAsset("detect/model/model.param.bin")
        val parambin = EncryptShaderUtil.instance.getBinFromFullPath(paramPath)
        if (modelBin == null || parambin == null) {
            Log.e(TAG, "initNet model data is null")
            return false
        }

        // A thrown exception becomes false, so initOk stays false and paramPath stays null.
        return runCatching {
            runOnNativeWorker { Init(modelBin, parambin) }
        }.onFailure { error ->
            Log.e(TAG, "initNet failed", error)
        }.getOrDefault(false).also { inited ->
            initOk = inited
            if (inited) {
                this.paramPath = paramPath
            }
        }
    }

    @JvmStatic
    @Synchronized
    fun releaseNet() {
        if (!initOk) {
            return
        }

        runCatching { runOnNativeWorker { Release() } }
            .onFailure { error ->
                Log.e(TAG, "releaseNet failed", error)
            }
        initOk = false
        paramPath = null
    }

    // All native calls run on the single dedicated native thread.
    private fun <T> runOnNativeWorker(block: () -> T): T {
        return if (Thread.currentThread() === nativeThread) {
            block()
        } else {
            // get() blocks the caller until the worker finishes and rethrows block failures
            // wrapped in ExecutionException, which the callers' runCatching catches.
            nativeExecutor.submit(Callable { block() }).get()
        }
    }

}
