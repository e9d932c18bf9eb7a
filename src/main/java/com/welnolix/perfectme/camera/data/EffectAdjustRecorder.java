/*
 * Remembers, per effect, which flavor the user picked and the intensities they set, in two maps
 * keyed by effect id. Both maps start empty, and a new entry overwrites an earlier one with the
 * same keys.
 */
package com.welnolix.perfectme.camera.data;

import java.util.HashMap;
import java.util.Map;

public class EffectAdjustRecorder{
    // 记录用户对不同模板中滤镜效果的修改
    public Map<String, String> selectFlavor;
    public Map<String, Map<String, Object>> effectIntensity;

    public EffectAdjustRecorder() {
        this.selectFlavor = new HashMap<>();
        this.effectIntensity = new HashMap<>();
    }

    public void record(String effectId, String layerId) {
        this.selectFlavor.put(effectId, layerId);
    }

    /**
     * Creates the inner map for an effect on first use, so later adjustments of the same effect
     * share it.
     */
    public void record(String effectId, String adjustId, Object value) {
        Map<String, Object> layers = this.effectIntensity.get(effectId);

        if (layers == null) {
            layers = new HashMap<>();
            this.effectIntensity.put(effectId, layers);
        }
        layers.put(adjustId, value);
    }

    public String getSelectFlavor(String effectId) {
        return this.selectFlavor.get(effectId);
    }

    public Float getAdjustIntensity(String effectId, String adjustKey) {
        Map<String, Object> layers = this.effectIntensity.get(effectId);

        if (layers == null) {
            return null;
        }

        Object o = layers.get(adjustKey);

        // Only Float values come back; any other stored type, such as a Double 0.5, reads as null,
        // the same as a missing key.
        if (!(o instanceof Float)) {
            return null;
        }

        return (Float) o;
    }
}
