@file:JvmName("ResponseUtil")

package responseutil

import com.prilaren.serviceapi.bean.response.IResultBean

/** Result codes of the AI cloud API; 100 is success, the rest are the failures callers tell apart. */
const val RESULT_SUC = 100
const val RESULT_TOKEN_INVALID = -104
const val RESULT_PRO_CARD_REPEATED = -105
const val RESULT_PRO_CARD_LIMIT = -106

fun resultSuc(bean: IResultBean): Boolean = bean.resultCode == RESULT_SUC

fun resultTokenInvalid(bean: IResultBean): Boolean = bean.resultCode == RESULT_TOKEN_INVALID

fun addProCardRepeated(bean: IResultBean): Boolean = bean.resultCode == RESULT_PRO_CARD_REPEATED

fun addProCardLimitError(bean: IResultBean): Boolean = bean.resultCode == RESULT_PRO_CARD_LIMIT
