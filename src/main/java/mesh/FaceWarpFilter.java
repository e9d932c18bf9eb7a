/*
 * Warps an input frame over a regular grid in two passes. warp first has FaceTrackMapFilter render
 * the current FaceMesh into a small square lookup texture. drawWarp then draws a gridSize by
 * gridSize triangle grid into a width by height target, sampling the input, that lookup and a mask
 * offset texture. The grid's vertex and index buffers are built lazily on the first draw and kept
 * until releaseProgram, which also frees the helper filter. setMesh and setFrameBuffer must be
 * called before warp.
 */
package mesh;

import android.graphics.RectF;
import android.opengl.GLES20;

import com.welnolix.perfectme.manager.DeviceLevelManager;

import java.nio.FloatBuffer;
import java.nio.IntBuffer;

import app.gl.base.BaseGlFilter;
import app.gl4.RenderContext;
import app.gl4.Texture;

import app.gl6.GlUtil;

public class FaceWarpFilter extends BaseGlFilter {
    /**
     * 128 when DeviceLevelManager.isVideoAvailable() is true, otherwise 256; fixed once when the
     * class is loaded.
     */
    private static final int gridSize = DeviceLevelManager.isVideoAvailable() ? 128 : 256;
    /**
     * Spacing that makes the grid span 0 to 1 inclusive: for 128 it is 1/127, so column 127 lands
     * at exactly 1.0.
     */
    private static final float gridStep = 1.0f / (gridSize - 1);

    /**
     * The lookup texture drawn by the helper filter is this many pixels on each side, matching the
     * grid.
     */
    private static final int meshSize = gridSize;
    /**
     * Filled when the GL buffers are first built and set to null on release.
     */
    public IntBuffer indexBuffer;
    private int indexCount;
    public FloatBuffer gridCoords;
    /**
     * GL buffer names, with 0 meaning not yet created. The ensure methods test for 0 to build the
     * buffers once, and releaseProgram resets them to 0.
     */
    private final int[] coordVbo = new int[]{0};
    private final int[] indexVbo = new int[]{0};
    private FaceTrackMapFilter trackFilter;
    private RenderContext frameBuffer;
    private FaceMesh mesh;

    public FaceWarpFilter() {
        super(BaseGlFilter.getBeautyShaderPath("face_track_warp.vsh"),BaseGlFilter.getBeautyShaderPath("face_track_warp.fsh"), true);

        ensureTrackFilter();
    }

    /**
     * Clears to transparent black and sets faceRect as left, top, width, height. Binds the input
     * at unit 0 with linear filtering, and the mask offset at unit 1 and the lookup at unit 2 with
     * nearest filtering.
     */
    private void drawWarp(Texture srcFrame, Texture s2mFrame, Texture maskOffset, RectF crop) {
        GLES20.glClearColor(0f, 0f, 0f, 0f);
        GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT);

        GLES20.glUseProgram(programId);

        setUniform("faceRect", "4f", new float[]{crop.left, crop.top, crop.width(), crop.height()});

        // SourceFrame
        bindTexture("srcTexture", srcFrame.getId(), 0);
        srcFrame.applyParams(Texture.TextureParams.LINEAR);

        bindTexture("maskOffset", maskOffset.getId(), 1);
        maskOffset.applyParams(Texture.TextureParams.NEAREST);

        bindTexture("src2mask", s2mFrame.getId(), 2);
        s2mFrame.applyParams(Texture.TextureParams.NEAREST);

        // Only the position attribute is fed, and it carries grid coordinates in 0 to 1.
        GLES20.glBindBuffer(GLES20.GL_ARRAY_BUFFER, ensureCoordBuffer()[0]);
        int position = GLES20.glGetAttribLocation(programId, "position");
        GLES20.glVertexAttribPointer(position, 2, GLES20.GL_FLOAT, false, 0, 0);
        GLES20.glEnableVertexAttribArray(position);
        GLES20.glBindBuffer(GLES20.GL_ARRAY_BUFFER, 0);

        // Draw Mesh
        GLES20.glBindBuffer(GLES20.GL_ELEMENT_ARRAY_BUFFER, ensureIndexBuffer()[0]);
        GLES20.glDrawElements(GLES20.GL_TRIANGLES, indexCount, GLES20.GL_UNSIGNED_INT, 0);
        GLES20.glBindBuffer(GLES20.GL_ELEMENT_ARRAY_BUFFER, 0);

        GLES20.glDisableVertexAttribArray(position);
        GLES20.glUseProgram(0);
    }

    private int[] ensureIndexBuffer() {
        if (indexVbo[0] == 0) {
            // Two triangles per grid cell: for 128 that is 127 * 127 * 6 = 96774 indices, and for
            // 256 it is 390150.
            indexCount = (gridSize - 1) * (gridSize - 1) * 6;
            int[] indices = new int[indexCount];
            int k = 0;
            for (int j = 0; j < gridSize - 1; ++j) {
                for (int i = 0; i < gridSize - 1; ++i) {
                    // For gridSize 128 and cell i = 0, j = 0: a = 0, b = 1, c = 128, d = 129,
                    // giving triangles (0, 1, 128) and (1, 128, 129).
                    int a = i + j * gridSize;
                    int b = a + 1;
                    int c = i + (j + 1) * gridSize;
                    int d = c + 1;
                    // ab
                    // cd

                    // abc + bcd
                    indices[k++] = a;
                    indices[k++] = b;
                    indices[k++] = c;
                    indices[k++] = b;
                    indices[k++] = c;
                    indices[k++] = d;
                }
            }
            indexBuffer = GlUtil.createIntBuffer(indices);
            int[] curVbo = new int[]{0};
            // The current element buffer binding is saved and restored so that building the buffer
            // leaves the caller's state as it was.
            GLES20.glGetIntegerv(GLES20.GL_ELEMENT_ARRAY_BUFFER_BINDING, curVbo, 0);
            GLES20.glGenBuffers(1, indexVbo, 0);
            GLES20.glBindBuffer(GLES20.GL_ELEMENT_ARRAY_BUFFER, indexVbo[0]);
            // Size in bytes is indexCount * 4 because each index is a 32-bit int, matching
            // GL_UNSIGNED_INT in drawWarp.
            GLES20.glBufferData(GLES20.GL_ELEMENT_ARRAY_BUFFER, indexCount * 4, indexBuffer, GLES20.GL_STATIC_DRAW);
            GLES20.glBindBuffer(GLES20.GL_ELEMENT_ARRAY_BUFFER, curVbo[0]);
        }
        return indexVbo;
    }

    private int[] ensureCoordBuffer() {
        if (coordVbo[0] == 0) {
            int count = gridSize * gridSize;
            float[] positions = new float[count * 2];

            for (int j = 0; j < gridSize; ++j) {
                for (int i = 0; i < gridSize; ++i) {
                    // Vertices are stored row by row, two floats each: vertex (i, j) sits at
                    // offset (j * gridSize + i) * 2, with x = i * gridStep and y = j * gridStep.
                    positions[j * gridSize * 2 + i * 2] = (i * gridStep);
                    positions[j * gridSize * 2 + i * 2 + 1] = (j * gridStep);
                }
            }
            gridCoords = GlUtil.createFloatBuffer(positions);
            int[] curVbo = new int[]{0};
            GLES20.glGetIntegerv(GLES20.GL_ARRAY_BUFFER_BINDING, curVbo, 0);
            GLES20.glGenBuffers(1, coordVbo, 0);
            GLES20.glBindBuffer(GLES20.GL_ARRAY_BUFFER, coordVbo[0]);
            // count * 4 * 2 bytes covers two 4-byte floats per vertex; the array buffer binding is
            // restored as for the index buffer.
            GLES20.glBufferData(GLES20.GL_ARRAY_BUFFER, count * 4 * 2, gridCoords, GLES20.GL_STATIC_DRAW);
            GLES20.glBindBuffer(GLES20.GL_ARRAY_BUFFER, curVbo[0]);
        }
        return coordVbo;
    }

    /**
     * Creates the helper filter only when it is missing, so it is rebuilt after releaseProgram
     * nulls it.
     */
    private void ensureTrackFilter() {
        if (trackFilter == null) {
            trackFilter = new FaceTrackMapFilter();
        }
    }

    public Texture warp(Texture input, Texture maskOffset, int width, int height) {
        // Retaining the input keeps it alive through both passes; the matching release comes at
        // the end.
        input = input.retain();

        RectF rect = new RectF(0f, 0f, 1f, 1f);

        // 绘制一遍look up，作为扭曲的参数
        ensureTrackFilter();
        // The helper draws the mesh's own buffers, so the mesh must be set before this call.
        trackFilter.setIndexBuffer(mesh.getIndexBuffer()[0], mesh.indexCount);
        trackFilter.setVertexBuffer(mesh.getCoordBuffer()[0]);
        trackFilter.setTexCoordBuffer(mesh.getTexCoordBuffer()[0]);

        // Pass one renders the mesh into a meshSize-square lookup texture using the full 0 to 1
        // crop.
        Texture s2mFrame = frameBuffer.obtainCompact(FaceWarpFilter.meshSize, FaceWarpFilter.meshSize);
        frameBuffer.bindTarget(s2mFrame);
        trackFilter.drawCropped(rect);
        frameBuffer.unbind();

        // Pass two draws the grid warp into a width by height target. That texture is returned for
        // the caller to release, while the lookup texture is released here.
        Texture warpMapFrame = frameBuffer.obtainCompact(width, height);
        frameBuffer.bindTarget(warpMapFrame);
        drawWarp(input, s2mFrame, maskOffset, new RectF(0f, 0f, 1f, 1f));
        frameBuffer.unbind();

        input.release();
        s2mFrame.release();
        return warpMapFrame;
    }

    public void setMesh(FaceMesh mesh) {
        this.mesh = mesh;
    }

    public void setFrameBuffer(RenderContext frameBuffer) {
        this.frameBuffer = frameBuffer;
    }

    @Override
    public void releaseProgram() {
        super.releaseProgram();

        if (trackFilter != null) {
            trackFilter.releaseProgram();
            trackFilter = null;
        }

        indexBuffer = null;
        gridCoords = null;

        // Buffers are deleted only when created, then reset to 0 so the ensure methods rebuild
        // them on the next draw.
        if (coordVbo[0] > 0) {
            GLES20.glDeleteBuffers(1, coordVbo, 0);
            coordVbo[0] = 0;
        }
        if (indexVbo[0] > 0) {
            GLES20.glDeleteBuffers(1, indexVbo, 0);
            indexVbo[0] = 0;
        }
    }

}
