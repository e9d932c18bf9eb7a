/*
 * GL program that draws one texture, for example to copy it into the bound target. The vertex
 * stage multiplies positions by vertexMatrix and texture coordinates by textureMatrix. drawTexture
 * binds the input to the inputImageTexture sampler on unit 0 and then draws.
 */
package app.filter;

import android.opengl.GLES20;

import app.gl.base.BaseGlFilter;

public class TextureProgram extends BaseGlFilter {

    /**
     * Uses a fixed fragment shader name.
     */
    public TextureProgram() {
        this("a7e4b1dea2955db4552e65166656d043");
    }

    /** Same vertex stage with another beauty fragment shader; the passes of FilterPipeline use it. */
    protected TextureProgram(String fragmentShaderName) {
        super("precision highp float;\nattribute vec4 position;\nattribute vec2 aTextureCoord;\nvarying vec2 textureCoordinate;\nuniform mat4 vertexMatrix;\nuniform mat4 textureMatrix;\nvoid main()\n{\n    gl_Position = vertexMatrix * position;\n    textureCoordinate = (textureMatrix * vec4(aTextureCoord, 0.0, 1.0)).xy;}",
                getBeautyShaderPath(fragmentShaderName), true);
    }

    public void drawTexture(int texture) {
        GLES20.glUseProgram(this.programId);

        bindTexture("inputImageTexture", texture, 0);

        super.draw();
    }
}
