/*
 * Returns the activity's own view model store on each call, so view models obtained through it are
 * kept there.
 */
package com.welnolix.perfectme.activity.ai.selfie

import androidx.activity.ComponentActivity
import androidx.lifecycle.ViewModelStore

class ViewModelStoreProvider(
    private val activity: ComponentActivity
) : Function0<ViewModelStore> {
    override fun invoke(): ViewModelStore {
        return activity.viewModelStore
    }
}
