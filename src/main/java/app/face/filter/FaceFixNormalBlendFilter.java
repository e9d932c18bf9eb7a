/*
 * Runs one GPU pass that blends an overlay texture onto a source texture inside a rectangle, using
 * the shared fragment shader face_fix_normal_blend.fsh. The inline vertex shader multiplies each
 * quad position by vertexMatrix and each texture coordinate by textureMatrix.
 */
package app.face.filter;

import android.opengl.GLES20;

import app.gl.base.BaseGlFilter;
import app.gl4.Texture;

public class FaceFixNormalBlendFilter extends BaseGlFilter {
    public FaceFixNormalBlendFilter() {
        super("precision highp float;\nattribute vec4 position;\nattribute vec2 aTextureCoord;\nvarying vec2 textureCoordinate;\nuniform mat4 vertexMatrix;\nuniform mat4 textureMatrix;\nvoid main()\n{\n    gl_Position = vertexMatrix * position;\n    textureCoordinate = (textureMatrix * vec4(aTextureCoord, 0.0, 1.0)).xy;}",
                getBeautyShaderPath("fix_face_mask/face_fix_normal_blend.fsh"),true);
    }

    /**
     * The source goes to texture unit 0 and the overlay to unit 1, both sampled with linear
     * filtering. maskRect must hold four floats because it is uploaded as a vec4 uniform.
     */
    public void render(int inputTextureId,int mouthKeyTextureId,float[] maskRect) {
        GLES20.glUseProgram(programId);
        Texture.TextureParams params = Texture.TextureParams.LINEAR;
        bindTextureWithParams("srcTexture", inputTextureId, 0,params);
        bindTextureWithParams("overlayTexture", mouthKeyTextureId, 1,params);
        setUniform("maskRect","4f",maskRect);
        draw();
    }
}
