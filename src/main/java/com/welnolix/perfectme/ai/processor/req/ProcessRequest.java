package com.welnolix.perfectme.ai.processor.req;

import S9.l;

import com.welnolix.perfectme.bean.ai.prj.AiPrj;

/**
 * A request wraps one AiPrj and is checked for canceled and ready state before execute.
 */
public interface ProcessRequest {
    AiPrj getProject();

    boolean isCanceled();

    boolean isReady();

    void onStateChanged();

    void setListener(l aiPrjObserverWithResult);

    void execute();
}
