/*
 * Reshapes the area around the line through landmarks 43 and 46 by drawing a texture through a
 * 34-vertex mesh. The mesh has a central column on that line, an outer column on each side, and an
 * inner column between each outer column and the center. Only the inner columns depend on the two
 * strengths. prepareBuffers builds the mesh once at zero strength for texture coordinates and once
 * at the current strengths for positions, so only those inner vertices move on screen. draw
 * creates the shader program on first use, rebuilds the buffers on each call and draws every
 * triangle in one indexed call; setFaceData must come first, and release frees the program.
 */
package app.face4;

import android.graphics.PointF;
import android.opengl.GLES20;
import android.util.Size;

import java.nio.FloatBuffer;
import java.nio.ShortBuffer;
import java.util.Arrays;
import java.util.List;

import app.gl4.ShaderProgram;
import app.gl4.Texture;

import app.gl6.GlUtil;
import com.welnolix.perfectme.R;

import app.gl7.ShaderSource;

import app.util6.Assertions;
import app.util6.BufferUtil;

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
import static app.util6.GeometryUtils.lerpPoint;
import static app.util6.GeometryUtils.nearlyEqual;
import static app.util6.GeometryUtils.normalizePoint;
import static app.util6.GeometryUtils.perpendicular;
import static app.util6.GeometryUtils.scalePoint;
import static app.util6.GeometryUtils.signedDistanceToLine;
import static app.util6.GeometryUtils.subtractPoints;

public class FaceWarpFilter {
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
     * Created on first use by initProgram; release deletes it and resets it to null.
     */
    private ShaderProgram program;
    private FloatBuffer positionBuffer;
    private FloatBuffer texCoordBuffer;
    private ShortBuffer indexBuffer;

    /**
     * Stored as given; after mapping to -1..1 it scales the left-side inner column.
     */
    private float verticalStrength;
    /**
     * Stored as given; after mapping to -1..1 it scales the right-side inner column.
     */
    private float horizontalStrength;
    private Size size;
    private float[] landmarks;

    private PointF getLandmark(int index) {
        float x = landmarks[index * 2];
        float y = landmarks[index * 2 + 1];
        return new PointF(x, y);
    }

    // Mesh triangles; the first two span the whole image through its four corner vertices.
    private final static short[] INDICES = new short[]{
            30, 31, 32,
            31, 32, 33,
            0, 1, 13,
            0, 13, 12,
            1, 13, 2,
            13, 2, 14,
            2, 14, 3,
            14, 3, 15,
            3, 15, 4,
            15, 4, 16,
            4, 16, 5,
            16, 5, 17,
            12, 6, 13,
            6, 13, 7,
            13, 7, 14,
            7, 14, 8,
            14, 8, 15,
            8, 15, 9,
            15, 9, 16,
            9, 16, 10,
            16, 10, 17,
            10, 17, 11,
            0, 1, 25,
            0, 25, 24,
            1, 25, 2,
            25, 2, 26,
            2, 26, 3,
            26, 3, 27,
            3, 27, 4,
            27, 4, 28,
            4, 28, 5,
            28, 5, 29,
            24, 18, 25,
            18, 25, 19,
            25, 19, 26,
            19, 26, 20,
            26, 20, 27,
            20, 27, 21,
            27, 21, 28,
            21, 28, 22,
            28, 22, 29,
            22, 29, 23,
    };

    /**
     * Returns 34 points in INDICES order: 0 to 5 the central column, 6 to 11 the left outer
     * column, 12 to 17 the left inner column, 18 to 23 and 24 to 29 the right outer and inner
     * columns, and 30 to 33 the image corners.
     */
    private List computeWarpedPoints(float currentVerticalStrength, float currentHorizontalStrength) {
        PointF leftEye1 = getLandmark(78);
        PointF leftEye2 = getLandmark(79);
        PointF rightEye1 = getLandmark(43);
        PointF rightEye2 = getLandmark(46);
        PointF leftNostril = getLandmark(82);
        PointF rightNostril = getLandmark(83);
        PointF chin = getLandmark(47);
        PointF leftCheek = getLandmark(48);
        PointF bottomFace = getLandmark(49);
        PointF rightCheek = getLandmark(50);
        PointF jaw = getLandmark(51);

        // The central column lies on the line through landmarks 43 and 46: eyeCenter a third and
        // nostrilCenter two thirds of the way along, and noseTip extrapolated a third of the
        // segment beyond 43, on the side away from 46.
        PointF eyeCenter = lerpPoint(rightEye1, rightEye2, 0.333333f);
        PointF nostrilCenter = lerpPoint(rightEye1, rightEye2, 0.666667f);
        PointF noseTip = lerpPoint(rightEye1, rightEye2, -0.333333f);
        // Signed distances of landmarks 82 and 83 from that line, with the line's endpoints given
        // in opposite order for the two sides; a side whose distance is not positive collapses
        // below.
        float leftNostrilDistance = signedDistanceToLine(leftNostril, rightEye2, rightEye1);
        float rightNostrilDistance = signedDistanceToLine(rightNostril, rightEye1, rightEye2);
        float maxNostrilDistance = Math.max(leftNostrilDistance, rightNostrilDistance);

        // Each side's scale is its distance relative to the larger one, times its strength; e.g.
        // distances 20 and 10 with both strengths 1 give 1 and 0.5. These scales are read only in
        // the else branches, which run only for a positive distance, so maxNostrilDistance is
        // positive there.
        float leftHorizontalScale = Math.max(leftNostrilDistance, 0) / maxNostrilDistance * currentVerticalStrength;
        float rightHorizontalScale = Math.max(rightNostrilDistance, 0) / maxNostrilDistance * currentHorizontalStrength;
        PointF top;
        PointF upperLeft1;
        PointF upperLeftEye;
        PointF lowerLeft1;
        PointF left1;
        PointF left2;
        PointF bottom;
        PointF upperLeft2;
        PointF lowerLeft2;
        PointF left3;
        PointF left4;
        // With a non-positive distance every left vertex is set onto a central column point, so
        // the left triangles have zero area and that side does not warp.
        if (leftNostrilDistance <= 0) {
            bottom = rightEye1;
            leftNostril = rightEye2;
            left3 = rightEye2;
            upperLeftEye = eyeCenter;
            upperLeft2 = eyeCenter;
            lowerLeft1 = nostrilCenter;
            lowerLeft2 = nostrilCenter;
            top = noseTip;
            left2 = noseTip;
            left4 = bottomFace;
            left1 = bottomFace;
            upperLeft1 = rightEye1;
        } else {
            // Offset perpendicular to the line through landmarks 43 and 46
            float topOffset = Math.max(-signedDistanceToLine(leftEye1, rightEye1, rightEye2), 0);
            // top is noseTip shifted perpendicular to the central line by topOffset, which the
            // clamp keeps at zero or more.
            top = addPoints(noseTip, scalePoint(normalizePoint(perpendicular(subtractPoints(noseTip, rightEye1))), topOffset));
            // The outer column runs from top toward landmark 82 at 1/4, 1/2 and 3/4 of the way,
            // then leftNostril itself, then left1 extrapolated to 1.25, past it.
            upperLeft1 = lerpPoint(top, leftNostril, 0.25f);
            upperLeftEye = lerpPoint(top, leftNostril, 0.5f);
            lowerLeft1 = lerpPoint(top, leftNostril, 0.75f);
            left1 = lerpPoint(top, leftNostril, 1.25f);
            // left2 sits 32% of the way from noseTip to top and closes the inner column at its top
            // end.
            left2 = lerpPoint(noseTip, top, 0.32f);
            // Each inner vertex sits a fixed fraction from a central point toward the matching
            // outer one, minus scale; e.g. a scale of 1 makes 0.12, so bottom's fraction drops
            // from 0.34 to 0.22 and the inner column moves toward the center, while a scale of -1
            // raises it to 0.46.
            float scale = leftHorizontalScale * 0.12f;
            bottom = lerpPoint(rightEye1, upperLeft1, 0.34f - scale);
            upperLeft2 = lerpPoint(eyeCenter, upperLeftEye, 0.36f - scale);
            lowerLeft2 = lerpPoint(nostrilCenter, lowerLeft1, 0.38f - scale);
            left3 = lerpPoint(rightEye2, leftNostril, 0.38f - scale);
            // left4 is the midpoint of landmarks 47 and 48 and does not depend on strength.
            left4 = lerpPoint(chin, leftCheek, 0.5f);
        }

        PointF rightTop;
        PointF upperRight1;
        PointF upperRightEye;
        PointF lowerRight1;
        PointF right1;
        PointF right2;
        PointF rightBottom;
        PointF upperRight2;
        PointF lowerRight2;
        PointF right3;
        PointF right4;
        // Mirror of the left side: a non-positive distance collapses every right vertex onto the
        // central column.
        if (rightNostrilDistance <= 0) {
            upperRight1 = rightEye1;
            rightBottom = rightEye1;
            rightNostril = rightEye2;
            right3 = rightEye2;
            upperRight2 = eyeCenter;
            upperRightEye = eyeCenter;
            lowerRight1 = nostrilCenter;
            lowerRight2 = nostrilCenter;
            rightTop = noseTip;
            right2 = noseTip;
            right4 = bottomFace;
            right1 = bottomFace;
        } else {
            // Unlike the left side, landmark 79's distance is clamped without negating and then
            // applied with a negative sign, which places rightTop on the other side of noseTip.
            float distance = Math.max(signedDistanceToLine(leftEye2, rightEye1, rightEye2), 0);
            rightTop = addPoints(noseTip, scalePoint(normalizePoint(perpendicular(subtractPoints(noseTip, rightEye1))), -distance));
            upperRight1 = lerpPoint(rightTop, rightNostril, 0.25f);
            upperRightEye = lerpPoint(rightTop, rightNostril, 0.5f);
            lowerRight1 = lerpPoint(rightTop, rightNostril, 0.75f);
            right1 = lerpPoint(rightTop, rightNostril, 1.25f);
            right2 = lerpPoint(noseTip, rightTop, 0.32f);
            // Same fractions as the left side, reduced by rightHorizontalScale, which uses the
            // horizontal strength; e.g. 0.5 gives 0.06 and a bottom fraction of 0.28.
            float scale = rightHorizontalScale * 0.12f;
            rightBottom = lerpPoint(rightEye1, upperRight1, 0.34f - scale);
            upperRight2 = lerpPoint(eyeCenter, upperRightEye, 0.36f - scale);
            lowerRight2 = lerpPoint(nostrilCenter, lowerRight1, 0.38f - scale);
            right3 = lerpPoint(rightEye2, rightNostril, 0.38f - scale);
            right4 = lerpPoint(rightCheek, jaw, 0.5f);
        }
        // This order must match the vertex numbers in INDICES; reordering either one breaks the
        // mesh.
        List<PointF> points = Arrays.asList(
                noseTip,
                rightEye1,
                eyeCenter,
                nostrilCenter,
                rightEye2,
                bottomFace,
                top,
                upperLeft1,
                upperLeftEye,
                lowerLeft1,
                leftNostril,
                left1,
                left2,
                bottom,
                upperLeft2,
                lowerLeft2,
                left3,
                left4,
                rightTop,
                upperRight1,
                upperRightEye,
                lowerRight1,
                rightNostril,
                right1,
                right2,
                rightBottom,
                upperRight2,
                lowerRight2,
                right3,
                right4,
                new PointF(0, 0),
                new PointF(size.getWidth(), 0),
                new PointF(0, size.getHeight()),
                new PointF(size.getWidth(), size.getHeight())
        );
        return points;
    }

    private void prepareBuffers() {
        int w = size.getWidth();
        int h = size.getHeight();
        // The zero-strength mesh feeds texture coordinates; since only the inner columns depend on
        // strength, the central and outer columns and the corners sample the image where they are
        // drawn.
        List origin = computeWarpedPoints(0.0f, 0.0f);
        // Maps stored 0..1 to -1..1, so 0.5 gives no shift.
        float currentVerticalStrength = 2.0f * verticalStrength - 1.0f;
        float currentHorizontalStrength = 2.0f * horizontalStrength - 1.0f;
        List points = computeWarpedPoints(currentVerticalStrength, currentHorizontalStrength);
        texCoordBuffer = BufferUtil.toFloatBuffer(origin, w, h, true);
        positionBuffer = BufferUtil.toFloatBuffer(points, w, h, true);
        // 126 shorts, or 42 triangles, drawn as GL_UNSIGNED_SHORT.
        indexBuffer = ShortBuffer.wrap(INDICES);
    }

    public void release() {
        if (program != null) {
            program.delete();
            program = null;
        }
    }

    public void setFaceData(float[] landmarks, Size size) {
        // Needs 106 landmarks (212 floats) and a positive size; the array is held by reference, so
        // the caller's later edits reach the next draw.
        Assertions.assertTrue(landmarks != null && landmarks.length >= 106*2);
        Assertions.assertTrue(size != null && size.getWidth() > 0 && size.getHeight() > 0);
        this.landmarks = landmarks;
        this.size = size;
    }

    public boolean isActive() {
        // True once either stored strength moves away from 0.5.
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
            // Sources come from raw resources, and the fragment source passes through
            // ShaderSource.withFloatTextureDefine; draw then looks up position,
            // inputTextureCoordinate and inputImageTexture by name.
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
        // glTexParameter affects the texture bound to GL_TEXTURE_2D on the active unit, so it must
        // follow setTextureId; nearest filtering stops neighbouring texels from blending.
        glTexParameteri(GL_TEXTURE_2D, GLES20.GL_TEXTURE_MIN_FILTER, textureParams.minFilter);
        glTexParameteri(GL_TEXTURE_2D, GLES20.GL_TEXTURE_MAG_FILTER, textureParams.magFilter);
        glTexParameterf(GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_S, textureParams.wrapS);
        glTexParameterf(GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_T, textureParams.wrapT);

        // Rebuilt on each draw from the current landmarks and strengths, so setter calls take
        // effect on the next frame.
        prepareBuffers();
        int position = program.attribLocation("position");
        glVertexAttribPointer(position, 2, GL_FLOAT, false, 0, positionBuffer);
        glEnableVertexAttribArray(position);

        int textureCoords = program.attribLocation("inputTextureCoordinate");
        glVertexAttribPointer(textureCoords, 2, GL_FLOAT, false, 0, texCoordBuffer);
        glEnableVertexAttribArray(textureCoords);
        // Draws all 126 indices: the corner quad first, then the four column strips.
        glDrawElements(GL_TRIANGLES, indexBuffer.capacity(), GL_UNSIGNED_SHORT, indexBuffer);
    }
}
