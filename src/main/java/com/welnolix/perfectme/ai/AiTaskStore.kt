/*
 * Keeps the in-memory list of AI projects, persists it to local_task.json under the AI profile
 * directory, and builds per-project file paths. initialize registers the save-trigger observer,
 * starts TaskScheduler, and reads the file on a worker thread. The result is applied on the main
 * thread: nextId is set, the loaded projects are appended, each is passed to the manager that
 * matches its type, and the list is published. addTask and removeTask change the list, rewrite the
 * whole file and republish the list.
 */
package com.welnolix.perfectme.ai

import persist.AiPrjFileStore
import app.ai.queue.TaskScheduler
import app.storage2.AppDirs
import com.welnolix.perfectme.ai.aiprofile.AiProfileRepository
import com.welnolix.perfectme.ai.body.AiBodyTaskManager
import com.welnolix.perfectme.ai.clothes.ClothesAiManager
import com.welnolix.perfectme.ai.hair.HairTaskManager
import com.welnolix.perfectme.ai.selfie.SelfieTaskManager
import com.welnolix.perfectme.ai.toon.ToonManager
import com.welnolix.perfectme.bean.ai.AiPrjList
import com.welnolix.perfectme.bean.ai.prj.AiBodyPrj
import com.welnolix.perfectme.bean.ai.prj.AiClothesPrj
import com.welnolix.perfectme.bean.ai.prj.AiHairPrj
import com.welnolix.perfectme.bean.ai.prj.AiPrj
import com.welnolix.perfectme.bean.ai.prj.AiProfilePrj
import com.welnolix.perfectme.bean.ai.prj.AiSelfiePrj
import com.welnolix.perfectme.bean.ai.prj.AiToonPrj
import com.welnolix.perfectme.ktutil.postToMainThread
import com.welnolix.perfectme.ktutil.postToWorkerThread
import com.welnolix.perfectme.ktutil.removeIfIndexed
import app.util6.FileUtils
import java.io.File

object AiTaskStore {
    /**
     * Newest first: addTask inserts at index 0, while loaded projects are appended after anything
     * already present.
     */
    private val tasks: MutableList<AiPrj> = ArrayList()
    private var loaded = false
    /**
     * Stays -1 until applyLoaded copies the stored value.
     */
    private var nextId = -1L
    private val baseDir = AppDirs.getAiProfileDir()
    private val taskFile = File(baseDir, "local_task.json")

    /**
     * Returns the backing list itself, not a copy, so callers see later changes.
     */
    fun getTasks(): List<AiPrj> = tasks

    fun getNextId(): Long = nextId

    /**
     * Post-increment: if nextId is 5, this returns 5 and leaves 6.
     */
    fun allocateId(): Long = nextId++

    @JvmStatic
    fun getResPath(prjId: Long): String {
        // Each project owns a folder named by its id under the base dir. Its res, online_res,
        // online_temp_res and temp paths all sit inside it, and removeTask deletes the whole
        // folder.
        return "${getBaseDir().absolutePath}/$prjId/res"
    }

    @JvmStatic
    fun getOnlineResPath(prjId: Long): String {
        return "${getBaseDir().absolutePath}/$prjId/online_res"
    }

    @JvmStatic
    fun getOnlineTempResPath(prjId: Long): String {
        return "${getBaseDir().absolutePath}/$prjId/online_temp_res"
    }

    @JvmStatic
    fun getModelPath(modelName: String): String {
        // Model files are shared by all projects rather than kept per project.
        return "${getBaseDir().absolutePath}/model/res/$modelName"
    }

    @JvmStatic
    fun getTempFilePath(prjId: Long, fileName: String): String {
        return "${getBaseDir().absolutePath}/$prjId/temp/$fileName"
    }

    fun getBaseDir(): File = baseDir

    fun initialize() {
        ensureWatchers()
        // The file is read off the main thread, and applyLoaded is then posted back to the main
        // thread.
        postToWorkerThread { this.loadTasks() }
    }

    fun addTask(task: AiPrj) {
        tasks.add(0, task)
        // The full list is written each time, not just the new entry.
        AiPrjFileStore.write(tasks, taskFile)
        AiEvents.publishTaskList(tasks)
    }

    fun removeTask(taskId: Long) {
        // Drops every entry whose id matches. The folder delete and the file rewrite run even when
        // no entry matched.
        tasks.removeIfIndexed { index, task -> task.id == taskId }
        deleteTaskFilesAsync(taskId)
        AiPrjFileStore.write(tasks, taskFile)
        AiEvents.publishTaskList(tasks)
    }

    private fun deleteTaskFilesAsync(taskId: Long) {
        postToMainThread { this.deleteTaskFiles(taskId) }
    }

    private fun deleteTaskFiles(taskId: Long) {
        // Deletes the same base/id folder that getResPath and the other per-project paths point
        // into.
        val taskDir = File(baseDir, taskId.toString())
        FileUtils.delete(taskDir)
    }

    private fun loadTasks() {
        // Only the read result crosses from the worker thread to the main thread.
        val read = AiPrjFileStore.read(taskFile)
        postToMainThread { this.applyLoaded(read) }
    }

    private fun applyLoaded(file: AiPrjList) {
        loaded = true
        nextId = file.nextId
        // Appends after any tasks that addTask inserted before loading finished.
        seedTasks(file.list)
        AiEvents.publishTaskList(tasks)
    }

    private fun seedTasks(items: List<AiPrj>?) {
        if (items != null) {
            tasks.addAll(items)

            // 把每个已加载的任务交给对应的任务管理器
            for (task in items) {
                // Picks the manager by the project's runtime type. The unchecked cast lets a typed
                // manager take an AiPrj. Any other subtype gets a FallbackAiTaskManager, whose
                // every method asserts false.
                val manager = when (task) {
                    is AiBodyPrj -> AiBodyTaskManager as AiTaskManager<AiPrj>
                    is AiProfilePrj -> AiProfileRepository as AiTaskManager<AiPrj>
                    is AiSelfiePrj -> SelfieTaskManager as AiTaskManager<AiPrj>
                    is AiToonPrj -> ToonManager as AiTaskManager<AiPrj>
                    is AiHairPrj -> HairTaskManager as AiTaskManager<AiPrj>
                    is AiClothesPrj -> ClothesAiManager as AiTaskManager<AiPrj>
                    else -> FallbackAiTaskManager()
                }
                // Every project loaded from the file is passed to cancelProject during startup.
                manager.cancelProject(task)
            }
        }
    }

    private fun ensureWatchers() {
        observeSaveTrigger()
        TaskScheduler.init()
    }

    private fun observeSaveTrigger() {
        val saveEvents = AiEvents.saveTrigger
        // Every value on saveTrigger rewrites the whole task list. The value is cast to Long.
        saveEvents.observeForever(FunctionObserver<Any> { id -> saveTasks(id as Long) })
    }

    private fun saveTasks(id: Long) {
        val listToSave = tasks
        AiPrjFileStore.write(listToSave, taskFile)
    }

    /**
     * 依次交给各任务对应的任务管理器处理
     */
    suspend fun onExit(bean: List<AiPrj>?) {
        // A null list does nothing.
        if (bean == null) {
            return
        }
        for (task in bean) {
            // Uses the same type-to-manager mapping as seedTasks, but unmatched types get
            // AltFallbackAiTaskManager.
            val manager = when (task) {
                is AiBodyPrj -> AiBodyTaskManager as AiTaskManager<AiPrj>
                is AiProfilePrj -> AiProfileRepository as AiTaskManager<AiPrj>
                is AiSelfiePrj -> SelfieTaskManager as AiTaskManager<AiPrj>
                is AiToonPrj -> ToonManager as AiTaskManager<AiPrj>
                is AiHairPrj -> HairTaskManager as AiTaskManager<AiPrj>
                is AiClothesPrj -> ClothesAiManager as AiTaskManager<AiPrj>
                else -> AltFallbackAiTaskManager()
            }
            // runTask suspends, so tasks run one after another in list order, and each waits for
            // the previous runTask to return.
            manager.runTask(task.id)
        }
    }
}
