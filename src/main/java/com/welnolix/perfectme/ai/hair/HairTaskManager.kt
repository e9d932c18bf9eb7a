/*
 * Tracks hair tasks in an in-memory list mirrored to LiveData, persisted through AiTaskStore and
 * run through TaskScheduler. generateHair allocates an id, writes the source, mask and optional
 * control image to that id's folder on the IO dispatcher, builds the task and hands it to addTask.
 * addTask puts the task at the front of the list, registers it with the store and submits a
 * processor request. The processor's callbacks publish save, id-change and delete events.
 * bindListener waits for the scheduler's result and, on success, cancels the scheduled entry and
 * removes the task from the list and the store.
 */
package com.welnolix.perfectme.ai.hair

import android.graphics.Bitmap
import com.welnolix.perfectme.R
import com.welnolix.perfectme.ai.AiEvents
import com.welnolix.perfectme.ai.AiTaskManager
import com.welnolix.perfectme.ai.AiTaskStore
import com.welnolix.perfectme.ai.body.AiBodyStyleConfig
import com.welnolix.perfectme.ai.processor.req.AiHairTaskProcessor
import com.welnolix.perfectme.ai.processor.req.ProcessRequest
import com.welnolix.perfectme.ai.submit.SubmitParam
import com.welnolix.perfectme.bean.ai.AiResultInfo
import com.welnolix.perfectme.bean.ai.cnimage.CNImageBitmapMode
import com.welnolix.perfectme.bean.ai.cnimage.CNImagePathMode
import com.welnolix.perfectme.bean.ai.prj.AiHairPrj
import com.welnolix.perfectme.ktutil.recycleBitmap
import com.welnolix.perfectme.ktutil.removeIfIndexed
import com.welnolix.perfectme.mvvm.data.NonNullLiveData
import com.welnolix.perfectme.util.BitmapUtil
import java.io.File
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import app.ai.queue.TaskScheduler
import ai.request.AiRequestPresets
import ai.request.mergeWithDefaults
import app.util6.ToastUtil

object HairTaskManager: AiTaskManager<AiHairPrj> {
    /**
     * The same list instance is passed to the LiveData, so observers hold a reference that later
     * mutations change.
     */
    private val tasks = ArrayList<AiHairPrj>()
    private val tasksLiveData = NonNullLiveData<List<AiHairPrj>>(emptyList())


    override suspend fun runTask(id: Long) {
        AiTaskStore.removeTask(id)
    }

    override fun bindListener(task: AiHairPrj, l: ((Boolean) -> Unit)?) {
        // On failure only the listener is told. On success, the scheduler entry is cancelled and
        // the task is dropped from both the list and the store before true is reported.
        TaskScheduler.checkTaskResult(task) { isSuccess ->
            if (!isSuccess) {
                l?.invoke(false)
                return@checkTaskResult
            }
            TaskScheduler.cancelById(task.id)
            tasks.removeIfIndexed { i, t -> isSameTask(task, i, t) }
            AiTaskStore.removeTask(task.id)
            l?.invoke(true)
        }
    }

    override fun cancelProject(task: AiHairPrj) {
        tasks.add(task)
        // Uses postValue, so the update reaches observers later on the main thread, unlike the
        // direct setValue in addTask.
        tasksLiveData.postValue(tasks)
        TaskScheduler.submit(createRequest(task))
    }

    override fun removeTask(id: Long) {
        // Unknown ids are ignored silently.
        val task = findTask(id) ?: return
        // Failure fields are reset before the retry so the rerun does not start with stale failure
        // state.
        task.failCode = 0
        task.isCensorFailed = false
        AiEvents.publishSaveTrigger(id)
        TaskScheduler.retryById(id)
    }

    fun submitTaskAsync(task: AiHairPrj) {
        // The empty listener discards the result, so cleanup happens only through the success path
        // in bindListener.
        bindListener(task) { }
    }

    fun findTask(id: Long): AiHairPrj? = tasks.firstOrNull { it.id == id }

    // ---------- private helpers ----------

    private fun isSameTask(
        task: AiHairPrj,
        index: Int,
        t: AiHairPrj
    ): Boolean {
        // Matching is by id alone.
        return task.id == t.id
    }

    private fun createRequest(task: AiHairPrj): ProcessRequest {
        // Connects the processor's two callbacks to markStateChanged and removeFailedTask.
        return AiHairTaskProcessor(
            task,
            { updatedTask -> markStateChanged(updatedTask) },
            { updatedTask -> removeFailedTask(updatedTask) }
        )
    }

    private fun markStateChanged(it: AiHairPrj) {
        AiEvents.publishSaveTrigger(it.id)
        // Every change publishes a save trigger. An id-change event is published as well only when
        // the state equals 10.
        if (it.state == 10) {
            AiEvents.publishIdChange(it.id)
        }
    }

    private fun removeFailedTask(it: AiHairPrj) {
        AiEvents.publishSaveTrigger(it.id)
        // The event is published, but the task stays in the in-memory list.
        AiEvents.publishDelete(it.id)
    }

    suspend fun generateHair(
        prompt: String,
        bitmap: Bitmap,             // 原图
        maskImage: Bitmap?,         // mask 图（可空）
        submitParam: SubmitParam,   // 服务端参数
        cnImageMode: CNImageBitmapMode?
        ): AiHairPrj? {
        val manager = AiTaskStore
        // Each task gets a subfolder named by its id. For example, id 42 gives 42/src.jpg,
        // 42/thumb.jpg and 42/mask.png under the store's base directory.
        val taskId = manager.allocateId()
        val srcPath = File(manager.getBaseDir(), "$taskId/src.jpg").absolutePath
        var thumbPath = File(manager.getBaseDir(), "$taskId/thumb.jpg").absolutePath
        val maskPath = File(manager.getBaseDir(), "$taskId/mask.png").absolutePath
        // Stays null when no control-image mode is given, which skips the third save below.
        val cnImagePathMode = cnImageMode?.let {
            val path = File(manager.getBaseDir(), "$taskId/dict_cnImage.jpg").absolutePath
            CNImagePathMode(path, it.param)
        }

        val resultInfo = AiResultInfo(
            imgPath = srcPath,
            width = bitmap.width,
            height = bitmap.height
        )

        val task = AiHairPrj(
            id = taskId,
            createTime = System.currentTimeMillis(),
            srcInfo = resultInfo,
            maskPath = maskPath,
            cnImagePathMode = cnImagePathMode,
            hairOptionId = prompt,
            param = submitParam.mergeWithDefaults(AiRequestPresets.instance.buildDefaultSubmit())   // 后端参数
        )

        val success = withContext(Dispatchers.IO) {
            // && short-circuits, so the mask is not written if the source save fails. The control
            // image is written only after both succeed.
            var saved = BitmapUtil.saveBitmap(bitmap, srcPath) && BitmapUtil.saveBitmap(maskImage, maskPath)
            if (saved) {
                if (cnImageMode != null && cnImagePathMode != null) {
                    saved = BitmapUtil.saveBitmap(cnImageMode.image, cnImagePathMode.path)
                }
            }
            saved
        }

        // 释放掉传入的 bitmap
        maskImage.recycleBitmap()
        // The source bitmap is not recycled here because the thumbnail below is built from it.
        cnImageMode?.release()

        if (!success) {
            // Releases the allocated id from the store. The task is never added to the list in
            // this case.
            manager.removeTask(task.id)
            ToastUtil.showRes(R.string.save_failed)
            return null
        }
        // The temporary thumbnail is recycled right after saving, whether or not the save
        // succeeded.
        val thumbSuccess = withContext(Dispatchers.IO) {
            val thumbBitmap = BitmapUtil.createThumbnail(bitmap)
            val saved = BitmapUtil.saveBitmap(thumbBitmap, thumbPath)
            thumbBitmap.recycle()
            saved
        }
        // 缩略图保存失败时使用原图路径
        if (!thumbSuccess) {
            thumbPath = srcPath
        }
        task.thumbPath = thumbPath

        AiBodyStyleConfig.markAiBodyUsed()
        addTask(task)
        return task
    }

    private fun addTask(task: AiHairPrj) {
        // Index 0 keeps the newest task first. The task is stored and scheduled before observers
        // are notified.
        tasks.add(0, task)
        AiTaskStore.addTask(task)
        TaskScheduler.submit(createRequest(task))
        tasksLiveData.setValue(tasks)
    }
}
