/*
 * Static predicates over an AiPrj: a task id counts as present when non-null, a fail code when
 * nonzero, and a project is processing when it is neither complete nor failed. The final Flag
 * variants only delegate to these checks.
 */
package com.welnolix.perfectme.bean.ai.prj;

public abstract class AiPrjChecks {

    public static boolean hasTaskId(AiPrj prj) {
        return prj.getTaskId() != null;
    }

    public static boolean hasFailCode(AiPrj prj) {
        return prj.getFailCode() != 0;
    }

    public static boolean isProcessing(AiPrj prj) {
        return !prj.isComplete() && !prj.isFailed();
    }

    public static final boolean hasTaskIdFlag(AiPrj prj) {
        return hasTaskId(prj);
    }

    public static final boolean hasFailCodeFlag(AiPrj prj) {
        return hasFailCode(prj);
    }

    public static final boolean isProcessingFlag(AiPrj prj) {
        return isProcessing(prj);
    }
}
