/*
 * Supplies view model creation extras on demand, wherever a function returning them is expected.
 */
package com.welnolix.perfectme.activity.ai.selfie

import androidx.activity.ComponentActivity
import androidx.lifecycle.viewmodel.CreationExtras

class CreationExtrasProvider(
    private val extrasProducer: (() -> CreationExtras)?,
    private val activity: ComponentActivity
) : Function0<CreationExtras> {
    override fun invoke(): CreationExtras {
        // The elvis fallback applies only when no producer was passed, since the producer itself
        // returns non-null extras.
        return extrasProducer?.invoke()
            ?: activity.defaultViewModelCreationExtras
    }
}
