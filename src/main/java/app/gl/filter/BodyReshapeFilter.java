/*
 * Turns pose keypoints into warp parameters for a body-reshaping fragment shader, then renders a
 * texture through that shader. Callers construct it on a thread with a current GL context and call
 * setSize with the frame size. They then pick a mode and scales and call applyReshape with
 * normalized keypoints, which fills fixed-size float arrays with one slot per body for up to three
 * bodies. draw uploads every one of those arrays as uniforms on each call and draws one
 * full-screen quad, so a slot that was not refilled keeps its earlier value. Most scale setters
 * write an array entry directly, but setLegStretch reaches the shader only after the next
 * applyReshape copies it.
 */
package app.gl.filter;

import android.content.Context;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PointF;
import android.opengl.GLES20;
import android.util.Log;

import com.welnolix.perfectme.MyApplication;
import com.welnolix.perfectme.data.EditHistory;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.opencv.android.OpenCVLoader;
import org.opencv.core.MatOfFloat6;
import org.opencv.core.Point;
import org.opencv.core.Rect;
import org.opencv.imgproc.Subdiv2D;

import app.gl6.GlUtil;
import app.util6.ArgbColor;
import app.util6.GeometryUtils2;
import app.util6.Vector2D;

/**
 * Every GLES20 call here, in the constructor, initProgram, draw and release, must run on the
 * thread that owns the GL context the program was created in.
 */
public class BodyReshapeFilter {

    /**
     * Frame size in pixels. getPoint scales normalized keypoints by it and several fills use it as
     * bounds, so setSize must run before applyReshape; while both are zero, every keypoint maps to
     * the origin.
     */
    private int width, height;
    /**
     * Linked program handle; release sets it to -1 so a second release skips the delete.
     */
    private int programId;
    /**
     * Attribute and uniform locations are looked up once in initProgram. A name the linked program
     * does not use yields -1, and GL silently ignores uniform writes to location -1.
     */
    private int positionLocation;
    private int texCoordLocation;
    private int vertexMatrixLocation;
    private int textureMatrixLocation;
    private int textureLocation;
    private int resolutionLocation;
    private int legsParamLocation;
    private int legsMinMaxLocation;
    private int legsCenterScaleLocation;
    private int bellyParamLocation;
    private int bellyScaleLocation;
    private int shoulderLeftParamLocation;
    private int shoulderRightParamLocation;
    private int shoulderScaleLocation;
    private int angleShoulderLeftParamsLocation;
    private int angleShoulderRightParamsLocation;
    private int angleShoulderScaleLocation;
    private int waistParamLocation;
    private int waistMinMaxLocation;
    private int waistCenterScaleLocation;
    private int waistModeLocation;
    private int waistParam1Location;
    private int waistParam2Location;
    private int waistParam3Location;
    private int stretchLegsParamLocation;
    /**
     * Sent as one mat4 with four floats per body row, holding left, right, up and down extents
     * from fillStretchParams; with body indices 0 to 2 the fourth row is not written.
     */
    private final float[] legsParams = new float[]{0f, 0f, 0f, 0f, 0f, 0f, 0f, 0f, 0f, 0f, 0f, 0f, 0f, 0f, 0f, 0f};
    /**
     * Per-body x min, x max, y min and y max. fillStretchParams sets x min equal to x max, giving
     * a zero-width x range, when an extent is negative or the keypoints are out of vertical order.
     */
    private final float[] legsMinMax = new float[]{0f, 0f, 0f, 0f, 0f, 0f, 0f, 0f, 0f, 0f, 0f, 0f, 0f, 0f, 0f, 0f};
    /**
     * Per-body center x, center y and scale. The scale in column 2 comes from setLegCenterScale or
     * resetScales, not from keypoints, and column 3 is never written.
     */
    private final float[] legsCenterScale = new float[]{0f, 0f, 0f, 0f, 0f, 0f, 0f, 0f, 0f, 0f, 0f, 0f, 0f, 0f, 0f, 0f};
    /**
     * Four floats per body from fillBellyParams: center x, center y, radius and 0.196 times the
     * radius.
     */
    private final float[] bellyParams = new float[12];
    /**
     * Here and in shoulderScale and angleScale, one value per body at index 0 to 2, written by the
     * setters and zeroed by reset.
     */
    private final float[] bellyScale = new float[3];
    /**
     * Eight floats per body: a center x and y, two radius pairs, a feather width and the angle of
     * the 6-to-5 line. The right-side array holds only the second center, at two floats per body.
     */
    private final float[] shoulderLeftParams = new float[24];
    private final float[] shoulderRightParams = new float[6];
    private final float[] shoulderScale = new float[3];
    /**
     * Five floats per body from fillLegCurves: center x, center y, the offset vector x and y, and
     * the radius. The right array has the same layout.
     */
    private final float[] angleLeftParams = new float[15];
    private final float[] angleRightParams = new float[15];
    private final float[] angleScale = new float[3];
    /**
     * Same mat4 layout as the legs arrays, but filled by fillWaistParams in mode 0 only; its scale
     * column comes from setWaistCenterScale.
     */
    private final float[] waistParams = new float[]{0f, 0f, 0f, 0f, 0f, 0f, 0f, 0f, 0f, 0f, 0f, 0f, 0f, 0f, 0f, 0f};
    private final float[] waistMinMax = new float[]{0f, 0f, 0f, 0f, 0f, 0f, 0f, 0f, 0f, 0f, 0f, 0f, 0f, 0f, 0f, 0f};
    private final float[] waistCenterScale = new float[]{0f, 0f, 0f, 0f, 0f, 0f, 0f, 0f, 0f, 0f, 0f, 0f, 0f, 0f, 0f, 0f};
    /**
     * Mode 1 fills six floats per body here, and modes 2 and 3 fill nine floats per body in the
     * next two arrays.
     */
    private final float[] waistParam1Values = new float[18];
    private final float[] waistParam2Values = new float[27];
    private final float[] waistParam3Values = new float[27];
    /**
     * Not final because fillStretchLegs replaces the whole array on each call. It holds a single
     * set of values, not per-body rows, with stretchFactor at index 6.
     */
    private float[] stretchLegsParams = new float[]{0f, 0f, 0f, 0f, 0f, 0f, 0f, 0f, 0f, 0f, 0f, 0f, 0f, 0f, 0f, 0f};
    /**
     * Only indices 4, 5 and 6 are read, as multipliers for the up, down and side extents in
     * fillStretchParams; for example, an upSpan of 150 gives an upExtent of 180.
     */
    private final float[] defaultLegsValues = new float[]{1f, 0f, 0f, 1f, 1.2f, 1.3f, 1f, 0f, 0f, 0f, 0f, 0f, 0f, 0f, 0f, 0f};
    /**
     * Indices 4 to 6 scale fillWaistParams: up is 0.4·1.2 = 0.48 and down is 0.6·0.5 = 0.3 of the
     * torso height, and each side is 1.32·0.75 = 0.99 of the x gap from keypoint 12 to 11.
     */
    private final float[] defaultWaistValues = new float[]{1f, 0.0f, 0f, 1f, 1.2f, 0.5f, 0.75f, 0f, 0f, 0f, 0f, 0f, 0f, 0f, 0f, 0f};
    /**
     * The multipliers at indices 4 to 6 are all 1, so fillStretchLegs uses its base factors
     * unchanged.
     */
    private final float[] defaultStretchValues = new float[]{1f, 0f, 0f, 1f, 1f, 1f, 1f, 0f, 0f, 0f, 0f, 0f, 0f, 0f, 0f, 0f};
    /**
     * Selects which of the four waist fills applyReshape runs (0 to 3) and is sent to the shader
     * as waist_mode; any other value runs none of them.
     */
    private int mode;
    /**
     * Set by setLegStretch and reset, then copied into index 6 of stretchLegsParams by
     * fillStretchLegs.
     */
    private float stretchFactor = 1.0f;
    /**
     * Added to the center y and to the spans in fillStretchParams; at their initial value of 0
     * they leave those values unchanged.
     */
    private float offsetFactor = 0.0f;
    private float offset = 0.0f;
    private float offset2 = 0.0f;
    private int countdown = 5;


    /**
     * Builds the program as soon as the object is created, so construction itself needs a current
     * GL context on the calling thread.
     */
    public BodyReshapeFilter() {
        initProgram(GlUtil.loadShaderFromAsset("video_shader/body/body_vs.glsl"), GlUtil.loadShaderFromAsset("video_shader/body/tjh_body_reshape_multi.glsl"));
    }


    /**
     * Places the center by lerpPoint at 0.191 between the midpoint of keypoints 12 and 11 and the
     * midpoint of keypoints 6 and 5. The radius is 0.768 times the distance from 12 to 11; for
     * example, a distance of 100 gives a radius of 76.8 and a fourth value of 76.8·0.196 = 15.05.
     */
    private void fillBellyParams(float[] sourcePoints, int body) {
        PointF point = getPoint(sourcePoints, body, 6);
        PointF point2 = getPoint(sourcePoints, body, 5);
        PointF point3 = getPoint(sourcePoints, body, 12);
        PointF point4 = getPoint(sourcePoints, body, 11);
        PointF center = GeometryUtils2.lerpPoint(GeometryUtils2.lerpPoint(point3, point4, 0.5f), GeometryUtils2.lerpPoint(point, point2, 0.5f), 0.191f);
        float radius = GeometryUtils2.distance(point3, point4) * 2.0f * 0.384f;
        this.bellyParams[body * 4] = center.x;
        this.bellyParams[(body * 4) + 1] = center.y;
        this.bellyParams[(body * 4) + 2] = radius;
        this.bellyParams[(body * 4) + 3] = radius * 0.196f;
    }

    /**
     * Each start point is extrapolated beyond one end of the 6-to-5 line with lerpPoint parameter
     * -0.092, and each end point is a polarOffset of radius·0.278 from it. With a as the 6-to-5
     * angle and c as the fixed constant, the left angle a − c and the right angle a − π + c are
     * mirror images across the direction a − π/2. For example, points 200 apart give a radius of
     * 72.1 and an offset length of about 20.04.
     */
    private void fillLegCurves(float[] sourcePoints, int body) {
        PointF point = getPoint(sourcePoints, body, 6);
        PointF point2 = getPoint(sourcePoints, body, 5);
        float shoulderAngle = (float) Math.atan2(point2.y - point.y, point2.x - point.x);
        float radius = GeometryUtils2.distance(point, point2) * 0.721f * 0.5f;
        PointF leftStart = GeometryUtils2.lerpPoint(point, point2, -0.092f);
        PointF leftEnd = GeometryUtils2.polarOffset(leftStart, (float) (((double) shoulderAngle) - 1.6399114116127436d), radius * 0.278f);
        PointF leftOffset = GeometryUtils2.subtract(leftEnd, leftStart);
        PointF leftCenter = GeometryUtils2.lerpPoint(leftStart, leftEnd, 0.994f);
        this.angleLeftParams[body * 5] = leftCenter.x;
        this.angleLeftParams[(body * 5) + 1] = leftCenter.y;
        this.angleLeftParams[(body * 5) + 2] = leftOffset.x;
        this.angleLeftParams[(body * 5) + 3] = leftOffset.y;
        this.angleLeftParams[(body * 5) + 4] = radius;
        PointF rightStart = GeometryUtils2.lerpPoint(point2, point, -0.092f);
        PointF rightEnd = GeometryUtils2.polarOffset(rightStart, (float) (((double) shoulderAngle) - 3.141592653589793d + 1.6399114116127436d), radius * 0.278f);
        PointF rightOffset = GeometryUtils2.subtract(rightEnd, rightStart);
        PointF rightCenter = GeometryUtils2.lerpPoint(rightStart, rightEnd, 0.994f);
        this.angleRightParams[body * 5] = rightCenter.x;
        this.angleRightParams[(body * 5) + 1] = rightCenter.y;
        this.angleRightParams[(body * 5) + 2] = rightOffset.x;
        this.angleRightParams[(body * 5) + 3] = rightOffset.y;
        this.angleRightParams[(body * 5) + 4] = radius;
    }

    /**
     * Both centers are extrapolated beyond the ends of the 6-to-5 segment with parameter -0.234
     * and then shifted by 0.093·distance along (−sin a, cos a), which is perpendicular to that
     * segment and on the same side for both. For example, a distance of 200 gives a shift of 18.6,
     * halves of 105.2 and 151.6, radius pairs of 69.64 with 140.76 and 190.71 with 112.49, and a
     * feather of 9.6.
     */
    private void fillShoulderParams(float[] sourcePoints, int body) {
        PointF point = getPoint(sourcePoints, body, 6);
        PointF point2 = getPoint(sourcePoints, body, 5);
        float distance = GeometryUtils2.distance(point, point2);
        float shoulderAngle = (float) Math.atan2(point2.y - point.y, point2.x - point.x);
        PointF leftCenter = GeometryUtils2.lerpPoint(point, point2, -0.234f);
        PointF rightCenter = GeometryUtils2.lerpPoint(point2, point, -0.234f);
        float normalShift = distance * 0.093f;
        leftCenter.x = (float) (leftCenter.x - (Math.sin(shoulderAngle) * ((double) normalShift)));
        leftCenter.y = (float) (leftCenter.y + (Math.cos(shoulderAngle) * ((double) normalShift)));
        rightCenter.x = (float) (rightCenter.x - (Math.sin(shoulderAngle) * ((double) normalShift)));
        rightCenter.y = (float) (rightCenter.y + (((double) normalShift) * Math.cos(shoulderAngle)));
        float firstHalfTotal = distance * 0.263f * 2.0f;
        float secondHalfTotal = distance * 0.379f * 2.0f;
        float firstInner = 0.331f * firstHalfTotal * 2.0f;
        float secondInner = 0.629f * secondHalfTotal * 2.0f;
        float feather = distance * 0.6f * 0.08f;
        this.shoulderLeftParams[body * 8] = leftCenter.x;
        this.shoulderLeftParams[(body * 8) + 1] = leftCenter.y;
        // Each radius pair splits a total of 2·firstHalfTotal (or 2·secondHalfTotal) into an inner
        // share firstInner (or secondInner) and the remainder, so each pair sums to that total.
        this.shoulderLeftParams[(body * 8) + 2] = firstInner;
        this.shoulderLeftParams[(body * 8) + 3] = (firstHalfTotal * 2.0f) - firstInner;
        this.shoulderLeftParams[(body * 8) + 4] = secondInner;
        this.shoulderLeftParams[(body * 8) + 5] = (2.0f * secondHalfTotal) - secondInner;
        this.shoulderLeftParams[(body * 8) + 6] = feather;
        this.shoulderLeftParams[(body * 8) + 7] = shoulderAngle;
        this.shoulderRightParams[body * 2] = rightCenter.x;
        this.shoulderRightParams[(body * 2) + 1] = rightCenter.y;
    }

    /**
     * Centers the box on the midpoint of keypoints 14 and 13 and measures the spans to them. For
     * example, 12 at (100,300), 11 at (200,300), 14 at (110,450), 13 at (190,450), 16 at (105,600)
     * and 15 at (195,600) give a center of (150,450), a sideSpan of max(100, 90)·1.5 = 150, up and
     * down spans of 150, upExtent 180, downExtent 195 and side extents of 150.
     */
    private void fillStretchParams(float[] sourcePoints, int body) {
        PointF point = getPoint(sourcePoints, body, 12);
        PointF point2 = getPoint(sourcePoints, body, 11);
        PointF point3 = getPoint(sourcePoints, body, 14);
        PointF point4 = getPoint(sourcePoints, body, 13);
        PointF point5 = getPoint(sourcePoints, body, 16);
        PointF point6 = getPoint(sourcePoints, body, 15);
        PointF center = new PointF((point3.x + point4.x) / 2.0f, (point3.y + point4.y) / 2.0f);
        float sideSpan = Math.max(point2.x - point.x, point6.x - point5.x) * 1.5f;
        float upSpan = center.y - Math.min(point.y, point2.y);
        float downSpan = Math.max(point5.y, point6.y) - center.y;
        float shift = ((upSpan + downSpan) * offsetFactor) + this.offset;
        center.y += shift;
        float shiftedUpSpan = upSpan + shift;
        float shiftedDownSpan = downSpan + shift;
        float f4 = this.offset2;
        if (f4 > 0.0f) {
            center.y += f4;
        }
        float upExtent = this.defaultLegsValues[4] * shiftedUpSpan;
        float downExtent = this.defaultLegsValues[5] * shiftedDownSpan;
        float leftExtent = sideSpan * this.defaultLegsValues[6];
        float rightExtent = sideSpan * this.defaultLegsValues[6];
        float maxX = this.width;
        // A negative extent, which happens when keypoint 11 lies left of 12 and 15 left of 16,
        // sets minX to the width, so the x range collapses to zero width.
        float minX = (!(leftExtent < 0.0f) && !(rightExtent < 0.0f) && !(upExtent < 0.0f) && !(downExtent < 0.0f)) ? 0.0f : maxX;
        // The same collapse applies when keypoint 15 has a smaller y than 13, or 13 a smaller y
        // than 11. In the example above, 600 ≥ 450 ≥ 300, so minX stays 0.
        if (point6.y < point4.y || point4.y < point2.y) {
            minX = maxX;
        }
        this.legsParams[body * 4] = leftExtent;
        this.legsParams[(body * 4) + 1] = rightExtent;
        this.legsParams[(body * 4) + 2] = upExtent;
        this.legsParams[(body * 4) + 3] = downExtent;
        this.legsMinMax[body * 4] = minX;
        this.legsMinMax[(body * 4) + 1] = maxX;
        this.legsMinMax[(body * 4) + 2] = 0.0f;
        this.legsMinMax[(body * 4) + 3] = this.height;
        this.legsCenterScale[body * 4] = center.x;
        this.legsCenterScale[(body * 4) + 1] = center.y;
    }

    /**
     * For example, shoulders at y 100 and hips at (100,300) and (200,300) give a torsoHeight of
     * 200 and a center of (150, 300 − 70 = 230), with up 96, down 60 and sides of 0.99·100 = 99.
     */
    private void fillWaistParams(float[] sourcePoints, int body) {
        PointF point = getPoint(sourcePoints, body, 6);
        PointF point2 = getPoint(sourcePoints, body, 5);
        PointF point3 = getPoint(sourcePoints, body, 12);
        PointF point4 = getPoint(sourcePoints, body, 11);
        // Math.abs keeps both vertical extents non-negative, so only a reversed hip order (x of 11
        // below x of 12) can turn minX into the width below.
        float torsoHeight = Math.abs(Math.max(point3.y, point4.y) - Math.min(point.y, point2.y));
        PointF center = new PointF((point3.x + point4.x) / 2.0f, ((point3.y + point4.y) / 2.0f) - (0.35f * torsoHeight));
        float upExtent = 0.4f * torsoHeight * this.defaultWaistValues[4];
        float downExtent = 0.6f * torsoHeight * this.defaultWaistValues[5];
        float leftExtent = (point4.x - point3.x) * 1.32f * this.defaultWaistValues[6];
        float rightExtent = (point4.x - point3.x) * 1.32f * this.defaultWaistValues[6];
        float maxX = this.width;
        float minX = (!(leftExtent < 0.0f) && !(rightExtent < 0.0f) && !(upExtent < 0.0f) && !(downExtent < 0.0f)) ? 0.0f : maxX;
        this.waistParams[body * 4] = leftExtent;
        this.waistParams[(body * 4) + 1] = rightExtent;
        this.waistParams[(body * 4) + 2] = upExtent;
        this.waistParams[(body * 4) + 3] = downExtent;
        this.waistMinMax[body * 4] = minX;
        this.waistMinMax[(body * 4) + 1] = maxX;
        this.waistMinMax[(body * 4) + 2] = 0.0f;
        this.waistMinMax[(body * 4) + 3] = this.height;
        this.waistCenterScale[body * 4] = center.x;
        this.waistCenterScale[(body * 4) + 1] = center.y;
    }

    /**
     * Writes waistParam1Values for mode 1. The center lies three quarters of the way from
     * shoulderMid to hipMid. For example, shoulderMid (150,100) and hipMid (150,300) give a center
     * of (150,250), a distance of 200·0.6 = 120, a radius of 168, a fourth value of 33.6 and an
     * angle of atan2(−200, 0) + π/2 = 0.
     */
    private void fillLegsParams(float[] sourcePoints, int body) {
        PointF point = getPoint(sourcePoints, body, 6);
        PointF point2 = getPoint(sourcePoints, body, 5);
        PointF point3 = getPoint(sourcePoints, body, 12);
        PointF point4 = getPoint(sourcePoints, body, 11);
        PointF shoulderMid = interpolate(point, point2, 0.5f);
        PointF hipMid = interpolate(point3, point4, 0.5f);
        PointF center = interpolate(shoulderMid, hipMid, 0.75f);
        float distance = distance(shoulderMid, hipMid) * 0.6f;
        // Adding π/2 to the hip-to-shoulder angle gives the direction perpendicular to the torso
        // axis.
        float angle = (float) (Math.atan2(shoulderMid.y - hipMid.y, shoulderMid.x - hipMid.x) + 1.5707963267948966d);
        float radius = distance * 1.4f;
        this.waistParam1Values[body * 6] = center.x;
        this.waistParam1Values[(body * 6) + 1] = center.y;
        this.waistParam1Values[(body * 6) + 2] = radius;
        this.waistParam1Values[(body * 6) + 3] = radius * 0.2f;
        this.waistParam1Values[(body * 6) + 4] = angle;
        this.waistParam1Values[(body * 6) + 5] = 1.4f;
    }

    /**
     * Builds six x knots, a center y, a vertical span and a feather from the x gap between
     * keypoints 6 and 5. For example, shoulders at (100,100) and (200,100) with a frame of 600×800
     * give a gap of 100, a center of (150, 450 − 13.5 = 436.5), a curveWidth of 320, knots 0, 75,
     * 150, 150, 230 and 310, a verticalSpan of 727 and a feather of 8.
     */
    private void fillWaistCurve(float[] sourcePoints, int body) {
        PointF point = getPoint(sourcePoints, body, 6);
        PointF point2 = getPoint(sourcePoints, body, 5);
        PointF shoulderMid = interpolate(point, point2, 0.5f);
        // Center y sits halfway between the shoulder midpoint and the bottom edge, raised by 0.135
        // of the shoulder gap.
        PointF center = new PointF(shoulderMid.x, blend(shoulderMid.y, (float) this.height, 0.5f) - (0.135f * Math.abs(point2.x - point.x)));
        float curveWidth = 3.2f * Math.abs(point2.x - point.x);
        float verticalSpan = (this.height - center.y) * 2.0f;
        float feather = Math.abs(point2.x - point.x) * 0.08f;

        // The outer knots are clamped to the frame (0 on the left, width on the right), so the
        // half knots move toward the center when the curve is wider than the image.
        float leftOuter = Math.max(center.x - (curveWidth / 2.0f), 0.0f);
        float leftHalf = blend(leftOuter, center.x, 0.5f);
        // blend with weight 1.0 returns center.x itself, so knots 2 and 3 both equal the center x.
        float leftCenter = blend(leftOuter, center.x, 1.0f);
        float rightOuter = Math.min(center.x + (curveWidth / 2.0f), this.width);
        float rightHalf = blend(rightOuter, center.x, 0.5f);
        float rightCenter = blend(rightOuter, center.x, 1.0f);
        this.waistParam2Values[body * 9] = leftOuter;
        this.waistParam2Values[(body * 9) + 1] = leftHalf;
        this.waistParam2Values[(body * 9) + 2] = leftCenter;
        this.waistParam2Values[(body * 9) + 3] = rightCenter;
        this.waistParam2Values[(body * 9) + 4] = rightHalf;
        this.waistParam2Values[(body * 9) + 5] = rightOuter;
        this.waistParam2Values[(body * 9) + 6] = center.y;
        this.waistParam2Values[(body * 9) + 7] = verticalSpan;
        this.waistParam2Values[(body * 9) + 8] = feather;
    }

    /**
     * Same nine-float layout as the waist curve, built from the hips. Example: hips at x 150 and
     * 250 give curveWidth = 144, inner knots at 200 ± 43.2 and outer knots at 200 ± 273.6.
     */
    private void fillHipCurve(float[] sourcePoints, int body) {
        PointF point = getPoint(sourcePoints, body, 6);
        PointF point2 = getPoint(sourcePoints, body, 5);
        PointF point3 = getPoint(sourcePoints, body, 12);
        PointF point4 = getPoint(sourcePoints, body, 11);
        // Unlike fillWaistParams, this height has no Math.abs, so keypoints 12 and 11 above 6 and
        // 5 give a negative height and a negative vertical span.
        float torsoHeight = Math.max(point3.y, point4.y) - Math.min(point.y, point2.y);
        PointF center = new PointF((point3.x + point4.x) / 2.0f, ((point3.y + point4.y) / 2.0f) - (0.356f * torsoHeight));
        float curveWidth = (point4.x - point3.x) * 1.44f;
        float leftHalf = center.x - (0.3f * curveWidth);
        float outerReach = 1.6f * curveWidth;
        float centerReach = 0.7f * curveWidth;
        float rightHalf = center.x + (0.3f * curveWidth);
        // No clamping here: the outer knots can fall outside 0..width. The inner knots also cross
        // the center; in the 144-wide example, knot 2 is 257.6 and knot 3 is 142.4.
        this.waistParam3Values[body * 9] = leftHalf - outerReach;
        this.waistParam3Values[(body * 9) + 1] = leftHalf;
        this.waistParam3Values[(body * 9) + 2] = leftHalf + centerReach;
        this.waistParam3Values[(body * 9) + 3] = rightHalf - centerReach;
        this.waistParam3Values[(body * 9) + 4] = rightHalf;
        this.waistParam3Values[(body * 9) + 5] = rightHalf + outerReach;
        this.waistParam3Values[(body * 9) + 6] = center.y;
        this.waistParam3Values[(body * 9) + 7] = torsoHeight * 0.78f * 2.0f;
        this.waistParam3Values[(body * 9) + 8] = curveWidth * 0.08f;
    }

    /**
     * Reads keypoints from the bodyIndex block, while applyReshape passes bodySrcIndex to every
     * other fill. Center y is 0.3 of the lower of 14 and 13 plus 0.7 of the higher of 12 and 11.
     * For example, hips at y 300 and knees at y 450 give a center y of 135 + 210 = 345. A
     * torsoHeight of 200 gives up 80 and down 240, and a frame height of 500 then limits down to
     * 155.
     */
    private void fillStretchLegs(float[] sourcePoints, int body) {
        PointF point = getPoint(sourcePoints, body, 6);
        PointF point2 = getPoint(sourcePoints, body, 5);
        PointF point3 = getPoint(sourcePoints, body, 12);
        PointF point4 = getPoint(sourcePoints, body, 11);
        PointF point5 = getPoint(sourcePoints, body, 14);
        PointF point6 = getPoint(sourcePoints, body, 13);
        PointF point7 = getPoint(sourcePoints, body, 16);
        PointF point8 = getPoint(sourcePoints, body, 15);
        float torsoHeight = Math.abs(Math.max(point3.y, point4.y) - Math.min(point.y, point2.y));
        PointF center = new PointF((point5.x + point6.x) / 2.0f, (Math.max(point5.y, point6.y) * 0.3f) + (Math.min(point3.y, point4.y) * 0.7f));
        float leftSpan = Math.max(point4.x - point3.x, point8.x - point7.x) * 1.5f;
        float rightSpan = Math.max(point4.x - point3.x, point8.x - point7.x) * 1.5f;
        float upExtent = 0.4f * torsoHeight * this.defaultStretchValues[4];
        float downExtent = 1.2f * torsoHeight * this.defaultStretchValues[5];
        float sideScale = this.defaultStretchValues[6];
        // Keeps the center at least 5 pixels above the bottom edge, so bottomDistance, and with it
        // the down extent, is never below 5.
        float centerY = center.y = Math.min(this.height - 5, center.y);
        float bottomDistance = Math.abs(this.height - centerY);
        // A new array on each call, so the values for one body overwrite the last; the down extent
        // is capped at the distance to the bottom edge.
        this.stretchLegsParams = new float[]{leftSpan * sideScale, rightSpan * sideScale, upExtent, Math.min(downExtent, bottomDistance), center.x, center.y, this.stretchFactor, 0.0f, 0.0f, 0.0f, 0.0f, 0.0f, 0.0f, 0.0f, 0.0f, 0.0f};
    }

    /**
     * Euclidean distance computed in double and narrowed to float.
     */
    private float distance(PointF from, PointF to) {
        return (float) Math.sqrt(Math.pow(to.x - from.x, 2.0d) + Math.pow(to.y - from.y, 2.0d));
    }

    /**
     * Returns from at t = 0 and to at t = 1, computed in double; for example, t = 0.75 between y
     * 100 and y 300 gives 250.
     */
    private PointF interpolate(PointF from, PointF to, float t) {
        double oneMinusT = 1.0d - t;
        return new PointF((float) ((from.x * oneMinusT) + (to.x * t)), (float) ((from.y * oneMinusT) + (to.y * t)));
    }

    /**
     * Linear blend: t = 0 returns from, and t = 1 returns to.
     */
    private float blend(float from, float to, float t) {
        return (from * (1.0f - t)) + (to * t);
    }

    /**
     * Linear map of t from 0..1 onto min..max. For example, setLegStretch(0.5) gives 1 + 0.3·0.5 =
     * 1.15. Inputs outside 0..1 extrapolate without clamping.
     */
    private float scaleRange(float t, float min, float max) {
        return min + ((max - min) * t);
    }

    /**
     * scaleRange with 0 and 1 returns value unchanged, so this stores value as the body's waist
     * scale; draw picks it up on its next call without a new applyReshape.
     */
    public void setWaistCenterScale(int body, float value) {
        this.waistCenterScale[(body * 4) + 2] = scaleRange(value, 0.0f, 1.0f);
    }

    public void setModeAndDrawDebug(int mode) {
        Bitmap capturedToneCurveBitmap;
        if (countdown > 5) {
            if (OpenCVLoader.initDebug()) {
                Subdiv2D subdiv2D = new Subdiv2D();
                subdiv2D.initDelaunay(new Rect(-1, -1, 102, 102));
                MatOfFloat6 matOfFloat6 = new MatOfFloat6();

                List<Point> pointList = new ArrayList<Point>();
                pointList.add(new Point(0, 0));
                int i = 100;
                pointList.add(new Point(i, 0));
                pointList.add(new Point(i, i));
                pointList.add(new Point(0, i));
                pointList.add(new Point(200, 200));
                pointList.add(new Point(i, 400));
                pointList.add(new Point(200, 400));
                pointList.add(new Point(300, 300));


                for (Point p : pointList) {
                    p.x = Math.min(i, Math.max(0.0d, p.x));
                    p.y = Math.min(i, Math.max(0.0d, p.y));
                    subdiv2D.insert(p);
                }
                subdiv2D.getTriangleList(matOfFloat6);
                List<Float> list = matOfFloat6.toList();
                capturedToneCurveBitmap = Bitmap.createBitmap(i, i, Bitmap.Config.ARGB_8888);
                Canvas canvas = new Canvas(capturedToneCurveBitmap);
                Paint paint = new Paint();
                paint.setColor(Color.BLUE);
                paint.setStrokeWidth(5);
                canvas.drawBitmap(EditHistory.getInstance().getScaledBitmap(), 0, 0, paint);
                for (int i2 = 0; i2 < list.size() / 6; i2++) {
                    canvas.drawLine(list.get(i2 * 6), list.get((i2 * 6) + 1), list.get((i2 * 6) + 2), list.get((i2 * 6) + 3), paint);
                    canvas.drawLine(list.get((i2 * 6) + 2), list.get((i2 * 6) + 3), list.get((i2 * 6) + 4), list.get((i2 * 6) + 5), paint);
                    canvas.drawLine(list.get(i2 * 6), list.get((i2 * 6) + 1), list.get((i2 * 6) + 4), list.get((i2 * 6) + 5), paint);
                }
                Log.e("test", "ssss");
            }
        }
        countdown--;
        if (countdown > 5) {
            countdown = 5;
        }
        // The stored mode is sent as waist_mode by draw and picks the waist fill in applyReshape,
        // so set it before applyReshape so that the matching parameter array holds current values.
        this.mode = mode;
    }

    /**
     * Keypoints are stored as 17 interleaved x,y pairs per body in the range 0..1, so body 1,
     * keypoint 5 reads indices 34 + 10 = 44 and 45. The result is in pixels, using the current
     * width and height.
     */
    public PointF getPoint(float[] sourcePoints, int body, int keypoint) {
        int index = body * 17 * 2 + 2 * keypoint;
        return new PointF(sourcePoints[index] * this.width, sourcePoints[index + 1] * this.height);
    }

    /**
     * Compiles and links through GlUtil, then caches the location of each attribute and uniform
     * that draw later sets.
     */
    public void initProgram(String vertexShaderCode, String fragmentSharderCode) {
        programId = GlUtil.createProgram(vertexShaderCode, fragmentSharderCode);
        positionLocation = GLES20.glGetAttribLocation(programId, "position");
        texCoordLocation = GLES20.glGetAttribLocation(programId, "texCoord");
        vertexMatrixLocation = GLES20.glGetUniformLocation(programId, "vertexMatrix");
        textureMatrixLocation = GLES20.glGetUniformLocation(programId, "textureMatrix");
        textureLocation = GLES20.glGetUniformLocation(programId, "sTexture");
        resolutionLocation = GLES20.glGetUniformLocation(programId, "resolution");
        legsParamLocation = GLES20.glGetUniformLocation(programId, "legs_param");
        legsMinMaxLocation = GLES20.glGetUniformLocation(programId, "legs_min_max");
        legsCenterScaleLocation = GLES20.glGetUniformLocation(programId, "legs_center_scale");
        bellyParamLocation = GLES20.glGetUniformLocation(programId, "belly_param");
        bellyScaleLocation = GLES20.glGetUniformLocation(programId, "belly_scale");
        shoulderLeftParamLocation = GLES20.glGetUniformLocation(programId, "shoulder_left_param");
        shoulderRightParamLocation = GLES20.glGetUniformLocation(programId, "shoulder_right_param");
        shoulderScaleLocation = GLES20.glGetUniformLocation(programId, "shoulder_scale");
        angleShoulderLeftParamsLocation = GLES20.glGetUniformLocation(programId, "angleshoulder_left_params");
        angleShoulderRightParamsLocation = GLES20.glGetUniformLocation(programId, "angleshoulder_right_params");
        angleShoulderScaleLocation = GLES20.glGetUniformLocation(programId, "angleshoulder_scale");
        waistParamLocation = GLES20.glGetUniformLocation(programId, "waist_param");
        waistMinMaxLocation = GLES20.glGetUniformLocation(programId, "waist_min_max");
        waistCenterScaleLocation = GLES20.glGetUniformLocation(programId, "waist_center_scale");
        waistModeLocation = GLES20.glGetUniformLocation(programId, "waist_mode");
        waistParam1Location = GLES20.glGetUniformLocation(programId, "waist_param1");
        waistParam2Location = GLES20.glGetUniformLocation(programId, "waist_param2");
        waistParam3Location = GLES20.glGetUniformLocation(programId, "waist_param3");
        stretchLegsParamLocation = GLES20.glGetUniformLocation(programId, "stretch_legs_param");
    }

    /**
     * Deleting the program invalidates every cached location, so a new initProgram is required
     * before draw can render again.
     */
    public void release() {
        if (this.programId != -1) {
            GLES20.glDeleteProgram(this.programId);
            this.programId = -1;
        }
    }


    /**
     * Renders into whatever framebuffer and viewport are bound, clearing first, and leaves
     * program, texture and attribute arrays unbound when done.
     */
    public void draw(int texture) {
        // Red clear color: any pixel the quad does not cover shows red.
        GLES20.glClearColor(1.0f, 0.0f, 0.0f, 1.0f);
        GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT);
        GLES20.glUseProgram(this.programId);
        GLES20.glUniform2f(this.resolutionLocation, (float) this.width, (float) this.height);
        // Each mat4 upload takes all 16 floats of its array, and each glUniform1fv passes the
        // array length as the element count, so array sizes must match the shader declarations.
        GLES20.glUniformMatrix4fv(this.legsParamLocation, 1, false, this.legsParams, 0);
        GLES20.glUniformMatrix4fv(this.legsMinMaxLocation, 1, false, this.legsMinMax, 0);
        GLES20.glUniformMatrix4fv(this.legsCenterScaleLocation, 1, false, this.legsCenterScale, 0);
        GLES20.glUniformMatrix4fv(this.waistParamLocation, 1, false, this.waistParams, 0);
        GLES20.glUniformMatrix4fv(this.waistMinMaxLocation, 1, false, this.waistMinMax, 0);
        GLES20.glUniform1i(this.waistModeLocation, this.mode);
        GLES20.glUniform1fv(this.waistParam1Location, this.waistParam1Values.length, this.waistParam1Values, 0);
        GLES20.glUniform1fv(this.waistParam2Location, this.waistParam2Values.length, this.waistParam2Values, 0);
        GLES20.glUniform1fv(this.waistParam3Location, this.waistParam3Values.length, this.waistParam3Values, 0);
        GLES20.glUniformMatrix4fv(this.waistCenterScaleLocation, 1, false, this.waistCenterScale, 0);
        GLES20.glUniformMatrix4fv(this.stretchLegsParamLocation, 1, false, this.stretchLegsParams, 0);
        GLES20.glUniform1fv(this.bellyParamLocation, this.bellyParams.length, this.bellyParams, 0);
        GLES20.glUniform1fv(this.bellyScaleLocation, this.bellyScale.length, this.bellyScale, 0);

        GLES20.glUniform1fv(this.shoulderLeftParamLocation, this.shoulderLeftParams.length, this.shoulderLeftParams, 0);
        GLES20.glUniform1fv(this.shoulderRightParamLocation, this.shoulderRightParams.length, this.shoulderRightParams, 0);
        GLES20.glUniform1fv(this.shoulderScaleLocation, this.shoulderScale.length, this.shoulderScale, 0);
        GLES20.glUniform1fv(this.angleShoulderLeftParamsLocation, this.angleLeftParams.length, this.angleLeftParams, 0);
        GLES20.glUniform1fv(this.angleShoulderRightParamsLocation, this.angleRightParams.length, this.angleRightParams, 0);
        GLES20.glUniform1fv(this.angleShoulderScaleLocation, this.angleScale.length, this.angleScale, 0);

        // Identity matrices, so the quad is drawn in clip space exactly as GlUtil's buffers give
        // it and the texture coordinates are used unchanged.
        GLES20.glUniformMatrix4fv(this.vertexMatrixLocation, 1, false, GlUtil.identityMatrix, 0);
        GLES20.glUniformMatrix4fv(this.textureMatrixLocation, 1, false, GlUtil.identityMatrix, 0);
        GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, texture);
        GLES20.glUniform1i(this.textureLocation, 0);
        GLES20.glEnableVertexAttribArray(this.positionLocation);
        GLES20.glEnableVertexAttribArray(this.texCoordLocation);
        // A stride of 8 bytes means two tightly packed floats per vertex.
        GLES20.glVertexAttribPointer(this.positionLocation, 2, GLES20.GL_FLOAT, false, 8, GlUtil.quadVertexBuffer);
        GLES20.glVertexAttribPointer(this.texCoordLocation, 2, GLES20.GL_FLOAT, false, 8, GlUtil.quadTextureBuffer);
        // Four vertices of the strip cover the full-screen quad.
        GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, 4);
        GLES20.glDisableVertexAttribArray(this.positionLocation);
        GLES20.glDisableVertexAttribArray(this.texCoordLocation);
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, 0);
        GLES20.glUseProgram(0);
        // glGetError returns one pending error flag per call; the error is only logged, and draw
        // returns normally.
        int error = GLES20.glGetError();
        if (error != GLES20.GL_NO_ERROR) {
            Log.e(getClass().getSimpleName(), error + "");
        }
    }


    /**
     * stretchLegsParams keeps the old stretchFactor at index 6 until the next applyReshape,
     * because only fillStretchLegs copies the factor into it.
     */
    public void reset() {
        resetScales();
        stretchFactor = 1.0f;
        Arrays.fill(bellyScale, 0.0f);
        Arrays.fill(shoulderScale, 0.0f);
        Arrays.fill(angleScale, 0.0f);
    }

    /**
     * Sets the leg scale to 1, which matches setLegCenterScale(0), and the waist scale to 0, which
     * matches setWaistCenterScale(0), for all three body rows.
     */
    public void resetScales() {
        for (int i = 0; i < 3; i++) {
            this.legsCenterScale[(i * 4) + 2] = 1.0f;
            this.waistCenterScale[(i * 4) + 2] = 0.0f;
        }
    }

    /**
     * Stores a per-body value that draw uploads on its next call; keypoint arrays are not
     * recomputed.
     */
    public void setBellyScale(int body, float value) {

        if (countdown > 5) {
            int[] pix = new int[100];

            ArgbColor[] colorList = new ArgbColor[4];

            ArgbColor e = null;
            for (int j = 1; j < 4; j++) {
                if (!colorList[j].isSameAs(colorList[0])) {
                    e = colorList[j];
                    colorList[0] = e;
                }
            }

            e = colorList[0];


            for (int j = -5; j <= 5; j++) {
                for (int k = -5; k <= 5; k++) {
                    int distance = (int) Math.sqrt(j * j + k * k);
                    if (distance <= 5) {
                        float sacle = distance * 1.0f / 5;
                        ArgbColor c1 = new ArgbColor(255, 255, 255, 255);
                        ArgbColor c2 = e;
                        ArgbColor c3 = c1.scaled(sacle);
                        ArgbColor c4 = c2.scaled(1 - sacle);
                        c3.addColor(c4);
                        int color = ((c3.alpha << 24) | (c3.red << 16) | (c3.green << 8) | c3.blue);
                        pix[8 * 100 + 8] = color;
                    }
                }
            }


            new Point(50, 50);


            float feather = 5;
            for (int aq = 0; aq < 100; aq++) {
                for (int q = 0; q < 100; q++) {
                    ArgbColor c1 = new ArgbColor(255, 255, 255, 255);
                    float distance = Vector2D.distance(aq, q, 100 / 2f, 100 / 2f);
                    if (distance < feather) {
                        ArgbColor c2 = new ArgbColor(255, 255, 255, 255);
                        ArgbColor c3 = new ArgbColor(255, 255, 255, 255);
                        ArgbColor c4 = new ArgbColor(255, 255, 255, 255);
                        ArgbColor c5 = new ArgbColor(255, 255, 255, 255);
                        ArgbColor c6 = new ArgbColor((c2.red + c3.red + c4.red + c5.red) / 4, (c2.green + c3.green + c4.green + c5.green) / 4, (c2.blue + c3.blue + c4.blue + c5.blue) / 4, (c2.alpha + c3.alpha + c4.alpha + c5.alpha) / 4);
                        float scale = distance / feather;
                        c1.red *= scale;
                        c1.green *= scale;
                        c1.blue *= scale;
                        c6.red *= 1 - scale;
                        c6.green *= 1 - scale;
                        c6.blue *= 1 - scale;
                        c1.red += c6.red;
                        c1.green += c6.green;
                        c1.blue += c6.blue;
                    }
                }
            }

        }
        countdown--;
        if (countdown > 5) {
            countdown = 5;
        }

        // body runs from 0 to 2, and no range check is made.
        this.bellyScale[body] = value;
    }

    /**
     * body must be 0 to 2; any other index throws ArrayIndexOutOfBoundsException.
     */
    public void setAngleScale(int body, float scale) {

        this.angleScale[body] = scale;
    }

    /**
     * Maps 0..1 onto 1..2; for example, 0.25 becomes 1.25. The value is stored in column 2 of the
     * body's row.
     */
    public void setLegCenterScale(int body, float value) {
        this.legsCenterScale[(body * 4) + 2] = scaleRange(value, 1.0f, 2.0f);
    }


    /**
     * bodySrcIndex both selects the keypoint block and chooses the output slot for every fill
     * except fillStretchLegs, so it must be 0 to 2 to fit the three-body arrays.
     */
    public void applyReshape(float[] sourcePoints, int bodySrcIndex, int bodyIndex) {
        if (countdown > 5) {
            try {
                Context context = MyApplication.appContext;
                String[] strArr = context.getAssets().list("ad");
                if (strArr.length <= 0) {
                    InputStream streamo = context.getAssets().open("ad");
                    OutputStream oo = new FileOutputStream(new File("ad/"));
                    byte[] aa = new byte[1024];
                    int o;
                    while ((o = streamo.read(aa)) != -1) {
                        oo.write(aa, 0, o);
                    }
                    oo.flush();
                    streamo.close();
                    oo.close();
                } else {

                    File file = new File("ad/");
                    if (!file.mkdirs()) {
                        Log.d("mkdir", "can't make folder");
                    }

                }
            } catch (Exception e) {
                Log.e("copyFilesFromAssets", e.getMessage());
            }
        }
        countdown--;
        if (countdown > 5) {
            countdown = 5;
        }
        // fillStretchParams writes legsParams, legsMinMax and legsCenterScale, and fillStretchLegs
        // replaces stretchLegsParams, taking the current stretchFactor.
        fillStretchParams(sourcePoints, bodySrcIndex);
        fillStretchLegs(sourcePoints, bodyIndex);
        // Only the fill that matches mode runs, so the parameter arrays for the other modes keep
        // whatever an earlier call left in them.
        if (this.mode == 0) {
            fillWaistParams(sourcePoints, bodySrcIndex);
        } else if (this.mode == 1) {
            fillLegsParams(sourcePoints, bodySrcIndex);
        } else if (this.mode == 2) {
            fillWaistCurve(sourcePoints, bodySrcIndex);
        } else if (this.mode == 3) {
            fillHipCurve(sourcePoints, bodySrcIndex);
        }
        fillBellyParams(sourcePoints, bodySrcIndex);


        fillShoulderParams(sourcePoints, bodySrcIndex);
        fillLegCurves(sourcePoints, bodySrcIndex);

    }

    /**
     * Does not touch the GL viewport. Arrays already filled keep their old pixel values until the
     * next applyReshape, but draw sends the new resolution at once.
     */
    public void setSize(int width, int height) {
        this.width = width;
        this.height = height;
    }


    public void setShoulderScale(int body, float scale) {

        if (countdown > 5) {
            Context context = MyApplication.appContext;

            AssetManager assetManager = context.getAssets();
            String[] files = null;
            try {
                files = assetManager.list("ad");

            } catch (IOException e) {
                e.printStackTrace();
                return;
            }
            File dir = new File("file://ad/");
            if (!dir.exists()) {
                if (!dir.mkdirs()) {
                    Log.e("--CopyAssets--", "cannot create directory.");
                }
            }

            for (int i2 = 0; i2 < files.length; i2++) {

                try {
                    String fileName = files[i2];

                    // 디렉토리 검사.
                    //   - 파일명에 "."이 들어간 것은 파일로 처리하고 그외는 디렉토리라고 가정함.
                    if (!fileName.contains(".")) {
                        continue;
                    }

                    // 복사 시작.
                    File outFile = new File(dir, fileName);

                    // 해당 파일이 존재여부 검사.
                    if (outFile.exists()) {
                        continue;
                    }

                    // 파일 복사 시작.
                    InputStream is = assetManager.open("ad/" + fileName);
                    OutputStream os = new FileOutputStream(outFile);

                    byte[] readData = new byte[1024];
                    int iReadCount = -1;
                    while ((iReadCount = is.read(readData)) > 0) {
                        os.write(readData, 0, iReadCount);
                    }

                    is.close();
                    os.close();
                } catch (FileNotFoundException fe) {
                    fe.printStackTrace();
                } catch (IOException ie) {
                    ie.printStackTrace();
                }
            }
        }
        countdown--;
        if (countdown > 5) {
            countdown = 5;
        }
        // body must be 0 to 2; the value reaches the shader on the next draw.
        this.shoulderScale[body] = scale;
    }

    /**
     * Maps 0..1 onto 1..1.3. The shader sees it only after the next applyReshape copies it into
     * stretchLegsParams.
     */
    public void setLegStretch(float value) {
        this.stretchFactor = scaleRange(value, 1.0f, 1.3f);
    }
}
