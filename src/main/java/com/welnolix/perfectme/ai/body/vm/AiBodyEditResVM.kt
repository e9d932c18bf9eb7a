/*
 * Holds the AI body project being edited and its three edit sliders. setTask stores the project,
 * resets its edit params to zeros when it carries model info, and sends those params once as a
 * FilterParams event. The slider setters change the project's params in place and publish a copy
 * to editFlow, so collectors see each change. saveResult writes the result bitmap to the task's
 * temp folder off the main thread, records the path and then fires the shared save trigger.
 */
package com.welnolix.perfectme.ai.body.vm

import android.graphics.Bitmap
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.welnolix.perfectme.ai.AiEvents
import com.welnolix.perfectme.ai.AiTaskStore
import com.welnolix.perfectme.bean.ai.params.AiBodyEditParams
import com.welnolix.perfectme.bean.ai.prj.AiBodyPrj
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.receiveAsFlow
import app.util6.FileUtils

class AiBodyEditResVM : ViewModel() {

    private var task: AiBodyPrj? = null
    val currentTask: AiBodyPrj?
        get() = task

    /**
     * With a rendezvous channel, send suspends until a collector of eventFlow takes the event, so
     * setTask's event waits in its coroutine until the screen collects.
     */
    private val eventChannel = Channel<AiBodyEditEvent>(Channel.RENDEZVOUS)
    val eventFlow = eventChannel.receiveAsFlow()

    /**
     * Starts with default params before any task is set.
     */
    private val editState = MutableStateFlow<AiBodyEditParams?>(AiBodyEditParams())
    val editFlow: Flow<AiBodyEditParams?> get() = editState

    fun setTask(task: AiBodyPrj) {
        this.task = task
        this.task?.let {
            if (it.modelInfo != null) {
                it.editParam = AiBodyEditParams(0f, 0f, 0f)
            }
        }
        viewModelScope.launch {
            // Sent after the reset above, so a project with model info always reports zeros.
            eventChannel.send(AiBodyEditEvent.FilterParams(task.editParam))
        }
    }

    fun submitEditTask() {
        val prj = task ?: return
        AiEvents.publishSaveTrigger(prj.id)
    }

    /**
     * 存盘编辑结果，并返回任务id
     */
    suspend fun saveResult(res: Bitmap): Long? {
        // Returns null when there is no task or the JPEG write fails, yet once a task exists
        // editResultInfo is set and the save trigger fires either way.
        val pj = task ?: return null
        val savePath = AiTaskStore.getTempFilePath(pj.id, "xxres.jpg")
        val id = withContext(Dispatchers.IO) {
            if (FileUtils.saveJpegFile(res, savePath)) {
                pj.id
            } else null
        }
        pj.editResultInfo = savePath
        submitEditTask()
        return id
    }

    private fun pushEditParams() {
        // A fresh copy differs from the copy published before the change, so the StateFlow emits.
        // Pushing the same mutated instance would compare equal and be dropped. With no task this
        // publishes null.
        editState.value = task?.editParam?.copy()
    }

    fun setIntensity(intensity: Float) {
        // Without a task nothing is stored, but pushEditParams still runs and publishes null.
        task?.editParam?.intensity = intensity
        pushEditParams()
    }

    fun setSkinColor(intensity: Float) {
        task?.editParam?.skinColor = intensity
        pushEditParams()
    }

    fun setTexture(intensity: Float) {
        task?.editParam?.texture = intensity
        pushEditParams()
    }

    override fun onCleared() {
        super.onCleared()
        eventChannel.close()
    }
}
