package com.welnolix.perfectme.shader2;

import android.opengl.GLES20;

import com.welnolix.perfectme.face3.filter.GlFilterBase;

import app.gl6.GlUtil;

/**
 * Bokeh (light spot) blur into the bound target: strength scales the spot radius, size is the
 * image size in pixels, shape picks the spot shape (0 circle, 1 triangle, 2 hexagon, 3 heart). The
 * program is built on the first draw, which must run on the GL thread.
 */
public class RadiusBlurFilter extends GlFilterBase {
    private float strength;
    private float[] size = new float[2];
    private float shape;

    public RadiusBlurFilter() {
        super("attribute vec4 position;\n" +
                        "attribute vec4 inputTextureCoordinate;\n" +
                        "varying vec2 textureCoordinate;\n" +
                        "void main()\n" +
                        "{\n" +
                        "    gl_Position = position;\n" +
                        "    textureCoordinate = inputTextureCoordinate.xy;\n" +
                        "}",
                GlUtil.readAssetText("blur/filter/radius_blur.fsh"),
                false);
    }

    public void draw(int textureId, float strength, float[] size, float shape) {
        // -1 marks a program not built yet; init() therefore runs on the first draw, on the
        // calling GL thread.
        if (program == -1) {
            init();
        }
        this.strength = strength;
        // The array is kept by reference and read by applyUniforms during the draw below, so it
        // needs at least two elements.
        this.size = size;
        this.shape = shape;
        draw(textureId, GlUtil.vertexMatrix, GlUtil.textureMatrix);
    }

    @Override
    protected void applyUniforms() {
        GLES20.glUniform1f(GLES20.glGetUniformLocation(program, "strength"), strength);
        // The fragment shader reads the image size under the name iResolution.
        GLES20.glUniform2fv(GLES20.glGetUniformLocation(program, "iResolution"), 1, size, 0);
        GLES20.glUniform1f(GLES20.glGetUniformLocation(program, "shape"), shape);
    }
}
