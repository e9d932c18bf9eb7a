package com.welnolix.perfectme.bean.effect.layer;

import android.graphics.Bitmap;
import android.text.TextUtils;

import com.welnolix.video.manager.EffectConfigManager;

import com.fasterxml.jackson.annotation.JsonIgnore;

import java.io.File;
import java.util.List;

public class StickerEffectLayer extends EffectLayerBean {
    @JsonIgnore
    public List<String> frameFiles;
    public int width, height;
    public int bestFrame = -1;
    public int blendMode = 1;
    /**
     * About 41,666 us per frame, roughly 24 frames per second.
     */
    public long frameInterval = 41666L;
    public String program = "";
    public float intensity = 1;
    public String resDir;

    @JsonIgnore
    public float[] bodyLandmarks;
    @JsonIgnore
    public float[] faceLandmarks;
    @JsonIgnore
    public String segmentPath;

    @JsonIgnore
    public Bitmap hairMask;
    @JsonIgnore
    public boolean hasHair = false;

    @JsonIgnore
    public boolean hasFrames() {
        return frameFiles != null && frameFiles.size() > 0;
    }

    /**
     * Lazily lists frames once from resDir; later calls return the cached list even if it is
     * empty.
     */
    @JsonIgnore
    public List<String> initFrameFiles() {
        if (frameFiles == null) {
            frameFiles = EffectConfigManager.listMaterialFiles(resDir);
        }
        return frameFiles;
    }

    /**
     * An empty resDir always fails. Loaded frames short-circuit to true; otherwise dir/resDir must
     * exist and be a non-empty directory.
     */
    @Override
    @JsonIgnore
    public boolean isMaterialsExist(File dir) {
        if (TextUtils.isEmpty(resDir)) {
            return false;
        }
        if (frameFiles != null && frameFiles.size() > 0) {
            return true;
        }
        File file = new File(dir, resDir);
        if (!file.exists()) {
            return false;
        }
        // list() returns null when the path is not a directory or cannot be read.
        String[] list = file.list();
        return list != null && list.length > 0;
    }
}
