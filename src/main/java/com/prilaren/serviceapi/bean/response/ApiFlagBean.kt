/*
 * Lets flag beans report per-region openness; isCurOpen passes itself to curOpen.
 */
package com.prilaren.serviceapi.bean.response

import responseutil.curOpen

interface ApiFlagBean {
    fun isGpOpen(): Boolean
    fun isCnOpen(): Boolean
    fun isCurOpen(): Boolean {
        return curOpen(this)
    }
}
