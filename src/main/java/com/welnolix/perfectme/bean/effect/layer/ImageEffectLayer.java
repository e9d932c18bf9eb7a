/*
 * Image layer with a blend mode, intensity and crop mode; the materials check passes only when the
 * file named by imageName exists under dir.
 */
package com.welnolix.perfectme.bean.effect.layer;

import com.fasterxml.jackson.annotation.JsonIgnore;

import java.io.File;

public class ImageEffectLayer extends EffectLayerBean {
    public String imageName;
    public int blendMode;
    public float intensity = 1;
    public int cropMode = 1;

    @Override
    @JsonIgnore
    public boolean isMaterialsExist(File dir) {
        return new File(dir, imageName).exists();
    }
}
