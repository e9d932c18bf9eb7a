/*
 * Draws one 2D texture through indexed triangles with OpenGL ES 2.0. The default geometry is a
 * full-screen quad made of two triangles. Callers can swap in their own positions, texture
 * coordinates and indices through the setters. Each drawTexture call copies the current arrays
 * into direct buffers and draws them. The constructor compiles the program and looks up its
 * locations, so it needs a current GL context on the calling thread.
 */
package app.face3;

import android.opengl.GLES20;

import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;
import java.nio.ShortBuffer;

import app.gl.GlProgram;
import app.gl7.ShaderSource;
import app.gl6.GlUtil;

public class QuadDrawer extends GlProgram {
    protected int texCoordLoc;
    private float[] texCoords;
    private float[] vertices;
    private short[] indices;
    private FloatBuffer texCoordBuffer;
    private FloatBuffer vertexBuffer;
    private ShortBuffer indexBuffer;
    protected int positionLoc;
    private int offsetTextureLoc;
    private final String vertexShader;
    private final String fragmentShader;

    public QuadDrawer() {
        vertexShader = "attribute vec4 aPosition;\nattribute vec2 aTexCoord;\nvarying vec2 vTexCoord;\n\nvoid main() {\n    vTexCoord = vec2(aTexCoord.x, aTexCoord.y);\n    gl_PointSize = 8.0;\n    gl_Position = aPosition;\n}";
        fragmentShader = "precision highp float;\n\nvarying vec2 vTexCoord;\nuniform sampler2D sTexture;\n\nvoid main(){\n    gl_FragColor = texture2D(sTexture, vTexCoord);\n}\n";
        // Four corners ordered bottom-left, bottom-right, top-left and top-right. Texture
        // coordinate (0, 0) sits at the bottom-left corner.
        vertices = new float[]{-1.0f, -1.0f, 1.0f, -1.0f, -1.0f, 1.0f, 1.0f, 1.0f};
        texCoords = new float[]{0.0f, 0.0f, 1.0f, 0.0f, 0.0f, 1.0f, 1.0f, 1.0f};
        // Two triangles, (0,1,2) and (1,2,3), that share the diagonal and together cover the whole
        // quad.
        indices = new short[]{0, 1, 2, 1, 2, 3};
        // GL reads client-side attribute data from native memory, so the buffers are direct and in
        // native byte order. Sizes are in bytes: 4 per float and 2 per short.
        vertexBuffer = ByteBuffer.allocateDirect(vertices.length * 4).order(ByteOrder.nativeOrder()).asFloatBuffer();
        texCoordBuffer = ByteBuffer.allocateDirect(texCoords.length * 4).order(ByteOrder.nativeOrder()).asFloatBuffer();
        indexBuffer = ByteBuffer.allocateDirect(indices.length * 2).order(ByteOrder.nativeOrder()).asShortBuffer();
        program = GlUtil.createProgram(vertexShader, ShaderSource.withFloatTextureDefine(fragmentShader));
        init();
    }

    @Override
    protected void init() {
        super.init();
        positionLoc = GLES20.glGetAttribLocation(program, "aPosition");
        texCoordLoc = GLES20.glGetAttribLocation(program, "aTexCoord");
        offsetTextureLoc = GLES20.glGetUniformLocation(program, "offsetTexture");
    }

    public void drawTexture(int textureId) {
        // Every draw first clears the target to transparent black, so only this texture remains
        // afterwards.
        GLES20.glClearColor(0.0f, 0.0f, 0.0f, 0.0f);
        GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT);
        GLES20.glUseProgram(program);
        GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, textureId);
        GLES20.glUniform1i(offsetTextureLoc, 0);
        ((Buffer) vertexBuffer.put(vertices)).position(0);
        GLES20.glEnableVertexAttribArray(positionLoc);
        GLES20.glVertexAttribPointer(positionLoc, 2, GLES20.GL_FLOAT, false, 0, vertexBuffer);
        ((Buffer) texCoordBuffer.put(texCoords)).position(0);
        GLES20.glEnableVertexAttribArray(texCoordLoc);
        GLES20.glVertexAttribPointer(texCoordLoc, 2, GLES20.GL_FLOAT, false, 0, texCoordBuffer);
        ((Buffer) indexBuffer).clear();
        indexBuffer.put(indices);
        ((Buffer) indexBuffer).position(0);
        // Every index must be below vertices.length / 2, and the texture coordinate array needs at
        // least as many pairs.
        GLES20.glDrawElements(GLES20.GL_TRIANGLES, indices.length, GLES20.GL_UNSIGNED_SHORT, indexBuffer);
        GLES20.glDisableVertexAttribArray(positionLoc);
        GLES20.glDisableVertexAttribArray(texCoordLoc);
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, 0);
        GLES20.glUseProgram(0);
    }

    public void setTexCoords(float[] texCoords2) {
        // A buffer is reallocated only when the length changes. The array is kept by reference, so
        // changes the caller makes to it later appear on the next draw.
        if (texCoords2 != null && texCoords2.length != texCoords.length) {
            texCoordBuffer = ByteBuffer.allocateDirect(texCoords2.length * 4).order(ByteOrder.nativeOrder()).asFloatBuffer();
        }
        texCoords = texCoords2;
    }

    public void setVertices(float[] vertices2) {
        if (vertices2 != null && vertices2.length != vertices.length) {
            vertexBuffer = ByteBuffer.allocateDirect(vertices2.length * 4).order(ByteOrder.nativeOrder()).asFloatBuffer();
        }
        vertices = vertices2;
    }

    public void setIndices(short[] indices2) {
        // 2 bytes per short, which matches the GL_UNSIGNED_SHORT type used when drawing.
        if (indices2 != null && indices2.length != indices.length) {
            indexBuffer = ByteBuffer.allocateDirect(indices2.length * 2).order(ByteOrder.nativeOrder()).asShortBuffer();
        }
        indices = indices2;
    }
}
