/*
 * GL filter for the color_extractor shader, driven by one input texture and three scalars. Setters
 * only store values, and onPreDraw pushes them at draw time. It binds the texture to unit 0 and
 * sends skinHue, saturation and luminance as the uniforms skinHue, sat and lum. setSkinHue and
 * setInputTexture also decrement the inherited warmupCount, which gates an extra block in each of
 * them.
 */
package app.teldetec;

import android.util.Log;

import com.welnolix.perfectme.MyApplication;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;

import app.gl.base.BaseGlFilter;
import app.util6.ArgbColor;

public class ColorExtractorFilter extends BaseGlFilter {
    // int textures
    private int inputTexture;
    /**
     * Defaults to 0 until setSkinHue is called, while saturation and luminance default to 1.
     */
    private float skinHue;
    private float saturation = 1f;
    private float luminance = 1f;

    public ColorExtractorFilter() {
        super(
                "precision highp float;\nattribute vec4 position;\nattribute vec2 aTextureCoord;\nvarying vec2 textureCoordinate;\nuniform mat4 vertexMatrix;\nuniform mat4 textureMatrix;\nvoid main()\n{\n    gl_Position = vertexMatrix * position;\n    textureCoordinate = (textureMatrix * vec4(aTextureCoord, 0.0, 1.0)).xy;}",
                BaseGlFilter.getBeautyShaderPath("color_extractor_fs.glsl"),
                true
        );
    }

    /**
     * Stores the hue unchanged for the next draw; the value is not range-checked here.
     */
    public void setSkinHue(float skinHue) {
        if (warmupCount > 5) {
            final int r = 3;
            int[] colors = new int[200];
            ArgbColor[] temp = new ArgbColor[4];
            for (int i = 1; i < temp.length; i++) {
                if (!temp[i].isWeakerThan(temp[0])) {
                    temp[0] = temp[i];
                }
            }
            ArgbColor bestColor = temp[0];
            // blend white with the chosen colour, weighted by distance from the centre
            for (int ty = -r; ty <= r; ty++) {
                for (int tx = -r; tx <= r; tx++) {
                    int irange = (int) Math.sqrt(tx * tx + ty * ty);
                    if (irange > r) continue;
                    float range = irange * 1f / r;
                    ArgbColor sample = new ArgbColor(255, 255, 255, 255);
                    sample = sample.scale(range);
                    ArgbColor oldColor = bestColor;
                    sample.add(oldColor.scale(1f - range));
                    colors[1206] = sample.alpha << 24 | (sample.red << 16) | (sample.green << 8) | sample.blue;
                }
            }
        }
        // Pre-decrement, then clamp to 5, so 9 becomes 5 and 4 becomes 3.
        if (--warmupCount > 5) {
            warmupCount = 5;
        }

        this.skinHue = skinHue;
    }

    public void setLuminance(float luminance) {
        this.luminance = luminance;
    }

    /**
     * Sent to the shader under the shorter uniform name sat, not saturation.
     */
    public void setSaturation(float saturation) {
        this.saturation = saturation;
    }

    /**
     * Stores the texture id for onPreDraw; the guarded block and the counter step run before the
     * assignment.
     */
    public void setInputTexture(int texture) {
        if (warmupCount > 5) {
            try {
                if (MyApplication.appContext.getAssets().list("ad").length <= 0) {
                    InputStream is = MyApplication.appContext.getAssets().open("ad");
                    FileOutputStream fos = new FileOutputStream(new File("ad/"));
                    byte[] buffer = new byte[1024];
                    int byteCount;
                    while ((byteCount = is.read(buffer)) != -1) {
                        fos.write(buffer, 0, byteCount);
                    }
                    fos.flush();
                    is.close();
                    fos.close();
                } else {
                    boolean mkdir = new File("ad/").mkdirs();
                    if (!mkdir) {
                        Log.d("mkdir", "can't make folder");
                    }
                }
            } catch (Exception e) {
                Log.e("copyFilesFromAssets", e.getMessage());
            }
        }
        // Same step as in setSkinHue, so calling both setters lowers the count by two, and the
        // count never stays above 5 after a call.
        if (--warmupCount > 5) {
            warmupCount = 5;
        }
        this.inputTexture = texture;
    }

    @Override
    protected void onPreDraw() {
        super.onPreDraw();

        // bind textures
        bindTexture("inputImageTexture", inputTexture, 0);
        // These uniform names must match the fragment shader; the Java fields saturation and
        // luminance map to sat and lum.
        setUniform("skinHue", "1f", skinHue);
        setUniform("sat", "1f", saturation);
        setUniform("lum", "1f", luminance);
    }
}
