/*
 * Converts a list of adjustment parameters into layer adjusters, each one starting at its
 * parameter's default intensity.
 */
package com.welnolix.perfectme.effect;

import androidx.annotation.NonNull;

import com.welnolix.perfectme.bean.effect.LayerAdjuster;
import com.welnolix.perfectme.bean.effect.SimpleLayerAdjuster;
import com.welnolix.perfectme.bean.effect.layer.AdjustParam;

import java.util.ArrayList;
import java.util.List;

public class LayerAdjusterMapper {

    public static List<LayerAdjuster> toLayerAdjusters(List<AdjustParam> adjustParamList){
        // A null list maps to null rather than to an empty list. Otherwise the result has the same
        // size and order as the input.
        if(adjustParamList== null){
            return null;
        }
        List<LayerAdjuster> list = new ArrayList<>(adjustParamList.size());
        for (AdjustParam adjustParam : adjustParamList) {
            list.add(toLayerAdjuster(adjustParam));
        }
        return list;
    }

    @NonNull
    private static LayerAdjuster toLayerAdjuster(@NonNull AdjustParam adjustParam) {
        SimpleLayerAdjuster layerAdjuster = new SimpleLayerAdjuster(adjustParam);
        // Intensity is seeded from defIntensity so that a new adjuster begins at the parameter's
        // default.
        layerAdjuster.intensity = adjustParam.defIntensity;
        return layerAdjuster;
    }
}
