/*
 * Multi-face step fixed to plump-face info; both constructors forward unchanged to MultiFaceStep
 * and add no state or behaviour.
 */
package com.welnolix.video.redact.step;

import com.welnolix.video.redact.RedactSegment;
import com.welnolix.video.redact.info.FacePlumpInfo;

import java.util.List;

public class PlumpRedactStep extends MultiFaceStep<FacePlumpInfo> {
    public PlumpRedactStep() {

    }

    public PlumpRedactStep(int id, int targetIndex, List<RedactSegment<FacePlumpInfo>> segments) {
        super(id, targetIndex, segments);
    }
}
