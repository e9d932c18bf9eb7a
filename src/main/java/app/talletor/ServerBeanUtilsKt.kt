/*
 * Reports whether a server flag is open, treating failed or empty responses as open.
 */
package app.talletor

import com.prilaren.serviceapi.bean.response.ApiFlagBean
import com.prilaren.serviceapi.bean.response.ServerBean

fun ServerBean.isFlagOpen(): Boolean =
    if (isSuc && data != null) {
        (data!! as ApiFlagBean).isCurOpen()
    } else {
        true
    }
