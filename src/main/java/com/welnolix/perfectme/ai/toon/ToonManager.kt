/*
 * Keeps an in-memory list of toon projects and moves each one through the shared scheduler and
 * task store. New projects come either from a fresh bitmap, whose source and thumbnail are written
 * on the IO dispatcher, or from an existing project, whose files are copied. Both paths end in
 * addProject, which puts the project first, registers it with the store, submits a request and
 * publishes the list. Requests report back through handleFinished and handleError, which only
 * raise events. The interface overrides route to enqueueTask, a retry, a store release and a
 * result check.
 */
package com.welnolix.perfectme.ai.toon

import android.graphics.Bitmap
import app.util6.FileUtils
import app.ai.queue.TaskScheduler
import app.util6.ToastUtil
import com.welnolix.perfectme.R
import com.welnolix.perfectme.ai.AiEvents
import com.welnolix.perfectme.ai.AiTaskManager
import com.welnolix.perfectme.ai.AiTaskStore
import com.welnolix.perfectme.ai.processor.req.AiToonTask
import com.welnolix.perfectme.ai.processor.req.ProcessRequest
import com.welnolix.perfectme.bean.ai.prj.AiPrj
import com.welnolix.perfectme.bean.ai.prj.AiToonPrj
import com.welnolix.perfectme.ktutil.postToMainThread
import com.welnolix.perfectme.ktutil.postToWorkerThread
import com.welnolix.perfectme.ktutil.removeIfIndexed
import com.welnolix.perfectme.mvvm.data.NonNullLiveData
import com.welnolix.perfectme.util.BitmapUtil
import java.io.File
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

object ToonManager : AiTaskManager<AiPrj> {

    /**
     * Newest-first when filled by addProject, while enqueueTask appends at the end; findTaskById
     * searches it.
     */
    private val projects = mutableListOf<AiToonPrj>()

    private val projectsLiveData = NonNullLiveData<List<AiToonPrj>>(emptyList())

    private fun handleRemovalResult(
        consumer: ((Boolean) -> Unit)?,
        prj: AiToonPrj,
        success: Boolean
    ) {
        // Only on success is the project cancelled in the scheduler, dropped from the list and
        // released from the store; on failure nothing changes and the consumer gets false.
        if (!success) {
            consumer?.invoke(false)
            return
        }
        TaskScheduler.cancelById(prj.id)
        projects.removeIfIndexed { idx, it -> hasSameId(prj, idx, it) }
        releaseResources(prj.id)
        consumer?.invoke(true)
    }

    override fun cancelProject(prj: AiPrj) {
        // The cast throws ClassCastException for any other AiPrj subtype; the project is appended
        // and submitted again.
        enqueueTask(prj as AiToonPrj)
    }

    override fun removeTask(id: Long) {
        AiToonTracker.trackCardTaskRetry()
        // An unknown id stops here, after the retry has already been tracked.
        val prj = findTaskById(id) ?: return
        // The failure markers are reset before the save trigger so the saved project no longer
        // carries the earlier failure when the scheduler retries it.
        prj.failCode = 0
        prj.isCensorFailed = false
        AiEvents.publishSaveTrigger(id)
        TaskScheduler.retryById(id)
    }

    override suspend fun runTask(id: Long) {
        releaseResources(id)
    }

    override fun bindListener(prj: AiPrj, consumer: ((Boolean) -> Unit)?) {
        startTask(prj as AiToonPrj, consumer)
    }

    /**
     * The index is ignored; matching is by id alone, so every entry with that id is removed.
     */
    private fun hasSameId(prj: AiToonPrj, i: Int, it: AiToonPrj): Boolean {
        return prj.id == it.id
    }

    private fun createRequest(prj: AiToonPrj): ProcessRequest {
        return AiToonTask(prj, { handleFinished(it) }, { handleError(it) })
    }

    private fun handleFinished(prj: AiToonPrj) {
        AiEvents.publishSaveTrigger(prj.id)
        // Every finish triggers a save; only a project in state 10 also gets an id-change event.
        if (prj.state == 10) {
            AiEvents.publishIdChange(prj.id)
        }
    }

    private fun handleError(prj: AiToonPrj) {
        AiEvents.publishSaveTrigger(prj.id)
        AiEvents.publishDelete(prj.id)
    }

    private fun releaseResources(id: Long) {
        AiTaskStore.removeTask(id)
    }

    private fun verifyFilesAndSave(
        prj: AiToonPrj,
        newThumbPath: String,
        newSrcPath: String,
        prj1: AiToonPrj,
        consumer: (Long) -> Unit,
        id: Long
    ) {
        // The && short-circuits: if the thumbnail copy fails, the source is not copied and check
        // is false.
        val check = FileUtils.copyFile(prj.thumbPath, newThumbPath)
                && FileUtils.copyFile(prj.srcPath, newSrcPath)
        postToMainThread {
            applyVerifiedResult(check, prj1, newThumbPath, consumer, id)
        }
    }

    private fun applyVerifiedResult(
        check: Boolean,
        prj: AiToonPrj,
        thumbPath: String,
        consumer: (Long) -> Unit,
        id: Long
    ) {
        // On success the new project takes the copied thumbnail path and the consumer gets the new
        // id; otherwise a toast is shown and the consumer gets -1.
        if (check) {
            prj.thumbPath = thumbPath
            addProject(prj)
            consumer.invoke(id)
        } else {
            ToastUtil.showRes(R.string.tip_image)
            consumer.invoke(-1L)
        }
    }

    private fun addProject(prj: AiToonPrj) {
        projects.add(0, prj)
        AiTaskStore.addTask(prj)
        TaskScheduler.submit(createRequest(prj))
        AiToonRepository.markUsed()
        // Assigns the same mutable list object, so later changes to projects show through it.
        projectsLiveData.value = projects
    }

    suspend fun createToonProject(
        bitmap: Bitmap,
        style: String
    ): Long {
        // Each project's files live in a folder named by its id under the store's base directory.
        val id = AiTaskStore.allocateId()
        val srcPath = File(AiTaskStore.getBaseDir(), "$id/src.jpg").absolutePath
        val thumbPath = File(AiTaskStore.getBaseDir(), "$id/thumb.jpg").absolutePath
        val prj = AiToonPrj(
            id,
            System.currentTimeMillis(),
            srcPath,
            width = bitmap.width,
            height = bitmap.height,
            fromMoreStyle = false,
            styleID = style
        )
        // The thumbnail bitmap is recycled right after it is written, still on the IO dispatcher.
        val (saveSuccess, thumbSuccess) = withContext(Dispatchers.IO) {
            val thumbnail = BitmapUtil.createThumbnail(bitmap)
            val srcFlag = BitmapUtil.saveBitmap(bitmap, srcPath)
            val thumbFlag = BitmapUtil.saveBitmap(thumbnail, thumbPath)
            thumbnail.recycle()
            return@withContext Pair(srcFlag, thumbFlag)
        }
        // A failed source write aborts: the id is removed from the store and -1 returned, so the
        // project never reaches the list; a failed thumbnail alone is not fatal.
        if (!saveSuccess) {
            AiTaskStore.removeTask(prj.id)
            ToastUtil.showRes(R.string.tip_image)
            return -1L
        }
        // Fall back to the full image when the thumbnail could not be written
        prj.thumbPath = thumbPath.takeIf { thumbSuccess } ?: srcPath
        addProject(prj)
        return prj.id
    }

    fun generateToon(prj: AiToonPrj, style: String, consumer: (Long) -> Unit) {
        // The new project gets its own id and folder; the old project's files are copied into it.
        val id = AiTaskStore.allocateId()
        val srcPath = File(AiTaskStore.getBaseDir(), "$id/src.jpg").absolutePath
        val thumbPath = File(AiTaskStore.getBaseDir(), "$id/thumb.jpg").absolutePath
        val newPrj = AiToonPrj(
            id,
            System.currentTimeMillis(),
            srcPath,
            width = prj.width,
            height = prj.height,
            styleID = style,
            fromMoreStyle = true
        )
        // The new project reuses the size of the old one; the file check runs on the main thread
        // and its result is applied on the main thread.
        postToMainThread { verifyFilesAndSave(prj, thumbPath, srcPath, newPrj, consumer, id) }
    }

    fun enqueueTask(task: AiToonPrj) {
        // Appends at the end, unlike addProject, and does not register the project with the task
        // store.
        projects.add(task)
        projectsLiveData.postValue(projects)
        TaskScheduler.submit(createRequest(task))
    }

    fun startTask(task: AiToonPrj, consumer: ((Boolean) -> Unit)?) {
        // The scheduler's success flag decides, in handleRemovalResult, whether the project is
        // dropped.
        TaskScheduler.checkTaskResult(task) { success ->
            handleRemovalResult(consumer, task, success)
        }
    }

    fun createEmptyProject(): AiToonPrj {
        // A placeholder with id -1 and zero size, never added to the list, store or scheduler.
        return AiToonPrj(
            -1,
            System.currentTimeMillis(),
            "",
            width = 0,
            height = 0,
            fromMoreStyle = false,
            styleID = ""
        )
    }

    /**
     * Returns null for unknown ids, including -1.
     */
    fun findTaskById(id: Long): AiToonPrj? = projects.firstOrNull { it.id == id }

    fun dismissTask(id: Long) {
        findTaskById(id)?.let {
            // Clearing the dot flag changes saved state, hence the save trigger; unknown ids do
            // nothing.
            it.shouldShowDot = false
            AiEvents.publishSaveTrigger(id)
        }
    }
}
