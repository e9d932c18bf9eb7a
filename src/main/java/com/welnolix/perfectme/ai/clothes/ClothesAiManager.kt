/*
 * Keeps the in-memory list of clothes AI projects and links it to AiTaskStore for storage,
 * TaskScheduler for processing and AiEvents for notifications. createTask writes the source,
 * thumbnail and mask images into a folder named after a newly allocated id, then addTask stores
 * the project, submits a ClothesAiTask and updates tasksLiveData. The callbacks built in
 * createRequest publish save, id-change and delete events as the scheduler reports progress.
 * Deletion goes through submitTask, and the scheduler's check result decides in onDeleteResult
 * whether the project is cancelled and removed from both the list and the store.
 */
package com.welnolix.perfectme.ai.clothes

import app.ai.queue.TaskScheduler
import android.graphics.Bitmap
import app.util6.BitmapWrapper
import app.util6.ToastUtil
import com.welnolix.perfectme.R
import com.welnolix.perfectme.ai.AiEvents
import com.welnolix.perfectme.ai.AiTaskManager
import com.welnolix.perfectme.ai.AiTaskStore
import com.welnolix.perfectme.ai.processor.req.ClothesAiTask
import com.welnolix.perfectme.ai.processor.req.ProcessRequest
import com.welnolix.perfectme.bean.ai.AiResultInfo
import com.welnolix.perfectme.bean.ai.prj.AiClothesPrj
import com.welnolix.perfectme.bean.ai.prj.AiPrj
import com.welnolix.perfectme.ktutil.removeIfIndexed
import com.welnolix.perfectme.mvvm.data.NonNullLiveData
import com.welnolix.perfectme.util.BitmapUtil
import java.io.File
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

object ClothesAiManager: AiTaskManager<AiPrj> {
    // 由 setCurrentDir 记录的目录名
    private var lastSessionId: String? = null

    fun setCurrentDir(dirName: String?) {
        lastSessionId = dirName
    }


    /**
     * tasksLiveData is handed the tasks instance itself rather than a copy, so observers see later
     * in-place changes to the list.
     */
    private val tasksLiveData = NonNullLiveData<List<AiClothesPrj>>(emptyList())
    private val tasks = mutableListOf<AiClothesPrj>()

    // ------------------------------------------------------------------
    // AiTaskController implementation
    // ------------------------------------------------------------------

    override fun bindListener(
        prj: AiPrj,
        listener: ((Boolean) -> Unit)?,
    ) {
        // No listener is attached to running work here; the call goes to submitTask, so the
        // listener gets the result of the scheduler's check-and-delete path.
        submitTask(prj as AiClothesPrj, listener)
    }

    override fun cancelProject(prj: AiPrj) {
        // The project goes to enqueueTask, which appends it to the list and submits a new request
        // for it.
        enqueueTask(prj as AiClothesPrj)
    }

    override fun removeTask(projectId: Long) {
        val task = findTaskById(projectId) ?: return
        // Clears the failure code and censor flag, publishes a save trigger so the cleared state
        // is persisted, and cancels scheduled work for this id. The project stays in tasks.
        task.apply {
            failCode = 0
            isCensorFailed = false
            AiEvents.publishSaveTrigger(projectId)
            TaskScheduler.cancelById(projectId)
        }
    }

    override suspend fun runTask(projectId: Long) {
        // Only the store entry is removed, and the in-memory list is left unchanged.
        AiTaskStore.removeTask(projectId)
    }

    // ------------------------------------------------------------------
    // internal helpers
    // ------------------------------------------------------------------

    private fun onDeleteResult(
        listener: ((Boolean) -> Unit)?,
        prj: AiClothesPrj,
        result: Boolean,
    ) {
        // A false check result is passed straight to the listener, and nothing is removed.
        if (!result) {
            listener?.invoke(false)
            return
        }
        // Scheduled work is cancelled first. The project is then removed from the list by id and
        // from the store, and only after that is the listener told true.
        TaskScheduler.cancelById(prj.id)
        tasks.removeIfIndexed { i, item ->
            prj.id == item.id
        }
        AiTaskStore.removeTask(prj.id)
        listener?.invoke(true)
    }

    private fun createRequest(task: AiClothesPrj): ProcessRequest =
        ClothesAiTask(
            task,
            onAiPrjUpdate = { prj ->
                AiEvents.publishSaveTrigger(prj.id)
                if (prj.state == 10) {
                    // Every update triggers a save, and an id-change event is also published only
                    // when state equals 10.
                    AiEvents.publishIdChange(prj.id)
                }
            },
            onFailed = { prj ->
                AiEvents.publishSaveTrigger(prj.id)
                AiEvents.publishDelete(prj.id)
            }
        )

    fun enqueueTask(task: AiClothesPrj) {
        // Unlike addTask, which inserts at index 0, this appends the project to the end of the
        // list.
        tasks.add(task)
        tasksLiveData.postValue(tasks)
        TaskScheduler.submit(createRequest(task))
    }

    // ------------------------------------------------------------------
    // task mutation helpers
    // ------------------------------------------------------------------

    fun submitTask(task: AiClothesPrj, listener: ((Boolean) -> Unit)?) {
        // The scheduler's check result is passed to onDeleteResult, which decides whether the
        // project is removed.
        TaskScheduler.checkTaskResult(task) { result ->
            onDeleteResult(listener, task, result)
        }
    }

    fun createEmptyTask(): AiClothesPrj {
        // Builds a project with id -1 and empty mask and style fields. It is neither added to
        // tasks nor stored.
        return AiClothesPrj(
            id = -1,
            createTime = System.currentTimeMillis(),
            srcInfo = AiResultInfo.empty,
            maskPath = "",
            styleID = "",
            styleName = ""
        )
    }


    fun findTaskById(taskId: Long): AiClothesPrj? {
        return tasks.find { it.id == taskId }
    }

    suspend fun createTask(
        type: String,
        originBitmap: Bitmap,
        extra: String?,
        subtype: String,
        maskBitmap: Bitmap,
    ): AiClothesPrj? {
        val id = AiTaskStore.allocateId()
        // Paths are built under the base directory and the id. For example, id 42 gives
        // 42/src.jpg, 42/thumb.jpg and 42/mask.png.
        val originPath = File(AiTaskStore.getBaseDir(), "$id/src.jpg").absolutePath
        var thumbPath = File(AiTaskStore.getBaseDir(), "$id/thumb.jpg").absolutePath
        val maskPath = File(AiTaskStore.getBaseDir(), "$id/mask.png").absolutePath
        val resultInfo = AiResultInfo(
            originPath,
            originBitmap.width,
            originBitmap.height,
        )
        val task = AiClothesPrj(
            id,
            System.currentTimeMillis(),
            resultInfo,
            maskPath = maskPath,
            styleID = subtype,
            styleName = type,
        )

        // 1. 先把原图、缩略图和蒙版写进文件
        var saved = false
        var thumbSaved = false
        withContext(Dispatchers.IO) {
            // The thumbnail is saved from a copy of the source bitmap, and that copy is recycled
            // after all three saves.
            val thumbBitmap = BitmapUtil.copyBitmap(originBitmap)
            saved = BitmapUtil.saveBitmap(originBitmap, originPath)
            thumbSaved = BitmapUtil.saveBitmap(thumbBitmap, thumbPath)
            // saved ends up true only if both the source and the mask were written, so a failed
            // source save alone aborts the task; thumbSaved tracks only the thumbnail.
            saved = BitmapUtil.saveBitmap(maskBitmap, maskPath) and saved
            thumbBitmap.recycle()
        }
        if (!thumbSaved) {
            // If only the thumbnail save failed, the project uses the source image as its
            // thumbnail.
            thumbPath = originPath
        }
        if (!saved) {
            // If the source or mask save failed, the id is removed from the store, a toast is
            // shown and null is returned, so no project is queued.
            AiTaskStore.removeTask(task.id)
            ToastUtil.showRes(R.string.network_unavailable)
            return null
        }
        task.thumbPath = thumbPath

        // 2. 加入任务列表并排队处理
        AiClothesManager.markUsed()
        addTask(task)
        return task
    }

    private fun addTask(prj: AiClothesPrj) {
        // Projects added here go to index 0, so the newest appear first.
        tasks.add(0, prj)
        AiTaskStore.addTask(prj)
        TaskScheduler.submit(createRequest(prj))
        // UI 即时刷新
        tasksLiveData.value = tasks
    }

    fun hideDot(projectId: Long) {
        val task = findTaskById(projectId) ?: return
        task.shouldShowDot = false
        // The save trigger lets the cleared dot flag be persisted.
        AiEvents.publishSaveTrigger(projectId)
    }

    suspend fun releaseMask(prj: AiClothesPrj, bitmap: BitmapWrapper) {
        // The wrapper is retained before the IO write and released only after withContext returns,
        // so the bitmap stays held while it is being saved.
        val bmp = bitmap.retain()
        val path = prj.maskPath
        withContext(Dispatchers.IO) {
            BitmapUtil.saveBitmap(bmp.bitmap, path)
        }
        bmp.release()
    }
}
