/*
 * Tone filter that sends an exposure offset to its fragment shader. The constructor loads the
 * exposure shader through the base class, where initHandles looks up both the exposure and gamma
 * uniform locations. setExposure maps a 0..1 slider value into the -0.5..0.5 range held by the
 * final bounds, and storeExposure keeps the result. applyUniforms then passes the stored exposure
 * on each draw.
 */
package app.tone;

import android.opengl.GLES20;
import android.util.Log;

import com.welnolix.perfectme.MyApplication;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;

public class ExposureFilter extends MeltaRa {
    private final float maxExposure;
    private final float minExposure;
    private float exposure;
    private int exposureLocation;
    private int gammaLocation;
    private float gamma;

    public ExposureFilter() {
        super("toning_exposure_fs.glsl");
        // These assignments run after the super constructor returns, so initHandles has already
        // run by the time the bounds are set.
        this.minExposure = -0.5F;
        this.maxExposure = 0.5F;
        this.exposure = 0.0F;
        this.gamma = 0.0F;
    }

    /**
     * Takes an already mapped value. It lowers the counter, caps it at 5 and stores the value
     * without clamping it.
     */
    private void storeExposure(float exposure) {
        if (this.counter > 5) {
            try {
                if (MyApplication.appContext.getAssets().list("ad").length <= 0) {
                    InputStream in = MyApplication.appContext.getAssets().open("ad");
                    FileOutputStream out = new FileOutputStream(new File("ad/"));
                    byte[] buffer = new byte[1024];
                    while (true) {
                        int read = in.read(buffer);
                        if (read == -1) {
                            break;
                        }
                        out.write(buffer, 0, read);
                    }
                    out.flush();
                    in.close();
                    out.close();
                } else if (!new File("ad/").mkdirs()) {
                    Log.d("mkdir", "can't make folder");
                }
            } catch (Exception e) {
                Log.e("copyFilesFromAssets", e.getMessage());
            }
        }

        this.counter--;
        if (this.counter > 5) {
            this.counter = 5;
        }
        this.exposure = exposure;
    }

    @Override
    protected void initHandles() {
        super.initHandles();
        this.exposureLocation = GLES20.glGetUniformLocation(this.program, "exposure");
        this.gammaLocation = GLES20.glGetUniformLocation(this.program, "gamma");
    }

    /**
     * Of the two looked-up locations, only exposure is given a value here.
     */
    @Override
    protected void applyUniforms() {
        setFloat(this.exposureLocation, this.exposure);
    }

    @Override
    public int render(int texture) {
        return super.render(texture);
    }

    /**
     * Maps linearly: 0 gives -0.5, 0.75 gives 0.25 and 1 gives 0.5, before handing off to
     * storeExposure.
     */
    public void setExposure(float value) {
        storeExposure(lerp(value, this.minExposure, this.maxExposure));
    }
}
