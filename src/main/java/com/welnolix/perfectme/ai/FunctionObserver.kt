/*
 * Wraps a Kotlin function as a LiveData Observer that forwards each value to that function. It
 * also implements FunctionAdapter and bases equals and hashCode on the wrapped function.
 */
package com.welnolix.perfectme.ai

import androidx.lifecycle.Observer
import kotlin.jvm.internal.FunctionAdapter

internal class FunctionObserver<T>(private val function: (T) -> Unit) : Observer<T>,
    FunctionAdapter {
    override fun onChanged(value: T) {
        function.invoke(value)
    }

    override fun getFunctionDelegate(): Function<*> {
        return function
    }

    override fun equals(other: Any?): Boolean {
        // Another object is equal only if it is both an Observer and a FunctionAdapter wrapping an
        // equal function, so two wrappers around one lambda match.
        if (other is Observer<*> && other is FunctionAdapter) {
            return getFunctionDelegate() == other.getFunctionDelegate()
        }
        return false
    }

    override fun hashCode(): Int {
        return getFunctionDelegate().hashCode()
    }
}
