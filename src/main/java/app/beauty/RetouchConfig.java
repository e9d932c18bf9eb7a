/*
 * Loads a face-retouch preset from a config_data.json file and pushes its values, scaled by a
 * makeup model's intensities, into the beauty, touch-up and reshape settings. load reads four JSON
 * sections (retouch, beauty, touchUp, shrinkHead) into maps and a float, normalizing keys and
 * values on the way. The apply methods then read those maps: reshape values go into a
 * ReshapeValueStore indexed by ReshapeType ordinal, beauty and skin values go to AutoBeautyType,
 * touch-up values go to TouchUpMask, and the shrink amount becomes scaledIntensity. load must run
 * before the apply calls, or they find no values and only reset their targets.
 */
package app.beauty;

import app.beauty2.AutoBeautyType;
import com.welnolix.perfectme.edit.TouchUpMask;
import app.util6.FileUtils;
import app.reshape4.ReshapeType;
import app.reshape4.ReshapeUtil;
import app.reshape4.ReshapeValueStore;
import app.util6.Assertions;
import analytics.events.EventLogger;

import android.text.TextUtils;

import com.welnolix.perfectme.bean.makeup.MakeupModel;
import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import java.io.File;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

/**
 * 美妆配置
 */
public class RetouchConfig {
    private String configPath;
    /**
     * Keyed by ReshapeType.name(). Non-zero-index types hold values already moved from the JSON
     * range [-1, 1] into [0, 1].
     */
    private Map retouchValues = new HashMap<>();
    /**
     * Keyed by upper-cased JSON names so they match AutoBeautyType constants. SKIN is kept here
     * but applied only by applySkinIntensity.
     */
    private Map beautyValues;
    private Map touchUpValues;
    private float shrinkIntensity;

    /**
     * Created on the first applyRetouchIntensity call and reset on later ones, so it is null until
     * then.
     */
    private ReshapeValueStore renderer;

    /**
     * extra scale ratio to apply shrink distance that based on [shrinkIntensity].
     */
    private float scaledIntensity;

    private void parseBeautyValues(JSONObject data) {
        if (data == null) return;
        if (beautyValues == null) beautyValues = new HashMap<>();
        // A key whose value is not a number throws in getFloat; that entry is reported and skipped
        // while the other keys are still read.
        for (String key : (Set<String>) data.keySet()) {
            try {
                float value = data.getFloat(key);
                key = key.toUpperCase(Locale.US);
                // TEXTURE is capped at 0.05, so a JSON value of 0.3 is stored as 0.05. Other types
                // keep their value.
                if (key.equals(AutoBeautyType.TEXTURE.toString())) {
                    beautyValues.put(key, Math.min(value, 0.05f));
                } else {
                    beautyValues.put(key, value);
                }
            } catch (Exception e) {
                e.printStackTrace();
                Assertions.reportThrowable(e);
            }
        }
    }

    private void parseRetouchValues(JSONObject data) {
        if (data == null) return;
        if (retouchValues == null) retouchValues = new HashMap<>();
        for (String key : (Set<String>) data.keySet()) {
            try {
                ReshapeType type = ReshapeUtil.fromName(mapShapeKey(key));
                // Keys that match no reshape type are logged as an event and dropped instead of
                // stopping the parse.
                if (type == null) {
                    EventLogger.logEventPair("save_page", "五官重塑崩溃捕获_美妆五官重塑");
                    continue;
                }
                float value = data.getFloat(key);
                if (!ReshapeUtil.isZeroIndex(type)) {
                    // Moves a symmetric value into [0, 1] with 0 at 0.5. For example, -0.4 becomes
                    // (-0.4 + 1) / 2 = 0.3.
                    value = (value + 1F) / 2F;
                }
                retouchValues.put(type.name(), value);
            } catch (Exception e) {
                e.printStackTrace();
                Assertions.reportThrowable(e);
            }
        }
    }

    private void parseShrinkIntensity(JSONObject data) {
        if (data == null) return;
        try {
            shrinkIntensity = data.getFloat("intensity");
        } catch (Exception e) {
            e.printStackTrace();
            Assertions.reportThrowable(e);
        }
    }

    private void parseTouchUpValues(JSONObject data) {
        if (data == null) return;
        if (touchUpValues == null) touchUpValues = new HashMap<>();
        for (String key : data.keySet()) {
            try {
                float value = data.getFloat(key);
                key = key.toUpperCase(Locale.US);
                touchUpValues.put(key, value);
            } catch (Exception e) {
                e.printStackTrace();
                Assertions.reportThrowable(e);
            }
        }
    }

    private void applyRetouchValue(ReshapeType type, float value) {
        // Both value and target are set, so the store holds the new value with no pending change
        // toward another target.
        renderer.setValue(type.ordinal(), value);
        renderer.setTarget(type.ordinal(), value);
    }

    /**
     * convert parsed json data key to the key used to look up the reshape type.
     */
    private String mapShapeKey(String key) {
        // Three JSON shape keys are renamed before the ReshapeType lookup; any other key passes
        // through unchanged.
        if ("shape_beauty".equals(key)) {
            return RetouchConfig.SHAPE_OVAL;
        } else if ("shape_narrow".equals(key)) {
            return RetouchConfig.SHAPE_RECTANGLE;
        } else if ("shape_baby".equals(key)) {
            return RetouchConfig.SHAPE_ROUND;
        }
        return key;
    }

    public RetouchConfig() {
    }

    private static final String SHAPE_OVAL = "shape_oval";
    private static final String SHAPE_RECTANGLE = "shape_rectangle";
    private static final String SHAPE_ROUND = "shape_round";

    public float getScaledIntensity() {
        return scaledIntensity;
    }

    public ReshapeValueStore getRenderer() {
        return renderer;
    }

    public boolean hasConfig() {
        // Only a non-zero shrink or at least one reshape entry counts as config; beauty or
        // touch-up values alone return false.
        return shrinkIntensity != 0 || (retouchValues != null && retouchValues.size() != 0);
    }

    public void load(String dataPath) {
        dataPath += "/config_data.json";
        // The same folder loaded twice is skipped. A missing file still records configPath, so the
        // values stay empty and repeat calls do not read the file again.
        if (TextUtils.equals(dataPath, configPath)) return;
        // Clearing first makes sure a file without some sections does not keep values from the
        // previous file.
        this.clear();
        this.configPath = dataPath;
        try {
            if (new File(dataPath).exists()) {
                String content = FileUtils.readFileText(dataPath);
                JSONObject data = JSON.parseObject(content);
                parseRetouchValues(data.getJSONObject("retouch"));
                parseBeautyValues(data.getJSONObject("beauty"));
                parseTouchUpValues(data.getJSONObject("touchUp"));
                parseShrinkIntensity(data.getJSONObject("shrinkHead"));
            }
        } catch (Exception e) {
            e.printStackTrace();
            Assertions.reportThrowable(e);
        }
    }

    public void clear() {
        configPath = null;
        retouchValues = null;
        beautyValues = null;
        touchUpValues = null;
        shrinkIntensity = 0;
    }

    public void applyBeautyValues(float intensity, boolean caf) {
        // Resets every beauty type first, so types absent from this config end up at their reset
        // values, not at old ones.
        AutoBeautyType.reset();
        if (beautyValues != null) {
            for (Map.Entry<String, Float> entry : (Set<Map.Entry<String, Float>>) beautyValues.entrySet()) {
                try {
                    String key = entry.getKey();
                    float value = entry.getValue();
                    AutoBeautyType type = AutoBeautyType.valueOf(key);
                    // SKIN is skipped here because applySkinIntensity sets it using the makeup
                    // intensity instead.
                    if (type != AutoBeautyType.SKIN) {
                        type.setValue(value * intensity);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    Assertions.reportThrowable(e);
                }
            }
        }
    }

    public void applyModel(MakeupModel model, boolean caf) {
        // Reshape and shrink use reshapeIntensity, beauty uses beautyIntensity, and touch-up and
        // skin both use makeupIntensity.
        applyRetouchIntensity(model.reshapeIntensity);
        applyBeautyValues(model.beautyIntensity, caf);
        applyTouchUpIntensity(model.makeupIntensity);
        applySkinIntensity(model.makeupIntensity);
        applyShrinkIntensity(model.reshapeIntensity);
    }

    public void applyRetouchIntensity(float intensity) {
        if (renderer == null) {
            renderer = new ReshapeValueStore();
        } else {
            renderer.reset();
        }
        if (retouchValues != null) {
            for (Map.Entry<String, Float> entry : (Set<Map.Entry<String, Float>>) retouchValues.entrySet()) {
                try {
                    String key = entry.getKey();
                    float value = entry.getValue();
                    ReshapeType type = ReshapeType.valueOf(key);
                    if (ReshapeUtil.isZeroIndex(type)) {
                        value *= intensity;
                    } else {
                        // Scales the distance from the neutral 0.5 instead of the raw value. A
                        // stored 0.3 at intensity 0.5 gives (0.3 - 0.5) * 0.5 + 0.5 = 0.4, and
                        // intensity 0 gives 0.5.
                        value = (value - .5f) * intensity + .5f;
                    }
                    applyRetouchValue(type, value);
                    if (ReshapeUtil.isShapeType(type)) {
                        // For a shape type, RESHAPE_TYPE_SHAPE also gets that type's ordinal
                        // offset from RESHAPE_TYPE_SHAPE_NATURAL.
                        applyRetouchValue(ReshapeType.RESHAPE_TYPE_SHAPE, type.ordinal() - ReshapeType.RESHAPE_TYPE_SHAPE_NATURAL.ordinal());
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    Assertions.reportThrowable(e);
                }
            }
        }
    }

    public void applyShrinkIntensity(float intensity) {
        // For example, a preset shrink of 0.4 with intensity 0.5 gives 0.2. It stays 0 after clear
        // or when shrinkHead is missing.
        scaledIntensity = shrinkIntensity * intensity;
    }

    public void applySkinIntensity(float intensity) {
        AutoBeautyType.SKIN.setValue(0f);
        if (beautyValues == null) return;
        try {
            Float value = (Float) beautyValues.get(AutoBeautyType.SKIN.toString());
            if (value == null) {
                AutoBeautyType.SKIN.setValue(0);
            } else {
                AutoBeautyType.SKIN.setValue(value * intensity);
            }
        } catch (Exception e) {
            e.printStackTrace();
            Assertions.reportThrowable(e);
        }
    }

    public void applyTouchUpIntensity(float intensity) {
        TouchUpMask.reset();
        if (touchUpValues == null) return;
        for (Map.Entry<String, Float> entry : (Set<Map.Entry<String, Float>>) touchUpValues.entrySet()) {
            try {
                // A key that names no TouchUpMask constant throws in valueOf; that entry is
                // reported and skipped.
                TouchUpMask.valueOf(entry.getKey()).setValue(entry.getValue() * intensity);
            } catch (Exception e) {
                e.printStackTrace();
                Assertions.reportThrowable(e);
            }
        }
    }

}
