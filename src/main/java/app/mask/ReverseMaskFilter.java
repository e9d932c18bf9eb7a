/*
 * Turns a mask texture's alpha into a white coverage image. The shader outputs white scaled by
 * alpha, or by one minus alpha when inverted, on a quad given straight in clip space with no
 * matrices. The program is built lazily, and release drops it so the next render rebuilds it.
 */
package app.mask;

import android.opengl.GLES20;

import app.gl4.ShaderProgram;
import app.gl4.Texture;
import app.gl6.GlUtil;

public class ReverseMaskFilter {
    private ShaderProgram program;

    public ReverseMaskFilter() {
        ensureProgram();
    }

    private void ensureProgram() {
        if (program == null) {
            // Every output channel, alpha included, equals the factor: alpha 0.25 gives (0.25,
            // 0.25, 0.25, 0.25), or 0.75 in each channel when reverse is 1.
            program = new ShaderProgram(
                    "precision highp float;\n" +
                            "attribute vec4 position;\n" +
                            "attribute vec2 aTextureCoord;\n" +
                            "varying vec2 textureCoordinate;\n" +
                            "void main()\n" +
                            "{\n" +
                            "    gl_Position =   position;\n" +
                            "    textureCoordinate = vec4(aTextureCoord, 0.0, 1.0).xy;" +
                            "}",
                    " precision highp float;\n" +
                            " precision mediump int;\n" +
                            " \n" +
                            " varying vec2 textureCoordinate;\n" +
                            " \n" +
                            " uniform sampler2D inputImageTexture;\n" +
                            " \n" +
                            " uniform int reverse;\n" +
                            " \n" +
                            " void main() {\n" +
                            "    vec4 base = texture2D(inputImageTexture, textureCoordinate);\n" +
                            "    vec4 color=vec4(1.,1.,1.,1.);" +
                            "    if (reverse == 1) {\n" +
                            "        gl_FragColor = color * (1.0 - base.a);\n" +
                            "    } else {\n" +
                            "        gl_FragColor = color * base.a;\n" +
                            "    }\n" +
                            "}"
            );
        }
    }

    public void render(Texture mask, boolean inverse) {
        ensureProgram();
        program.use();

        program.setTexture("inputImageTexture", 0, mask);
        program.setInt("reverse", inverse ? 1 : 0);

        // Both quad buffers come from GlUtil with two floats per vertex and are drawn as a
        // four-vertex strip; the program stays bound afterwards.
        program.setAttribPointer("position", 2, GLES20.GL_FLOAT, GlUtil.quadVertexBuffer);
        program.setAttribPointer("aTextureCoord", 2, GLES20.GL_FLOAT, GlUtil.quadTextureBuffer);
        GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, 4);
    }

    public void release() {
        if (program != null) {
            program.delete();
            program = null;
        }
    }
}
