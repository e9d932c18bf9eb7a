/*
 * Motion layer run by a named program, with float params and a list of material files. The fields
 * marked JsonIgnore (play time, rect, contours, face landmarks and segment path) are never read
 * from or written to JSON, so other code sets them at runtime.
 */
package com.welnolix.perfectme.bean.effect.layer;

import com.fasterxml.jackson.annotation.JsonIgnore;

import java.io.File;
import java.util.List;

public class MotionEffectLayer extends EffectLayerBean {
    public String program;
    public List<Float> params;
    public List<String> materials;
    public long bestTime;
    public boolean merge = true;

    @JsonIgnore
    public long playTime;
    @JsonIgnore
    public int[] rect;
    @JsonIgnore
    public float[] contours;
    @JsonIgnore
    public float[] faceLandmarks;
    @JsonIgnore
    public String segmentPath;

    @Override
    @JsonIgnore
    public boolean isMaterialsExist(File dir) {
        // A null or empty list needs no files; otherwise every listed file must exist, and the
        // first missing one returns false.
        if (materials != null && !materials.isEmpty()) {
            for (String material : materials) {
                if (!new File(dir, material).exists()) {
                    return false;
                }
            }
        }
        return true;
    }
}
