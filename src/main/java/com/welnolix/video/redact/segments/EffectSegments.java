/*
 * Filters the effect segment list for effects that track certain landmarks, by scanning each
 * segment's effect layers for a matching landmark type.
 */
package com.welnolix.video.redact.segments;

import com.welnolix.perfectme.bean.effect.layer.EffectLayerBean;
import com.welnolix.video.redact.RedactSegment;
import com.welnolix.video.redact.info.EffectRedactInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * The effect segments of the video editor.
 */
public class EffectSegments extends RedactSegmentWrapper<EffectRedactInfo> {

    /**
     * Segments whose effect has a layer tracking one of the given landmark types (see
     * EffectLayerBean.landmarkType), in insertion order.
     */
    public synchronized List<RedactSegment<EffectRedactInfo>> getEffectLandmarkSegments(int... landmarkTypes) {
        List<RedactSegment<EffectRedactInfo>> result = new ArrayList<>();
        for (RedactSegment<EffectRedactInfo> segment : getSegments()) {
            // Segments without edit info are skipped; the result is a new list the caller may
            // change without touching the stored segments.
            if (segment.editInfo != null && hasLandmarkLayer(segment.editInfo.getEffectLayers(), landmarkTypes)) {
                result.add(segment);
            }
        }
        return result;
    }

    private static boolean hasLandmarkLayer(List<EffectLayerBean> layers, int[] landmarkTypes) {
        if (layers == null) {
            return false;
        }
        for (EffectLayerBean layer : layers) {
            if (layer == null) {
                continue;
            }
            // With no landmark types given the inner loop never matches, so the whole result is
            // empty; null layers are skipped rather than failing.
            for (int type : landmarkTypes) {
                if (layer.landmarkType == type) {
                    return true;
                }
            }
        }
        return false;
    }
}
