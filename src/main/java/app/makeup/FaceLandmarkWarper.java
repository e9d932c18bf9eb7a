/*
 * Moves landmarks of the source face so that a region follows new positions given for a few
 * control points, using a point-set warp solved on the target face. setFaces must come first: it
 * wraps both faces in new beans and stores the scale. Each warp method takes a fixed control set
 * from FaceRegions and a set of landmark indices to move; the control points' target positions
 * form s, the given dstPoints form q, and the moved points' target positions form p, all
 * multiplied by scale. The native solver maps p through the s-to-q warp; results divided by scale
 * are written into the source landmark array, and control points get dstPoints directly.
 */
package app.makeup;

import android.graphics.PointF;

import com.welnolix.perfectme.bean.FaceInfoBean;
import com.prilaren.jni.lucmls.Lucmls;

import java.util.ArrayList;
import java.util.List;

import org.opencv.core.CvType;
import org.opencv.core.Mat;

import app.util6.Assertions;
import app.util6.LandmarkGeometry;

public class FaceLandmarkWarper {

    /**
     * 0 selects the affine solver, 1 the similarity solver, and any other value the rigid one.
     */
    private int mode;
    /**
     * Multiplied into every coordinate before solving and divided out after, so the solver works
     * in scaled units while stored landmarks keep their own units.
     */
    private PointF scale;
    private FaceInfoBean targetFace;
    private FaceInfoBean sourceFace;

    public FaceLandmarkWarper() {
        this(0);
    }

    public FaceLandmarkWarper(int mode) {
        this.mode = mode;
    }

    private void applyWarp(List freezeIndices, List warpIndices, PointF[] dstPoints) {
        // dstPoints[i] is the new position of control landmark freezeIndices.get(i), so the
        // lengths must match; otherwise an assertion is raised and nothing changes.
        if (freezeIndices.size() != dstPoints.length) {
            Assertions.assertTrueMsg(false, "数据错误");
            return;
        }
        // Drops control indices from the moved set so they get dstPoints exactly; this mutates the
        // caller's list. For the eyebrow call, 22 indices lose 33, 35, 37 and 65, leaving 18
        // columns.
        warpIndices.removeAll(freezeIndices);

        // Two float rows, x then y, with one column per moved landmark.
        Mat p = Mat.zeros(2, warpIndices.size(), CvType.CV_32FC1);
        for (int i = 0; i < warpIndices.size(); i++) {
            int index = (int) warpIndices.get(i);
            p.put(0, i, new double[]{LandmarkGeometry.getX(getTargetLandmark(), index) * scale.x});
            p.put(1, i, new double[]{LandmarkGeometry.getY(getTargetLandmark(), index) * scale.y});
        }

        Mat q = computeWarp(freezeIndices, dstPoints, p);

        // apply result
        for (int i = 0; i < warpIndices.size(); i++) {
            int index = (int) warpIndices.get(i);
            float x = (float) (q.get(0, i)[0] / scale.x);
            float y = (float) (q.get(1, i)[0] / scale.y);
            // A NaN from the solver leaves that landmark at its previous source value.
            if (Float.isNaN(x) || Float.isNaN(y)) {
                continue;
            }
            getSourceLandmark()[index * 2] = x;
            getSourceLandmark()[index * 2 + 1] = y;
        }

        // Control landmarks are written last so they take dstPoints exactly.
        for (int i = 0; i < freezeIndices.size(); i++) {
            int faceIndex = (int) freezeIndices.get(i);
            PointF outlierPoint = dstPoints[i];
            getSourceLandmark()[faceIndex * 2] = outlierPoint.x;
            getSourceLandmark()[faceIndex * 2 + 1] = outlierPoint.y;
        }
    }

    public FaceInfoBean getSourceFace() {
        return sourceFace;
    }

    public float[] getSourceLandmark() {
        return sourceFace.getLandmark();
    }

    /**
     * Copies floats 0 to 39, the x,y pairs of points 0 to 19; the landmark array needs at least 40
     * floats or arraycopy throws.
     */
    public float[] getSourceFirstHalf() {
        final int minLength = 40;
        float[] halfWarp = new float[minLength];
        System.arraycopy(sourceFace.getLandmark(), 0, halfWarp, 0, minLength);
        return halfWarp;
    }

    public float[] getTargetLandmark() {
        return targetFace.getLandmark();
    }

    public float[] getTargetFirstHalf() {
        final int minLength = 40;
        float[] halfWarp = new float[minLength];
        System.arraycopy(targetFace.getLandmark(), 0, halfWarp, 0, minLength);
        return halfWarp;
    }

    /**
     * Copies floats 40 to 79, the pairs of points 20 to 39, into a new 40-float array; needs at
     * least 80 floats.
     */
    public float[] getTargetSecondHalf() {
        final int userPointOffset = 40;
        final int minLength = 40;
        float[] halfWarp = new float[minLength];
        System.arraycopy(targetFace.getLandmark(), userPointOffset, halfWarp, 0, minLength);
        return halfWarp;
    }

    public float[] getSourceSecondHalf() {
        final int userPointOffset = 40;
        final int minLength = 40;
        float[] halfWarp = new float[minLength];
        System.arraycopy(sourceFace.getLandmark(), userPointOffset, halfWarp, 0, minLength);
        return halfWarp;
    }


    private Mat computeWarp(List freezeIndices, PointF[] dstPoints, Mat p) {
        // s holds control positions on the target face and q the requested positions, both scaled,
        // one column per control point in dstPoints order.
        Mat s = Mat.zeros(2, freezeIndices.size(), CvType.CV_32FC1);
        Mat q = Mat.zeros(2, freezeIndices.size(), CvType.CV_32FC1);
        for (int i = 0; i < freezeIndices.size(); i++) {
            int index = (int) freezeIndices.get(i);
            s.put(0, i, new double[]{LandmarkGeometry.getX(getTargetLandmark(), index) * scale.x});
            s.put(1, i, new double[]{LandmarkGeometry.getY(getTargetLandmark(), index) * scale.y});
            q.put(0, i, new double[]{dstPoints[i].x * scale.x});
            q.put(1, i, new double[]{dstPoints[i].y * scale.y});
        }
        return warpWithMode(s, q, p);
    }

    private Mat warpWithMode(Mat s, Mat q, Mat p) {
        Mat result = new Mat();
        if (mode == 0) {
            // Callers read column i of result as the new position of column i of p.
            Lucmls.affine(s.getNativeObjAddr(), q.getNativeObjAddr(), p.getNativeObjAddr(), result.getNativeObjAddr(), 2);
            return result;
        }
        if (mode == 1) {
            Lucmls.similar(s.getNativeObjAddr(), q.getNativeObjAddr(), p.getNativeObjAddr(), result.getNativeObjAddr(), 2);
            return result;
        }
        Lucmls.rigid(s.getNativeObjAddr(), q.getNativeObjAddr(), p.getNativeObjAddr(), result.getNativeObjAddr(), 2);
        return result;
    }

    public void warpEyebrows(PointF[] dstPoints) {
        // Four control landmarks, so dstPoints must have exactly four entries.
        List indicesFreeze = FaceRegions.getEyebrowIndices();
        if (indicesFreeze.size() != dstPoints.length) {
            Assertions.assertTrueMsg(false, "数据错误");
            return;
        }
        List indices = new ArrayList();
        for (int i = 33; i <= 37; i++) {
            indices.add(i);
        }
        for (int i = 64; i <= 67; i++) {
            indices.add(i);
        }
        for (int i = 106; i <= 118; i++) {
            indices.add(i);
        }
        applyWarp(indicesFreeze, indices, dstPoints);
    }

    public void warpNoseWings(PointF[] dstPoints) {
        // Control set is 38, 40, 42 and 70; the moved set 38 to 42, 68 to 71 and 119 to 131 has 22
        // entries and keeps 18 after those are removed.
        List indicesFreeze = FaceRegions.getEyeIndices();
        if (indicesFreeze.size() != dstPoints.length) {
            Assertions.assertTrueMsg(false, "数据错误");
            return;
        }
        List indices = new ArrayList();
        for (int i = 38; i <= 42; i++) {
            indices.add(i);
        }
        for (int i = 68; i <= 71; i++) {
            indices.add(i);
        }
        for (int i = 119; i <= 131; i++) {
            indices.add(i);
        }
        applyWarp(indicesFreeze, indices, dstPoints);
    }


    public void warpEyes(PointF[] dstPoints) {
        // The control set has 18 entries; the moved set 84 to 102 and 176 to 239 has 83, of which
        // 17 are controls (96 and 100 are not, and 103 is only a control), leaving 66 moved
        // columns.
        List indicesFreeze = FaceRegions.getFaceContourIndices();
        if (indicesFreeze.size() != dstPoints.length) {
            Assertions.assertTrueMsg(false, "数据错误");
            return;
        }
        List indices = new ArrayList();
        for (int i = 84; i <= 102; i++) {
            indices.add(i);
        }
        for (int i = 176; i <= 239; i++) {
            indices.add(i);
        }
        applyWarp(indicesFreeze, indices, dstPoints);
    }

    public void warpMouth(PointF[] dstPoints) {
        List indicesFreeze = FaceRegions.getUpperLipIndices();
        if (indicesFreeze.size() != dstPoints.length) {
            Assertions.assertTrueMsg(false, "数据错误");
            return;
        }
        List indices = new ArrayList();
        for (int i = 52; i <= 57; i++) {
            indices.add(i);
        }
        indices.add(72);
        indices.add(73);
        indices.add(74);

        indices.add(78);
        indices.add(104);

        for (int i = 132; i <= 153; i++) {
            indices.add(i);
        }
        for (int i = 240; i <= 259; i++) {
            indices.add(i);
        }
        // The nine control indices 52 to 57 and 72 to 74 all lie in this 53-entry list, so 44
        // moved landmarks remain.
        indices.removeAll(indicesFreeze);

        // 目标前半部分的点作为额外的列一起参与计算
        float[] targetHalf = getTargetFirstHalf();
        // p gets 44 moved columns plus 20 columns for target points 0 to 19, 64 in all, warped by
        // the same solve.
        Mat p = Mat.zeros(2, indices.size() + targetHalf.length / 2, CvType.CV_32FC1);
        for (int i = 0; i < indices.size(); i++) {
            int index = (int) indices.get(i);
            p.put(0, i, new double[]{LandmarkGeometry.getX(getTargetLandmark(), index) * scale.x});
            p.put(1, i, new double[]{LandmarkGeometry.getY(getTargetLandmark(), index) * scale.y});
        }
        for (int i = 0; i < targetHalf.length / 2; i++) {
            int column = indices.size() + i;
            p.put(0, column, new double[]{targetHalf[i * 2] * scale.x});
            p.put(1, column, new double[]{targetHalf[i * 2 + 1] * scale.y});
        }

        Mat q = computeWarp(indicesFreeze, dstPoints, p);

        // apply result
        for (int i = 0; i < indices.size(); i++) {
            int index = (int) indices.get(i);
            float x = (float) (q.get(0, i)[0] / scale.x);
            float y = (float) (q.get(1, i)[0] / scale.y);
            if (Float.isNaN(x) || Float.isNaN(y)) {
                continue;
            }
            getSourceLandmark()[index * 2] = x;
            getSourceLandmark()[index * 2 + 1] = y;
        }

        for (int i = 0; i < indicesFreeze.size(); i++) {
            int faceIndex = (int) indicesFreeze.get(i);
            // Here a NaN in a requested position leaves that control landmark unchanged.
            if (Float.isNaN(dstPoints[i].x) || Float.isNaN(dstPoints[i].y)) {
                continue;
            }
            getSourceLandmark()[faceIndex * 2] = dstPoints[i].x;
            getSourceLandmark()[faceIndex * 2 + 1] = dstPoints[i].y;
        }

        // Starts from the current source points 0 to 19 so a NaN column keeps the old value, then
        // overwrites floats 0 to 39; no moved or control index is below 52, so this copy does not
        // undo the writes above.
        float[] sourceHalf = getSourceFirstHalf();
        for (int i = 0; i < sourceHalf.length / 2; i++) {
            int column = indices.size() + i;
            float x = (float) (q.get(0, column)[0] / scale.x);
            float y = (float) (q.get(1, column)[0] / scale.y);
            if (Float.isNaN(x) || Float.isNaN(y)) {
                continue;
            }
            sourceHalf[i * 2] = x;
            sourceHalf[i * 2 + 1] = y;
        }
        System.arraycopy(sourceHalf, 0, getSourceLandmark(), 0, sourceHalf.length);
    }

    public void warpLowerLips(PointF[] dstPoints) {
        List indicesFreeze = FaceRegions.getLowerLipIndices();
        if (indicesFreeze.size() != dstPoints.length) {
            Assertions.assertTrueMsg(false, "数据错误");
            return;
        }
        List indices = new ArrayList();
        for (int i = 58; i <= 63; i++) {
            indices.add(i);
        }
        indices.add(75);
        indices.add(76);

        indices.add(79);
        indices.add(77);

        indices.add(105);

        for (int i = 154; i <= 175; i++) {
            indices.add(i);
        }
        for (int i = 260; i <= 279; i++) {
            indices.add(i);
        }
        // The nine control indices 58 to 63 and 75 to 77 all lie in this 53-entry list, leaving 44
        // moved landmarks.
        indices.removeAll(indicesFreeze);

        // 目标后半部分的点作为额外的列一起参与计算
        float[] targetHalf = getTargetSecondHalf();
        // Same layout as the mouth warp, but the 20 extra columns are target points 20 to 39.
        Mat p = Mat.zeros(2, indices.size() + targetHalf.length / 2, CvType.CV_32FC1);
        for (int i = 0; i < indices.size(); i++) {
            int index = (int) indices.get(i);
            p.put(0, i, new double[]{LandmarkGeometry.getX(getTargetLandmark(), index) * scale.x});
            p.put(1, i, new double[]{LandmarkGeometry.getY(getTargetLandmark(), index) * scale.y});
        }
        for (int i = 0; i < targetHalf.length / 2; i++) {
            int column = indices.size() + i;
            p.put(0, column, new double[]{targetHalf[i * 2] * scale.x});
            p.put(1, column, new double[]{targetHalf[i * 2 + 1] * scale.y});
        }

        Mat q = computeWarp(indicesFreeze, dstPoints, p);

        // apply result
        for (int i = 0; i < indices.size(); i++) {
            int index = (int) indices.get(i);
            float x = (float) (q.get(0, i)[0] / scale.x);
            float y = (float) (q.get(1, i)[0] / scale.y);
            if (Float.isNaN(x) || Float.isNaN(y)) {
                continue;
            }
            getSourceLandmark()[index * 2] = x;
            getSourceLandmark()[index * 2 + 1] = y;
        }

        for (int i = 0; i < indicesFreeze.size(); i++) {
            int faceIndex = (int) indicesFreeze.get(i);
            if (Float.isNaN(dstPoints[i].x) || Float.isNaN(dstPoints[i].y)) {
                continue;
            }
            getSourceLandmark()[faceIndex * 2] = dstPoints[i].x;
            getSourceLandmark()[faceIndex * 2 + 1] = dstPoints[i].y;
        }

        float[] sourceHalf = getSourceSecondHalf();
        for (int i = 0; i < sourceHalf.length / 2; i++) {
            int column = indices.size() + i;
            float x = (float) (q.get(0, column)[0] / scale.x);
            float y = (float) (q.get(1, column)[0] / scale.y);
            if (Float.isNaN(x) || Float.isNaN(y)) {
                continue;
            }
            sourceHalf[i * 2] = x;
            sourceHalf[i * 2 + 1] = y;
        }
        // Offset 40 puts the warped pairs back at points 20 to 39, where getSourceSecondHalf read
        // them.
        System.arraycopy(sourceHalf, 0, getSourceLandmark(), 40, sourceHalf.length);
    }

    public void setFaces(FaceInfoBean target, FaceInfoBean source, PointF scale) {
        // Warps write into sourceFace's landmark array, which getSourceFace exposes; scale is kept
        // by reference, not copied.
        sourceFace = new FaceInfoBean(source);
        targetFace = new FaceInfoBean(target);
        this.scale = scale;
    }
}
