/*
 * A lifecycle observer whose callbacks, from create through destroy, only forward to the default
 * DefaultLifecycleObserver implementations, so attaching it to an owner adds no behaviour of its
 * own.
 */
package com.prilaren.ad

import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.LifecycleOwner

class Advertise: DefaultLifecycleObserver {
    /**
     * Starts true; none of the callbacks below read or change it.
     */
    private var shouldShow = true

    override fun onCreate(owner: LifecycleOwner) {
        super.onCreate(owner)
    }

    override fun onPause(owner: LifecycleOwner) {
        super.onPause(owner)
    }

    override fun onDestroy(owner: LifecycleOwner) {
        super.onDestroy(owner)
    }

    override fun onResume(owner: LifecycleOwner) {
        super.onResume(owner)
    }

    override fun onStart(owner: LifecycleOwner) {
        super.onStart(owner)
    }

    override fun onStop(owner: LifecycleOwner) {
        super.onStop(owner)
    }
}
