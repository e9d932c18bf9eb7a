/*
 * Installs a click listener that drops clicks arriving within debounceMillis of the last accepted
 * click on the same view. The accepted time is kept in a view tag.
 */
package app.util2

import android.view.View
import com.welnolix.perfectme.R

/**
 * 全局统一的点击防抖工具
 * 使用方式：textView.setDebouncedClickListener { ... }
 * @param debounceMillis 防抖时间间隔 (毫秒)，默认 300ms
 * @param onClick 点击后的回调
 */
fun View.setDebouncedClickListener(
    debounceMillis: Long = 300L,
    onClick: () -> Unit
) {
    setOnClickListener { view ->
        val tag = view.getTag(R.id.lastClickTimeTag) as Long?
        val lastClickTime = tag
            ?: -1L
        val currentTime = System.currentTimeMillis()
        // With no tag, -1 lets the first click pass. Example: clicks at 1000 ms and 1200 ms with
        // the 300 ms default drop the second, and the stored time stays 1000.
        if (currentTime - lastClickTime < debounceMillis) {
            return@setOnClickListener
        }
        view.setTag(R.id.lastClickTimeTag, currentTime)
        onClick()
    }
}
