/*
 * Disco star layer with an effect id, exposure and float params; its only material is starImage,
 * and the check passes only if that file exists under dir.
 */
package com.welnolix.perfectme.bean.effect.layer;

import java.io.File;

public class DiscoStarLayer extends EffectLayerBean {
    public String effectId;
    public String starImage;
    public float exposure;
    public float[] discoStarParam;

    @Override
    public boolean isMaterialsExist(File dir) {
        return new File(dir, starImage).exists();
    }
}
