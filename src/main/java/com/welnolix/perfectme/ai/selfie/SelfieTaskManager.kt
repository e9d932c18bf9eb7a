/*
 * Keeps the selfie AI projects and their task groups in memory. A task group maps a filter-color
 * key to a task id, and the groups are saved as a JSON file under filesDir. They are loaded lazily
 * by ensureLoaded on the main dispatcher before any group lookup. createSelfieProject writes the
 * source, thumbnail and cutout mask into a per-task folder, can record the task in a group, then
 * registers the project and submits an AiSelfieTask to TaskScheduler. runTask later drops the id
 * from its group and from AiTaskStore. Every file read and write goes through one single-threaded
 * scope, so disk access happens in submission order.
 */
package com.welnolix.perfectme.ai.selfie

import android.graphics.Bitmap
import com.welnolix.perfectme.MyApplication
import com.welnolix.perfectme.R
import com.welnolix.perfectme.ai.AiEvents
import com.welnolix.perfectme.ai.AiTaskManager
import com.welnolix.perfectme.ai.AiTaskStore
import com.welnolix.perfectme.ai.aifunc.PurchaseTracker
import com.welnolix.perfectme.ai.card.AiProCardManager
import com.welnolix.perfectme.ai.processor.req.AiSelfieTask
import com.welnolix.perfectme.ai.processor.req.ProcessRequest
import com.welnolix.perfectme.bean.ai.AiResultInfo
import com.welnolix.perfectme.bean.ai.AiSelfieTaskGroup
import com.welnolix.perfectme.bean.ai.prj.AiPrj
import com.welnolix.perfectme.bean.ai.prj.AiSelfiePrj
import com.welnolix.perfectme.ktutil.isUsable
import com.welnolix.perfectme.ktutil.postToWorkerThread
import com.welnolix.perfectme.ktutil.removeIfIndexed
import com.welnolix.perfectme.mvvm.data.NonNullLiveData
import com.welnolix.perfectme.util.BitmapUtil
import com.fasterxml.jackson.core.type.TypeReference
import cutout.CutoutUtil
import app.util6.FileUtils
import app.util7.mapper
import app.util7.writeJson
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import app.ai.queue.TaskScheduler
import app.util6.ToastUtil
import java.io.File

object SelfieTaskManager : AiTaskManager<AiPrj> {
    /**
     * Set once after the first load and never cleared, so the JSON file is read at most once per
     * process.
     */
    private var isLoaded = false

    /**
     * Uses id -1L, the same sentinel that findOrCreateGroup and markDotShown treat as "no id". It
     * is not kept in projects.
     */
    val placeholder = AiSelfiePrj(-1L, System.currentTimeMillis(), AiResultInfo.empty, AiResultInfo.empty, "")
    private val projects = mutableListOf<AiSelfiePrj>()
    private val projectsLiveData = NonNullLiveData(emptyList<AiSelfiePrj>())
    /**
     * limitedParallelism(1) runs queued saves one at a time, so the last launched write wins. The
     * load in ensureLoaded also waits behind pending writes. SupervisorJob keeps one failed write
     * from cancelling later ones.
     */
    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.IO.limitedParallelism(1))

    private val taskGroups = mutableListOf<AiSelfieTaskGroup>()

    fun findProject(id: Long): AiSelfiePrj? {
        return projects.find { it.id == id }
    }

    suspend fun findGroupByTaskId(taskId: Long): AiSelfieTaskGroup? {
        ensureLoaded()
        return taskGroups.find { group ->
            group.tasks.containsValue(taskId)
        }
    }

    /**
     * An unknown id does not fail: it creates a new group whose id is a fresh timestamp, not the
     * requested id.
     */
    suspend fun findOrCreateGroup(id: Long): AiSelfieTaskGroup {
        ensureLoaded()
        return if (id == -1L) {
            createTaskGroup()
        } else {
            taskGroups.firstOrNull { it.id == id } ?: createTaskGroup()
        }
    }

    private suspend fun ensureLoaded() {
        // Checking and setting isLoaded on Main.immediate keeps concurrent callers from loading
        // twice, while the file itself is read on the single IO scope.
        withContext(Dispatchers.Main.immediate) {
            if (isLoaded) return@withContext
            val groups = withContext(scope.coroutineContext) {
                val context = MyApplication.appContext
                val file = File(context.filesDir, "ai_selfie/selfie_task_group.json")
                if (file.exists()) {
                    mapper.readValue(file, object : TypeReference<List<AiSelfieTaskGroup>>() {})
                } else emptyList<AiSelfieTaskGroup>()
            }
            taskGroups.clear()
            // Empty groups are dropped on load, so groups emptied by runTask disappear at the next
            // process start.
            taskGroups.addAll(groups.filter { it.tasks.isNotEmpty() })
            isLoaded = true
        }
    }

    private fun addProject(prj: AiSelfiePrj) {
        // The newest project goes first here, unlike addTask, which appends at the end.
        projects.add(0, prj)
        AiTaskStore.addTask(prj)
        TaskScheduler.submit(createRequest(prj))
        // Publishes the mutable list itself, not a copy.
        projectsLiveData.value = projects
    }

    /**
     * Clears the failure and asks the scheduler to retry the same id. For fail code -702 it first
     * polls the pro-card state.
     */
    override fun removeTask(taskId: Long) {
        val project = findProject(taskId) ?: return
        AiSelfieTracker.trackEvent("扣卡任务_处理失败_重试")
        val retryAction: () -> Unit = { retryFailedProject(project, taskId) }

        // Fail code -702 goes through the pro-card check before retrying
        if (project.failCode == -702) {
            // With count 5, if every fetch fails the action still runs after five fetches (5, 4,
            // 3, 2, 1, then 0 runs it).
            retryWithDelay(5, retryAction)
        } else retryAction()
    }

    private fun retryFailedProject(project: AiSelfiePrj, id: Long) {
        // The code is reset before the save trigger, so the saved state no longer carries the
        // failure.
        project.failCode = 0
        AiEvents.publishSaveTrigger(id)
        TaskScheduler.retryById(id)
    }

    override fun cancelProject(prj: AiPrj) {
        addTask(prj as AiSelfiePrj)
    }

    /**
     * Unlike addProject, this does not register the task in AiTaskStore. It uses postValue, so it
     * can be called from any thread.
     */
    fun addTask(task: AiSelfiePrj) {
        projects.add(task)
        projectsLiveData.postValue(projects)
        TaskScheduler.submit(createRequest(task))
    }

    override fun bindListener(prj: AiPrj, listener: ((Boolean) -> Unit)?) {
        createTaskWithCallback(prj as AiSelfiePrj, listener)
    }

    /**
     * Removes only the first group entry that points at this id, and rewrites the file only if
     * something was removed. The store entry is removed even when no group matches.
     */
    override suspend fun runTask(taskId: Long) {
        findGroupByTaskId(taskId)?.let {
            val iterator = it.tasks.iterator()
            while (iterator.hasNext()) {
                if (iterator.next().value == taskId) {
                    iterator.remove()
                    saveTaskGroups()
                    break
                }
            }
        }

        AiTaskStore.removeTask(taskId)
    }

    suspend fun createSelfieProject(
        originalBitmap: Bitmap,
        cutoutType: Int,
        filterColor: String,
        groupId: Long = -1L,
    ): AiSelfiePrj? {
        if (!originalBitmap.isUsable()) return null
        // The id is allocated first because every file path is built under baseDir/<id>/.
        val taskId = AiTaskStore.allocateId()
        val srcPath = File(AiTaskStore.getBaseDir(), "$taskId/src.jpg").absolutePath
        var thumbPath = File(AiTaskStore.getBaseDir(), "$taskId/thumb.jpg").absolutePath
        val cutoutPath = File(AiTaskStore.getBaseDir(), "$taskId/mask.png").absolutePath
        // Segmentation is CPU work, so it runs on Default rather than IO.
        val bmCutout = withContext(Dispatchers.Default) { CutoutUtil.cutout(originalBitmap, cutoutType) }
        if (!bmCutout.isUsable()) return null
        val srcInfo = AiResultInfo(srcPath, originalBitmap.width, originalBitmap.height)
        // The mask is recorded with the original bitmap's size.
        val maskInfo = AiResultInfo(cutoutPath, originalBitmap.width, originalBitmap.height)
        val prj = AiSelfiePrj(
            taskId, System.currentTimeMillis(), srcInfo, maskInfo,
            filterColor, taskFromEvent = PurchaseTracker.savedPage,
        )

        var ret = false
        var retThumb = false
        withContext(Dispatchers.IO) {
            val thumb = BitmapUtil.createThumbnail(originalBitmap)
            ret = BitmapUtil.saveBitmap(originalBitmap, srcPath)
            retThumb = BitmapUtil.saveBitmap(thumb, thumbPath)
            // Uses a non-short-circuit "and", so both the source and the mask are always written,
            // and creation goes ahead only if both saves succeeded. A failed source save alone
            // aborts the task.
            ret = BitmapUtil.saveBitmap(bmCutout, cutoutPath) and ret
            thumb.recycle()
        }
        // A failed thumbnail is not fatal: the project then shows the source image as its
        // thumbnail.
        if (!retThumb) thumbPath = srcPath
        if (!ret) {
            AiTaskStore.removeTask(prj.id)
            ToastUtil.showRes(R.string.ai_task_create_fail)
            return null
        }
        prj.thumbPath = thumbPath

        // The default groupId of -1 skips grouping.
        if (groupId >= 0) updateGroupTask(prj.id, filterColor, groupId)
        AiSelfieRepository.markRedDotUsed()
        addProject(prj)
        return prj
    }

    private suspend fun updateGroupTask(
        taskId: Long,
        key: String,
        groupId: Long,
    ) {
        val group = findOrCreateGroup(groupId)
        // The key is the filter color, so a second task with the same color in the group replaces
        // the earlier id.
        group.tasks[key] = taskId
        saveTaskGroups()
    }

    private fun saveTaskGroups() {
        // The snapshot is taken before launching, so later changes to taskGroups do not affect
        // this write. Each save rewrites the whole file.
        val groups = taskGroups.map { it.copy() }
        scope.launch {
            val context = MyApplication.appContext
            FileUtils.writeString(mapper.writeJson(groups), File(context.filesDir, "ai_selfie/selfie_task_group.json").absolutePath)
        }
    }

    suspend fun createTaskGroup(listener: ((AiSelfieTaskGroup) -> Unit)? = null): AiSelfieTaskGroup {
        ensureLoaded()
        val group = AiSelfieTaskGroup(System.currentTimeMillis(), mutableMapOf())
        // The listener sees the group before it is stored and saved, so it can fill in tasks that
        // go into the first write.
        listener?.invoke(group)
        taskGroups.add(group)
        saveTaskGroups()
        return group
    }

    fun markDotShown(id: Long) {
        // -1 is the placeholder id and is ignored.
        if (id == -1L) return
        findProject(id)?.let {
            it.shouldShowDot = false
            AiEvents.publishSaveTrigger(id)
        }
    }

    // Checks the pro-card state up to retryCount times before running the action
    private fun retryWithDelay(retryCount: Int, retryAction: () -> Unit) {
        if (retryCount <= 0) {
            retryAction()
            return
        }
        // A success or a pro-card-limit error both count as settled. Any other result spends one
        // attempt, and the next check runs on a worker thread.
        AiProCardManager.fetchProCardState(true) { bean ->
            postToWorkerThread {
                if (bean.isSuc || bean.isAddProCardLimitError) {
                    retryAction()
                    return@postToWorkerThread
                }
                retryWithDelay(retryCount - 1, retryAction)
            }
        }
    }

    fun createTaskWithCallback(
        task: AiSelfiePrj,
        listener: ((Boolean) -> Unit)?,
    ) {
        // On a false result only the listener is told. On true the task is cancelled and removed
        // from both the in-memory list and AiTaskStore before the listener is told.
        TaskScheduler.checkTaskResult(task) { saved ->
            if (!saved) {
                listener?.invoke(false)
                return@checkTaskResult
            }
            TaskScheduler.cancelById(task.id)
            projects.removeIfIndexed { i, item -> item.id == task.id }
            AiTaskStore.removeTask(task.id)
            listener?.invoke(true)
        }
    }

    fun cancelGroupTasks(group: AiSelfieTaskGroup) {
        val taskScheduler = TaskScheduler
        // Everything in the scheduler is cancelled, then only the ids recorded in this group are
        // resumed.
        taskScheduler.cancelAll()

        group.tasks.values.forEach {
            taskScheduler.resumeById(it)
        }
    }

    private fun createRequest(prj: AiSelfiePrj): ProcessRequest {
        // Both callbacks publish a save trigger. The first also publishes an id change when the
        // state is 10, and the second also publishes a delete.
        return AiSelfieTask(prj,
            { AiEvents.run {
                publishSaveTrigger(it.id)
                if (it.state == 10) publishIdChange(it.id)
                } },
            {
            AiEvents.run {
                publishSaveTrigger(it.id)
                publishDelete(it.id)
            } })
    }
}
