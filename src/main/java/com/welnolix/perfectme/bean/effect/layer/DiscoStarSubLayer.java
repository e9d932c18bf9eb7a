/*
 * Disco star sub-layer that carries just a blend value and needs no material files.
 */
package com.welnolix.perfectme.bean.effect.layer;

import java.io.File;

public class DiscoStarSubLayer extends EffectLayerBean {
    public int blend;

    @Override
    public boolean isMaterialsExist(File dir) {
        return true;
    }
}
