/*
 * Base for objects that turn an AdjustParam into a concrete intensity value; subclasses supply
 * both the mapping and their own copy.
 */
package com.welnolix.perfectme.bean.effect;

import android.text.TextUtils;

import com.welnolix.perfectme.bean.effect.layer.AdjustParam;
import com.fasterxml.jackson.annotation.JsonIgnore;

public abstract class LayerAdjuster {

    public AdjustParam adjustParam;

    @Deprecated
    public LayerAdjuster() {
    }

    public LayerAdjuster(AdjustParam adjustParam) {
        this.adjustParam = adjustParam;
    }

    /**
     * 返回映射后的强度数值
     */
    public abstract float getIntensity();

    /**
     * 实例copy
     */
    @JsonIgnore
    public abstract LayerAdjuster instanceCopy();

    /**
     * Returns false when no parameter is attached. Otherwise TextUtils.equals compares the ids, so
     * a null id matches a parameter whose id is also null.
     */
    public boolean isSameAdjustById(String id) {
        if (adjustParam == null) {
            return false;
        }
        return TextUtils.equals(id, adjustParam.id);
    }
}
