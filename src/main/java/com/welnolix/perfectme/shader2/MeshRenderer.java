package com.welnolix.perfectme.shader2;

import android.opengl.GLES20;

import app.gl4.ShaderProgram;
import app.gl6.GlUtil;

/**
 * Draws the reshaped texture over the unwarped one through the lock mask: where the mask is set
 * the unwarped image shows. The mask edge is softened over one texel of the image size given to
 * render. setProgram sets the texture-coordinate matrix of the reshaped texture, which
 * MeshWarpFilter draws upside down; the base and the mask are read as they are.
 */
public class MeshRenderer {
    private static final String VS = "attribute vec4 position;\n" +
            "attribute vec4 inputTextureCoordinate;\n" +
            "uniform mat4 texMatrix;\n" +
            "varying vec2 textureCoordinate;\n" +
            "varying vec2 warpedCoordinate;\n" +
            "void main() {\n" +
            "    gl_Position = position;\n" +
            "    textureCoordinate = inputTextureCoordinate.xy;\n" +
            "    warpedCoordinate = (texMatrix * inputTextureCoordinate).xy;\n" +
            "}";
    /**
     * Centre weight 0.5 plus four neighbours at 0.125 sums to 1. An edge texel with one unset
     * neighbour gives 0.875.
     */
    private static final String FS = "precision mediump float;\n" +
            "varying vec2 textureCoordinate;\n" +
            "varying vec2 warpedCoordinate;\n" +
            "uniform sampler2D baseTexture;\n" +
            "uniform sampler2D warpedTexture;\n" +
            "uniform sampler2D maskTexture;\n" +
            "uniform vec2 texelSize;\n" +
            "void main() {\n" +
            "    vec2 uv = textureCoordinate;\n" +
            "    float m = texture2D(maskTexture, uv).r * 0.5\n" +
            "        + (texture2D(maskTexture, uv + vec2(texelSize.x, 0.0)).r\n" +
            "        + texture2D(maskTexture, uv - vec2(texelSize.x, 0.0)).r\n" +
            "        + texture2D(maskTexture, uv + vec2(0.0, texelSize.y)).r\n" +
            "        + texture2D(maskTexture, uv - vec2(0.0, texelSize.y)).r) * 0.125;\n" +
            "    gl_FragColor = mix(texture2D(warpedTexture, warpedCoordinate), texture2D(baseTexture, uv), m);\n" +
            "}";

    private ShaderProgram program;
    private float[] texMatrix = GlUtil.IDENTITY_MATRIX;

    public void setProgram(float[] matrix) {
        texMatrix = matrix;
    }

    public void render(int baseTexture, int warpedTexture, int maskTexture, float[] size) {
        // Made on first render on the current GL context. After release the next render builds it
        // again.
        if (program == null) {
            program = new ShaderProgram(VS, FS);
        }
        program.use();
        // Only the warped texture's coordinates go through this matrix.
        program.setMatrix4("texMatrix", 1, false, texMatrix, 0);
        program.setTextureId("baseTexture", 0, baseTexture);
        program.setTextureId("warpedTexture", 1, warpedTexture);
        program.setTextureId("maskTexture", 2, maskTexture);
        // Size is floored at 1 px to avoid dividing by zero. A width of 1080 gives a texel of
        // 1/1080.
        program.setVec2("texelSize", 1f / Math.max(1f, size[0]), 1f / Math.max(1f, size[1]));
        program.setAttribPointer("position", 2, GLES20.GL_FLOAT, GlUtil.VERTEX_BUFFER_FULL);
        program.setAttribPointer("inputTextureCoordinate", 2, GLES20.GL_FLOAT, GlUtil.TEX_BUFFER_FULL);
        // Draws into the bound target with the current viewport.
        GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, 4);
    }

    public void release() {
        if (program != null) {
            program.delete();
            program = null;
        }
    }
}
