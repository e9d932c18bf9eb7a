/*
 * Keeps one page callback per tag and broadcasts capture, confirm, revise, edit, commit and save
 * events to every registered callback.
 */
package app.filter.base

import java.util.HashMap

object LifecycleDispatcher {
    private val callbacks = HashMap<String, PageCallback>()

    @JvmStatic
    fun notifyCapture() {
        callbacks.values.forEach { it.onCapture() }
    }

    @JvmStatic
    fun notifyConfirm() {
        callbacks.values.forEach { it.onConfirm() }
    }

    @JvmStatic
    fun notifyRevise() {
        callbacks.values.forEach { it.onRevise() }
    }

    @JvmStatic
    fun notifyEdit() {
        callbacks.values.forEach { it.onEdit() }
    }

    @JvmStatic
    fun notifyCommit() {
        callbacks.values.forEach { it.onCommit() }
    }

    /**
     * A handler whose tag already exists replaces the old one, which gets onDetach first. The new
     * handler gets onClick right after it is stored.
     */
    @JvmStatic
    fun register(handler: PageCallback) {
        unregister(handler.tag)
        callbacks[handler.tag] = handler
        handler.onClick()
    }

    @JvmStatic
    fun unregister(tag: String) {
        callbacks.remove(tag)?.onDetach()
    }

    @JvmStatic
    fun detachAll() {
        callbacks.values.forEach { it.onDetach() }
        callbacks.clear()
    }

    @JvmStatic
    fun notifySave() {
        callbacks.values.forEach { it.onSave() }
    }


}
