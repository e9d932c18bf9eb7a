/*
 * Video layer with blend, crop and intensity settings, a frame time that defaults to -1, and a
 * chromakey string; the check passes only when videoName exists under dir.
 */
package com.welnolix.perfectme.bean.effect.layer;

import com.fasterxml.jackson.annotation.JsonIgnore;

import java.io.File;

public class VideoEffectLayer extends EffectLayerBean {
    public String videoName;
    public int blendMode;
    public float intensity = 1;
    public int cropMode = 1;
    public float frameTime = -1;
    public String chromakey;

    @Override
    @JsonIgnore
    public boolean isMaterialsExist(File dir) {
        return new File(dir, videoName).exists();
    }
}
