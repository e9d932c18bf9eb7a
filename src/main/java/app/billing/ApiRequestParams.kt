package app.billing

import app.util7.JsonUtils.toJson
import com.prilaren.serviceapi.bean.response.GPPurchaseFrontendInfo

/**
 * Request fields built from billing data.
 */
object ApiRequestParams {

    /** The purchase as one JSON string, sent under "gpd". */
    @JvmStatic
    fun toGpdString(info: GPPurchaseFrontendInfo): String = info.toJson()
}
