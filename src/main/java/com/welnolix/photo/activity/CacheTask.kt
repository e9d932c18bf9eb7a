/*
 * Keeps one VideoThumbnailTask per list position so pending thumbnail work for a position can be
 * found, replaced or cancelled.
 */
package com.welnolix.photo.activity

import com.welnolix.photo.task.VideoThumbnailTask

/**
 * Video thumb picture tasks
 */
class CacheTask {
    private val tasks = mutableMapOf<Int, VideoThumbnailTask>()

    fun cancel(position: Int) {
        // Removing first means a later find returns null; a position with no task does nothing.
        tasks.remove(position)?.cancel(true)
    }

    fun cancelAll() {
        // Every stored task is cancelled before the map is emptied.
        tasks.values.forEach {
            it.cancel(true)
        }
        tasks.clear()
    }

    fun find(position: Int): VideoThumbnailTask? {
        return tasks[position]
    }

    fun put(position: Int, task: VideoThumbnailTask) {
        tasks[position] = task
    }
}
