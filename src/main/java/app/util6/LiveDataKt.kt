/*
 * Setting the same value again notifies observers even though the object is unchanged, so
 * mutations made in place become visible.
 */
package app.util6

import com.welnolix.perfectme.mvvm.data.NonNullLiveData

/**
 * 以当前值调用 block，再把同一值重新设回，以通知观察者。
 */
inline fun <T> refresh(data: NonNullLiveData<T>, block: (T) -> Unit) {
    block(data.value)
    data.value = data.value
}

/**
 * 以 block 就地修改当前值，再设回以通知观察者。
 */
inline fun <T> NonNullLiveData<T>.setState(block: T.() -> Unit) {
    refresh(this) { it.block() }
}
