package com.welnolix.perfectme.ai;

import K9.f_2;

import S9.l;

import com.welnolix.perfectme.bean.ai.prj.AiPrj;

/**
 * Implementations manage AI project tasks keyed by a long task id.
 */
public interface AiTaskController {
    public static final Holder Companion = Holder.INSTANCE;

    void bindListener(AiPrj aiPrj, l aiPrjObserverWithResult);

    void cancelProject(AiPrj aiPrj);

    void removeTask(long taskId);

    /**
     * Takes a continuation argument and returns Object, the shape of a suspending call.
     */
    Object runTask(long taskId, f_2 continuation);

    static final class Holder {
        static final Holder INSTANCE = new Holder();

        private Holder() {
        }
    }
}
