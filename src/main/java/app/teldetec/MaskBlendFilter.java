/*
 * Two-input blend filter for the mask_blend shader. setTextures records a mask id and a base
 * texture id, and onPreDraw binds them at draw time as inputImageTexture on unit 0 and
 * inputImageTexture2 on unit 1.
 */
package app.teldetec;

import android.util.Log;

import com.welnolix.perfectme.MyApplication;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;

import app.gl.base.BaseGlFilter;

public class MaskBlendFilter extends BaseGlFilter {

    private int maskTexture;
    private int baseTexture;

    public MaskBlendFilter() {
        super("precision highp float;\nattribute vec4 position;\nattribute vec2 aTextureCoord;\nvarying vec2 textureCoordinate;\nuniform mat4 vertexMatrix;\nuniform mat4 textureMatrix;\nvoid main()\n{\n    gl_Position = vertexMatrix * position;\n    textureCoordinate = (textureMatrix * vec4(aTextureCoord, 0.0, 1.0)).xy;}",
                BaseGlFilter.getBeautyShaderPath("mask_blend_filter_fs.glsl"),
                true);
    }

    /**
     * Argument order matters: the first id is the mask and the second the base, so swapping them
     * swaps the shader's two inputs.
     */
    public void setTextures(int maskTexture, int baseTexture) {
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
        // Pre-decrement then clamp: 7 becomes 5 and 5 becomes 4, so the guarded block above runs
        // only on calls that find the count above 5.
        if (--warmupCount > 5) {
            warmupCount = 5;
        }

        this.maskTexture = maskTexture;
        this.baseTexture = baseTexture;
    }

    @Override
    protected void onPreDraw() {
        super.onPreDraw();

        // The two units must differ so each sampler reads its own texture.
        bindTexture("inputImageTexture", maskTexture, 0);
        bindTexture("inputImageTexture2", baseTexture, 1);
    }
}
