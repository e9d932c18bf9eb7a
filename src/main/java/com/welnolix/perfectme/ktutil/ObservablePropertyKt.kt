/*
 * Property delegates that act only when a value really changes, because beforeChange vetoes equal
 * values. observableWith computes its initial value once, when the delegate is built, and cancels
 * the previous value as a Job after each replacement.
 */
package com.welnolix.perfectme.ktutil

import androidx.recyclerview.widget.RecyclerView
import kotlin.properties.ObservableProperty
import kotlin.properties.ReadWriteProperty
import kotlin.reflect.KProperty
import kotlinx.coroutines.Job

fun <T> observableWith(initialize: () -> T?): ReadWriteProperty<Any?, T?> {
    return object : ObservableProperty<T?>(initialize()) {

        override fun afterChange(property: KProperty<*>, oldValue: T?, newValue: T?) {
            (oldValue as Job?)?.cancel()
        }

        override fun beforeChange(property: KProperty<*>, oldValue: T?, newValue: T?): Boolean {
            // Setting the same job again is ignored, so the running job is not cancelled.
            return newValue != oldValue
        }

        override fun getValue(thisRef: Any?, property: KProperty<*>): T? {
            return super.getValue(thisRef, property)
        }
    }
}

fun RecyclerView.Adapter<*>.adapterObservable(initial: Int): ReadWriteProperty<Any?, Int> {
    return object : ObservableProperty<Int>(initial) {

        /**
         * Redraws both the old and the new row; for example, 2 to 5 refreshes items 2 and 5, and
         * setting 5 again refreshes nothing.
         */
        override fun afterChange(property: KProperty<*>, oldValue: Int, newValue: Int) {
            notifyItemChanged(oldValue)
            notifyItemChanged(newValue)
        }

        override fun beforeChange(property: KProperty<*>, oldValue: Int, newValue: Int): Boolean {
            return newValue != oldValue
        }

        override fun getValue(thisRef: Any?, property: KProperty<*>): Int {
            return super.getValue(thisRef, property)
        }
    }
}
