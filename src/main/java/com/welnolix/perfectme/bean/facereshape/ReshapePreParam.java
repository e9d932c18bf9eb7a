package com.welnolix.perfectme.bean.facereshape;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * One face reshape preset read from resource/reshape_pre*.json: its id, preview image, pro flag
 * and, per reshape type name, the value curve over the slider progress. The preset with id
 * "none" stands for no preset.
 */
public class ReshapePreParam {
    public String id;
    public String image;
    public boolean pro;
    /**
     * LinkedHashMap keeps reshape types in the order they were put, so iteration follows that
     * order.
     */
    public Map<String, ReshapePreValue> paramValue = new LinkedHashMap<>();

    public String getId() {
        return id;
    }

    public String getImage() {
        return image;
    }

    public boolean isPro() {
        return pro;
    }

    public void setPro(boolean pro) {
        this.pro = pro;
    }

    public Map<String, ReshapePreValue> getParamValue() {
        return paramValue;
    }

    public boolean isNone() {
        // Case-sensitive and null-safe: a missing id does not count as none.
        return "none".equals(id);
    }
}
