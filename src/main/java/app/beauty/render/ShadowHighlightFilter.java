/*
 * Wraps a GL program with an inline vertex shader and a fragment shader whose source is loaded by
 * key through BitmapDecoder. Each applyAdjustments call makes the program current, binds four
 * texture ids to units 0 to 3 and uploads twelve float uniforms. It then draws through the base
 * class, so the output lands in whatever framebuffer the caller has bound.
 */
package app.beauty.render;

import android.opengl.GLES20;

import app.asset.BitmapDecoder;
import app.gl.base.BaseGlFilter;
import app.gl4.Texture;

public class ShadowHighlightFilter extends BaseGlFilter {

    /**
     * The vertex shader multiplies position by vertexMatrix and passes aTextureCoord through
     * textureMatrix, so callers can remap which part of each texture is sampled; only the xy of
     * the result reaches the fragment stage.
     */
    public ShadowHighlightFilter() {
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
                        "    textureCoordinate = (textureMatrix * vec4(aTextureCoord, 0.0, 1.0)).xy;}",
                BitmapDecoder.loadTempPath("0181d10ef1e42ec9bb56c6bc6a62fab8"),
                true
        );
    }

    /**
     * Texture arguments are plain GL texture names. The twelve floats go, in argument order, to
     * the uniform groups rih/gih/bih, ri/gi/bi, rv/gv/bv and rs/gs/bs.
     */
    public void applyAdjustments(int shadowTex1, int shadowTex2, int shadowTex3,
                                 int shadowTex4,
                                 float rc1,
                                 float gc1,
                                 float bc1,
                                 float rc2,
                                 float gc2,
                                 float bc2,
                                 float rc3,
                                 float gc3,
                                 float bc3,
                                 float rc4,
                                 float gc4,
                                 float bc4) {
        // The program has to be current before the uploads below, because GL applies uniform
        // values to the program in use.
        GLES20.glUseProgram(programId);
        // Unit 0 is sampled with NEAREST, so the main image is read without interpolation; the
        // other three units use LINEAR.
        bindTextureWithParams("inputImageTexture", shadowTex1, 0,
                Texture.TextureParams.NEAREST);
        bindTextureWithParams("inputImageTexture2", shadowTex2, 1,
                Texture.TextureParams.LINEAR);
        bindTextureWithParams("inputImageTexture3", shadowTex3, 2,
                Texture.TextureParams.LINEAR);
        bindTextureWithParams("inputImageTexture4", shadowTex4, 3,
                Texture.TextureParams.LINEAR);
        setUniform("rih", "1f", rc1);
        setUniform("gih", "1f", gc1);
        setUniform("bih", "1f", bc1);
        setUniform("ri", "1f", rc2);
        setUniform("gi", "1f", gc2);
        setUniform("bi", "1f", bc2);
        setUniform("rv", "1f", rc3);
        setUniform("gv", "1f", gc3);
        setUniform("bv", "1f", bc3);
        setUniform("rs", "1f", rc4);
        setUniform("gs", "1f", gc4);
        setUniform("bs", "1f", bc4);
        // Draws with the state set above into the currently bound framebuffer;
        // ShadowHighlightProcessor binds its target with bindTarget before calling.
        super.draw();
    }
}
