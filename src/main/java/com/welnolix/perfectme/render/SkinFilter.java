/*
 * Mixes a source texture towards an effect texture into whatever framebuffer is bound. The weight
 * comes from the mask, scaled by alpha, and the mask is sampled in the face rect's own 0..1 space.
 * The shader program is built on the first blend and reused until release deletes it, so both
 * calls need the GL context current. The quad and its texture coordinates come from the shared
 * full-screen buffers in GlUtil.
 */
package com.welnolix.perfectme.render;

import android.opengl.GLES20;

import app.gl4.ShaderProgram;
import app.gl6.GlUtil;

/**
 * Blends an effect over its source through a face mask that covers only the face rect
 * (x, y, width, height, normalized): inside the rect the effect shows by the mask times alpha.
 */
public class SkinFilter {
    private static final String VS = "attribute vec4 position;\n" +
            "attribute vec4 inputTextureCoordinate;\n" +
            "varying vec2 textureCoordinate;\n" +
            "void main() {\n" +
            "    gl_Position = position;\n" +
            "    textureCoordinate = inputTextureCoordinate.xy;\n" +
            "}";
    /**
     * Each fragment is mapped into rect space. For example, with faceRect (0.25, 0.25, 0.5, 0.5)
     * the fragment (0.5, 0.5) maps to (0.5, 0.5), so inside is 1. The fragment (0.1, 0.5) maps to
     * (-0.3, 0.5), so inside is 0. The clamp then samples the mask's x = 0 edge, so without
     * insideOnly that edge value stretches across the rest of the picture.
     */
    private static final String FS = "precision mediump float;\n" +
            "varying vec2 textureCoordinate;\n" +
            "uniform sampler2D sourceTexture;\n" +
            "uniform sampler2D effectTexture;\n" +
            "uniform sampler2D maskTexture;\n" +
            "uniform vec4 faceRect;\n" +
            "uniform float alpha;\n" +
            "uniform float insideOnly;\n" +
            "void main() {\n" +
            "    vec2 maskCoord = (textureCoordinate - faceRect.xy) / faceRect.zw;\n" +
            "    float inside = step(0.0, maskCoord.x) * step(maskCoord.x, 1.0)\n" +
            "        * step(0.0, maskCoord.y) * step(maskCoord.y, 1.0);\n" +
            "    float m = texture2D(maskTexture, clamp(maskCoord, 0.0, 1.0)).r;\n" +
            "    m *= mix(1.0, inside, insideOnly) * alpha;\n" +
            "    gl_FragColor = mix(texture2D(sourceTexture, textureCoordinate),\n" +
            "        texture2D(effectTexture, textureCoordinate), m);\n" +
            "}";

    private ShaderProgram program;

    /** Draws into the bound target; insideOnly keeps the source everywhere outside the rect. */
    public void blend(int sourceTexture, int effectTexture, int maskTexture, float alpha, float[] faceRect,
                      boolean insideOnly) {
        // The program is created lazily here, on the thread that draws, and is rebuilt after
        // release.
        if (program == null) {
            program = new ShaderProgram(VS, FS);
        }
        program.use();
        // Source, effect and mask go to texture units 0, 1 and 2.
        program.setTextureId("sourceTexture", 0, sourceTexture);
        program.setTextureId("effectTexture", 1, effectTexture);
        program.setTextureId("maskTexture", 2, maskTexture);
        // The shader divides by the rect's width and height, so both are kept at 1e-4 or more to
        // avoid an infinite or NaN coordinate. faceRect must hold at least four floats.
        program.setVec4("faceRect", faceRect[0], faceRect[1], Math.max(faceRect[2], 1e-4f),
                Math.max(faceRect[3], 1e-4f));
        program.setFloat("alpha", alpha);
        // The flag is passed as a float because the shader mixes between 1 (mask everywhere) and
        // inside (mask only within the rect).
        program.setFloat("insideOnly", insideOnly ? 1f : 0f);
        program.setAttribPointer("position", 2, GLES20.GL_FLOAT, GlUtil.VERTEX_BUFFER_FULL);
        program.setAttribPointer("inputTextureCoordinate", 2, GLES20.GL_FLOAT, GlUtil.TEX_BUFFER_FULL);
        // The four strip vertices cover the whole target with a single quad.
        GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, 4);
    }

    /**
     * This deletes the program and clears the field, so a second release does nothing and the next
     * blend compiles again.
     */
    public void release() {
        if (program != null) {
            program.delete();
            program = null;
        }
    }
}
