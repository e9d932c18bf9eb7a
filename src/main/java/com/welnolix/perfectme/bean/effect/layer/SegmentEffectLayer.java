/*
 * Segment layer whose initializer turns adjust off; segmentPath is runtime-only and skipped by
 * JSON, and no material files are checked.
 */
package com.welnolix.perfectme.bean.effect.layer;

import com.fasterxml.jackson.annotation.JsonIgnore;

import java.io.File;

public class SegmentEffectLayer extends EffectLayerBean {

    { this.adjust = false; }

    @JsonIgnore
    public String segmentPath;

    @Override
    @JsonIgnore
    public boolean isMaterialsExist(File dir) {
        return true;
    }
}
