/*
 * Shader layer whose params may be of any type, plus models that pair param indexes with adjust
 * ids; no files are checked.
 */
package com.welnolix.perfectme.bean.effect.layer;

import java.io.File;

public class VariableEffectLayer extends EffectLayerBean {
    public String shaderName;
    public Object[] params;
    public VariableParamModel[] variableModels;
    public float opacity = 1f;

    @Override
    public boolean isMaterialsExist(File dir) {
        return true;
    }
}
