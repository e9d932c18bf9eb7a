/*
 * Extension helpers that add device headers: the network type and device model on a multipart
 * request, and the default locale's country code plus TraceConfig.deviceLevel on any header
 * builder.
 */
package app.network

import android.os.Build
import app.api.HeaderBuilder
import app.util7.NetworkUtils
import app.config.TraceConfig
import java.util.Locale

inline fun MultipartRequest.addNetworkInfo() {
    val nwt = NetworkUtils.getNetworkType()
    this.addHeader("NWT", nwt)

    val deviceModel = Build.MODEL
    this.addHeader("DEVICEMODEL", deviceModel)
}

inline fun HeaderBuilder.addLocaleInfo() {
    val locale: String = Locale.getDefault().country
    this.addHeader("LOCALE", locale)
    this.addHeader("PLATFORM", TraceConfig.deviceLevel.toString())
}
