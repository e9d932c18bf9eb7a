/*
 * Draws a texture through a triangle mesh in one indexed draw. draw builds the shader program on
 * its first call and clears the target to transparent black. It then has the subclass fill the
 * position, texture-coordinate and index buffers, points the two attributes at them and draws the
 * triangles. The vertex shader maps mesh positions from 0..1 to clip space -1..1, so 0.25 lands at
 * -0.5 and 1.0 at the right or top edge. release deletes the program, and a later draw builds it
 * again. Both calls need a current GL context.
 */
package app.face3;

import android.opengl.GLES20;

import java.nio.FloatBuffer;
import java.nio.IntBuffer;

import app.gl4.ShaderProgram;

/**
 * Draws a texture through a triangle mesh that subclasses build in prepareBuffers(): texCoordBuffer
 * holds the undeformed points, positionBuffer the warped ones, both as (x, y) pairs in 0..1.
 */
public abstract class BaseGlFilter {
    private static final String VERTEX_SHADER = "attribute vec4 position;\n" +
            "attribute vec4 inputTextureCoordinate;\n" +
            "varying vec2 textureCoordinate;\n" +
            "void main() {\n" +
            "    gl_Position = vec4(position.xy * 2.0 - 1.0, 0.0, 1.0);\n" +
            "    textureCoordinate = inputTextureCoordinate.xy;\n" +
            "}";
    private static final String FRAGMENT_SHADER = "varying highp vec2 textureCoordinate;\n" +
            "uniform sampler2D inputImageTexture;\n" +
            "void main() {\n" +
            "    gl_FragColor = texture2D(inputImageTexture, textureCoordinate);\n" +
            "}\n";

    protected FloatBuffer positionBuffer;
    protected FloatBuffer texCoordBuffer;
    protected IntBuffer indexBuffer;
    private ShaderProgram program;

    protected abstract void prepareBuffers();

    /** Draws texId warped by the mesh into the bound target. */
    public void draw(int texId) {
        if (program == null) {
            program = new ShaderProgram(VERTEX_SHADER, FRAGMENT_SHADER);
        }
        program.use();
        GLES20.glClearColor(0f, 0f, 0f, 0f);
        GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT);
        program.setTextureId("inputImageTexture", 0, texId);
        // prepareBuffers runs on every draw before any buffer is read, so a subclass can rebuild
        // the mesh each frame. All three buffers must be set when it returns.
        prepareBuffers();
        int position = program.attribLocation("position");
        // A client-side buffer is read from its current position, so each buffer is rewound before
        // it is handed to GL.
        positionBuffer.position(0);
        GLES20.glVertexAttribPointer(position, 2, GLES20.GL_FLOAT, false, 0, positionBuffer);
        GLES20.glEnableVertexAttribArray(position);
        int textureCoords = program.attribLocation("inputTextureCoordinate");
        texCoordBuffer.position(0);
        GLES20.glVertexAttribPointer(textureCoords, 2, GLES20.GL_FLOAT, false, 0, texCoordBuffer);
        GLES20.glEnableVertexAttribArray(textureCoords);
        indexBuffer.position(0);
        // Every index up to the buffer's capacity is drawn as an unsigned int, three to a
        // triangle, so a buffer of 6 indices draws 2 triangles.
        GLES20.glDrawElements(GLES20.GL_TRIANGLES, indexBuffer.capacity(), GLES20.GL_UNSIGNED_INT, indexBuffer);
        GLES20.glDisableVertexAttribArray(position);
        GLES20.glDisableVertexAttribArray(textureCoords);
    }

    public void release() {
        if (program != null) {
            program.delete();
            program = null;
        }
    }
}
