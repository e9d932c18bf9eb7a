/*
 * Slims both arms of one detected person in two GPU passes. update turns that person's keypoints
 * into a 26-float parameter block. process then renders a 512×512 map from those parameters and
 * the four scale values, without sampling any texture, and blends the caller's texture with that
 * map into a texture of the requested size. setSize must run before update because keypoints are
 * scaled by the stored width and height. The ratio setters must also run before update, since the
 * radii are fixed there, while scale setters take effect at the next process call.
 */
package app.gl.filter;

import android.graphics.PointF;
import android.opengl.GLES20;

import java.util.Arrays;

import app.gl4.RenderContext;
import app.gl4.Texture;
import app.gl6.GlUtil;
import app.util6.GeometryUtils2;
import app.util6.Vector2D;

/**
 * 瘦手臂
 */

public class ArmSlimFilter {
    /**
     * Program for the first pass, which writes the map from uniforms only; blendProgram shares the
     * same vertex shader and reads both textures.
     */
    private final int program;
    private final int blendProgram;
    private int width;
    private int height;

    /**
     * Four scale values sent as the slim_arm_scale uniform; reset zeroes them but leaves armRatio
     * unchanged.
     */
    private final float[] armScale = new float[4];
    /**
     * Per-arm radius factors, already mapped to 0.3..1.0 by the ratio setters; both start at 0,
     * which gives a zero radius until a setter runs.
     */
    private final float[] armRatio = new float[2];
    /**
     * Two 13-float blocks, one per arm: three control points (6 floats), the radius, two
     * normalized angles, then the box as xMin, xMax, yMin, yMax.
     */
    private final float[] slimParams = new float[26];

    public ArmSlimFilter() {
        String vs = GlUtil.loadShaderFromAsset("video_shader/body/e987538c0d7b2bad1a2225aea76da858");
        program = GlUtil.createProgram(vs, GlUtil.loadShaderFromAsset("video_shader/body/6a820536b20ba6a5fcd1140240e1e8e7"));
        blendProgram = GlUtil.createProgram(vs, GlUtil.loadShaderFromAsset("video_shader/body/7e6081dd15d099b2a90357f4e58bdf8e"));
    }

    /**
     * Fills slimParams from one person's keypoints, converted to pixels by getPoint; throughout, a
     * coordinate with x not above zero is treated as an undetected point.
     */
    private void computeSlimParams(float[] points, int personIndex) {
        // Slots read per person: 6/5 shoulders, 8/7 elbows, 10/9 wrists, 12/11 hips, 4/3 head; the
        // first of each pair feeds the first block and the second feeds the second block.
        PointF lShoulder = getPoint(points, personIndex, 6);
        PointF rShoulder = getPoint(points, personIndex, 5);

        PointF lElbow = getPoint(points, personIndex, 8);
        PointF rElbow = getPoint(points, personIndex, 7);

        PointF lWrist = getPoint(points, personIndex, 10);
        PointF rWrist = getPoint(points, personIndex, 9);

        PointF lHip = getPoint(points, personIndex, 12);
        PointF rHip = getPoint(points, personIndex, 11);

        PointF lHead = getPoint(points, personIndex, 4);
        PointF rHead = getPoint(points, personIndex, 3);

        PointF r1;
        PointF r2;
        // Only when both shoulders are present are the anchors moved: parameters -0.03 and 1.03
        // along the line between the shoulders place them just past each shoulder; otherwise the
        // raw shoulder points are used.
        if (lShoulder.x > 0 && rShoulder.x > 0) {

            r1 = GeometryUtils2.lerpPoint(lShoulder, rShoulder, -0.03F);
            r2 = GeometryUtils2.lerpPoint(lShoulder, rShoulder, 1.03F);
        } else {
            r1 = lShoulder;
            r2 = rShoulder;
        }

        // Radius scales with shoulder distance: shoulders 200 px apart and a ratio setter value of
        // 0.5 (0.5×0.7+0.3 = 0.65) give a radius of 130 px.
        float widthMid = Vector2D.distanceBetween(lShoulder, rShoulder);
        float R1radiusMid = widthMid * armRatio[0];
        // Box of the three control points grown by the radius; e.g. x values of 300, 320 and 350
        // with radius 130 give xMin 170 and xMax 480.
        float xMin = Float.MAX_VALUE;
        float xMax = 0;
        float yMin = Float.MAX_VALUE;
        float yMax = 0;
        PointF[] controlPoints = {r1, lElbow, lWrist};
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

        // 手臂与参考方向的夹角
        PointF hipPoint = lHip.x > 0 ? lHip : new PointF(r1.x, r1.y + 1.0f);
        PointF headPoint = lHead.x > 0 ? lHead : new PointF(r1.x, r1.y - 1.0f);
        PointF centerV = GeometryUtils2.subtract(lElbow, r1);
        PointF v1 = GeometryUtils2.subtract(hipPoint, r1);
        PointF v2 = GeometryUtils2.subtract(headPoint, r1);
        // Angles of the anchor-to-elbow vector against the hip and head directions, each mapped
        // against the 0..π range before storing, so an angle of π/2 is stored as 0.5.
        float angle1 = GeometryUtils2.angleBetween(v1, centerV);
        float angle2 = GeometryUtils2.angleBetween(v2, centerV);

        slimParams[7] = GeometryUtils2.inverseLerp(0, (float) Math.PI, angle1);
        slimParams[8] = GeometryUtils2.inverseLerp(0, (float) Math.PI, angle2);

        slimParams[9] = xMin;
        slimParams[10] = xMax;
        slimParams[11] = yMin;
        slimParams[12] = yMax;

        // The second block repeats the same steps with the other shoulder, elbow, wrist, hip and
        // head, using armRatio[1]; the bounds are reset first so the first box does not carry
        // over.
        float R2radiusMid = widthMid * armRatio[1];
        xMin = Float.MAX_VALUE;
        xMax = 0;
        yMin = Float.MAX_VALUE;
        yMax = 0;
        controlPoints = new PointF[]{r2, rElbow, rWrist};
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

        // 手臂与参考方向的夹角
        hipPoint = rHip.x > 0 ? rHip : new PointF(r2.x, r2.y + 1.0f);
        headPoint = rHead.x > 0 ? rHead : new PointF(r2.x, r2.y - 1.0f);
        centerV = GeometryUtils2.subtract(rElbow, r2);
        v1 = GeometryUtils2.subtract(hipPoint, r2);
        v2 = GeometryUtils2.subtract(headPoint, r2);
        angle1 = GeometryUtils2.angleBetween(v1, centerV);
        angle2 = GeometryUtils2.angleBetween(v2, centerV);

        slimParams[20] = GeometryUtils2.inverseLerp(0, (float) Math.PI, angle1);
        slimParams[21] = GeometryUtils2.inverseLerp(0, (float) Math.PI, angle2);

        slimParams[22] = xMin;
        slimParams[23] = xMax;
        slimParams[24] = yMin;
        slimParams[25] = yMax;
    }

    /**
     * Renders into whatever target process bound; no input texture is sampled, so the output
     * depends only on resolution, slim_arm_param and slim_arm_scale. Uniform locations are looked
     * up on every call.
     */
    private void drawSlim() {

        // clear
        GLES20.glClearColor(0, 0, 0, 0);
        GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT);

        GLES20.glUseProgram(program);

        // resolution
        GLES20.glUniform2f(GLES20.glGetUniformLocation(program, "resolution"), width,
                height);

        GLES20.glUniform1fv(GLES20.glGetUniformLocation(program, "slim_arm_param"), slimParams.length, slimParams, 0);
        GLES20.glUniform1fv(GLES20.glGetUniformLocation(program, "slim_arm_scale"), armScale.length, armScale, 0);

        GLES20.glUniformMatrix4fv(GLES20.glGetUniformLocation(program, "vertexMatrix"), 1,
                false, GlUtil.identityMatrix, 0);

        GLES20.glUniformMatrix4fv(GLES20.glGetUniformLocation(program, "textureMatrix"), 1,
                false, GlUtil.identityMatrix, 0);

        // attribute location
        int mPositionLocation = GLES20.glGetAttribLocation(program, "position");
        int mTextureCoordLocation = GLES20.glGetAttribLocation(program, "texCoord");

        GLES20.glEnableVertexAttribArray(mPositionLocation);
        GLES20.glEnableVertexAttribArray(mTextureCoordLocation);

        GLES20.glVertexAttribPointer(mPositionLocation, 2, GLES20.GL_FLOAT, false, 2 * 4,
                GlUtil.quadVertexBuffer);

        GLES20.glVertexAttribPointer(mTextureCoordLocation, 2, GLES20.GL_FLOAT,
                false, 2 * 4, GlUtil.quadTextureBuffer);

        // Full-screen quad of four vertices, each with 2 floats (an 8-byte stride), drawn as a
        // strip.
        GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, 4);

        GLES20.glDisableVertexAttribArray(mPositionLocation);
        GLES20.glDisableVertexAttribArray(mTextureCoordLocation);
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, 0);

        GLES20.glUseProgram(0);

    }

    /**
     * Second pass: unit 0 holds the caller's image and unit 1 the map from drawSlim, so the map
     * must be fully rendered before this runs.
     */
    private void drawBlend(int textureOrigin, int textureSlim) {

        // clear
        GLES20.glClearColor(0, 0, 0, 0);
        GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT);

        GLES20.glUseProgram(blendProgram);
        GLES20.glUniformMatrix4fv(GLES20.glGetUniformLocation(blendProgram,
                "vertexMatrix"), 1, false, GlUtil.identityMatrix, 0);

        GLES20.glUniformMatrix4fv(GLES20.glGetUniformLocation(blendProgram,
                "textureMatrix"), 1, false, GlUtil.identityMatrix, 0);

        int mTextureLocation = GLES20.glGetUniformLocation(blendProgram, "inputImageTexture");
        GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, textureOrigin);
        GLES20.glUniform1i(mTextureLocation, 0);

        mTextureLocation = GLES20.glGetUniformLocation(blendProgram, "inputImageTexture2");
        GLES20.glActiveTexture(GLES20.GL_TEXTURE1);
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, textureSlim);
        GLES20.glUniform1i(mTextureLocation, 1);


        // attribute location
        int mPositionLocation = GLES20.glGetAttribLocation(blendProgram, "position");
        int mTextureCoordLocation = GLES20.glGetAttribLocation(blendProgram, "texCoord");

        GLES20.glEnableVertexAttribArray(mPositionLocation);
        GLES20.glEnableVertexAttribArray(mTextureCoordLocation);

        GLES20.glVertexAttribPointer(mPositionLocation, 2, GLES20.GL_FLOAT,
                false, 2 * 4, GlUtil.quadVertexBuffer);

        GLES20.glVertexAttribPointer(mTextureCoordLocation, 2, GLES20.GL_FLOAT,
                false, 2 * 4, GlUtil.quadTextureBuffer);

        GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, 4);

        GLES20.glDisableVertexAttribArray(mPositionLocation);
        GLES20.glDisableVertexAttribArray(mTextureCoordLocation);

        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, 0);

        GLES20.glUseProgram(0);
    }

    /**
     * Keypoints are stored as 17 (x, y) pairs per person, 34 floats, and scaled here to pixels;
     * person 1, slot 6 reads offsets 46 and 47. Clamping x to a tiny positive value when y is
     * positive keeps such points from reading as missing in the x > 0 tests.
     */
    public PointF getPoint(float[] point, int index, int position) {
        PointF pointF = new PointF((float) point[index * 34 + position * 2] * width,
                (float) point[index * 34 + position * 2 + 1] * height);


        // keep x strictly positive for points with a positive y
        if (pointF.y > 0) {
            pointF.x = Math.max(pointF.x, 0.000001f);
        }

        return pointF;
    }


    public void release() {
        GLES20.glDeleteProgram(program);
        GLES20.glDeleteProgram(blendProgram);
    }

    /**
     * Runs both passes in order. The pooled 512×512 map goes back to the pool once the blend has
     * read it, while the returned texture belongs to the caller; outWidth and outHeight size only
     * that result.
     */
    public Texture process(int texture, int outWidth, int outHeight, RenderContext context) {

        Texture outputTexture = context.obtainPooled(GLES20.GL_TEXTURE_2D, 0,
                GLES20.GL_RGBA, 512, 512, 0,
                GLES20.GL_RGBA, GLES20.GL_UNSIGNED_BYTE,
                Texture.TextureParams.NEAREST);

        context.bindTarget(outputTexture);
        drawSlim();
        context.unbind();

        Texture blendTexture = context.obtainCompact(outWidth, outHeight);

        context.bindTarget(blendTexture);
        drawBlend(texture, outputTexture.getId());
        context.unbind();

        context.recycle(outputTexture);

        return blendTexture;
    }

    public void reset() {
        Arrays.fill(armScale, 0);
    }

    /**
     * Must follow setSize and any ratio change, because pixel coordinates and radii are fixed
     * here; index selects the person in the keypoint array.
     */
    public void update(float[] point, int index) {
        computeSlimParams(point, index);
    }

    /**
     * Maps a value of 0..1 to a factor of 0.3..1.0, e.g. 0 gives 0.3 and 1 gives 1.0; values
     * outside 0..1 are not clamped.
     */
    public void setFirstRatio(float value) {
        armRatio[0] = value * 0.7f + 0.3f;
    }

    public void setSecondScale(float value) {
        armScale[1] = value;
    }

    public void setFirstScale(float value) {
        armScale[0] = value;
    }

    public void setSecondRatio(float value) {
        armRatio[1] = value * 0.7f + 0.3f;
    }

    public void setFourthScale(float value) {
        armScale[3] = value;
    }

    public void setThirdScale(float value) {
        armScale[2] = value;
    }

    public void setSize(int width, int height) {
        this.width = width;
        this.height = height;
    }
}
