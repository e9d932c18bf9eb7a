/*
 * Turns finger strokes from the manual beauty control view into face edits for the plate's current
 * segment. While the user drags, onBeautyDraw maps each stroke piece into rotated-video pixels and
 * sends it straight to the face redact filter for a live preview. onBeautyFinish stores the whole
 * stroke path in the segment's edit info as fractions of the drawn area. onBeautyStart, toDrawMag
 * and onBeautyFinish switch the magnifier filter on, move it and switch it off. Magnifier changes
 * always run on the editor's encode thread, and view changes are posted back to the view.
 */
package com.welnolix.video.plate;

import android.graphics.PointF;
import android.util.Size;

import app.discover.CacheManager;

import app.util6.LandmarkGeometry;

import com.welnolix.video.redact.RedactSegment;
import com.welnolix.video.redact.RedactStatus;
import com.welnolix.video.redact.info.ManualFaceRedactInfo;
import com.welnolix.video.view.operate.specific.ManualBeautyControlView;

import java.util.ArrayList;
import java.util.List;

class BeautyCallback implements ManualBeautyControlView.ManualBeautyCallback {
    final ManualFaceBeautyPlate plate;

    BeautyCallback(ManualFaceBeautyPlate plate) {
        this.plate = plate;
    }

    /**
     * Live preview of one stroke piece; it returns silently when there is no segment, no editor,
     * no detected face or no landmarks for RedactStatus.selectedFace.
     */
    private void applyBeautyStroke(PointF p1, PointF p2, float radius, Size imageSize) {
        RedactSegment<?> segment = plate.segmentStepper.getCurrentSegment();
        if (segment == null || plate.editor == null) return;

        int stepType = plate.getStepType();
        float[] facePoints = CacheManager.getInstance().getFrameNear(plate.editor.getDuration()).toFloatArray();
        // The first float of the frame array is read as the face count, so any value below 1 means
        // no face.
        int faceCount = facePoints == null || facePoints[0] < 1f ? 0 : 1;
        if (faceCount == 0) return;
        float[] faceInfo = new float[106 * 2];
        float[] dstPoint = new float[4];
        boolean res = LandmarkGeometry.extractFace(facePoints, RedactStatus.selectedFace, faceInfo, dstPoint);
        if (!res) return;

        int sourceWidth = plate.editor.getRotatedVideoSize().getWidth();
        int sourceHeight = plate.editor.getRotatedVideoSize().getHeight();

        Size videoSize = plate.editor.getRotatedVideoSize();
        float bw = videoSize.getWidth();
        float bh = videoSize.getHeight();
        //左右偏差
        float dx = (plate.controlView.getWidth() - bw) * 0.5f;
        //上下偏差
        float dy = (plate.controlView.getHeight() - bh) * 0.5f;
        // cw and ch are the image size minus the letterbox margins on both sides, for example
        // image width 2160, view width 1080 and video width 720 give dx 180 and cw 2160 - 360 =
        // 1800.
        float cw = imageSize.getWidth() - dx * 2;
        float ch = imageSize.getHeight() - dy * 2;

        boolean pencil = plate.isManualMode();
        // Scales the touch point from the drawn area into video pixels, for example x 900 with cw
        // 1800 and sourceWidth 720 gives 360.
        PointF pointF1 = new PointF(p1.x / cw * sourceWidth, p1.y / ch * sourceHeight);
        PointF pointF2 = new PointF(p2.x / cw * sourceWidth, p2.y / ch * sourceHeight);
        // The radius uses the same horizontal factor as the points, so 50 with cw 1800 and
        // sourceWidth 720 becomes 20.
        radius /= cw;
        radius *= sourceWidth;

        plate.editor.getFaceRedactFilter().addManualStroke(segment.id, RedactStatus.selectedFace, stepType, faceInfo, pointF1, pointF2, radius, pencil);
        plate.commitEdit();
    }

    /**
     * Saves the finished stroke path in the segment's ManualFaceRedactInfo so it can be replayed
     * later. Unlike applyBeautyStroke, the points and radius are stored as fractions of cw and ch
     * rather than as video pixels.
     */
    private void addBeautyStroke(float radius, Size imageSize) {
        RedactSegment<?> segment = plate.segmentStepper.getCurrentSegment();
        if (segment == null || plate.editor == null) return;
        Size videoSize = plate.editor.getRotatedVideoSize();
        float bw = videoSize.getWidth();
        float bh = videoSize.getHeight();
        //左右偏差
        float dx = (plate.controlView.getWidth() - bw) * 0.5f;
        //上下偏差
        float dy = (plate.controlView.getHeight() - bh) * 0.5f;
        float cw = imageSize.getWidth() - dx * 2;
        float ch = imageSize.getHeight() - dy * 2;

        boolean pencil = plate.isManualMode();
        List<PointF> pointFList = plate.controlView.getCurrentPointList();
        boolean hasInnerPoint = plate.controlView.isHasInnerPoint();
        ManualFaceRedactInfo.ManualInfo manualInfo = new ManualFaceRedactInfo.ManualInfo();
        manualInfo.pointFList = new ArrayList<>(pointFList.size());
        for (PointF pointF : pointFList) {
            manualInfo.pointFList.add(new PointF(pointF.x / cw, pointF.y / ch));
        }
        manualInfo.radius = radius / cw;
        manualInfo.pencil = pencil;
        manualInfo.hasInnerPoint = hasInnerPoint;
        // The stroke is tagged with the playback position it was drawn at.
        manualInfo.editTime = plate.editor.getDuration();
        ((ManualFaceRedactInfo) segment.editInfo).addBeautyInfos(manualInfo);
        // Snapshots the segments for undo after the info is added, then refreshes the pro badge,
        // since the segment now carries a manual edit.
        plate.snapshotSegments();
        plate.updateProState();
    }

    @Override
    public void onBeautyDraw(PointF p1, PointF p2, float radius, Size imageSize) {
        applyBeautyStroke(p1, p2, radius, imageSize);
    }

    @Override
    public void onBeautyFinish(float radius, boolean isHasInnerPoint, Size imageSize) {
        // The magnifier is switched off on the encode thread, and that task then posts back to the
        // view to hide the magnifier point.
        plate.editor.postToEncodeThread(() -> {
            plate.editor.getMagnifierFilter().setEnabled(false);
            plate.controlView.post(() -> plate.controlView.setNeedDrawMagPoint(false));
        });
        addBeautyStroke(radius, imageSize);
        if (isHasInnerPoint) {
            plate.activity.showTimedToast(true, plate.getStringRes(2131887002));
        }
    }

    @Override
    public void onBeautyStart() {
        // Each stroke begins by resetting the stepper and pausing playback, so the stroke lands on
        // a still frame.
        plate.segmentStepper.reset();
        plate.activity.pauseVideo();
        plate.editor.postToEncodeThread(() -> plate.editor.getMagnifierFilter().setEnabled(true));
    }

    @Override
    public void toDrawMag(float x, float y) {
        // Both the touch point and the current zoom scale are handed to the magnifier. Its result
        // comes back through plate.magnifierCallback, which draws the circle on the control view.
        plate.editor.postToEncodeThread(() ->
            plate.editor.getMagnifierFilter()
                .magnify(new float[]{x, y}, plate.activity.touchTracker.getScale(), plate.magnifierCallback));
        plate.editor.requestRender();
    }
}
