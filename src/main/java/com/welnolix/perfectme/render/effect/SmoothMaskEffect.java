package com.welnolix.perfectme.render.effect;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.RectF;
import android.opengl.GLES20;

import app.gl6.FrameBuffer;
import app.gl9.FrameRect;
import app.mask.BaseShaderFilter;

/**
 * Skin smoothing source: an edge-keeping (bilateral) smoothing of the picture, weighted by the
 * red channel of the mask-colour texture, rendered into a texture handed to the frame callback.
 * scaleFactor is the sample spacing in pixels and rangeFactor how much colour difference still
 * counts as the same surface.
 */
public class SmoothMaskEffect extends BaseShaderFilter {

    public interface FrameCallback {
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
     * The kernel takes 9x9 = 81 samples. Spatial weight exp(-(x^2+y^2)/32) falls to about 0.37 at
     * the corners. The centre weight is 1, so total never reaches zero.
     */
    private static final String FRAGMENT = "precision mediump float;\n" +
            "varying vec2 textureCoordinate;\n" +
            "uniform sampler2D inputImageTexture;\n" +
            "uniform sampler2D maskColorTexture;\n" +
            "uniform vec2 step;\n" +
            "uniform float rangeFactor;\n" +
            "void main() {\n" +
            "    vec4 c = texture2D(inputImageTexture, textureCoordinate);\n" +
            "    vec3 sum = vec3(0.0);\n" +
            "    float total = 0.0;\n" +
            "    for (int x = -4; x <= 4; x++) {\n" +
            "        for (int y = -4; y <= 4; y++) {\n" +
            "            vec3 s = texture2D(inputImageTexture, textureCoordinate + vec2(float(x), float(y)) * step).rgb;\n" +
            "            vec3 d = s - c.rgb;\n" +
            "            float w = exp(-dot(d, d) / (2.0 * rangeFactor * rangeFactor)) * exp(-float(x * x + y * y) / 32.0);\n" +
            "            sum += s * w;\n" +
            "            total += w;\n" +
            "        }\n" +
            "    }\n" +
            "    float weight = texture2D(maskColorTexture, textureCoordinate).r;\n" +
            "    gl_FragColor = vec4(mix(c.rgb, sum / total, weight), c.a);\n" +
            "}";

    private final FrameBuffer frameBuffer = new FrameBuffer();
    private int width;
    private int height;
    private float scaleFactor = 1f;
    /**
     * Keep this above zero, because the shader divides by 2 * rangeFactor^2. Colour distances near
     * rangeFactor still weigh about 0.6.
     */
    private float rangeFactor = 0.1f;
    private int inputTexture = -1;
    private boolean ownsInput;
    private int maskColorTexture = -1;
    private FrameCallback callback;

    /**
     * The size sets the output until setRegion replaces it.
     */
    public SmoothMaskEffect(Context context, FrameRect size, Bitmap bitmap) {
        super(VERTEX, FRAGMENT);
        this.width = size.width;
        this.height = size.height;
    }

    public void setScaleFactor(float scaleFactor) {
        this.scaleFactor = scaleFactor;
    }

    public void setRangeFactor(float rangeFactor) {
        this.rangeFactor = rangeFactor;
    }

    /** The texture to smooth; when owned, the effect deletes it on release. */
    public void applyProgress(int textureId, boolean owned) {
        this.inputTexture = textureId;
        this.ownsInput = owned;
    }

    /**
     * Red 0 keeps the original pixel and red 1 takes the fully smoothed one. Set it before
     * process.
     */
    public void setMaskColor(int textureId) {
        this.maskColorTexture = textureId;
    }

    /** Output size; the region is the area the result is meant for (its size and rotation). */
    public void setRegion(int width, int height, RectF region, float angle) {
        // The new size takes effect at the next process and also changes the sample step.
        this.width = width;
        this.height = height;
    }

    public void setFrameCallback(FrameCallback callback) {
        this.callback = callback;
    }

    /** Renders the smoothed texture (on the GL thread) and hands it to the callback. */
    public void process() {
        // The caller's framebuffer is saved and rebound afterwards. The viewport is left at width
        // x height.
        int[] previous = new int[1];
        GLES20.glGetIntegerv(GLES20.GL_FRAMEBUFFER_BINDING, previous, 0);
        frameBuffer.bind(width, height);
        GLES20.glViewport(0, 0, width, height);
        useProgram();
        bindTexture("inputImageTexture", inputTexture, 0);
        bindTexture("maskColorTexture", maskColorTexture, 1);
        // The step is in texture units. At 1080 px wide with scaleFactor 2, step.x = 2/1080, so
        // the kernel reaches ±8 px.
        setUniform("step", "2f", new float[]{scaleFactor / width, scaleFactor / height});
        setUniform("rangeFactor", "1f", rangeFactor);
        draw();
        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, previous[0]);
        // The texture belongs to the effect's frame buffer and is released with it.
        if (callback != null) callback.onFrame(frameBuffer.getTextureId());
    }

    @Override
    public void release() {
        super.release();
        frameBuffer.release();
        if (ownsInput) app.gl6.GlUtil.deleteTexture(inputTexture);
    }
}
