/*
 * Warps one person's body in a single full-screen GL pass. Pose landmarks become shape parameters
 * for the breast, hip, neck, belly and two kinds of shoulder, and render uploads these with a
 * scale per part as uniforms of one shader program. The expected order is setSize, then
 * updateFromLandmarks, then render. Landmarks are read as normalized coordinates and multiplied by
 * the view size, so a size still at zero collapses every point to (0, 0). The parameter arrays are
 * allocated once and rewritten in place on each update. Every scale starts at zero, and
 * resetParams returns them all to zero.
 */
package app.gl.filter;

import android.graphics.PointF;
import android.opengl.GLES20;
import android.util.Log;

import app.gl6.GlUtil;
import app.util6.GeometryUtils;
import app.gl.pool.LegPoolHelper;
import app.util6.GeometryUtils2;

public class BodyWarpFilter {
    /**
     * Each *Scale field is the strength for one part and goes to the matching *_scale uniform.
     * Each *Loc field is a uniform or attribute location looked up once in initProgram.
     */
    private float breastScale;
    private float[] breastLeftParam;
    private float[] breastRightParam;
    private int breastLeftLoc;
    private int breastRightLoc;
    private int breastScaleLoc;
    private int textureMatrixLoc;
    private int vertexMatrixLoc;
    private int texCoordLoc;
    private int positionLoc;
    private int inputTextureLoc;
    private int program;
    private int resolutionLoc;
    /**
     * These are the pixel size used both to scale normalized landmarks and to fill the resolution
     * uniform.
     */
    private int viewWidth;
    private int viewHeight;

    private float[] hipCenter;
    private float[] hipSizeRadian;
    private int hipCenterLoc;
    private int hipSizeLoc;
    private int hipScaleLoc;
    private float hipScale;

    private float[] neckCenter;
    private float[] neckOffset;
    private float[] neckRadius;
    private int neckCenterLoc;
    private int neckOffsetLoc;
    private int neckRadiusLoc;
    private int neckScaleLoc;
    private float neckScale;


    private float[] shoulderRightParams;


    /**
     * This holds the first shoulder point, two half-widths, two half-heights, a shift and the line
     * angle, eight floats in all, uploaded as shoulder_left_param.
     */
    private float[] shoulderParams;
    private int shoulderLeftLoc;

    private int shoulderScaleLoc;
    private int shoulderRightLoc;
    private float shoulderScale;


    private float[] angleShoulderLeftParams;
    private float[] angleShoulderRightParams;
    private int angleShoulderLeftLoc;
    private int angleShoulderScaleLoc;
    private int angleShoulderRightLoc;

    private float angleShoulderScale;

    private float[] bellyParam;
    private int bellyParamLoc;
    private int bellyScaleLoc;
    private float bellyScale;

    /**
     * The arrays are allocated before the program is built, so later updates can write into them.
     * The fragment source passes through LegPoolHelper.patchShader before it is compiled. Like
     * every GL call here, this needs a current GL context on the calling thread.
     */
    public BodyWarpFilter() {
        allocateArrays();
        initProgram(GlUtil.loadShaderFromAsset("video_shader/body/body_base_vsh.glsl"),
                LegPoolHelper.patchShader(GlUtil.loadShaderFromAsset("video_shader/body/body_part_fsh.glsl")));
    }

    /**
     * Locations are looked up by name. A name the linked program lacks returns -1, and GL silently
     * ignores uniform uploads to location -1.
     */
    private void initProgram(String vertexSource, String fragmentSource) {
        this.program = GlUtil.createProgram(vertexSource, fragmentSource);
        this.positionLoc = GLES20.glGetAttribLocation(this.program, "position");
        this.texCoordLoc = GLES20.glGetAttribLocation(this.program, "texCoord");
        this.vertexMatrixLoc = GLES20.glGetUniformLocation(this.program, "vertexMatrix");
        this.textureMatrixLoc = GLES20.glGetUniformLocation(this.program, "textureMatrix");
        this.inputTextureLoc = GLES20.glGetUniformLocation(this.program, "inputImageTexture");
        this.resolutionLoc = GLES20.glGetUniformLocation(this.program, "resolution");
        this.bellyParamLoc = GLES20.glGetUniformLocation(this.program, "belly_param");
        this.bellyScaleLoc = GLES20.glGetUniformLocation(this.program, "belly_scale");
        this.breastLeftLoc = GLES20.glGetUniformLocation(this.program, "breast_left_param");
        this.breastRightLoc = GLES20.glGetUniformLocation(this.program, "breast_right_param");
        this.breastScaleLoc = GLES20.glGetUniformLocation(this.program, "breast_scale");
        this.hipCenterLoc = GLES20.glGetUniformLocation(this.program, "hip_center");
        this.hipSizeLoc = GLES20.glGetUniformLocation(this.program, "hip_size_radian");
        this.hipScaleLoc = GLES20.glGetUniformLocation(this.program, "hip_scale");
        this.neckCenterLoc = GLES20.glGetUniformLocation(this.program, "neck_center");
        this.neckOffsetLoc = GLES20.glGetUniformLocation(this.program, "neck_offset");
        this.neckRadiusLoc = GLES20.glGetUniformLocation(this.program, "neck_radius");
        this.neckScaleLoc = GLES20.glGetUniformLocation(this.program, "neck_scale");
        this.shoulderLeftLoc = GLES20.glGetUniformLocation(this.program, "shoulder_left_param");
        this.shoulderRightLoc = GLES20.glGetUniformLocation(this.program, "shoulder_right_param");
        this.shoulderScaleLoc = GLES20.glGetUniformLocation(this.program, "shoulder_scale");
        this.angleShoulderLeftLoc = GLES20.glGetUniformLocation(this.program, "angleshoulder_left_params");
        this.angleShoulderRightLoc = GLES20.glGetUniformLocation(this.program, "angleshoulder_right_params");
        this.angleShoulderScaleLoc = GLES20.glGetUniformLocation(this.program, "angleshoulder_scale");

    }

    /**
     * Builds belly_param as {centerX, centerY, radius, secondary size} from landmarks 5, 6, 11 and
     * 12.
     */
    private void updateBelly(float[] landmarks, int person) {
        PointF landmark = getLandmark(landmarks, person, 6);
        PointF landmark2 = getLandmark(landmarks, person, 5);
        PointF landmark3 = getLandmark(landmarks, person, 12);
        PointF landmark4 = getLandmark(landmarks, person, 11);
        // The center is taken with factor 0.191 from the midpoint of landmarks 12 and 11 toward
        // the midpoint of landmarks 6 and 5.
        PointF lerp = GeometryUtils2.lerpPoint(GeometryUtils2.lerpPoint(landmark3, landmark4, 0.5f), GeometryUtils2.lerpPoint(landmark, landmark2, 0.5f), 0.191f);
        // The size is 0.768 times the 12–11 distance. For example, 100 px gives 76.8, and f is
        // then 76.8 × 0.196 ≈ 15.05.
        float distance = GeometryUtils2.distance(landmark3, landmark4) * 2.0f * 0.384f;
        float f = distance * 0.196f;
        this.bellyParam[0] = lerp.x;
        this.bellyParam[1] = lerp.y;
        this.bellyParam[2] = distance;
        this.bellyParam[3] = f;
    }

    /**
     * Places two circles, as {x, y, radius}, between the shoulder landmarks (6, 5) and the hip
     * landmarks (12, 11).
     */
    private void updateBreast(float[] landmarks, int person) {
        PointF landmark = getLandmark(landmarks, person, 6);
        PointF landmark2 = getLandmark(landmarks, person, 5);
        PointF landmark3 = getLandmark(landmarks, person, 12);
        PointF landmark4 = getLandmark(landmarks, person, 11);
        // pointF is the midpoint of landmarks 6 and 12, and pointF2 is the midpoint of landmarks 5
        // and 11. These are the two vertical side lines of the torso.
        PointF pointF = new PointF((landmark.x + landmark3.x) / 2.0f, (landmark.y + landmark3.y) / 2.0f);
        PointF pointF2 = new PointF((landmark2.x + landmark4.x) / 2.0f, (landmark2.y + landmark4.y) / 2.0f);

        // This is the tilt of the 6→5 line minus the tilt of the 12→11 line, in radians. It is
        // zero when the two lines are parallel.
        float atan2 = (float) Math.atan2(landmark2.y - landmark.y, landmark2.x - landmark.x) - (float) Math.atan2(landmark4.y - landmark3.y, landmark4.x - landmark3.x);
        // The weighting is asymmetric. A positive difference is weighted 0.8 here and 1.2 in the
        // next line, and a negative difference the other way round.
        float f = atan2 > 0.0f ? 0.8f * atan2 : 1.2f * atan2;
        // A negative t extrapolates past the from point. With a zero tilt, both ends are pushed
        // 20% of the side-to-side span outward before the circle centres are taken from them.
        PointF lerp = lerp(pointF, pointF2, -0.2f - (atan2 > 0.0f ? atan2 * 1.2f : atan2 * 0.8f));
        PointF lerp1 = lerp(pointF2, pointF, f + -0.2f);
        PointF lerp2 = lerp(lerp(landmark, landmark2, 0.5f), lerp(lerp, lerp1, 0.5f), 0.2f);
        PointF lerp3 = lerp(lerp, lerp2, 0.5f);
        PointF lerp4 = lerp(lerp1, lerp2, 0.5f);
        // The radius is 65% of the distance between the two circle centres.
        float distance = GeometryUtils.distance(lerp3, lerp4) * 0.65f;
        // The tilt shrinks one radius and grows the other. For example, a tilt of 0.1 gives 0.975×
        // the distance on the left and 1.025× on the right.
        float radiusTilt = atan2 * 0.25f;
        this.breastLeftParam[0] = lerp3.x;
        this.breastLeftParam[1] = lerp3.y;
        this.breastLeftParam[2] = (1.0f - radiusTilt) * distance;
        this.breastRightParam[0] = lerp4.x;
        this.breastRightParam[1] = lerp4.y;
        this.breastRightParam[2] = distance * (radiusTilt + 1.0f);
    }

    /**
     * Builds two five-float blocks of {x, y, dx, dy, radius}, one for each end of the 6–5 shoulder
     * line.
     */
    private void updateShoulderAngle(float[] landmarks, int person) {
        PointF landmark = getLandmark(landmarks, person, 6);
        PointF landmark2 = getLandmark(landmarks, person, 5);
        float atan2 = (float) Math.atan2(landmark2.y - landmark.y, landmark2.x - landmark.x);
        // The radius is half of 0.721 times the shoulder width. For example, a 200 px width gives
        // 72.1.
        float distance = (GeometryUtils2.distance(landmark, landmark2) * 0.721f) * 0.5f;
        // The anchor lies 9.2% of the width beyond landmark 6, on the side away from landmark 5.
        PointF lerpPoint = GeometryUtils2.lerpPoint(landmark, landmark2, -0.092f);
        // The offset point is placed from the anchor at the line angle minus a fixed angle, at
        // 0.278 times the radius.
        PointF polarOffset = GeometryUtils2.polarOffset(lerpPoint, (float) (atan2 - 1.6399114116127436d), distance * 0.278f);
        // The vector from the anchor to the offset point becomes the dx, dy pair.
        PointF subtract = GeometryUtils2.subtract(polarOffset, lerpPoint);
        PointF lerpPoint2 = GeometryUtils2.lerpPoint(lerpPoint, polarOffset, 0.994f);
        this.angleShoulderLeftParams[0] = lerpPoint2.x;
        this.angleShoulderLeftParams[1] = lerpPoint2.y;
        this.angleShoulderLeftParams[2] = subtract.x;
        this.angleShoulderLeftParams[3] = subtract.y;
        this.angleShoulderLeftParams[4] = distance;
        // The second block mirrors the first. It starts beyond landmark 5, and subtracting π
        // reverses the line direction before the same fixed angle is added back.
        PointF lerpPoint3 = GeometryUtils2.lerpPoint(landmark2, landmark, -0.092f);
        PointF polarOffset2 = GeometryUtils2.polarOffset(lerpPoint3, (float) ((atan2 - 3.141592653589793d) + 1.6399114116127436d), distance * 0.278f);
        PointF subtract2 = GeometryUtils2.subtract(polarOffset2, lerpPoint3);
        PointF lerpPoint4 = GeometryUtils2.lerpPoint(lerpPoint3, polarOffset2, 0.994f);
        this.angleShoulderRightParams[0] = lerpPoint4.x;
        this.angleShoulderRightParams[1] = lerpPoint4.y;
        this.angleShoulderRightParams[2] = subtract2.x;
        this.angleShoulderRightParams[3] = subtract2.y;
        this.angleShoulderRightParams[4] = distance;
    }

    /**
     * This is linear interpolation. t = 0 returns from, t = 1 returns to, and a negative t goes
     * beyond from, away from to.
     */
    private PointF lerp(PointF from, PointF to, float t) {
        float oneMinusT = 1.0f - t;
        return new PointF((from.x * oneMinusT) + (to.x * t), (from.y * oneMinusT) + (to.y * t));
    }

    /**
     * Fills hip_center with a point and hip_size_radian with {width, height, angle}, using
     * landmarks 11 to 14.
     */
    private void updateHip(float[] landmarks, int person) {
        PointF landmark = getLandmark(landmarks, person, 12);
        PointF landmark2 = getLandmark(landmarks, person, 11);
        PointF lerp = lerp(getLandmark(landmarks, person, 14), getLandmark(landmarks, person, 13), 0.5f);
        PointF lerp2 = lerp(landmark, landmark2, 0.5f);
        // The center sits 5% of the way from the 12/11 midpoint toward the 14/13 midpoint.
        PointF lerp3 = lerp(lerp2, lerp, 0.05f);
        // The width uses only the horizontal gap between landmarks 12 and 11, so it does not grow
        // when the line between them tilts.
        float hipWidth = Math.abs(landmark2.x - landmark.x) * 1.0f;
        // The sign of the height follows the vertical order. It is negative whenever the 14/13
        // midpoint has the larger y.
        float hipHeight = 0.75f * (lerp3.y - lerp.y);
        float atan2 = (float) Math.atan2(landmark2.y - landmark.y, landmark2.x - landmark.x);
        this.hipCenter[0] = lerp3.x;
        this.hipCenter[1] = lerp3.y;
        this.hipSizeRadian[0] = hipWidth;
        this.hipSizeRadian[1] = hipHeight;
        this.hipSizeRadian[2] = atan2;
    }

    /**
     * Fills three neck entries. Each entry is a center (x, y), an offset (x, y) and a radius. The
     * first is built from landmark 6, the second from landmark 5, and the third is their average.
     */
    private void updateNeck(float[] landmarks, int person) {
        PointF landmark = getLandmark(landmarks, person, 6);
        PointF landmark2 = getLandmark(landmarks, person, 5);
        PointF landmark3 = getLandmark(landmarks, person, 4);
        PointF landmark4 = getLandmark(landmarks, person, 3);
        // lerp sits 45% of the way along the shoulder line from landmark 6. lerp2 starts 40% from
        // landmark 6 toward landmark 4 and then moves 22% toward lerp.
        PointF lerp = lerp(landmark, landmark2, 0.45f);
        PointF lerp2 = lerp(lerp(landmark, landmark3, 0.4f), lerp, 0.22f);
        // The radius is the smaller of the center's distances to lerp and to landmark 6.
        float radiusA = Math.min(GeometryUtils.distance(lerp2, lerp), GeometryUtils.distance(lerp2, landmark));
        PointF deltaA = new PointF(lerp.x - lerp2.x, lerp.y - lerp2.y);
        // Math.min caps each component from above only, so negative components pass through
        // unchanged.
        deltaA.x = Math.min(deltaA.x, radiusA);
        deltaA.y = Math.min(deltaA.y, radiusA);
        // The offset passed to the shader is a quarter of the capped vector.
        PointF offsetA = new PointF(deltaA.x * 0.25f, deltaA.y * 0.25f);
        this.neckCenter[0] = lerp2.x;
        this.neckCenter[1] = lerp2.y;
        this.neckOffset[0] = offsetA.x;
        this.neckOffset[1] = offsetA.y;
        this.neckRadius[0] = radiusA;
        PointF lerp3 = lerp(landmark2, landmark, 0.45f);
        PointF lerp4 = lerp(lerp(landmark2, landmark4, 0.4f), lerp3, 0.22f);
        float radiusB = Math.min(GeometryUtils.distance(lerp4, lerp3), GeometryUtils.distance(lerp4, landmark2));
        PointF deltaB = new PointF(lerp3.x - lerp4.x, lerp3.y - lerp4.y);
        deltaB.x = Math.min(deltaB.x, radiusB);
        deltaB.y = Math.min(deltaB.y, radiusB);
        PointF offsetB = new PointF(deltaB.x * 0.25f, deltaB.y * 0.25f);
        this.neckCenter[2] = lerp4.x;
        this.neckCenter[3] = lerp4.y;
        this.neckOffset[2] = offsetB.x;
        this.neckOffset[3] = offsetB.y;
        this.neckRadius[1] = radiusB;
        // The third entry uses the shoulder midpoint as its center and the mean of the two sides'
        // offsets and radii.
        PointF lerp5 = lerp(landmark, landmark2, 0.5f);
        this.neckCenter[4] = lerp5.x;
        this.neckCenter[5] = lerp5.y;
        this.neckOffset[4] = (this.neckOffset[0] + this.neckOffset[2]) / 2.0f;
        this.neckOffset[5] = (this.neckOffset[1] + this.neckOffset[3]) / 2.0f;
        this.neckRadius[2] = (this.neckRadius[0] + this.neckRadius[1]) / 2.0f;
    }

    /**
     * Builds the eight shoulderParams and the two shoulderRightParams from the 6–5 shoulder line.
     */
    private void updateShoulder(float[] landmarks, int person) {
        PointF landmark = getLandmark(landmarks, person, 6);
        PointF landmark2 = getLandmark(landmarks, person, 5);
        float distance = GeometryUtils2.distance(landmark, landmark2);
        float atan2 = (float) Math.atan2(landmark2.y - landmark.y, landmark2.x - landmark.x);
        // Each point is pushed 23.4% of the shoulder width beyond its own landmark, away from the
        // other landmark.
        PointF lerpPoint = GeometryUtils2.lerpPoint(landmark, landmark2, -0.234f);
        PointF lerpPoint2 = GeometryUtils2.lerpPoint(landmark2, landmark, -0.234f);
        double d = atan2;
        // Both points move by 0.093 × width along (−sin, cos), which is perpendicular to the
        // shoulder line. For a horizontal line (angle 0), this is a pure +y shift.
        lerpPoint.x = (float) (lerpPoint.x - (Math.sin(d) * ((double) (distance * 0.093f))));
        lerpPoint.y = (float) (lerpPoint.y + (((double) (distance * 0.093f)) * Math.cos(d)));
        lerpPoint2.x = (float) (lerpPoint2.x - (Math.sin(d) * ((double) (distance * 0.093f))));
        lerpPoint2.y = (float) (lerpPoint2.y + (((double) (distance * 0.093f)) * Math.cos(d)));
        // For a width of 100, f = 52.6, f2 = 75.8, f3 ≈ 34.82 and f4 ≈ 95.36.
        float f = distance * 0.263f * 2.0f;
        float f2 = 0.379f * distance * 2.0f;
        float f3 = f * 0.331f * 2.0f;
        float f4 = 0.629f * f2 * 2.0f;
        this.shoulderParams[0] = lerpPoint.x;
        this.shoulderParams[1] = lerpPoint.y;
        this.shoulderParams[2] = f3;
        // Each pair is written so that it sums to twice its base. With a width of 100, slots 2 and
        // 3 are ≈ 34.82 and 70.38, and slots 4 and 5 are ≈ 95.36 and 56.24.
        this.shoulderParams[3] = (2.0f * f) - f3;
        this.shoulderParams[4] = f4;
        this.shoulderParams[5] = (2.0f * f2) - f4;
        // This gives 0.048 × width, for example 4.8 for a width of 100.
        this.shoulderParams[6] = (distance * 0.6f) * 0.08f;
        this.shoulderParams[7] = atan2;

        // shoulderRightParams holds the second shoulder point, uploaded as shoulder_right_param.
        this.shoulderRightParams[0] = lerpPoint2.x;
        this.shoulderRightParams[1] = lerpPoint2.y;
    }

    /**
     * The lengths set here are also the counts that render passes to glUniform1fv.
     */
    private void allocateArrays() {
        this.shoulderParams = new float[8];
        this.shoulderRightParams = new float[2];
        this.angleShoulderLeftParams = new float[5];
        this.angleShoulderRightParams = new float[5];
        this.breastLeftParam = new float[3];
        this.breastRightParam = new float[3];
        this.hipCenter = new float[2];
        this.hipSizeRadian = new float[3];

        this.neckCenter = new float[6];
        this.neckOffset = new float[6];
        this.neckRadius = new float[3];

        this.bellyParam = new float[4];

    }

    /**
     * Each person takes 34 floats, which is 17 points × (x, y). For example, person 0, point 6
     * reads indices 12 and 13. The normalized values are scaled to pixels by the current view
     * size.
     */
    public PointF getLandmark(float[] landmarks, int person, int point) {
        float x = landmarks[(person * 34) + (point * 2)] * this.viewWidth;
        float y = landmarks[(person * 34) + (point * 2) + 1] * this.viewHeight;
        return new PointF(x, y);
    }


    /**
     * Clears the bound target to transparent black, uploads every parameter, and draws one
     * full-screen quad with identity vertex and texture matrices.
     */
    public void render(int texture) {
        GLES20.glClearColor(0.0f, 0.0f, 0.0f, 0.0f);
        GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT);
        GLES20.glUseProgram(this.program);

        // The updates work in pixels, so the shader receives the same size that was used to scale
        // the landmarks.
        GLES20.glUniform2f(this.resolutionLoc, (float) this.viewWidth, (float) this.viewHeight);


        // Each array is uploaded with its own length as the count, so these counts follow
        // allocateArrays.
        GLES20.glUniform1fv(this.breastLeftLoc, this.breastLeftParam.length, this.breastLeftParam, 0);
        GLES20.glUniform1fv(this.breastRightLoc, this.breastRightParam.length, this.breastRightParam, 0);
        GLES20.glUniform1f(this.breastScaleLoc, this.breastScale);
        GLES20.glUniform1fv(this.neckCenterLoc, this.neckCenter.length, this.neckCenter, 0);
        GLES20.glUniform1fv(this.neckOffsetLoc, this.neckOffset.length, this.neckOffset, 0);
        GLES20.glUniform1fv(this.neckRadiusLoc, this.neckRadius.length, this.neckRadius, 0);
        GLES20.glUniform1f(this.neckScaleLoc, this.neckScale);
        GLES20.glUniform1fv(this.hipCenterLoc, this.hipCenter.length, this.hipCenter, 0);
        GLES20.glUniform1fv(this.hipSizeLoc, this.hipSizeRadian.length, this.hipSizeRadian, 0);
        GLES20.glUniform1f(this.hipScaleLoc, this.hipScale);
        GLES20.glUniform1fv(this.shoulderLeftLoc, this.shoulderParams.length, this.shoulderParams, 0);
        GLES20.glUniform1fv(this.shoulderRightLoc, this.shoulderRightParams.length, this.shoulderRightParams, 0);
        GLES20.glUniform1f(this.shoulderScaleLoc, this.shoulderScale);

        GLES20.glUniform1fv(this.angleShoulderLeftLoc, this.angleShoulderLeftParams.length, this.angleShoulderLeftParams, 0);
        GLES20.glUniform1fv(this.angleShoulderRightLoc, this.angleShoulderRightParams.length, this.angleShoulderRightParams, 0);
        GLES20.glUniform1f(this.angleShoulderScaleLoc, this.angleShoulderScale);

        GLES20.glUniform1fv(this.bellyParamLoc, this.bellyParam.length, this.bellyParam, 0);
        GLES20.glUniform1f(this.bellyScaleLoc, this.bellyScale);

        GLES20.glUniformMatrix4fv(this.vertexMatrixLoc, 1, false, GlUtil.identityMatrix, 0);
        GLES20.glUniformMatrix4fv(this.textureMatrixLoc, 1, false, GlUtil.identityMatrix, 0);

        // The sampler uniform is set to unit 0 to match the unit that is activated here before the
        // bind.
        GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
        GLES20.glUniform1i(this.inputTextureLoc, 0);
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, texture);
        // These GL_NEAREST and GL_CLAMP_TO_EDGE settings are stored on the texture object itself.
        // They persist for every other user of this texture.
        GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_NEAREST);
        GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_NEAREST);
        GLES20.glTexParameterf(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_S, GLES20.GL_CLAMP_TO_EDGE);
        GLES20.glTexParameterf(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_T, GLES20.GL_CLAMP_TO_EDGE);
        GLES20.glEnableVertexAttribArray(this.positionLoc);
        GLES20.glEnableVertexAttribArray(this.texCoordLoc);
        // Each vertex has two floats, so the stride is 8 bytes. The four vertices form a triangle
        // strip covering the quad.
        GLES20.glVertexAttribPointer(this.positionLoc, 2, GLES20.GL_FLOAT, false, 8, GlUtil.quadVertexBuffer);
        GLES20.glVertexAttribPointer(this.texCoordLoc, 2, GLES20.GL_FLOAT, false, 8, GlUtil.quadTextureBuffer);
        GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, 4);

        // The attributes, texture and program are unbound afterwards, so later passes do not
        // inherit this state.
        GLES20.glDisableVertexAttribArray(this.positionLoc);
        GLES20.glDisableVertexAttribArray(this.texCoordLoc);
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, 0);
        GLES20.glUseProgram(0);

        // A GL error is only logged under the class name; render still returns normally.
        int error = GLES20.glGetError();
        if (error != GLES20.GL_NO_ERROR) {
            Log.e(getClass().getSimpleName(), "" + error);
        }
    }

    /**
     * The -1 marker lets a second call skip glDeleteProgram. Any render after release uses program
     * -1.
     */
    public void release() {
        if (this.program != -1) {
            GLES20.glDeleteProgram(this.program);
            this.program = -1;
        }
    }

    /**
     * Only the strengths are reset. The landmark-derived arrays keep their last values.
     */
    public void resetParams() {
        this.breastScale = 0.0f;
        this.hipScale = 0.0f;
        this.neckScale = 0.0f;
        this.shoulderScale = 0.0f;
        this.angleShoulderScale = 0.0f;
        this.bellyScale = 0.0f;
    }

    public void setAngleShoulderScale(float scale) {
        this.angleShoulderScale = scale;
    }

    public void setNeckScale(float scale) {
        this.neckScale = scale;
    }

    /**
     * Only person 0 is read, and each part is updated from the same landmark array in one call.
     */
    public void updateFromLandmarks(float[] landmarks) {
        updateBreast(landmarks, 0);
        updateHip(landmarks, 0);
        updateNeck(landmarks, 0);
        updateShoulder(landmarks, 0);
        updateShoulderAngle(landmarks, 0);
        updateBelly(landmarks, 0);
    }

    /**
     * This must be called before updateFromLandmarks, because getLandmark multiplies by these
     * values.
     */
    public void setSize(int width, int height) {
        this.viewWidth = width;
        this.viewHeight = height;
    }

    public void setShoulderScale(float scale) {
        this.shoulderScale = scale;
    }

}
