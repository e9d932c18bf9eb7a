/*
 * Holds the state of a tone-curve editor: one CurveSet with RGB, red, green and blue curves, the
 * selected channel, an undo and redo StepStacker of CurveSteps, and the channel items shown by the
 * adapter. Edit methods change the CurveSet in place and then assign the same object again, which
 * notifies observers. Per-channel identity checks feed each item's hasUsed mark and the changed
 * flag, and selection changes mark the selected item. restoreState should run with the starting
 * curves before reset or emitCloseEvent, since both go back to that snapshot; save and close clear
 * the history and send an event.
 */
package com.welnolix.perfectme.tone.vm

import android.graphics.PointF
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.LiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.distinctUntilChanged
import androidx.lifecycle.map
import com.welnolix.perfectme.helper.StepStacker
import com.welnolix.perfectme.mvvm.data.EventLiveData
import com.welnolix.perfectme.mvvm.data.NonNullLiveData
import app.curve4.CurveStep
import app.curve2.CurveAdapterUiItem
import app.curve3.CurveSet

class CurveVM : ViewModel() {

    private val curveStateData = NonNullLiveData(CurveSet())

    val curveState: LiveData<CurveSet> get() = curveStateData

    private val changedData = NonNullLiveData(false)

    val changedState: LiveData<Boolean> get() = changedData

    private val selectedItemData = NonNullLiveData("curve_rgb")

    val selectedItem: LiveData<String> get() = selectedItemData

    private val stepStackerData = NonNullLiveData(StepStacker<CurveStep>())

    val stepStacker: LiveData<StepStacker<CurveStep>> get() = stepStackerData

    /**
     * The list object stays the same; its items' flags are changed in place and the list is posted
     * again afterwards.
     */
    val itemsData = NonNullLiveData(mutableListOf<CurveAdapterUiItem>())

    /**
     * Each maps the set to whether one channel is still an identity curve; distinctUntilChanged
     * lets the toggle handlers run only when a channel switches between untouched and edited, not
     * on every point move.
     */
    private val rgbIdentity = curveState.map(::isRgbIdentity).distinctUntilChanged()
    private val redIdentity = curveState.map(::isRedIdentity).distinctUntilChanged()
    private val greenIdentity = curveState.map(::isGreenIdentity).distinctUntilChanged()
    private val blueIdentity = curveState.map(::isBlueIdentity).distinctUntilChanged()

    val eventData = EventLiveData<Any>()

    // inner name, title string resource id, icon drawable resource id
    private val rgbItem = CurveAdapterUiItem("curve_rgb", 2131886731, 2131232082)
    private val redItem = CurveAdapterUiItem("curve_r", 2131886730, 2131232081)
    private val greenItem = CurveAdapterUiItem("curve_g", 2131886729, 2131232080)
    private val blueItem = CurveAdapterUiItem("curve_b", 2131886728, 2131232079)

    /**
     * Starting curves from restoreState; an empty CurveSet until then.
     */
    private var curveSnapshot = CurveSet()

    init {
        itemsData.value.apply {
            clear()
            // Order here is the display order: RGB, red, green, blue.
            addAll(rgbItem, redItem, greenItem, blueItem)

            itemsData.value = this
        }
        // Each observer fires once on registration, because its source already holds a value,
        // which sets the initial hasUsed and selected flags; detachObservers does not remove these
        // forever observers.
        rgbIdentity.observeForever(::onRgbToggled)
        redIdentity.observeForever(::onRedToggled)
        greenIdentity.observeForever(::onGreenToggled)
        blueIdentity.observeForever(::onBlueToggled)
        selectedItem.distinctUntilChanged().observeForever(::onItemSelected)
    }

    private fun onRgbToggled(value: Boolean) {
        syncItemModified("curve_rgb")
    }

    private fun onRedToggled(value: Boolean) {
        syncItemModified("curve_r")
    }

    private fun onGreenToggled(value: Boolean) {
        syncItemModified("curve_g")
    }

    private fun onBlueToggled(value: Boolean) {
        syncItemModified("curve_b")
    }

    private fun onItemSelected(item: String) {
        applySelection()
    }

    private fun isRgbIdentity(it: CurveSet) = it.rgbCurve
        .isIdentity()

    private fun isRedIdentity(it: CurveSet) = it.redCurve
        .isIdentity()

    private fun isGreenIdentity(it: CurveSet) = it.greenCurve
        .isIdentity()

    private fun isBlueIdentity(it: CurveSet) = it.blueCurve
        .isIdentity()

    /**
     * Calls removePoint at index on the named channel's curve, posts the set again, and returns
     * removePoint's result.
     */
    fun isPointSelected(item: String, index: Int) = curveStateData.value
        .getCurve(item).removePoint(index)
        .also {
            curveStateData.value = curveStateData.value
        }

    /**
     * Same pattern as isPointSelected: edit in place, then post the same set so the identity
     * checks and observers run again.
     */
    fun movePoint(item: String, index: Int, target: PointF) = curveStateData.value
        .getCurve(item).movePoint(index, target)
        .also {
            curveStateData.value = curveStateData.value
        }

    fun addPoint(item: String, point: PointF) = curveStateData.value
        .getCurve(item).addPoint(point)
        .also {
            curveStateData.value = curveStateData.value
        }

    fun selectItem(item: String) {
        selectedItemData.value = item
    }

    /**
     * Sets selected only on the item whose innerName matches, e.g. choosing "curve_g" clears the
     * RGB item's flag, then posts the list again and recomputes the changed flag for the new
     * channel.
     */
    private fun applySelection() = selectedItemData.value.let { targetItem ->
        itemsData.value.forEach {
            it.selected = targetItem == it.innerName
        }.let {
            itemsData.value = itemsData.value
        }
        updateChangedFlag()
    }

    /**
     * Saves a copy of the curves rather than the live set, which the edit methods change in place,
     * together with the channel that was selected.
     */
    fun pushHistory() {
        stepStackerData.value.apply {
            push(CurveStep(
                curveStateData.value.copy(),
                selectedItemData.value))
            stepStackerData.value = this
        }
    }

    fun undo() {
        stepStackerData.value.apply stack@{
            if (!hasNext())
                return

            // Restores the step returned by next(); the curves are copied again so that later
            // edits work on a separate set from the stored step.
            next().apply {
                curveStateData.value = curveInfo.copy()
                selectedItemData.value = adjustItem
                stepStackerData.value = this@stack
            }
        }
    }

    fun redo() {
        stepStackerData.value.apply {
            if (!hasPrevious())
                return

            // The channel comes from the step peeked before moving back, while the curves come
            // from the step that previous() returns.
            peek().let {
                val previousStep = previous()
                curveStateData.value = previousStep.curveInfo.copy()
                selectedItemData.value = it.adjustItem
                stepStackerData.value = this
            }
        }
    }

    private fun updateChangedFlag() {
        // A missing curve counts as unchanged: null falls back to true, which leaves the flag
        // false.
        val currentCurve = curveState.value?.getCurve(selectedItemData.value)
        changedData.value = !(currentCurve?.isIdentity() ?: true)
    }

    /**
     * An unknown name updates no item but still posts the list again and recomputes the changed
     * flag.
     */
    private fun syncItemModified(item: String) {
        when (item) {
            "curve_rgb" -> {
                rgbItem.hasUsed = !curveStateData.value.rgbCurve.isIdentity()
            }
            "curve_r" -> {
                redItem.hasUsed = !curveStateData.value.redCurve.isIdentity()
            }
            "curve_g" -> {
                greenItem.hasUsed = !curveStateData.value.greenCurve.isIdentity()
            }
            "curve_b" -> {
                blueItem.hasUsed = !curveStateData.value.blueCurve.isIdentity()
            }
        }
        itemsData.value = itemsData.value
        updateChangedFlag()
    }

    /**
     * removeObservers with an owner drops only observers registered with that owner.
     */
    fun detachObservers(lifecycleOwner: LifecycleOwner) {
        curveState.removeObservers(lifecycleOwner)
        selectedItem.removeObservers(lifecycleOwner)
        changedState.removeObservers(lifecycleOwner)
        stepStacker.removeObservers(lifecycleOwner)
        itemsData.removeObservers(lifecycleOwner)
        eventData.removeObservers(lifecycleOwner)
    }

    fun resetCurrentItem() {
        selectedItemData.value.let { item ->
            curveStateData.value.getCurve(item)?.apply {
                reset()
            } ?: return
            pushHistory()
            curveStateData.value = curveStateData.value
        }
    }

    /**
     * Only stores the snapshot; the current curves change later in reset or emitCloseEvent.
     */
    fun restoreState(value: CurveSet) {
        curveSnapshot = value.copy()
    }

    /**
     * Returns to the snapshot with RGB selected and makes that state the only step in the history.
     */
    fun reset() {
        selectedItemData.value = "curve_rgb"
        clearSteps()
        curveStateData.value = curveSnapshot.copy()
        pushHistory()
    }

    fun clearSteps() {
        stepStackerData.value.clear()
        stepStackerData.value = stepStackerData.value
    }

    fun emitSaveEvent() {
        clearSteps()
        eventData.value = CurveEvent.OpEvent
    }

    fun emitCloseEvent() {
        clearSteps()
        // The curves are set back to the snapshot before CanceledEvent is sent.
        curveStateData.value = curveSnapshot.copy()
        eventData.value = CurveEvent.CanceledEvent
    }
}
