package app.gl6;

import android.opengl.GLES20;

import java.nio.FloatBuffer;

/**
 * Draws a 2D texture as a quad into the current framebuffer. A null matrix means identity; null
 * texture or vertex coordinates mean the full quad.
 */
public class GlRenderer {

    private static final String VERTEX_SHADER =
            "attribute vec4 position;\n" +
            "attribute vec4 inputTextureCoordinate;\n" +
            "uniform mat4 vertexMatrix;\n" +
            "uniform mat4 textureMatrix;\n" +
            "varying vec2 textureCoordinate;\n" +
            "void main() {\n" +
            "    gl_Position = vertexMatrix * position;\n" +
            "    textureCoordinate = (textureMatrix * inputTextureCoordinate).xy;\n" +
            "}";

    private static final String FRAGMENT_SHADER =
            "precision mediump float;\n" +
            "varying vec2 textureCoordinate;\n" +
            "uniform sampler2D inputImageTexture;\n" +
            "void main() {\n" +
            "    gl_FragColor = texture2D(inputImageTexture, textureCoordinate);\n" +
            "}";

    private static final float[] VERTEX_COORDS = {-1.0f, -1.0f, 1.0f, -1.0f, -1.0f, 1.0f, 1.0f, 1.0f};
    private static final float[] TEXTURE_COORDS = {0.0f, 0.0f, 1.0f, 0.0f, 0.0f, 1.0f, 1.0f, 1.0f};

    private int program;
    private final int positionAttrib;
    private final int texCoordAttrib;
    private final int vertexMatrixUniform;
    private final int textureMatrixUniform;
    private final int textureUniform;
    private final FloatBuffer vertexBuffer;
    private final FloatBuffer texBuffer;

    /** Must be made on a thread with a current GL context. */
    public GlRenderer() {
        program = GlUtil.createProgram(VERTEX_SHADER, FRAGMENT_SHADER);
        positionAttrib = GLES20.glGetAttribLocation(program, "position");
        texCoordAttrib = GLES20.glGetAttribLocation(program, "inputTextureCoordinate");
        vertexMatrixUniform = GLES20.glGetUniformLocation(program, "vertexMatrix");
        textureMatrixUniform = GLES20.glGetUniformLocation(program, "textureMatrix");
        textureUniform = GLES20.glGetUniformLocation(program, "inputImageTexture");
        vertexBuffer = GlUtil.createFloatBuffer(VERTEX_COORDS);
        texBuffer = GlUtil.createFloatBuffer(TEXTURE_COORDS);
    }

    public void draw(float[] textureMatrix, float[] vertexMatrix, int textureId) {
        draw(textureMatrix, vertexMatrix, null, null, textureId);
    }

    public void render(float[] textureMatrix, float[] vertexMatrix, int textureId) {
        draw(textureMatrix, vertexMatrix, null, null, textureId);
    }

    public void drawTexture(float[] textureMatrix, float[] vertexMatrix, int textureId) {
        draw(textureMatrix, vertexMatrix, null, null, textureId);
    }

    public void render(float[] textureMatrix, float[] vertexMatrix, float[] texCoords, float[] vertexCoords, int textureId) {
        draw(textureMatrix, vertexMatrix, texCoords, vertexCoords, textureId);
    }

    /** Coordinates are 4 points (8 floats) in strip order: bottom-left, bottom-right, top-left, top-right. */
    public void draw(float[] textureMatrix, float[] vertexMatrix, float[] texCoords, float[] vertexCoords, int textureId) {
        if (program <= 0) {
            return;
        }
        GLES20.glUseProgram(program);
        GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, textureId);
        GLES20.glUniform1i(textureUniform, 0);
        GLES20.glUniformMatrix4fv(vertexMatrixUniform, 1, false, vertexMatrix == null ? GlUtil.IDENTITY_MATRIX : vertexMatrix, 0);
        GLES20.glUniformMatrix4fv(textureMatrixUniform, 1, false, textureMatrix == null ? GlUtil.IDENTITY_MATRIX : textureMatrix, 0);

        vertexBuffer.clear();
        vertexBuffer.put(vertexCoords == null ? VERTEX_COORDS : vertexCoords, 0, 8).position(0);
        texBuffer.clear();
        texBuffer.put(texCoords == null ? TEXTURE_COORDS : texCoords, 0, 8).position(0);

        GLES20.glEnableVertexAttribArray(positionAttrib);
        GLES20.glVertexAttribPointer(positionAttrib, 2, GLES20.GL_FLOAT, false, 8, vertexBuffer);
        GLES20.glEnableVertexAttribArray(texCoordAttrib);
        GLES20.glVertexAttribPointer(texCoordAttrib, 2, GLES20.GL_FLOAT, false, 8, texBuffer);

        GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, 4);

        GLES20.glDisableVertexAttribArray(positionAttrib);
        GLES20.glDisableVertexAttribArray(texCoordAttrib);
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, 0);
        GLES20.glUseProgram(0);
        GlUtil.checkGlError("GlRenderer draw");
    }

    public void release() {
        if (program > 0) {
            GLES20.glDeleteProgram(program);
        }
        program = 0;
    }
}
