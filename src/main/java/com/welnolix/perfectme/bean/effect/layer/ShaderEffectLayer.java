/*
 * Shader layer named by shaderName; its initializer turns adjust off, though a config value can
 * still set it, and no files are checked.
 */
package com.welnolix.perfectme.bean.effect.layer;

import com.fasterxml.jackson.annotation.JsonIgnore;

import java.io.File;

public class ShaderEffectLayer extends EffectLayerBean {
    public String shaderName;

    { this.adjust = false; }

    @Override
    @JsonIgnore
    public boolean isMaterialsExist(File dir) {
        return true;
    }
}
