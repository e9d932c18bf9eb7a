/*
 * Cancels a body task by removing its id from the shared AiTaskStore; the public method only
 * delegates.
 */
package com.welnolix.perfectme.ai.body;

import com.welnolix.perfectme.ai.AiTaskStore;

public abstract class BodyAutoTasks {

    public static final void cancelTask(long taskId) {
        doCancelTask(taskId);
    }

    private static final void doCancelTask(long taskId) {
        AiTaskStore.INSTANCE.removeTask(taskId);
    }

}
