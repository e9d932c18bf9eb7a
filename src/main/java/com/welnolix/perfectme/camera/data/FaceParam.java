/*
 * Holds reshape intensities for a left and a right side, plus several mode numbers, and reports
 * whether any of them differ from a baseline. Each array gets one slot per ReshapeType constant,
 * filled from ReshapeUtil.defaultValueFor by position. The constructor then lets DefParamFactory
 * overwrite those defaults on devices with at least 6 GB of RAM. compareWith, hasUsed and usingSku
 * read the arrays. copy, apply and setIntensity write them or duplicate them.
 */
package com.welnolix.perfectme.camera.data;

import app.util2.DeviceTier;
import app.reshape4.ReshapeType;
import app.reshape4.ReshapeUtil;
import app.util6.GeometryUtils;

import com.welnolix.perfectme.camera.view.CameraFaceEditView;
import com.welnolix.video.bean.TabBean;
import com.fasterxml.jackson.annotation.JsonIgnore;

import java.util.Arrays;
import java.util.List;

public class FaceParam {
    public int shapeMode = 0;
    public int faceMode = 0;
    public int noseMode = 0;
    public int lipsMode = 0;
    public int eyesMode = 0;
    public int eyebrowMode = 0;

    /**
     * Indexed by ReshapeType position, and clearParam gives both arrays the same length;
     * setIntensity and hasUsed ignore any id past either length.
     */
    public float[] leftIntensities;
    public float[] rightIntensities;

    /**
     * Fills both arrays with per-type defaults, then runs the default factory only on devices
     * with at least 6 GB of RAM.
     */
    public FaceParam() {
        clearParam();
        resetParam();
        applyDefaultParam();
    }

    /**
     * Every mode field is set from the source's matching field. The
     * intensity arrays are copied, so later edits to either object stay separate.
     */
    public void apply(FaceParam param) {
        shapeMode = param.shapeMode;
        eyebrowMode = param.eyebrowMode;
        lipsMode = param.lipsMode;
        noseMode = param.noseMode;
        faceMode = param.faceMode;
        eyesMode = param.eyesMode;
        leftIntensities = Arrays.copyOf(param.leftIntensities, param.leftIntensities.length);
        rightIntensities = Arrays.copyOf(param.rightIntensities, param.rightIntensities.length);
    }

    public void applyDefaultParam() {
        if (!DeviceTier.hasAtLeast6GbRam()) {
            return;
        }
        DefParamFactory.applyDefaultParam(this);
    }

    public void clearParam() {
        leftIntensities = new float[ReshapeType.values().length];
        for (int i = 0; i < leftIntensities.length; i++) {
            leftIntensities[i] = ReshapeUtil.defaultValueFor(i);
        }
        // The right side starts as its own copy of the left defaults, so a write to one array
        // never shows in the other.
        rightIntensities = Arrays.copyOf(leftIntensities, leftIntensities.length);
    }

    /**
     * Returns true when the two differ, not when they match: any array slot that is not exactly
     * equal, or a different shapeMode, counts. The other mode fields are not compared. The loops
     * use this object's lengths, so param's arrays must be at least as long.
     */
    public boolean compareWith(FaceParam param) {
        boolean changed = false;
        for (int i = 0; i < leftIntensities.length; i++) {
            changed |= leftIntensities[i] != param.leftIntensities[i];
        }

        for (int i = 0; i < rightIntensities.length; i++) {
            changed |= rightIntensities[i] != param.rightIntensities[i];
        }

        return changed |= shapeMode != param.shapeMode;
    }

    public boolean compareWithDefault() {
        // The baseline is a fresh instance, which already carries the factory defaults on 6 GB
        // devices, so the result depends on the device.
        return compareWith(new FaceParam());
    }

    public boolean compareWithNone() {
        FaceParam param = new FaceParam();
        // resetParam throws away any factory values the constructor applied, so only the per-type
        // defaults remain as the baseline.
        param.resetParam();
        return compareWith(param);
    }

    public FaceParam copy() {
        // Starts from a complete default instance, then overwrites every field with this object's
        // values and fresh array copies.
        FaceParam param = new FaceParam();
        param.eyesMode = eyesMode;
        param.shapeMode = shapeMode;
        param.eyebrowMode = eyebrowMode;
        param.lipsMode = lipsMode;
        param.noseMode = noseMode;
        param.faceMode = faceMode;
        param.leftIntensities = Arrays.copyOf(leftIntensities, leftIntensities.length);
        param.rightIntensities = Arrays.copyOf(rightIntensities, rightIntensities.length);
        return param;
    }

    public boolean hasUsed(int id) {
        // Unlike compareWith, this uses the nearlyEqual tolerance. The id counts as used when
        // either side has moved off its default, and ids past either array's end report false.
        float def = ReshapeUtil.defaultValueFor(id);
        if (id >= leftIntensities.length || id >= rightIntensities.length) {
            return false;
        }
        return !GeometryUtils.nearlyEqual(leftIntensities[id], def)
                || !GeometryUtils.nearlyEqual(rightIntensities[id], def);
    }

    public boolean hasUsed() {
        // Walks the left array's length and stops at the first used id.
        for (int i = 0; i < leftIntensities.length; i++) {
            if (hasUsed(i)) {
                 return true;
            }
        }
        return false;
    }

    public void resetParam() {
        clearParam();
    }

    @JsonIgnore
    public void setIntensity(int id, float intensity) {
        // Writes the same value to both sides; an out-of-range id is ignored without any error.
        if (id < leftIntensities.length && id < rightIntensities.length) {
            leftIntensities[id] = intensity;
            rightIntensities[id] = intensity;
        }
    }

    /**
     * 遍历判断是否使用了sku功能
     *
     * @return 是否使用了sku功能
     */
    public boolean usingSku() {
        for (List<TabBean> list : CameraFaceEditView.getGroupsBean()) {
            for (TabBean bean : list) {
                // A tab counts only when it is flagged pro and hasUsed reports that its id has
                // moved off the default.
                if (bean.pro && hasUsed(bean.id)) {
                    return true;
                }
            }
        }
        return false;
    }
}
