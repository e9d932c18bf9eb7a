/*
 * Draws a texture through a triangle mesh built around a face-landmark contour, shifting parts of
 * the inner vertex ring along the direction from the contour center toward landmark 43. draw
 * creates the shader program on first use, binds the texture with nearest filtering, rebuilds
 * every buffer from the current landmarks and two strengths, then issues one indexed draw. Texture
 * coordinates come from the mesh at zero strength and positions from the mesh at the current
 * strengths, so unmoved vertices sample the image where they sit. setFaceData must precede draw,
 * and release discards the program so the next draw recreates it.
 */
package app.face4;

import android.graphics.PointF;
import android.opengl.GLES20;
import android.util.Size;

import java.nio.FloatBuffer;
import java.nio.ShortBuffer;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import app.gl4.ShaderProgram;
import app.gl4.Texture;

import app.gl6.GlUtil;
import com.welnolix.perfectme.R;

import app.gl7.ShaderSource;

import app.util6.Assertions;
import app.util6.BufferUtil;
import app.util6.GeometryUtils;

import static android.opengl.GLES20.GL_COLOR_BUFFER_BIT;
import static android.opengl.GLES20.GL_FLOAT;
import static android.opengl.GLES20.GL_TEXTURE_2D;
import static android.opengl.GLES20.GL_TRIANGLES;
import static android.opengl.GLES20.GL_UNSIGNED_SHORT;
import static android.opengl.GLES20.glClear;
import static android.opengl.GLES20.glClearColor;
import static android.opengl.GLES20.glDrawElements;
import static android.opengl.GLES20.glEnableVertexAttribArray;
import static android.opengl.GLES20.glTexParameterf;
import static android.opengl.GLES20.glTexParameteri;
import static android.opengl.GLES20.glVertexAttribPointer;
import static app.util6.GeometryUtils.addPoints;
import static app.util6.GeometryUtils.halfAngleDirection;
import static app.util6.GeometryUtils.lerpPoint;
import static app.util6.GeometryUtils.nearlyEqual;
import static app.util6.GeometryUtils.normalizePoint;
import static app.util6.GeometryUtils.scalePoint;
import static app.util6.GeometryUtils2.subtract;

public class EyeWarpFilter {
    private static final String vertexShader = "attribute vec4 position;\n" +
            "attribute vec4 inputTextureCoordinate;\n" +
            "\n" +
            "varying vec2 textureCoordinate;\n" +
            "\n" +
            "void main()\n" +
            "{\n" +
            "    gl_Position = position;\n" +
            "    textureCoordinate = inputTextureCoordinate.xy;\n" +
            "}";

    private static final String fragmentShader = "varying highp vec2 textureCoordinate;\n" +
            "uniform sampler2D inputImageTexture;\n" +
            "void main() {\n" +
            "    gl_FragColor = texture2D(inputImageTexture, textureCoordinate);\n" +
            "}\n";

    /**
     * Created on first draw by initProgram and deleted by release.
     */
    private ShaderProgram program;
    /**
     * Rebuilt on every draw by prepareBuffers from the warped mesh.
     */
    private FloatBuffer positionBuffer;
    /**
     * Rebuilt on every draw from the zero-strength mesh.
     */
    private FloatBuffer texCoordBuffer;
    private ShortBuffer indexBuffer;

    /**
     * Slider value stored as given; 0.5 is neutral, and prepareBuffers maps 0..1 to -1..1 before
     * it scales the drift of inner vertices 0 to 3.
     */
    private float verticalStrength;
    /**
     * Same mapping as verticalStrength; it drives the drift of inner vertices 5 to 8.
     */
    private float horizontalStrength;
    private Size size;
    /**
     * Interleaved x,y pairs read by getLandmark, kept by reference from setFaceData.
     */
    private float[] landmarks;

    private PointF getLandmark(int index) {
        float x = landmarks[index * 2];
        float y = landmarks[index * 2 + 1];
        return new PointF(x, y);
    }

    // Mesh triangles; the first two span the whole image through its four corner vertices.
    private final static short[] INDICES = new short[]{
            20, 21, 22,
            21, 22, 23,
            0, 1, 2,
            0, 2, 3,
            0, 3, 4,
            0, 4, 5,
            0, 5, 6,
            0, 6, 7,
            0, 7, 8,
            0, 8, 9,
            10, 1, 11,
            1, 11, 2,
            11, 2, 12,
            2, 12, 3,
            12, 3, 13,
            3, 13, 4,
            13, 4, 14,
            4, 14, 5,
            5, 14, 6,
            14, 6, 15,
            6, 15, 7,
            15, 7, 16,
            7, 16, 8,
            16, 8, 17,
            8, 17, 9,
            17, 9, 18,
            19, 10, 1,
            19, 1, 0,
            19, 0, 9,
            19, 9, 18
    };

    /**
     * Returns 24 points in the order INDICES uses: 0 the center, 1 to 9 the inner ring, 10 to 18
     * the outer ring, 19 landmark 43 itself, and 20 to 23 the image corners.
     */
    private List computeWarpedPoints(float currentVerticalStrength, float currentHorizontalStrength) {
        PointF rightEye2 = getLandmark(43);

        PointF leftEyeFlash = getLandmark(80);
        PointF rightEyeFlash = getLandmark(82);

        PointF chin = getLandmark(47);
        PointF leftCheek = getLandmark(48);
        PointF bottomFace = getLandmark(49);
        PointF rightCheek = getLandmark(50);
        PointF jaw = getLandmark(51);

        PointF rightEye3 = getLandmark(83);
        PointF leftEye3 = getLandmark(81);

        // All ring offsets are multiples of this signed distance from landmark 49 to the line
        // through landmarks 86 and 88.
        float rawRadius = GeometryUtils.signedDistanceToLine(bottomFace, getLandmark(86), getLandmark(88));

        PointF[] leftEyeArray = new PointF[]{leftEyeFlash, rightEyeFlash, chin, leftCheek, bottomFace, rightCheek, jaw, rightEye3, leftEye3};
        // The center is the plain average of landmarks 80, 82, 83 and 81, not a landmark itself,
        // so it shifts if any of them shifts.
        float centerX = (leftEyeFlash.x + rightEyeFlash.x+rightEye3.x+leftEye3.x) / 4.0f;
        float centerY = (leftEyeFlash.y + rightEyeFlash.y+rightEye3.y+leftEye3.y) / 4.0f;

        PointF center = new PointF(centerX, centerY);
        PointF[] start = new PointF[9];
        PointF[] end = new PointF[9];
        // The two end contour points have only one neighbour inside the array, so they are offset
        // relative to center rather than by a bisector.
        start[0] = GeometryUtils.moveTowardsDistance(leftEyeArray[0], center, -0.1f * rawRadius);
        end[0] = GeometryUtils.moveTowardsDistance(leftEyeArray[0], center, -0.8f * rawRadius);
        start[8] = GeometryUtils.moveTowardsDistance(leftEyeArray[8], center, -0.1f * rawRadius);
        end[8] = GeometryUtils.moveTowardsDistance(leftEyeArray[8], center, -0.8f * rawRadius);
        // Interior points 1 to 7 are pushed along the bisector of their two contour edges, scaled
        // by -0.1 and -0.8 of rawRadius, which follows the local bend of the contour.
        for (int i = 1; i < 8; i++) {
            PointF vertexBisectVector = computeBisector(leftEyeArray[i], leftEyeArray[i - 1], leftEyeArray[i + 1]);
            PointF ringStart = GeometryUtils.addPoints(leftEyeArray[i], GeometryUtils.scalePoint(vertexBisectVector, -0.1f * rawRadius));
            PointF ringEnd = GeometryUtils.addPoints(leftEyeArray[i], GeometryUtils.scalePoint(vertexBisectVector, -0.8f * rawRadius));
            start[i] = ringStart;
            end[i] = ringEnd;
        }


        // Skipped when both strengths are zero, which is how the first call from prepareBuffers
        // yields the reference mesh.
        if (currentVerticalStrength != 0 || currentHorizontalStrength != 0) {

            // The drift cap is the smaller of 7.5% of the center-to-landmark-43 distance and an
            // eighth of rawRadius; e.g. 80 px and rawRadius 40 give min(6, 5) = 5 px.
            float maxEyeDrift = Math.min(GeometryUtils.distance(center,rightEye2) * 0.075f, rawRadius * 0.125f);
            // Both drifts point along the unit vector from center toward landmark 43 and differ
            // only in which strength scales them; vertical 1 and horizontal -1 give +5 and -5 px
            // in the example above.
            PointF topDrift = scalePoint(normalizePoint(subtract(rightEye2, center)), maxEyeDrift * currentVerticalStrength);
            PointF bottomDrift = scalePoint(normalizePoint(subtract(rightEye2, center)), maxEyeDrift * currentHorizontalStrength);
            // The center moves by the average of the two drifts, so opposite strengths cancel out
            // for it.
            center = addPoints(center, lerpPoint(topDrift, bottomDrift, 0.5f));

            // Inner vertices 0 to 3 take the vertical drift, 5 to 8 the horizontal one, and the
            // middle vertex 4 their average, so the ring bends smoothly between the two halves;
            // the outer ring, vertex 19 and the corners never move.
            for(int location = 0;location<4;location++){
                start[location] = addPoints(start[location], topDrift);
            }
            for(int location = 5;location<9;location++){
                start[location] = addPoints(start[location], bottomDrift);
            }
            start[4] = addPoints(start[4], lerpPoint(topDrift, bottomDrift, 0.5f));
        }

        List vertexIndices = new ArrayList();
        vertexIndices.add(center);
        vertexIndices.addAll(Arrays.asList(start));
        vertexIndices.addAll(Arrays.asList(end));
        vertexIndices.add(rightEye2);
        // Corner points are equal in both meshes, so the corner quad maps the image unchanged.
        vertexIndices.addAll(Arrays.asList(new PointF(0, 0),new PointF(size.getWidth(), 0),new PointF(0, size.getHeight()),new PointF(size.getWidth(), size.getHeight())));

        return vertexIndices;
    }

    // Direction halfway between the edges from a contour point to its two neighbours.
    private PointF computeBisector(PointF center, PointF previous, PointF next) {
        PointF vectorToPrevious = subtract(previous, center);
        PointF vectorToNext = subtract(next, center);
        return halfAngleDirection(vectorToPrevious, vectorToNext);
    }

    private void prepareBuffers() {
        int w = size.getWidth();
        int h = size.getHeight();
        // Zero strengths give the undistorted mesh used for texture coordinates, so vertices left
        // in place sample exactly where they are drawn.
        List origin = computeWarpedPoints(0.0f, 0.0f);
        // Maps stored values 0..1 to -1..1; 0.5 becomes 0 and 1 stays 1.
        float currentVerticalStrength = 2.0f * verticalStrength - 1.0f;
        float currentHorizontalStrength = 2.0f * horizontalStrength - 1.0f;
        List points = computeWarpedPoints(currentVerticalStrength, currentHorizontalStrength);
        texCoordBuffer = BufferUtil.toFloatBuffer(origin, w, h, true);
        positionBuffer = BufferUtil.toFloatBuffer(points, w, h, true);
        // 90 shorts, or 30 triangles, matching the GL_UNSIGNED_SHORT type that draw passes.
        indexBuffer = ShortBuffer.wrap(INDICES);
    }

    /**
     * Deleting and nulling the program lets a later draw build a fresh one through initProgram.
     */
    public void release() {
        if (program != null) {
            program.delete();
            program = null;
        }
    }

    public void setFaceData(float[] landmarks, Size size) {
        // Requires 106 landmarks (212 floats) and a positive size; nothing is copied, so later
        // edits to the caller's array affect the next draw.
        Assertions.assertTrue(landmarks != null && landmarks.length >= 106*2);
        Assertions.assertTrue(size != null && size.getWidth() > 0 && size.getHeight() > 0);
        this.landmarks = landmarks;
        this.size = size;
    }

    public boolean isActive() {
        // Inactive only when both stored strengths are near 0.5, where the warped mesh matches the
        // reference mesh.
        return !nearlyEqual(verticalStrength, 0.5f) || !nearlyEqual(horizontalStrength, 0.5f);
    }

    public void setVerticalStrength(float strength) {
        verticalStrength = strength;
    }

    public void setHorizontalStrength(float strength) {
        this.horizontalStrength = strength;
    }

    private void initProgram() {
        if (program == null) {
            // Shader sources come from raw resources; draw later looks up position,
            // inputTextureCoordinate and inputImageTexture by name, so these resources must
            // declare them.
            String vertex = GlUtil.readShaderFromRaw(R.raw.vertex_shdaer);
            String fragment = GlUtil.readShaderFromRaw(R.raw.fragment_shader);
            program = new ShaderProgram(vertex, ShaderSource.withFloatTextureDefine(fragment));
        }
    }

    public void draw(int texId) {
        initProgram();
        program.use();
        // Clears to transparent black before the mesh is drawn.
        glClearColor(0f, 0f, 0f, 0f);
        glClear(GL_COLOR_BUFFER_BIT);
        program.setTextureId("inputImageTexture", 0, texId);
        Texture.TextureParams textureParams = Texture.TextureParams.NEAREST;
        // glTexParameter applies to the texture bound to GL_TEXTURE_2D on the active unit, so
        // these lines rely on running after setTextureId.
        glTexParameteri(GL_TEXTURE_2D, GLES20.GL_TEXTURE_MIN_FILTER, textureParams.minFilter);
        glTexParameteri(GL_TEXTURE_2D, GLES20.GL_TEXTURE_MAG_FILTER, textureParams.magFilter);
        glTexParameterf(GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_S, textureParams.wrapS);
        glTexParameterf(GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_T, textureParams.wrapT);

        // Buffers are rebuilt on every call, so landmark and strength changes take effect on the
        // next draw with no extra call.
        prepareBuffers();
        int position = program.attribLocation("position");
        // Two floats per vertex, stride 0, read straight from the client-side buffer.
        glVertexAttribPointer(position, 2, GL_FLOAT, false, 0, positionBuffer);
        glEnableVertexAttribArray(position);

        int textureCoords = program.attribLocation("inputTextureCoordinate");
        glVertexAttribPointer(textureCoords, 2, GL_FLOAT, false, 0, texCoordBuffer);
        glEnableVertexAttribArray(textureCoords);
        // The count is the index buffer capacity, 90, so all 30 triangles are drawn, with the
        // corner quad first.
        glDrawElements(GL_TRIANGLES, indexBuffer.capacity(), GL_UNSIGNED_SHORT, indexBuffer);
    }
}
