/*
 * Hexagonal pixelation shader used for the Pixelate effect, with adjustable opacity and scale and
 * fixed edge and shadow values.
 */
package image.effect;

import android.opengl.GLES20;

import app.kernel.KernelHolder;
import app.gl6.GlUtil;

public class HexagonizationFilter extends KernelHolder {


    public int resolutionHandle = -1;
    public int scaleHandle = -1;
    public int opacityHandle = -1;
    public int edgeHandle = -1;
    public int shadowHandle = -1;

    public HexagonizationFilter() {
        super("attribute vec4 position;\nattribute vec4 inputTextureCoordinate;\n \nvarying vec2 textureCoordinate;\n \nvoid main()\n{\n    gl_Position = position;\n    textureCoordinate = inputTextureCoordinate.xy;\n}",
                GlUtil.loadShaderFromAsset("shader/effect/blur/hexagonization.fsh"));
    }

    @Override
    public void onInit() {
        super.onInit();
        scaleHandle = GLES20.glGetUniformLocation(getProgram(), "scale");
        opacityHandle = GLES20.glGetUniformLocation(getProgram(), "opacity");
        edgeHandle = GLES20.glGetUniformLocation(getProgram(), "edge");
        shadowHandle = GLES20.glGetUniformLocation(getProgram(), "shadow");
        resolutionHandle = GLES20.glGetUniformLocation(getProgram(), "iResolution");
        // Edge and shadow are set here to 0 and 1, and no setter in this class changes them
        // afterwards.
        setFloat(shadowHandle, 0.f);
        setFloat(edgeHandle, 1.f);
    }

    @Override
    public void onOutputSizeChanged(int width, int height) {
        super.onOutputSizeChanged(width, height);
        setVec2(resolutionHandle, new float[]{width, height});
    }

    /**
     * Opacity and scale are not kept in fields, so nothing reapplies them at initialization; the
     * effect wrapper sets them again on each process call.
     */
    public void setOpacity(float opacity) {
        setFloat(opacityHandle, opacity);
    }

    public void setScale(float scale) {
        setFloat(scaleHandle, scale);
    }
}
