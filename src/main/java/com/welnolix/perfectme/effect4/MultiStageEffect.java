/*
 * Runs a one-pass shader that evens colour over a wide area while keeping each pixel's luminance,
 * drawing into its own frame buffer of the given size. Callers set the input texture with
 * setProgress and optionally a listener, then call process on the GL thread; process draws and
 * passes the frame buffer's texture to the listener, and release frees the program and then the
 * buffer.
 */
package com.welnolix.perfectme.effect4;

import android.content.Context;
import android.graphics.Bitmap;
import android.opengl.GLES20;

import app.gl6.FrameBuffer;
import app.gl9.FrameRect;
import app.mask.BaseShaderFilter;

/**
 * Even skin tone source: renders a copy of the picture whose colour is evened out over a wide
 * area while its light and shade (luminance detail) stay, into a texture handed to the listener.
 */
public class MultiStageEffect extends BaseShaderFilter {

    public interface FrameListener {
        void onFrame(int textureId);
    }

    private static final String VERTEX = "attribute vec4 position;\n" +
            "attribute vec2 aTextureCoord;\n" +
            "varying vec2 textureCoordinate;\n" +
            "uniform mat4 vertexMatrix;\n" +
            "uniform mat4 textureMatrix;\n" +
            "void main() {\n" +
            "    gl_Position = vertexMatrix * position;\n" +
            "    textureCoordinate = (textureMatrix * vec4(aTextureCoord, 0.0, 1.0)).xy;\n" +
            "}";

    /**
     * The blur is the mean of a 7 by 7 grid of samples spaced 6 texels apart; colour moves 60%
     * toward it, then the luminance part of that move is taken back. The weights sum to 1, so
     * before clamping luminance is unchanged: c = (0.2, 0.4, 0.6), blur = (0.4, 0.4, 0.4) gives
     * (0.2978, 0.3778, 0.4578), both with luminance 0.363.
     */
    private static final String FRAGMENT = "precision mediump float;\n" +
            "varying vec2 textureCoordinate;\n" +
            "uniform sampler2D inputImageTexture;\n" +
            "uniform vec2 texelSize;\n" +
            "void main() {\n" +
            "    vec4 c = texture2D(inputImageTexture, textureCoordinate);\n" +
            "    vec3 sum = vec3(0.0);\n" +
            "    for (int x = -3; x <= 3; x++) {\n" +
            "        for (int y = -3; y <= 3; y++) {\n" +
            "            sum += texture2D(inputImageTexture, textureCoordinate + vec2(float(x), float(y)) * texelSize * 6.0).rgb;\n" +
            "        }\n" +
            "    }\n" +
            "    vec3 blur = sum / 49.0;\n" +
            "    vec3 w = vec3(0.299, 0.587, 0.114);\n" +
            "    vec3 even = c.rgb + (blur - c.rgb) * 0.6 - vec3(dot(blur - c.rgb, w) * 0.6);\n" +
            "    gl_FragColor = vec4(clamp(even, 0.0, 1.0), c.a);\n" +
            "}";

    private final FrameRect size;
    private final FrameBuffer frameBuffer = new FrameBuffer();
    private FrameListener listener;
    /**
     * process binds whatever texture is held here, so setProgress must be called before it.
     */
    private int inputTexture = -1;

    public MultiStageEffect(Context context, FrameRect size, Bitmap bitmap) {
        super(VERTEX, FRAGMENT);
        this.size = size;
    }

    /** The texture to work on. */
    public void setProgress(int textureId) {
        this.inputTexture = textureId;
    }

    public void setListener(FrameListener listener) {
        this.listener = listener;
    }

    /** Renders the evened texture (on the GL thread) and hands it to the listener. */
    public void process() {
        int[] previous = new int[1];
        // The current frame buffer binding is saved here and restored after drawing, so the
        // caller's render target is the same after this pass.
        GLES20.glGetIntegerv(GLES20.GL_FRAMEBUFFER_BINDING, previous, 0);
        frameBuffer.bind(size.width, size.height);
        GLES20.glViewport(0, 0, size.width, size.height);
        useProgram();
        bindTexture("inputImageTexture", inputTexture, 0);
        // One texel in texture coordinates: a 1000-pixel width gives 0.001, so samples sit 0.006
        // apart.
        setUniform("texelSize", "2f", new float[]{1f / size.width, 1f / size.height});
        draw();
        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, previous[0]);
        // The same frame buffer is drawn into on every call, so the texture handed over is drawn
        // over by the next process call.
        if (listener != null) listener.onFrame(frameBuffer.getTextureId());
    }

    @Override
    public void release() {
        super.release();
        frameBuffer.release();
    }
}
