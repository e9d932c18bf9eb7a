/*
 * Tone layer that names a filter and its float params; its initializer turns adjust off, and no
 * files are checked.
 */
package com.welnolix.perfectme.bean.effect.layer;

import com.fasterxml.jackson.annotation.JsonIgnore;

import java.io.File;

public class ToneEffectLayer extends EffectLayerBean {
    { this.adjust = false; }

    public String filterName;
    public float[] params;

    @Override
    @JsonIgnore
    public boolean isMaterialsExist(File dir) {
        return true;
    }
}
