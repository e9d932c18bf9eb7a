/*
 * Proxy step that also carries a targetIndex, set by the three-argument constructor and left at
 * zero by the empty one.
 */
package com.welnolix.video.redact.step;

import com.welnolix.video.redact.RedactSegment;
import com.welnolix.video.redact.info.BasicsRedactInfo;

import java.util.List;

public class MultiFaceStep<T extends BasicsRedactInfo> extends ProxyStep<T>{
    public int targetIndex;

    public MultiFaceStep() {

    }

    public MultiFaceStep(int id, int targetIndex, List<RedactSegment<T>> segments) {
        super(id, segments);
        this.targetIndex = targetIndex;
    }

}
