/*
 * Tone filter that drives a "contrast" uniform in its fragment shader. The base constructor loads
 * the contrast shader and calls initHandles, which adds this uniform's location to the shared
 * handles. setContrast reshapes a 0..1 slider value with the base triangle curve so that the
 * middle of the slider means no change, and applyUniforms sends the stored value on every draw.
 * The default of 1.0 leaves contrast unchanged until a value is set.
 */
package app.tone;

import android.opengl.GLES20;
import android.util.Log;

import com.welnolix.perfectme.MyApplication;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.nio.FloatBuffer;

public class ContrastFilter extends MeltaRa {
    private int contrastLocation;
    private float contrast = 1.0F;

    public ContrastFilter() {
        super("toning_contrast_fs.glsl");
    }

    @Override
    protected void initHandles() {
        super.initHandles();
        // Uses program, not program2; both hold the same id once the base initHandles has run.
        this.contrastLocation = GLES20.glGetUniformLocation(this.program, "contrast");
    }

    @Override
    protected void applyUniforms() {
        setFloat(this.contrastLocation, this.contrast);
    }

    /**
     * Only delegates to the base draw, so drawing is the same as in every other tone filter.
     */
    @Override
    public int drawWithBuffers(int texture, FloatBuffer vertexBuffer, FloatBuffer textureBuffer) {
        return super.drawWithBuffers(texture, vertexBuffer, textureBuffer);
    }

    public void setContrast(float contrast) {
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
        // Two linear halves around 1.0, for example 0 gives 0.5, 0.25 gives 0.75, 0.5 gives 1.0,
        // 0.75 gives 1.25 and 1 gives 1.5.
        this.contrast = triangleCurve(contrast, 1.0F, 0.5F, 1.5F);
    }
}
