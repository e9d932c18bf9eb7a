/*
 * Response contract exposing resultCode. Every status flag is computed by passing this bean to a
 * responseutil helper, so implementers supply only the code.
 */
package com.prilaren.serviceapi.bean.response

import responseutil.addProCardLimitError
import responseutil.addProCardRepeated
import responseutil.resultSuc
import responseutil.resultTokenInvalid

interface IResultBean {
    val resultCode: Int

    val isTokenInvalid: Boolean
        get() = resultTokenInvalid(this)

    val isAddProCardRepeated: Boolean
        get() = addProCardRepeated(this)

    val isAddProCardLimitError: Boolean
        get() = addProCardLimitError(this)

    val isSuc: Boolean
        get() = resultSuc(this)
}
