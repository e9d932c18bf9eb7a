package app.mesh;

import android.opengl.GLES20;

import org.json.JSONArray;
import org.json.JSONObject;

import java.nio.FloatBuffer;
import java.nio.ShortBuffer;

import app.gl4.ShaderProgram;
import app.gl6.GlUtil;

/**
 * Draws a face template (a mask image of templateSize pixels, centred in a texture the size of the
 * viewport, as FaceEffect.loadTexture and TouchUpTextureView.loadMaskTexture pad it) onto the
 * face: each landmark given to setLandmarks (normalized x,y, y down) is a vertex, and the asset
 * json gives where that point lies on the template and which points form triangles:
 * {"points": [x0, y0, x1, y1, ...] (template pixels), "triangles": [i0, i1, i2, ...]}.
 */
public class LandmarkMeshRenderer {
    /**
     * Maps 0..1 positions to clip -1..1, so 0.25 gives -0.5.
     */
    private static final String VS = "attribute vec2 position;\n" +
            "attribute vec2 texCoord;\n" +
            "varying vec2 vTex;\n" +
            "void main() {\n" +
            "    vTex = texCoord;\n" +
            "    gl_Position = vec4(position * 2.0 - 1.0, 0.0, 1.0);\n" +
            "}";
    private static final String FS = "precision mediump float;\n" +
            "varying vec2 vTex;\n" +
            "uniform sampler2D inputImageTexture;\n" +
            "void main() {\n" +
            "    gl_FragColor = texture2D(inputImageTexture, vTex);\n" +
            "}";

    private final float templateSize;
    private float[] templatePoints = new float[0];
    private ShortBuffer indices;
    private int indexCount;
    private float[] positions;
    private ShaderProgram program;

    public LandmarkMeshRenderer(String assetPath, int templateSize) {
        this.templateSize = templateSize;
        try {
            JSONObject json = new JSONObject(GlUtil.readAssetText(assetPath));
            JSONArray points = json.getJSONArray("points");
            templatePoints = new float[points.length()];
            for (int i = 0; i < points.length(); i++) {
                templatePoints[i] = (float) points.getDouble(i);
            }
            JSONArray triangles = json.getJSONArray("triangles");
            // Values above 32767 wrap in the short, but GL_UNSIGNED_SHORT reads the same bits back
            // as 0..65535.
            short[] idx = new short[triangles.length()];
            for (int i = 0; i < idx.length; i++) {
                idx[i] = (short) triangles.getInt(i);
            }
            indexCount = idx.length;
            indices = GlUtil.createShortBuffer(idx);
        } catch (Exception e) {
            // If parsing fails, indices stays null and draw returns without drawing.
            e.printStackTrace();
        }
    }

    /** Normalized landmark positions; flipY turns y-up points into the y-down ones drawn here. */
    public void setLandmarks(float[] landmarks, boolean flipY) {
        // Copied so flipping never changes the caller's array and the caller can reuse it.
        positions = landmarks.clone();
        if (flipY) {
            for (int i = 1; i < positions.length; i += 2) {
                positions[i] = 1f - positions[i];
            }
        }
    }

    /** Draws textureId through the mesh into the bound target, over the current viewport. */
    public void draw(int textureId) {
        if (positions == null || indices == null) {
            return;
        }
        // Only pairs present in both the landmarks and the template points are used.
        int count = Math.min(positions.length, templatePoints.length) / 2;
        int[] viewport = new int[4];
        GLES20.glGetIntegerv(GLES20.GL_VIEWPORT, viewport, 0);
        // The max with 1 keeps an empty viewport from dividing by zero.
        float width = Math.max(1, viewport[2]);
        float height = Math.max(1, viewport[3]);
        // The template is centred in a viewport-sized texture. For example, 720 wide with a 512
        // template gives padX 104, so template x 256 maps to (256 + 104) / 720 = 0.5.
        float padX = (width - templateSize) / 2f;
        float padY = (height - templateSize) / 2f;
        float[] texCoords = new float[count * 2];
        for (int i = 0; i < count; i++) {
            texCoords[i * 2] = (templatePoints[i * 2] + padX) / width;
            texCoords[i * 2 + 1] = (templatePoints[i * 2 + 1] + padY) / height;
        }
        // Built at the first draw, where a GL context is current.
        if (program == null) {
            program = new ShaderProgram(VS, FS);
        }
        program.use();
        program.setTextureId("inputImageTexture", 0, textureId);
        // Trimmed to count pairs, so both attributes cover the same vertices.
        FloatBuffer position = GlUtil.createFloatBuffer(java.util.Arrays.copyOf(positions, count * 2));
        program.setAttribPointer("position", 2, GLES20.GL_FLOAT, position);
        program.setAttribPointer("texCoord", 2, GLES20.GL_FLOAT, GlUtil.createFloatBuffer(texCoords));
        // Rewound so GL reads the indices from the start on every draw.
        indices.position(0);
        GLES20.glDrawElements(GLES20.GL_TRIANGLES, indexCount, GLES20.GL_UNSIGNED_SHORT, indices);
    }

    public void release() {
        if (program != null) {
            program.delete();
            program = null;
        }
    }
}
