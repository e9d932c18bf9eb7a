/*
 * Draws two textures through the fragment shader read from sticker_blend_softlight_fs.glsl, with a
 * vertex shader that transforms positions by vertexMatrix and texture coordinates by
 * textureMatrix.
 */
package sticker.render;

import android.opengl.GLES20;

import app.gl.base.BaseGlFilter;

public class SoftLightBlendFilter extends BaseGlFilter {
    public SoftLightBlendFilter() {
        super("precision highp float;\n" +
                "attribute vec4 position;\n" +
                "attribute vec2 aTextureCoord;\n" +
                "varying vec2 textureCoordinate;\n" +
                "uniform mat4 vertexMatrix;\n" +
                "uniform mat4 textureMatrix;\n" +
                "void main()\n" +
                "{\n" +
                "    gl_Position = vertexMatrix * position;\n" +
                "    textureCoordinate = (textureMatrix * vec4(aTextureCoord, 0.0, 1.0)).xy;" +
                "}", BaseGlFilter.getBeautyShaderPath("sticker_blend_softlight_fs.glsl"), true);
    }

    /**
     * img is bound to texture unit 0 and mask to unit 1, while blur and scale feed the brightness
     * and contrast uniforms. StickerRenderer picks this filter for blend mode 0 and always passes
     * 1.0 as scale.
     */
    public void render(int img, int mask, float opacity, float blur, float scale) {
        GLES20.glUseProgram(this.programId);
        this.bindTexture("inputImageTexture", img, 0);
        this.bindTexture("inputImageTexture2", mask, 1);
        this.setUniform("opacity", "1f", opacity);
        this.setUniform("brightness", "1f", blur);
        this.setUniform("contrast", "1f", scale);
        this.drawWithOptions(false, false);
    }
}
