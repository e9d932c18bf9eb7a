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
    // "component" stickers are face makeup, drawn by FaceLayerRenderer.
    public String stickerType;

    // Placement read by StickerLayerFitter: the "config" rectangle as fractions of the frame,
    // the offsets as fractions of the sticker size, and the landmark indexes for face/body fits.
    public float leftFactor, topFactor, rightFactor, bottomFactor;
    public boolean useWidth, useLeftTop, stretch, centerH, centerV;
    public float offsetHFactor, offsetVFactor, angleOffset, scaleFactor;
    public int faceDisLeftIdx, faceDisRightIdx, faceAngleLeftIdx, faceAngleRightIdx;
    public int bodyDisLeftIdx, bodyDisRightIdx, bodyAngleLeftIdx, bodyAngleRightIdx;
    public int[] centerIndexes;
    public CustomFitPos customFitPos;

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

    @Override
    @JsonIgnore
    public boolean belongMakeUp() {
        return "component".equals(stickerType);
    }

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

    /**
     * Whether the layer is drawn on a frame of this size: a layer that gives its design size is
     * drawn only on frames of the same aspect (1% apart at most); one without a size on any frame.
     */
    public boolean isSatisfied(int frameWidth, int frameHeight) {
        if (width <= 0 || height <= 0 || frameWidth <= 0 || frameHeight <= 0) {
            return true;
        }
        float aspect = (float) width / height;
        return Math.abs((float) frameWidth / frameHeight - aspect) <= aspect * 0.01f;
    }
}
