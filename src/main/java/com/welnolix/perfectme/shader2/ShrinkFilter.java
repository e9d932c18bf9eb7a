/*
 * Warps the picture in pixel space. The fragment shader turns each texture coordinate into pixels
 * using size. Inside the circle it samples from a point scaled about the center and shifted along
 * y, then divides by size to get back to texture space. draw() sets the texture and every uniform
 * on each call, so callers pass the whole state every time.
 */
package com.welnolix.perfectme.shader2;

import app.mask.BaseShaderFilter;

/**
 * Head shrink: inside the circle (center in texture coordinates, radius in picture pixels) the
 * picture is scaled about the center and moved up or down; the effect fades out between
 * {@code inner} times the radius and the radius. scale and offset are 0..1 with 0.5 for no change.
 */
public class ShrinkFilter extends BaseShaderFilter {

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
     * Worked example: scale 0 gives k = 1.3 where w is 1, so each pixel samples 30% farther from
     * the center and the content looks smaller; scale 1 gives k = 0.7 and enlarges it. With radius
     * 100 and inner 0.5, w stays 1 out to 50 pixels and falls to 0 at 100. A radius of 0 or less
     * skips the warp.
     */
    private static final String FRAGMENT = "precision highp float;\n" +
            "varying vec2 textureCoordinate;\n" +
            "uniform sampler2D inputImageTexture;\n" +
            "uniform vec2 center;\n" +
            "uniform float radius;\n" +
            "uniform float scale;\n" +
            "uniform float offset;\n" +
            "uniform float inner;\n" +
            "uniform vec2 size;\n" +
            "void main() {\n" +
            "    vec2 p = textureCoordinate * size;\n" +
            "    vec2 c = center * size;\n" +
            "    float d = distance(p, c);\n" +
            "    vec2 src = p;\n" +
            "    if (radius > 0.0 && d < radius) {\n" +
            "        float w = 1.0 - smoothstep(inner * radius, radius, d);\n" +
            "        float k = 1.0 + (0.5 - scale) * 0.6 * w;\n" +
            "        src = c + (p - c) * k;\n" +
            "        src.y += (0.5 - offset) * 0.4 * radius * w;\n" +
            "    }\n" +
            "    gl_FragColor = texture2D(inputImageTexture, src / size);\n" +
            "}";

    public ShrinkFilter() {
        super(VERTEX, FRAGMENT);
    }

    public void setMatrix(float[] matrix) {
        setTextureMatrix(matrix);
    }

    /**
     * center is two floats in texture coordinates and size is two floats in pixels; radius is in
     * the same pixels as size.
     */
    public void draw(int textureId, float[] center, float radius, float scale, float offset,
                     float inner, float[] size) {
        useProgram();
        bindTexture("inputImageTexture", textureId, 0);
        setUniform("center", "2f", center);
        setUniform("radius", "1f", radius);
        setUniform("scale", "1f", scale);
        setUniform("offset", "1f", offset);
        setUniform("inner", "1f", inner);
        setUniform("size", "2f", size);
        draw();
    }
}
