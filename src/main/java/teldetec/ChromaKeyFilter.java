package teldetec;

import android.graphics.Color;
import android.opengl.GLES20;

import app.sticker.layout.BaseGlFilter;

/**
 * The effect engine's chroma-key stage: draws a video frame into the bound target with the
 * pixels near the key colour made transparent.
 */
public class ChromaKeyFilter extends BaseGlFilter {
    private final float[] keyColor = new float[3];

    public ChromaKeyFilter() {
        initFromAssets("shader/effect/blend/blend_vs", "shader/effect/chroma_key_fs");
    }

    /** The key colour as a colour string such as "#00FF00". */
    public void setChromakey(String chromakey) {
        int color = Color.parseColor(chromakey);
        keyColor[0] = Color.red(color) / 255f;
        keyColor[1] = Color.green(color) / 255f;
        keyColor[2] = Color.blue(color) / 255f;
    }

    public void render(int textureId) {
        GLES20.glUseProgram(program);
        bindTexture("inputImageTexture", textureId, 0);
        setUniform("keyColor", "3f", keyColor);
        super.draw();
    }
}
