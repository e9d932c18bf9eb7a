/*
 * Warps the area around landmarks 84 to 95 by drawing a ring-shaped triangle mesh whose vertices
 * move while its texture coordinates stay put. The hull of those landmarks is simplified and
 * resampled, four outward rings are added, and the Triangle library triangulates the whole set.
 * Texture coordinates come from the triangulated positions. The inner rings are then shifted by
 * falling fractions of a translation and pulled toward their centre, while the outermost ring
 * stays fixed so the warp fades out at the mesh edge. The mesh is drawn over the texture produced
 * by a lazily created SideFaceProgram.
 */
package face.sideface;

import static android.opengl.GLES20.*;

import com.prilaren.jni.triangle.TriangleUtil;
import com.prilaren.jni.triangle.TriangulateIO;

import java.nio.FloatBuffer;
import java.util.ArrayList;
import java.util.List;

import app.gl4.RenderContext;
import app.gl4.Texture;
import app.gl6.GlUtil;
import app.util6.Vector2D;

import org.opencv.core.MatOfInt;
import org.opencv.core.MatOfPoint;
import org.opencv.core.MatOfPoint2f;
import org.opencv.core.Point;
import org.opencv.imgproc.Imgproc;

public class TriangleMeshEffect extends SideFaceEffect {
    private int programId = -1;
    private FloatBuffer positionBuffer, texCoordBuffer;
    private int positionLoc, texCoordLoc, textureLoc;
    private SideFaceProgram helper;

    public TriangleMeshEffect() {
        programId = GlUtil.createProgram(GlUtil.loadShaderFromAsset(shaderPath + "passthrough.vsh"), GlUtil.loadShaderFromAsset(shaderPath + "passthrough.fsh"));
        initLocations();
    }

    private void initLocations() {
        positionLoc = glGetAttribLocation(programId, "position");
        texCoordLoc = glGetAttribLocation(programId, "inputTextureCoordinate");
        textureLoc = glGetAttribLocation(programId, "inputImageTexture");
    }

    private FloatBuffer createTexCoordBuffer(float[] coords) {
        texCoordBuffer = glbuffer.GlUtil.createFloatBuffer(coords);
        return texCoordBuffer;
    }

    private FloatBuffer createPositionBuffer(float[] positions) {
        positionBuffer = glbuffer.GlUtil.createFloatBuffer(positions);
        return positionBuffer;
    }

    @Override
    protected Texture renderFrame(Texture input, RenderContext context, int frameIndex) {
        // unitTranslationDistance is 0.38 of the distance between landmarks 49 and 87, which gives
        // 38 px for a 100 px distance. It is passed to withLength with the direction (-params[0],
        // params[1]), whose x sign is opposite to the raw parameter.
        float unitTranslationDistance = 0.38f * Vector2D.distanceBetweenVectors(getPointVector(49), getPointVector(87));
        Vector2D translation = Vector2D.withLength(new Vector2D(-params[0], params[1]), unitTranslationDistance);
        Vector2D leftVec = getPointVector(49).subtract(getPointVector(87));
        Vector2D rightVec = getPointVector(46).subtract(getPointVector(87));

        // Summing the unit vectors from landmark 87 toward 49 and toward 46, then renormalizing,
        // gives a direction between the two. 0.15 of the landmark distance along it is added (15
        // px in the example), and the total is then scaled by strength.
        Vector2D translationDirection = leftVec.normalized().add(rightVec.normalized()).normalized();
        Vector2D temp = translationDirection.scaled(0.15f * Vector2D.distanceBetweenVectors(getPointVector(49), getPointVector(87)));

        translation = translation
                .add(temp)
                .scaled(strength);

        // This is the ring spacing: each outward ring lies another 0.35 of the same landmark
        // distance beyond the previous one.
        float scaleDistance = 0.35f * getPointVector(49).distanceFrom(getPointVector(87));
        List<Vector2D> points1 = new ArrayList<>(), points2;
        List<org.opencv.core.Point> contours90to101 = new ArrayList<>();
        // Collects the twelve landmarks 84 through 95 inclusive, in pixels.
        for (int i = 84; i <= 95; i++) {
            contours90to101.add(getPoint(i));
        }
        MatOfInt convexHullIndices = new MatOfInt();
        // convexHull fills in indices into contours90to101 in hull order, and the loop below maps
        // them back to points.
        Imgproc.convexHull(new MatOfPoint(contours90to101.toArray(new org.opencv.core.Point[0])), convexHullIndices);
        List<org.opencv.core.Point> convexHullPoints = new ArrayList<>();
        int[] indices = convexHullIndices.toArray();
        for (int index : indices) {
            convexHullPoints.add(contours90to101.get(index));
        }
        MatOfPoint2f convexHullPoints2f = new MatOfPoint2f(
                convexHullPoints.toArray(new org.opencv.core.Point[0]));

        MatOfPoint2f approxCurve = new MatOfPoint2f();
        double epsilon = 1;
        // A closed Douglas-Peucker pass with a 1 pixel tolerance drops hull vertices that barely
        // bend the outline.
        Imgproc.approxPolyDP(convexHullPoints2f, approxCurve, epsilon, true);
        org.opencv.core.Point[] approxPoints = approxCurve.toArray();
        List<Vector2D> approxPointsList = new ArrayList<>();
        for (int i = 0; i < approxPoints.length; i++) {
            org.opencv.core.Point p = approxPoints[i];
            approxPointsList.add(new Vector2D((float) p.x, (float) p.y));
        }
        // sideLen is the closed perimeter divided by 16, the target spacing for resampling.
        int sideCount = 16;
        float sideLen = 0;
        for (int i = 0; i < approxPointsList.size(); i++) {
            sideLen += approxPointsList.get(i).distanceFrom(approxPointsList.get((i + 1) % approxPointsList.size()));
        }
        sideLen /= sideCount;

        for (int i = 0; i < approxPointsList.size(); i++) {
            Vector2D point = approxPointsList.get(i);
            Vector2D nextPoint = approxPointsList.get((i + 1) % approxPointsList.size());
            // Each edge gets ceil(edge/sideLen) minus one inserted points. An edge of 2.5 sideLen
            // gets 2 points at t = 1/3 and 2/3, while an edge no longer than sideLen gets none and
            // keeps only its starting vertex.
            int numSteps = (int) Math.ceil(point.distanceFrom(nextPoint) / sideLen);
            numSteps--;
            points1.add(point);
            for (int j = 0; j < numSteps; j++) {
                points1.add(Vector2D.lerp(point, nextPoint, (float) (j + 1) / (float) (numSteps + 1)));
            }
        }
        // 生成curve1、curve2、curve3、curve4
        points2 = new ArrayList<>(points1);
        List<Vector2D> curve1 = offsetPoints(points1, scaleDistance);
        List<Vector2D> curve2 = offsetPoints(points1, 2 * scaleDistance);
        List<Vector2D> curve3 = offsetPoints(points1, 3 * scaleDistance);
        List<Vector2D> curve4 = offsetPoints(points1, 4 * scaleDistance);
        points2.addAll(curve1);
        points2.addAll(curve2);
        points2.addAll(curve3);
        points2.addAll(curve4);

        // 2. 使用 Triangle 库进行三角剖分
        TriangulateIO in = new TriangulateIO();
        in.pointlist = new float[points2.size() * 2];
        in.numberofpoints = points2.size();

        for (int i = 0; i < in.numberofpoints; i++) {
            in.pointlist[i * 2] = points2.get(i).coordX;
            in.pointlist[i * 2 + 1] = points2.get(i).coordY;
        }

        TriangulateIO out = new TriangulateIO();
        // The loops below read vertex indices from out.trianglelist but take moved positions from
        // points2, so they rely on the output keeping the input points at the same indices.
        TriangleUtil.triangulate(in, out);

        // 3. 计算纹理坐标
        float[] texCoords = new float[out.numberoftriangles * 6];
        for (int i = 0; i < out.numberoftriangles; i++) {
            int baseIdx = i * 3;
            int v1 = out.trianglelist[baseIdx];
            int v2 = out.trianglelist[baseIdx + 1];
            int v3 = out.trianglelist[baseIdx + 2];

            float originalX1 = out.pointlist[v1 * 2];
            float originalY1 = out.pointlist[v1 * 2 + 1];
            float originalX2 = out.pointlist[v2 * 2];
            float originalY2 = out.pointlist[v2 * 2 + 1];
            float originalX3 = out.pointlist[v3 * 2];
            float originalY3 = out.pointlist[v3 * 2 + 1];

            // Texture coordinates are the undisplaced pixel positions divided by the frame size,
            // so each vertex samples the spot it started from.
            float u1 = originalX1 / width, v1_coord = originalY1 / height;
            float u2 = originalX2 / width, v2_coord = originalY2 / height;
            float u3 = originalX3 / width, v3_coord = originalY3 / height;

            texCoords[i * 6] = u1;
            texCoords[i * 6 + 1] = v1_coord;
            texCoords[i * 6 + 2] = u2;
            texCoords[i * 6 + 3] = v2_coord;
            texCoords[i * 6 + 4] = u3;
            texCoords[i * 6 + 5] = v3_coord;
        }
        // 原始轮廓点向 translation 平移
        for (int i = 0; i < points1.size(); i++) {
            points2.set(i, points2.get(i).add(translation));
        }
        // curve1 向 (translation * 0.75f) 平移
        for (int i = points1.size(); i < points1.size() + curve1.size(); i++) {
            points2.set(i, points2.get(i).add(translation.scaled(0.75f)));
        }
        // curve2 向 (translation * 0.5) 平移
        for (int i = points1.size() + curve1.size(); i < points1.size() + curve1.size() + curve2.size(); i++) {
            points2.set(i, points2.get(i).add(translation.scaled(0.5f)));
        }
        // curve3 向 (translation * 0.25) 平移
        for (int i = points1.size() + curve1.size() + curve2.size(); i < points1.size() + curve1.size() + curve2.size() + curve3.size(); i++) {
            points2.set(i, points2.get(i).add(translation.scaled(0.25f)));
        }


        // 计算原始轮廓点的几何中心
        Vector2D center = new Vector2D();
        // The centre is the mean of the already shifted inner points, so the shrink below pulls
        // toward the moved outline.
        for (int i = 0; i < points1.size(); i++) {
            center = center.add(points2.get(i).scaled(1.0f / points1.size()));
        }

        // ---------------- 对原始轮廓点集进行核心化处理 ----------------
        // 对其中的每个点，将其向中心插值（缩进）
        for (int i = 0; i < points1.size(); i++) {
            // 计算收缩因子：工具强度越大，收缩越明显
            float shrinkFactor = Math.max(0, strength * 0.1f);
            // 利用 Vector2D.lerp 对点进行向中心插值
            points2.set(i, Vector2D.lerp(center, points2.get(i), 1.0f - shrinkFactor));
        }

        // ---------------- 对 curve1 点集进行核心化处理 ----------------
        for (int i = points1.size(); i < points1.size() + curve1.size(); i++) {
            // The shrink factor is 0.1*strength for the inner outline and 0.075, 0.05 and 0.025
            // times strength for curve1 to curve3. With strength 1, a curve1 point moves 7.5% of
            // the way to the centre. Math.max keeps a negative strength from pushing points
            // outward.
            float shrinkFactor = Math.max(0, strength * 0.1f * 0.75f);
            points2.set(i, Vector2D.lerp(center, points2.get(i), 1.0f - shrinkFactor));
        }

        // ---------------- 对 curve2 点集进行核心化处理 ----------------
        for (int i = points1.size() + curve1.size(); i < points1.size() + curve1.size() + curve2.size(); i++) {
            float shrinkFactor = Math.max(0, strength * 0.1f * 0.5f);
            points2.set(i, Vector2D.lerp(center, points2.get(i), 1.0f - shrinkFactor));
        }
        for (int i = points1.size() + curve1.size() + curve2.size(); i < points1.size() + curve1.size() + curve2.size() + curve3.size(); i++) {
            float shrinkFactor = Math.max(0, strength * 0.1f * 0.25f);
            points2.set(i, Vector2D.lerp(center, points2.get(i), 1.0f - shrinkFactor));
        }


        // 4. 计算顶点坐标（OpenGL坐标系）
        float[] vertices = new float[out.numberoftriangles * 6];
        // Pixel positions map to clip space as x/width*2-1, so x = width/2 gives 0. y is mapped
        // the same way as in the texture coordinates, with no flip.
        for (int i = 0; i < out.numberoftriangles; i++) {
            int baseIdx = i * 3;
            int v1 = out.trianglelist[baseIdx];
            int v2 = out.trianglelist[baseIdx + 1];
            int v3 = out.trianglelist[baseIdx + 2];

            float x1 = points2.get(v1).coordX, y1 = points2.get(v1).coordY;
            float x2 = points2.get(v2).coordX, y2 = points2.get(v2).coordY;
            float x3 = points2.get(v3).coordX, y3 = points2.get(v3).coordY;
            // 直接将点坐标映射到OpenGL坐标系
            float glX1 = (x1 / width) * 2.0f - 1.0f;
            float glY1 = (y1 / height) * 2.0f - 1.0f;
            float glX2 = (x2 / width) * 2.0f - 1.0f;
            float glY2 = (y2 / height) * 2.0f - 1.0f;
            float glX3 = (x3 / width) * 2.0f - 1.0f;
            float glY3 = (y3 / height) * 2.0f - 1.0f;

            vertices[i * 6] = glX1;
            vertices[i * 6 + 1] = glY1;
            vertices[i * 6 + 2] = glX2;
            vertices[i * 6 + 3] = glY2;
            vertices[i * 6 + 4] = glX3;
            vertices[i * 6 + 5] = glY3;
        }

        // The helper is built on first use and reused across frames until release frees it.
        if (helper == null) {
            helper = new SideFaceProgram();
        }
        // The mesh is drawn into the helper's output without clearing, so pixels outside the mesh
        // keep what helper.render wrote.
        Texture output = helper.render(input, context);
        context.bindTarget(output);
        glUseProgram(programId);

        // Each frame allocates fresh buffers and stores them in the fields, and a stride of 0
        // means tightly packed pairs.
        glVertexAttribPointer(positionLoc, 2, GL_FLOAT, false, 0, createPositionBuffer(vertices));
        glEnableVertexAttribArray(positionLoc);

        glVertexAttribPointer(texCoordLoc, 2, GL_FLOAT, false, 0, createTexCoordBuffer(texCoords));
        glEnableVertexAttribArray(texCoordLoc);

        glActiveTexture(GL_TEXTURE0);
        glBindTexture(input.getTarget(), input.getId());
        glUniform1i(textureLoc, 0);

        // Draws three non-indexed vertices per triangle, matching the 6 floats per triangle
        // written above.
        glDrawArrays(GL_TRIANGLES, 0, out.numberoftriangles * 3);


        glUseProgram(0);
        context.unbind();
        return output;
    }

    /**
     * Pushes each point away from the centroid of the list by a fixed distance. A lerp with t = 1
     * + distance/r places it at r + distance, so a point 50 px out with distance 20 lands 70 px
     * out along the same ray.
     */
    private List<Vector2D> offsetPoints(List<Vector2D> points, float distance) {
        Vector2D center = new Vector2D(0, 0);
        for (int i = 0; i < points.size(); i++) {
            center = center.add(points.get(i).scaled(1.0f / points.size()));
        }
        List<Vector2D> offsetPoints = new ArrayList<>();
        for (int i = 0; i < points.size(); i++) {
            Vector2D point = points.get(i);
            float scale = distance / point.distanceFrom(center);
            offsetPoints.add(Vector2D.lerp(center, point, scale + 1.0f));
        }
        return offsetPoints;
    }

    /**
     * Frees the helper and the program and resets both, so a repeated call does nothing further.
     */
    public void release() {
        if (helper != null) {
            helper.release();
            helper = null;
        }
        if (programId != -1) {
            glDeleteProgram(programId);
            programId = -1;
        }
    }
}
