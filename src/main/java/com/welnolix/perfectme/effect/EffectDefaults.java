/*
 * Holds a fixed table of per-effect frame ids, two colour values, opacity, blend mode and scale,
 * fills it once when an instance is built, and answers lookups by effect key. register writes each
 * key into all six maps together, so blendModes also serves as the membership set for hasEffect. A
 * getter given an unknown key returns a default: frame ids {1}, scale 0, and 0 for the integer
 * values.
 */
package com.welnolix.perfectme.effect;

import androidx.annotation.NonNull;

import java.util.HashMap;
import java.util.Map;

public class EffectDefaults {
    private final Map<String, Integer> blendModes = new HashMap<>();
    private final Map<String, Integer> opacities = new HashMap<>();
    private final Map<String, Integer[]> frameIds = new HashMap<>();
    private final Map<String, Integer> colorFrom = new HashMap<>();
    private final Map<String, Integer> colorTo = new HashMap<>();
    private final Map<String, Float> scales = new HashMap<>();

    {
        populateDefaults();
    }

    @NonNull
    public Integer[] getFrameIds(String key) {
        return lookupOrDefault(frameIds, key, new Integer[]{1});
    }

    public int getColorTo(@NonNull String key) {
        return lookupInt(key, colorTo);
    }

    public int getBlendMode(@NonNull String key) {
        return lookupInt(key, blendModes);
    }

    public int getOpacity(@NonNull String key) {
        return lookupInt(key, opacities);
    }

    public float getScale(String type) {
        return lookupOrDefault(scales, type, 0f);
    }

    public int getColorFrom(@NonNull String key) {
        return lookupInt(key, colorFrom);
    }

    /**
     * Checking blendModes alone is enough because register puts every key into all six maps at
     * once.
     */
    public boolean hasEffect(String type) {
        return blendModes.containsKey(type);
    }

    private void populateDefaults() {
        // The arguments are key, frame ids, colour from, colour to, opacity, blend mode and scale.
        // For example, "21" stores frames {44}, from 104, to 105, opacity 32, blend mode 0 and
        // scale 4.5454545.
        register("21", new Integer[]{44}, 104, 105, 32, 0, 4.5454545f);
        register("54_1", new Integer[]{16}, 104, 105, 0, 0, 13.75f);
        register("54_3", new Integer[]{16}, 104, 105, 32, 0, 4.5f);
        register("152_1", new Integer[]{55, 78}, 104, 105, 32, 0, 5.5f);
        register("131_1", new Integer[]{35, 40}, 104, 105, 32, 0, 4.75f);
        register("131_2", new Integer[]{45}, 104, 105, 32, 0, 2.5f);
        register("54_2", new Integer[]{45}, 104, 105, 32, 0, 2.5f);
        register("152_2", new Integer[]{45}, 104, 105, 32, 0, 2.25f);
        register("151_7", new Integer[]{44, 46}, 104, 105, 32, 0, 2.025f);
        register("126_1", new Integer[]{44}, 104, 105, 32, 0, 4f);
        register("126_3", new Integer[]{45}, 104, 105, 32, 0, 2.5f);
        register("146_1", new Integer[]{45, 46}, 104, 105, 32, 0, 2.25f);
        register("146_5", new Integer[]{45, 46}, 104, 105, 32, 0, 2.25f);

        // These entries use their own from/to pairs. For example, heart_1_2 stores from 3 and to
        // 29.
        register("heart_1_1", new Integer[]{44}, 32, 0, 32, 0, 1.75f);
        register("heart_1_2", new Integer[]{44,45}, 3, 29, 32, 0, 1f);
        register("heart_3_2", new Integer[]{46}, 32, 0, 32, 0, 1.7f);
        register("halloween_01_2", new Integer[]{44,45}, 32, 0, 32, 0, 0.9f);

        // The devil and joker entries reverse the pair used above, storing from 105 and to 104.
        register("devil_1", new Integer[]{16}, 105, 104, 0, 0, 15f);
        register("devil_3", new Integer[]{35,40}, 105, 104, 32, 0, 2.75f);
        register("devil_4", new Integer[]{43,44}, 105, 104, 32, 0, 1.875f);
        register("devil_5", new Integer[]{45}, 105, 104, 32, 0, 1.875f);

        register("joker_5", new Integer[]{73,76}, 105, 104, 32, 0, 1.75f);
        register("joker_1", new Integer[]{73,76}, 105, 104, 32, 0, 1.875f);
        register("joker_2", new Integer[]{45,46}, 105, 104, 32, 0, 0.425f);

        // The crown entries mix hex and decimal literals. crown_1_1 stores from 0 and to 0x20,
        // which is 32.
        register("crown_1_1",new Integer[]{35,40},0,0x20,32,0,2f);
        register("crown_1_2",new Integer[]{44,45,46},0x4,28,32,0,1.5f);

        register("crown_2_1",new Integer[]{35,40},0,0x20,32,0,2f);
        register("crown_2_2",new Integer[]{44,45,46},0x4,28,32,0,0.8f);
        register("crown_2_3",new Integer[]{44,45,46},0x35,60,32,0,1.2f);

        register("crown_3_1",new Integer[]{35,40},0,0x20,32,0,2f);
        register("crown_3_2",new Integer[]{45,44,46},0x5,27,32,0,1.3f);

        register("crown_4_1",new Integer[]{35,40},0,0x20,32,0,1.8f);
        register("crown_4_2",new Integer[]{45,44,46},0x5,27,32,0,1.3f);
    }

    // The first registration of an effect wins; later ones are ignored.
    private void register(String effect, Integer[] frames, int from, int to, int opacity, int blendMode, float scale) {
        // Returning before any put keeps the six maps consistent, so a repeated key cannot
        // overwrite some values and leave others.
        if (blendModes.containsKey(effect)) {
            return;
        }
        blendModes.put(effect, blendMode);
        opacities.put(effect, opacity);
        frameIds.put(effect, frames);
        colorFrom.put(effect, from);
        colorTo.put(effect, to);
        scales.put(effect, scale);
    }

    private int lookupInt(@NonNull String key, @NonNull Map<String, Integer> source) {
        return lookupOrDefault(source, key, 0);
    }


    /**
     * Both the containsKey check and the null check fall back to def, so a key mapped to null
     * behaves like a missing key.
     */
    private static <T> T lookupOrDefault(Map<String, T> source, String key, T def) {
        if (!source.containsKey(key)) {
            return def;
        }
        T res = source.get(key);
        if (res == null) {
            return def;
        }
        return res;
    }
}
