/*
 * Copies text to the system clipboard as a plain-text clip whose label is read from an app string
 * resource.
 */
package app.util2

import android.content.ClipData
import android.content.ClipboardManager
import com.welnolix.perfectme.MyApplication

object ClipboardHelper {
    fun copyText(text: String?) {
        val clipboardManager = MyApplication.appContext.getSystemService("clipboard") as ClipboardManager
        clipboardManager.setPrimaryClip(ClipData.newPlainText(MyApplication.appContext.getString(2131886362), text))
    }
}
