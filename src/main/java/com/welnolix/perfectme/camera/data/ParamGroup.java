/*
 * Abstract holder of Param entries that are looked up by id, with snapshot and restore through
 * id-to-intensity maps. record produces such a map and applyParams writes one back. copy chains
 * the two onto an instance from createNewInstance. The adjusted and used checks treat intensity 0
 * as unchanged.
 */
package com.welnolix.perfectme.camera.data;

import androidx.annotation.NonNull;

import com.fasterxml.jackson.annotation.JsonIgnore;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public abstract class ParamGroup {
    /**
     * Entries are searched linearly; when ids repeat, getParam returns the first and record keeps
     * the last.
     */
    private final List<Param> params = new ArrayList<>();

    public boolean adjusted() {
        for (Param param : params) {
            if (param.intensity != 0F) {
                return true;
            }
        }
        return false;
    }

    public boolean adjustedFrom(Map<Integer, Float> source) {
        if (source == null) {
            return adjusted();
        }
        for (Param param : params) {
            final Float sourceIntensity = source.get(param.id);
            // Unchanged means absent from the map with intensity 0, or present with an exactly
            // equal value. For example, source {3=0.5} with param 3 at 0.5 continues, but param 7
            // at 0.2 missing from the map returns true. Map ids with no matching param are
            // ignored.
            if ((sourceIntensity == null && param.intensity == 0F) || (sourceIntensity != null && sourceIntensity == param.intensity)) {
                continue;
            }
            return true;
        }
        return false;
    }

    public void applyParams(@NonNull Map<Integer, Float> source) {
        for (int id : source.keySet()) {
            Param param = getParam(id);
            if (param == null) {
                continue;
            }
            // Zeroed first, so a null map value leaves the param at 0 instead of its old
            // intensity; params whose ids are not in the map keep their values.
            param.intensity = 0F;
            Float intensity = source.get(id);
            if (intensity == null) {
                continue;
            }
            param.intensity = intensity;
        }
    }

    public ParamGroup copy() {
        ParamGroup paramGroup = createNewInstance();
        paramGroup.applyParams(record());
        return paramGroup;
    }

    @JsonIgnore
    public final float getIntensity(int id) {
        Param param = getParam(id);
        return param != null ? param.intensity : 0F;
    }

    @JsonIgnore
    public final Param getParam(int id) {
        for (Param param : params) {
            if (id == param.id) {
                return param;
            }
        }
        return null;
    }

    public Map<Integer, Float> record() {
        Map<Integer, Float> snapshot = new HashMap<>();
        for (Param param : params) {
            snapshot.put(param.id, param.intensity);
        }
        return snapshot;
    }

    @JsonIgnore
    public void setParams(List<Param> params) {
        this.params.clear();
        if (params != null) {
            this.params.addAll(params);
        }
    }

    public boolean used(List<Integer> businessIds) {
        for (int id : businessIds) {
            Param param = getParam(id);
            if (param == null) {
                continue;
            }
            if (param.intensity != 0F) {
                return true;
            }
        }
        return false;
    }

    protected abstract ParamGroup createNewInstance();
}
