/*
 * Holds the editing state of a photo-retouch screen: one mutable Step records per-face auto
 * intensity items, eraser strokes, eraser alpha, the selected face and the auto flag. Each edit
 * changes currentStep, re-sets it into _step so the mapped LiveData recompute, and, when
 * committed, pushes a copy onto stepStacker so undo and redo can restore it through restoreStep.
 * BrushTool reports eraser strokes back through listener, and FaceDetectComponent reports faces
 * through detectListener, which drive face info and auto-detect availability. init must run before
 * any call that touches the lateinit faceDetectComponent, including undo, redo and the mode
 * selectors.
 */
package com.welnolix.perfectme.activity.func.darkcircles

import android.app.Activity
import android.graphics.Bitmap
import android.graphics.RectF
import android.view.ViewGroup
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.distinctUntilChanged
import androidx.lifecycle.map
import androidx.lifecycle.viewModelScope
import analytics.events.EventLogger
import app.drawing2.Stroke
import app.brush.BrushTool
import com.welnolix.perfectme.bean.FaceInfoBean
import com.welnolix.perfectme.data.EditHistory
import com.welnolix.perfectme.discover.component.BaseDetectComponent
import com.welnolix.perfectme.discover.component.FaceDetectComponent
import com.welnolix.perfectme.helper.HistoryStack
import com.welnolix.perfectme.mvvm.data.EventLiveData
import com.welnolix.perfectme.view.texture.BaseTextureView
import app.blur.FaceDetector2
import kotlinx.coroutines.launch
import skin.SkinItem

class DarkCirclesViewModel : ViewModel() {
    /**
     * Changed only by selectModeEraser and selectModeAuto, which set it to the same value they
     * post to modeChanged.
     */
    private var mode = MODE_AUTO

    /**
     * Looks up the item for the face index with findStroke; when none exists, it creates
     * SkinItem(index) and appends it to step.autoInfo.
     */
    private fun getOrCreateStroke (
        step : Step,
        index : Int
    ): SkinItem {
        var stroke = findStroke(step, index)
        if (stroke == null) {
            stroke = SkinItem(index)
            step.autoInfo.add(stroke)
        }
        return stroke
    }

    private fun getOrCreateCurrentStroke(step : Step): SkinItem {
        return getOrCreateStroke(step, step.curFaceIndex)
    }

    /**
     * Counts as edited when any auto item reports an effect, or when eraser strokes exist and
     * alpha is above zero; three strokes with eraserAlpha 0f count as no edit.
     */
    private fun hasEdits(step: Step): Boolean {
        return step.autoInfo.any { it.hasEffect() } || (step.eraserPath.isNotEmpty() && step.eraserAlpha > 0f)
    }

    /**
     * Holds only snapshots made by Step.copy(), never currentStep itself, so later edits to
     * currentStep leave recorded entries unchanged, apart from the Stroke objects they share.
     */
    private val stepStacker: HistoryStack<Step> = HistoryStack()

    data class Step(
        val autoInfo : MutableList<SkinItem> = mutableListOf(),
        val eraserPath : MutableList<Stroke> = mutableListOf(),
        var eraserAlpha : Float = 0f,
        var curFaceIndex : Int = 0,
        var autoMode : Boolean = false,
    ) {
        // This hides the data-class copy(): strokes are copied one by one, while the eraser list
        // is a new list holding the same Stroke objects.
        fun copy() : Step {
            val strokes = autoInfo.map { it.copy() }.toMutableList()
            val paths  = eraserPath.toMutableList()
            return Step(strokes, paths, eraserAlpha, curFaceIndex, autoMode)
        }
    }

    private var eraserSize = 0.5f
    private var eraserAlpha = 0.5f

    /**
     * The single live state object; _step always holds this same instance, and publishStep re-sets
     * it so the map projections below recompute, with distinctUntilChanged dropping values that
     * did not change.
     */
    private val currentStep = Step(eraserAlpha = eraserAlpha)

    /**
     * Holds the same stacker object throughout; publishStepHistory re-sets it so observers are
     * notified after push, undo or redo.
     */
    private val _stepHistory: MutableLiveData<HistoryStack<Step>> = MutableLiveData(stepStacker)
    val stepHistory: LiveData<HistoryStack<Step>> = _stepHistory
    // 当前步骤
    private val _step: MutableLiveData<Step> = MutableLiveData(currentStep)

    val autoMode: LiveData<Boolean> = _step.map { it.autoMode }.distinctUntilChanged()

    val currentFaceIndex : LiveData<Int> = _step.map { it.curFaceIndex }.distinctUntilChanged()

    /**
     * Yields null when the selected face has no item yet, for example right after switching to a
     * face that was never adjusted.
     */
    val currentStroke : LiveData<Float?> = _step.map { step ->
        // 当前人脸的自动强度，未设置过时为 null
        findStroke(step, step.curFaceIndex)?.getIntensity()
    }.distinctUntilChanged()

    val eraserPathSizeLive : LiveData<Int> = _step.map { it.eraserPath.size }.distinctUntilChanged()

    val eraserAlphaLive: LiveData<Float> = _step.map { it.eraserAlpha }.distinctUntilChanged()

    // 画笔大小
    private val eraserSizeLive : MutableLiveData<Float> = MutableLiveData(eraserSize)
    val eraserSizeLiveData: LiveData<Float> = eraserSizeLive

    private lateinit var faceDetectComponent: FaceDetectComponent
    /**
     * Starts with no value and is set to null when detection fails.
     */
    private val faceInfoLiveData  : MutableLiveData<List<FaceInfoBean>?> = MutableLiveData()
    val faceInfoData : LiveData<List<FaceInfoBean>?> = faceInfoLiveData

    private val _canAutoDetect = MutableLiveData(false)
    val canAutoDetect : LiveData<Boolean> = _canAutoDetect

    private val modeChanged : MutableLiveData<Int> = MutableLiveData(mode)
    val modeChange : LiveData<Int> = modeChanged.distinctUntilChanged()

    // 当前步骤是否有效果
    private val  canSaveLive : MutableLiveData<Boolean> = MutableLiveData(false)
    val canSave : LiveData<Boolean> = canSaveLive

    // 事件通道
    private val _event = EventLiveData<DarkCirclesAction>()
    val event: LiveData<DarkCirclesAction> = _event

    /**
     * The bottom history entry is the unedited state with eraserAlpha 0.5f, so undoing all the way
     * back restores that alpha.
     */
    init {
        stepStacker.push(currentStep.copy())
    }

    /**
     * getBrushSize and getEraserSize both return eraserSize, which only previewEraserSize changes;
     * eraserAlpha is separate.
     */
    private val listener: BrushTool.Callback = object : BrushTool.Callback {
        override fun onDrawing(preview: Boolean, pixels: IntArray?) {
            postEvent(DarkCirclesAction.MaskUpdate(preview, pixels))
        }

        override fun getBrushSize(): Float {
            return this@DarkCirclesViewModel.eraserSize
        }

        override fun onBitmapUpdated(image: Bitmap) {
            // Posting from viewModelScope runs the LiveData update on the main dispatcher.
            viewModelScope.launch {
                postEvent(DarkCirclesAction.BitmapResult(image))
            }
        }

        // Non-Stroke entries in paths are dropped, and each reported change becomes its own undo
        // entry.
        override fun onStrokesChanged(paths: List<*>) {
            // 只修改橡皮的路径
            currentStep.eraserPath.clear()
            currentStep.eraserPath.addAll(paths.filterIsInstance<Stroke>())
            publishStep()
            pushStepHistory()
        }

        override fun getEraserSize(): Float {
            return this@DarkCirclesViewModel.eraserSize
        }

        // BrushTool reports strokes through onStrokesChanged here; its own history stays off.
        override fun onHistoryChanged(canRedo: Boolean, canUndo: Boolean) {}
    }

    fun createRenderer(textureView: BaseTextureView): BrushTool {
        return BrushTool(textureView, listener)
    }


    // 当前步骤是否有效果
    fun hasEditsNow(): Boolean {
        return hasEdits(currentStep)
    }

    /**
     * Writes the value into currentStep.eraserAlpha, not eraserSize; with saveStep false the
     * change is shown but not recorded, so undo returns to the last pushed step.
     */
    fun setEraserSize(intensity: Float, saveStep: Boolean = false) {
        currentStep.eraserAlpha = intensity
        postEraserEditEvent()
        publishStep()
        if (saveStep) {
            pushStepHistory()
        }
    }

    /**
     * Targets the item for the currently selected face, creating it on first use.
     */
    fun setStrokeSize(intensity: Float, saveStep: Boolean = false) {
        val stroke = getOrCreateCurrentStroke(currentStep)

        stroke.setIntensity(intensity)
        postEraserEditEvent()

        publishStep()
        if (saveStep) {
            pushStepHistory()
        }
    }

    // 仅修改橡皮大小并广播，不推进历史，不改变 autoMode/eraserAlpha
    fun previewEraserSize(intensity: Float, saveStep: Boolean = false) {
        // FlagChange carries the inverse of saveStep, so the default call posts FlagChange(true).
        this.eraserSize = intensity
        postEvent(DarkCirclesAction.FlagChange(!saveStep))
    }

    fun selectModeEraser() {
        mode = MODE_ERASER
        modeChanged.value = MODE_ERASER
    }

    fun selectModeAuto() {
        mode = MODE_AUTO
        modeChanged.value = MODE_AUTO
    }

    fun stopDetectAndRefresh() {
        faceDetectComponent.showMarkView()
        updateAutoDetectState()
    }
    private val detectListener = object  : BaseDetectComponent.DetectListener {
        override fun onFacesDetected(detectInfo: List<*>) {
            handleDetectResult(detectInfo.filterIsInstance<FaceInfoBean>(), false)
        }

        // Pushing history here makes a face switch undoable like any other edit.
        override fun onFaceSelected(detectInfo : Any?, index : Int) {
            selectFaceIndex(index)
            pushStepHistory()
            updateAutoDetectState()
        }

        override fun onDetectFailed() {
            handleDetectResult(null, false)
        }

        override fun onCancel() {}

        // Closes the detect dialog before publishing the result; a failure reaches here as null.
        private fun handleDetectResult(faceInfos: List<FaceInfoBean>?, faceDetected: Boolean) {
            faceDetectComponent.dismissDetectDialog()
            updateFaceInfos(faceInfos)
        }
    }


    fun restoreStep(step: Step) {
        currentStep.autoMode = step.autoMode
        currentStep.autoInfo.clear()
        // The SkinItem objects from the history step are copied, so a later setStrokeSize on
        // currentStep does not change the item inside the stacker's step.
        currentStep.autoInfo.addAll(step.autoInfo.map { it.copy() })
        currentStep.eraserAlpha = step.eraserAlpha
        // ProgressChange is posted before the index is overwritten, and only when the index
        // actually differs.
        if (currentStep.curFaceIndex != step.curFaceIndex) {
            postEvent(DarkCirclesAction.ProgressChange(step.curFaceIndex))
        }
        currentStep.curFaceIndex = step.curFaceIndex

        // Only the counts are compared: lists of equal size are left as they are, and no
        // ErasePaths event is posted.
        if (currentStep.eraserPath.size  != step.eraserPath.size) {
            // 只需要修改 path
            currentStep.eraserPath.clear()
            currentStep.eraserPath.addAll(step.eraserPath)
            // The event carries the live eraser list itself, which later onStrokesChanged calls
            // clear and refill.
            postEvent(DarkCirclesAction.ErasePaths(currentStep.eraserPath))
        }

        // Unlike postEraserEditEvent, this sends currentStep itself rather than a copy.
        postEvent(DarkCirclesAction.StepChange(currentStep))

        // Touches faceDetectComponent, so restoring before init throws
        // UninitializedPropertyAccessException.
        syncAutoDetectState()
        publishStep()
    }


    fun undo() {
        if (!stepStacker.hasPrevious()) {
            return
        }
        // The stacker is walked with previous() for undo and next() for redo; hasPrevious() is checked
        // first so the non-null assertion holds, and an empty history leaves the state untouched.
        val revoked = stepStacker.previous()!!
        restoreStep(revoked)
        publishStepHistory()
        updateHasSteps()
    }

    /**
     * Logs the base event, then one event if eraser strokes exist, then at most one event for auto
     * effects, because the loop stops at the first item with an effect.
     */
    fun reportSaveDone() {
        EventLogger.logEvent("save_page", "darkcircle_done")
        if (currentStep.eraserPath.isNotEmpty()) {
            EventLogger.logEvent("save_page", "darkcircle_done_手动")

        }
        for (p in currentStep.autoInfo) {
            if (p.hasEffect()) {
                EventLogger.logEvent("save_page", "darkcircle_done_自动")
                break
            }
        }
    }

    fun stopDetect() {
        faceDetectComponent.hideMarks()
    }

    fun startDetect() {
        faceDetectComponent.showMarkView()
    }

    fun selectAutoMode() {
        setAutoMode(true)
        syncAutoDetectState()
        EventLogger.logEvent("save_page", "darkcircle_自动_click")
    }

    fun selectManualMode() {
        setAutoMode(false)
        syncAutoDetectState()
        EventLogger.logEvent("save_page", "darkcircle_手动_click")
    }

    fun redo() {
        if (!stepStacker.hasNext()) {
            return
        }
        val redone = stepStacker.next()!!
        restoreStep(redone)
        publishStepHistory()
        updateHasSteps()
    }

    /**
     * canSave follows the edits in the current state, not the depth of the history, so undoing
     * back to an empty state disables it.
     */
    fun updateHasSteps() {
        val has = hasEditsNow()
        canSaveLive.value = has
    }

    private fun syncAutoDetectState() {
        if (currentStep.autoMode) startDetect() else stopDetect()
        updateAutoDetectState()
    }

    /**
     * Auto-detect is enabled only with two or more faces, auto mode on and marks hidden; one face
     * gives false, and three faces with marks shown also give false.
     */
    private fun updateAutoDetectState() {
        // 仅在检测到多张人脸时可用
        if (!faceDetectComponent.faces.isNullOrEmpty() &&
            faceDetectComponent.faces?.size != 1) {
            _canAutoDetect.value = currentStep.autoMode &&
                    !faceDetectComponent.isMarkVisible
            return
        }
        _canAutoDetect.value = false
    }

    private fun publishStepHistory() {
        _stepHistory.value = stepStacker
    }

    /**
     * The copy is pushed first so that updateHasSteps and the history observers see the new entry.
     */
    private fun pushStepHistory() {
        stepStacker.push(currentStep.copy())
        updateHasSteps()
        publishStepHistory()
    }

    private fun publishStep() {
        _step.value = currentStep
    }


    /**
     * Receivers get a snapshot whose auto items are copied, while its Stroke objects remain shared
     * with currentStep.
     */
    private fun postEraserEditEvent() {
        postEvent(DarkCirclesAction.StepChange(currentStep.copy()))
    }

    private fun postEvent(action: DarkCirclesAction) {
        _event.value = action
    }

    private fun setAutoMode(auto: Boolean) {
        currentStep.autoMode = auto
        publishStep()
    }


    private fun selectFaceIndex(index: Int) {
        if (currentStep.curFaceIndex != index) {
            postEvent(DarkCirclesAction.ProgressChange(index))

        }

        currentStep.curFaceIndex = index
        publishStep()
    }


    /**
     * Returns the first item matching the index, or null when the list is empty or none matches.
     */
    private fun findStroke(
        step: Step,
        index: Int
    ): SkinItem? {
        return step.autoInfo.firstOrNull { it.isFaceIndex(index) }
    }

    /**
     * The update and onStepChanged run together in one coroutine on viewModelScope.
     */
    private fun updateFaceInfos (infoList : List<FaceInfoBean>?) {
        viewModelScope.launch {
            faceInfoLiveData.value = infoList
            onStepChanged()
        }
    }

    /**
     * Same sequence as syncAutoDetectState: show or hide marks according to autoMode, then
     * recompute canAutoDetect.
     */
    private fun onStepChanged() {
        if (currentStep.autoMode) {
            startDetect()
        } else {
            stopDetect()
        }
        updateAutoDetectState()
    }

    fun init(activity: Activity, rootView: ViewGroup, textureView: BaseTextureView) {
        faceDetectComponent = FaceDetectComponent(
            activity,
            FaceDetector2.DetectOptions(2)
        )
        // On each viewport report, detection restarts on the scaled bitmap with crop and mark
        // areas inset by startX and startY on both sides; viewWidth 1080 and startX 40 give a left
        // edge of 40 and a right edge of 1040.
        textureView.addViewportCallback { width, height, startX, startY ->
            faceDetectComponent.setListener(detectListener)
                .setAutoDetect(true)
                .setCropArea(RectF(startX, startY, textureView.viewWidth - startX, textureView.viewHeight - startY), textureView.parent as ViewGroup)
                .setMarkArea(RectF(startX, startY, textureView.viewWidth - startX, textureView.viewHeight - startY), rootView)
                .detectImage(EditHistory.getInstance().scaledBitmap)
            onStepChanged()
        }
    }

    /**
     * Values posted through modeChange; observers compare against these two numbers.
     */
    companion object {
        private const val MODE_AUTO = 1
        private const val MODE_ERASER = 2
    }
}
