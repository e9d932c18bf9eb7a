package app.gl.base;

import android.opengl.GLES20;

import app.gl4.ShaderProgram;
import app.gl6.GlUtil;

/**
 * Draws a full-screen quad that mixes an overlay texture over a base texture through a mask
 * texture. The mask weight is the mask texel dotted with maskWeights (r, g, b, a). The int form
 * reads one mask channel (0 r, 1 g, 2 b, 3 a) scaled by intensity; the boolean form reads the
 * mask's alpha when true and its red channel when false.
 */
public class BlendRenderer {
    /**
     * Positions are used as clip coordinates directly, so the quad buffers must already span
     * -1..1.
     */
    private static final String VERTEX_SHADER = "attribute vec4 position;\n"
            + "attribute vec2 inputTextureCoordinate;\n"
            + "varying vec2 textureCoordinate;\n"
            + "void main() {\n"
            + "    gl_Position = position;\n"
            + "    textureCoordinate = inputTextureCoordinate;\n"
            + "}";
    /**
     * The weight is clamped to 0..1, so an intensity above 1 cannot push past the overlay.
     */
    private static final String FRAGMENT_SHADER = "precision mediump float;\n"
            + "varying vec2 textureCoordinate;\n"
            + "uniform sampler2D inputImageTexture;\n"
            + "uniform sampler2D inputImageTexture2;\n"
            + "uniform sampler2D maskTexture;\n"
            + "uniform vec4 maskWeights;\n"
            + "void main() {\n"
            + "    vec4 base = texture2D(inputImageTexture, textureCoordinate);\n"
            + "    vec4 overlay = texture2D(inputImageTexture2, textureCoordinate);\n"
            + "    float weight = dot(texture2D(maskTexture, textureCoordinate), maskWeights);\n"
            + "    gl_FragColor = mix(base, overlay, clamp(weight, 0.0, 1.0));\n"
            + "}";

    private ShaderProgram program;

    public void blend(int baseTexture, int overlayTexture, int maskTexture, float intensity, boolean alphaMask) {
        // true picks alpha (channel 3), and false picks red (channel 0).
        blend(baseTexture, overlayTexture, maskTexture, intensity, alphaMask ? 3 : 0);
    }

    public void blend(int baseTexture, int overlayTexture, int maskTexture, float intensity, int maskChannel) {
        // Only one weight is non-zero; channel 1 at intensity 0.8 gives (0, 0.8, 0, 0). A channel
        // outside 0..3 throws ArrayIndexOutOfBoundsException.
        float[] weights = new float[4];
        weights[maskChannel] = intensity;
        drawBlend(baseTexture, overlayTexture, maskTexture, weights);
    }

    public void drawBlend(int baseTexture, int overlayTexture, int maskTexture, float[] maskWeights) {
        // Built on first use, which must be on the GL thread; after release() the next call builds
        // it again.
        if (program == null) {
            program = new ShaderProgram(VERTEX_SHADER, FRAGMENT_SHADER);
        }
        program.use();
        program.setTextureId("inputImageTexture", 0, baseTexture);
        program.setTextureId("inputImageTexture2", 1, overlayTexture);
        program.setTextureId("maskTexture", 2, maskTexture);
        // maskWeights needs at least four entries.
        program.setVec4("maskWeights", maskWeights[0], maskWeights[1], maskWeights[2], maskWeights[3]);
        program.setAttribPointer("position", 2, GLES20.GL_FLOAT, GlUtil.quadVertexBuffer);
        program.setAttribPointer("inputTextureCoordinate", 2, GLES20.GL_FLOAT, GlUtil.quadTextureBuffer);
        // A four-vertex strip over GlUtil's shared quad buffers covers the whole bound target.
        GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, 4);
    }

    public void release() {
        if (program != null) {
            program.delete();
            program = null;
        }
    }
}
