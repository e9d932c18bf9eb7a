/*
 * Warps a face region with an OpenGL triangle mesh. setLandmarks normalizes 106 landmark pairs and
 * keeps the image size, and setIntensity sets the strength. prepareBuffers then turns a smoothed
 * face curve into three half-ellipse rings plus the four image corners. Texture coordinates keep
 * every vertex at its original place, while positions move only the middle ring, so the image is
 * stretched between pinned rings. setLandmarks must run before prepareBuffers, which reads
 * imageSize.
 */
package app.reshape.mask;

import app.beauty4.FaceCurves;
import app.face3.BaseGlFilter;

import android.graphics.PointF;
import android.util.Size;

import java.nio.IntBuffer;
import java.util.ArrayList;
import java.util.List;

import app.util6.Assertions;
import app.util6.BufferUtil;
import app.util6.GeometryUtils;

public class FaceReshapeMask extends BaseGlFilter {
    /**
     * Vertex indices for the mesh. They assume the vertex order outer ring, middle ring, inner
     * ring, corners built in prepareBuffers, and their count is checked there.
     */
    private static final int[] TRIANGLE_INDICES = {111, 112, 113, 112, 113, 114, 0, 1, 37, 1, 37, 38, 37, 38, 74, 38, 74, 75, 1, 2, 38, 2, 38, 39, 38, 39, 75, 39, 75, 76, 2, 3, 39, 3, 39, 40, 39, 40, 76, 40, 76, 77, 3, 4, 40, 4, 40, 41, 40, 41, 77, 41, 77, 78, 4, 5, 41, 5, 41, 42, 41, 42, 78, 42, 78, 79, 5, 6, 42, 6, 42, 43, 42, 43, 79, 43, 79, 80, 6, 7, 43, 7, 43, 44, 43, 44, 80, 44, 80, 81, 7, 8, 44, 8, 44, 45, 44, 45, 81, 45, 81, 82, 8, 9, 45, 9, 45, 46, 45, 46, 82, 46, 82, 83, 9, 10, 46, 10, 46, 47, 46, 47, 83, 47, 83, 84, 10, 11, 47, 11, 47, 48, 47, 48, 84, 48, 84, 85, 11, 12, 48, 12, 48, 49, 48, 49, 85, 49, 85, 86, 12, 13, 49, 13, 49, 50, 49, 50, 86, 50, 86, 87, 13, 14, 50, 14, 50, 51, 50, 51, 87, 51, 87, 88, 14, 15, 51, 15, 51, 52, 51, 52, 88, 52, 88, 89, 15, 16, 52, 16, 52, 53, 52, 53, 89, 53, 89, 90, 16, 17, 53, 17, 53, 54, 53, 54, 90, 54, 90, 91, 17, 18, 54, 18, 54, 55, 54, 55, 91, 55, 91, 92, 18, 19, 55, 19, 55, 56, 55, 56, 92, 56, 92, 93, 19, 20, 56, 20, 56, 57, 56, 57, 93, 57, 93, 94, 20, 21, 57, 21, 57, 58, 57, 58, 94, 58, 94, 95, 21, 22, 58, 22, 58, 59, 58, 59, 95, 59, 95, 96, 22, 23, 59, 23, 59, 60, 59, 60, 96, 60, 96, 97, 23, 24, 60, 24, 60, 61, 60, 61, 97, 61, 97, 98, 24, 25, 61, 25, 61, 62, 61, 62, 98, 62, 98, 99, 25, 26, 62, 26, 62, 63, 62, 63, 99, 63, 99, 100, 26, 27, 63, 27, 63, 64, 63, 64, 100, 64, 100, 101, 27, 28, 64, 28, 64, 65, 64, 65, 101, 65, 101, 102, 28, 29, 65, 29, 65, 66, 65, 66, 102, 66, 102, 103, 29, 30, 66, 30, 66, 67, 66, 67, 103, 67, 103, 104, 30, 31, 67, 31, 67, 68, 67, 68, 104, 68, 104, 105, 31, 32, 68, 32, 68, 69, 68, 69, 105, 69, 105, 106, 32, 33, 69, 33, 69, 70, 69, 70, 106, 70, 106, 107, 33, 34, 70, 34, 70, 71, 70, 71, 107, 71, 107, 108, 34, 35, 71, 35, 71, 72, 71, 72, 108, 72, 108, 109, 35, 36, 72, 36, 72, 73, 72, 73, 109, 73, 109, 110};
    /**
     * Holds 106 x,y pairs, each divided by the image width or height.
     */
    private final float[] normalizedLandmarks = new float[212];
    private float intensity;
    private float[] rawLandmarks;
    private Size imageSize;

    @Override
    protected void prepareBuffers() {
        // Intensity above 0.5 gives ratio 0.88 and ratio2 1.84; otherwise they are 1.0 and 2.0.
        // ratio is passed as yRatio, so it damps how far the larger rings grow.
        float x = intensity > 0.5 ? 0.38f : 0.5f;
        float ratio = x + 0.5f;
        float ratio2 = 1.5f + (intensity > 0.5 ? 0.34f : 0.5f);

        List<PointF> curve = FaceCurves.buildSmoothCurve(normalizedLandmarks, imageSize.getWidth(), imageSize.getHeight());
        PointF p0 = curve.get(0);
        PointF p1 = curve.get(curve.size() - 1);
        // The curve's end points fix the ellipse axis. Factor 1.0 gives outerOval the base axes.
        // midOval and innerOval add (factor-1) x height x ratio to each axis, so innerOval is the
        // widest ring.
        List<PointF> outerOval = EllipsePointUtils.buildFaceOval(p0, p1, 1.0f, ratio);
        List<PointF> midOval = EllipsePointUtils.buildFaceOval(p0, p1, 1.5f, ratio);
        List<PointF> innerOval = EllipsePointUtils.buildFaceOval(p0, p1, ratio2, ratio);
        if (outerOval.size() != 0) {
            // Repeats the last point until the index check below sees 37 points. An empty list
            // stays empty.
            while (outerOval.size() < 37) {
                // 补齐
                outerOval.add(outerOval.get(outerOval.size() - 1));
            }
        }

        List<PointF> bigOvalEffect = new ArrayList<>(midOval.size());
        float maxDistance = (midOval.size() - 1) / 2f;
        // effect maps intensity 0..1 to -1..1 and is weighted unevenly. Intensity 1 gives 0.7,
        // intensity 0 gives -0.3, and 0.5 gives 0, which leaves the middle ring unmoved.
        float effect = intensity * 2f - 1f;
        float effectFull = effect * (effect < 0 ? 0.3f : 0.7f);
        for (int i = 0; i < midOval.size(); i++) {
            PointF bigPoint = midOval.get(i);
            PointF tempPoint = new PointF(innerOval.get(i).x - bigPoint.x, innerOval.get(i).y - bigPoint.y);
            // weight rises linearly from 0 at both ends to 1 at the middle index. With 37 points
            // maxDistance is 18, so i=0 gives 0 and i=18 gives 1.
            float weight = 1f - Math.abs(i - maxDistance) / maxDistance;
            double fDistance;
            if (i >= 4 && i < 33) {
                // 中间段使用平方根
                fDistance = Math.sqrt(weight);
            } else {
                // 两端使用反正切曲线
                fDistance = ((Math.atan((weight - 0.1667) * 6) * 2 / 3 + 0.5) / 1.2 + 0.0197) / 1.1994;
            }
            float scale = effectFull * 0.5f * (float) fDistance;
            // Each middle-ring point moves along the line to its innerOval partner. At intensity 1
            // the peak move is 0.35 of that gap, and a negative scale moves the point the other
            // way.
            PointF p = GeometryUtils.addPoints(bigPoint, GeometryUtils.scalePoint(tempPoint, scale));
            bigOvalEffect.add(p);
        }
        int width = imageSize.getWidth();
        int height = imageSize.getHeight();

        List<PointF> corners = new ArrayList<>();  // 添加顶点
        corners.add(new PointF(0, 0));
        corners.add(new PointF(width, 0));
        corners.add(new PointF(0, height));
        corners.add(new PointF(width, height));

        List<PointF> originTexPoints = new ArrayList<>();
        originTexPoints.addAll(outerOval);
        originTexPoints.addAll(midOval);
        originTexPoints.addAll(innerOval);
        originTexPoints.addAll(corners);

        List<PointF> keyPoints = new ArrayList<>();
        keyPoints.addAll(outerOval);
        keyPoints.addAll(bigOvalEffect);
        keyPoints.addAll(innerOval);
        keyPoints.addAll(corners);

        // Both lists share one vertex order, so vertex k samples the texture at its original spot
        // and is drawn at its moved spot. The corners are identical in both lists, so they stay
        // put.
        texCoordBuffer = BufferUtil.toFloatBuffer(originTexPoints, width, height, true);
        positionBuffer = BufferUtil.toFloatBuffer(keyPoints, width, height, true);

        // With 37 outer points the table must hold 36 x 12 + 6 = 438 indices. Any other count
        // fails the assertion.
        int correctSize = (outerOval.size() - 1) * 12 + 6;
        Assertions.assertTrueMsg(correctSize == TRIANGLE_INDICES.length, "需更新顶点坐标数据  " + correctSize + "  " + TRIANGLE_INDICES.length);
        indexBuffer = IntBuffer.wrap(TRIANGLE_INDICES);
    }

    public boolean isIntensityLow() {
        // True unless intensity is within epsilon of 0.5, the value at which the mesh does not
        // move.
        return !GeometryUtils.FloatCompare.equalsEpsilon(intensity, 0.5f);
    }

    public void setLandmarks(float[] landmarks, Size size) {
        Assertions.assertTrue(landmarks != null && landmarks.length >= 212);
        Assertions.assertTrue(size != null && size.getWidth() > 0 && size.getHeight() > 0);
        // The array reference is kept as passed, and only its first 212 values are read.
        rawLandmarks = landmarks;
        imageSize = size;
        for (int i = 0; i < 106; i++) {
            normalizedLandmarks[i * 2] = rawLandmarks[i * 2] / size.getWidth();
            normalizedLandmarks[i * 2 + 1] = rawLandmarks[i * 2 + 1] / size.getHeight();
        }
    }

    public void setIntensity(float intensity) {
        this.intensity = intensity;
    }

}
