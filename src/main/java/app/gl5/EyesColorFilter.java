/*
 * Applies an eye color effect. applyFilter first refreshes face data through the inherited
 * applyEffect, then has an EyeEffectManager render the source texture with the inherited mask
 * texture and an intensity. The filter's own shaders only transform coordinates by two matrices
 * and copy the input. The manager is made in the constructor, dropped by release and remade on
 * demand.
 */
package app.gl5;

import android.content.Context;

import app.gl4.RenderContext;
import app.gl4.Texture;
import elrobex.EyeEffectManager;

public class EyesColorFilter extends FaceShaderFilter {

    private EyeEffectManager eyeEffectManager;

    @Override
    protected String getAssetPath() {
        return "video_shader/texture/eyes_color_mask.png";
    }

    public EyesColorFilter(Context context, int videoWidth, int videoHeight) {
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
                "}", "" +
                "precision highp float;\n" +
                "varying vec2 textureCoordinate;" +
                "uniform sampler2D inputImageTexture;" +
                "void main()\n" +
                "{\n" +
                "     gl_FragColor = texture2D(inputImageTexture, textureCoordinate);\n" +
                "}"
        );
        // These fields are declared in FaceShaderFilter, so they can only be set after super
        // returns. applyEffect reads videoWidth and videoHeight when it first builds the quad.
        this.context = context;
        this.videoWidth = videoWidth;
        this.videoHeight = videoHeight;
        eyeEffectManager = new EyeEffectManager(false);
    }

    @Override
    public void release() {
        super.release();
        if (eyeEffectManager != null) {
            eyeEffectManager.release();
            eyeEffectManager = null;
        }
    }

    public Texture applyFilter(Texture srcTexture, float intensity, RenderContext renderContext) {
        try {
            // A null bitmap skips the mask rebuild, so maskTexture must come from an earlier
            // applyEffect call that had a bitmap; otherwise it is still -1.
            applyEffect(faceInfo, null, srcTexture.getId());
            if (eyeEffectManager == null) {
                eyeEffectManager = new EyeEffectManager(false);
            }
            eyeEffectManager.setFrameCache(renderContext);
            srcTexture = eyeEffectManager.renderFrame(srcTexture, maskTexture, srcTexture.getWidth(), srcTexture.getHeight(), intensity);
            return srcTexture;
        } catch (Exception e) {
            // On any exception the original input comes back, because the reassignment above takes
            // effect only on success.
            return srcTexture;
        }
    }

}
