/*
 * Declares how AI projects and tasks are driven: bind a Boolean-result callback to a project,
 * cancel a project, and remove or run a task by id.
 */
package com.welnolix.perfectme.ai;

import com.welnolix.perfectme.bean.ai.prj.AiPrj;

public interface AiTaskController {
    public static final Holder Companion = Holder.INSTANCE;

    void bindListener(AiPrj aiPrj, kotlin.jvm.functions.Function1<? super Boolean, kotlin.Unit> aiPrjObserverWithResult);

    void cancelProject(AiPrj aiPrj);

    void removeTask(long taskId);

    Object runTask(long taskId, kotlin.coroutines.Continuation<? super kotlin.Unit> continuation);

    static final class Holder {
        static final Holder INSTANCE = new Holder();

        private Holder() {
        }
    }
}
