/*
 * Keeps an enable flag and stub request methods; isSupported always yields false because request()
 * always returns false.
 */
package activity.guard

import android.content.Context
import com.welnolix.video.activity.BasicsActivity

object ActivityGuard {

    private val entries = LinkedHashSet<Any>()

    private var enabled = true

    fun isSupported() = enabled && request()

    fun prepare(context: Context) = Unit

    fun request() = false

    fun request(activity: BasicsActivity, listener: AdListener) = Unit


}
