/*
 * Combines three textures in the selective_vibrance.fsh shader together with a fixed seven-point
 * curve. setTextures must be called before draw; onPreDraw binds the textures to units 0 to 2 and
 * uploads the curve on every draw.
 */
package meltara;

import android.opengl.GLES20;

import app.gl.base.BaseGlFilter;

public class VibranceCurveFilter extends BaseGlFilter {
    private int secondaryTexture;
    private int tertiaryTexture;
    private int primaryTexture;
    private float[] xsValues;
    private float[] ysMaxValues;
    private final int levelCount = 7;
    private int xsLocation;
    private int ysMaxLocation;


    public VibranceCurveFilter() {
        super("precision highp float;\nattribute vec4 position;\nattribute vec2 aTextureCoord;\nvarying vec2 textureCoordinate;\nuniform mat4 vertexMatrix;\nuniform mat4 textureMatrix;\nvoid main()\n{\n    gl_Position = vertexMatrix * position;\n    textureCoordinate = (textureMatrix * vec4(aTextureCoord, 0.0, 1.0)).xy;}",
                BaseGlFilter.getBeautyShaderPath("selective_vibrance.fsh"), true);

        // Seven control points on a 0 to 255 scale, with xs as inputs and ys_max as outputs; both
        // are uploaded as seven-element arrays.
        xsValues = new float[]{0.0F, 1.0F, 2.0F, 10.0F, 92.0F, 220.0F, 255.0F};
        ysMaxValues = new float[]{0.0F, 1.0F, 5.0F, 10.0F, 200.0F, 235.0F, 255.0F};

        xsLocation = GLES20.glGetUniformLocation(programId, "xs");
        ysMaxLocation = GLES20.glGetUniformLocation(programId, "ys_max");
    }

    /**
     * The first argument goes to inputImageTexture on unit 0, the second to unit 1, and the third
     * to unit 2.
     */
    public void setTextures(int tex2, int tex3, int tex4) {
        this.primaryTexture = tex2;
        this.secondaryTexture = tex3;
        this.tertiaryTexture = tex4;
    }

    @Override
    protected void onPreDraw() {
        super.onPreDraw();

        bindTexture("inputImageTexture", primaryTexture, 0);
        bindTexture("inputImageTexture2", secondaryTexture, 1);
        bindTexture("inputImageTexture3", tertiaryTexture, 2);

        GLES20.glUniform1fv(this.xsLocation, 7, xsValues, 0);
        GLES20.glUniform1fv(this.ysMaxLocation, 7, ysMaxValues, 0);
    }
}
