/*
 * Applies an eye detail effect. applyFilter refreshes face data with the inherited applyEffect,
 * then has a DetailFilter render the source through the inherited mask texture, position buffer
 * and texture-coordinate buffer at a given intensity. The fragment shader is read from a raw
 * resource. The DetailFilter is made in the constructor, released and cleared by release, and
 * remade by applyFilter if it is missing.
 */
package app.gl5;

import android.content.Context;
import android.opengl.GLES20;

import com.welnolix.perfectme.R;

import app.gl6.GlUtil;
import app.gl4.RenderContext;
import app.gl4.Texture;
import elrobex.DetailFilter;

public class EyesDetailsFilter extends FaceShaderFilter {

    private int positionLocation;
    private int textureCoordLocation;
    private int textureCoord2Location;
    private int intensityLocation;

    private DetailFilter detailFilter;

    @Override
    protected String getAssetPath() {
        return "video_shader/texture/eyes_details_mask.png";
    }

    public EyesDetailsFilter(Context context, int videoWidth, int videoHeight) {
        super("attribute vec4 position;\n" +
                        "attribute vec4 inputTextureCoordinate;\n" +
                        "attribute vec4 inputTextureCoordinate2;\n" +
                        " \n" +
                        "varying vec2 textureCoordinate;\n" +
                        "varying vec2 textureCoordinate2;\n" +
                        " \n" +
                        "void main()\n" +
                        "{\n" +
                        "    gl_Position = position;\n" +
                        "    textureCoordinate = inputTextureCoordinate.xy;\n" +
                        "    textureCoordinate2 = inputTextureCoordinate2.xy;\n" +
                        "}",
                GlUtil.readShaderFromRaw(R.raw.eyes_details));
        this.context = context;
        this.videoWidth = videoWidth;
        this.videoHeight = videoHeight;
        // programId is set by the super constructor, so these lookups must come after it.
        // glGetAttribLocation returns -1 for a name the linked program doesn't use.
        positionLocation = GLES20.glGetAttribLocation(programId, "position");
        textureCoordLocation = GLES20.glGetAttribLocation(programId, "inputTextureCoordinate");
        textureCoord2Location = GLES20.glGetAttribLocation(programId, "inputTextureCoordinate2");
        intensityLocation = uniformLocation("intensity");
        detailFilter = new DetailFilter(false);
    }

    @Override
    public void release() {
        super.release();
        if (detailFilter != null) {
            detailFilter.release();
            detailFilter = null;
        }
    }

    public Texture applyFilter(Texture srcTexture, float intensity, RenderContext context) {
        try {
            // With no bitmap this call only records the face and, on first use, creates the quad;
            // the mask must have been built already.
            applyEffect(faceInfo, null, srcTexture.getId());
            if (detailFilter == null) {
                detailFilter = new DetailFilter(false);
            }
            detailFilter.setFrameCache(context);
            srcTexture = detailFilter.render(srcTexture, maskTexture, positionBuffer, texCoordBuffer, intensity);
            return srcTexture;
        } catch (Exception e) {
            // On failure the input is returned with retain() called on it.
            return srcTexture.retain();
        }
    }

}
