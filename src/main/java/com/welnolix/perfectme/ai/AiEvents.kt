/*
 * Holds the app-wide AI task event streams: the task list, deleted ids, id changes and save
 * requests. Each is published by setting the value of an EventLiveData.
 */
package com.welnolix.perfectme.ai

import com.welnolix.perfectme.bean.ai.prj.AiPrj
import com.welnolix.perfectme.mvvm.data.EventLiveData

object AiEvents {
    val taskList = EventLiveData<List<AiPrj>>()
    val deleteEvents = EventLiveData<Long>()
    val idChanges = EventLiveData<Long>()
    val saveTrigger = EventLiveData<Long>()

    fun publishTaskList(list: List<AiPrj>) {
        // Publishes a copy, so later changes to the caller's list, such as the store's own tasks,
        // do not alter the published value.
        taskList.value = ArrayList(list)
    }

    fun publishDelete(taskId: Long) {
        deleteEvents.value = taskId
    }

    fun publishIdChange(newId: Long) {
        idChanges.value = newId
    }

    fun publishSaveTrigger(taskId: Long) {
        saveTrigger.value = taskId
    }
}
