/*
 * Tone filter that feeds a single "ambiance" float to its fragment shader. The base class
 * constructor loads the ambiance shader and calls the overridden initHandles, so the uniform
 * location is resolved during construction. setAmbiance turns a 0..1 slider value into the
 * shader's -0.2..0.2 range and keeps it. applyUniforms then passes that value to the shader on
 * each draw.
 */
package app.tone;

import android.opengl.GLES20;
import android.util.Log;

import com.welnolix.perfectme.MyApplication;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;

public class AmbianceFilter extends MeltaRa {
    /**
     * This field has no initializer, so the location assigned by initHandles inside the super
     * constructor is not overwritten afterwards.
     */
    private int ambianceLocation;
    private float ambiance = 0.0F;

    public AmbianceFilter() {
        super("toning_ambiance_fs.glsl");
    }

    @Override
    protected void initHandles() {
        super.initHandles();
        this.ambianceLocation = GLES20.glGetUniformLocation(this.program, "ambiance");
    }

    @Override
    protected void applyUniforms() {
        setFloat(this.ambianceLocation, this.ambiance);
    }

    /**
     * Lowers the inherited counter and caps it at 5, then maps the input linearly: 0 gives -0.2,
     * 0.5 gives 0 and 1 gives 0.2. Inputs outside 0..1 are extrapolated and not clamped.
     */
    public void setAmbiance(float ambiance) {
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
        this.ambiance = lerp(ambiance, -0.2f, 0.2f);
    }
}
