/*
 * Prequel shader layer with float params, input files, a flag, an exposure and optional indexes of
 * adjustable params.
 */
package com.welnolix.perfectme.bean.effect.layer;

import com.fasterxml.jackson.annotation.JsonIgnore;

import java.io.File;

public class PrequelEffectLayer extends EffectLayerBean {
    public String shaderName;
    public float[] params;
    public String[] inputs;
    public boolean fromInd;
    public float exposure = 0f;
    public int[] adjustParamsIdx;

    @JsonIgnore
    @Override
    public boolean hasAdjustParam() {
        // The layer counts as adjustable if adjust is set or at least one param index is listed,
        // so it keeps a slider even when adjust is false.
        return super.hasAdjustParam() || (adjustParamsIdx != null && adjustParamsIdx.length > 0);
    }

    @Override
    @JsonIgnore
    public boolean isMaterialsExist(File dir) {
        // No inputs means nothing to check; otherwise each input file must exist under dir, and
        // the first missing one returns false.
        if (inputs == null || inputs.length == 0) {
            return true;
        }
        for (String input : inputs) {
            if (!new File(dir, input).exists()) {
                return false;
            }
        }
        return true;
    }
}
