/*
 * Loads face-reshape presets from bundled JSON, looks them up by id, and writes a chosen preset's
 * values into the two reshape caches. findFirstValidParam builds on findParamById for default
 * selection. applyParam converts each named value at the given progress into a cache slot indexed
 * by ReshapeType ordinal.
 */
package app.reshape.preset;

import app.util2.ConfigHelper;

import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.welnolix.perfectme.MyApplication;
import com.welnolix.perfectme.bean.facereshape.ReshapePreParam;
import com.welnolix.perfectme.bean.facereshape.ReshapePreValue;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import app.util6.Assertions;
import app.util6.ShaderDownloader;
import app.reshape4.ReshapeType;
import app.reshape4.ReshapeUtil;

import app.util7.JsonUtils;

public abstract class ReshapePresetUtils {
    private static List<Integer> shapeTypeOrdinals = Arrays.asList(
            ReshapeType.RESHAPE_TYPE_SHAPE_NATURAL.ordinal(),
            ReshapeType.RESHAPE_TYPE_SHAPE_OVAL.ordinal(),
            ReshapeType.RESHAPE_TYPE_SHAPE_RECTANGLE.ordinal(),
            ReshapeType.RESHAPE_TYPE_SHAPE_ROUND.ordinal(),
            ReshapeType.RESHAPE_TYPE_SHAPE_JAWLINE.ordinal()
    );

    /**
     * Returns the first entry whose id equals id, and TextUtils.equals also matches two nulls.
     * With no match it falls back to the last none entry in the list, or to null when the list has
     * none.
     */
    public static ReshapePreParam findParamById(List<ReshapePreParam> reshapePreParams, String id) {
        ReshapePreParam first = null;
        for (ReshapePreParam param : reshapePreParams) {
            if (param.isNone()) {
                first = param;
            }
            if (TextUtils.equals(id, param.getId())) {
                return param;
            }
        }
        return first;
    }

    protected static ReshapePreParam findFirstValidParam(List<ReshapePreParam> reshapePreParams, String... orderedIds) {
        for (String id : orderedIds) {
            ReshapePreParam param = ReshapePresetUtils.findParamById(reshapePreParams, id);
            // A none fallback from findParamById does not count, so the search moves on to the
            // next id.
            if (param != null && !param.isNone()) {
                return param;
            }
        }
        return null;
    }

    @Nullable
    public static List<ReshapePreParam> loadPresets(boolean isMale) {
        // Male presets come from a separate asset. A missing asset or any parse error returns null
        // instead of throwing.
        try {
            String file = isMale ? "resource/reshape_pre_male.json" : "resource/reshape_pre.json";
            try (InputStream inputStream = MyApplication.appContext.getAssets().open(file)) {
                return (List<ReshapePreParam>) JsonUtils.readJsonStreamGeneric(inputStream, (Class) ArrayList.class, ReshapePreParam.class);
            }
        } catch (Exception e) {
            // ignore.
        }
        return null;
    }

    public static String getImagePath(ReshapePreParam param, boolean isMale) {
        String path = ShaderDownloader.appendRegionSuffix(isMale ? "img/reshape_pre_male/" : "img/reshape_pre/");
        return ConfigHelper.resolveText(path + param.getImage());
    }

    /**
     * Types that are not zero-index map v through (v+1)/2, so -1, 0 and 1 become 0, 0.5 and 1.
     */
    private static float adjustValue(float value, boolean isZeroIndex) {
        if (isZeroIndex) {
            return value;
        } else {
            return (value + 1) / 2;
        }
    }

    public static void applyParam(ReshapePreParam param, float progress, @NonNull float[] normalCache, @NonNull float[] storeCache) {
        boolean isNone = param == null || param.isNone();
        // Resetting first means a null or none preset leaves the caches at their defaults rather
        // than at the previous preset's values.
        ReshapeUtil.resetDefaults(normalCache, storeCache);
        if (!isNone) {
            int i = -1;
            for (Map.Entry<String, ReshapePreValue> entry : param.getParamValue().entrySet()) {
                try {
                    float v = entry.getValue().getVByVPList(progress);
                    // Unknown key names are skipped. An exception in any one entry is reported
                    // through the assertion, and the loop goes on to the next entry.
                    ReshapeType type = ReshapeUtil.fromName(entry.getKey());
                    if (type == null) {
                        continue;
                    }
                    int ordinal = type.ordinal();
                    v = adjustValue(v, ReshapeUtil.isZeroIndex(ordinal));
                    if (ordinal >= 0) {
                        // Each cache is written only where the ordinal fits its length, so the two
                        // arrays may differ in size.
                        if (ordinal < normalCache.length) {
                            normalCache[ordinal] = v;
                        }
                        if (ordinal < storeCache.length) {
                            storeCache[ordinal] = v;
                        }
                        if (i == -1) {
                            int j = shapeTypeOrdinals.indexOf(ordinal);
                            if (j >= 0) {
                                i = j;
                            }
                        }
                    }
                    // For shape types, the shared shape slot also gets the type's shape index. If
                    // several shape entries exist, the last one in the map's iteration order wins.
                    if (ReshapeUtil.isShapeType(type)) {
                        int index = ReshapeUtil.shapeIndex(type.ordinal());
                        normalCache[ReshapeType.RESHAPE_TYPE_SHAPE.ordinal()] = index;
                        storeCache[ReshapeType.RESHAPE_TYPE_SHAPE.ordinal()] = index;
                    }
                } catch (Exception e) {
                    Assertions.assertTrueMsg(false, e.getMessage());
                }
            }

        }
    }
}
