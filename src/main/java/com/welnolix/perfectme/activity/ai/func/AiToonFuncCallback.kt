package com.welnolix.perfectme.activity.ai.func

/**
 * What AiFuncActivity asks of the page shown in its pager: jump to a style named by the launch
 * parameters, and go on with the action that was held for the tag once the purchase prompt or the
 * login has finished.
 */
interface AiToonFuncCallback {
    /**
     * By default the parameter goes to AiToonFuncCallbackDefaults.checkParam. An overriding page
     * replaces that call.
     */
    fun scrollToStyle(param: String) {
        AiToonFuncCallbackDefaults.checkParam(this, param)
    }

    /** After the purchase prompt for the tag was confirmed. */
    fun onTagReset(tag: String?) {
    }

    /** After a login that was started for the tag. */
    fun refreshToons(tag: String?) {
    }
}
