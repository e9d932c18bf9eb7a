/*
 * Renders an indexed triangle mesh through a crop-rectangle uniform. Its vertex,
 * texture-coordinate and index buffers are owned elsewhere and handed in through setters. All
 * three setters must be called before drawCropped, which clears the bound target, draws the mesh
 * and unbinds what it bound. FaceWarpFilter in this document feeds it a FaceMesh's buffers and
 * draws it into a small offscreen texture.
 */
package mesh;

import android.graphics.RectF;
import android.opengl.GLES20;

import app.gl.base.BaseGlFilter;

public class FaceTrackMapFilter extends BaseGlFilter {

    /**
     * GL buffer name of the index data and the number of indices to draw; both come from
     * setIndexBuffer.
     */
    private int indexBuffer;
    private int indexCount;

    private int vertexBuffer;
    private int texCoordBuffer;

    public FaceTrackMapFilter() {
        super(BaseGlFilter.getBeautyShaderPath("face_track_map.vsh"),BaseGlFilter.getBeautyShaderPath("face_track_map.fsh"), true);
    }

    /**
     * The rectangle is packed as left, top, width, height, so RectF(0, 0, 1, 1) becomes (0, 0, 1,
     * 1).
     */
    public void drawCropped(RectF cropRect) {
        GLES20.glClearColor(0f, 0f, 0f, 0f);
        GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT);

        GLES20.glUseProgram(programId);

        setUniform("cropRect", "4f", new float[]{cropRect.left, cropRect.top, cropRect.width(), cropRect.height()});

        // Each attribute reads two tightly packed floats per vertex. The array binding can be
        // dropped right after glVertexAttribPointer because the attribute keeps the buffer that
        // was bound when the pointer was set.
        GLES20.glBindBuffer(GLES20.GL_ARRAY_BUFFER, vertexBuffer);
        int position = GLES20.glGetAttribLocation(programId, "position");
        GLES20.glVertexAttribPointer(position, 2, GLES20.GL_FLOAT, false, 0, 0);
        GLES20.glEnableVertexAttribArray(position);
        GLES20.glBindBuffer(GLES20.GL_ARRAY_BUFFER, 0);


        GLES20.glBindBuffer(GLES20.GL_ARRAY_BUFFER, texCoordBuffer);
        int inputTextureCoordinate = GLES20.glGetAttribLocation(programId, "inputTextureCoordinate");
        GLES20.glVertexAttribPointer(inputTextureCoordinate, 2, GLES20.GL_FLOAT, false, 0, 0);
        GLES20.glEnableVertexAttribArray(inputTextureCoordinate);
        GLES20.glBindBuffer(GLES20.GL_ARRAY_BUFFER, 0);

        // 绘制Mesh
        GLES20.glBindBuffer(GLES20.GL_ELEMENT_ARRAY_BUFFER, indexBuffer);
        // Indices are read as 32-bit unsigned ints, so the index buffer must hold ints.
        GLES20.glDrawElements(GLES20.GL_TRIANGLES, indexCount, GLES20.GL_UNSIGNED_INT, 0);

        GLES20.glBindBuffer(GLES20.GL_ELEMENT_ARRAY_BUFFER, 0);

        // Disabling the arrays and unbinding the program keep this draw's state from carrying into
        // the next filter.
        GLES20.glDisableVertexAttribArray(position);
        GLES20.glDisableVertexAttribArray(inputTextureCoordinate);

        GLES20.glUseProgram(0);
    }

    public void setIndexBuffer(int buffer, int count) {
        indexBuffer = buffer;
        indexCount = count;
    }

    public void setVertexBuffer(int vertexBuffer) {
        this.vertexBuffer = vertexBuffer;
    }

    public void setTexCoordBuffer(int texCoordBuffer) {
        this.texCoordBuffer = texCoordBuffer;
    }
}
