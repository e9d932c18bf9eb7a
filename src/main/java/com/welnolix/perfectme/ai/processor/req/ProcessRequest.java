/*
 * Contract for one processing step on an AI project: callers check readiness and cancellation,
 * attach a Boolean listener and call execute. The default methods hand saving, refreshing and
 * main-thread or delayed posting to the shared AiTaskRunner, always passing the request itself.
 */
package com.welnolix.perfectme.ai.processor.req;

import com.welnolix.perfectme.bean.ai.prj.AiPrj;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

public interface ProcessRequest {
    AiPrj getProject();

    boolean isCanceled();

    boolean isReady();

    void setListener(Function1<? super Boolean, Unit> cancelResult);

    void execute();

    /**
     * Saves the project and hands the request back to the scheduler for its next step.
     */
    default void notifyUpdate() {
        AiTaskRunner.INSTANCE.refreshTask(this);
    }

    default void saveProject() {
        AiTaskRunner.INSTANCE.saveTask(this);
    }

    default void postToMain(Runnable runnable) {
        AiTaskRunner.INSTANCE.runOnMain(this, runnable);
    }

    default void postDelayed(long delayTime, Runnable runnable) {
        AiTaskRunner.INSTANCE.runDelayed(this, delayTime, runnable);
    }
}
