package com.welnolix.video.redact.info;

import android.graphics.PointF;

import java.util.ArrayList;
import java.util.List;

/**
 * Face retouch of one face (smooth, acne, matte, highlight): an automatic strength plus manual
 * brush strokes drawn at a manual strength.
 */
public class ManualFaceRedactInfo extends BasicsRedactInfo {
    public float autoIntensity;
    public float manualIntensity;
    public final List<ManualInfo> manualInfos = new ArrayList<>();

    /**
     * Stores the stroke itself, not a copy, so later changes to that object show up in this info.
     */
    public void addBeautyInfos(ManualInfo manualInfo) {
        manualInfos.add(manualInfo);
    }

    /**
     * A snapshot list; its entries are the live strokes.
     */
    public List<ManualInfo> getManualInfos() {
        return new ArrayList<>(manualInfos);
    }

    /**
     * The automatic effect is on, or a manual strength is set and at least one stroke is drawn.
     */
    public boolean hasUsed() {
        return autoIntensity > 0 || (manualIntensity > 0 && !manualInfos.isEmpty());
    }

    @Override
    public ManualFaceRedactInfo copy() {
        ManualFaceRedactInfo info = new ManualFaceRedactInfo();
        info.targetIndex = targetIndex;
        info.autoIntensity = autoIntensity;
        info.manualIntensity = manualIntensity;
        // Deep copy of each stroke, so drawing on the copy leaves this info's strokes unchanged.
        for (ManualInfo manualInfo : manualInfos) {
            info.manualInfos.add(manualInfo.copy());
        }
        return info;
    }

    /**
     * One brush stroke: points and radius as fractions of the image, erase (pencil false) or
     * paint, and the video time it was drawn at.
     */
    public static class ManualInfo {
        public List<PointF> pointFList = new ArrayList<>();
        public float radius;
        public boolean pencil;
        public boolean hasInnerPoint;
        public long editTime;

        public ManualInfo copy() {
            ManualInfo info = new ManualInfo();
            // New PointF objects. Shared points would let an edit to one copy move the other
            // copy's stroke.
            info.pointFList = new ArrayList<>(pointFList.size());
            for (PointF point : pointFList) {
                info.pointFList.add(new PointF(point.x, point.y));
            }
            info.radius = radius;
            info.pencil = pencil;
            info.hasInnerPoint = hasInnerPoint;
            info.editTime = editTime;
            return info;
        }
    }
}
