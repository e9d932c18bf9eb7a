/*
 * Slims both legs with one shader pass driven by keypoints. update converts the keypoints at the
 * start of the array into the same 26-float layout the arm filter uses. draw then renders the
 * given texture through a fragment shader patched by LegPoolHelper, using those parameters and
 * four scale values. setSize must come before update, and the caller binds the render target
 * before draw.
 */
package app.gl.filter;

import android.graphics.PointF;
import android.opengl.GLES20;

import app.gl.pool.LegPoolHelper;
import app.gl4.ShaderProgram;
import app.gl4.Texture;
import app.gl6.GlUtil;
import app.util6.GeometryUtils;
import app.util6.GeometryUtils2;
import app.util6.Vector2D;

public class BodySlimFilter {
    private final ShaderProgram filter;

    /**
     * Scale values sent as slim_arm_scale; setScales and reset write all four.
     */
    private final float[] armScale = new float[4];
    /**
     * Per-leg radius factors produced by toRatio; both start at 0, which gives a zero radius until
     * a setter runs.
     */
    private final float[] ratio = new float[2];
    private final float[] slimParams = new float[26];

    private int width;
    private int height;

    public BodySlimFilter() {
        String vs = GlUtil.loadShaderFromAsset("shader/body/body_base_vsh.glsl");
        String fs = GlUtil.loadShaderFromAsset("shader/body/legs_slim.fsh");

        filter = new ShaderProgram(vs, LegPoolHelper.patchShader(fs));
    }

    /**
     * Maps 0..1 to 0.3..1.0, e.g. 0.5 gives 0.65; there is no clamping.
     */
    private float toRatio(float value) {
        return value * 0.7f + 0.3f;
    }

    /**
     * Builds two 13-float blocks, one per leg, from keypoint slots 11 to 16 and hips 5 and 6, all
     * in pixels.
     */
    private void computeSlimParams(float[] point) {
        PointF L_KNEE = getPoint(point, 14);
        PointF R_KNEE = getPoint(point, 13);
        PointF L_ANKLE = getPoint(point, 12);
        PointF L_ANKLE_E = getPoint(point, 16);
        PointF R_ANKLE = getPoint(point, 11);
        PointF R_ANKLE_E = getPoint(point, 15);

        // The nudge distance in pixels grows with width: width 1080 gives ceil(2160/960) = 3, plus
        // 2, so 5 px.
        float length = (float) (Math.ceil(width * 2 / 960f) + 2);

        float angleLeft = GeometryUtils2.angleBetween(GeometryUtils2.subtract(L_KNEE, L_ANKLE), GeometryUtils2.subtract(L_ANKLE_E, L_KNEE));
        float angleRight = GeometryUtils2.angleBetween(GeometryUtils2.subtract(R_KNEE, R_ANKLE), GeometryUtils2.subtract(R_ANKLE_E, R_KNEE));

        // When the knee, ankle and extra point line up (angle below 0.01 rad) or the angle is NaN,
        // the knee is moved sideways by that length so the later angle math has a bend to measure;
        // the first knee moves toward +x and the second toward -x.
        if (Math.abs(angleLeft) < 0.01 || Float.isNaN(angleLeft)) {
            // 三点共线
            L_KNEE.x += length;
        }

        if (Math.abs(angleRight) < 0.01 || Float.isNaN(angleRight)) {
            // 三点共线
            R_KNEE.x -= length;
        }

        PointF leftHip = getPoint(point, 6);
        PointF rightHip = getPoint(point, 5);

        // Anchors are taken at t = 1.0 between knee and ankle.
        PointF r1 = GeometryUtils.lerpPoint(L_KNEE, L_ANKLE, 1.0f);
        PointF r2 = GeometryUtils.lerpPoint(R_KNEE, R_ANKLE, 1.0f);

        // The base width is the largest of the ankle distance and 0.6 of each knee-to-ankle
        // length. Ankles 100 px apart and legs of 250 and 200 px give 150, and a ratio value of 0
        // (factor 0.3) gives a 45 px radius.
        float widthMid = Math.max(Vector2D.distanceBetween(L_ANKLE, R_ANKLE),
                Math.max(Vector2D.distanceBetween(L_ANKLE, L_KNEE) * 0.6f
                        , Vector2D.distanceBetween(R_ANKLE, R_KNEE) * 0.6f));
        float R1radiusMid = widthMid * ratio[0];
        float xMin = Float.MAX_VALUE;
        float xMax = 0;
        float yMin = Float.MAX_VALUE;
        float yMax = 0;
        // The box is the three control points grown by the radius, as in the arm filter.
        PointF[] controlPoints = {r1, L_KNEE, L_ANKLE_E};
        for (int i = 0; i < 3; i++) {
            xMin = Math.min(xMin, controlPoints[i].x - R1radiusMid);
            xMax = Math.max(xMax, controlPoints[i].x + R1radiusMid);
            yMin = Math.min(yMin, controlPoints[i].y - R1radiusMid);
            yMax = Math.max(yMax, controlPoints[i].y + R1radiusMid);
        }

        slimParams[0] = controlPoints[0].x;
        slimParams[1] = controlPoints[0].y;
        slimParams[2] = controlPoints[1].x;
        slimParams[3] = controlPoints[1].y;
        slimParams[4] = controlPoints[2].x;
        slimParams[5] = controlPoints[2].y;

        slimParams[6] = R1radiusMid;

        // 计算夹角
        PointF L_KNEE_V = GeometryUtils.subtractPoints(L_KNEE, r1);
        PointF R_KNEE_V = GeometryUtils.subtractPoints(R_KNEE, r1);
        PointF L_LEGS_V = GeometryUtils.subtractPoints(leftHip, r1);
        // angle1 less 0.3 rad is mapped against 0..π/4, and angle2 against 0..π/2; e.g. an angle2
        // of π/4 stores 0.5.
        float angle1 = GeometryUtils.angleBetweenVectors(R_KNEE_V, L_KNEE_V);
        float angle2 = GeometryUtils.angleBetweenVectors(L_LEGS_V, L_KNEE_V);

        slimParams[7] = GeometryUtils.inverseLerp(0, (float) Math.PI / 4f, angle1 - 0.3f);
        slimParams[8] = GeometryUtils.inverseLerp(0, (float) Math.PI / 2f, angle2);

        slimParams[9] = xMin;
        slimParams[10] = xMax;
        slimParams[11] = yMin;
        slimParams[12] = yMax;

        // The second block uses ratio[1] with the other knee, anchor and extra point; the bounds
        // restart so the first box does not carry over.
        float R2radiusMid = widthMid * ratio[1];
        xMin = Float.MAX_VALUE;
        xMax = 0;
        yMin = Float.MAX_VALUE;
        yMax = 0;
        controlPoints = new PointF[]{r2, R_KNEE, R_ANKLE_E};
        for (int i = 0; i < 3; i++) {
            xMin = Math.min(xMin, controlPoints[i].x - R2radiusMid);
            xMax = Math.max(xMax, controlPoints[i].x + R2radiusMid);
            yMin = Math.min(yMin, controlPoints[i].y - R2radiusMid);
            yMax = Math.max(yMax, controlPoints[i].y + R2radiusMid);
        }

        slimParams[13] = controlPoints[0].x;
        slimParams[14] = controlPoints[0].y;
        slimParams[15] = controlPoints[1].x;
        slimParams[16] = controlPoints[1].y;
        slimParams[17] = controlPoints[2].x;
        slimParams[18] = controlPoints[2].y;

        slimParams[19] = R2radiusMid;

        // 计算夹角
        L_KNEE_V = GeometryUtils.subtractPoints(R_KNEE, r2);
        R_KNEE_V = GeometryUtils.subtractPoints(L_KNEE, r2);
        L_LEGS_V = GeometryUtils.subtractPoints(rightHip, r2);
        angle1 = GeometryUtils.angleBetweenVectors(R_KNEE_V, L_KNEE_V);
        angle2 = GeometryUtils.angleBetweenVectors(L_LEGS_V, L_KNEE_V);

        slimParams[20] = GeometryUtils.inverseLerp(0, (float) Math.PI / 4f, angle1 - 0.3f);
        slimParams[21] = GeometryUtils.inverseLerp(0, (float) Math.PI / 2f, angle2);

        slimParams[22] = xMin;
        slimParams[23] = xMax;
        slimParams[24] = yMin;
        slimParams[25] = yMax;
    }

    /**
     * Reads a slot of the first person only (two floats per slot) and scales it by width and
     * height; a positive y forces x above zero so the point is not taken as missing.
     */
    public PointF getPoint(float[] point, int position) {
        PointF pointF = new PointF(point[position * 2] * width, point[position * 2 + 1] * height);


        // keep x strictly positive for points with a positive y
        if (pointF.y > 0) {
            pointF.x = Math.max(pointF.x, 0.000001f);
        }

        return pointF;
    }

    public void release() {
        filter.delete();
    }

    /**
     * Binds the program, clears the bound target to transparent, samples the input on unit 0 with
     * NEAREST and draws one quad; nothing is unbound here.
     */
    public void draw(int preTextureId) {
        filter.use();

        GLES20.glClearColor(0f, 0f, 0f, 0f);
        GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT);
        filter.setTextureWithParams("inputImageTexture", 0, preTextureId,
                Texture.TextureParams.NEAREST);
        filter.setMatrix4("vertexMatrix", 1, false, GlUtil.identityMatrix, 0);
        filter.setMatrix4("textureMatrix", 1, false, GlUtil.identityMatrix, 0);
        // resolution
        filter.setVec2("resolution", width, height);
        filter.setFloatArray("slim_arm_param", slimParams);
        filter.setFloatArray("slim_arm_scale", armScale);

        filter.setAttribPointer("position", 2, GLES20.GL_FLOAT, GlUtil.quadVertexBuffer);
        filter.setAttribPointer("texCoord", 2, GLES20.GL_FLOAT, GlUtil.quadTextureBuffer);
        GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, 4);

    }


    /**
     * Zeroes the four scales only; the ratios keep their values.
     */
    public void reset() {
        setScales(0f);
    }

    /**
     * Writes indices 0, 2, 1 and 3 in that order; the order has no effect because each setter
     * writes its own slot.
     */
    public void setScales(float scale) {
        setScaleX(scale);
        setScaleZ(scale);
        setScaleY(scale);
        setScaleW(scale);
    }

    public void setRatios(float ratio) {
        setRatioX(ratio);
        setRatioY(ratio);
    }

    public void update(float[] point) {
        computeSlimParams(point);
    }

    public void setScaleY(float value) {
        armScale[1] = value;
    }

    public void setRatioX(float value) {
        ratio[0] = toRatio(value);
    }

    public void setScaleX(float value) {
        armScale[0] = value;
    }

    public void setScaleW(float value) {
        armScale[3] = value;
    }

    public void setRatioY(float value) {
        ratio[1] = toRatio(value);
    }

    public void setScaleZ(float value) {
        armScale[2] = value;
    }

    public void setSize(int width, int height) {
        this.width = width;
        this.height = height;
    }
}
