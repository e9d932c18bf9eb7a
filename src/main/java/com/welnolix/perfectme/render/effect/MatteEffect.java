/*
 * Draws a matte copy of an input texture into this object's own framebuffer on the GL thread.
 * setStrength picks the input texture; if none is set, the first render uploads the constructor's
 * bitmap and marks it as owned. A call to setFrameCallback does the whole render at once and
 * passes the result to that callback, then rebinds the framebuffer that was bound before. release
 * calls the base release, frees the framebuffer, and deletes the input texture only when it was
 * uploaded here.
 */
package com.welnolix.perfectme.render.effect;

import android.content.Context;
import android.graphics.Bitmap;
import android.opengl.GLES20;

import app.gl6.FrameBuffer;
import app.gl6.GlUtil;
import app.gl9.FrameRect;
import app.mask.BaseShaderFilter;

/**
 * Matte skin source: renders a copy of the picture with its shiny, bright parts toned down and
 * evened out, into a texture handed to the frame callback; the screen blends it in where the
 * user paints.
 */
public class MatteEffect extends BaseShaderFilter {

    public interface FrameCallback {
        void onFrame(int textureId);
    }

    /**
     * shine is 0 up to luminance 0.55 and 1 from 0.95. At full shine each channel loses 30% of its
     * distance from 0.85 × lum, so a white pixel (lum 1) becomes 1 - 0.3 * (1 - 0.85) = 0.955.
     * Darker pixels keep their color.
     */
    private static final String FRAGMENT = "precision mediump float;\n" +
            "varying vec2 textureCoordinate;\n" +
            "uniform sampler2D inputImageTexture;\n" +
            "void main() {\n" +
            "    vec4 c = texture2D(inputImageTexture, textureCoordinate);\n" +
            "    float lum = dot(c.rgb, vec3(0.299, 0.587, 0.114));\n" +
            "    float shine = smoothstep(0.55, 0.95, lum);\n" +
            "    vec3 matte = c.rgb - shine * 0.3 * (c.rgb - vec3(lum) * 0.85);\n" +
            "    gl_FragColor = vec4(clamp(matte, 0.0, 1.0), c.a);\n" +
            "}";

    private final FrameRect size;
    private final Bitmap bitmap;
    private final FrameBuffer frameBuffer = new FrameBuffer();
    private int inputTexture = -1;
    /**
     * release deletes inputTexture only while this flag is true, and only the bitmap upload sets
     * it.
     */
    private boolean ownInput;

    public MatteEffect(Context context, FrameRect size, Bitmap bitmap) {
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

    /** Texture to work on; -1 makes the effect use the bitmap it was made with. */
    public void setStrength(int textureId) {
        // Any id other than -1 is used as given on the next render.
        this.inputTexture = textureId;
    }

    /** Renders the matte texture at once (on the GL thread) and hands it to the callback. */
    public void setFrameCallback(FrameCallback callback) {
        // The bitmap is uploaded only on a render where no texture is set; later renders reuse
        // that upload.
        if (inputTexture == -1) {
            inputTexture = GlUtil.loadTexture(bitmap);
            ownInput = true;
        }
        int[] previous = new int[1];
        // The current binding is saved so it can be bound again once the matte pass is drawn.
        GLES20.glGetIntegerv(GLES20.GL_FRAMEBUFFER_BINDING, previous, 0);
        frameBuffer.bind(size.width, size.height);
        GLES20.glViewport(0, 0, size.width, size.height);
        useProgram();
        bindTexture("inputImageTexture", inputTexture, 0);
        draw();
        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, previous[0]);
        // The result stays owned by frameBuffer; a null callback still renders but hands nothing
        // on.
        if (callback != null) callback.onFrame(frameBuffer.getTextureId());
    }

    @Override
    public void release() {
        super.release();
        frameBuffer.release();
        if (ownInput) GlUtil.deleteTexture(inputTexture);
        // Going back to -1 means the next render uploads the bitmap again and forgets any texture
        // set by setStrength.
        inputTexture = -1;
    }
}
