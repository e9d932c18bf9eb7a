/*
 * Draws an input texture and a second texture through lip_fill_mask.fsh, with a strength and a
 * gamma that the caller passes in for each call.
 */
package app.face.filter;

import android.opengl.GLES20;

import app.gl.base.BaseGlFilter;
import app.gl4.Texture;

public class LipFillMaskFilter extends BaseGlFilter {
    public LipFillMaskFilter() {
        super("precision highp float;\nattribute vec4 position;\nattribute vec2 aTextureCoord;\nvarying vec2 textureCoordinate;\nuniform mat4 vertexMatrix;\nuniform mat4 textureMatrix;\nvoid main()\n{\n    gl_Position = vertexMatrix * position;\n    textureCoordinate = (textureMatrix * vec4(aTextureCoord, 0.0, 1.0)).xy;}",
                getBeautyShaderPath("fix_face_mask/lip_fill_mask.fsh"),true);
    }

    /**
     * The input is bound to unit 0 and the second texture to unit 1, both with linear filtering.
     * The gamma argument is uploaded under the uniform name gam.
     */
    public void render(int inputTextureId,int mouthKeyTextureId,float strength,float gamma) {
        GLES20.glUseProgram(programId);
        Texture.TextureParams params = Texture.TextureParams.LINEAR;
        bindTextureWithParams("inputImageTexture", inputTextureId, 0,params);
        bindTextureWithParams("inputImageTexture2", mouthKeyTextureId, 1,params);

        setUniform("strength","1f",strength);
        setUniform("gam","1f",gamma);
        draw();
    }
}
