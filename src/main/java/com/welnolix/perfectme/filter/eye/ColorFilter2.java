/*
 * Recolours irises on the GPU. setFaceData turns the iris contour points into two circles (centre
 * x, centre y and radius, in pixels), and setColor sets an RGB colour. apply draws the input
 * through the shader into a texture from the render context. The program is built lazily on the
 * first apply that draws, and freed by release; the next apply builds it again. With no colour, no
 * iris data or no render context, apply returns the input through retain() without drawing.
 */
package com.welnolix.perfectme.filter.eye;

import android.opengl.GLES20;

import app.gl4.RenderContext;
import app.gl4.ShaderProgram;
import app.gl4.Texture;
import app.gl6.GlUtil;

/**
 * Iris colour: each iris (the first and second half of the iris contour points, in pixels) is a
 * circle from the mean point and mean distance; inside it the colour's hue and saturation replace
 * the image's while its lightness is kept, faded at the rim and mixed in by intensity.
 */
public class ColorFilter2 {
    private static final String VS = "attribute vec4 position;\n" +
            "attribute vec4 inputTextureCoordinate;\n" +
            "varying vec2 textureCoordinate;\n" +
            "void main() {\n" +
            "    gl_Position = position;\n" +
            "    textureCoordinate = inputTextureCoordinate.xy;\n" +
            "}";
    /**
     * irisWeight gives full weight inside 75% of the radius, fading to zero at the rim. The radius
     * is floored at half a pixel so a degenerate iris cannot divide by zero. The pixel takes the
     * larger weight of the two irises.
     */
    private static final String FS = "precision highp float;\n" +
            "varying vec2 textureCoordinate;\n" +
            "uniform sampler2D inputImageTexture;\n" +
            "uniform vec3 irisA;\n" +
            "uniform vec3 irisB;\n" +
            "uniform vec2 imageSize;\n" +
            "uniform vec3 color;\n" +
            "uniform float intensity;\n" +
            "float irisWeight(vec2 p, vec3 iris) {\n" +
            "    return 1.0 - smoothstep(0.75, 1.0, length(p - iris.xy) / max(iris.z, 0.5));\n" +
            "}\n" +
            "void main() {\n" +
            "    vec4 c = texture2D(inputImageTexture, textureCoordinate);\n" +
            "    vec2 p = textureCoordinate * imageSize;\n" +
            "    float w = max(irisWeight(p, irisA), irisWeight(p, irisB));\n" +
            "    float luma = dot(c.rgb, vec3(0.299, 0.587, 0.114));\n" +
            "    float colorLuma = dot(color, vec3(0.299, 0.587, 0.114));\n" +
            "    vec3 tinted = clamp(color + (luma - colorLuma), 0.0, 1.0);\n" +
            "    gl_FragColor = vec4(mix(c.rgb, tinted, clamp(w * intensity, 0.0, 1.0)), c.a);\n" +
            "}";

    private RenderContext textureCache;
    private ShaderProgram program;
    private float[] irisA;
    private float[] irisB;
    private int width;
    private int height;
    private int color;

    public void setTextureCache(RenderContext textureCache) {
        this.textureCache = textureCache;
    }

    public void setColor(int color) {
        this.color = color;
    }

    /** landmarks are the 106 face points; the irises come from irisPoints alone. */
    public void setFaceData(float[] landmarks, float[] irisPoints, int width, int height) {
        this.width = width;
        this.height = height;
        if (irisPoints == null || irisPoints.length < 4) {
            irisA = irisB = null;
            return;
        }
        // Splits the floats into two halves, one per eye. For example, 40 floats give irisA from
        // floats 0-19 and irisB from floats 20-39.
        int half = irisPoints.length / 2;
        irisA = circle(irisPoints, 0, half);
        irisB = circle(irisPoints, half, irisPoints.length - half);
    }

    /**
     * The centre is the mean of the count/2 points starting at float index from, and the radius is
     * their mean distance from it. For example, points (0,0), (2,0), (2,2) and (0,2) give centre
     * (1,1) and radius √2 ≈ 1.414.
     */
    private static float[] circle(float[] points, int from, int count) {
        float cx = 0f;
        float cy = 0f;
        int n = count / 2;
        for (int i = 0; i < n; i++) {
            cx += points[from + i * 2];
            cy += points[from + i * 2 + 1];
        }
        cx /= n;
        cy /= n;
        float r = 0f;
        for (int i = 0; i < n; i++) {
            r += (float) Math.hypot(points[from + i * 2] - cx, points[from + i * 2 + 1] - cy);
        }
        return new float[]{cx, cy, r / n};
    }

    public Texture apply(Texture input, float intensity) {
        // irisB is set together with irisA, so checking irisA covers both. A colour of 0 also
        // leaves the image as it was.
        if (color == 0 || irisA == null || textureCache == null) {
            return input.retain();
        }
        if (program == null) {
            program = new ShaderProgram(VS, FS);
        }
        Texture output = textureCache.obtain(input.getWidth(), input.getHeight());
        textureCache.bindTarget(output);
        program.use();
        program.setTextureId("inputImageTexture", 0, input.getId());
        // Must be the pixel size the iris points use, because the shader multiplies texture
        // coordinates by it before comparing them with the circles.
        program.setVec2("imageSize", width, height);
        program.setVec3Array("irisA", 1, irisA, 0);
        program.setVec3Array("irisB", 1, irisB, 0);
        // Unpacks the RGB bytes of the colour int into 0..1, ignoring the top (alpha) byte. The
        // shader shifts this colour by the pixel's luminance difference so the pixel keeps its
        // lightness. For example, red (1,0,0) has luma 0.299, so on a pixel of luma 0.5 it becomes
        // (1.201, 0.201, 0.201), clamped to (1, 0.201, 0.201).
        program.setVec3Array("color", 1, new float[]{((color >> 16) & 0xFF) / 255f, ((color >> 8) & 0xFF) / 255f,
                (color & 0xFF) / 255f}, 0);
        program.setFloat("intensity", intensity);
        program.setAttribPointer("position", 2, GLES20.GL_FLOAT, GlUtil.VERTEX_BUFFER_FULL);
        program.setAttribPointer("inputTextureCoordinate", 2, GLES20.GL_FLOAT, GlUtil.TEX_BUFFER_FULL);
        GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, 4);
        textureCache.unbind();
        return output;
    }

    public void release() {
        if (program != null) {
            program.delete();
            program = null;
        }
    }
}
