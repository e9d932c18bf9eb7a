/*
 * Keeps a segment's list of manual face-slim strokes, each moving fromPoint to toPoint within a
 * radius, with optional landmark and face-rectangle arrays. changeIntensity replaces the list with
 * copies from another info, and copy does the same into a new instance that also carries
 * targetIndex. Both rely on ManualInfo.instanceCopy, which clones the arrays and builds new
 * points. getLastManualSlimFaceInfo returns the newest stroke and appends an empty one when none
 * exists.
 */
package com.welnolix.video.redact.info;

import android.graphics.PointF;

import java.util.ArrayList;
import java.util.List;

public class ManualSlimFaceInfo extends BasicsRedactInfo {

    public final List<ManualInfo> manualInfos = new ArrayList<>();

    /**
     * Only the stroke list is replaced; targetIndex is left unchanged.
     */
    public void changeIntensity(ManualSlimFaceInfo info) {
        manualInfos.clear();
        for (int j = 0; j < info.manualInfos.size(); j++) {
            manualInfos.add(info.manualInfos.get(j).instanceCopy());
        }
    }

    public ManualInfo createNewManualSlimFaceInfo() {
        // The new stroke is appended, so it becomes the one getLastManualSlimFaceInfo returns
        // next.
        ManualInfo manualFaceSlimInfo = new ManualInfo();
        manualInfos.add(manualFaceSlimInfo);
        return manualFaceSlimInfo;
    }

    public synchronized ManualInfo getLastManualSlimFaceInfo() {
        if (manualInfos.isEmpty()) {
            return createNewManualSlimFaceInfo();
        }
        return manualInfos.get(manualInfos.size() - 1);
    }

    public List<ManualInfo> getManualInfos() {
        // The returned list is a new list, so adding or removing items in it leaves manualInfos
        // alone, but its elements are the same ManualInfo objects.
        return new ArrayList<>(manualInfos);
    }

    public boolean isEffect() {
        // True as soon as one stroke is effective; an empty list gives false.
        for (ManualInfo manualFaceSlimInfo : manualInfos) {
            if (manualFaceSlimInfo.isEffect()) {
                return true;
            }
        }
        return false;
    }

    @Override
    public ManualSlimFaceInfo copy() {
        ManualSlimFaceInfo info = new ManualSlimFaceInfo();
        info.targetIndex = targetIndex;
        info.manualInfos.clear();
        for (int j = 0; j < manualInfos.size(); j++) {
            info.manualInfos.add(manualInfos.get(j).instanceCopy());
        }
        return info;
    }

    public static class ManualInfo {
        /**
         * Starts at -1, whereas radius starts at 0, so a fresh stroke is not effective.
         */
        public int radiusIndex = -1;
        public float radius;
        public PointF fromPoint = new PointF();
        public PointF toPoint = new PointF();
        public float[] landmark;
        public float[] faceRect;

        /**
         * Overwrites this stroke in place using the same cloning as instanceCopy, so callers
         * holding a reference to it see the new values.
         */
        public void changeInfo(ManualInfo info) {
            this.radiusIndex = info.radiusIndex;
            this.radius = info.radius;
            this.landmark = info.landmark == null ? null : info.landmark.clone();
            this.faceRect = info.faceRect != null ? info.faceRect.clone() : null;
            this.fromPoint = new PointF(info.fromPoint.x, info.fromPoint.y);
            this.toPoint = new PointF(info.toPoint.x, info.toPoint.y);
        }

        public ManualInfo instanceCopy() {
            ManualInfo info = new ManualInfo();
            info.radiusIndex = this.radiusIndex;
            info.radius = this.radius;
            info.landmark = this.landmark == null ? null : this.landmark.clone();
            info.faceRect = this.faceRect != null ? this.faceRect.clone() : null;
            info.fromPoint = new PointF(this.fromPoint.x, this.fromPoint.y);
            info.toPoint = new PointF(this.toPoint.x, this.toPoint.y);
            return info;
        }

        public boolean isEffect() {
            // A stroke counts only with a positive radius; the points start non-null but are
            // public and can be set to null.
            return radius > 0 && fromPoint != null && toPoint != null;
        }
    }
}
