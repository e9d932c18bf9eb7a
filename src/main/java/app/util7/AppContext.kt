/*
 * Holds the Application globally. initialize must run before context is read, and it also
 * initialises ToastUtil.
 */
package app.util7

import android.app.Application
import app.util6.ToastUtil

// 单例对象，封装全局 Context
object AppContext {
    @JvmStatic
    lateinit var context: Application

    @JvmStatic
    fun initialize(context: Application) {
        this.context = context
        ToastUtil.init(context)
    }
}
