/*
 * Simple function step that also stores a targetIndex; the empty constructor leaves it at zero and
 * leaves segments null, so hasId then returns false.
 */
package com.welnolix.video.redact.step;

import com.welnolix.video.redact.RedactSegment;
import com.welnolix.video.redact.info.BasicsRedactInfo;

import java.util.List;

public class MultiSplFuncStep<T extends BasicsRedactInfo> extends SimpleFuncStep<T> {
    public int targetIndex;

    public MultiSplFuncStep() {

    }

    public MultiSplFuncStep(int id, int targetIndex, List<RedactSegment<T>> segments) {
        super(id, segments);
        this.targetIndex = targetIndex;
    }
}
