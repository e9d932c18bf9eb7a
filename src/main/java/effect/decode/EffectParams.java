/*
 * Fixed table of per-effect parameters keyed by effect name: frame indexes, source x and y, x and
 * y offsets and a scale. The constructor creates the maps and fills them once through
 * loadDefaults, and after that the shown code only reads them. Each getter falls back to a default
 * for a name that is absent, so callers need hasParams to tell a stored zero from a missing entry.
 */
package effect.decode;

import java.util.HashMap;
import java.util.Map;

/**
 * 各动态效果的帧与位置参数
 */
public class EffectParams {
    private final Map<String, Integer[]> frameIndexes;
    private final Map<String, Integer> offsetXs;
    /**
     * Stores the offsetY argument of putParams, which getOffsetY reads back; its keys also mark
     * which names are present.
     */
    private final Map<String, Integer> sourceIds;
    private final Map<String, Integer> sourceXs;
    private final Map<String, Integer> sourceYs;
    private final Map<String, Float> scales;
    private final Map<String, Integer> frameCounts;
    private final Map<String, Long> durations;
    private final Map<String, Float> speeds;

    /**
     * Returns def both when the key is absent and when it maps to null, so a null stored value
     * never reaches the caller's cast.
     */
    private static Object getOrDefault(Map<String, ?> map, String key, Object def) {
        if (map.containsKey(key)) {
            Object val = map.get(key);
            if (val != null) {
                return val;
            }
        }
        return def;
    }

    /**
     * Unboxes the looked-up Integer; absent names give 0.
     */
    private int getIntOrDefault(String key, Map<String, Integer> map) {
        return (Integer) getOrDefault(map, key, 0);
    }


    /**
     * All maps must exist before loadDefaults runs, because putParams writes into them.
     */
    public EffectParams() {
        sourceIds = new HashMap<>();
        offsetXs = new HashMap<>();
        frameIndexes = new HashMap<>();
        sourceXs = new HashMap<>();
        sourceYs = new HashMap<>();
        scales = new HashMap<>();
        frameCounts = new HashMap<>();
        durations = new HashMap<>();
        speeds = new HashMap<>();
        loadDefaults();
    }


    /**
     * putParams ignores repeats, so only the first entry for a name is kept and any later one
     * has no effect.
     */
    private void loadDefaults() {
        // Trace for "21": getFrames gives {44}, getSourceX 104, getSourceY 105, getOffsetX 32,
        // getOffsetY 0, getScale 4.5454545. No name repeats in this list, so every entry takes
        // effect.
        putParams("21", new Integer[]{0x2C}, 0x68, 0x69, 0x20, 0, 4.5454545F);
        putParams("54_1", new Integer[]{0x10}, 0x68, 0x69, 0x0, 0, 13.75F);
        putParams("54_3", new Integer[]{0x10}, 0x68, 0x69, 0x20, 0, 4.5F);
        putParams("152_1", new Integer[]{55, 78}, 0x68, 0x69, 0x20, 0, 5.5F);
        putParams("131_1", new Integer[]{35, 0x28}, 0x68, 0x69, 0x20, 0, 4.75F);
        putParams("131_2", new Integer[]{45}, 0x68, 0x69, 0x20, 0, 2.5F);
        putParams("54_2", new Integer[]{45}, 0x68, 0x69, 0x20, 0, 2.5F);
        putParams("152_2", new Integer[]{45}, 0x68, 0x69, 0x20, 0, 2.25F);
        putParams("151_7", new Integer[]{0x2C, 0x2E}, 0x68, 0x69, 0x20, 0, 2.025F);
        putParams("126_1", new Integer[]{0x2C}, 0x68, 0x69, 0x20, 0, 4.0F);
        putParams("126_3", new Integer[]{45}, 0x68, 0x69, 0x20, 0, 2.5F);
        putParams("146_1", new Integer[]{45, 46}, 0x68, 0x69, 0x20, 0, 2.25F);
        putParams("146_5", new Integer[]{45, 46}, 0x68, 0x69, 0x20, 0, 2.25F);
        putParams("heart_1_1", new Integer[]{0x2C}, 0x20, 0, 0x20, 0, 1.75F);
        putParams("heart_1_2", new Integer[]{0x2C, 45}, 0x3, 0x1D, 0x20, 0, 1.0F);
        putParams("heart_3_2", new Integer[]{0x2E}, 0x20, 0, 0x20, 0, 1.7F);
        putParams("halloween_01_2", new Integer[]{0x2C, 45}, 0x20, 0, 0x20, 0, 0.9F);
        putParams("devil_1", new Integer[]{0x10}, 0x69, 0x68, 0x0, 0, 15.0F);
        putParams("devil_3", new Integer[]{0x23, 0x28}, 0x69, 0x68, 0x20, 0, 2.75F);
        putParams("devil_4", new Integer[]{0x2B, 0x2C}, 0x69, 0x68, 0x20, 0, 1.875F);
        putParams("devil_5", new Integer[]{45}, 0x69, 0x68, 0x20, 0, 1.875F);
        putParams("joker_5", new Integer[]{0x49, 0x4C}, 0x69, 0x68, 0x20, 0, 1.75F);
        putParams("joker_1", new Integer[]{0x49, 0x4C}, 0x69, 0x68, 0x20, 0, 1.875F);
        putParams("joker_2", new Integer[]{45, 0x2E}, 0x69, 0x68, 0x20, 0, 0.425F);
        putParams("crown_1_1", new Integer[]{0x23, 0x28}, 0, 0x20, 0x20, 0, 2.0F);
        putParams("crown_1_2", new Integer[]{0x2C, 45, 0x2E}, 4, 0x1C, 0x20, 0, 1.5F);
        putParams("crown_2_1", new Integer[]{0x23, 0x28}, 0, 0x20, 0x20, 0, 2.0F);
        putParams("crown_2_2", new Integer[]{0x2C, 45, 0x2E}, 4, 0x1C, 0x20, 0, 0.8F);
        putParams("crown_2_3", new Integer[]{0x2C, 45, 0x2E}, 0x35, 0x3C, 0x20, 0, 1.2F);
        putParams("crown_3_1", new Integer[]{0x23, 0x28}, 0, 0x20, 0x20, 0, 2.0F);
        putParams("crown_3_2", new Integer[]{45, 0x2C, 0x2E}, 5, 0x1B, 0x20, 0, 1.3F);
        putParams("crown_4_1", new Integer[]{0x23, 0x28}, 0, 0x20, 0x20, 0, 1.8F);
        putParams("crown_4_2", new Integer[]{45, 0x2C, 0x2E}, 5, 0x1B, 0x20, 0, 1.3F);
        putParams("worldcup_1_01", new Integer[]{45}, 0x20, 0, 0x20, 0, 2.5F);
        putParams("xmas_2", new Integer[]{0x20, 0}, 0x20, 0, 0x20, 0, 2.0F);
        putParams("kiss", new Integer[]{44}, 0x20, 0, 0x20, 0, 1.0F);
        putParams("86_1", new Integer[]{0x2C}, 0x68, 0x69, 0x20, 0, 4.25F);
        // Empty arrays are stored as given, so getFrames returns an empty array for these names,
        // not the {1} default.
        putParams("102_1", new Integer[0], 0x68, 0x69, 0x20, 0, 0.8F);
        putParams("102_2", new Integer[0], 0x68, 0x69, 0x20, 0, 0.8F);
        putParams("bdg_1", new Integer[]{1, 0x1F}, 0x20, 0, 0x20, 0, 3.125F);
        putParams("bdg_2", new Integer[]{0x2E}, 0x20, 0, 0x20, 0, 0.875F);
        putParams("tz_1", new Integer[]{1, 0x1F}, 0x20, 0, 0x20, 0, 3.2F);
    }


    private void putParams(String effectName, Integer[] frameIndexes,
                           int sourceX, int sourceY, int offsetX, int offsetY, float scale) {
        // Every accepted call writes sourceIds, so its keys alone decide whether a name was
        // already seen.
        if (this.sourceIds.containsKey(effectName)) {
            return;
        }
        this.sourceIds.put(effectName, offsetY);
        this.offsetXs.put(effectName, offsetX);
        this.frameIndexes.put(effectName, frameIndexes);
        this.sourceXs.put(effectName, sourceX);
        this.sourceYs.put(effectName, sourceY);
        this.scales.put(effectName, scale);
    }

    /**
     * True for each name put by loadDefaults and false for any other, including null.
     */
    public boolean hasParams(String effectName) {
        return sourceIds.containsKey(effectName);
    }


    /**
     * An unknown name gets a fresh {1}; a known one gets the stored array itself, so writing into
     * it changes the table for later callers.
     */
    public Integer[] getFrames(String effectName) {
        return (Integer[]) getOrDefault(frameIndexes, effectName, new Integer[]{1});
    }

    public int getSourceY(String effectName) {
        return getIntOrDefault(effectName, sourceYs);
    }

    /**
     * Reads sourceIds, where putParams stored offsetY; unknown names give 0.
     */
    public int getOffsetY(String effectName) {
        return getIntOrDefault(effectName, sourceIds);
    }

    public int getOffsetX(String effectName) {
        return getIntOrDefault(effectName, offsetXs);
    }

    /**
     * An unknown name yields scale 0f.
     */
    public float getScale(String effectName) {
        return (Float) getOrDefault(scales, effectName, 0f);
    }

    public int getSourceX(String effectName) {
        return getIntOrDefault(effectName, sourceXs);
    }



}
