/*
 * Wraps a GL program built from a fixed vertex shader plus a fragment shader loaded through
 * BitmapDecoder. The vertex shader transforms positions by vertexMatrix and texture coordinates by
 * textureMatrix. applyParams makes the program current, binds four input textures to units 0 to 3,
 * sets four float uniforms and one int flag, then draws.
 */
package app.beauty.render;

import android.opengl.GLES20;

import app.gl.base.BaseGlFilter;
import app.gl4.Texture;

import app.asset.BitmapDecoder;

public class HighlightProgram extends BaseGlFilter {
    public HighlightProgram() {
        super("precision highp float;\nattribute vec4 position;\nattribute vec2 aTextureCoord;\nvarying vec2 textureCoordinate;\nuniform mat4 vertexMatrix;\nuniform mat4 textureMatrix;\nvoid main()\n{\n    gl_Position = vertexMatrix * position;\n    textureCoordinate = (textureMatrix * vec4(aTextureCoord, 0.0, 1.0)).xy;}",
                BitmapDecoder.loadTempPath("2ddf0f3d9bb268cb276b48b5c4b96d85"), true);
    }

    public void applyParams(int sourceTex, int lutGraph, int hightlightTex, int maaskTex, float intensity, float highlightIntensity, float v, float s) {
        // The program is made current first so the texture bindings and uniform values that follow
        // apply to it.
        GLES20.glUseProgram(this.programId);
        // Only the source image is sampled with NEAREST filtering; the other three inputs use
        // LINEAR.
        bindTextureWithParams("inputImageTexture", sourceTex, 0, Texture.TextureParams.NEAREST);
        bindTextureWithParams("inputImageTexture2", lutGraph, 1, Texture.TextureParams.LINEAR);
        bindTextureWithParams("inputImageTexture3", hightlightTex, 2, Texture.TextureParams.LINEAR);
        bindTextureWithParams("inputImageTexture4", maaskTex, 3, Texture.TextureParams.LINEAR);
        setUniform("intensity", "1f", intensity);
        setUniform("hightIntensity", "1f", highlightIntensity);
        setUniform("v", "1f", v);
        setUniform("s", "1f", s);
        // The flag follows the highlight texture id: any id above 0 turns the highlight on, and an
        // id of 0 or below sets applyHightlight to 0.
        setUniform("applyHightlight", "1i", hightlightTex > 0 ? 1 : 0);
        super.draw();
    }
}
