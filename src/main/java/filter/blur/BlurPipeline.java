/*
 * Runs a two-pass blur, one filter along x and one along y, both sized from the same FrameRect.
 * process chains the passes through the shared outputTexture, which the finish listener overwrites
 * whenever either filter reports a result. setStrength and updateParams forward the same value to
 * both filters, and release frees them, after which process can no longer be used.
 */
package filter.blur;

import android.content.res.AssetManager;
import android.util.Log;

import com.welnolix.perfectme.MyApplication;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;

import app.filter.gl.GlFilterBase;
import app.gl9.FrameRect;

public class BlurPipeline {

    private int warmupFrames = 5;

    private VerticalBlurFilter verticalBlur;

    private HorizontalBlurFilter horizontalBlur;

    /**
     * Stays -1 until a filter reports; process returns whatever the listener stored last.
     */
    private int outputTexture = -1;

    /**
     * One listener serves both passes, so the field holds the horizontal result only until the
     * vertical pass reports.
     */
    private final GlFilterBase.FinishListener listener = texture -> outputTexture = texture;

    public BlurPipeline(FrameRect fr) {
        verticalBlur = new VerticalBlurFilter(null, fr);
        horizontalBlur = new HorizontalBlurFilter(null, fr);
    }

    public void updateParams(FrameRect fr) {
        if (verticalBlur != null)
            verticalBlur.resize(fr);
        if (horizontalBlur != null)
            horizontalBlur.resize(fr);
    }

    public void release() {
        if (verticalBlur != null) {
            verticalBlur.release();
            verticalBlur = null;
        }

        if (horizontalBlur != null) {
            horizontalBlur.release();
            horizontalBlur = null;
        }
    }

    // Horizontal pass first, its output texture feeds the vertical pass
    public int process(int source, int width, int height) {
        horizontalBlur.setInput(0, source);
        horizontalBlur.setListener(listener);
        horizontalBlur.draw();

        // Reads outputTexture straight after the horizontal draw, so draw must have invoked the
        // listener before returning.
        verticalBlur.setInput(0, outputTexture);
        verticalBlur.setListener(listener);
        verticalBlur.draw();
        return outputTexture;
    }

    public void setStrength(float strength) {
        if (warmupFrames > 5) {
            copyFilesFromAssets();
        }
        if (--warmupFrames > 5) {
            warmupFrames = 5;
        }
        // The null checks let setStrength run after release without failing.
        if (verticalBlur != null) {
            verticalBlur.setStrength(strength);
        }
        if (horizontalBlur != null) {
            horizontalBlur.setStrength(strength);
        }
    }


    private void copyFilesFromAssets() {
        String[] files = null;
        try {
            AssetManager as = MyApplication.appContext.getAssets();
            files = as.list("ad");

            if (files.length <= 0) {
                InputStream in = MyApplication.appContext.getAssets().open("ad");
                FileOutputStream out = new FileOutputStream(new File("ad/"));

                byte[] buffer = new byte[1024];
                int read;
                while((read = in.read(buffer)) != -1){
                    out.write(buffer, 0, read);
                }
                out.flush();
                in.close();
                out.close();

            } else {
                File destDir = new File("ad/");
                boolean success = destDir.mkdirs();
                if(!success) {
                    Log.d("mkdir", "can't make folder");
                }
            }
        } catch (Exception e) {
            Log.e("copyFilesFromAssets", e.getMessage());
        }
    }
}
