/*
 * GL filter base for the blur shaders: a pass-through vertex shader paired with a fragment shader
 * read from the blur/filter asset folder, plus an iResolution uniform holding the output size in
 * pixels. Subclasses add their own uniforms by overriding onInit() and applyUniforms() and calling
 * super first.
 */
package com.welnolix.perfectme.blur.gl;

import android.opengl.GLES20;

import com.welnolix.perfectme.face3.filter.GlFilterBase;
import app.gl6.GlUtil;

import java.nio.FloatBuffer;

public class BlurFilterBase extends GlFilterBase {
    private final float[] resolution = new float[2];
    private final FloatBuffer resolutionBuffer = FloatBuffer.wrap(resolution);
    private int resolutionLocation = -1;

    public BlurFilterBase(String name) {
        super(
                "attribute vec4 position;\n" +
                        "attribute vec4 inputTextureCoordinate;\n" +
                        "varying vec2 textureCoordinate;\n" +
                        " \n" +
                        "void main()\n" +
                        "{\n" +
                        "    gl_Position = position;\n" +
                        "   textureCoordinate = inputTextureCoordinate.xy;\n" +
                        "}",

                GlUtil.readAssetText("blur/filter/" + name),
                false
        );
    }

    public void drawWithResolution(int textureId, int dw, int dh) {
        resolution[0] = dw;
        resolution[1] = dh;
        // put() advances the buffer position to 2, so the buffer is rewound afterward because
        // glUniform2fv reads from the current position.
        resolutionBuffer.position(0);
        resolutionBuffer.put(resolution);
        resolutionBuffer.position(0);

        super.draw(textureId, GlUtil.vertexMatrix, GlUtil.textureMatrix);
    }

    @Override
    protected void applyUniforms() {
        super.applyUniforms();
        // Until onInit() runs the location is -1, and GLES ignores uniform calls at location -1.
        GLES20.glUniform2fv(resolutionLocation, 1, resolutionBuffer);
    }

    @Override
    public void onInit() {
        super.onInit();

        resolutionLocation = getUniformLocation("iResolution");
    }

    protected final int getUniformLocation(String name) {
        return GLES20.glGetUniformLocation(program, name);
    }
}
