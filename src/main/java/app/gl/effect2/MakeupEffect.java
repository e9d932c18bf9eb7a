/*
 * Draws a source texture cut out by a mask, so that where the mask's alpha is high the output
 * fades to transparent black. drawMaskedDefault forwards to drawMasked with both draw options on.
 * drawMasked binds the two textures, sets the vertex matrix and lets the base class draw.
 */
package app.gl.effect2;

import android.opengl.GLES20;

import app.gl.base.BaseGlFilter;

public class MakeupEffect extends BaseGlFilter {

    public MakeupEffect() {
        // The fragment shader outputs source colour times (1 - mask alpha), with alpha set to 1 -
        // mask alpha. A mask alpha of 0.25 gives rgb scaled by 0.75 and alpha 0.75; a mask alpha
        // of 1 gives fully transparent black.
        super("precision highp float;\nattribute vec4 position;\nattribute vec2 aTextureCoord;\nvarying vec2 textureCoordinate;\nuniform mat4 vertexMatrix;\nuniform mat4 textureMatrix;\nvoid main()\n{\n    gl_Position = vertexMatrix * position;\n    textureCoordinate = (textureMatrix * vec4(aTextureCoord, 0.0, 1.0)).xy;}",
                "precision highp float;\n" +
                "\n" +
                "varying vec2 textureCoordinate;\n" +
                "uniform sampler2D inputImageTexture;\n" +
                "uniform sampler2D inputImageTexture2;\n" +
                "\n" +
                "void main(){\n" +
                "    vec4 color1 = texture2D(inputImageTexture, textureCoordinate);\n" +
                "    vec4 color2 = texture2D(inputImageTexture2, textureCoordinate);\n" +
                "    gl_FragColor = vec4(color1.rgb * (1.-color2.a),1.-color2.a);\n" +
                "}\n", true);
    }

    /**
     * Source goes to unit 0 and mask to unit 1. clean and bindFrame pass unchanged to the base
     * drawWithOptions, and matrix becomes the vertex matrix for this draw.
     */
    public void drawMasked(int sourceTexture, int maskTexture, boolean clean, boolean bindFrame, float[] matrix) {
        GLES20.glUseProgram(programId);

        bindTexture("inputImageTexture", sourceTexture, 0);
        bindTexture("inputImageTexture2", maskTexture, 1);

        setVertexMatrix(matrix);
        super.drawWithOptions(clean, bindFrame);
    }

    /**
     * Uses true for both clean and bindFrame.
     */
    public void drawMaskedDefault(int sourceTexture, int maskTexture, float[] matrix) {
        drawMasked(sourceTexture, maskTexture, true, true, matrix);
    }

    /**
     * Both overrides only delegate to the base class.
     */
    @Override
    protected void initBuffersAndProgram(String vertexShader, String fragShaderRes) {
        super.initBuffersAndProgram(vertexShader, fragShaderRes);
    }

    @Override
    public void releaseProgram() {
        super.releaseProgram();
    }
}
