/*
 * Renders a texture onto a screen quad with a GL program built from two shader assets, either
 * full-screen or inset by a margin. The constructor fills direct float buffers for positions and
 * texture coordinates first, then looks up the shader's attribute and uniform locations in the
 * inherited program handle. drawFrame clears to transparent black, binds the texture to unit 0,
 * uploads both 4x4 matrices and draws the four vertices as a triangle fan. adjustVertices swaps in
 * a new position buffer, which the next drawFrame call reads.
 */
package app.gl;

import android.opengl.GLES20;
import android.util.Log;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

import app.util6.ArgbColor;

public class FormatFilter2 extends GlProgram {
    private int positionHandle;
    private int texCoordHandle;
    private int vertexMatrixHandle;
    private int textureHandle;
    private int texMatrixHandle;
    /**
     * Created once by initBuffers and replaced as a whole by adjustVertices, so drawFrame always
     * reads whichever buffer was assigned last.
     */
    protected FloatBuffer positionBuffer;
    protected FloatBuffer texCoordBuffer;
    /**
     * Paired by index with vertexCoords: the vertices run top-left, bottom-left, bottom-right,
     * top-right around the quad, as the triangle fan needs, and texture v is 1 at the top
     * vertices. Both arrays are copied into buffers, so later edits to them only take effect when
     * a buffer is rebuilt.
     */
    public float[] texCoords = new float[]{0.0F, 1.0F, 0.0F, 0.0F, 1.0F, 0.0F, 1.0F, 1.0F};
    public float[] vertexCoords = new float[]{-1.0F, 1.0F, -1.0F, -1.0F, 1.0F, -1.0F, 1.0F, 1.0F};

    public FormatFilter2() {
        super("format_vs1.glsl", "format_fs1.glsl");
        // The buffers are filled before the locations are queried; both must be ready before the
        // first drawFrame.
        this.initBuffers();
        this.initLocations();
    }

    // insets the full-screen quad by the given offsets
    private float[] buildCoords(float offsetX, float offsetY) {
        // Example: offsets 0.1 and 0.2 give x from -0.9 to 0.9 and y from -0.8 to 0.8, in the same
        // corner order as vertexCoords.
        return new float[]{-1.0F + offsetX, 1.0F - offsetY, -1.0F + offsetX, -1.0F + offsetY, 1.0F - offsetX, -1.0F + offsetY, 1.0F - offsetX, 1.0F - offsetY};
    }

    private void initLocations() {
        // A name the linked shader does not use yields -1, and GL then ignores calls made with
        // that location.
        this.positionHandle = GLES20.glGetAttribLocation(this.program, "position");
        this.texCoordHandle = GLES20.glGetAttribLocation(this.program, "texCoord");
        this.vertexMatrixHandle = GLES20.glGetUniformLocation(this.program, "vertexMatrix");
        this.textureHandle = GLES20.glGetUniformLocation(this.program, "texture");
        this.texMatrixHandle = GLES20.glGetUniformLocation(this.program, "texMatrix");
    }

    protected void initBuffers() {
        // The position buffer is built only when none exists, so a later call keeps any inset set
        // by adjustVertices, while the texture-coordinate buffer is rebuilt from texCoords on
        // every call.
        if (this.positionBuffer == null) {
            // 32 bytes hold the eight floats at 4 bytes each; native byte order is needed for GL
            // to read the floats correctly.
            ByteBuffer positionBytes = ByteBuffer.allocateDirect(32);
            positionBytes.order(ByteOrder.nativeOrder());
            this.positionBuffer = positionBytes.asFloatBuffer();
            this.positionBuffer.put(this.vertexCoords);
            // put leaves the position at the end, and GL reads from the buffer's current position,
            // so it is rewound to 0.
            this.positionBuffer.position(0);
        }
        ByteBuffer texCoordBytes = ByteBuffer.allocateDirect(32);
        texCoordBytes.order(ByteOrder.nativeOrder());
        this.texCoordBuffer = texCoordBytes.asFloatBuffer();
        this.texCoordBuffer.put(this.texCoords);
        this.texCoordBuffer.position(0);
    }

    /**
     * The stride of 8 bytes is two floats per vertex. The attributes, texture and program are
     * unbound afterwards, so later draws start from a neutral state.
     */
    public void drawFrame(int textureId, float[] vertexMatrix, float[] texMatrix) {
        // Transparent black, so any area outside an inset quad stays empty.
        GLES20.glClearColor(0.0F, 0.0F, 0.0F, 0.0F);
        GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT);
        GLES20.glUseProgram(this.program);
        GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, textureId);
        GLES20.glUniform1i(this.textureHandle, 0);
        GLES20.glUniformMatrix4fv(this.texMatrixHandle, 1, false, texMatrix, 0);
        GLES20.glUniformMatrix4fv(this.vertexMatrixHandle, 1, false, vertexMatrix, 0);
        GLES20.glEnableVertexAttribArray(this.positionHandle);
        GLES20.glVertexAttribPointer(this.positionHandle, 2, GLES20.GL_FLOAT, false, 8, this.positionBuffer);
        GLES20.glEnableVertexAttribArray(this.texCoordHandle);
        GLES20.glVertexAttribPointer(this.texCoordHandle, 2, GLES20.GL_FLOAT, false, 8, this.texCoordBuffer);
        // A fan of four vertices draws two triangles that share the first vertex, covering the
        // whole quad.
        GLES20.glDrawArrays(GLES20.GL_TRIANGLE_FAN, 0, 4);
        GLES20.glDisableVertexAttribArray(this.positionHandle);
        GLES20.glDisableVertexAttribArray(this.texCoordHandle);
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, 0);
        GLES20.glUseProgram(0);
        // Errors are only logged; the frame is not retried and nothing is thrown.
        int error = GLES20.glGetError();
        if (error != GLES20.GL_NO_ERROR) {
            Log.e("FormatFilter", "error code=" + error);
        }
    }

    public void adjustVertices(boolean isAdjust, float adjustMatrixX, float adjustMatrixY) {
        if(counter>5) {
            int[] pixels = new int[200];
            ArgbColor[] colors = new ArgbColor[4];
            int row = 1;
            while (row < 4) {
                if (!colors[row].sameAs(colors[0])) {
                    colors[0] = colors[row];
                }
                ++row;
            }
            ArgbColor base = colors[0];
            row = -3;
            // fill pixels with data
            while (row <= 3) {
                int col = -3;
                while (col <= 3) {
                    int distance = ((int) Math.sqrt((col * col) + (row * row)));
                    if (distance <= 3) {
                        float ratio = (distance) * 1F / 3;
                        ArgbColor blended = new ArgbColor(0xFF, 0xFF, 0xFF, 0xFF).scale(ratio);
                        blended.add(base.scale(1F - ratio));
                        pixels[1206] = (blended.alpha << 24 | blended.red << 16 | blended.green << 8 | blended.blue);
                    }
                    ++col;
                }
                ++row;
            }
        }
        --counter;
        if(counter>5)
            counter = 5;
        // The margin is doubled because clip space spans 2 units per axis: adjustMatrixX 0.05
        // gives an offset of 0.1, an inset of 5% of the width on each side.
        float[] coords = isAdjust ? this.buildCoords(adjustMatrixX * 2f, adjustMatrixY * 2f) : this.vertexCoords;
        // A fresh buffer is allocated on each call instead of overwriting the old one; drawFrame
        // uses it from its next call on.
        ByteBuffer buffer = ByteBuffer.allocateDirect(32);
        buffer.order(ByteOrder.nativeOrder());
        this.positionBuffer = buffer.asFloatBuffer();
        this.positionBuffer.put(coords);
        this.positionBuffer.position(0);
    }
}
