/*
 * Holds the clothes-edit project being adjusted and passes its edit parameters to the screen.
 * submitTask stores the project and sends a ParamsChanged event through a channel that is read as
 * requestFlow. The three setters change the stored project's editParam and publish a copy through
 * editParamsFlow. saveEditResult writes the bitmap as a JPEG on the IO dispatcher, records the
 * path on the project and fires a save trigger. Call submitTask first: without a project the
 * setters publish null and saveEditResult returns null.
 */
package com.welnolix.perfectme.ai.clothes.vm

import android.graphics.Bitmap
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import app.util6.FileUtils
import com.welnolix.perfectme.ai.AiEvents
import com.welnolix.perfectme.ai.AiTaskStore
import com.welnolix.perfectme.bean.ai.params.AiBodyEditParams
import com.welnolix.perfectme.bean.ai.prj.AiClothesPrj
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.receiveAsFlow
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class AiClothesEditResVM : ViewModel() {
    private var currentTask: AiClothesPrj? = null

    /**
     * A rendezvous channel, so send suspends until a collector takes the event; that is why
     * submitTask sends from a launched coroutine instead of inline.
     */
    private val requestChannel = Channel<AiClothesEditResEvent>()
    /**
     * receiveAsFlow hands each event to only one collector, even when several collect.
     */
    val requestFlow: Flow<AiClothesEditResEvent> = requestChannel.receiveAsFlow()

    /**
     * Starts with default parameters, not null; it becomes null only when a setter runs before any
     * project is submitted.
     */
    private val editParamsState = MutableStateFlow<AiBodyEditParams?>(AiBodyEditParams())
    val editParamsFlow: Flow<AiBodyEditParams?> = editParamsState

    val task: AiClothesPrj? get() = currentTask

    fun submitTask(task: AiClothesPrj) {
        this.currentTask = task
        viewModelScope.launch {
            requestChannel.send(
                AiClothesEditResEvent.ParamsChanged(task.editParam)
            )
        }
    }

    fun cancelTask() {
        currentTask?.let { AiEvents.publishSaveTrigger(it.id) }
    }

    suspend fun saveEditResult(res: Bitmap): Long? {
        val task = currentTask ?: return null
        val cachePath = AiTaskStore.getTempFilePath(task.id, "xxres.jpg")
        // Resolves to the project id when the JPEG was written, else null.
        val taskId = withContext(Dispatchers.IO) {
            val suc = FileUtils.saveJpegFile(res, cachePath)
            if (suc) task.id else null
        }
        task.editResultInfo = cachePath
        // Runs after the path is stored on the project, so anything reacting to the save trigger
        // can read editResultInfo.
        cancelTask()
        return taskId
    }

    fun setIntensity(intensity: Float) {
        currentTask?.editParam?.intensity = intensity
        pushEditParams()
    }

    fun setSkinColor(intensity: Float) {
        currentTask?.editParam?.skinColor = intensity
        pushEditParams()
    }

    fun setTexture(intensity: Float) {
        currentTask?.editParam?.texture = intensity
        pushEditParams()
    }

    private fun pushEditParams() {
        // Publishes a fresh copy. StateFlow drops a value equal to the current one, and handing
        // over the same mutated instance each time would compare equal and never emit.
        editParamsState.value = currentTask?.editParam?.copy()
    }

    override fun onCleared() {
        super.onCleared()
        // Closing the channel ends every collection of requestFlow.
        requestChannel.close()
    }
}
