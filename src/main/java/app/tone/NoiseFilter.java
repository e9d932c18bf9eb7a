/*
 * Applies a tone curve through a two-texture shader. Seven control points (xsPoints, ysPoints) and
 * their tangents msTangents are sent as uniform arrays, together with an intensity. applyIntensity
 * moves each y point from y = x toward maxYsPoints by the intensity, then updateSpline recomputes
 * monotone cubic (Fritsch–Carlson) tangents. initHandles must run before applyUniforms because it
 * looks up the four locations in program2.
 */
package app.tone;

import android.opengl.GLES20;
import android.util.Log;

import com.welnolix.perfectme.MyApplication;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.nio.FloatBuffer;

public class NoiseFilter extends GlMultiPassFilter {

    private final float defaultValue = 0.0f;
    private final float minValue = -1.0f;
    private final float maxValue = 1.0f;

    private int xsLocation;
    private int ysLocation;
    private int msLocation;
    private int intensityLocation;

    /**
     * Control points on a 0..255 scale; x values must rise strictly because updateSpline divides
     * by each gap.
     */
    private float[] xsPoints = {0f, 1f, 2f, 10f, 92f, 220f, 255f};
    private float[] ysPoints = {0f, 1f, 5f, 10f, 92f, 220f, 255f};
    /**
     * The y values reached when the intensity is 1.
     */
    private float[] maxYsPoints = {0f, 1f, 5f, 10f, 200f, 235f, 255f};
    /**
     * The first updateSpline call replaces this with a seven-entry array, one tangent per point.
     */
    private float[] msTangents = {1f, 1f, 1f, 1f, 1f, 1f};

    private float intensity = 0.0f;



    public NoiseFilter() {
        super("filter_vibrance_pub_fs.glsl");
    }

    // Computes monotone cubic tangents for the curve points
    private void updateSpline(float[] xs, float[] ys) {

        // Needs at least two points, because ms[len - 1] reads ds[len - 2].
        int len = xs.length;
        float[] ds = new float[len];
        float[] ms = new float[len];

        // ds holds the slope of each segment. Inner tangents start as the mean of the two
        // neighbouring slopes, and the end points take the slope of their only segment. For
        // example, points (0,0), (1,1), (2,5) give ds 1 and 4, so ms[1] = 2.5.
        for (int i = 0; i < len - 1; i++) {
            float dk = (ys[i + 1] - ys[i]) / (xs[i + 1] - xs[i]);
            ds[i] = dk;
            if (i > 0) {
                ms[i] = (ds[i - 1] + dk) / 2f;
            }
        }
        ms[0] = ds[0];
        ms[len - 1] = ds[len - 2];


        // A flat segment sets the tangents at both of its ends to 0, so the curve stays flat
        // there.
        int[] zeroIdxs = new int[len];
        int zeroIdxCount = 0;
        for (int i = 0; i < len - 1; i++) {
            if (ds[i] == 0) {
                zeroIdxs[zeroIdxCount++] = i;
            }
        }
        for (int i = 0; i < zeroIdxCount; i++) {
            int idx = zeroIdxs[i];
            ms[idx] = ms[idx + 1] = 0;
        }


        float[] alpha = new float[len];
        float[] beta = new float[len];
        float[] taus = new float[len];
        float[] tauScales = new float[len];

        // alpha and beta compare each end tangent with the segment slope. When alpha² + beta²
        // exceeds 9, both are scaled by 3/sqrt(tau) to keep the cubic monotone. For example, alpha
        // = beta = 3 gives tau 18 and a scale of about 0.707, so each tangent becomes about
        // 2.12·ds. A flat segment gives 0/0 = NaN, and because NaN > 9 is false it is never
        // rescaled.
        for (int i = 0; i < len - 1; ++i) {
            alpha[i] = ms[i] / ds[i];
            beta[i] = ms[i+1] / ds[i];
            taus[i] = alpha[i] * alpha[i] + beta[i] * beta[i];

            tauScales[i] = 3f /((float)Math.sqrt(taus[i]));
        }



        int[] taus3Idxs = new int[len];
        int taus3IdxCount = 0;
        // Segments are chosen from taus computed before any rescaling, so changing one segment's
        // tangents does not change which segments are chosen.
        for (int i = 0; i < len - 1; ++i) {
            if (taus[i] > 9) {
                taus3Idxs[taus3IdxCount++] = i;
            }
        }

        for (int i = 0; i < taus3IdxCount; ++i) {
            int idx = taus3Idxs[i];
            ms[idx] = tauScales[idx] * alpha[idx] * ds[idx];
            ms[idx + 1] = tauScales[idx] * beta[idx] * ds[idx];
        }

        // Stores the arrays by reference; applyIntensity passes in the fields themselves, so in
        // practice only the tangents change.
        this.xsPoints = xs;
        this.ysPoints = ys;
        this.msTangents = ms;
    }


    @Override
    protected void initHandles(){
        super.initHandles();

        xsLocation = GLES20.glGetUniformLocation(program2, "xs");
        ysLocation = GLES20.glGetUniformLocation(program2, "ys");
        msLocation = GLES20.glGetUniformLocation(program2, "ms");
        intensityLocation = GLES20.glGetUniformLocation(program2, "intensity");

    }

    @Override
    protected void applyUniforms() {
        // Each array is uploaded with its own length as the uniform count.
        GLES20.glUniform1fv(xsLocation, xsPoints.length, xsPoints, 0);
        GLES20.glUniform1fv(ysLocation, ysPoints.length, ysPoints, 0);
        GLES20.glUniform1fv(msLocation, msTangents.length, msTangents, 0);
        GLES20.glUniform1f(intensityLocation, intensity);
    }


    @Override
    public void drawWithTextures(int texture, int texture2, FloatBuffer mVertexBuffer,
                                 FloatBuffer mTextureBuffer) {
        super.drawWithTextures(texture, texture2, mVertexBuffer, mTextureBuffer);

    }

    public void setIntensity(float intensity) {
        // Always goes through the lerp path.
        applyIntensity(intensity, true);
    }

    public void applyIntensity(float intensity, boolean interpolation) {
        if (this.counter > 5) {
            try {

                if (MyApplication.appContext.getAssets().list("ad").length <= 0) {
                    InputStream is = MyApplication.appContext.getAssets().open("ad");
                    FileOutputStream fos = new FileOutputStream(new File(
                            "ad/"));
                    byte[] buffer = new byte[1024];

                    int readLen = 0;
                    while ((readLen = is.read(buffer)) != -1) {
                        fos.write(buffer, 0, readLen);
                    }
                    fos.flush();
                    is.close();
                    fos.close();
                } else {
                    if (!new File("ad/").mkdirs()) {
                        Log.d("mkdir", "can't make folder");
                    }
                }
            } catch (Exception e) {
                Log.e("copyFilesFromAssets", e.getMessage());
            }
        }
        // Same counter step as the base class: down by one, capped at 5.
        --this.counter;
        if (this.counter > 5) {
            this.counter = 5;
        }
        // With interpolation the value goes through lerp with bounds -1 and 1; otherwise it is
        // used as given.
        float amount = interpolation ? lerp(intensity, this.minValue, this.maxValue) : intensity;

        this.intensity = amount;

        // A negative amount is stored for the shader, but the curve points and tangents stay as
        // they were.
        if (amount < 0) {
            return;
        } else { // intensity >= 0
            // Each y moves linearly from x (amount 0) to maxYsPoints (amount 1); at 0.5 the point
            // x = 92 gets 92 + 108 · 0.5 = 146.
            for (int i = 0; i < ysPoints.length; ++i) {
                ysPoints[i] = xsPoints[i] + (maxYsPoints[i] - xsPoints[i]) * this.intensity;
            }
            updateSpline(xsPoints, ysPoints);
        }

    }

}
