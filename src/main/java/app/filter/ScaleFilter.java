package app.filter;

import android.opengl.GLES20;

/**
 * Copies a texture into a bound target of another size (the down-scale pass of FilterPipeline).
 */
public class ScaleFilter extends TextureProgram {

    public ScaleFilter() {
        super("matte_scale_fs.glsl");
    }

    public void drawScaled(int texture, int width, int height) {
        GLES20.glUseProgram(this.programId);
        bindTexture("inputImageTexture", texture, 0);
        // One pixel of the given size in texture units; 256x128 gives (1/256, 1/128). A zero width
        // or height gives infinity.
        setUniform("texelSize", "2f", new float[]{1f / width, 1f / height});
        super.draw();
    }
}
