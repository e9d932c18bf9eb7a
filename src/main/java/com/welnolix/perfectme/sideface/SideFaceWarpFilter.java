package com.welnolix.perfectme.sideface;

import android.graphics.RectF;
import android.opengl.GLES20;

import app.gl4.RenderContext;
import app.gl4.ShaderProgram;
import app.gl4.Texture;
import app.gl6.GlUtil;

/**
 * Side-face warp: moves the image around a few control points taken from the 106 normalized
 * landmarks, each by an offset in pixels with a smooth falloff over its radius. This class moves
 * the chin along the direction the face looks; the other side-face filters pick other points.
 * The light direction is the pose's facing direction (x right, y up in the face model).
 */
public class SideFaceWarpFilter {
    /**
     * Must match the array sizes and the loop bound in FS.
     */
    protected static final int MAX_POINTS = 8;

    private static final String VS = "attribute vec4 position;\n" +
            "attribute vec4 inputTextureCoordinate;\n" +
            "varying vec2 textureCoordinate;\n" +
            "void main() {\n" +
            "    gl_Position = position;\n" +
            "    textureCoordinate = inputTextureCoordinate.xy;\n" +
            "}";
    private static final String FS = "precision highp float;\n" +
            "varying vec2 textureCoordinate;\n" +
            "uniform sampler2D inputImageTexture;\n" +
            "uniform vec2 size;\n" +
            "uniform int count;\n" +
            "uniform vec2 centers[8];\n" +
            "uniform vec2 offsets[8];\n" +
            "uniform float radii[8];\n" +
            "void main() {\n" +
            "    vec2 p = textureCoordinate * size;\n" +
            "    vec2 src = p;\n" +
            "    for (int i = 0; i < 8; i++) {\n" +
            "        if (i >= count) break;\n" +
            "        float d = length(p - centers[i]) / radii[i];\n" +
            "        if (d < 1.0) {\n" +
            "            float w = 1.0 - d * d;\n" +
            "            src -= offsets[i] * w * w;\n" +
            "        }\n" +
            "    }\n" +
            "    gl_FragColor = texture2D(inputImageTexture, src / size);\n" +
            "}";

    /**
     * Only x and y are read, and the array is kept by reference.
     */
    protected float[] lightDirection = new float[3];
    /**
     * Pairs of normalized x, y per landmark id; px and py scale them by the size set in render.
     */
    protected float[] landmarks;
    protected float intensity;
    protected RectF faceRect;
    protected int width;
    protected int height;
    private ShaderProgram program;

    public void setLightDirection(float[] lightDirection) {
        this.lightDirection = lightDirection;
    }

    public void setLandmarks(float[] landmarks) {
        this.landmarks = landmarks;
    }

    public void setIntensity(float intensity) {
        this.intensity = intensity;
    }

    public void setFaceRect(RectF faceRect) {
        this.faceRect = faceRect;
    }

    protected float px(int id) {
        return landmarks[id * 2] * width;
    }

    protected float py(int id) {
        return landmarks[id * 2 + 1] * height;
    }

    protected float distance(int a, int b) {
        return (float) Math.hypot(px(a) - px(b), py(a) - py(b));
    }

    /** The facing direction in image pixels (y down), of length 1; zero for a frontal face. */
    protected float[] facing() {
        float x = lightDirection[0];
        // Flips y because the face model has y pointing up while image pixels have y pointing
        // down.
        float y = -lightDirection[1];
        float len = (float) Math.hypot(x, y);
        return len < 1e-4f ? new float[]{0f, 0f} : new float[]{x / len, y / len};
    }

    /**
     * Fills the control points (x,y pixel centres, x,y pixel offsets, radii) and returns how many.
     * The chin (landmark 16) moves along the facing direction and down, by up to a third of the
     * chin-to-lower-lip distance.
     */
    protected int buildPoints(float[] centers, float[] offsets, float[] radii) {
        float unit = distance(16, 93);
        float[] dir = facing();
        centers[0] = px(16);
        centers[1] = py(16);
        // With no facing direction, the chin still moves straight down by 0.175 times the unit
        // times intensity. Facing straight down gives the most, 0.35 times the unit.
        offsets[0] = (dir[0] * 0.5f) * unit * 0.35f * intensity;
        offsets[1] = (dir[1] * 0.5f + 0.5f) * unit * 0.35f * intensity;
        radii[0] = unit * 1.2f;
        return 1;
    }

    /**
     * Returns a texture the caller must release. Without landmarks, the input comes back with an
     * extra reference instead of a new texture.
     */
    public Texture render(Texture input, RenderContext context) {
        // Set before the landmark check because px and py depend on them.
        width = input.getWidth();
        height = input.getHeight();
        if (landmarks == null) {
            return input.retain();
        }
        float[] centers = new float[MAX_POINTS * 2];
        float[] offsets = new float[MAX_POINTS * 2];
        float[] radii = new float[MAX_POINTS];
        // Guards the shader against a count above its eight array slots.
        int count = Math.min(MAX_POINTS, buildPoints(centers, offsets, radii));
        for (int i = 0; i < MAX_POINTS; i++) {
            // Unused slots are clamped too, since the whole array is uploaded.
            radii[i] = Math.max(radii[i], 1f);
        }
        // Built on the first render, which must run on the GL thread.
        if (program == null) {
            program = new ShaderProgram(VS, FS);
        }
        Texture output = context.obtain(width, height);
        context.bindTarget(output);
        // Clears the target before drawing into the reused output.
        GlUtil.clearScreen();
        program.use();
        program.setTextureId("inputImageTexture", 0, input.getId());
        program.setVec2("size", width, height);
        program.setInt("count", count);
        program.setVec2Array("centers", MAX_POINTS, centers, 0);
        program.setVec2Array("offsets", MAX_POINTS, offsets, 0);
        program.setFloatArray("radii", radii);
        program.setAttribPointer("position", 2, GLES20.GL_FLOAT, GlUtil.VERTEX_BUFFER_FULL);
        program.setAttribPointer("inputTextureCoordinate", 2, GLES20.GL_FLOAT, GlUtil.TEX_BUFFER_FULL);
        GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, 4);
        context.unbind();
        return output;
    }

    public void release() {
        if (program != null) {
            program.delete();
            program = null;
        }
    }
}
