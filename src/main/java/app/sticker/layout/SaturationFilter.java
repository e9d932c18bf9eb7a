package app.sticker.layout;

import android.opengl.GLES20;

/**
 * Saturation tone effect: params[0] goes to the shader's saturation uniform. Nothing is drawn when params is
 * empty.
 */
public class SaturationFilter extends ToneEffect {
    public SaturationFilter() {
        super("grain_vs", "saturation_fs");
    }

    @Override
    public void applyEffect(int textureId, float[] params, int width, int height) {
        // Only params[0] is used; further entries are ignored, and an empty array leaves the
        // target untouched.
        if (params.length >= 1) {
            GLES20.glUseProgram(this.program);
            bindTexture("inputImageTexture", textureId, 0);
            setUniform("saturation", "1f", params[0]);
            draw();
        }
    }
}
