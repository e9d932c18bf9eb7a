/*
 * Whitens eye whites in one shader pass. The caller sets the eye circles, image size and
 * mask-display flag, then apply draws the input into a new texture from the render context. The
 * weight is the larger of the two eye-circle falloffs, times the eye mask's red channel when a
 * mask is loaded, times how close the pixel is to grey, times intensity.
 */
package com.welnolix.perfectme.filter.eye;

import android.content.Context;

import app.gl4.RenderContext;
import app.gl4.Texture;
import app.gl5.FaceShaderFilter;

/**
 * Eye-white whitening. Inside two eye circles (setEyeRegion: x, y, radius per eye, normalized by
 * the image width for x and radius, by the height for y) and the face eye mask built by
 * FaceShaderFilter, low-saturation (white) pixels are lifted toward white. setShowMask draws the
 * weight instead, for checking the region.
 */
public class EyeWhitenFilter extends FaceShaderFilter {
    static final String VERTEX = "precision highp float;\n" +
            "attribute vec4 position;\n" +
            "attribute vec2 aTextureCoord;\n" +
            "varying vec2 textureCoordinate;\n" +
            "uniform mat4 vertexMatrix;\n" +
            "uniform mat4 textureMatrix;\n" +
            "void main() {\n" +
            "    gl_Position = vertexMatrix * position;\n" +
            "    textureCoordinate = (textureMatrix * vec4(aTextureCoord, 0.0, 1.0)).xy;\n" +
            "}";
    /**
     * eyeWeight scales the y offset by height over width so both axes are in image-width units,
     * which makes the circle round in pixels. For example, in a 1000x2000 image a y offset of 0.05
     * counts as 0.1. Weight is full within 60% of the radius and zero at it. A pixel counts fully
     * as white at a channel spread of 0.1 or less, and not at all at 0.35 or more.
     */
    private static final String FRAGMENT = "precision highp float;\n" +
            "varying vec2 textureCoordinate;\n" +
            "uniform sampler2D inputImageTexture;\n" +
            "uniform sampler2D maskTexture;\n" +
            "uniform float hasMask;\n" +
            "uniform float eyeRegion[6];\n" +
            "uniform vec2 imageSize;\n" +
            "uniform float intensity;\n" +
            "uniform float showMask;\n" +
            "float eyeWeight(vec2 p, float cx, float cy, float r) {\n" +
            "    vec2 d = (p - vec2(cx, cy)) * vec2(1.0, imageSize.y / imageSize.x);\n" +
            "    return 1.0 - smoothstep(0.6, 1.0, length(d) / max(r, 0.0001));\n" +
            "}\n" +
            "void main() {\n" +
            "    vec4 c = texture2D(inputImageTexture, textureCoordinate);\n" +
            "    float w = max(eyeWeight(textureCoordinate, eyeRegion[0], eyeRegion[1], eyeRegion[2]),\n" +
            "                  eyeWeight(textureCoordinate, eyeRegion[3], eyeRegion[4], eyeRegion[5]));\n" +
            "    w *= mix(1.0, texture2D(maskTexture, textureCoordinate).r, hasMask);\n" +
            "    float sat = max(c.r, max(c.g, c.b)) - min(c.r, min(c.g, c.b));\n" +
            "    float white = 1.0 - smoothstep(0.1, 0.35, sat);\n" +
            "    float luma = dot(c.rgb, vec3(0.299, 0.587, 0.114));\n" +
            "    vec3 target = mix(c.rgb, vec3(luma), 0.5) + (1.0 - luma) * 0.35;\n" +
            "    vec3 result = mix(c.rgb, target, clamp(w * white * intensity, 0.0, 1.0));\n" +
            "    gl_FragColor = showMask > 0.5 ? vec4(vec3(w), 1.0) : vec4(result, c.a);\n" +
            "}";

    /**
     * Six floats: x, y and radius of the first eye, then the same for the second. They are all
     * zero by default, which with the 0.0001 radius floor leaves almost no weight.
     */
    private float[] eyeRegion = new float[6];
    private float[] imageSize = new float[]{1f, 1f};
    private boolean showMask;

    public EyeWhitenFilter(Context context, int videoWidth, int videoHeight) {
        super(VERTEX, FRAGMENT);
        this.context = context;
        this.videoWidth = videoWidth;
        this.videoHeight = videoHeight;
    }

    @Override
    protected String getAssetPath() {
        return "video_shader/texture/eyes_details_mask.png";
    }

    public void setEyeRegion(float[] eyeRegion) {
        this.eyeRegion = eyeRegion;
    }

    public void setImageSize(float[] imageSize) {
        this.imageSize = imageSize;
    }

    public void setShowMask(boolean showMask) {
        this.showMask = showMask;
    }

    public Texture apply(Texture input, float intensity, RenderContext context) {
        Texture output = context.obtain(input.getWidth(), input.getHeight());
        context.bindTarget(output);
        useProgram();
        bindTexture("inputImageTexture", input.getId(), 0);
        if (maskTexture != -1) {
            bindTexture("maskTexture", maskTexture, 1);
        }
        // With hasMask 0, mix returns 1, so the unbound mask sample has no effect.
        setUniform("hasMask", "1f", maskTexture != -1 ? 1f : 0f);
        setUniform("eyeRegion", "1fv", eyeRegion);
        setUniform("imageSize", "2f", imageSize);
        // Scales the mix toward the target, which moves half-way to grey and then lifts by 35% of
        // the gap to white. For example, (0.8, 0.75, 0.7) has luma about 0.759 and goes to about
        // (0.864, 0.839, 0.814).
        setUniform("intensity", "1f", intensity);
        setUniform("showMask", "1f", showMask ? 1f : 0f);
        draw();
        context.unbind();
        return output;
    }
}
