package com.welnolix.perfectme.meshwarp;

import android.graphics.PointF;
import android.opengl.GLES20;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;
import java.nio.ShortBuffer;

import app.gl4.ShaderProgram;
import app.gl6.GlUtil;

/**
 * Liquify mesh of the reshape screen: a regular grid over the image whose vertices the brush tools
 * move (coordinates 0..1, y down). drawFrame draws the source through the moved grid; where the
 * lock mask is set the source is kept in place. The output is upside down relative to the source,
 * as ReshapeTextureView expects: it draws the result through a Y flip. The vertex positions
 * serialize to bytes for undo.
 */
public class MeshWarpFilter {
    /**
     * 60 cells per side give 61 × 61 = 3721 vertices. The largest index, 3720, fits the short
     * indices.
     */
    private static final int GRID = 60;
    private static final int COUNT = (GRID + 1) * (GRID + 1);

    /**
     * Maps 0..1 with y down to clip space: (0, 0) becomes (-1, 1), the top left, and (1, 1)
     * becomes (1, -1).
     */
    private static final String VS = "attribute vec2 position;\n" +
            "attribute vec2 texCoord;\n" +
            "varying vec2 vTex;\n" +
            "varying vec2 vPos;\n" +
            "void main() {\n" +
            "    vTex = texCoord;\n" +
            "    vPos = position;\n" +
            "    gl_Position = vec4(position.x * 2.0 - 1.0, 1.0 - position.y * 2.0, 0.0, 1.0);\n" +
            "}";
    /**
     * vTex is the vertex's unwarped place and vPos its moved one. Where lock is 1, the pixel shows
     * the source at its own screen position, so it is left unmoved.
     */
    private static final String FS = "precision mediump float;\n" +
            "varying vec2 vTex;\n" +
            "varying vec2 vPos;\n" +
            "uniform sampler2D inputImageTexture;\n" +
            "uniform sampler2D maskTexture;\n" +
            "uniform float hasMask;\n" +
            "void main() {\n" +
            "    vec4 warped = texture2D(inputImageTexture, vTex);\n" +
            "    float lock = hasMask * texture2D(maskTexture, vPos).r;\n" +
            "    gl_FragColor = mix(warped, texture2D(inputImageTexture, vPos), lock);\n" +
            "}";

    /**
     * origin holds the fixed unwarped grid and also serves as texture coordinates; vertices holds
     * the moved grid. Both store x,y pairs in rows.
     */
    private final float[] origin = new float[COUNT * 2];
    private final float[] vertices = new float[COUNT * 2];
    private final ShortBuffer indices;
    private ShaderProgram program;
    private int maskTexture = -1;
    /** Height over width of the image, so distances are measured in image widths on both axes. */
    private float aspect = 1f;

    public MeshWarpFilter() {
        for (int j = 0; j <= GRID; j++) {
            for (int i = 0; i <= GRID; i++) {
                // For example, i = 60, j = 0 gives k = 120 with origin (1, 0), the top right
                // corner.
                int k = (j * (GRID + 1) + i) * 2;
                origin[k] = i / (float) GRID;
                origin[k + 1] = j / (float) GRID;
            }
        }
        System.arraycopy(origin, 0, vertices, 0, origin.length);
        // Each cell holds two triangles of 3 indices: 60 × 60 × 6 = 21600.
        short[] idx = new short[GRID * GRID * 6];
        int n = 0;
        for (int j = 0; j < GRID; j++) {
            for (int i = 0; i < GRID; i++) {
                // a is the cell's top left, b is to its right, c is below a and d is below b.
                short a = (short) (j * (GRID + 1) + i);
                short b = (short) (a + 1);
                short c = (short) (a + GRID + 1);
                short d = (short) (c + 1);
                idx[n++] = a;
                idx[n++] = b;
                idx[n++] = c;
                idx[n++] = b;
                idx[n++] = d;
                idx[n++] = c;
            }
        }
        indices = GlUtil.createShortBuffer(idx);
    }

    public void setAspectRatio(int[] size) {
        // A zero width keeps the previous ratio; for example, 1000 × 1500 gives aspect 1.5.
        if (size[0] > 0) {
            aspect = size[1] / (float) size[0];
        }
    }

    public void loadMaskTexture(int textureId) {
        maskTexture = textureId;
    }

    /** The vertex positions as bytes, for loadMaskBytes to restore. */
    public byte[] initBuffers() {
        // This is 4 bytes per float: 7442 floats make 29768 bytes, in the byte order loadMaskBytes
        // reads back.
        ByteBuffer buffer = ByteBuffer.allocate(vertices.length * 4).order(ByteOrder.nativeOrder());
        buffer.asFloatBuffer().put(vertices);
        return buffer.array();
    }

    /** Restores positions from initBuffers; null returns the grid to its unwarped state. */
    public void loadMaskBytes(byte[] data) {
        // Any length other than the one initBuffers writes also resets to the unwarped grid.
        if (data == null || data.length != vertices.length * 4) {
            System.arraycopy(origin, 0, vertices, 0, origin.length);
            return;
        }
        ByteBuffer.wrap(data).order(ByteOrder.nativeOrder()).asFloatBuffer().get(vertices);
    }

    /**
     * The falloff (1 - d²)² is 1 at c and 0 at radius. At half the radius it is 0.75² = 0.5625.
     */
    private float weight(float x, float y, PointF c, float radius) {
        float dx = x - c.x;
        float dy = (y - c.y) * aspect;
        float d = (float) Math.sqrt(dx * dx + dy * dy) / radius;
        if (d >= 1f) {
            return 0f;
        }
        float w = 1f - d * d;
        return w * w;
    }

    /** Reshape: the content under s follows the finger to e. */
    public void applyDragWarp(PointF s, PointF e, float radius) {
        moveBy(s, e, radius, false);
    }

    /** Refine: like the drag, with a tighter falloff for small corrections. */
    public void applyScaleWarp(PointF s, PointF e, float radius) {
        moveBy(s, e, radius, true);
    }

    private void moveBy(PointF s, PointF e, float radius, boolean tight) {
        if (radius <= 0) {
            return;
        }
        float mx = e.x - s.x;
        float my = e.y - s.y;
        for (int k = 0; k < vertices.length; k += 2) {
            // The weight is taken at the vertex's current position, so repeated strokes act on
            // where the content now is.
            float w = weight(vertices[k], vertices[k + 1], s, radius);
            if (tight) {
                // Squaring narrows the falloff: at half the radius, 0.5625 becomes about 0.316.
                w *= w;
            }
            // For a drag of 0.1, a vertex at s moves 0.1 and one at half the radius moves about
            // 0.056.
            vertices[k] += mx * w;
            vertices[k + 1] += my * w;
        }
    }

    /** Restore: vertices under the brush go back toward their unwarped place. */
    public void applyShiftWarp(PointF s, PointF e, float radius) {
        if (radius <= 0) {
            return;
        }
        for (int k = 0; k < vertices.length; k += 2) {
            // The brush is centered on e, and s is not used.
            float w = weight(vertices[k], vertices[k + 1], e, radius);
            // With w = 1 the vertex returns exactly to its origin; with w = 0.5 its offset is
            // halved.
            vertices[k] += (origin[k] - vertices[k]) * w;
            vertices[k + 1] += (origin[k + 1] - vertices[k + 1]) * w;
        }
    }

    /** Resize: scales by scale and rotates by rotation degrees the area around center. */
    public void applyPointWarp(PointF center, float scale, float rotation) {
        // The radius is fixed at a quarter of the image width.
        float radius = 0.25f;
        double rad = Math.toRadians(rotation);
        for (int k = 0; k < vertices.length; k += 2) {
            float w = weight(vertices[k], vertices[k + 1], center, radius);
            if (w == 0f) {
                continue;
            }
            // Scale and angle fade from full at center to none at the edge. For scale 2 and w =
            // 0.5, s is 1.5.
            float s = 1f + (scale - 1f) * w;
            double a = rad * w;
            float dx = vertices[k] - center.x;
            // y is scaled to width units before rotating and divided back below, so the rotation
            // turns in image proportions.
            float dy = (vertices[k + 1] - center.y) * aspect;
            float rx = (float) (dx * Math.cos(a) - dy * Math.sin(a)) * s;
            float ry = (float) (dx * Math.sin(a) + dy * Math.cos(a)) * s;
            vertices[k] = center.x + rx;
            vertices[k + 1] = center.y + ry / aspect;
        }
    }

    /** Draws textureId through the mesh into the bound target. */
    public void drawFrame(int textureId) {
        if (program == null) {
            // The program is built on first draw, on the drawing thread; after release the next
            // draw builds it again.
            program = new ShaderProgram(VS, FS);
        }
        program.use();
        program.setTextureId("inputImageTexture", 0, textureId);
        // Without a mask, unit 1 is not bound here, and hasMask 0 makes the shader ignore what it
        // samples.
        if (maskTexture != -1) {
            program.setTextureId("maskTexture", 1, maskTexture);
        }
        program.setFloat("hasMask", maskTexture != -1 ? 1f : 0f);
        // Both buffers are rebuilt each frame, so warps applied since the last draw are included.
        FloatBuffer position = GlUtil.createFloatBuffer(vertices);
        FloatBuffer texCoord = GlUtil.createFloatBuffer(origin);
        program.setAttribPointer("position", 2, GLES20.GL_FLOAT, position);
        program.setAttribPointer("texCoord", 2, GLES20.GL_FLOAT, texCoord);
        // glDrawElements reads from the buffer's position, so it is rewound first.
        indices.position(0);
        GLES20.glDrawElements(GLES20.GL_TRIANGLES, indices.capacity(), GLES20.GL_UNSIGNED_SHORT, indices);
    }

    public void release() {
        if (program != null) {
            program.delete();
            program = null;
        }
    }
}
