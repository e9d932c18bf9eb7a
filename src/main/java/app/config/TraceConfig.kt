package app.config

import com.welnolix.perfectme.manager.DeviceLevelManager
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale

/**
 * Settings of the AI cloud server: its address, the app and platform values sent with each
 * request, and the environment flags that pick the upload domain. The host is a setting that
 * points at this machine.
 */
object TraceConfig {
    /**
     * Lets Java callers write TraceConfig.getInstance(), as for a singleton class.
     */
    @JvmStatic
    val instance: TraceConfig
        get() = this

    /** Host of the cloud server. */
    @JvmField
    var traceUrl: String = "http://127.0.0.1:8765"

    /** Host of the image censor service (Baidu's AIP: token and image censor). */
    @JvmField
    var censorUrl: String = "http://127.0.0.1:8765"

    /** Path prefix of the cloud API under [traceUrl]. */
    @JvmField
    var tracePath: String = ""

    /** App name, sent as appId and as the upload sub-directory. */
    @JvmField
    var appName: String = "perfectme"

    /** Platform code sent under "platform"/"pf" (1 = Android). */
    @JvmField
    var maxRetries: Int = 1

    @JvmField
    var overseas: Boolean = false

    @JvmField
    var localServer: Boolean = false

    @JvmField
    var testEnvironment: Boolean = false

    /**
     * Asked of DeviceLevelManager on every read, not cached.
     */
    @JvmStatic
    val deviceLevel: Int
        get() = DeviceLevelManager.getLevel()

    /** Midnight of the current day, local time. */
    @JvmStatic
    val todayStartMillis: Long
        get() = Calendar.getInstance().apply {
            set(Calendar.HOUR_OF_DAY, 0)
            set(Calendar.MINUTE, 0)
            set(Calendar.SECOND, 0)
            set(Calendar.MILLISECOND, 0)
        }.timeInMillis

    /**
     * A new formatter is made on each call because SimpleDateFormat is not thread-safe; Locale.US
     * keeps the digits ASCII.
     */
    @JvmStatic
    fun getCurrentDate(): String = SimpleDateFormat("yyyy-MM-dd", Locale.US).format(Date())

    @JvmStatic
    fun isOverseas(): Boolean = overseas

    @JvmStatic
    fun isLocalServer(): Boolean = localServer

    @JvmStatic
    fun isTestEnvironment(): Boolean = testEnvironment

    /** Upload address used when the server gives no upload domain. */
    @JvmStatic
    fun getUploadUrl(): String = traceUrl + tracePath + "/"

    /** -1 none, 0 waiting, 1 processing; other values are shown as numbers. */
    fun describeTaskState(state: Int): String = when (state) {
        -1 -> "none"
        0 -> "waiting"
        1 -> "processing"
        else -> state.toString()
    }
}
