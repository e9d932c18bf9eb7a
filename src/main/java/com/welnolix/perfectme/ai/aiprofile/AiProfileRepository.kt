/*
 * Keeps the in-memory list of AI profile projects and moves each one from creation through
 * scheduling to upload or removal. createProject saves the source image and thumbnail on a worker
 * thread. Back on the main thread it inserts the project, records it in AiTaskStore and submits an
 * AiProfileTask to TaskScheduler, which reports back through notifySuccess or notifyFailure.
 * Projects of type -1 go to a separate local list that projectsLiveData does not carry. Values
 * from setRenderParams are shared state copied into each project created later, so they must be
 * set before createProject.
 */
package com.welnolix.perfectme.ai.aiprofile

import android.graphics.Bitmap
import com.welnolix.perfectme.R
import com.welnolix.perfectme.ai.AiEvents
import com.welnolix.perfectme.ai.AiTaskManager
import com.welnolix.perfectme.ai.AiTaskStore
import com.welnolix.perfectme.ai.aiprofile.vm.AiProfileEvent
import com.welnolix.perfectme.ai.processor.req.AiProfileTask
import com.welnolix.perfectme.ai.processor.req.ProcessRequest
import com.welnolix.perfectme.bean.ai.prj.AiPrj
import com.welnolix.perfectme.bean.ai.prj.AiProfilePrj
import com.welnolix.perfectme.ktutil.postToMainThread
import com.welnolix.perfectme.ktutil.postToWorkerThread
import com.welnolix.perfectme.ktutil.removeIfIndexed
import com.welnolix.perfectme.mvvm.data.EventLiveData
import com.welnolix.perfectme.mvvm.data.NonNullLiveData
import com.welnolix.perfectme.util.BitmapUtil
import app.ai.queue.TaskScheduler
import app.util6.ToastUtil
import java.io.File

object AiProfileRepository : AiTaskManager<AiPrj> {
    /**
     * Listed projects: insertProject puts new ones at index 0, while addProjectToList appends to
     * the end.
     */
    private val projects = ArrayList<AiProfilePrj>()
    /**
     * Type -1 projects, searched by findProject and peekLocalProject but never posted to
     * projectsLiveData.
     */
    private val localProjects = ArrayList<AiProfilePrj>()

    /**
     * Optional render config copied into each new project; setRenderParams resets it to null when
     * the argument is omitted.
     */
    private var renderConfig: String? = null

    /**
     * Set directly in insertProject, and through postValue in addProjectToList and onUploadResult.
     */
    val projectsLiveData = NonNullLiveData<List<AiProfilePrj>>(emptyList())

    /**
     * Fired by notifyFailure with the project id and its failCode.
     */
    val failureEvent = EventLiveData<AiProfileEvent.FailedEvent>()
    /**
     * Fired by notifySuccess only when the project's state is 10.
     */
    private val successEvent = EventLiveData<AiProfileEvent.SuccessEvent>()


    /**
     * 插入这个项目到项目列表
     */
    private fun insertProject(prj: AiProfilePrj) {
        // Type -1 goes to localProjects and every other type to projects; either way the new
        // project is placed first.
        val added = if (prj.prjType == -1) localProjects else projects
        added.add(0, prj)
        AiTaskStore.addTask(prj)
        AiProfileManager.markUsed()
        // Published even when the project went to localProjects, so observers refresh in both
        // cases.
        projectsLiveData.value = projects
        // The render request is submitted only after the project is stored in memory and in
        // AiTaskStore.
        TaskScheduler.submit(createRequest(prj))
    }

    fun findProject(id: Long): AiProfilePrj? {
        // Searches projects first, then localProjects; returns null when the id is in neither.
        return projects.find { prj -> prj.id == id } ?: localProjects.find { prj -> prj.id == id }
    }

    /**
     * 新增编辑任务
     * @param bitmap 原图
     * @param onPrjCreate 任务创建回调. 成功返回新项目id.失败返回-1
     */
    fun createProject(bitmap: Bitmap, onPrjCreate: (Long) -> Unit): Unit {
        val taskStore = AiTaskStore
        // The new id names the project folder under the store base dir, e.g. id 42 gives
        // base/42/src.jpg and base/42/thumb.jpg.
        val taskId = taskStore.allocateId()
        val srcPath = File(taskStore.getBaseDir(), "$taskId/src.jpg").absolutePath
        // Mutable because it falls back to srcPath when saving the thumbnail fails.
        var thumbPath: String = File(taskStore.getBaseDir(), "$taskId/thumb.jpg").absolutePath
        // -1 while the experience is still unused, otherwise 0.
        val prjType = resolveProjectType()

        // Built before the worker runs, so it captures style, skin, rendererId and renderConfig as
        // they are at call time; thumbPath is filled in only after saving.
        val prj = AiProfilePrj(
            taskId,
            srcPath,
            prjType = prjType,
            createTime = System.currentTimeMillis(),
            style = style,
            skin = skin,
            rendererId = rendererId,
            renderConfig = renderConfig,
        )

        // The input bitmap is recycled on the worker, so the caller must not use it after this
        // call.
        postToWorkerThread {
            val thumbBitmap = BitmapUtil.createThumbnail(bitmap)
            val srcOk = BitmapUtil.saveBitmap(bitmap, srcPath)
            val thumbOk = BitmapUtil.saveBitmap(thumbBitmap, thumbPath)
            // A failed thumbnail save is tolerated by reusing the source image path.
            if (!thumbOk) thumbPath = srcPath
            bitmap.recycle()
            thumbBitmap.recycle()

            postToMainThread {

                // Only a failed source save aborts: the callback gets -1 and nothing is inserted
                // or scheduled.
                if (!srcOk) {
                    ToastUtil.showRes(R.string.network_error)
                    onPrjCreate(-1)
                    return@postToMainThread
                }
                AiProfileStyleStat.track(style, skin, "提交")
                prj.thumbPath = thumbPath
                // Runs on the main thread, where insertProject sets projectsLiveData.value
                // directly.
                insertProject(prj)
                onPrjCreate(prj.id)
            }
        }
    }

    fun validateProject(prj: AiProfilePrj) {

    }

    /**
     * 解析任务类型.根据用户的引导状态,分为体验模式和全功能模式
     */
    private fun resolveProjectType(): Int {
        val exp = ExperienceManager.loadExperience()
        if (!exp.experienceUsed) {
            return -1
        }
        return 0
    }


    /**
     * Readable from outside but written only by setRenderParams, like skin and rendererId; empty
     * until that is called.
     */
    var style: String = ""
        private set
    private var skin: String = ""
    private var rendererId: String = ""

    /**
     * 设置渲染参数
     */
    fun setRenderParams(style: String, skin: String, styleRender: String, renderConfig: String? = null) {
        // styleRender is stored as rendererId.
        this.style = style
        this.skin = skin
        this.rendererId = styleRender
        this.renderConfig = renderConfig
    }

    // dismiss角标
    fun dismissDot(id: Long) {
        // Unknown ids are ignored; otherwise the dot flag is cleared and a save is triggered for
        // that project.
        val prj = findProject(id)
        if (prj != null) {
            prj.shouldShowDot = false
            AiEvents.publishSaveTrigger(id)
        }
    }

    // 创建渲染任务
    fun createRequest(aiPrj: AiProfilePrj): ProcessRequest {
        // Wires the task's two callbacks to notifySuccess and notifyFailure.
        return AiProfileTask(
            aiPrj,
            { notifySuccess(it) },
            { notifyFailure(it) }
        )
    }

    private fun notifySuccess(it: AiProfilePrj) {
        val events = AiEvents
        events.publishSaveTrigger(it.id)
        // A save is triggered on every success callback, but the success event and id change are
        // published only when state is 10.
        if (it.state == 10) {
            successEvent.value = AiProfileEvent.SuccessEvent(it.id)
            events.publishIdChange(it.id)
        }
    }

    private fun notifyFailure(it: AiProfilePrj) {
        val events = AiEvents
        events.publishSaveTrigger(it.id)
        // After the save trigger, the failure event carries the project's failCode, and then a
        // delete is published for the same id.
        failureEvent.value = AiProfileEvent.FailedEvent(it.id, it.failCode)
        events.publishDelete(it.id)
    }

    fun addProjectToList(task: AiProfilePrj) {
        // Unlike insertProject, this appends, skips AiTaskStore and uses postValue, so it can run
        // off the main thread before resubmitting the project.
        projects.add(task)
        projectsLiveData.postValue(projects)
        TaskScheduler.submit(createRequest(task))
    }

    override suspend fun runTask(id: Long) {
        // Removes the id from AiTaskStore only; the in-memory lists are left unchanged.
        AiTaskStore.removeTask(id)
    }

    override fun bindListener(aiPrj: AiPrj, l: ((Boolean) -> Unit)?) {
        // Casts to AiProfilePrj and delegates to uploadProject; any other AiPrj type makes the
        // cast throw ClassCastException.
        uploadProject(aiPrj as AiProfilePrj, l)
    }

    override fun cancelProject(prj: AiPrj) {
        // Casts and hands the project to addProjectToList, which appends and resubmits it.
        addProjectToList(prj as AiProfilePrj)
    }

    override fun removeTask(id: Long) {
        // Unknown ids are ignored; for a known project failCode is reset to 0 and saved before the
        // scheduler retries that id.
        val prj = findProject(id) ?: return
        prj.failCode = 0
        AiEvents.publishSaveTrigger(id)
        TaskScheduler.retryById(id)
    }

    /**
     * 上传结果
     */
    fun uploadProject(task: AiProfilePrj, l: ((Boolean) -> Unit)?) {
        TaskScheduler.checkTaskResult(task) {
            onUploadResult(l, task, it)
        }
    }

    private fun onUploadResult(l: ((Boolean) -> Unit)?, prj: AiProfilePrj, success: Boolean) {
        // A failed result check only reports false to the listener; nothing is removed.
        if (!success) {
            l?.invoke(false)
            return
        }
        // On success the scheduled task is cancelled and the project leaves projects and
        // AiTaskStore before the listener gets true; localProjects is not touched.
        TaskScheduler.cancelById(prj.id)
        projects.removeIfIndexed { index, item -> prj.id == item.id }
        projectsLiveData.postValue(projects)

        cancelTask(prj.id)
        l?.invoke(true)
    }

    private fun cancelTask(id: Long) {
        AiTaskStore.removeTask(id)
    }

    fun newEmptyProject(): AiProfilePrj {
        // Builds a type 0 project with id -1 and an empty srcPath; nothing here stores or
        // schedules it.
        return AiProfilePrj(-1, "", prjType = 0, createTime = System.currentTimeMillis())
    }

    fun peekLocalProject(): AiProfilePrj? {
        // Returns the most recently inserted local project, since insertProject adds at index 0,
        // or null when there is none.
        if (localProjects.isEmpty()) return null
        return localProjects.first()
    }

    /**
     * 克隆项目并加到任务列表中
     * @param onPrjCreate 新项目的创建结果. 成功返回新项目id.失败返回-1
     */
    fun duplicateProject(prj: AiProfilePrj, onPrjCreate: (Long) -> Unit) {
        // Only type -1 projects qualify; others get -1 at once.
        if (prj.prjType != -1) {
            // 只有体验模式能克隆
            onPrjCreate(-1)
            return
        }
        val taskStore = AiTaskStore
        val newTaskId = taskStore.allocateId()
        val srcDir2 = File(taskStore.getBaseDir(), prj.id.toString())
        // The old folder is renamed to the new id, so its files move rather than copy, e.g. base/7
        // becomes base/12.
        val tarDir2 = File(taskStore.getBaseDir(), newTaskId.toString())
        // 移动项目目录
        srcDir2.renameTo(tarDir2)

        // The new paths keep the original file names but point into the renamed folder.
        val newSrcPath = File(tarDir2, File(prj.srcPath).name).absolutePath
        val newThumbPath = File(tarDir2, File(prj.thumbPath!!).name).absolutePath

        // Type 1 sends the copy to projects rather than localProjects; style, skin and rendererId
        // are kept, but renderConfig is not.
        val emptyPrj =
            AiProfilePrj(newTaskId, srcPath = newSrcPath, thumbPath = newThumbPath, prjType = 1,
                createTime = System.currentTimeMillis(), style = prj.style, skin = prj.skin,
                rendererId = prj.rendererId)

        insertProject(emptyPrj)

        // Called synchronously, right after the copy is inserted and submitted.
        onPrjCreate(emptyPrj.id)
    }


}
