/*
 * Blends two textures on units 0 and 1 in one matte_softlight_fs.glsl pass. The alpha set by
 * setAlpha is sent on every draw, so it stays 0 until set and carries over between draws.
 */
package app.filter;

import android.opengl.GLES20;

/**
 * Soft-light blend of two blurred layers, mixed in by alpha.
 */
public class SoftLightFilter extends TextureProgram {
    private float alpha;

    public void setAlpha(float alpha) {
        this.alpha = alpha;
    }

    public SoftLightFilter() {
        super("matte_softlight_fs.glsl");
    }

    public void drawSoftLight(int texture, int texture2) {
        GLES20.glUseProgram(this.programId);
        bindTexture("inputImageTexture", texture, 0);
        bindTexture("inputImageTexture2", texture2, 1);
        setUniform("alpha", "1f", alpha);
        super.draw();
    }
}
