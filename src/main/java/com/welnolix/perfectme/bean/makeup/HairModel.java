/*
 * Hair dye settings: a color plus color, brightness and smoothing intensities. Both clone and
 * setParams copy the HairColor deeply, so edits to one model never reach another's color.
 */
package com.welnolix.perfectme.bean.makeup;

import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.welnolix.perfectme.bean.HairColor;

import app.util6.GeometryUtils;

public class HairModel implements Cloneable {
    public HairColor hairColor;
    public float colorIntensity = 0.7f;
    public float brightIntensity = 0.0f;
    public float smoothIntensity = 0.0f;

    public HairModel() {
        hairColor = new HairColor();
    }

    public boolean isColorSame(HairColor hairColorBean) {
        return this.hairColor.color == hairColorBean.color
                && TextUtils.equals(hairColorBean.path, this.hairColor.path)
                && this.hairColor.type == hairColorBean.type;
    }

    public boolean needDrawHair() {
        // Drawing is needed for a real color at positive intensity, or for any smoothIntensity not
        // within epsilon of 0.5, whatever the color.
        if ((!hairColor.isNone() && colorIntensity > 0) || !GeometryUtils.FloatCompare.equalsEpsilon(smoothIntensity, 0.5f))
            return true;
        return false;
    }

    public void setParams(HairModel hairModel) {
        this.hairColor = hairModel.hairColor.clone();
        this.colorIntensity = hairModel.colorIntensity;
        this.brightIntensity = hairModel.brightIntensity;
        this.smoothIntensity = hairModel.smoothIntensity;
    }

    @NonNull
    @Override
    public HairModel clone() {
        HairModel clone;
        try {
            clone = (HairModel) super.clone();
        } catch (CloneNotSupportedException e) {
            clone = null;
        }
        // super.clone shares hairColor, so it is cloned here. If cloning fails, the result is a
        // fresh default model and the source's intensities are not carried over.
        if (clone == null) {
            clone = new HairModel();
        } else {
            clone.hairColor = hairColor.clone();
        }
        return clone;
    }


}
