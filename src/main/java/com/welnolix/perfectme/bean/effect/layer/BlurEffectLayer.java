/*
 * Blur layer with a mode, opacity, float params and variable param models; it needs no files, so
 * its materials check always passes.
 */
package com.welnolix.perfectme.bean.effect.layer;

import java.io.File;

public class BlurEffectLayer extends EffectLayerBean {
    public String blurMode;
    public float opacity = 1f;
    public float[] params;
    public VariableParamModel[] variableModels;

    @Override
    public boolean isMaterialsExist(File dir) {
        return true;
    }
}
