/*
 * Proxy step with no fields of its own; both constructors pass straight through, and the empty one
 * leaves segments null.
 */
package com.welnolix.video.redact.step;

import com.welnolix.video.redact.RedactSegment;
import com.welnolix.video.redact.info.BasicsRedactInfo;

import java.util.List;

public class SimpleFuncStep<T extends BasicsRedactInfo> extends ProxyStep<T> {

    public SimpleFuncStep() {

    }

    public SimpleFuncStep(int id, List<RedactSegment<T>> segments) {
        super(id, segments);
    }

}
