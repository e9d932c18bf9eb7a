/*
 * Maps a stored intensity onto the min..max range of an adjust parameter.
 */
package com.welnolix.perfectme.bean.effect;

import app.util6.GeometryUtils;
import com.welnolix.perfectme.bean.effect.layer.AdjustParam;

public class SimpleLayerAdjuster extends LayerAdjuster {

    /**
     * Starts at 0 in both constructors; getIntensity passes it with min and max to
     * GeometryUtils.lerp.
     */
    public float intensity;

    public float min;
    public float max;

    @Deprecated
    public SimpleLayerAdjuster() {
        intensity = 0;
        min = 0;
        max = 1;
    }

    /**
     * param is dereferenced here, so it must be non-null.
     */
    public SimpleLayerAdjuster(AdjustParam param) {
        super(param);
        intensity = 0;
        min = param.min;
        max = param.max;
    }

    @Override
    public float getIntensity() {
        return GeometryUtils.lerp(min, max, intensity);
    }

    @Override
    public LayerAdjuster instanceCopy() {
        // min and max are read again from adjustParam, not copied, so values changed on this
        // instance after construction are lost; only intensity carries over.
        SimpleLayerAdjuster adjuster = new SimpleLayerAdjuster(adjustParam);
        adjuster.intensity = this.intensity;
        return adjuster;
    }
}
