/*
 * Draws a brightened copy of a bitmap into this object's own framebuffer texture on the GL thread.
 * The bitmap is uploaded on the first process call and reused after that. Each call redraws into
 * the same framebuffer and then rebinds whatever framebuffer was bound before. release frees the
 * framebuffer and the uploaded texture, and a later process call uploads the bitmap again.
 */
package com.welnolix.perfectme.effect4;

import android.content.Context;
import android.graphics.Bitmap;
import android.opengl.GLES20;

import app.gl6.FrameBuffer;
import app.gl6.GlUtil;
import app.gl9.FrameRect;
import app.mask.BaseShaderFilter;

/**
 * Skin highlight source: renders a brightened copy of the picture, lifting its lighter parts
 * most, into a texture that is handed to the listener; the screen blends it in where the user
 * paints.
 */
public class ChainEffect extends BaseShaderFilter {

    public interface FrameListener {
        void onFrame(int textureId);
    }

    /**
     * Each channel moves toward 1 by 35% of its gap, weighted by smoothstep on luminance. A grey
     * of 0.6 gets weight 0.5 and becomes 0.6 + 0.4 * 0.35 * 0.5 = 0.67. At luminance 0.2 or below
     * nothing changes, and alpha is always kept.
     */
    private static final String FRAGMENT = "precision mediump float;\n" +
            "varying vec2 textureCoordinate;\n" +
            "uniform sampler2D inputImageTexture;\n" +
            "void main() {\n" +
            "    vec4 c = texture2D(inputImageTexture, textureCoordinate);\n" +
            "    float lum = dot(c.rgb, vec3(0.299, 0.587, 0.114));\n" +
            "    vec3 lifted = c.rgb + (1.0 - c.rgb) * 0.35 * smoothstep(0.2, 1.0, lum);\n" +
            "    gl_FragColor = vec4(lifted, c.a);\n" +
            "}";

    private final FrameRect size;
    private final Bitmap bitmap;
    private final FrameBuffer frameBuffer = new FrameBuffer();
    private FrameListener listener;
    /**
     * -1 means no texture has been uploaded yet; process and release both test for it.
     */
    private int inputTexture = -1;

    public ChainEffect(Context context, FrameRect size, Bitmap bitmap) {
        super(
            "attribute vec4 position;\n" +
            "attribute vec2 aTextureCoord;\n" +
            "varying vec2 textureCoordinate;\n" +
            "uniform mat4 vertexMatrix;\n" +
            "uniform mat4 textureMatrix;\n" +
            "void main() {\n" +
            "    gl_Position = vertexMatrix * position;\n" +
            "    textureCoordinate = (textureMatrix * vec4(aTextureCoord, 0.0, 1.0)).xy;\n" +
            "}", FRAGMENT);
        this.size = size;
        this.bitmap = bitmap;
    }

    public void setListener(FrameListener listener) {
        this.listener = listener;
    }

    /** Renders the highlight texture (on the GL thread) and hands it to the listener. */
    public void process() {
        if (inputTexture == -1) inputTexture = GlUtil.loadTexture(bitmap);
        int[] previous = new int[1];
        // The current binding is read first so that the caller's framebuffer can be bound again
        // after drawing.
        GLES20.glGetIntegerv(GLES20.GL_FRAMEBUFFER_BINDING, previous, 0);
        frameBuffer.bind(size.width, size.height);
        // The viewport is set to the texture size and is left that way on return.
        GLES20.glViewport(0, 0, size.width, size.height);
        useProgram();
        bindTexture("inputImageTexture", inputTexture, 0);
        draw();
        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, previous[0]);
        // The texture belongs to frameBuffer, not to the listener, and the next process call draws
        // over it; with a null listener the frame is drawn but handed to no one.
        if (listener != null) listener.onFrame(frameBuffer.getTextureId());
    }

    @Override
    public void release() {
        super.release();
        frameBuffer.release();
        if (inputTexture != -1) GlUtil.deleteTexture(inputTexture);
        // Going back to -1 makes a later process call upload the bitmap again.
        inputTexture = -1;
    }
}
