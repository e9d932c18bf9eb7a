/*
 * Turns body landmark positions into uniform arrays for one full-screen reshape shader, then draws
 * an input texture through it. The constructor compiles the program and caches its attribute and
 * uniform locations. setSize must come before updateParams, because getPoint scales the normalized
 * landmarks by the stored width and height. updateParams refreshes the leg and stretch-legs arrays
 * every time, plus one of four waist arrays chosen by mode; draw then uploads every array,
 * including ones not refreshed this time. The scale from setScale reaches the shader only through
 * the stretch-legs array, so it takes effect at the next updateParams.
 */
package app.body;

import android.graphics.PointF;
import android.opengl.GLES20;
import android.util.Log;

import app.gl6.GlUtil;
import app.gl7.ShaderSource;

public class BodyReshaper {

    private int program;
    private int positionHandle;
    private int texCoordHandle;
    private int vertexMatrixHandle;
    private int textureMatrixHandle;
    private int inputTextureHandle;

    private int resolutionHandle;
    private int legsParamHandle;
    private int legsMinMaxHandle;
    private int legsCenterScaleHandle;
    private int waistParamHandle;
    private int waistMinMaxHandle;
    private int waistModeHandle;
    private int waistCenterScaleHandle;
    private int waistParam1Handle;
    private int waistParam2Handle;
    private int waistParam3Handle;
    private int stretchLegsParamHandle;

    private int width;
    private int height;
    private int mode;

    /**
     * Six values written by computeStretchParams and uploaded as waist_param1, not to a legs
     * uniform.
     */
    private final float[] legsParams = new float[6];
    /**
     * Nine values from computeWaistSpan, uploaded as waist_param2.
     */
    private final float[] waistParams = new float[9];
    /**
     * Nine values from computeHipParams, uploaded as waist_param3.
     */
    private final float[] hipParams = new float[9];
    /**
     * Each four-float array here is uploaded whole with glUniform1fv, so its length is the element
     * count the shader receives.
     */
    private final float[] legsParamValues = new float[4];
    private final float[] legsMinMaxValues = new float[4];
    private final float[] legsCenterScaleValues = new float[4];
    private final float[] waistParamValues = new float[4];
    private final float[] waistMinMaxValues = new float[4];
    private final float[] waistCenterScaleValues = new float[4];
    /**
     * Not final because computeStretchLegsParams replaces it with a new 16-element array on each
     * call; index 6 holds the scale captured at that moment.
     */
    private float[] stretchLegsParamValues = new float[16];

    /**
     * Only indices 4, 5 and 6 of these default tables are read, as multipliers on computed sizes;
     * the trailing zeros are not read.
     */
    private final float[] legsDefaults = new float[]{1.0f, 0.0f, 0.0f, 1.0f, 1.2f, 1.3f, 1.0f, 0, 0, 0, 0, 0, 0, 0, 0, 0};
    private final float[] waistDefaults = new float[]{1.0f, 0.0f, 0.0f, 1.0f, 1.2f, 0.5f, 0.75f, 0, 0, 0, 0, 0, 0, 0, 0, 0};
    private final float[] stretchLegsDefaults = new float[]{1.0f, 0.0f, 0.0f, 1.0f, 1.0f, 1.0f, 1.0f, 0, 0, 0, 0, 0, 0, 0, 0, 0};
    private float scale = 1.0f;

    /**
     * Read by computeLegParams: legsRatio and legsBias move the leg center by a fraction of the
     * leg span plus a fixed offset, and hipShift is added to the center only when positive.
     */
    private float legsRatio = 0.0f;
    private float legsBias = 0.0f;
    private float hipShift = 0.0f;

    /**
     * Linear map from strength to multiplier: 0 gives 1.0, 1 gives about 1.3, and negative
     * strengths give values below 1.
     */
    public static float strengthToScale(float strength) {
        return strength * 0.29999995f + 1.0f;
    }

    /**
     * Needs a current GL context, since it compiles the program and queries locations at once.
     */
    public BodyReshaper() {
        String vertexShader = GlUtil.loadShaderFromAsset("video_shader/body/body_vs.glsl");
        String fragmentShader = GlUtil.loadShaderFromAsset("video_shader/body/multi_reshape.glsl");
        initProgram(vertexShader, ShaderSource.withFloatTextureDefine(fragmentShader));
    }

    private float distance(PointF point1, PointF point2) {
        return (float) Math.sqrt(Math.pow(point2.x - point1.x, 2) + Math.pow(point2.y - point1.y, 2));
    }

    /**
     * Interpolates in double precision; factor 0 returns point1's coordinates, 1 returns point2's,
     * and 0.5 the midpoint.
     */
    private PointF lerpPoint(PointF point1, PointF point2, float factor) {
        double inverse = 1.0 - factor;
        return new PointF((float) (point1.x * inverse + point2.x * factor), (float) (inverse * point1.y + factor * point2.y));
    }

    private float lerp(float start, float end, float factor) {
        return start * (1 - factor) + end * factor;
    }

    /**
     * A lookup returns -1 for a name the linked program lacks, and GL ignores uploads to location
     * -1, so a renamed shader uniform fails without an error.
     */
    private void initProgram(String vertexSource, String fragmentSource) {
        int createProgram = GlUtil.createProgram(vertexSource, fragmentSource);
        this.program = createProgram;
        this.positionHandle = GLES20.glGetAttribLocation(createProgram, "position");
        this.texCoordHandle = GLES20.glGetAttribLocation(this.program, "texCoord");
        this.vertexMatrixHandle = GLES20.glGetUniformLocation(this.program, "vertexMatrix");
        this.textureMatrixHandle = GLES20.glGetUniformLocation(this.program, "textureMatrix");
        this.inputTextureHandle = GLES20.glGetUniformLocation(this.program, "inputImageTexture");
        this.resolutionHandle = GLES20.glGetUniformLocation(this.program, "resolution");
        this.legsParamHandle = GLES20.glGetUniformLocation(this.program, "legs_param");
        this.legsMinMaxHandle = GLES20.glGetUniformLocation(this.program, "legs_min_max");
        this.legsCenterScaleHandle = GLES20.glGetUniformLocation(this.program, "legs_center_scale");
        this.waistParamHandle = GLES20.glGetUniformLocation(this.program, "waist_param");
        this.waistMinMaxHandle = GLES20.glGetUniformLocation(this.program, "waist_min_max");
        this.waistCenterScaleHandle = GLES20.glGetUniformLocation(this.program, "waist_center_scale");
        this.waistModeHandle = GLES20.glGetUniformLocation(this.program, "waist_mode");
        this.waistParam1Handle = GLES20.glGetUniformLocation(this.program, "waist_param1");
        this.waistParam2Handle = GLES20.glGetUniformLocation(this.program, "waist_param2");
        this.waistParam3Handle = GLES20.glGetUniformLocation(this.program, "waist_param3");
        this.stretchLegsParamHandle = GLES20.glGetUniformLocation(this.program, "stretch_legs_param");
    }

    /**
     * Fills legsParamValues, legsMinMaxValues and the first two slots of legsCenterScaleValues
     * from landmarks 11 to 16, in pixels.
     */
    private void computeLegParams(float[] landmarks) {
        PointF pPoint = getPoint(landmarks, 12);
        PointF pPoint2 = getPoint(landmarks, 11);
        PointF pPoint3 = getPoint(landmarks, 14);
        PointF pPoint4 = getPoint(landmarks, 13);
        PointF pPoint5 = getPoint(landmarks, 16);
        PointF pPoint6 = getPoint(landmarks, 15);

        // The center starts at the midpoint of landmarks 13 and 14.
        PointF center = new PointF((pPoint3.x + pPoint4.x) / 2.0f,
                (pPoint3.y + pPoint4.y) / 2.0f);
        // Width is 1.5 times the larger x gap of pair 11/12 or pair 15/16; if both gaps are
        // negative, the result is negative and the min check below catches it.
        float radius = Math.max(pPoint2.x - pPoint.x, pPoint6.x - pPoint5.x) * 1.5f;
        float radius2 = Math.max(pPoint2.x - pPoint.x, pPoint6.x - pPoint5.x) * 1.5f;


        // Example: center y 800, smaller 11/12 y 500 and larger 15/16 y 1100 give 300 above and
        // 300 below; with legsRatio 0.1 and legsBias 0 the offset is 60, so the center moves to
        // 860 and both extents become 360.
        float aboveCenter = center.y - Math.min(pPoint.y, pPoint2.y);
        float belowCenter = Math.max(pPoint5.y, pPoint6.y) - center.y;
        float offset = (belowCenter + aboveCenter) * this.legsRatio + this.legsBias;
        center.y = center.y + offset;
        float topExtent = aboveCenter + offset;
        float bottomExtent = belowCenter + offset;
        float shift = this.hipShift;
        if (shift > 0.0f) {
            center.y += shift;
        }
        float scaledRadius = radius * this.legsDefaults[6];
        float scaledRadius2 = radius2 * this.legsDefaults[6];
        float paramA = scaledRadius;
        float paramB = scaledRadius2;
        float stopTop = topExtent * this.legsDefaults[4];
        float stopBottom = bottomExtent * this.legsDefaults[5];

        // When any computed size is negative, the lower x bound is set to the upper bound, width,
        // leaving an empty range.
        float minLegs = (scaledRadius < 0.0f || scaledRadius2 < 0.0f || stopTop < 0.0f || stopBottom < 0.0f) ? (float) this.width : 0.0f;
        // The same collapse happens when the y order is broken: landmark 15 has a smaller y than
        // 13, or 13 a smaller y than 11.
        if (pPoint6.y < pPoint4.y || pPoint4.y < pPoint2.y) {
            minLegs = this.width;
        }
        this.legsParamValues[0] = paramA;
        this.legsParamValues[1] = paramB;
        this.legsParamValues[2] = stopTop;
        this.legsParamValues[3] = stopBottom;
        // Otherwise the range covers the whole frame: x from minLegs to width, y from 0 to height.
        this.legsMinMaxValues[0] = minLegs;
        this.legsMinMaxValues[1] = (float) this.width;
        this.legsMinMaxValues[2] = 0.0f;
        this.legsMinMaxValues[3] = (float) this.height;
        this.legsCenterScaleValues[0] = center.x;
        this.legsCenterScaleValues[1] = center.y;
    }

    /**
     * Mode 0 waist: fills waistParamValues, waistMinMaxValues and the first two slots of
     * waistCenterScaleValues from landmarks 5, 6, 11 and 12.
     */
    private void computeWaistParams(float[] landmarks) {
        PointF pPoint = getPoint(landmarks, 6);
        PointF pPoint2 = getPoint(landmarks, 5);
        PointF pPoint3 = getPoint(landmarks, 12);
        PointF pPoint4 = getPoint(landmarks, 11);
        // The span runs from the smaller y of 5/6 to the larger y of 11/12 and is made absolute;
        // the center sits 35% of it above the 11/12 midpoint, so a span of 400 with midpoint y 900
        // gives center y 760.
        float torsoHeight = Math.abs(Math.max(pPoint3.y, pPoint4.y) - Math.min(pPoint.y, pPoint2.y));
        PointF center = new PointF((pPoint3.x + pPoint4.x) / 2.0f, (pPoint3.y + pPoint4.y) / 2.0f - torsoHeight * 0.35f);

        float waistWidth = torsoHeight * 0.4f;
        float thirdLen = torsoHeight * 0.6f;
        float widthRadius = pPoint4.x - pPoint3.x;
        // waistTop and waistBottom are equal: 1.32 times the signed x gap from 12 to 11, times the
        // default factor; a negative gap triggers the collapsed range below.
        float waistTop = widthRadius * 1.32f * this.waistDefaults[6];
        float waistBottom = widthRadius * 1.32f * this.waistDefaults[6];
        float waistWidthParam = waistWidth * this.waistDefaults[4];
        float waistThirdParam = thirdLen * this.waistDefaults[5];

        // As in computeLegParams, a negative size sets the x lower bound to width.
        float minWaist = (waistTop < 0.0f || waistBottom < 0.0f || waistWidthParam < 0.0f || waistThirdParam < 0.0f) ? (float) this.width : 0.0f;
        this.waistParamValues[0] = waistTop;
        this.waistParamValues[1] = waistBottom;
        this.waistParamValues[2] = waistWidthParam;
        this.waistParamValues[3] = waistThirdParam;
        this.waistMinMaxValues[0] = minWaist;
        this.waistMinMaxValues[1] = (float) this.width;
        this.waistMinMaxValues[2] = 0.0f;
        this.waistMinMaxValues[3] = (float) this.height;
        this.waistCenterScaleValues[0] = center.x;
        this.waistCenterScaleValues[1] = center.y;
    }

    /**
     * Mode 2: stores a center, two sizes, an angle and a constant into legsParams.
     */
    private void computeStretchParams(float[] landmarks) {
        PointF pPoint = getPoint(landmarks, 6);
        PointF pPoint2 = getPoint(landmarks, 5);
        PointF pPoint3 = getPoint(landmarks, 12);
        PointF pPoint4 = getPoint(landmarks, 11);
        PointF shoulderMid = lerpPoint(pPoint, pPoint2, 0.5f);
        PointF hipMid = lerpPoint(pPoint3, pPoint4, 0.5f);
        // The center lies three quarters of the way from the 5/6 midpoint to the 11/12 midpoint.
        PointF center = lerpPoint(shoulderMid, hipMid, 0.75f);

        // With d the distance between the midpoints, paramC is 0.6d, paramA 0.84d and paramB
        // 0.168d.
        float paramC = distance(shoulderMid, hipMid) * 0.6f;
        // Angle in radians is pi/2 plus the direction from the 11/12 midpoint to the 5/6 midpoint;
        // if the latter is straight above (same x, smaller y), atan2 gives -pi/2 and the angle is
        // 0.
        float paramD = (float) (1.5707963267948966d + Math.atan2(shoulderMid.y - hipMid.y, shoulderMid.x - hipMid.x));
        float paramA = paramC * 1.4f;
        float paramB = paramA * 0.2f;
        float paramE = 1.4f;

        this.legsParams[0] = center.x;
        this.legsParams[1] = center.y;
        this.legsParams[2] = paramA;
        this.legsParams[3] = paramB;
        this.legsParams[4] = paramD;
        this.legsParams[5] = paramE;
    }

    /**
     * Mode 1: builds nine values for a horizontal band below the 5/6 midpoint, scaled by the x gap
     * w between landmarks 5 and 6.
     */
    private void computeWaistSpan(float[] landmarks) {
        PointF pPoint = getPoint(landmarks, 6);
        PointF pPoint2 = getPoint(landmarks, 5);
        PointF center1 = lerpPoint(pPoint, pPoint2, 0.5f);
        // Center y is halfway from the 5/6 midpoint to the frame bottom, raised by 0.135w.
        PointF center2 = new PointF(center1.x, lerp(center1.y, this.height, 0.5f) - Math.abs(pPoint2.x - pPoint.x) * 0.135f);

        float baseRadius = Math.abs(pPoint2.x - pPoint.x) * 3.2f;
        // This local shadows the field, which is read as this.height; its value is twice the
        // distance from center2 to the bottom.
        float height = (this.height - center2.y) * 2.0f;
        float cornerRadius = Math.abs(pPoint2.x - pPoint.x) * 0.08f;

        // The outer stops are clamped to the frame, and factor 1.0 makes leftEdge and rightEdge
        // both equal center2.x; center x 360 with w 100 gives 200, 280, 360, 360, 440, 520.
        float leftPos = Math.max(center2.x - baseRadius / 2.0f, 0.0f);
        float leftMid = lerp(leftPos, center2.x, 0.5f);
        float leftEdge = lerp(leftPos, center2.x, 1.0f);

        float rightPos = Math.min(center2.x + baseRadius / 2.0f, this.width);
        float rightMid = lerp(rightPos, center2.x, 0.5f);
        float rightEdge = lerp(rightPos, center2.x, 1.0f);

        this.waistParams[0] = leftPos;
        this.waistParams[1] = leftMid;
        this.waistParams[2] = leftEdge;
        this.waistParams[3] = rightEdge;
        this.waistParams[4] = rightMid;
        this.waistParams[5] = rightPos;
        this.waistParams[6] = center2.y;
        this.waistParams[7] = height;
        this.waistParams[8] = cornerRadius;
    }

    /**
     * Mode 3: six x stops around two centers 0.3r either side of the 11/12 midpoint x, where r is
     * 1.44 times the x gap from 12 to 11.
     */
    private void computeHipParams(float[] landmarks) {
        PointF pPoint = getPoint(landmarks, 6);
        PointF pPoint2 = getPoint(landmarks, 5);
        PointF pPoint3 = getPoint(landmarks, 12);
        PointF pPoint4 = getPoint(landmarks, 11);

        // This span is signed, unlike computeWaistParams; the center sits 35.6% of it above the
        // 11/12 midpoint.
        float torsoHeight = Math.max(pPoint3.y, pPoint4.y) - Math.min(pPoint.y, pPoint2.y);
        PointF center = new PointF((pPoint3.x + pPoint4.x) / 2.0f, (pPoint3.y + pPoint4.y) / 2.0f - torsoHeight * 0.356f);
        float radius = (pPoint4.x - pPoint3.x) * 1.44f;
        float outerA = radius * 0.3f;
        float innerA = radius * 1.6f;
        float innerB = radius * 0.7f;

        float leftCenter = center.x - outerA;
        float rightCenter = center.x + outerA;

        // With r 100 and center x 360 the stops are 170, 330, 400, 320, 390, 550; index 7 is 1.56
        // times the span and index 8 is 0.08r.
        this.hipParams[0] = leftCenter - innerA;
        this.hipParams[1] = leftCenter;
        this.hipParams[2] = leftCenter + innerB;
        this.hipParams[3] = rightCenter - innerB;
        this.hipParams[4] = rightCenter;
        this.hipParams[5] = rightCenter + innerA;
        this.hipParams[6] = center.y;
        this.hipParams[7] = 2.0f * (torsoHeight * 0.78f);
        this.hipParams[8] = radius * 0.08f;
    }

    /**
     * Rebuilds the stretch-legs array and copies the current scale into index 6, so setScale shows
     * only after the next call.
     */
    private void computeStretchLegsParams(float[] landmarks) {
        PointF pPoint = getPoint(landmarks, 6);
        PointF pPoint2 = getPoint(landmarks, 5);
        PointF pPoint3 = getPoint(landmarks, 12);
        PointF pPoint4 = getPoint(landmarks, 11);
        PointF pPoint5 = getPoint(landmarks, 14);
        PointF pPoint6 = getPoint(landmarks, 13);
        PointF pPoint7 = getPoint(landmarks, 16);
        PointF pPoint8 = getPoint(landmarks, 15);


        float torsoHeight = Math.abs(Math.max(pPoint3.y, pPoint4.y) - Math.min(pPoint.y, pPoint2.y));
        // Center y blends 30% of the larger 13/14 y with 70% of the smaller 11/12 y.
        PointF center = new PointF((pPoint5.x + pPoint6.x) / 2.0f,
                (float) (Math.max(pPoint5.y, pPoint6.y) * 0.3f + Math.min(pPoint3.y, pPoint4.y) * 0.7f));
        float paramA = Math.max(pPoint4.x - pPoint3.x, pPoint8.x - pPoint7.x) * 1.5f;
        float paramB = Math.max(pPoint4.x - pPoint3.x, pPoint8.x - pPoint7.x) * 1.5f;
        float capsuleWidth = torsoHeight * 0.4f * this.stretchLegsDefaults[4];
        float capsuleHeight = torsoHeight * 1.2f * this.stretchLegsDefaults[5];
        float alpha = this.stretchLegsDefaults[6];
        // Center y stays at least 5 pixels above the bottom, and index 3 is cut to the room left
        // below it; height 1280, center y 1200 and capsuleHeight 300 give 80.
        center.y = Math.min(this.height - 5, center.y);
        float centerClampY = Math.min(capsuleHeight, Math.abs((float) this.height - center.y));
        this.stretchLegsParamValues = new float[]{paramA * alpha, paramB * alpha, capsuleWidth, centerClampY, center.x, center.y, this.scale, 0.0f, 0.0f, 0.0f, 0.0f, 0.0f, 0.0f, 0.0f, 0.0f, 0.0f};
    }

    /**
     * Only slot 2 is set here; the compute methods write slots 0 and 1.
     */
    private void resetLegCenter() {
        this.legsCenterScaleValues[2] = 1.0f;
    }

    private void resetWaistCenter() {
        this.waistCenterScaleValues[2] = 0.0f;
    }

    // Landmarks are normalized (x, y) pairs; the result is in pixels.
    public PointF getPoint(float[] landmarks, int index) {
        // Index i reads elements 2i and 2i+1, so the array needs at least 2i+2 floats; width 720,
        // height 1280 and (0.5, 0.25) give (360, 320).
        float x = landmarks[index * 2];
        float y = landmarks[(index * 2) + 1];
        return new PointF(x * ((float) this.width), y * ((float) this.height));
    }

    /**
     * Clears the bound framebuffer to transparent black, then draws the whole texture with the
     * arrays from the last updateParams.
     */
    public void draw(int textureId) {
        GLES20.glClearColor(0.0f, 0.0f, 0.0f, 0.0f);
        GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT);
        GLES20.glUseProgram(this.program);
        GLES20.glUniform2f(this.resolutionHandle, (float) this.width, (float) this.height);
        // Each array's own length is passed as the element count.
        GLES20.glUniform1fv(this.legsParamHandle, this.legsParamValues.length, this.legsParamValues, 0);
        GLES20.glUniform1fv(this.legsMinMaxHandle, this.legsMinMaxValues.length, this.legsMinMaxValues, 0);
        GLES20.glUniform1fv(this.legsCenterScaleHandle, this.legsCenterScaleValues.length, this.legsCenterScaleValues, 0);
        GLES20.glUniform1fv(this.waistParamHandle, this.waistParamValues.length, this.waistParamValues, 0);
        GLES20.glUniform1fv(this.waistMinMaxHandle, this.waistMinMaxValues.length, this.waistMinMaxValues, 0);
        GLES20.glUniform1i(this.waistModeHandle, this.mode);
        GLES20.glUniform1fv(this.waistParam1Handle, this.legsParams.length, this.legsParams, 0);
        GLES20.glUniform1fv(this.waistParam2Handle, this.waistParams.length, this.waistParams, 0);
        GLES20.glUniform1fv(this.waistParam3Handle, this.hipParams.length, this.hipParams, 0);
        GLES20.glUniform1fv(this.waistCenterScaleHandle, this.waistCenterScaleValues.length, this.waistCenterScaleValues, 0);
        GLES20.glUniform1fv(this.stretchLegsParamHandle, this.stretchLegsParamValues.length, this.stretchLegsParamValues, 0);
        GLES20.glUniformMatrix4fv(this.vertexMatrixHandle, 1, false, GlUtil.identityMatrix, 0);
        GLES20.glUniformMatrix4fv(this.textureMatrixHandle, 1, false, GlUtil.identityMatrix, 0);
        GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
        GLES20.glUniform1i(this.inputTextureHandle, 0);
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, textureId);
        // These settings stay on the input texture after the draw, because they are state of the
        // texture object.
        GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_NEAREST);
        GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_NEAREST);
        GLES20.glTexParameterf(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_S, GLES20.GL_CLAMP_TO_EDGE);
        GLES20.glTexParameterf(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_T, GLES20.GL_CLAMP_TO_EDGE);
        GLES20.glEnableVertexAttribArray(this.positionHandle);
        GLES20.glEnableVertexAttribArray(this.texCoordHandle);
        GLES20.glVertexAttribPointer(this.positionHandle, 2, GLES20.GL_FLOAT, false, 8, GlUtil.quadVertexBuffer);
        GLES20.glVertexAttribPointer(this.texCoordHandle, 2, GLES20.GL_FLOAT, false, 8, GlUtil.quadTextureBuffer);
        // Four vertices draw a full-screen quad.
        GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, 4);
        GLES20.glDisableVertexAttribArray(this.positionHandle);
        GLES20.glDisableVertexAttribArray(this.texCoordHandle);
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, 0);
        GLES20.glUseProgram(0);
        // Only an error raised since the last glGetError is seen, and only one code per call.
        int error = GLES20.glGetError();
        if (error != 0) {
            Log.e(getClass().getSimpleName(), "" + error);
        }
    }

    public float getScale() {
        return this.scale;
    }

    /**
     * Setting program to -1 makes a second release do nothing.
     */
    public void release() {
        int programId = this.program;
        if (programId != -1) {
            GLES20.glDeleteProgram(programId);
            this.program = -1;
        }
    }

    /**
     * Sets slot 2 of the leg center array to 1 and of the waist array to 0, and scale to 1.0
     * through strength 0; the stretch-legs array keeps its old scale until updateParams.
     */
    public void reset() {
        resetLegCenter();
        resetWaistCenter();
        setScale(0.0f);
    }

    /**
     * A mode outside 0 to 3 refreshes no waist array; arrays that are not refreshed keep earlier
     * values and are still uploaded by draw.
     */
    public void updateParams(float[] landmarks) {
        computeLegParams(landmarks);
        computeStretchLegsParams(landmarks);
        if (this.mode == 0) {
            computeWaistParams(landmarks);
        } else if (this.mode == 1) {
            computeWaistSpan(landmarks);
        } else if (this.mode == 2) {
            computeStretchParams(landmarks);
        } else if (this.mode == 3) {
            computeHipParams(landmarks);
        }
    }

    /**
     * Pixel sizes used by later updateParams and draw calls, including the min/max bounds.
     */
    public void setSize(int width, int height) {
        this.width = width;
        this.height = height;
    }

    public void setScale(float strength) {
        this.scale = strengthToScale(strength);
    }
}
