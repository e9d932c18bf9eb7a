/*
 * GL filter that mixes a cutout sticker texture with a background texture using a selectable blend
 * mode. The vertex shader is inline and the fragment shader is read from assets; render binds both
 * textures, sets the blend mode and a caller-supplied vertex matrix, then draws.
 */
package gl.filter;

import android.opengl.GLES20;

import app.gl.base.BaseGlFilter;

/**
 * Filter for mix cutout sticker
 */
public class CutoutMixFilter extends BaseGlFilter {

    public CutoutMixFilter() {
        super(
                "precision highp float;\n" +
                        "attribute vec4 position;\n" +
                        "attribute vec2 aTextureCoord;\n" +
                        "varying vec2 textureCoordinate;\n" +
                        "uniform mat4 vertexMatrix;\n" +
                        "uniform mat4 textureMatrix;\n" +
                        "void main()\n" +
                        "{\n" +
                        "    gl_Position = vertexMatrix * position;\n" +
                        "    textureCoordinate = (textureMatrix * vec4(aTextureCoord, 0.0, 1.0)).xy;" +
                        "}",
                BaseGlFilter.readAssetPath("shader/backdrop/","cutout_mix.glsl"),
                true
        );
    }

    /**
     * The sticker goes to unit 0, the background to unit 1; blendMode is an integer uniform.
     * coordsMat replaces the vertex matrix for this draw.
     */
    public void render(int tex, int texBackground, int blendMode, boolean onlyOnePass, boolean isGL, float[] coordsMat) {
        GLES20.glUseProgram(programId);

        bindTexture("inputImageTexture", tex, 0);
        bindTexture("inputImageTexture2", texBackground, 1);
        setUniform("blendMode", "1i", blendMode);
        setVertexMatrix(coordsMat);

        super.drawWithOptions(onlyOnePass, isGL);
    }

    /**
     * Shortcut that always passes true for both draw flags.
     */
    public void renderDefault(int tex, int texBackground, int blendMode, final float[] coordsMat) {
        render(tex, texBackground, blendMode, true, true, coordsMat);
    }

    /**
     * Only delegates to the base class and adds no behavior.
     */
    @Override
    protected void initBuffersAndProgram(String vertexShader, String fragmentShader) {
        super.initBuffersAndProgram(vertexShader, fragmentShader);
    }

    /**
     * Only delegates to the base class.
     */
    @Override
    public void releaseProgram() {
        super.releaseProgram();
    }
}
