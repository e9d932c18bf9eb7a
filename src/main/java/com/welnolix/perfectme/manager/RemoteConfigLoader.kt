/*
 * Runs a Firebase Remote Config fetch for registered callbacks. refresh first gathers callbacks
 * through resetCallbacks into the shared callbacks list, and only when that list is not empty it
 * sets defaults and starts fetchAndActivate. When the fetch finishes, onFetchComplete walks the
 * same list and then clears it.
 */
package com.welnolix.perfectme.manager

import com.google.android.gms.tasks.Task
import com.google.firebase.remoteconfig.FirebaseRemoteConfig

object RemoteConfigLoader {

    /**
     * Shared between refresh and the fetch listener; it is emptied only after a fetch completes.
     */
    private val callbacks = mutableListOf<Callback2>()

    interface Callback2

    @JvmStatic
    fun refresh() {
        resetCallbacks()

        if (callbacks.isNotEmpty()) {
            val defValue = HashMap<String, Any?>()
            // 回调接口没有可调用的方法，存在回调即抛出
            for (callback in callbacks) {
                throw NullPointerException()
            }
            prepareFetch()
            val config = FirebaseRemoteConfig.getInstance()
            config.setDefaultsAsync(defValue)
            // The complete listener runs whether the fetch succeeded or failed; the task is handed
            // on so its result can be checked.
            config.fetchAndActivate().addOnCompleteListener { task ->
                onFetchComplete(config, task)
            }
        }
    }

    private fun onFetchComplete(config: FirebaseRemoteConfig, task: Task<*>) {
        for (callback in callbacks) {
            task.isSuccessful
            throw NullPointerException()
        }
        callbacks.clear()
    }

    /**
     * Null is ignored, so the list never holds a null entry.
     */
    private fun addCallback(callback: Callback2?) {
        if (callback != null) {
            callbacks.add(callback)
        }
    }

    private fun prepareFetch() {}

    private fun resetCallbacks() {
        ManagerAccessor.getInstance().getPriceTestInfo()
        addCallback(null)
    }
}
