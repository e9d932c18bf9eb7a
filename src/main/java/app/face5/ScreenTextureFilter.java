/*
 * Draws one texture with indexed triangles whose positions, texture coordinates and indices can be
 * replaced before each draw; by default it draws a full-screen quad made of two triangles. Callers
 * set the three arrays and then call drawTexture. drawTexture clears the bound target, copies the
 * arrays into direct native-order buffers and issues glDrawElements. Each setter reallocates its
 * buffer only when the new array length differs.
 */
package app.face5;

import android.opengl.GLES20;

import com.welnolix.perfectme.R;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;
import java.nio.ShortBuffer;

import app.gl6.GlUtil;
import app.gl7.GlProgram;

public class ScreenTextureFilter extends GlProgram {
    private int textureLocation;
    /**
     * Default quad corners in clip space, ordered bottom-left, bottom-right, top-left, top-right,
     * so indices 0,1,2 and 1,2,3 cover the quad.
     */
    private float[] vertexCoordArray = new float[]{-1, -1, 1, -1, -1, 1, 1, 1};
    private float[] textureCoordArray = new float[]{
            0, 0, 1, 0, 0, 1, 1, 1};
    /**
     * Direct buffers of 4 bytes per float (2 bytes per short for indices) are used because GL
     * reads client-side vertex arrays from native memory.
     */
    private FloatBuffer vertexCoords = ByteBuffer.allocateDirect(vertexCoordArray.length * 4).order(ByteOrder.nativeOrder()).asFloatBuffer();
    private FloatBuffer textureCoords = ByteBuffer.allocateDirect(textureCoordArray.length * 4).order(ByteOrder.nativeOrder()).asFloatBuffer();
    private short[] indexArray = new short[]{0, 1, 2, 1, 2, 3};
    private ShortBuffer indexBuffer = ByteBuffer.allocateDirect(indexArray.length * 2).order(ByteOrder.nativeOrder()).asShortBuffer();

    public ScreenTextureFilter() {
        init(
                GlUtil.readShaderFromRaw(R.raw.default_vertex),
                GlUtil.readShaderFromRaw(R.raw.screen_fragment)
        );
    }

    @Override
    protected void onProgramCreated() {
        // Attribute slots go into the inherited slotB and slotC fields and the sampler location
        // into textureLocation, so they are looked up once the program exists.
        slotB = GLES20.glGetAttribLocation(programId, "aPosition");
        slotC = GLES20.glGetAttribLocation(programId, "aTexCoord");
        textureLocation = GLES20.glGetUniformLocation(programId, "sTexture");
    }

    public void drawTexture(int textureId) {
        // Clears to transparent black so areas outside the mesh triangles come out empty.
        GLES20.glClearColor(0, 0, 0, 0);
        GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT);
        GLES20.glUseProgram(programId);

        GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, textureId);
        // The sampler is pointed at unit 0, matching the texture bound just above.
        GLES20.glUniform1i(textureLocation, 0);

        // The position is reset to 0 after put so GL reads from the first element.
        vertexCoords.put(vertexCoordArray).position(0);
        GLES20.glEnableVertexAttribArray(slotB);
        GLES20.glVertexAttribPointer(slotB, 2, GLES20.GL_FLOAT, false, 0, vertexCoords);

        textureCoords.put(textureCoordArray).position(0);
        GLES20.glEnableVertexAttribArray(slotC);
        GLES20.glVertexAttribPointer(slotC, 2, GLES20.GL_FLOAT, false, 0, textureCoords);

        indexBuffer.clear();
        indexBuffer.put(indexArray);
        indexBuffer.position(0);
        // The index count comes from the array, so a mesh of 300 triangles draws 900 indices.
        GLES20.glDrawElements(GLES20.GL_TRIANGLES, indexArray.length, GLES20.GL_UNSIGNED_SHORT, indexBuffer);
        GLES20.glDisableVertexAttribArray(slotB);
        GLES20.glDisableVertexAttribArray(slotC);
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, 0);
        GLES20.glUseProgram(0);
    }

    public void setTextureCoordArray(float[] textureCoordArray) {
        // An array of equal length reuses the existing buffer, since drawTexture overwrites it
        // from the start on every call.
        if (textureCoordArray != null && textureCoordArray.length != this.textureCoordArray.length) {
            this.textureCoords = ByteBuffer.allocateDirect(textureCoordArray.length * 4).order(ByteOrder.nativeOrder()).asFloatBuffer();
        }
        this.textureCoordArray = textureCoordArray;
    }

    public void setVertexCoordArray(float[] vertexCoordArray) {
        if (vertexCoordArray != null && vertexCoordArray.length != this.vertexCoordArray.length) {
            this.vertexCoords = ByteBuffer.allocateDirect(vertexCoordArray.length * 4).order(ByteOrder.nativeOrder()).asFloatBuffer();
        }
        this.vertexCoordArray = vertexCoordArray;
    }

    public void setIndexArray(short[] indexArray) {
        if (indexArray != null && indexArray.length != this.indexArray.length) {
            this.indexBuffer = ByteBuffer.allocateDirect(indexArray.length * 2).order(ByteOrder.nativeOrder()).asShortBuffer();
        }
        this.indexArray = indexArray;
    }
}
