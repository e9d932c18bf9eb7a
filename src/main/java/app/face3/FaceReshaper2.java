/*
 * Reshapes a face's landmark points in pixel space according to pairs of per-feature strengths,
 * and produces vertex coordinates for a warped mesh. setLandmarks must run first: it unpacks the
 * interleaved x,y array into landmarks, records image size and face angle, and fills
 * normalizedCoords and textureCoords from the unmoved points. applyReshape then changes landmarks
 * in place through reshapeFacialFeatures, reshapeContour and reshapeByMode, in that order, and
 * each pass reads positions that earlier passes have already moved. At the end it rewrites only
 * normalizedCoords, so textureCoords still describe where each point was before reshaping while
 * normalizedCoords describe where it is now. Most shifts are scaled by a distance between
 * landmarks, so the effect follows the face's size in pixels.
 */
package app.face3;

import android.graphics.PointF;
import android.util.Size;

import com.welnolix.perfectme.bean.FaceData;
import com.welnolix.video.view.operate.utils.MathUtils;

import app.util6.GeometryUtils2;

/**
 * 根据各项强度调整人脸关键点，并输出归一化坐标与纹理坐标
 */
public class FaceReshaper2 {
    /**
     * Landmark points in image pixel coordinates, one for each x,y pair passed to setLandmarks.
     * The reshape passes overwrite entries in place, so after applyReshape the array holds moved
     * positions, not detected ones. The passes read indices up to 194 directly, so the array needs
     * at least 195 points whenever a strength that touches those indices is set.
     */
    public PointF[] landmarks;
    /**
     * Pixel size of the source image, taken from FaceData in setLandmarks. Both coordinate
     * conversions divide by it, so it must be set before applyReshape runs.
     */
    public Size imageSize;
    /**
     * Face rotation in radians, taken from FaceData. Only the eyebrow lift reads it, using (sin,
     * -cos) of it as the lift direction. That direction points straight toward smaller y when the
     * value is zero.
     */
    public float faceRadian;
    /**
     * Selects the case in reshapeByMode. Only 0 through 4 have a case, so with any other value the
     * jaw strengths do nothing.
     */
    public int warpMode;
    /**
     * Triangle index buffer and its count, held for callers. setTriangles assigns both together.
     */
    public short[] triangleIndices;
    public int triangleCount;
    /**
     * Interleaved x,y vertex positions. The image centre maps to 0,0, the edges map to ±1, and y
     * points up. The first setLandmarks call allocates the array at rawPoints.length, and
     * applyReshape refills it from the moved landmarks.
     */
    public float[] normalizedCoords;
    /**
     * Interleaved x,y positions in 0..1, with y flipped so the bottom edge is 0. Only setLandmarks
     * writes them, from the unmoved points, so they stay at the original positions through
     * applyReshape.
     */
    public float[] textureCoords;
    /**
     * Only reshapeByMode reads this. Modes 0 to 2 read just index 0, while modes 3 and 4 also read
     * index 1 for the opposite side of the contour.
     */
    public float[] jawStrength = new float[2];
    /**
     * Each index scales one of two overlapping lists of points between 84 and 103. The scaling is
     * done with lerpPoint about the average of points 84, 87, 90 and 93.
     */
    public float[] mouthStrength= new float[2];
    /**
     * Index 0 shifts points 84–86, 94–97 and 103 relative to the line from 87 to 93. Index 1
     * shifts 88–92 and 99–101 with the opposite sign. A positive value takes its size from a
     * different reference distance than a negative one.
     */
    public float[] noseStrength= new float[2];
    /**
     * Index 0 moves points 85–87 and 93–95, and index 1 moves 87–89 and 91–93. The shared points
     * 87 and 93 take half weight from each side.
     */
    public float[] eyeStrength= new float[2];
    /**
     * Moves the ten-point groups that start at 84 and at 90 along a fixed 60-degree direction.
     * Above 0.4 it also lifts five more points per side along faceRadian.
     */
    public float[] eyeBrowStrength= new float[2];
    /**
     * Index 0 moves points 93–95 and index 1 moves 91–93, relative to the line from 103 to 101, on
     * top of the eye pass.
     */
    public float[] chinStrength= new float[2];
    /**
     * Repeats the eye pass on points 85–87 (index 0) and 87–89 (index 1), after it has run. The
     * shared point 87 takes a quarter weight on each side.
     */
    public float[] cheekStrength= new float[2];
    /**
     * Index 0 pulls contour points 1–15 toward their mirror 32 - i, and index 1 pulls points 31
     * down to 17 the other way. Each point's share grows with how far it sits from its chord.
     */
    public float[] faceWidthStrength= new float[2];
    /**
     * Pulls contour points 4–15 (index 0) or 28 down to 17 (index 1) toward point 46, using
     * squared clearance weights.
     */
    public float[] faceLiftStrength= new float[2];
    /**
     * Only index 0 is read. It pulls contour points 4 to 28 toward point 46 with a tent weight
     * centred at point 16.
     */
    public float[] lipStrength= new float[2];
    /**
     * Only index 0 is read. It shifts points 7 to 25 with offsetRight against the line from 32 to
     * 0, with a tent weight centred at point 16.
     */
    public float[] browLiftStrength= new float[2];
    /**
     * Index 0 pulls points 0–8 toward points 32–24, and index 1 then pulls points 32–24 toward
     * points 0–8.
     */
    public float[] cheekWidthStrength= new float[2];
    /**
     * Index 0 shifts points 6–15 relative to the line from 16 to 6, and index 1 shifts points
     * 26–17 relative to the line from 26 to 16. Both use a bell-shaped weight over the index.
     */
    public float[] jawLineStrength= new float[2];
    /**
     * Index 0 moves points 162–176 and index 1 moves points 176–190 toward point 43. Point 176 is
     * in both ranges.
     */
    public float[] eyeShapeStrength= new float[2];
    /**
     * Index 0 shifts points 165–176 and index 1 shifts points 176–187 relative to the line from
     * 165 to 187.
     */
    public float[] noseWingStrength= new float[2];
    /**
     * Index 0 shifts points 158–161 and 0–12 relative to the line through 162 and 12. Index 1
     * shifts points 191–194 and 32–19 relative to the line through 19 and 190.
     */
    public float[] mouthCornerStrength= new float[2];


    /**
     * Runs the contour adjustments in a fixed order, and each block reads landmarks already moved
     * by earlier blocks and by reshapeFacialFeatures. Almost every block scales its shift by a
     * side ratio: the clearance of point 46 from the chord 0 to 16 or from 16 to 32, divided by
     * the larger of the two. With clearances 30 and 10, the first side gets ratio 1 and the second
     * gets 1/3, so the side where point 46 is nearer its chord changes less.
     */
    private void reshapeContour(PointF[] landmarks) {
        if (GeometryUtils2.differs(cheekWidthStrength[0], 0)) {
            float str = cheekWidthStrength[0];
            // Two arrays and two maxima are filled in the loop, but the move below reads only
            // warpWeights and mxWeight.
            final float[] warpWeights = new float[9];
            final float[] warpBaseWeights = new float[9];
            // All maxima start at 1e-6 rather than 0. The later divisions by them then stay finite
            // when every distance or weight is zero, giving 0 instead of NaN.
            float mxWeight = 1e-6f;
            float mxBaseWeight = 1e-6f;
            float xMaxSameSide = 1e-6f; // 同侧最大偏移值
            float xMaxOtherSide = 1e-6f; // 对侧最大偏移值
            // Measures each of points 0 to 8 against the chord from 8 to 0, and its mirror point
            // 32 - i against the chord from 32 to 24. Math.max turns clearances on the negative
            // side into zero.
            for (int i = 0; i <= 8; i++) {
                // 同侧偏移
                float xSameSide = Math.max(GeometryUtils2.signedDistanceToLine(
                        landmarks[i], landmarks[8], landmarks[0]), 0);
                // 对侧偏移
                float xOtherSide = Math.max(GeometryUtils2.signedDistanceToLine(
                        landmarks[32 - i], landmarks[32], landmarks[24]), 0);

                xMaxSameSide = Math.max(xMaxSameSide, xSameSide);
                xMaxOtherSide = Math.max(xMaxOtherSide, xOtherSide);

                // 计算权重
                float localWeight;
                // Both pieces of the weight curve stay within 0..2, since -cos+1 and sin+1 both
                // do. If inverseLerp(0, 4, i) is i/4, points 0, 1 and 2 get 0, 1 and 2. From point
                // 3 the sine piece gives about 1.87, 1.5, 1, 0.5, 0.13 and 0 for points 3 to 8, so
                // point 8 gets zero weight.
                if (i <= 2) {
                    localWeight = (float) (-Math.cos(GeometryUtils2.inverseLerp(0, 4, i) * Math.PI * 2) + 1);
                } else {
                    localWeight = (float) (Math.sin((i * 0.16666667f + 0.16666667f) * Math.PI) + 1);
                }
                // The stored weight is halved while mxWeight tracks the unhalved maximum. So
                // warpWeights[i] / mxWeight is never above 0.5, and with the curve above point 2
                // moves at exactly that factor.
                warpBaseWeights[i] = warpWeights[i] = localWeight * 0.5f;
                mxWeight = Math.max(mxWeight, localWeight);
                mxBaseWeight = Math.max(mxBaseWeight, localWeight);
            }

            // landmarks[23 * 2] is point 46, 4 * 4 is 16 and 4 * 2 * 4 is 32. These give point
            // 46's clearance from the upper and lower halves of the contour chord.
            float xFrontTop = Math.max(GeometryUtils2.signedDistanceToLine(landmarks[23 * 2], landmarks[0], landmarks[4 * 4]), 0);
            float xFrontBottom = Math.max(GeometryUtils2.signedDistanceToLine(landmarks[23 * 2], landmarks[4 * 4], landmarks[4 * 2 * 4]), 0);
            float xBaseDistance = GeometryUtils2.distance(landmarks[0], landmarks[4 * 2 * 4]);
            float xMaxFront = Math.max(Math.max(xFrontTop, xFrontBottom), 1e-6f);
            // The step is the full chord from 0 to 32, capped by the largest clearance of points 0
            // to 8. For example, a chord of 300 and a largest clearance of 25 give 25.
            float xDistanceCurrent = Math.min(xBaseDistance, xMaxSameSide);

            // The top clearance ratio scales this side. The loop below reads landmarks[32 - i],
            // indices 24 to 32, which it never writes, so every target is still unmoved while it
            // runs.
            float s = xFrontTop / xMaxFront * xDistanceCurrent;
            for (int i = 0; i <= 8; i++) {
                float wSameSide = warpWeights[i] / mxWeight;
                landmarks[i] = GeometryUtils2.moveTowards(landmarks[i],
                        landmarks[32 - i],
                        wSameSide * s * str);
            }
        }

        // Mirror of the previous block. It runs after that block, so it measures points 0 to 8 at
        // their new positions. It is capped by the clearance of points 24 to 32 and scaled by the
        // bottom clearance ratio.
        if (GeometryUtils2.differs(cheekWidthStrength[1], 0)) {
            float str = cheekWidthStrength[1]; // 方向与 0 项相反
            final float[] warpWeights = new float[9];
            final float[] warpMirrorWeights = new float[9];
            float mxWeight = 1e-6f;
            float mxMiroWeight = 1e-6f;
            float xMaxSameSide = 1e-6f; // 同侧最大偏移值
            float xMaxOtherSide = 1e-6f; // 对侧最大偏移值
            for (int i = 0; i <= 8; i++) {
                float xSameSideRight = Math.max(GeometryUtils2.signedDistanceToLine(
                        landmarks[i], landmarks[4 * 2], landmarks[0]), 0);
                // 4 * 3 * 2 is 24. Points 32 - i are measured against the chord from 32 to 24.
                float xSameSideLeft = Math.max(GeometryUtils2.signedDistanceToLine(
                        landmarks[32 - i], landmarks[32], landmarks[4 * 3 * 2]), 0);
                xMaxSameSide = Math.max(xMaxSameSide, xSameSideRight);
                xMaxOtherSide = Math.max(xMaxOtherSide, xSameSideLeft);
                // 计算权重
                final float localWeight;
                if (i <= 2) {
                    localWeight = (float) (-Math.cos(GeometryUtils2.inverseLerp(0, 4, i) * Math.PI * 2) + 1);
                } else {
                    localWeight = (float) (Math.sin((i * 0.16666667f + 0.16666667f) * Math.PI) + 1);
                }
                warpWeights[i] = 0.5f * localWeight;
                warpMirrorWeights[i] = 0.5f * localWeight;
                mxWeight = Math.max(mxWeight, localWeight);
                mxMiroWeight = Math.max(mxMiroWeight, localWeight);
            }

            // Same side clearances of point 46, now read after the previous block has moved points
            // 0 to 8, including point 0.
            float xFrontTop = Math.max(GeometryUtils2.signedDistanceToLine(landmarks[46], landmarks[0], landmarks[4 * 4]), 0);
            float xFrontBottom = Math.max(GeometryUtils2.signedDistanceToLine(landmarks[46], landmarks[4 * 4], landmarks[4 * 4 * 2]), 0);
            float xBaseDistance = GeometryUtils2.distance(landmarks[0], landmarks[4 * 2 * 4]);
            float xMaxFront = Math.max(Math.max(xFrontTop, xFrontBottom), 1e-6f);
            // The cap comes from xMaxOtherSide, the largest clearance of points 24 to 32, because
            // those are the points being moved here.
            float xDistanceCurrent = Math.min(xBaseDistance, xMaxOtherSide);
            float s = xFrontBottom / xMaxFront * xDistanceCurrent;

            // Each point 32 - i is pulled toward point i; indices 0 to 8 are not written in this
            // loop.
            for (int i = 0; i <= 8; i++) {
                int idx0 = 32 - i;
                int idx1 = i;
                float warpWeight = warpMirrorWeights[i] / mxMiroWeight;
                landmarks[idx0] = GeometryUtils2.moveTowards(landmarks[idx0],
                        landmarks[idx1],
                        warpWeight * s * str);
            }
        }

        // Shifts points 6 to 15 with offsetRight relative to the chord from 16 to 6, by a bell
        // weight over the index. Each point's own clearance only feeds the cap on the step.
        if (GeometryUtils2.differs(jawLineStrength[0], 0)) {
            float str = jawLineStrength[0];
            float[] xOffsets = new float[10];
            float mxOffsets = 1e-6f;
            float mxWeight = 1e-6f;
            for (int i = 6; i <= 15; i++) {
                // 偏移距离
                float xFront = Math.max(GeometryUtils2.signedDistanceToLine(landmarks[i], landmarks[4 * 4], landmarks[3 * 2]), 0);
                mxOffsets = Math.max(mxOffsets, xFront);
                // 钟形权重
                float x = GeometryUtils2.inverseLerp(6, 16, i);
                x = (float) (-(Math.cos(x * Math.PI) - 1) / 2);
                x = (float) (Math.sin(x * Math.PI) * Math.PI / 2);
                xOffsets[i - 6] = x;
                mxWeight = Math.max(mxWeight, x);
            }
            float yFrontTop = Math.max(GeometryUtils2.signedDistanceToLine(landmarks[23 * 2], landmarks[0], landmarks[4 * 4]), 0);
            float yFrontBottom = Math.max(GeometryUtils2.signedDistanceToLine(landmarks[23 * 2], landmarks[4 * 4], landmarks[4 * 2 * 4]), 0);
            // The step is 4% of the distance from point 7 to point 25, capped at half the largest
            // clearance. For example, a distance of 250 gives 10, and a largest clearance of 12
            // lowers it to 6.
            float yBaseDistance = GeometryUtils2.distance(landmarks[7], landmarks[25]) * 0.04f;
            yBaseDistance = Math.min(yBaseDistance, mxOffsets * 0.5f);
            float yMaxFront = Math.max(Math.max(yFrontTop, yFrontBottom), 1e-6f);
            // The top clearance ratio scales this side, so the step is smaller when point 46 sits
            // close to the chord from 0 to 16.
            float s = yFrontTop / yMaxFront * yBaseDistance;
            for (int i = 6; i <= 15; i++) {
                float xWeight = xOffsets[i - 6] / mxWeight;
                landmarks[i] = GeometryUtils2.offsetRight(landmarks[i],
                        landmarks[4 * 4],
                        landmarks[3 * 2],
                        xWeight * s * str);
            }
        }
        // Mirror for points 26 down to 17, against the chord from 26 to 16, using the bottom
        // clearance ratio. The index arithmetic 32 - i maps 6..15 onto 26..17.
        if (GeometryUtils2.differs(jawLineStrength[1], 0)) {
            float str = jawLineStrength[1];
            final float[] jawWeights = new float[10];
            float mxDistanceRight = 1e-6f;
            float mxWeight = 1e-6f;
            for (int i = 6; i <= 15; i++) {
                // 右侧距离
                float xDistanceRight = Math.max(GeometryUtils2.signedDistanceToLine(
                        landmarks[32 - i], landmarks[26], landmarks[4 * 4]), 0);
                mxDistanceRight = Math.max(mxDistanceRight, xDistanceRight);
                float x = GeometryUtils2.inverseLerp(6, 16, i);
                x = (float) (-(Math.cos(x * Math.PI) - 1) / 2);
                x = (float) (Math.sin(x * Math.PI) * Math.PI / 2);
                jawWeights[i - 6] = x;
                mxWeight = Math.max(mxWeight, x);
            }
            float xFrontTop = Math.max(GeometryUtils2.signedDistanceToLine(landmarks[23 * 2], landmarks[0], landmarks[4 * 4]), 0);
            float xFrontBottom = Math.max(GeometryUtils2.signedDistanceToLine(landmarks[23 * 2], landmarks[4 * 4], landmarks[4 * 2 * 4]), 0);
            float yBaseDistance = GeometryUtils2.distance(landmarks[7], landmarks[25]) * 0.04f;
            // Capped by half the largest clearance of the mirrored points 26 to 17, not of 6 to
            // 15.
            yBaseDistance = Math.min(yBaseDistance, mxDistanceRight * 0.5f);
            float yMaxFront = Math.max(Math.max(xFrontTop, xFrontBottom), 1e-6f);
            float s = xFrontBottom / yMaxFront * yBaseDistance;
            for (int i = 6; i <= 15; i++) {
                int idx0 = 32 - i;
                float xWeight = jawWeights[i - 6] / mxWeight;
                landmarks[idx0] = GeometryUtils2.offsetRight(landmarks[idx0],
                        landmarks[26],
                        landmarks[4 * 4],
                        xWeight * s * str);
            }
        }

        // Runs when either side is non-zero. Both halves are always computed, and a zero side
        // multiplies its shifts by zero.
        if (GeometryUtils2.differs(eyeShapeStrength[0], 0)
                || GeometryUtils2.differs(eyeShapeStrength[1], 0)) {
            float strLeft = eyeShapeStrength[0];
            float strRight = eyeShapeStrength[1];

            float xRightDis = Math.max(GeometryUtils2.signedDistanceToLine(
                    landmarks[46], landmarks[0], landmarks[4 * 4]), 0);
            float xLeftDis = Math.max(GeometryUtils2.signedDistanceToLine(
                    landmarks[46], landmarks[4 * 4], landmarks[4 * 4 * 2]), 0);
            // The reference size is point 176's distance from the line from 162 to 190 (88 * 2, 81
            // * 2 and 95 * 2).
            float xDistanceRef = GeometryUtils2.distanceToLine(landmarks[88 * 2], landmarks[81 * 2], landmarks[95 * 2]);

            float s0, s1;
            // 正向与负向使用不同的调节幅度
            if (strLeft > 0) {
                s0 = xDistanceRef * 0.09f;
            } else {
                s0 = xDistanceRef * 0.065f;
            }
            // ds0 and ds1 are the step sizes at the two ends of the range, each weighted by point
            // 46's clearance on one side. lerp blends from one to the other along the range.
            float ds0 = xRightDis / Math.max(Math.max(xRightDis, xLeftDis), 1e-6f) * s0;
            float ds1 = xLeftDis / Math.max(Math.max(xRightDis, xLeftDis), 1e-6f) * s0;

            // The tent weight p1 = 1 - |2p - 1| peaks at the middle of the range. If
            // inverseLerp(162, 190, i) is linear, point 176 has p = 0.5 and p1 = 1, while point
            // 169 has p = 0.25 and p1 = 0.5. The square root then gives about 0.71, which widens
            // the peak.
            for (int i = 162; i <= 176; i++) {
                float p = GeometryUtils2.inverseLerp(162, 190, i);
                float p1 = 1 - Math.abs((p - 0.5f) * 2);
                float notch = GeometryUtils2.lerp(ds0, ds1, p);
                // Point 176 ends this loop and starts the next, so it is moved twice. Halving each
                // move keeps its total at one full step when both strengths match.
                if (i == 176) {
                    notch *= 0.5f;
                }
                landmarks[i] = GeometryUtils2.moveTowards(landmarks[i], landmarks[43], (float) Math.sqrt(p1) * notch * strLeft);
            }

            // The right half picks its size factor from the sign of its own strength, so the two
            // halves can use different factors.
            if (strRight > 0) {
                s1 = xDistanceRef * 0.09f;
            } else {
                s1 = xDistanceRef * 0.065f;
            }
            float ds2 = xRightDis / Math.max(Math.max(xRightDis, xLeftDis), 1e-6f) * s1;
            float ds3 = xLeftDis / Math.max(Math.max(xRightDis, xLeftDis), 1e-6f) * s1;

            // This half reuses the same 162..190 parameter range, so p keeps rising from 0.5 to 1
            // and the tent falls back to zero at point 190.
            for (int i = 176; i <= 190; i++) {
                float p = GeometryUtils2.inverseLerp(162, 190, i);
                float p1 = 1 - Math.abs((p - 0.5f) * 2);
                float notch = GeometryUtils2.lerp(ds2, ds3, p);
                if (i == 176) {
                    notch *= 0.5f;
                }
                landmarks[i] = GeometryUtils2.moveTowards(landmarks[i], landmarks[43], (float) Math.sqrt(p1) * notch * strRight);
            }

        }

        // Uses the same tent-over-a-range shape as the eye block, on points 165 to 187 centred at
        // 176. It shifts with offsetRight relative to the line from 165 to 187 instead of pulling
        // toward a point.
        if (GeometryUtils2.differs(noseWingStrength[0], 0)
                || GeometryUtils2.differs(noseWingStrength[1], 0)) {
            float strLeft = noseWingStrength[0];
            float strRight = noseWingStrength[1];
            float xRightDis = Math.max(GeometryUtils2.signedDistanceToLine(
                    landmarks[46], landmarks[0], landmarks[4 * 4]), 0);
            float xLeftDis = Math.max(GeometryUtils2.signedDistanceToLine(
                    landmarks[46], landmarks[4 * 4], landmarks[4 * 4 * 2]), 0);
            // The reference is 20% of point 176's distance from the line from 165 to 187.
            float xDistanceRef = GeometryUtils2.distanceToLine(landmarks[176], landmarks[165], landmarks[187]) * 0.2f;
            float ds0 = xRightDis / Math.max(Math.max(xRightDis, xLeftDis), 1e-6f) * xDistanceRef;
            float ds1 = xLeftDis / Math.max(Math.max(xRightDis, xLeftDis), 1e-6f) * xDistanceRef;

            for (int i = 165; i <= 176; i++) {
                float p = GeometryUtils2.inverseLerp(165, 187, i);
                float p1 = 1 - Math.abs((p - 0.5f) * 2);
                float ds = GeometryUtils2.lerp(ds0, ds1, p);
                // Point 176 is also in the next loop, so each loop applies half of its step.
                if (i == 176) {
                    ds *= 0.5f;
                }
                landmarks[i] = GeometryUtils2.offsetRight(landmarks[i], landmarks[165], landmarks[187], (float) Math.sqrt(p1) * ds * strLeft);
            }

            for (int i = 176; i <= 187; i++) {
                float p = GeometryUtils2.inverseLerp(165, 187, i);
                float p1 = 1 - Math.abs((p - 0.5f) * 2);
                float ds = GeometryUtils2.lerp(ds0, ds1, p);
                if (i == 176) {
                    ds *= 0.5f;
                }
                landmarks[i] = GeometryUtils2.offsetRight(landmarks[i], landmarks[165], landmarks[187], (float) Math.sqrt(p1) * ds * strRight);
            }

        }

        // 同侧
        if (faceWidthStrength[0] != 0) {
            // Weights come from each point's own clearance past the chord from 16 to 0, divided by
            // the largest one. The widest contour point gets the full step, and points on the
            // chord get none.
            float str = faceWidthStrength[0];
            float[] xOffsets = new float[15];
            float xMaxOffset = 1e-6f;
            // 偏移距离
            for (int i = 1; i <= 15; i++) {
                float xModify = Math.max(GeometryUtils2.signedDistanceToLine(
                        landmarks[i], landmarks[4 * 4], landmarks[0]), 0);
                xMaxOffset = Math.max(xMaxOffset, xModify);
                xOffsets[i - 1] = xModify;
            }
            float xFrontTop = Math.max(GeometryUtils2.signedDistanceToLine(landmarks[23 * 2], landmarks[0], landmarks[4 * 4]), 0);
            float xFrontBottom = Math.max(GeometryUtils2.signedDistanceToLine(landmarks[23 * 2], landmarks[4 * 4], landmarks[4 * 2 * 4]), 0);
            float xBase = GeometryUtils2.distance(landmarks[0], landmarks[4 * 2 * 4]) * 0.04f;
            // Unlike the neighbouring blocks, this takes the larger of 4% of the chord from 0 to
            // 32 and half the largest clearance, so a strong clearance raises the step. For
            // example, a chord of 300 gives 12, and a largest clearance of 40 makes it 20.
            float modifyBase = Math.max(xBase, xMaxOffset * 0.5f);
            float xMaxFront = Math.max(Math.max(xFrontTop, xFrontBottom), 1e-6f);
            float s = xFrontTop / xMaxFront * modifyBase;
            for (int i = 1; i <= 15; i++) {
                // Point i is pulled toward its mirror 32 - i. Those mirrors, 17 to 31, are not
                // written in this loop.
                int idx0 = i;
                int idx1 = 32 - i;
                float xWeight = xOffsets[i - 1] / xMaxOffset;
                landmarks[idx0] = GeometryUtils2.moveTowards(landmarks[idx0],
                        landmarks[idx1],
                        xWeight * s * str);
            }
        }
        // 对侧
        if (faceWidthStrength[1] != 0) {
            // Mirror for points 31 down to 17 against the chord from 32 to 16, using the bottom
            // clearance ratio. It reads points 1 to 15 after the previous block has moved them.
            float str = faceWidthStrength[1];
            float[] xOffsets = new float[15];
            float xMaxOffset = 1e-6f;
            for (int i = 1; i <= 15; i++) {
                float xModify = Math.max(GeometryUtils2.signedDistanceToLine(
                        landmarks[32 - i], landmarks[32], landmarks[4 * 4]), 0);
                xMaxOffset = Math.max(xMaxOffset, xModify);
                xOffsets[i - 1] = xModify;
            }
            float xFrontTop = Math.max(GeometryUtils2.signedDistanceToLine(landmarks[23 * 2], landmarks[0], landmarks[4 * 4]), 0);
            float xFrontBottom = Math.max(GeometryUtils2.signedDistanceToLine(landmarks[23 * 2], landmarks[4 * 4], landmarks[4 * 2 * 4]), 0);
            float xBase = GeometryUtils2.distance(landmarks[0], landmarks[4 * 2 * 4]) * 0.04f;
            float modifyBase = Math.max(xBase, xMaxOffset * 0.5f);
            float xMaxFront = Math.max(Math.max(xFrontTop, xFrontBottom), 1e-6f);
            float s = xFrontBottom / xMaxFront * modifyBase;
            for (int i = 1; i <= 15; i++) {
                int idx0 = 32 - i;
                int idx1 = i;
                float xWeight = xOffsets[i - 1] / xMaxOffset;
                landmarks[idx0] = GeometryUtils2.moveTowards(landmarks[idx0],
                        landmarks[idx1],
                        xWeight * s * str);
            }
        }
        // Pulls points 4 to 15 toward point 46. Squaring the normalised clearance weight favours
        // the widest points: a point at half the largest clearance moves a quarter as far.
        if (faceLiftStrength[0] != 0) {
            float str = faceLiftStrength[0];
            float[] xOffsets = new float[12];
            float xMaxOffset = 1e-6f;
            for (int i = 4; i <= 15; i++) {
                // Clearance is measured against the line from 16 to 3, so point 4 is the first one
                // that can lie off it.
                float xFront = Math.max(GeometryUtils2.signedDistanceToLine(
                        landmarks[i], landmarks[4 * 4], landmarks[3]), 0);
                xOffsets[i - 4] = xFront;
                xMaxOffset = Math.max(xMaxOffset, xFront);
            }
            float xFrontTop = Math.max(GeometryUtils2.signedDistanceToLine(landmarks[23 * 2], landmarks[0], landmarks[4 * 4]), 0);
            float xFrontBottom = Math.max(GeometryUtils2.signedDistanceToLine(landmarks[23 * 2], landmarks[4 * 4], landmarks[4 * 2 * 4]), 0);
            float xBase = GeometryUtils2.distance(landmarks[4], landmarks[28]) * 0.04f;

            // Capped at half the largest clearance, so 4% of the distance from point 4 to point 28
            // is used only when it is smaller.
            float modifyBase = Math.min(xBase, xMaxOffset * 0.5f);
            float xMaxFront = Math.max(Math.max(xFrontTop, xFrontBottom), 1e-6f);
            float s = xFrontTop / xMaxFront * modifyBase;
            for (int i = 4; i <= 15; i++) {
                float xWeight = xOffsets[i - 4] / xMaxOffset;
                landmarks[i] = GeometryUtils2.moveTowards(landmarks[i],
                        landmarks[46],
                        xWeight * xWeight * s * str);
            }
        }
        // Mirror for points 28 down to 17, measured against the line from 29 to 16 and scaled by
        // the bottom clearance ratio.
        if (faceLiftStrength[1] != 0) {
            float str = faceLiftStrength[1];
            float[] xOffsets = new float[12];
            float xMaxOffset = 1e-6f;
            for (int i = 4; i <= 15; i++) {
                float xFront = Math.max(GeometryUtils2.signedDistanceToLine(
                        landmarks[32 - i], landmarks[29], landmarks[4 * 4]), 0);
                xOffsets[i - 4] = xFront;
                xMaxOffset = Math.max(xMaxOffset, xFront);
            }
            float xFrontTop = Math.max(GeometryUtils2.signedDistanceToLine(landmarks[23 * 2], landmarks[0], landmarks[4 * 4]), 0);
            float xFrontBottom = Math.max(GeometryUtils2.signedDistanceToLine(landmarks[23 * 2], landmarks[4 * 4], landmarks[4 * 2 * 4]), 0);
            float xBase = GeometryUtils2.distance(landmarks[4], landmarks[28]) * 0.04f;
            float modifyBase = Math.min(xBase, xMaxOffset * 0.5f);
            float xMaxFront = Math.max(Math.max(xFrontTop, xFrontBottom), 1e-6f);
            float s = xFrontBottom / xMaxFront * modifyBase;
            for (int i = 4; i <= 15; i++) {
                int idx = 32 - i;
                float xWeight = xOffsets[i - 4] / xMaxOffset;
                landmarks[idx] = GeometryUtils2.moveTowards(landmarks[idx],
                        landmarks[46],
                        xWeight * xWeight * s * str);
            }
        }
        // Only index 0 is read. Points 4 to 28 are pulled toward 46 by a linear tent with no
        // square root, full at point 16 when inverseLerp is linear.
        if (lipStrength[0] != 0) {
            float str = lipStrength[0];
            float xFront = Math.max(GeometryUtils2.signedDistanceToLine(
                    landmarks[2 * 23], landmarks[0], landmarks[4 * 4]), 0);
            float xLeftDis = Math.max(GeometryUtils2.signedDistanceToLine(
                    landmarks[2 * 23], landmarks[4 * 4], landmarks[4 * 4 * 2]), 0);
            // The step size is 5% of point 16's distance from the line from 4 to 28.
            float xRightDis = GeometryUtils2.distanceToLine(landmarks[8 * 2], landmarks[4], landmarks[28]) * 0.05f;

            float ds0 = xFront / Math.max(Math.max(xFront, xLeftDis), 1e-6f) * xRightDis;
            float ds1 = xLeftDis / Math.max(Math.max(xFront, xLeftDis), 1e-6f) * xRightDis;

            for (int i = 4; i <= 28; i++) {
                float p = GeometryUtils2.inverseLerp(4, 28, i);
                float a = 1 - Math.abs((p - 0.5f) * 2);
                // ds0 is the step size at point 4 and ds1 the step size at point 28, weighted by
                // the top and bottom clearance ratios.
                float notch = GeometryUtils2.lerp(ds0, ds1, p);
                landmarks[i] = GeometryUtils2.moveTowards(landmarks[i], landmarks[46], (Math.abs(a) * notch) * str);
            }
        }
        // Only index 0 is read. Points 7 to 25 are shifted with offsetRight along the line from 32
        // to 0, with a square-rooted tent centred at point 16.
        if (browLiftStrength[0] != 0) {
            float str = browLiftStrength[0];

            float xFront = Math.max(GeometryUtils2.signedDistanceToLine(
                    landmarks[2 * 23], landmarks[0], landmarks[4 * 4]), 0);
            float xLeftDis = Math.max(GeometryUtils2.signedDistanceToLine(
                    landmarks[2 * 23], landmarks[4 * 4], landmarks[4 * 4 * 2]), 0);
            // The reference is point 16's distance from the line from 6 to 26. Below, positive
            // strength uses 9% of it and negative strength 6.5%.
            float xBase = GeometryUtils2.distanceToLine(landmarks[4 * 4], landmarks[3 * 2], landmarks[26]);
            float s0;
            // 正向与负向使用不同的调节幅度
            if (str > 0) {
                s0 = xBase * 0.09f;
            } else {
                s0 = xBase * 0.065f;
            }
            float ds0 = xFront / Math.max(Math.max(xFront, xLeftDis), 1e-6f) * s0;
            float ds1 = xLeftDis / Math.max(Math.max(xFront, xLeftDis), 1e-6f) * s0;
            for (int i = 7; i <= 25; i++) {
                float p = GeometryUtils2.inverseLerp(7, 25, i);
                float a = 1 - Math.abs((p - 0.5f) * 2);
                float notch = GeometryUtils2.lerp(ds0, ds1, p);
                // The line is given as 32 then 0, the reverse of the order used when measuring
                // point 46's clearances.
                landmarks[i] = GeometryUtils2.offsetRight(landmarks[i], landmarks[4 * 4 * 2], landmarks[0],
                        (float) Math.sqrt(a) * notch * str);
            }
        }
        // 1/2
        {
            float pos;
            // The assignment inside the condition reads index 0 into pos and skips the whole block
            // when it is zero.
            if ((pos = mouthCornerStrength[0]) != 0) {
                // The listed points are 158 to 161 and contour points 0 to 12. Each is weighted by
                // its clearance from the line from 12 to 162 (40 * 4 + 2).
                final int[] mxIndex = new int[]{
                        161, 160, 159, 158,
                        0, 1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11, 12
                };
                float[] xOffsets = new float[mxIndex.length];
                float yBase = 1e-6f;
                for (int i = 0; i < mxIndex.length; i++) {
                    int idx = mxIndex[i];
                    float xOffset = Math.max(GeometryUtils2.
                            signedDistanceToLine(landmarks[idx],
                                    landmarks[12],
                                    landmarks[40 * 4 + 2]), 0);
                    xOffsets[i] = xOffset;
                    yBase = Math.max(yBase, xOffset);
                }
                float xFront = Math.max(GeometryUtils2.signedDistanceToLine(landmarks[23 * 2], landmarks[0], landmarks[4 * 4]), 0);
                float xLeft = Math.max(GeometryUtils2.signedDistanceToLine(landmarks[23 * 2], landmarks[4 * 4], landmarks[4 * 4 * 2]), 0);

                // The step is the smaller of 2% of the distance from 0 to 32 and a quarter of the
                // largest clearance. For example, 300 gives 6, and a largest clearance of 16
                // lowers it to 4.
                float xBase = GeometryUtils2.distance(landmarks[0], landmarks[4 * 4 * 2]) * 0.02f;
                float xRemain = Math.max(Math.max(xFront, xLeft), 1e-6f);
                float s0 = xFront / xRemain;
                float s = s0 * Math.min(xBase, yBase * 0.25f);
                for (int i = 0; i < mxIndex.length; i++) {
                    int idx = mxIndex[i];
                    float xWeight = xOffsets[i] / yBase;
                    // offsetLeft is given the line as 162 then 12, the opposite order from the one
                    // used for measuring.
                    landmarks[idx] = GeometryUtils2.offsetLeft(landmarks[idx],
                            landmarks[40 * 4 + 2],
                            landmarks[12],
                            xWeight * s * pos);
                }
            }
        }
        // 2/2
        {
            float pos;
            if ((pos = mouthCornerStrength[1]) != 0) {
                // Mirror list: points 191 to 194 and contour points 32 down to 19, measured
                // against the line from 190 to 20 (10 * 2).
                final int[] vertices = new int[]{
                        191, 192, 193, 194,
                        32, 31, 30, 29, 28, 27, 26, 25, 24, 23, 22, 21, 20, 19
                };
                float[] yOffsets = new float[vertices.length];
                float yOffsetMax = 1e-6f;
                for (int i = 0; i < vertices.length; i++) {
                    int idx = vertices[i];
                    float yOffset = Math.max(GeometryUtils2.
                            signedDistanceToLine(landmarks[idx],
                                    landmarks[190],
                                    landmarks[10 * 2]), 0);
                    yOffsetMax = Math.max(yOffsetMax, yOffset);
                    yOffsets[i] = yOffset;
                }
                float xFront = Math.max(GeometryUtils2.signedDistanceToLine(landmarks[23 * 2], landmarks[0], landmarks[4 * 4]), 0);
                float xLeft = Math.max(GeometryUtils2.signedDistanceToLine(landmarks[23 * 2], landmarks[4 * 4], landmarks[4 * 4 * 2]), 0);

                float xBase = GeometryUtils2.distance(landmarks[0], landmarks[4 * 4 * 2]) * 0.02f;
                float xRemain = Math.max(Math.max(xFront, xLeft), 1e-6f);
                // The bottom clearance ratio scales this side, where the index 0 block used the
                // top one.
                float s0 = xLeft / xRemain;
                float s = s0 * Math.min(xBase, 0.25f * yOffsetMax);
                for (int i = 0; i < vertices.length; i++) {
                    int idx = vertices[i];
                    float xWeight = yOffsets[i] / yOffsetMax;
                    landmarks[idx] = GeometryUtils2.offsetLeft(landmarks[idx],
                            landmarks[19],
                            landmarks[190],
                            xWeight * s * pos);
                }
            }
        }

    }

    /**
     * Adjusts points from 84 upward in a fixed order: mouth, nose, eye, cheek, chin, then eyebrow
     * strengths. Later blocks read positions earlier ones moved. For example, the cheek block acts
     * on points 85 to 89 after the eye block has shifted them, and the eyebrow lift reads point 87
     * after all of them. applyReshape runs this before reshapeContour.
     */
    private void reshapeFacialFeatures(PointF[] landmarks) {
        if (mouthStrength[0] != 0 || mouthStrength[1] != 0) {
            float mouthLeft = mouthStrength[0];
            float mouthRight = mouthStrength[1];
            // 四个点的中心
            PointF p84 = landmarks[84];
            PointF p87 = landmarks[87];
            PointF p90 = landmarks[90];
            PointF p93 = landmarks[93];
            // The centre is the plain average of the four points, computed once before either loop
            // moves them.
            PointF center = new PointF((p84.x + p87.x + p90.x + p93.x) / 4, (p84.y + p87.y + p90.y + p93.y) / 4);
            float dis = GeometryUtils2.distance(landmarks[87], landmarks[49]);
            // distanceRatio compares point 87's distance to point 49 with its distance to the
            // centre, clamped to 0..1, so scaleStep is at most 0.1. For example, distances 30 and
            // 50 give 0.6 and a scaleStep of 0.06.
            float distanceRatio = dis / GeometryUtils2.distance(landmarks[87], center);
            distanceRatio = GeometryUtils2.clamp(distanceRatio, 0, 1);
            float scaleStep = distanceRatio * 0.1f;
            int[] idxs = new int[]{84, 85, 86, 87, 93, 94, 95, 96, 97, 98, 102, 103};
            for (int i = 0; i < idxs.length; i++) {
                int idx = idxs[i];
                float m = 1;
                // Points 87, 93, 98 and 102 appear in both lists, so each list scales them by half
                // a step. With scaleStep 0.06 and strength 1, full points get t = 1.06 and shared
                // points 1.03 per list.
                if (idx == 87 || idx == 98 || idx == 93 || idx == 102) {
                    m = 0.5f;
                }
                // lerpPoint with t above 1 pushes a point past its own position away from center.
                // Example: scaleStep 0.1 and strength 1 give t 1.1, moving the point 10% further
                // out.
                landmarks[idx] = GeometryUtils2.lerpPoint(center, landmarks[idx],
                        1 + scaleStep * mouthLeft * m);
            }
            // The second list uses index 1. It shares 87, 93, 98 and 102 with the first list and
            // reads them after the first loop has moved them, so their two scalings compound.
            idxs = new int[]{87, 88, 89, 90, 91, 92, 93, 98, 99, 100, 101, 102};
            for (int i = 0; i < idxs.length; i++) {
                int idx = idxs[i];
                float m = 1;
                if (idx == 87 || idx == 98 || idx == 93 || idx == 102) {
                    m = 0.5f;
                }
                landmarks[idx] = GeometryUtils2.lerpPoint(center, landmarks[idx],
                        1 + scaleStep * mouthRight * m);
            }
        }

        // dis0 is point 84's clearance from the line from 7 to 8, and dis1 is its clearance on the
        // negative side of the line from 87 to 93. Positive strength sizes the shift from dis0 and
        // negative strength from dis1, each at 20%.
        if (noseStrength[0] != 0) {
            float str = noseStrength[0];
            //同侧计算出放大的比例
            float dis0 = Math.max(GeometryUtils2.signedDistanceToLine(landmarks[2 * 42], landmarks[7], landmarks[8]), 0);
            //同侧计算出缩小的比例
            float dis1 = Math.max(-GeometryUtils2.signedDistanceToLine(landmarks[2 * 42],
                    landmarks[87], landmarks[93]), 0);
            //缩放比例
            float scale = dis1;
            // For example, dis0 = 50 and strength 0.5 give scale 10. A point with half of point
            // 84's clearance has xf 0.5 and shifts by 2.5.
            if (str > 0) {
                scale = dis0 * 0.2f;
            } else {
                scale = dis1 * 0.2f;
            }
            int[] idxs = new int[]{84, 85, 86, 94, 95, 96, 97, 103};
            for (int j = 0; j < idxs.length; j++) {
                int index = idxs[j];
                PointF tempPos = landmarks[index];
                // xf is each point's clearance from the line from 87 to 93 relative to point 84's,
                // clamped to 0..1. When dis1 is non-zero, point 84 gets the full shift and points
                // on the line get none.
                float xf = GeometryUtils2.clamp(-GeometryUtils2.signedDistanceToLine(
                        tempPos, landmarks[87], landmarks[93]) / dis1, 0, 1);
                landmarks[index] = GeometryUtils2.offsetRight(tempPos, landmarks[87], landmarks[93], xf * scale * str);
            }
        }

        // Mirror around point 90. Its clearance from the line from 24 to 25 sizes positive
        // strength. Here the clearance is taken on the positive side of the line from 87 to 93,
        // and the shift is negated, opposite to the index 0 block.
        if (noseStrength[1] != 0) {
            float str = noseStrength[1];
            //同侧计算出放大的比例
            float dis0 = Math.max(GeometryUtils2.signedDistanceToLine(landmarks[90], landmarks[24], landmarks[25]), 0);
            //同侧计算出缩小的比例
            float dis1 = Math.max(GeometryUtils2.signedDistanceToLine(landmarks[90], landmarks[87], landmarks[93]), 0);
            //缩放比例
            float scale = dis1;
            if (str > 0) {
                scale = dis0 * 0.2f;
            } else {
                scale = dis1 * 0.2f;
            }
            int[] vertices = new int[]{88, 89, 90, 91, 92, 99, 100, 101};
            for (int j = 0; j < vertices.length; j++) {
                int index = vertices[j];
                PointF tempPos = landmarks[index];
                float xf = GeometryUtils2.clamp(GeometryUtils2.signedDistanceToLine(tempPos, landmarks[87], landmarks[93]) / dis1, 0, 1);
                landmarks[index] = GeometryUtils2.offsetRight(tempPos, landmarks[87], landmarks[93], -xf * scale * str);
            }
        }

        // baseSize, 20% of the distance from 87 to 49, sizes positive strengths. Negative
        // strengths use half the distance from the corner point (87 or 93) to point 98 or 102
        // instead.
        if (eyeStrength[0] != 0 || eyeStrength[1] != 0) {
            float eyeLeft = eyeStrength[0];
            float eyeRight = eyeStrength[1];
            //参考尺寸
            float baseSize = GeometryUtils2.distance(landmarks[87], landmarks[49]) * 0.2f;
            float leftBaseScale = GeometryUtils2.distance(landmarks[87], landmarks[98]) * 0.5f;
            float leftBaseSize = baseSize;
            if (eyeLeft > 0) {
                leftBaseSize = baseSize;
            } else {
                leftBaseSize = leftBaseScale;
            }
            // The reference is point 87's distance from the line from 97 to 99. Each point's
            // clearance divided by it, clamped to 0..1, weights the shift.
            float eyeRelaDis = GeometryUtils2.distanceToLine(landmarks[87], landmarks[97], landmarks[99]);
            for (int i = 85; i <= 87; i++) {
                PointF tempPos = landmarks[i];
                float eyeRelaDis2 = GeometryUtils2.clamp(GeometryUtils2.signedDistanceToLine(
                        tempPos, landmarks[97], landmarks[99]) / eyeRelaDis, 0, 1);
                // Point 87 is also in the next loop, so it gets half weight in each.
                if (i == 87) {
                    eyeRelaDis2 *= 0.5f;
                }
                landmarks[i] = GeometryUtils2.offsetRight(tempPos, landmarks[97], landmarks[99], -eyeRelaDis2 * leftBaseSize * eyeLeft);
            }
            // Recomputed after the loop above has moved point 87, so it measures from the new
            // position. eyeRelaDis is kept from before the move.
            float leftBaseScale2 = GeometryUtils2.distance(landmarks[87], landmarks[98]) * 0.5f;
            float leftBaseSize2 = baseSize;
            if (eyeRight > 0) {
                leftBaseSize2 = baseSize;
            } else {
                leftBaseSize2 = leftBaseScale2;
            }
            for (int i = 87; i <= 89; i++) {
                PointF tempPos = landmarks[i];
                float zy = GeometryUtils2.clamp(GeometryUtils2.signedDistanceToLine(
                        tempPos, landmarks[97], landmarks[99]) / eyeRelaDis, 0, 1);
                if (i == 87) {
                    zy *= 0.5f;
                }
                landmarks[i] = GeometryUtils2.offsetRight(tempPos, landmarks[97], landmarks[99], -zy * leftBaseSize2 * eyeRight);
            }
            // eyeLeft drives points 93 to 95, both in choosing the base size and as the
            // multiplier. They are measured on the negative side of the line from 103 to 101 and
            // shifted with a positive sign, mirroring the 85 to 87 loop.
            float rightBaseScale = GeometryUtils2.distance(landmarks[93], landmarks[102]) * 0.5f;
            float rightBaseSize = baseSize;
            if (eyeLeft > 0) {
                rightBaseSize = baseSize;
            } else {
                rightBaseSize = rightBaseScale;
            }
            // Point 93's distance from the line from 103 to 101 is the reference for both loops on
            // this side.
            float eyeRelaDis2 = GeometryUtils2.distanceToLine(landmarks[93], landmarks[103], landmarks[101]);
            for (int i = 93; i <= 95; i++) {
                PointF tempPos = landmarks[i];
                float rateDetail = GeometryUtils2.clamp(-GeometryUtils2.signedDistanceToLine(
                        tempPos, landmarks[103], landmarks[101]) / eyeRelaDis2, 0, 1);
                if (i == 93) {
                    rateDetail *= 0.5f;
                }
                landmarks[i] = GeometryUtils2.offsetRight(tempPos, landmarks[103], landmarks[101], rateDetail * rightBaseSize * eyeLeft);
            }
            // Recomputed after point 93 has moved. From here eyeRight drives points 91 to 93.
            rightBaseScale = GeometryUtils2.distance(landmarks[93], landmarks[102]) * 0.5f;
            rightBaseSize = baseSize;
            if (eyeRight > 0) {
                rightBaseSize = baseSize;
            } else {
                rightBaseSize = rightBaseScale;
            }
            for (int i = 91; i <= 93; i++) {
                PointF tempPos = landmarks[i];
                float rateDetail = GeometryUtils2.clamp(-GeometryUtils2.signedDistanceToLine(
                        tempPos, landmarks[103], landmarks[101]) / eyeRelaDis2, 0, 1);
                if (i == 93) {
                    rateDetail *= 0.5f;
                }
                landmarks[i] = GeometryUtils2.offsetRight(tempPos, landmarks[103], landmarks[101], rateDetail * rightBaseSize * eyeRight);
            }
        }

        // Repeats the eye block's index 0 pass on points 85 to 87. It runs after the eye block, so
        // the two shifts add up. Point 87 takes a quarter here, and the index 1 block below also
        // moves it.
        if (cheekStrength[0] != 0) {
            float str = cheekStrength[0];
            //参考尺寸
            float baseSize = GeometryUtils2.distance(landmarks[87], landmarks[49]) * 0.2f;
            float leftBaseScale = GeometryUtils2.distance(landmarks[87], landmarks[98]) * 0.5f;
            float leftBaseSize = baseSize;
            if (str > 0) {
                leftBaseSize = baseSize;
            } else {
                leftBaseSize = leftBaseScale;
            }
            // The reference is recomputed from current positions, so it reflects any shift the eye
            // block made to point 87.
            float eyeRelaDis = GeometryUtils2.distanceToLine(landmarks[87], landmarks[97], landmarks[99]);
            for (int i = 85; i <= 87; i++) {
                PointF tempPos = landmarks[i];
                float rateDetail = GeometryUtils2.clamp(GeometryUtils2.signedDistanceToLine(
                        tempPos, landmarks[97], landmarks[99]) / eyeRelaDis, 0, 1);
                if (i == 87) {
                    rateDetail *= 0.25f;
                }
                landmarks[i] = GeometryUtils2.offsetRight(tempPos, landmarks[97], landmarks[99], -rateDetail * leftBaseSize * str);
            }
        }

        // Index 1 counterpart on points 87 to 89, also with point 87 at a quarter.
        if (cheekStrength[1] != 0) {
            float str = cheekStrength[1];
            //参考尺寸
            float baseSize = GeometryUtils2.distance(landmarks[87], landmarks[49]) * 0.2f;
            float leftBaseScale2 = GeometryUtils2.distance(landmarks[87], landmarks[98]) * 0.5f;
            float leftBaseSize2 = baseSize;
            if (str > 0) {
                leftBaseSize2 = baseSize;
            } else {
                leftBaseSize2 = leftBaseScale2;
            }
            float eyeRelaDis = GeometryUtils2.distanceToLine(landmarks[87], landmarks[97], landmarks[99]);
            for (int i = 87; i <= 89; i++) {
                PointF tempPos = landmarks[i];
                float zy = GeometryUtils2.clamp(GeometryUtils2.signedDistanceToLine(
                        tempPos, landmarks[97], landmarks[99]) / eyeRelaDis, 0, 1);
                if (i == 87) {
                    zy *= 0.25f;
                }
                landmarks[i] = GeometryUtils2.offsetRight(tempPos, landmarks[97], landmarks[99], -zy * leftBaseSize2 * str);
            }
        }

        // Uses the same shift pattern as the eye block's passes on points 91 to 95, run again with
        // chin strengths on the positions the eye block left.
        if (chinStrength[0] != 0 || chinStrength[1] != 0) {
            float chinLeft = chinStrength[0];
            float chinRight = chinStrength[1];
            //参考尺寸
            float baseSize = GeometryUtils2.distance(landmarks[87], landmarks[49]) * 0.2f;
            float leftBaseScale = GeometryUtils2.distance(landmarks[93], landmarks[102]) * 0.5f;
            float leftBaseSize = baseSize;
            if (chinLeft > 0) {
                leftBaseSize = baseSize;
            } else {
                leftBaseSize = leftBaseScale;
            }
            // Point 93's distance from the line from 103 to 101, reused by the second loop even
            // though point 93 moves in between.
            float eyeRelaDis = GeometryUtils2.distanceToLine(landmarks[93], landmarks[103], landmarks[101]);
            for (int i = 93; i <= 95; i++) {
                PointF tempPos = landmarks[i];
                float rateDetail = GeometryUtils2.clamp(-GeometryUtils2.signedDistanceToLine(
                        tempPos, landmarks[103], landmarks[101]) / eyeRelaDis, 0, 1);
                if (i == 93) {
                    rateDetail *= 0.5f;
                }
                landmarks[i] = GeometryUtils2.offsetRight(tempPos, landmarks[103], landmarks[101], rateDetail * leftBaseSize * chinLeft);
            }
            // Recomputed after the first loop has moved point 93, so this side's negative size
            // uses the new position.
            float rightBaseScale = GeometryUtils2.distance(landmarks[93], landmarks[102]) * 0.5f;
            float rightBaseSize = baseSize;
            if (chinRight > 0) {
                rightBaseSize = baseSize;
            } else {
                rightBaseSize = rightBaseScale;
            }
            for (int i = 91; i <= 93; i++) {
                PointF tempPos = landmarks[i];
                float rateDetail = GeometryUtils2.clamp(-GeometryUtils2.signedDistanceToLine(
                        tempPos, landmarks[103], landmarks[101]) / eyeRelaDis, 0, 1);
                if (i == 93) {
                    rateDetail *= 0.5f;
                }
                landmarks[i] = GeometryUtils2.offsetRight(tempPos, landmarks[103], landmarks[101], rateDetail * rightBaseSize * chinRight);
            }

        }

        // baseUint is 40% of the distance from 87 to 49. faceScale, the distance from 23 to 9, is
        // only used as the denominator in the two checks below.
        if (eyeBrowStrength[0] != 0 || eyeBrowStrength[1] != 0) {
            float eyebrowLeft = eyeBrowStrength[0];
            float eyebrowRight = eyeBrowStrength[1];
            float baseUint = MathUtils.distance(landmarks[87], landmarks[49]) * 0.4f;
            float faceScale = MathUtils.distance(landmarks[23], landmarks[9]);
            //左侧
            if (MathUtils.distance(landmarks[84], landmarks[9]) / faceScale > 0.1f) {
                int[] eyeCenter = new int[]{84, 96, 95, 85, 97, 103, 94, 108, 107, 106};
                // The first three points follow strength linearly (0.5, 0.45 and 0.45 of
                // baseUint), the next four use s02 and the last three use s0. Both s02 and s0 stay
                // zero until strength passes 0.4. With strength 1 and baseUint 100 the sizes are
                // 50, 45, 15 and 75. With strength 0.3 only the first three move, by 15, 13.5 and
                // 13.5.
                float s0 = Math.max(eyebrowLeft - 0.4f, 0) * baseUint * 1.25f;
                float s02 = Math.max(eyebrowLeft - 0.4f, 0) * baseUint * 0.25f;
                // For negative strength, s02 becomes a signed quarter step, so four of the points
                // move even below zero while s0 stays zero.
                if (eyebrowLeft < 0) {
                    s02 = baseUint * eyebrowLeft * 0.25f;
                }
                float f2 = 0.5f;
                float s01 = baseUint * eyebrowLeft * f2;
                float f21 = 0.45f;
                float s03 = baseUint * eyebrowLeft * f21;
                float s04 = baseUint * eyebrowLeft * f21;
                float s05 = s02;
                float s06 = s02;
                float s07 = s02;
                float s08 = s02;
                float s09 = s0;
                float s010 = s0;
                float s00 = s0;

                float[] centerSize = new float[]{s01, s03, s04, s05, s06, s07, s08, s09, s010, s00};

                for (int i = 0; i < eyeCenter.length; i++) {
                    int eyeIdx = eyeCenter[i];
                    float rs = centerSize[i];
                    PointF eye0 = landmarks[eyeIdx];
                    // 沿 60° 方向偏移
                    double angle = 1.0471976F;
                    PointF pos2 = new PointF(eye0.x - (float) Math.cos(angle) * rs, eye0.y - (float) Math.sin(angle) * rs);
                    landmarks[eyeIdx] = pos2;
                    // For negative strength the point is rebuilt from its original position,
                    // replacing the move above. It goes down by 0.866 |rs| and across by only
                    // 0.125 |rs|.
                    if (eyebrowLeft < 0) {
                        float abs = Math.abs(rs);
                        PointF p = new PointF(eye0.x + (float) Math.cos(angle) * abs * 0.25f, eye0.y + abs * (float) Math.sin(angle));
                        landmarks[eyeIdx] = p;
                    }
                }
            }
            //右侧
            if (MathUtils.distance(landmarks[90], landmarks[23]) / faceScale > 0.1) {
                int[] eyeBrow = new int[]{90, 100, 91, 89, 99, 101, 92, 111, 110, 109};
                float s0 = Math.max(eyebrowRight - 0.4f, 0) * baseUint * 1.25f;

                float s02 = Math.max(eyebrowRight - 0.4f, 0) * baseUint * 0.25f;

                if (eyebrowRight < 0) {
                    s02 = baseUint * eyebrowRight * 0.25f;
                }
                float f2 = 0.5f;
                float s01 = baseUint * eyebrowRight * f2;
                float f21 = 0.45f;
                float s03 = baseUint * eyebrowRight * f21;
                float s04 = baseUint * eyebrowRight * f21;
                float s05 = s02;
                float s06 = s02;
                float s07 = s02;
                float s08 = s02;
                float s09 = s0;
                float s010 = s0;
                float s00 = s0;

                float[] eyeBrowSize = new float[]{s01, s03, s04, s05, s06, s07, s08, s09, s010, s00};


                for (int j = 0; j < eyeBrow.length; j++) {
                    int eyeBrowIdx = eyeBrow[j];
                    float rs = eyeBrowSize[j];
                    PointF eyeBrow0 = landmarks[eyeBrowIdx];
                    double angle = 1.0471976F;
                    // Adding the cosine term moves right-group points the opposite way in x from
                    // the left group.
                    PointF pos2 = new PointF(eyeBrow0.x + (float) Math.cos(angle) * rs, eyeBrow0.y - (float) Math.sin(angle) * rs);
                    landmarks[eyeBrowIdx] = pos2;
                    if (eyebrowRight < 0) {
                        float abs = Math.abs(rs);
                        PointF p = new PointF(eyeBrow0.x - (float) Math.cos(angle) * abs * 0.25f, eyeBrow0.y + abs * (float) Math.sin(angle));
                        landmarks[eyeBrowIdx] = p;
                    }
                }
            }


            // 沿人脸朝向偏移
            int[] top = {87, 98, 102, 93, 86};
            // Lifts along the face direction (sin, -cos of faceRadian), which points straight
            // toward smaller y when faceRadian is 0. This lift does not depend on the distance
            // checks above and is zero unless strength exceeds 0.4. For example, strength 1 and
            // baseUint 100 give 7.5 for the first four points and 15 for point 86.
            float s0 = Math.max(eyebrowLeft - 0.4f, 0) * baseUint * 0.125f;
            float s1 = Math.max(eyebrowLeft - 0.4f, 0) * baseUint * 0.125f;
            float s2 = Math.max(eyebrowLeft - 0.4f, 0) * baseUint * 0.125f;
            float s3 = Math.max(eyebrowLeft - 0.4f, 0) * baseUint * 0.125f;
            float s4 = Math.max(eyebrowLeft - 0.4f, 0) * baseUint * 0.25f;
            float[] offset = new float[]{s0, s1, s2, s3, s4};

            for (int i = 0; i < top.length; i++) {
                int topIdx = top[i];
                float rs = offset[i];
                PointF eyeBrow0 = landmarks[topIdx];
                PointF pos2 = new PointF(eyeBrow0.x + (float) Math.sin(faceRadian) * rs, eyeBrow0.y - rs * (float) Math.cos(faceRadian));
                landmarks[topIdx] = pos2;

            }

            // The right counterpart ends with point 88. Points 87, 98, 102 and 93 are in both
            // lists, so they are lifted by the sum of both sides.
            int[] top2 = {87, 98, 102, 93, 88};
            float s02 = Math.max(eyebrowRight - 0.4f, 0) * baseUint * 0.125f;
            float s12 = Math.max(eyebrowRight - 0.4f, 0) * baseUint * 0.125f;

            float s22 = Math.max(eyebrowRight - 0.4f, 0) * baseUint * 0.125f;
            float s32 = Math.max(eyebrowRight - 0.4f, 0) * baseUint * 0.125f;
            float s42 = baseUint * Math.max(eyebrowRight - 0.4f, 0) * 0.25f;
            float[] offset2 = new float[]{s02, s12, s22, s32, s42};
            for (int j = 0; j < top2.length; j++) {
                int topIdx = top2[j];
                float rs = offset2[j];
                PointF eyeBrow0 = landmarks[topIdx];
                PointF pos2 = new PointF(eyeBrow0.x + (float) Math.sin(faceRadian) * rs, eyeBrow0.y - rs * (float) Math.cos(faceRadian));
                landmarks[topIdx] = pos2;
            }
        }

    }

    /**
     * Applies one of five jaw reshapes chosen by warpMode. It runs last in applyReshape, so it
     * works on positions the other two passes produced. Modes 0 to 2 read only jawStrength[0],
     * while modes 3 and 4 treat index 0 and index 1 as the two sides. Nothing runs when both
     * strengths are zero.
     */
    private void reshapeByMode(PointF[] landmarks) {
        if (jawStrength[0] != 0 || jawStrength[1] != 0) {
            float jawLeft = jawStrength[0];
            float jawRight = jawStrength[1];

            switch (warpMode) {
                case 0:
                    // The whole contour, points 0 to 32, is pulled toward point 43 with a
                    // square-rooted tent centred at point 16. The step is 6% of point 16's
                    // distance from the chord 0 to 32, blended from size ds0 at point 0 to size
                    // ds1 at point 32.
                    if (jawLeft != 0) {
                        float xLeftDis = Math.max(GeometryUtils2.signedDistanceToLine(landmarks[46], landmarks[0], landmarks[4 * 4]), 0);
                        float xRightDis = Math.max(GeometryUtils2.signedDistanceToLine(landmarks[46], landmarks[4 * 4], landmarks[4 * 4 * 2]), 0);
                        float xDistanceRef = GeometryUtils2.distanceToLine(landmarks[4 * 4], landmarks[0], landmarks[32]) * 0.06f;

                        float ds0 = xLeftDis / Math.max(Math.max(xLeftDis, xRightDis), 1e-6f) * xDistanceRef;
                        float ds1 = xRightDis / Math.max(Math.max(xLeftDis, xRightDis), 1e-6f) * xDistanceRef;
                        for (int i = 0; i <= 32; i++) {
                            float p = GeometryUtils2.inverseLerp(0, 32, i);
                            float p1 = 1 - Math.abs((p - 0.5f) * 2);
                            float notch = GeometryUtils2.lerp(ds0, ds1, p);
                            landmarks[i] = GeometryUtils2.moveTowards(landmarks[i], landmarks[43], (float) Math.sqrt(p1) * notch * jawLeft);
                        }
                    }
                    break;
                case 1:
                    // Starts with the same contour pull as mode 0, then pulls points 6–15 and
                    // 26–17 toward point 46 a second time.
                    if (jawLeft != 0) {
                        float xLeftDis = Math.max(GeometryUtils2.signedDistanceToLine(landmarks[46], landmarks[0], landmarks[4 * 4]), 0);
                        float xRightDis = Math.max(GeometryUtils2.signedDistanceToLine(landmarks[46], landmarks[4 * 4], landmarks[4 * 4 * 2]), 0);
                        float xDistanceRef = GeometryUtils2.distanceToLine(landmarks[4 * 4], landmarks[0], landmarks[32]) * 0.06f;

                        float ds0 = xLeftDis / Math.max(Math.max(xLeftDis, xRightDis), 1e-6f) * xDistanceRef;
                        float ds1 = xRightDis / Math.max(Math.max(xLeftDis, xRightDis), 1e-6f) * xDistanceRef;
                        for (int i = 0; i <= 32; i++) {
                            float p = GeometryUtils2.inverseLerp(0, 32, i);
                            float p1 = 1 - Math.abs((p - 0.5f) * 2);
                            float notch = GeometryUtils2.lerp(ds0, ds1, p);
                            landmarks[i] = GeometryUtils2.moveTowards(landmarks[i], landmarks[43], (float) Math.sqrt(p1) * notch * jawLeft);
                        }

                        float[] offsets1 = new float[10];

                        float[] offsets2 = new float[10];

                        float mxOffsets1 = 1e-6f;

                        float mxOffsets2 = 1e-6f;

                        // Measures the already-pulled points against the chord from 16 to 6 and
                        // the chord from 26 to 16.
                        for (int i = 6; i <= 15; i++) {
                            float xRightDis2 = Math.max(GeometryUtils2.signedDistanceToLine(landmarks[i], landmarks[16], landmarks[6]), 0);
                            float xLeftDis2 = Math.max(GeometryUtils2.signedDistanceToLine(landmarks[32 - i], landmarks[26], landmarks[16]), 0);

                            offsets1[i - 6] = xRightDis2;

                            offsets2[i - 6] = xLeftDis2;

                            mxOffsets1 = Math.max(mxOffsets1, xRightDis2);

                            mxOffsets2 = Math.max(mxOffsets2, xLeftDis2);
                        }

                        xLeftDis = Math.max(GeometryUtils2.signedDistanceToLine(landmarks[46], landmarks[0], landmarks[4 * 4]), 0);
                        xRightDis = Math.max(GeometryUtils2.signedDistanceToLine(landmarks[46], landmarks[4 * 4], landmarks[4 * 4 * 2]), 0);
                        // The second pass's step is 2% of the distance from 6 to 26, capped at 20%
                        // of each side's largest clearance. Squared weights keep most of the move
                        // on the widest points.
                        float xBase = GeometryUtils2.distance(landmarks[6], landmarks[26]) * 0.02f;

                        float leftRemain = Math.min(xBase, mxOffsets1 * 0.2f);
                        float rightRemain = Math.min(xBase, mxOffsets2 * 0.2f);

                        float sLeft = xLeftDis / Math.max(Math.max(xLeftDis, xRightDis), 1e-6f) * leftRemain;
                        float sRight = xRightDis / Math.max(Math.max(xLeftDis, xRightDis), 1e-6f) * rightRemain;


                        for (int i = 6; i <= 15; i++) {

                            int idx = i;

                            int idx1 = 32 - i;

                            float xWeight = offsets1[i - 6] / mxOffsets1;

                            float xWeight2 = offsets2[i - 6] / mxOffsets2;

                            landmarks[idx] = GeometryUtils2.moveTowards(landmarks[idx],
                                    landmarks[46], xWeight * xWeight * sLeft * jawLeft);

                            // Both sides use jawLeft. sRight differs only in using the bottom
                            // clearance ratio and the clearances of points 26 to 17.
                            landmarks[idx1] = GeometryUtils2.moveTowards(landmarks[idx1],
                                    landmarks[46], xWeight2 * xWeight2 * sRight * jawLeft);

                        }
                    }
                    break;
                case 2:
                    // A contour pull like mode 0, but toward point 44, sized from point 45's
                    // clearances and 8% of point 16's distance from the chord.
                    if (jawLeft != 0) {
                        float xRight = Math.max(GeometryUtils2.signedDistanceToLine(landmarks[45], landmarks[0], landmarks[4 * 4]), 0);
                        float xLeft = Math.max(GeometryUtils2.signedDistanceToLine(landmarks[45], landmarks[4 * 4], landmarks[4 * 4 * 2]), 0);

                        float xDistanceRef = GeometryUtils2.distanceToLine(landmarks[16], landmarks[0], landmarks[32]) * 0.08f;

                        float ds0 = xRight / Math.max(Math.max(xRight, xLeft), 1e-6f) * xDistanceRef;
                        float ds1 = xLeft / Math.max(Math.max(xRight, xLeft), 1e-6f) * xDistanceRef;

                        for (int i = 0; i <= 32; i++) {
                            float p = GeometryUtils2.inverseLerp(0, 32, i);
                            float p1 = 1 - Math.abs((p - 0.5f) * 2);
                            float notch = GeometryUtils2.lerp(ds0, ds1, p);
                            landmarks[i] = GeometryUtils2.moveTowards(landmarks[i], landmarks[44], (float) Math.sqrt(p1) * notch * jawLeft);
                        }

                        // 四个点的中心
                        PointF p84 = landmarks[84];
                        PointF p87 = landmarks[87];
                        PointF p90 = landmarks[90];
                        PointF p93 = landmarks[93];
                        PointF center = new PointF((p84.x + p87.x + p90.x + p93.x) / 4, (p84.y + p87.y + p90.y + p93.y) / 4);
                        // mouthScale is at most 0.1, so with jawLeft 1 points 84 to 103 get t =
                        // 0.9 or more about point 49. For example, a clamped ratio of 0.5 gives t
                        // = 0.95.
                        float mouthScale = GeometryUtils2.clamp(GeometryUtils2.distance(landmarks[87], landmarks[46])
                                / GeometryUtils2.distance(landmarks[87], center), 0, 1) * 0.1f;
                        for (int i = 84; i <= 103; i++) {
                            landmarks[i] = GeometryUtils2.lerpPoint(landmarks[49], landmarks[i], 1 - mouthScale * jawLeft);
                        }

                        PointF p45 = landmarks[45];
                        PointF p49 = landmarks[49];
                        PointF p82 = landmarks[82];
                        PointF p83 = landmarks[83];
                        // middleCenter averages points 45, 49, 82 and 83, none of which the loop
                        // above moved. The divisor in middleScale uses the center computed before
                        // points 84 to 103 were scaled.
                        PointF middleCenter = new PointF((p45.x + p49.x + p82.x + p83.x) / 4, (p45.y + p49.y + p82.y + p83.y) / 4);
                        float middleScale = GeometryUtils2.clamp(GeometryUtils2.distance(landmarks[45], middleCenter)
                                / GeometryUtils2.distance(landmarks[49], center), 0, 1) * 0.1f;
                        // Points 80 to 83 and 47 to 51 are scaled about point 44 by the same
                        // factor. Point 49 is moved last, after it has served as the anchor above.
                        for (int i = 80; i <= 83; i++) {
                            landmarks[i] = GeometryUtils2.lerpPoint(landmarks[44], landmarks[i], 1 - middleScale * jawLeft);
                        }
                        for (int i = 47; i <= 51; i++) {
                            landmarks[i] = GeometryUtils2.lerpPoint(landmarks[44], landmarks[i], 1 - middleScale * jawLeft);
                        }
                    }
                    break;
                case 3:
                    // Pairs each point in the first list with the point in the same slot of the
                    // second: 159 with 193, 158 with 194, then 0 with 32, 1 with 31, and so on to
                    // 15 with 17. Index 0 pulls the first list toward its partners.
                    if (jawLeft != 0) {
                        int[] centerSize = new int[]{159, 158, 0, 1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11, 12, 13, 14, 15};
                        int[] centerSize2 = new int[]{193, 194, 32, 31, 30, 29, 28, 27, 26, 25, 24, 23, 22, 21, 20, 19, 18, 17};
                        float[] dis = new float[18];
                        float yRef = 1e-6f;
                        for (int i = 0; i < 18; i++) {
                            int idx = centerSize[i];
                            // 4 * 4 * 10 is 160. Each point's clearance from the line from 16 to
                            // 160 sets its weight.
                            float dis256 = Math.max(GeometryUtils2.signedDistanceToLine(landmarks[idx], landmarks[4 * 4], landmarks[4 * 4 * 10]), 0);
                            dis[i] = dis256;
                            yRef = Math.max(yRef, dis256);
                        }

                        float xLeftDis = Math.max(GeometryUtils2.signedDistanceToLine(landmarks[46], landmarks[0], landmarks[4 * 4]), 0);
                        float xRightDis = Math.max(GeometryUtils2.signedDistanceToLine(landmarks[46], landmarks[4 * 4], landmarks[4 * 4 * 2]), 0);
                        float xDistanceRef = GeometryUtils2.distance(landmarks[0], landmarks[32]) * 0.04f;

                        // The step is the smaller of 4% of the distance from 0 to 32 and half the
                        // largest clearance, scaled by the top clearance ratio. For example, 300
                        // gives 12, capped to 8 if the largest clearance is 16.
                        float ds0 = xLeftDis / Math.max(Math.max(xLeftDis, xRightDis), 1e-6f) * Math.min(xDistanceRef, yRef * 0.5f);

                        for (int i = 0; i < 18; i++) {

                            int idx0 = centerSize[i];
                            int idx1 = centerSize2[i];


                            float xWeight = dis[i] / yRef;

                            landmarks[idx0] = GeometryUtils2.moveTowards(landmarks[idx0],
                                    landmarks[idx1], xWeight * ds0 * jawLeft);
                        }

                    }
                    // Index 1 pulls the partner list back toward the first list, measured after
                    // the index 0 pull.
                    if (jawRight != 0) {
                        int[] vertices = {159, 158, 0, 1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11, 12, 13, 14, 15};
                        int[] vertices2 = {193, 194, 32, 31, 30, 29, 28, 27, 26, 25, 24, 23, 22, 21, 20, 19, 18, 17};
                        float[] offsets1 = new float[18];
                        float mxOffsets1 = 1e-6f;
                        for (int i = 0; i < 18; i++) {
                            int idx = vertices2[i];
                            // Partners are measured against the line from 192 to 16, and the step
                            // below uses the bottom clearance ratio.
                            float xRightDis2 = Math.max(GeometryUtils2.signedDistanceToLine(landmarks[idx], landmarks[192], landmarks[4 * 4]), 0);
                            offsets1[i] = xRightDis2;
                            mxOffsets1 = Math.max(mxOffsets1, xRightDis2);


                        }
                        float xLeftDis = Math.max(GeometryUtils2.signedDistanceToLine(landmarks[46], landmarks[0], landmarks[4 * 4]), 0);
                        float xRightDis = Math.max(GeometryUtils2.signedDistanceToLine(landmarks[46], landmarks[4 * 4], landmarks[4 * 4 * 2]), 0);
                        float xBase = GeometryUtils2.distance(landmarks[0], landmarks[32]) * 0.04f;
                        float leftRemain = Math.min(xBase, mxOffsets1 * 0.5f);
                        float sLeft = xRightDis / Math.max(Math.max(xLeftDis, xRightDis), 1e-6f) * leftRemain;
                        for (int i = 0; i < 18; i++) {
                            int idx31 = vertices[i];
                            int idx2 = vertices2[i];
                            float xWeight = offsets1[i] / mxOffsets1;
                            landmarks[idx2] = GeometryUtils2.moveTowards(landmarks[idx2],
                                    landmarks[idx31], xWeight * sLeft * jawRight);
                        }
                    }
                    break;
                case 4:
                    // Index 0 first shifts points 7 to 13 with offsetLeft relative to the chord
                    // from 7 to 13, weighted by clearance. It then bends points 13 to 16 by a tent
                    // over 13..19 that is zero at point 13 and peaks at point 16.
                    if (jawLeft != 0) {
                        float[] offsets1 = new float[7];
                        float mxOffsets1 = 1e-6f;
                        for (int i = 7; i <= 13; i++) {
                            float xRightDis2 = Math.max(GeometryUtils2.signedDistanceToLine(landmarks[i], landmarks[13], landmarks[7]), 0);
                            offsets1[i - 7] = xRightDis2;
                            mxOffsets1 = Math.max(mxOffsets1, xRightDis2);
                        }

                        float xLeftDis = Math.max(GeometryUtils2.signedDistanceToLine(landmarks[46], landmarks[0], landmarks[4 * 4]), 0);
                        float xRightDis = Math.max(GeometryUtils2.signedDistanceToLine(landmarks[46], landmarks[4 * 4], landmarks[4 * 4 * 2]), 0);
                        float xBase = GeometryUtils2.distance(landmarks[0], landmarks[32]) * 0.04f;
                        float leftRemain = Math.min(xBase, mxOffsets1 * 0.5f);
                        float sLeft = xLeftDis / Math.max(Math.max(xLeftDis, xRightDis), 1e-6f) * leftRemain;
                        // The step is raised 60% for positive strength and 20% for negative. For
                        // example, a base step of 5 becomes 8 or 6.
                        if (jawLeft > 0) {
                            sLeft = sLeft * 1.6f;
                        } else {

                            sLeft = sLeft * 1.2f;
                        }

                        for (int i = 7; i <= 13; i++) {
                            float xWeight = offsets1[i - 7] / mxOffsets1;
                            landmarks[i] = GeometryUtils2.offsetLeft(landmarks[i],
                                    landmarks[7], landmarks[13], xWeight * sLeft * jawLeft);

                        }

                        xLeftDis = Math.max(GeometryUtils2.signedDistanceToLine(landmarks[46], landmarks[0], landmarks[4 * 4]), 0);
                        xRightDis = Math.max(GeometryUtils2.signedDistanceToLine(landmarks[46], landmarks[4 * 4], landmarks[4 * 4 * 2]), 0);
                        // The reference is 30% of point 16's distance from the line from 13 to 19.
                        // The shifts below are negated and taken along the line from 32 to 0.
                        float xDistanceRef = GeometryUtils2.distanceToLine(landmarks[4 * 4], landmarks[13], landmarks[19]) * 0.3f;

                        float ds0 = xLeftDis / Math.max(Math.max(xLeftDis, xRightDis), 1e-6f) * xDistanceRef;
                        float ds1 = xRightDis / Math.max(Math.max(xLeftDis, xRightDis), 1e-6f) * xDistanceRef;

                        // If inverseLerp(13, 19, i) is linear, p runs 0, 1/6, 1/3 and 1/2 for
                        // points 13 to 16. So p1 runs 0, 1/3, 2/3 and 1, and point 13 is not bent.
                        for (int i = 13; i <= 16; i++) {
                            float p = GeometryUtils2.inverseLerp(13, 19, i);
                            float p1 = 1 - Math.abs((p - 0.5f) * 2);
                            float notch = GeometryUtils2.lerp(ds0, ds1, p);
                            landmarks[i] = GeometryUtils2.offsetRight(landmarks[i], landmarks[4 * 4 * 2], landmarks[0], -(float) Math.sqrt(p1) * notch * jawLeft);
                        }

                    }

                    // Mirror for points 25 down to 19 against the line from 25 to 19. It then
                    // bends points 17 to 19 on the same 13..19 scale, where point 19 gets zero.
                    // Point 16 is only bent by the index 0 pass.
                    if (jawRight != 0) {
                        float[] offsets1 = new float[7];
                        float mxOffsets1 = 1e-6f;

                        for (int i = 7; i <= 13; i++) {
                            float xRightDis2 = Math.max(GeometryUtils2.signedDistanceToLine(landmarks[32 - i], landmarks[25], landmarks[19]), 0);
                            offsets1[i - 7] = xRightDis2;
                            mxOffsets1 = Math.max(mxOffsets1, xRightDis2);
                        }

                        float xLeftDis = Math.max(GeometryUtils2.signedDistanceToLine(landmarks[46], landmarks[0], landmarks[4 * 4]), 0);
                        float xRightDis = Math.max(GeometryUtils2.signedDistanceToLine(landmarks[46], landmarks[4 * 4], landmarks[4 * 4 * 2]), 0);
                        float xDistanceRef = GeometryUtils2.distance(landmarks[0], landmarks[32]) * 0.04f;

                        // The bottom clearance ratio scales this side, capped like the index 0
                        // side at half the largest clearance.
                        float ds0 = xRightDis / Math.max(Math.max(xLeftDis, xRightDis), 1e-6f) * Math.min(xDistanceRef, mxOffsets1 * 0.5f);

                        if (jawRight > 0) {
                            ds0 = ds0 * 1.6f;
                        } else {

                            ds0 = ds0 * 1.2f;
                        }
                        for (int i = 7; i <= 13; i++) {
                            int idx = 32 - i;
                            float xWeight = offsets1[i - 7] / mxOffsets1;
                            landmarks[idx] = GeometryUtils2.offsetLeft(landmarks[idx], landmarks[19], landmarks[25], xWeight * ds0 * jawRight);

                        }

                        xLeftDis = Math.max(GeometryUtils2.signedDistanceToLine(landmarks[46], landmarks[0], landmarks[4 * 4]), 0);
                        xRightDis = Math.max(GeometryUtils2.signedDistanceToLine(landmarks[46], landmarks[4 * 4], landmarks[4 * 4 * 2]), 0);
                        xDistanceRef = GeometryUtils2.distanceToLine(landmarks[4 * 4], landmarks[13], landmarks[19]) * 0.3f;

                        // The tail sizes are recomputed from the top and bottom ratios, so ds0 no
                        // longer holds the step used by the loop above.
                        ds0 = xLeftDis / Math.max(Math.max(xLeftDis, xRightDis), 1e-6f) * xDistanceRef;
                        float ds1 = xRightDis / Math.max(Math.max(xLeftDis, xRightDis), 1e-6f) * xDistanceRef;

                        for (int i = 17; i <= 19; i++) {
                            float p = GeometryUtils2.inverseLerp(13, 19, i);
                            float p1 = 1 - Math.abs((p - 0.5f) * 2);
                            float notch = GeometryUtils2.lerp(ds0, ds1, p);
                            landmarks[i] = GeometryUtils2.offsetRight(landmarks[i], landmarks[4 * 4 * 2], landmarks[0], -(float) Math.sqrt(p1) * notch * jawRight);
                        }

                    }
                    break;
            }
        }
    }

    /**
     * Maps pixels to 0..1 texture space with y flipped. In a 720×1280 image the point (360, 320)
     * becomes (0.5, 0.75).
     */
    private PointF toTextureCoord(PointF pixelPos, Size imageSize) {
        return new PointF(pixelPos.x / imageSize.getWidth(), (imageSize.getHeight() - pixelPos.y) / imageSize.getHeight());
    }

    /**
     * Maps pixels to -1..1 about the image centre with y pointing up. In a 720×1280 image, (360,
     * 320) becomes (0, 0.5) and the top-left corner becomes (-1, 1).
     */
    private PointF toNormalizedCoord(PointF pixelPos, Size imageSize) {
        float centerX = imageSize.getWidth() / 2f;
        float centerY = imageSize.getHeight() / 2f;

        return new PointF((pixelPos.x - centerX) / centerX, (centerY - pixelPos.y) / centerY);
    }

    /**
     * Reshapes landmarks in place and refreshes normalizedCoords. It needs an earlier setLandmarks
     * call for imageSize and the output arrays. Repeated calls compound, because nothing here
     * restores the detected points; calling setLandmarks again resets them.
     */
    public void applyReshape() {
        if (landmarks == null || landmarks.length <= 0) {
            return;
        }

        // The order is fixed: features first, then contour, then the mode pass. Each reads the
        // positions the previous ones produced.
        reshapeFacialFeatures(landmarks);

        reshapeContour(landmarks);

        reshapeByMode(landmarks);

        {
            // i++ * 2 writes x at the old i * 2. With the incremented i, i * 2 - 1 is the old i *
            // 2 + 1, so the first point fills slots 0 and 1.
            int i = 0;

            for (PointF pt : landmarks) {
                PointF nt = toNormalizedCoord(pt, imageSize);
                normalizedCoords[i++ * 2] = nt.x;
                normalizedCoords[i * 2 - 1] = nt.y;
            }
        }
    }

    /**
     * Keeps a reference to the caller's array, so later changes the caller makes to it are visible
     * through triangleIndices.
     */
    public void setTriangles(short[] indices, int triangleCount) {
        this.triangleIndices = indices;
        this.triangleCount = triangleCount;
    }


    /**
     * 读取像素坐标的关键点，并计算对应的归一化坐标与纹理坐标
     */
    public void setLandmarks(float[] rawPoints, FaceData faceData) {
        // Output arrays are allocated only on the first call, sized to rawPoints.length. Later
        // calls must not pass more values than the first.
        if (normalizedCoords == null) {
            normalizedCoords = new float[rawPoints.length];
        }
        if (textureCoords == null) {
            textureCoords = new float[rawPoints.length];
        }
        // imageSize is replaced on every call, so both conversions below use the dimensions of
        // this call's FaceData.
        imageSize = new Size(faceData.imageWidth, faceData.imageHeight);
        this.faceRadian = faceData.faceRadian;

        // A fresh array of new PointF objects replaces any reshaped points from earlier calls.
        // Integer division drops an odd trailing value in rawPoints.
        landmarks = new PointF[rawPoints.length / 2];
        for (int i = 0; i < rawPoints.length / 2; i++) {
            float x = rawPoints[i * 2];
            float y = rawPoints[i * 2 + 1];

            PointF rawPoint = new PointF(x, y);
            landmarks[i] = rawPoint;

            // Both coordinate sets are computed from the unmoved point, and this is the only place
            // textureCoords are written.
            PointF nt = toNormalizedCoord(rawPoint, imageSize);
            PointF tt = toTextureCoord(rawPoint, imageSize);
            normalizedCoords[i * 2] = nt.x;
            normalizedCoords[i * 2 + 1] = nt.y;
            textureCoords[i * 2] = tt.x;
            textureCoords[i * 2 + 1] = tt.y;
        }
    }

}
