/*
 * Kira layer with a type, a maximum star quantity and hsv values; its materials check always
 * passes.
 */
package com.welnolix.perfectme.bean.effect.layer;

import java.io.File;

public class KiraLayer extends EffectLayerBean {
    public int kiraType;
    public float maxStarQuantity;
    public float[] hsv;

    @Override
    public boolean isMaterialsExist(File dir) {
        return true;
    }
}
