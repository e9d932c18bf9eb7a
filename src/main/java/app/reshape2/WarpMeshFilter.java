/*
 * Draws an input image through a deformable mesh: a gridSize by gridSize vertex grid spanning clip
 * space is drawn as indexed triangles. The asset vertex shader receives the warp map on unit 1 and
 * the grid size. The inline fragment shader samples the input on unit 0 at the coordinate the
 * vertex shader passes on. The map comes from a WarpCoordGenerator sized to the grid, so map
 * texels and vertices match in count. Edits store parameters in the generator and re-render the
 * map through updateWarpTexture, while the grid buffers are built lazily on the first draw.
 */
package app.reshape2;

import android.graphics.PointF;
import android.opengl.GLES20;

import app.gl6.FrameBuffer;
import app.gl6.GlRenderer;
import app.gl6.GlUtil;

import com.welnolix.perfectme.manager.DeviceLevelManager;

import java.nio.FloatBuffer;
import java.nio.IntBuffer;

public class WarpMeshFilter extends WarpFilterBase {
    /**
     * Vertices per grid side: 128 when DeviceLevelManager.isVideoAvailable() is true, otherwise
     * 257.
     */
    private static final int gridSize;
    /**
     * Spacing between grid lines in the range 0 to 1; for 257 it is 1/256 = 0.00390625.
     */
    private static final float gridStep;
    long lastMoveTime = 0;
    private FrameBuffer fbo;
    private IntBuffer indexBuffer;
    private int indexCount;
    /**
     * Triangle indices for all cells, six per cell, built once by buildIndices.
     */
    private int[] indices;
    private GlRenderer texture;
    /**
     * x, y pairs of every vertex in clip space, stored row by row.
     */
    private float[] gridCoords;
    private FloatBuffer vertexBuffer2;
    private int positionLoc2;
    private int verticeSizeLoc;
    private int[] size;
    private WarpCoordGenerator coordGen;
    private int outputTexture = -1;
    private int inputTextureLoc;
    private int inputTexture2Loc;

    static {
        gridSize = DeviceLevelManager.isVideoAvailable() ? 128 : 257;
        gridStep = 1.0f / ((float) (gridSize - 1));
    }

    public WarpMeshFilter() {
        super(app.gl6.GlUtil.loadShaderFromAsset("shader/reshape/reshape_warping_vs.glsl"), "precision highp float;\nvarying vec2 textureCoordinate;uniform sampler2D inputImageTexture;void main()\n{\n     gl_FragColor = texture2D(inputImageTexture, textureCoordinate);\n}");
        this.size = new int[]{gridSize, gridSize};
        this.coordGen = new WarpCoordGenerator(this.size);
        updateWarpTexture();
        // Locations are looked up only after super has linked the program.
        this.positionLoc2 = GLES20.glGetAttribLocation(this.program, "position");
        this.verticeSizeLoc = GLES20.glGetUniformLocation(this.program, "verticeSize");
        this.inputTextureLoc = GLES20.glGetUniformLocation(this.program, "inputImageTexture");
        this.inputTexture2Loc = GLES20.glGetUniformLocation(this.program, "inputImageTexture2");
    }

    // Writes two triangles per grid cell in the given row/column range; idx[0] is the write cursor.
    private void addQuads(int rowStart, int rowEnd, int colStart, int colEnd, int[] idx) {
        for (int i = rowStart; i < rowEnd; i++) {
            for (int j = colStart; j < colEnd; j++) {
                // For gridSize 257 and cell (0, 0): topL is 0, topL + 1 is 1, bottomL is 257 and
                // bottomR is 258. That gives triangles (0, 1, 257) and (1, 257, 258).
                int topL = (gridSize * i) + j;
                int bottomR = ((i + 1) * gridSize) + (j + 1);
                int bottomL = (gridSize * (i + 1)) + j;
                this.indices[idx[0]] = topL;
                this.indices[idx[0] + 1] = topL + 1;
                this.indices[idx[0] + 2] = bottomL;
                this.indices[idx[0] + 3] = topL + 1;
                this.indices[idx[0] + 4] = bottomL;
                this.indices[idx[0] + 5] = bottomR;
                idx[0] = idx[0] + 6;
            }
        }
    }

    private void buildIndices() {
        if (this.indices == null) {
            // There are gridSize - 1 cells per side: 256 * 256 * 6 = 393,216 indices for 257, and
            // 127 * 127 * 6 = 96,774 for 128.
            this.indexCount = (gridSize - 1) * (gridSize - 1) * 6;
            this.indices = new int[this.indexCount];
            // The grid is filled in five row/column ranges that together cover every cell.
            int[] cursor = {0};
            // Border cells go first: the top row without its last cell, then the right column
            // without its bottom cell, then the left column below the top row, then the bottom row
            // right of the left column.
            addQuads(0, 1, 0, gridSize - 2, cursor);
            addQuads(0, gridSize - 2, gridSize - 2, gridSize - 1, cursor);
            addQuads(1, gridSize - 1, 0, 1, cursor);
            addQuads(gridSize - 2, gridSize - 1, 1, gridSize - 1, cursor);
            // Interior cells last; every cell is written exactly once, so cursor[0] ends at
            // indexCount.
            addQuads(1, gridSize - 2, 1, gridSize - 2, cursor);
            this.indexBuffer = GlUtil.createIntBuffer(this.indices);
        }
    }

    private void buildCoords() {
        // Built once; the null check keeps later draws from rebuilding the grid.
        if (this.gridCoords == null) {
            this.gridCoords = new float[((gridSize * gridSize) * 2)];
            for (int row = 0; row < gridSize; row++) {
                for (int col = 0; col < gridSize; col++) {
                    // Vertex (row, col) is pair number row * gridSize + col; for 257, vertex (1,
                    // 0) sits at floats 514 and 515.
                    int idx = (gridSize * row * 2) + (col * 2);
                    // Maps col and row from 0..gridSize-1 onto -1..1. Col 128 of 257 gives 128 /
                    // 256 * 2 - 1 = 0, and row 0 is y = -1.
                    this.gridCoords[idx] = ((((float) col) * gridStep) * 2.0f) - 1.0f;
                    this.gridCoords[idx + 1] = ((((float) row) * gridStep) * 2.0f) - 1.0f;
                }
            }
            this.vertexBuffer2 = GlUtil.createFloatBuffer(this.gridCoords);
        }
    }

    // Regenerates the warp coordinate map and copies it into this filter's framebuffer.
    private void updateWarpTexture() {
        if (this.fbo == null) {
            // Nearest filtering, so map texels are not blended with neighbours.
            this.fbo = new FrameBuffer(GLES20.GL_NEAREST);
        }
        if (this.texture == null) {
            this.texture = new  GlRenderer();
        }
        // The generator's returned id alternates between its two buffers, so the map is copied
        // into fbo to keep one texture id for drawWarp.
        this.outputTexture = this.coordGen.renderWarp();
        this.fbo.bind(this.size[0], this.size[1]);
        this.texture.render(GlUtil.CUBE_MATRIX_A, null, this.outputTexture);
        this.fbo.unbind();
        this.outputTexture = this.fbo.getTextureId();
    }

    @Override
    public void release() {
        super.release();
        if (this.coordGen != null) {
            this.coordGen.release();
            this.coordGen = null;
        }
        // The id belongs to fbo, which is released below, so it is only cleared here.
        if (this.outputTexture != -1) {
            this.outputTexture = -1;
        }
        if (this.texture != null) {
            this.texture.release();
            this.texture = null;
        }
        if (this.fbo != null) {
            this.fbo.release();
            this.fbo = null;
        }
    }

    @Override
    public void warpSoft(PointF movePoint, PointF moveDist, float radius) {
        // A brush with degree 0.15 rather than warpBrush's 0.3, and with the radius doubled.
        this.coordGen.warpBrush(movePoint, moveDist, radius * 2.0f, 0.15f);
        updateWarpTexture();
    }

    @Override
    public void drawWarp(int texture) {
        GLES20.glUseProgram(this.program);
        GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, texture);
        GLES20.glUniform1i(this.inputTextureLoc, 0);
        GLES20.glActiveTexture(GLES20.GL_TEXTURE1);
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, this.outputTexture);
        GLES20.glUniform1i(this.inputTexture2Loc, 1);
        // Grid buffers are created on the first draw and reused after that.
        buildCoords();
        buildIndices();
        // Rewound because GL reads the vertex array from the buffer's current position.
        this.vertexBuffer2.position(0);
        GLES20.glVertexAttribPointer(this.positionLoc2, 2, GLES20.GL_FLOAT, false, 8, this.vertexBuffer2);
        GLES20.glUniform2fv(this.verticeSizeLoc, 1, new float[]{(float) this.size[0], (float) this.size[1]}, 0);
        GLES20.glEnableVertexAttribArray(this.positionLoc2);
        this.indexBuffer.position(0);
        // Draws all indexCount indices, which cover every grid cell.
        GLES20.glDrawElements(GLES20.GL_TRIANGLES, this.indexCount, GLES20.GL_UNSIGNED_INT, this.indexBuffer);
        GLES20.glDisableVertexAttribArray(this.positionLoc2);
        GLES20.glUseProgram(0);
    }

    @Override
    public byte[] getResultBytes() {
        return this.coordGen.readResultBytes();
    }

    @Override
    public void setPinch(PointF center, float scale, float radius) {
        this.coordGen.setPinch(center, scale, radius);
        updateWarpTexture();
    }

    @Override
    public void setAspectRatio(int[] size) {
        // Width over height as floats; {720, 1280} gives 0.5625.
        this.coordGen.setRatio((((float) size[0]) * 1.0f) / ((float) size[1]));
        updateWarpTexture();
    }

    @Override
    public void setMaskTexture(int maskTexture) {
        // Stored only; it is used on the next re-render.
        this.coordGen.setMaskTexture(maskTexture);
    }

    @Override
    public void setMaskBytes(byte[] maskBytes) {
        // Uploads the bytes as the previous map, zeroes the edit parameters and re-renders; null
        // drops the previous map first.
        this.coordGen.uploadMask(maskBytes);
        this.coordGen.reset();
        updateWarpTexture();
    }

    @Override
    public void warpMove(PointF movePoint, PointF moveDist, float radius) {
        // Skip updates that arrive less than 10 ms after the previous one.
        long now = System.currentTimeMillis();
        if (now - this.lastMoveTime < 10) {
            return;
        }
        this.lastMoveTime = now;
        // The radius is scaled by 1.2, so 50 becomes 60. A throttled call is dropped, not queued.
        this.coordGen.warpMove(movePoint, moveDist, (float) (((double) radius) * 1.2d));
        updateWarpTexture();
    }

    @Override
    public void warpBrush(PointF movePoint, PointF moveDist, float radius) {
        this.coordGen.warpBrush(movePoint, moveDist, radius * 2.0f, 0.3f);
        updateWarpTexture();
    }
}
