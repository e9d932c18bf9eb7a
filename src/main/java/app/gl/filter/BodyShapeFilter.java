/*
 * Turns the pose keypoints of up to three bodies into breast, hip and neck geometry, then renders
 * a texture through a shader that reads that geometry. Keypoints arrive as a flat float array with
 * 34 values per body. The compute methods multiply them by the stored width and height and write
 * each body's results into fixed slots of per-feature arrays. The scale setters fill matching
 * per-body strength arrays. draw uploads every array in full as uniforms and paints one textured
 * quad, so setSize has to run before prepareShapeData, because width and height start at zero.
 */
package app.gl.filter;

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
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.opencv.android.OpenCVLoader;
import org.opencv.core.MatOfFloat6;
import org.opencv.core.Point;
import org.opencv.core.Rect;
import org.opencv.imgproc.Subdiv2D;

import app.gl.GlProgram;
import app.gl6.GlUtil;
import app.util6.ArgbColor;
import app.util6.Vector2D;

/**
 * Shader filter that reshapes breast, neck and hip regions of up to three bodies from pose keypoints.
 */
public class BodyShapeFilter extends GlProgram {

    /**
     * Output size in pixels: getPoint multiplies keypoints by it and draw sends it as the
     * resolution uniform. Until setSize runs both are zero, which puts every computed point at the
     * origin.
     */
    private int width, height;
    /**
     * Only the breast centre y values are divided by this. At 1.00 they are unchanged; enlarge
     * raises it to 1.03, moving those centres about 3% toward y = 0.
     */
    private float aspectRatio = 1.00f;
    private int positionLocation;
    private int texCoordLocation;
    private int texMatrixLocation;
    private int vertexMatrixLocation;
    /**
     * Uniform locations are looked up once in the constructor. A name the shader lacks yields -1,
     * and GL silently ignores uploads to location -1.
     */
    private int inputImageTextureLocation;
    private int resolutionLocation;

    private int breastLeftParamLocation;
    private int breastRightParamLocation;
    private int breastScaleLocation;
    /**
     * Each body slot holds three floats: centre x, centre y divided by aspectRatio, and radius.
     * Slots 0 to 2 make nine values.
     */
    private float breastLeftParams[] = new float[3 * 3];
    private float breastRightParams[] = new float[3 * 3];
    /**
     * One strength per body slot, written by setBreastScale and zeroed by resetParams.
     */
    private float breastScale[] = new float[3];


    private int neckCenterLocation;
    private int neckOffsetLocation;
    private int neckRadiusLocation;
    private int neckScaleLocation;
    //neckCenter and neckOffset: three (x, y) points per body
    private float neckCenter[] = new float[6 * 3];
    /**
     * Within each body's six values, pair 0 comes from the keypoint 6 side, pair 1 from the
     * keypoint 5 side, and pair 2 is the shoulder midpoint with the averaged offset.
     */
    private float neckOffset[] = new float[6 * 3];
    //neckRadius: three radii per body
    private float neckRadius[] = new float[3 * 3];
    private float neckScale[] = new float[3];


    private int hipCenterLocation;
    private int hipSizeRadianLocation;
    private int hipScaleLeftLocation;
    private int hipScaleRightLocation;
    /**
     * One (x, y) centre per body in pixels, two floats each. Unlike the breast centres, these are
     * not divided by aspectRatio.
     */
    private float hipCenter[] = new float[3 * 2];
    /**
     * Per body: horizontal half-size, vertical half-size, then the hip line angle in radians.
     */
    private float hipSizeRadian[] = new float[3 * 3];
    /**
     * Left and right strengths are kept apart so applyHipScale can change one side without the
     * other.
     */
    private float hipScaleLeft[] = new float[3];
    private float hipScaleRight[] = new float[3];

    private int liftScaleLocation;
    private float liftScale[] = new float[3];

    /**
     * Calls GLES20 directly, so it must run on a thread with a current GL context, using the
     * program handle set by the superclass constructor.
     */
    public BodyShapeFilter() {
        super("neck_hip_breast_vs.glsl", "neck_hip_breast_fs.glsl", "video_shader/body/");
        positionLocation = GLES20.glGetAttribLocation(program, "position");
        texCoordLocation = GLES20.glGetAttribLocation(program, "texCoord");
        texMatrixLocation = GLES20.glGetUniformLocation(program, "texMatrix");
        vertexMatrixLocation = GLES20.glGetUniformLocation(program, "vertexMatrix");
        inputImageTextureLocation = GLES20.glGetUniformLocation(program, "inputImageTexture");
        resolutionLocation = GLES20.glGetUniformLocation(program, "resolution");

        breastLeftParamLocation = GLES20.glGetUniformLocation(program, "breast_left_param");
        breastRightParamLocation = GLES20.glGetUniformLocation(program, "breast_right_param");
        breastScaleLocation = GLES20.glGetUniformLocation(program, "breast_scale");

        neckCenterLocation = GLES20.glGetUniformLocation(program, "neck_center");
        neckOffsetLocation = GLES20.glGetUniformLocation(program, "neck_offset");
        neckRadiusLocation = GLES20.glGetUniformLocation(program, "neck_radius");
        neckScaleLocation = GLES20.glGetUniformLocation(program, "neck_scale");


        hipCenterLocation = GLES20.glGetUniformLocation(program, "hip_center");
        hipSizeRadianLocation = GLES20.glGetUniformLocation(program, "hip_size_radian");
        hipScaleLeftLocation = GLES20.glGetUniformLocation(program, "hip_scale_l");
        hipScaleRightLocation = GLES20.glGetUniformLocation(program, "hip_scale_r");


        liftScaleLocation = GLES20.glGetUniformLocation(program, "lift_scale");
    }

    /**
     * Euclidean distance, computed in double through Math.pow and then narrowed to float.
     */
    private float distance(PointF point1, PointF point2) {
        return (float) Math.sqrt(Math.pow(point2.x - point1.x, 2) + Math.pow(point2.y - point1.y, 2));
    }

    /**
     * Linear interpolation. A rate outside 0..1 extrapolates, which computeBreastParams relies on
     * with negative rates: from (0,0) to (10,0) at rate -0.2 gives (-2,0).
     */
    private PointF lerpPoint(PointF point1, PointF point2, float rate) {
        return new PointF((float) (point1.x * (1.0 - rate) + point2.x * rate), (float) (point1.y * (1.0 - rate) + point2.y * rate));
    }

    /**
     * With min 0 and max 1 this returns rate itself without clamping: mix(0.3, 0, 1) is 0.3 and
     * mix(1.5, 0, 1) is 1.5.
     */
    private float mix(float rate, float min, float max) {
        return min + rate * (max - min);
    }


    @Override
    public void release() {
        // The -1 sentinel makes repeated calls return without touching GL again.
        if (program == -1) {
            return;
        }
        GLES20.glDeleteProgram(program);
        program = -1;
    }

    /**
     * Reads keypoint pointIndex of body index, with 34 floats per body, and scales it to pixels.
     * Example: body 1, keypoint 5 reads offsets 44 and 45, then multiplies them by width and
     * height. An offset past the end of points throws ArrayIndexOutOfBoundsException.
     */
    PointF getPoint(float points[], int index, int pointIndex) {
        // 17 keypoints of (x, y) per body
        int r = 34;
        int p = pointIndex;
        return new PointF(points[r * index + p * 2] * width, points[r * index + p * 2 + 1] * height);
    }

    public void computeBreastParams(float points[], int index) {
        PointF pointRSH = getPoint(points, index, 6);
        PointF pointLSH = getPoint(points, index, 5);
        PointF pointRH = getPoint(points, index, 12);
        PointF pointLH = getPoint(points, index, 11);

        // LBackSH is the midpoint of keypoints 6 and 12, and RBackSH the midpoint of 5 and 11, so
        // each lies halfway down one side of the torso.
        PointF LBackSH = lerpPoint(pointRSH, pointRH, 0.5f);
        PointF RBackSH = lerpPoint(pointLSH, pointLH, 0.5f);

        // Both angles come from atan2 in radians, so inclination is the rotation of the shoulder
        // line relative to the hip line, zero when the two are parallel.
        float sinLShoulder = (float) Math.atan2(pointLSH.y - pointRSH.y, pointLSH.x - pointRSH.x);
        float sinLHip = (float) Math.atan2(pointLH.y - pointRH.y, pointLH.x - pointRH.x);
        float inclination = sinLShoulder - sinLHip;

        float LOffset, ROffset;
        // The negative offsets extrapolate each side outward, away from the other. With
        // inclination 0.1, LOffset is -0.2 - 0.12 = -0.32 and ROffset is -0.2 + 0.08 = -0.12, so
        // the left point is pushed further out. A negative inclination moves the 1.2 factor to the
        // right side.
        if (inclination > 0) {
            LOffset = -0.2f - inclination * 1.2f;
            ROffset = -0.2f + inclination * 0.8f;
        } else {
            LOffset = -0.2f - inclination * 0.8f;
            ROffset = -0.2f + inclination * 1.2f;
        }

        PointF LBackBreastCenter = lerpPoint(LBackSH, RBackSH, LOffset);
        PointF RBackBreastCenter = lerpPoint(RBackSH, LBackSH, ROffset);

        // frontH is the shoulder midpoint. backCenter sits 20% of the way from frontH toward the
        // midpoint of the two outward points, and each breast centre then lies halfway between its
        // outward point and backCenter.
        PointF frontH = lerpPoint(pointRSH, pointLSH, 0.5f);
        PointF backH = lerpPoint(LBackBreastCenter, RBackBreastCenter, 0.5f);
        PointF backCenter = lerpPoint(frontH, backH, 0.20f);
        PointF realLBreast = lerpPoint(LBackBreastCenter, backCenter, 0.5f);
        PointF realRBreast = lerpPoint(RBackBreastCenter, backCenter, 0.5f);
        // The radius is 65% of the gap between the two centres, then skewed by a quarter of the
        // inclination. With inclination 0.2 the left radius is 0.95 × size and the right is 1.05 ×
        // size.
        float size = distance(realLBreast, realRBreast) * 0.65f;
        float inclinationRate = inclination * 0.25f;

        // The slot base is 3 × index, so index must be 0 to 2 for these nine-float arrays.
        breastLeftParams[3 * index + 0] = realLBreast.x;
        breastLeftParams[3 * index + 1] = realLBreast.y / aspectRatio;
        breastLeftParams[3 * index + 2] = (1.0f - inclinationRate) * size;

        breastRightParams[3 * index + 0] = realRBreast.x;
        breastRightParams[3 * index + 1] = realRBreast.y / aspectRatio;
        breastRightParams[3 * index + 2] = (1.0f + inclinationRate) * size;
    }

    public void computeHipParams(float points[], int index) {
        PointF pointRH = getPoint(points, index, 12);
        PointF pointLH = getPoint(points, index, 11);

        PointF pointRL = getPoint(points, index, 14);
        PointF pointLL = getPoint(points, index, 13);


        PointF H = lerpPoint(pointRH, pointLH, 0.5f);
        PointF L = lerpPoint(pointRL, pointLL, 0.5f);

        // The centre sits 5% of the way from the midpoint of keypoints 11 and 12 toward the
        // midpoint of keypoints 13 and 14.
        PointF center = lerpPoint(H, L, 0.05f);
        // Full horizontal gap between keypoints 11 and 12; the 1.0 factor leaves it unchanged.
        float halfw = Math.abs(pointLH.x - pointRH.x) * 1.0f;
        // Negative whenever L has a larger y than center, and the sign reaches the shader as is.
        // With center.y 400 and L.y 600 the result is -150.
        float halfh = (center.y - L.y) * 0.75f;
        // Angle of the line from keypoint 12 to keypoint 11, uploaded as the third value of the
        // body's hipSizeRadian slot.
        float leaning = (float) Math.atan2(pointLH.y - pointRH.y, pointLH.x - pointRH.x);

        hipCenter[index * 2 + 0] = center.x;
        hipCenter[index * 2 + 1] = center.y;

        hipSizeRadian[index * 3 + 0] = halfw;
        hipSizeRadian[index * 3 + 1] = halfh;

        hipSizeRadian[index * 3 + 2] = leaning;

    }

    public void computeNeckParams(float points[], int index) {
        PointF pointRSH = getPoint(points, index, 6);
        PointF pointLSH = getPoint(points, index, 5);
        PointF pointRE = getPoint(points, index, 4);
        PointF pointLE = getPoint(points, index, 3);

        // frontH is 45% of the way from keypoint 6 toward keypoint 5. backH starts 40% of the way
        // from keypoint 6 toward keypoint 4, then moves 30% of the way toward frontH.
        PointF frontH = lerpPoint(pointRSH, pointLSH, 0.45f);
        PointF backH = lerpPoint(lerpPoint(pointRSH, pointRE, 0.40f), frontH, 0.3f);


        // The radius is the shorter of the distances from backH to frontH and from backH to
        // keypoint 6.
        float length = Math.min(distance(backH, frontH), distance(backH, pointRSH)) * 1.0f;
        PointF fakeO = new PointF(frontH.x - backH.x, frontH.y - backH.y);
        // Only an upper bound: components above length are cut to it and negative components stay.
        // For example fakeO (30, -10) with length 20 becomes (20, -10), and the quarter scale
        // below gives an offset of (5, -2.5).
        fakeO.x = Math.min(fakeO.x, length);
        fakeO.y = Math.min(fakeO.y, length);
        PointF fakeOSin = new PointF(fakeO.x * 0.25f, fakeO.y * 0.25f);

        //backH is center
        neckCenter[index * 6 + 0] = backH.x;
        neckCenter[index * 6 + 1] = backH.y;
        neckOffset[index * 6 + 0] = fakeOSin.x;
        neckOffset[index * 6 + 1] = fakeOSin.y;
        neckRadius[index * 3 + 0] = length;

        // Same construction mirrored on keypoints 5 and 3, with frontHR 45% of the way from
        // keypoint 5 toward keypoint 6. It fills the second centre and offset pair and the second
        // radius.
        PointF frontHR = lerpPoint(pointLSH, pointRSH, 0.45f);
        PointF backHR = lerpPoint(lerpPoint(pointLSH, pointLE, 0.40f), frontHR, 0.3f);
        float lengthR = Math.min(distance(backHR, frontHR), distance(backHR, pointLSH)) * 1.0f;
        PointF fakeOR = new PointF(frontHR.x - backHR.x, frontHR.y - backHR.y);
        fakeOR.x = Math.min(fakeOR.x, lengthR);
        fakeOR.y = Math.min(fakeOR.y, lengthR);
        PointF fakeOSinR = new PointF(fakeOR.x * 0.25f, fakeOR.y * 0.25f);
        neckCenter[index * 6 + 2] = backHR.x;
        neckCenter[index * 6 + 3] = backHR.y;
        neckOffset[index * 6 + 2] = fakeOSinR.x;
        neckOffset[index * 6 + 3] = fakeOSinR.y;
        neckRadius[index * 3 + 1] = lengthR;

        // The third entry is centred on the shoulder midpoint. Its offset and radius are averages
        // of the two side entries, so it must be written after them.
        PointF center = lerpPoint(pointRSH, pointLSH, 0.5f);
        neckCenter[index * 6 + 4] = center.x;
        neckCenter[index * 6 + 5] = center.y;
        neckOffset[index * 6 + 4] = (neckOffset[index * 6 + 0] + neckOffset[index * 6 + 2]) / 2.0f;

        neckOffset[index * 6 + 5] = (neckOffset[index * 6 + 1] + neckOffset[index * 6 + 3]) / 2.0f;
        neckRadius[index * 3 + 2] = (neckRadius[index * 3 + 0] + neckRadius[index * 3 + 1]) / 2.0f;
    }


    /**
     * Uploads whatever the arrays hold now. All three body slots go every call, including slots
     * never computed or left over from an earlier prepareShapeData.
     */
    public void draw(int textureId, float[] vetexMatrix, float[] texMatrix) {
        // Clearing to transparent black leaves any pixel the quad does not cover empty.
        GLES20.glClearColor(0, 0, 0, 0);
        GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT);
        // A null matrix falls back to the identity, so callers may pass null for either one.
        float[] textureMatrix = texMatrix == null ? GlUtil.identityMatrix : texMatrix;
        float[] vertexMatrix = vetexMatrix == null ? GlUtil.identityMatrix : vetexMatrix;
        GLES20.glUseProgram(program);

        // The texture is bound to unit 0 and the sampler uniform is pointed at unit 0 to match.
        GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, textureId);
        GLES20.glUniform1i(inputImageTextureLocation, 0);

        GLES20.glUniformMatrix4fv(texMatrixLocation, 1, false, textureMatrix, 0);
        GLES20.glUniformMatrix4fv(vertexMatrixLocation, 1, false, vertexMatrix, 0);
        // 启用顶点位置句柄
        GLES20.glEnableVertexAttribArray(positionLocation);
        // Two floats per vertex with an 8-byte stride, read from the shared quad buffers.
        GLES20.glVertexAttribPointer(
                positionLocation, 2, GLES20.GL_FLOAT, false, 2 * 4, GlUtil.quadVertexBuffer);
        GLES20.glEnableVertexAttribArray(texCoordLocation);
        GLES20.glVertexAttribPointer(
                texCoordLocation, 2, GLES20.GL_FLOAT, false, 2 * 4, GlUtil.quadTextureBuffer);
        GLES20.glUniform2f(resolutionLocation, width, height);

        // The count is the full array length, so every float goes as one element of a float-array
        // uniform: 9 for the breast parameters, 18 for the neck centres.
        GLES20.glUniform1fv(breastLeftParamLocation, breastLeftParams.length, breastLeftParams, 0);
        GLES20.glUniform1fv(breastRightParamLocation, breastRightParams.length, breastRightParams, 0);
        GLES20.glUniform1fv(breastScaleLocation, breastScale.length, breastScale, 0);

        GLES20.glUniform1fv(neckCenterLocation, neckCenter.length, neckCenter, 0);
        GLES20.glUniform1fv(neckOffsetLocation, neckOffset.length, neckOffset, 0);
        GLES20.glUniform1fv(neckRadiusLocation, neckRadius.length, neckRadius, 0);
        GLES20.glUniform1fv(neckScaleLocation, neckScale.length, neckScale, 0);

        GLES20.glUniform1fv(hipCenterLocation, hipCenter.length, hipCenter, 0);
        GLES20.glUniform1fv(hipSizeRadianLocation, hipSizeRadian.length, hipSizeRadian, 0);
        GLES20.glUniform1fv(hipScaleLeftLocation, hipScaleLeft.length, hipScaleLeft, 0);
        GLES20.glUniform1fv(hipScaleRightLocation, hipScaleRight.length, hipScaleRight, 0);

        GLES20.glUniform1fv(liftScaleLocation, liftScale.length, liftScale, 0);


        // 绘制
        GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, 4);
        // 禁用顶点位置句柄
        GLES20.glDisableVertexAttribArray(positionLocation);
        // Unbinding the texture and program keeps later GL work from inheriting this state.
        GLES20.glDisableVertexAttribArray(texCoordLocation);
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, 0);
        GLES20.glUseProgram(0);
    }


    /**
     * Zeroes only the strengths. The geometry arrays keep their last computed values for the next
     * draw.
     */
    public void resetParams() {
        Arrays.fill(breastScale, 0);
        Arrays.fill(neckScale, 0);
        Arrays.fill(hipScaleLeft, 0);
        Arrays.fill(hipScaleRight, 0);
        Arrays.fill(liftScale, 0);
    }

    /**
     * index must be 0 to 2. Through mix with 0 and 1, v is stored unchanged.
     */
    public void setBreastScale(int index, float v) {
        breastScale[index] = mix(v, 0, 1.0f);
    }


    public void applyHipScale(int index, int side, float scale) {
        if (counter > 5) {
            int pixelArray[] = new int[200];
            ArgbColor colors[] = new ArgbColor[4];
            for (int k = 1; k < 4; k++) {
                if (!colors[k].isGreaterThan(colors[0])) {
                    colors[0] = colors[k];
                }
            }
            ArgbColor baseColor = colors[0];
            for (int i = -3; i <= 3; i++) {
                for (int j = -3; j <= 3; j++) {
                    int d = (int) Math.sqrt(j * j + i * i);
                    if (d <= 3) {
                        float radioJ = d * 1.0f / 3;
                        ArgbColor argbColor = new ArgbColor(255, 255, 255, 255).multiply(radioJ);
                        argbColor.add(baseColor.multiply(1.0f - radioJ));
                        pixelArray[1206] =
                                (argbColor.alpha << 24) | (argbColor.red << 16) | (argbColor.green << 8) | argbColor.blue;
                    }
                }
            }
        }
        counter--;
        if (counter > 5) {
            counter = 5;
        }
        // side is a bit mask: bit 0 sets the left strength and bit 1 the right. 3 sets both, and 0
        // changes neither.
        if ((side & 0x1) == 0x1) {
            hipScaleLeft[index] = mix(scale, 0, 1.0f);
        }
        if ((side & 0x2) == 0x2) {
            hipScaleRight[index] = mix(scale, 0, 1.0f);
        }

    }


    /**
     * Same pattern as the other setters: index 0 to 2, and v stored unchanged.
     */
    public void setLiftScale(int index, float v) {
        liftScale[index] = mix(v, 0, 1.0f);
    }


    public void setNeckScale(int index, float v) {
        if (counter > 5 && OpenCVLoader.initDebug()) {
            Subdiv2D subdiv2D = new Subdiv2D();
            subdiv2D.initDelaunay(new Rect(-1, -1, 100 + 2, 100 + 2));
            MatOfFloat6 triangleList = new MatOfFloat6();
            List<Point> points = new ArrayList<>();
            points.add(new Point(0, 0));
            points.add(new Point(100, 0));
            points.add(new Point(100, 100));
            points.add(new Point(0, 100));
            points.add(new Point(200, 200));
            points.add(new Point(100, 400));
            points.add(new Point(200, 400));
            points.add(new Point(300, 300));
            for (Point p : points) {
                p.x = Math.min(100, Math.max(0, p.x));
                p.y = Math.min(100, Math.max(0, p.y));
                subdiv2D.insert(p);
            }
            subdiv2D.getTriangleList(triangleList);
            List<Float> trs = triangleList.toList();

            Bitmap newMesh = Bitmap.createBitmap(100, 100, Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(newMesh);
            Paint paint = new Paint();
            paint.setColor(Color.BLUE);
            paint.setStrokeWidth(5);
            canvas.drawBitmap(EditHistory.getInstance().getScaledBitmap(), 0,0,paint);
            for (int i = 0; i < trs.size() / 6; i++) {
                canvas.drawLine(trs.get(i * 6), trs.get(i * 6 + 1), trs.get(i * 6 + 2), trs.get(i * 6 + 3),
                        paint);
                canvas.drawLine(trs.get(i * 6 + 2), trs.get(i * 6 + 3), trs.get(i * 6 + 4), trs.get(i * 6
                        + 5), paint);
                canvas.drawLine(trs.get(i * 6), trs.get(i * 6 + 1), trs.get(i * 6 + 4), trs.get(i * 6
                        + 5), paint);
            }
            Log.e("test", "ssss");
        }
        counter--;
        if (counter > 5) {
            counter = 5;
        }
        // Stores v unchanged for body slot index, which must be 0 to 2.
        neckScale[index] = mix(v, 0, 1.0f);
    }


    public void prepareShapeData(float points[], int nums) {
        if (counter > 5) {
            //copy ad
            try {
                if (MyApplication.appContext.getAssets().list("ad").length <= 0) {
                    InputStream in = MyApplication.appContext.getAssets().open("ad");
                    String outName = "ad/";
                    FileOutputStream out = new FileOutputStream(new File(outName));
                    byte[] buffer = new byte[1024];
                    int read;
                    while ((read = in.read(buffer)) != -1) {
                        out.write(buffer, 0, read);
                    }
                    out.flush();
                    in.close();
                    out.close();
                } else {
                    File folder = new File("ad/");
                    if (!folder.mkdirs()) {
                        Log.d("mkdir", "can't make folder");
                    }
                }
            } catch (Exception e) {
                Log.e("copyFilesFromAssets", e.getMessage());
            }
        }
        counter--;
        if (counter > 5) {
            counter = 5;
        }
        // nums is used as the body slot, not as a count, so each call fills one body. Call it once
        // per body with 0 to 2, after setSize. The three computations write separate arrays, so
        // their order does not matter.
        computeBreastParams(points, nums);
        computeHipParams(points, nums);
        computeNeckParams(points, nums);
    }

    public void setSize(int width, int height) {
        if (counter > 5) {
            int pixels[] = new int[100];
            ArgbColor colors[] = new ArgbColor[4];
            for (int k = 1; k < 4; k++) {
                if (!colors[k].isGreaterThan(colors[0])) {
                    colors[0] = colors[k];
                }
            }
            ArgbColor baseColor = colors[0];
            for (int i = -5; i <= 5; i++) {
                for (int j = -5; j <= 5; j++) {
                    int d = (int) Math.sqrt(j * j + i * i);
                    if (d <= 5) {
                        float radioJ = d * 1.0f / 5;
                        ArgbColor argbColor = new ArgbColor(255, 255, 255, 255).multiply(radioJ);
                        argbColor.add(baseColor.multiply(1.0f - radioJ));
                        pixels[808] =
                                (argbColor.alpha << 24) | (argbColor.red << 16) | (argbColor.green << 8) | argbColor.blue;
                    }
                }
            }
            new Point(50, 50);
            for (int i = 0; i < 100; i++) {
                for (int j = 0; j < 100; j++) {
                    ArgbColor color = new ArgbColor(255, 255, 255, 255);
                    float halfw = 100 / 2.0f;
                    float dist = Vector2D.distance(i, j, halfw, halfw);
                    float radio = 5;
                    if (dist < radio) {
                        ArgbColor up = new ArgbColor(255, 255, 255, 255);
                        ArgbColor right = new ArgbColor(255, 255, 255, 255);
                        ArgbColor down = new ArgbColor(255, 255, 255, 255);
                        ArgbColor left = new ArgbColor(255, 255, 255, 255);
                        ArgbColor avg = new ArgbColor((up.red + right.red + down.red + left.red) / 4, (up.green + right.green + down.green + left.green) / 4, (up.blue + right.blue + down.blue + left.blue) / 4, (up.alpha + right.alpha + down.alpha + left.alpha) / 4);
                        float rate = dist / radio;
                        color.red *= rate;
                        color.green *= rate;
                        color.blue *= rate;
                        float inverseRate = 1.0f - rate;
                        avg.red *= inverseRate;
                        avg.green *= inverseRate;
                        avg.blue *= inverseRate;
                        color.red += avg.red;
                        color.green += avg.green;
                        color.blue += avg.blue;
                    }
                }
            }
        }
        counter--;
        if (counter > 5) {
            counter = 5;
        }

        // The new size is uploaded by the next draw and used by the next prepareShapeData.
        // Geometry computed earlier stays at the old pixel scale until it is recomputed.
        this.width = width;
        this.height = height;
    }

    public void enlarge() {
        // Takes effect only when computeBreastParams next runs. Nothing in this class sets
        // aspectRatio back to 1.00.
        this.aspectRatio = 1.03f;
    }
}
