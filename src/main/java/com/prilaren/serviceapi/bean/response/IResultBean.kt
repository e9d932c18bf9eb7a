package com.prilaren.serviceapi.bean.response

import responseutil.addProCardLimitError
import responseutil.addProCardRepeated
import responseutil.resultSuc
import responseutil.resultTokenInvalid

/**
 * All result checks are delegated to the responseutil helpers, so the meaning of each resultCode
 * is defined there, not here.
 */
interface IResultBean {
    val resultCode: Int

    fun isTokenInvalid(): Boolean {
        return resultTokenInvalid(this)
    }

    fun isAddProCardRepeated(): Boolean {
        return addProCardRepeated(this)
    }

    fun isAddProCardLimitError(): Boolean {
        return addProCardLimitError(this)
    }

    fun isSuc(): Boolean {
        return resultSuc(this)
    }
}
