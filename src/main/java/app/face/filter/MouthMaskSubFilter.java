/*
 * Draws an input texture and a second texture through mouth_mask_sub.fsh. Per call it takes a
 * gamma value, while the strength comes from a static field that every instance shares.
 */
package app.face.filter;

import android.opengl.GLES20;

import app.gl.base.BaseGlFilter;
import app.gl4.Texture;

public class MouthMaskSubFilter extends BaseGlFilter {
    /**
     * This is static, so changing it affects every MouthMaskSubFilter at its next render. Its
     * default of 1 is used until some code assigns a new value.
     */
    public static float strength = 1f;

    public MouthMaskSubFilter() {
        super("precision highp float;\nattribute vec4 position;\nattribute vec2 aTextureCoord;\nvarying vec2 textureCoordinate;\nuniform mat4 vertexMatrix;\nuniform mat4 textureMatrix;\nvoid main()\n{\n    gl_Position = vertexMatrix * position;\n    textureCoordinate = (textureMatrix * vec4(aTextureCoord, 0.0, 1.0)).xy;}",
                getBeautyShaderPath("fix_face_mask/mouth_mask_sub.fsh"),true);
    }

    /**
     * Unlike the other face filters, this one takes no strength argument; it reads the shared
     * static field on each call.
     */
    public void render(int inputTextureId,int mouthKeyTextureId,float gamma) {
        GLES20.glUseProgram(programId);
        Texture.TextureParams params = Texture.TextureParams.LINEAR;
        bindTextureWithParams("inputImageTexture", inputTextureId, 0,params);
        bindTextureWithParams("inputImageTexture2", mouthKeyTextureId, 1,params);
        setUniform("strength","1f",strength);
        setUniform("gam","1f",gamma);
        draw();
    }
}
