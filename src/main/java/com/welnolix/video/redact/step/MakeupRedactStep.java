/*
 * Holds a makeup step: a step id passed to BasicsRedactStep, a list of RedactSegment entries with
 * MakeupRedactInfo, an int person value, and three extra fields set through chainable setters.
 * hasId scans the list for a given id. Unlike its siblings, this class does not touch useLessFlag.
 */
package com.welnolix.video.redact.step;

import com.welnolix.video.redact.RedactSegment;
import com.welnolix.video.redact.info.MakeupRedactInfo;

import java.util.List;

public class MakeupRedactStep extends BasicsRedactStep {
    public List<RedactSegment<MakeupRedactInfo>> segments;
    public int person;
    /**
     * partType, partBeanName and menuViewTag are not set by either constructor. They stay 0 or
     * null unless their setters are called.
     */
    public int partType;
    public String partBeanName;
    public String menuViewTag;



    public MakeupRedactStep() {
    }

    /**
     * Each setter returns this, so calls can be chained right after construction.
     */
    public MakeupRedactStep setMenuViewTag(String menuViewTag) {
        this.menuViewTag = menuViewTag;
        return this;
    }

    public MakeupRedactStep setPartBeanName(String partBeanName) {
        this.partBeanName = partBeanName;
        return this;
    }

    public MakeupRedactStep setPartType(int partType) {
        this.partType = partType;
        return this;
    }

    public MakeupRedactStep(int stepId, List<RedactSegment<MakeupRedactInfo>> segments, int person) {
        super(stepId);
        this.segments = segments;
        this.person=person;
    }

    public boolean hasId(int redactId) {

        // A null list has no segments to match, so the answer is false. An empty list reaches the
        // same result through the loop.
        if (segments == null) {
            return false;
        }
        // The first equal id ends the scan with true, and duplicate ids change nothing.
        for (RedactSegment<MakeupRedactInfo> segment : segments) {
            if (segment.id == redactId) {
                return true;
            }
        }
        return false;
    }
}
