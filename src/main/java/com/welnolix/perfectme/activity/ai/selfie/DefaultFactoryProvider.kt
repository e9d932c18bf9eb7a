/*
 * Hands out the activity's default view model factory, read each time it is invoked rather than at
 * construction.
 */
package com.welnolix.perfectme.activity.ai.selfie

import androidx.activity.ComponentActivity
import androidx.lifecycle.ViewModelProvider

class DefaultFactoryProvider(
    private val activity: ComponentActivity
) : Function0<ViewModelProvider.Factory> {
    override fun invoke(): ViewModelProvider.Factory {
        return activity.defaultViewModelProviderFactory
    }
}
