package app.util6

import com.welnolix.perfectme.billing.NetworkChecker

/** The AI screens' online check: the device's active network, as [NetworkChecker] reads it. */
object NetworkUtil {
    @JvmStatic
    fun isNetworkAvailable(): Boolean = NetworkChecker.getInstance().isConnected

    @JvmStatic
    fun isConnected(): Boolean = isNetworkAvailable()
}
