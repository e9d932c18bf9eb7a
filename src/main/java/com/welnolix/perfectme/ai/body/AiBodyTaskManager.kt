/*
 * Keeps an in-memory list of body-edit projects, mirrors it into a LiveData, and hands each
 * project to TaskScheduler as a request. createTask writes the source, thumbnail and mask bitmaps
 * on the IO dispatcher, builds the project, and then prependTask records it in AiTaskStore and
 * submits it. Which request type is built depends on whether modelInfo is set, and that request's
 * callbacks publish save, id-change or delete events through AiEvents. startTask asks the
 * scheduler for the outcome; on success it cancels the scheduler job, passes isSameTask to
 * removeIfIndexed on the list and cancels the id in BodyAutoTasks.
 */
package com.welnolix.perfectme.ai.body

import android.graphics.Bitmap
import app.ai.queue.TaskScheduler
import app.util6.BitmapWrapper
import app.util6.ToastUtil
import com.welnolix.perfectme.R
import com.welnolix.perfectme.ai.AiEvents
import com.welnolix.perfectme.ai.AiTaskManager
import com.welnolix.perfectme.ai.AiTaskStore
import com.welnolix.perfectme.ai.processor.req.AiBodyTask
import com.welnolix.perfectme.ai.processor.req.BodyProcessRequest
import com.welnolix.perfectme.ai.processor.req.ProcessRequest
import com.welnolix.perfectme.bean.ai.AiResultInfo
import com.welnolix.perfectme.bean.ai.prj.AiBodyPrj
import com.welnolix.perfectme.bean.ai.prj.AiPrj
import com.welnolix.perfectme.ktutil.removeIfIndexed
import com.welnolix.perfectme.mvvm.data.NonNullLiveData
import com.welnolix.perfectme.util.BitmapUtil
import java.io.File
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * As an object, its list, LiveData and base directory are shared by every caller in the process.
 */
object AiBodyTaskManager: AiTaskManager<AiBodyPrj> {
    private val tasks: MutableList<AiBodyPrj> = mutableListOf()
    private val liveTasks: NonNullLiveData<List<AiBodyPrj>> = NonNullLiveData(emptyList())
    private var baseDir: String? = null

    /**
     * On failure only the callback runs, with false, and the scheduler and list entries stay in
     * place; on success all cleanup finishes before the callback receives true.
     */
    private fun onSaveResult(callback: ((Boolean) -> Unit)?, prj: AiBodyPrj, success: Boolean) {
        if (!success) {
            callback?.invoke(false)
            return
        }
        TaskScheduler.cancelById(prj.id)
        tasks.removeIfIndexed { index, task -> isSameTask(prj, index, task) }
        BodyAutoTasks.cancelTask(prj.id)
        callback?.invoke(true)
    }

    /**
     * The match depends on id alone, so two projects with id 7 match whatever the index.
     */
    private fun isSameTask(
        prj: AiBodyPrj,
        index: Int,
        aiProfilePrj: AiBodyPrj,
    ): Boolean {
        return prj.id == aiProfilePrj.id
    }

    /**
     * A project with modelInfo becomes an AiBodyTask with the mask callbacks; otherwise it becomes
     * a BodyProcessRequest with the source callbacks.
     */
    private fun createRequest(prj: AiBodyPrj): ProcessRequest {
        return if (prj.modelInfo != null) {
            AiBodyTask(prj,
                { p -> updateMaskState(p) },
                { p -> clearMaskState(p) }
            )
        } else {
            BodyProcessRequest(prj,
                { p -> updateSrcState(p) },
                { p -> clearSrcState(p) }
            )
        }
    }

    private fun updateMaskState(prj: AiBodyPrj) {
        val events = AiEvents
        events.publishSaveTrigger(prj.id)
        // An id-change event is published in addition to the save trigger only when state equals
        // 10.
        if (prj.state == 10){
            events.publishIdChange(prj.id)
        }
    }

    private fun clearMaskState(prj: AiBodyPrj) {
        val events = AiEvents
        events.publishSaveTrigger(prj.id)
        events.publishDelete(prj.id)
    }

    private fun updateSrcState(prj: AiBodyPrj) {
        val events = AiEvents
        events.publishSaveTrigger(prj.id)
        if (prj.state == 10) {
            events.publishIdChange(prj.id)
        }
    }

    private fun clearSrcState(prj: AiBodyPrj) {
        val events = AiEvents
        events.publishSaveTrigger(prj.id)
        events.publishDelete(prj.id)
    }

    /**
     * Appends to the end and does not register the project in AiTaskStore, unlike prependTask.
     */
    fun enqueueTask(task: AiBodyPrj) {
        tasks.add(task)
        liveTasks.postValue(tasks)
        TaskScheduler.submit(createRequest(task))
    }

    /**
     * Uses id -1 and AiResultInfo.empty for a project with no stored files.
     */
    fun createEmptyPrj(): AiBodyPrj {
        return AiBodyPrj(-1L, System.currentTimeMillis(), AiResultInfo.empty, null, "", null, 0,
            false, null, 0, "", "")
    }

    /**
     * Scans linearly and returns the first project with that id, or null if none matches.
     */
    fun findTaskById(id: Long): AiBodyPrj? {
        for (task in tasks) {
            if (task.id == id) return task
        }
        return null
    }

    /**
     * Puts the newest project at index 0, registers it in the store, submits it, and only then
     * publishes the list.
     */
    private fun prependTask(prj: AiBodyPrj) {
        tasks.add(0, prj)
        AiTaskStore.addTask(prj)
        val req = createRequest(prj)
        TaskScheduler.submit(req)
        liveTasks.setValue(tasks)
    }

    /**
     * Returns null when the source or mask image cannot be written; a failed thumbnail is
     * tolerated.
     */
    suspend fun createTask(styleKey: String, inputMap: Bitmap, styleName: String?, description: String, maskBmp: Bitmap): AiBodyPrj? {
        val id = AiTaskStore.allocateId()
        val filePath = File(AiTaskStore.getBaseDir(), "$id/src.jpg").absolutePath
        var thumbPath = File(AiTaskStore.getBaseDir(), "$id/thumb.jpg").absolutePath
        val maskPath = File(AiTaskStore.getBaseDir(), "$id/mask.png").absolutePath
        val inputInfo = AiResultInfo(filePath, inputMap.width, inputMap.height)
        val prj = AiBodyPrj(id, System.currentTimeMillis(), inputInfo, null, maskPath, null, 0,
            false, styleName, 0, styleKey, description)
        var srcSaved = false
        var thumbSaved = false
        withContext(Dispatchers.IO) {
            val thumbMap = BitmapUtil.createThumbnail(inputMap)
            srcSaved = BitmapUtil.saveBitmap(inputMap, filePath)
            thumbSaved = BitmapUtil.saveBitmap(thumbMap, thumbPath)
            // Infix `and` evaluates both sides, so the mask is written even if the source failed,
            // and a failed mask alone makes srcSaved false.
            srcSaved = srcSaved and BitmapUtil.saveBitmap(maskBmp, maskPath)
            // Only the generated thumbnail is recycled; inputMap and maskBmp remain owned by the
            // caller.
            thumbMap.recycle()
        }
        // Without a thumbnail the source image is shown instead
        if (!thumbSaved) {
            thumbPath = filePath
        }
        if (!srcSaved) {
            // Undoes the store entry for the id allocated above before reporting the failure.
            AiTaskStore.removeTask(prj.id)
            ToastUtil.showRes(R.string.toast_textVersionNotKnows)
            return null
        }
        prj.thumbPath = thumbPath
        AiBodyStyleConfig.markAiBodyUsed()
        prependTask(prj)
        return prj
    }

    /**
     * Ids not in the list are ignored without publishing anything.
     */
    fun dismissDot(id: Long) {
        val task = findTaskById(id)
        if (task != null) {
            task.shouldShowDot = false
            AiEvents.publishSaveTrigger(id)
        }
    }

    suspend fun prepareMask(prj: AiBodyPrj, maskBmp: BitmapWrapper) {
        // The wrapper is retained across the suspending write and released once the write returns.
        val wrap = maskBmp.retain()
        val path = prj.maskPath
        withContext(Dispatchers.IO) {
            BitmapUtil.saveBitmap(wrap.bitmap, path)
        }
        wrap.release()
    }

    fun setBaseDir(dir: String) {
        this.baseDir = dir
    }

    /**
     * Only removes the id from AiTaskStore.
     */
    override suspend fun runTask(id: Long) {
        AiTaskStore.removeTask(id)
    }

    override fun bindListener(
        prj: AiBodyPrj,
        run: ((Boolean) -> Unit)?
    ) {
        startTask(prj, run)
    }

    fun startTask(task: AiBodyPrj, run: ((Boolean) -> Unit)?) {
        TaskScheduler.checkTaskResult(task) { success ->
            onSaveResult(run, task, success)
        }
    }

    override fun cancelProject(prj: AiBodyPrj) {
        AiBodyTaskManager.enqueueTask(prj)
    }

    /**
     * The retry statistic is recorded before the lookup, so it counts even when the id is unknown;
     * the failure fields are then reset and saved before the scheduler retries.
     */
    override fun removeTask(id: Long) {
        AiBodyStats.onTaskFailedRetry()
        val task = findTaskById(id) ?: return
        task.failCode = 0
        task.isCensorFailed = false
        AiEvents.publishSaveTrigger(id)
        TaskScheduler.retryById(id)
    }
}
