/*
 * Holds one image that another app shared into this one, and turns it into an editing session.
 * captureSharedIntent records the stream Uri and MIME type from an incoming send intent.
 * runWhenLoaded then decodes that Uri into sharedBitmap before running a callback, after which
 * openEditorWithShared hands the bitmap to EditHistory and opens the editor. importSharedPhoto is
 * a one-step path: it decodes off the main thread itself and opens the editor without using
 * sharedBitmap. The three fields are process-wide state shared across activities, and they are
 * cleared once an import has been launched.
 */
package com.welnolix.perfectme.share

import android.content.Intent
import android.graphics.Bitmap
import android.net.Uri
import android.os.Build
import androidx.activity.ComponentActivity
import androidx.lifecycle.lifecycleScope
import app.util6.PerfectMeSettings
import app.util6.ToastUtil
import com.welnolix.perfectme.activity.CoreActivity
import com.welnolix.perfectme.activity.MainActivity
import com.welnolix.perfectme.data.EditHistory
import com.welnolix.perfectme.ktutil.postToMainThread
import com.welnolix.perfectme.ktutil.postToWorkerThread
import com.welnolix.perfectme.util.BitmapUtils
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * @Des 外部分享图，自动导入应用
 */
object SharedImageHolder {

    private var sharedUri: Uri? = null
    private var sharedMimeType: String? = null
    private var sharedBitmap: Bitmap? = null

    @Suppress("DEPRECATION")
    private fun getStreamUri(intent: Intent, name: String): Uri? {
        // From API 33 on, the typed getParcelableExtra overload is used; older releases only have
        // the untyped one, hence the deprecation suppression above.
        return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            intent.getParcelableExtra<Uri?>(name, Uri::class.java)
        } else {
           intent.getParcelableExtra<Uri?>(name)
        }
    }

    private fun loadBitmapThenRun(
        activity: ComponentActivity,
        uri: Uri,
        runnable: () -> Unit
    ) {
        // Runs inside the block that runWhenLoaded posts to the main thread, so decoding happens
        // there; a failed decode gives null, which is stored as is.
        val bm = BitmapUtils.decodeUri(activity, uri)
        postToWorkerThread { setBitmapAndRun(bm, runnable) }
    }

    private fun setBitmapAndRun(bitmap: Bitmap?, runnable: () -> Unit) {
        sharedBitmap = bitmap
        runnable()
    }

    /**
     * @Des 捕获外部分享的 Uri
     */
    fun captureSharedIntent(intent: Intent) {
        // Only ACTION_SEND intents are captured; any other action, a missing stream or a non-image
        // type leaves the values captured earlier unchanged.
        if (intent.action == Intent.ACTION_SEND) {
            getStreamUri(intent, Intent.EXTRA_STREAM)?.let { uri ->
                val type = intent.type?.takeIf { it.isNotEmpty() }
                if (type != null && type.startsWith("image")) {
                    sharedMimeType = type
                    sharedUri = uri
                }
            }
        }
    }

    /**
     * @Des 预加载共享图片到内存中
     */
    fun runWhenLoaded(activity: ComponentActivity, runnable: () -> Unit) {
        val uri = sharedUri
        // With nothing captured, the callback runs at once on the caller's thread, so callers can
        // always use this as the gate before their normal start-up.
        if (uri == null) {
            runnable()
            return
        }

        postToMainThread {
            loadBitmapThenRun(activity, uri, runnable)
        }
    }

    /**
     * @Des 跳转到编辑界面
     */
    fun openEditorWithShared(activity: ComponentActivity): Boolean {
        // Both values are required; if either is missing, nothing is touched and the caller keeps
        // its own flow.
        val bitmap = sharedBitmap ?: return false
        val uri = sharedUri ?: return false
        EditHistory.getInstance().reset()
        EditHistory.getInstance().loadBitmap(bitmap)
        PerfectMeSettings.getInstance().setLastPath(uri.path)
        MainActivity.start(activity)
        activity.startActivity(Intent(activity, CoreActivity::class.java))
        activity.finish()
        // Cleared only after the editor is launched, so a later send intent starts from empty
        // state.
        sharedUri = null
        sharedMimeType = null
        sharedBitmap = null
        return true
    }

    /**
     * @Des 异步加载共享图片并跳转到编辑界面
     */
    fun importSharedPhoto(activity: ComponentActivity): Boolean {
        val uri = sharedUri ?: return false
        activity.lifecycleScope.launch {
            val bitmap = withContext(Dispatchers.IO) {
                BitmapUtils.decodeUri(activity, uri)
            }
            // A null decode sends the user back to the main screen instead of into an empty
            // editor.
            if (bitmap == null) {
                ToastUtil.showText("Photo not find")
                MainActivity.start(activity)
                activity.finish()
                return@launch
            }

            EditHistory.getInstance().reset()
            EditHistory.getInstance().loadBitmap(bitmap)
            PerfectMeSettings.getInstance().setLastPath(uri.path)
            MainActivity.start(activity)
            activity.startActivity(Intent(activity, CoreActivity::class.java))
            activity.finish()
        }

        // Runs right after the coroutine is launched, before decoding finishes; the coroutine
        // works on its local uri, so clearing here does not affect it.
        sharedUri = null
        sharedMimeType = null
        return true
    }

}
