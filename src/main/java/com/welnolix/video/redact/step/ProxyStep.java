/*
 * Generic redaction step that owns a list of segments of one info type and answers whether any
 * segment has a given id.
 */
package com.welnolix.video.redact.step;

import com.welnolix.video.redact.RedactSegment;
import com.welnolix.video.redact.info.BasicsRedactInfo;

import java.util.List;

public class ProxyStep<T extends BasicsRedactInfo> extends BasicsRedactStep {

    public List<RedactSegment<T>> segments;

    public ProxyStep() {
        super();
    }

    /**
     * Returns true at the first segment whose id equals the argument; a null list, an empty list
     * or no match gives false.
     */
    public boolean hasId(int id) {
        if (segments == null) {
            return false;
        }
        for (RedactSegment<T> info : segments) {
            if (info.id == id) {
                return true;
            }
        }
        return false;
    }

    public ProxyStep(int id, List<RedactSegment<T>> segments) {
        super(id);
        this.segments = segments;
    }
}
