/*
 * Base of every effect layer in a config, holding the flags shared by all layers and a numeric
 * type code. belongLut and belongMaterial sort type codes into groups, and belongMakeUp is false
 * unless a subclass overrides it. Each subclass decides whether its files exist under a given
 * directory. evaluateIntensity turns elapsed time into a strength that repeats a three-phase cycle
 * of rise, hold and fade when a duration is set. Otherwise the strength stays at 1.
 */
package com.welnolix.perfectme.bean.effect.layer;

import com.fasterxml.jackson.annotation.JsonIgnore;

import java.io.File;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

public abstract class EffectLayerBean {
    public int type;
    public int landmarkType = 1;
    public boolean adjust = true;
    //main bg layer
    public boolean background = false;
    public boolean asOrigin = false;
    /**
     * Both timing fields start at -1, which keeps evaluateIntensity at a constant 1 until they are
     * given real values.
     */
    public long evaluateDuration = -1;
    public long elapsedTimeUs = -1;
    public boolean onlyForImage = false;
    // Slider category this layer follows; empty means the category of its type.
    public String adjustId;

    public static final int LUT_IMAGE = 1;
    public static final int BLEND_IMAGE = 2;
    public static final int BLEND_VIDEO = 3;

    //Filter
    public static final int SIMPLE_SHADER = 4;
    public static final int PREQUEL_SHADER = 5;
    public static final int STICKER = 6;
    public static final int SEGMENT = 7;
    public static final int MOTION = 8;
    public static final int TEXT = 9;
    public static final int TONE = 10;
    public static final int BLUR = 20;
    public static final int VARIABLE_SHADER = 21;
    public static final int KIRA = 22;
    public static final int DISCO_STAR = 23;
    public static final int DISCO_STAR_SUB = 24;

    @JsonIgnore
    public boolean belongLut() {
        // LUT group: lut image, simple shader, prequel shader and tone.
        return type == LUT_IMAGE || type == SIMPLE_SHADER || type == PREQUEL_SHADER || type == TONE;
    }

    @JsonIgnore
    public boolean belongMakeUp() {
        return false;
    }

    @JsonIgnore
    public boolean belongMaterial() {
        // Material group: blend image, blend video, sticker, motion and text; a type may be in
        // neither group.
        return type == BLEND_IMAGE || type == BLEND_VIDEO || type == STICKER || type == MOTION || type == TEXT;
    }

    @JsonIgnore
    public abstract boolean isMaterialsExist(File dir);

    @JsonIgnore
    public boolean hasAdjustParam() {
        // Subclasses whose initializers set adjust to false have no slider by default; a config
        // value can still set it back to true.
        return adjust;
    }

    @JsonIgnore
    public float evaluateIntensity() {
        float intensity = 1f;
        // Needs a non-negative elapsed time and a positive duration; with the -1 defaults the
        // result is 1.
        if (elapsedTimeUs >= 0 && evaluateDuration > 0) {
            intensity = getEvaluateIntensity(elapsedTimeUs, evaluateDuration);
        }
        return intensity;
    }

    @JsonIgnore
    private float getEvaluateIntensity(long elapsedTimeUs, long evaluateDuration) {
        // Scales the duration by one million so it is in the same unit as elapsedTimeUs.
        float duration = evaluateDuration * 1000000;
        // With a duration of 2 (2,000,000) and an elapsed time of 5,000,000, the quotient is 2.5,
        // which truncates to 2, so group is 2 and the result is 1 - 1,000,000/2,000,000 = 0.5.
        int group = (int) (elapsedTimeUs / duration) % 3;

        // 衰减阶段 [duration*2, duration*3)
        if (group == 2) {
            return 1f - (elapsedTimeUs % duration) / duration;
        }

        // [0, duration)
        // 增强阶段 [0, duration) 由小变大
        if (group == 0) {
            return (elapsedTimeUs % duration) / duration;
        }

        // Group 1 is the middle phase and holds full strength.
        return 1f;
    }

    @Retention(RetentionPolicy.SOURCE)
    public @interface LayerType {
    }

}
