/*
 * Draws a texture into the bound target at a given viewport size, passing GlUtil.CUBE_MATRIX_A to
 * texMatrix and GlUtil.CUBE_MATRIX_B to vertexMatrix. The shader multiplies positions by
 * vertexMatrix and texture coordinates by texMatrix. The constructor compiles the program and
 * looks up its attribute and uniform locations, so it needs a current GL context, and destroy
 * deletes the program. draw clears the target to transparent, then renders by index when indices
 * is set, or otherwise as a fan or a triangle list taken from vertexCoords.
 */
package app.mask;

import android.opengl.GLES20;

import app.gl6.GlUtil;

public class ShrinkFilter {
    private String fragmentSource = "" +
            "precision highp float;\n" +
            "\n" +
            "varying vec2 outTexCoord;\n" +
            "\n" +
            "uniform sampler2D texture;\n" +
            "\n" +
            "void main() {\n" +
            "    gl_FragColor = texture2D(texture, outTexCoord);\n" +
            "}";

    private String vertexSource = "" +
            "attribute vec4 position;\n" +
            " attribute vec4 texCoord;\n" +
            "\n" +
            " uniform mat4 texMatrix;\n" +
            " uniform mat4 vertexMatrix;\n" +
            "\n" +
            " varying vec2 outTexCoord;\n" +
            "\n" +
            " void main() {\n" +
            "     gl_Position = vertexMatrix * position;\n" +
            "     outTexCoord = (texMatrix * texCoord).xy;\n" +
            " }";
    /**
     * Looked up once in the constructor and reused on every draw.
     */
    private int positionLocation;
    private int vertexMatrixLocation;
    private int textureLocation;
    private int texMatrixLocation;
    private int texCoordLocation;
    public float[] vertexCoords = new float[]{
            -1.0f, 1.0f,   // top left
            -1.0f, -1.0f,   // bottom left
            1.0f, -1.0f,  // bottom right
            1.0f, 1.0f,   // top right
    };
    public float[] textureCoords = new float[]{
            0.0f, 1.0f,
            0.0f, 0.0f,
            1.0f, 0.0f,
            1.0f, 1.0f
    };
    /**
     * Null by default, so draw uses glDrawArrays unless a caller assigns indices.
     */
    public short[] indices;
    /**
     * -1 marks that no program is live; destroy resets it, so a second destroy does nothing.
     */
    protected int program = -1;

    public ShrinkFilter() {
        program = GlUtil.createProgram(vertexSource, fragmentSource);
        initLocations();
    }

    private void initLocations() {
        positionLocation = GLES20.glGetAttribLocation(program, "position");
        texCoordLocation = GLES20.glGetAttribLocation(program, "texCoord");
        vertexMatrixLocation = GLES20.glGetUniformLocation(program, "vertexMatrix");
        textureLocation = GLES20.glGetUniformLocation(program, "texture");
        texMatrixLocation = GLES20.glGetUniformLocation(program, "texMatrix");
    }

    /**
     * The viewport comes from the arguments, not the texture's size. Example: a 1000x800 texture
     * drawn with 250 and 200 fills the 250x200 region at the target's origin.
     */
    public void draw(int texId, int targetWidth, int textHeight) {
        GLES20.glViewport(0, 0, targetWidth, textHeight);
        GLES20.glClearColor(0.0f, 0.0f, 0.0f, 0.0f);
        GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT);

        GLES20.glUseProgram(program);
        // The sampler uniform is set to 0 to match texture unit 0, which is activated here.
        GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, texId);
        int textId = 0;
        GLES20.glUniform1i(textureLocation, textId);
        GLES20.glUniformMatrix4fv(texMatrixLocation, 1, false, GlUtil.CUBE_MATRIX_A, 0);
        GLES20.glUniformMatrix4fv(vertexMatrixLocation, 1, false, GlUtil.CUBE_MATRIX_B, 0);


        int coordPerVertex = 2;
        // Two floats of 4 bytes each give an 8-byte stride, used for both attributes.
        int vertexStride = coordPerVertex * 4;
        GLES20.glEnableVertexAttribArray(positionLocation);
        GLES20.glVertexAttribPointer(positionLocation, coordPerVertex, GLES20.GL_FLOAT,
                false, vertexStride, GlUtil.createFloatBuffer(vertexCoords));
        GLES20.glEnableVertexAttribArray(texCoordLocation);
        // texCoord is declared vec4 in the shader. With 2 components supplied, GL fills z with 0
        // and w with 1, so texMatrix's translation still applies.
        GLES20.glVertexAttribPointer(texCoordLocation, 2, GLES20.GL_FLOAT,
                false, vertexStride, GlUtil.createFloatBuffer(textureCoords));
        if (indices != null) {
            GLES20.glDrawElements(GLES20.GL_TRIANGLES, indices.length, GLES20.GL_UNSIGNED_SHORT, GlUtil.createShortBuffer(indices));
        } else {
            // Eight floats mean four corners, drawn as a fan of two triangles. Any other length is
            // drawn as a triangle list of length/2 vertices; for example, 12 floats give 6
            // vertices, or 2 triangles.
            GLES20.glDrawArrays(vertexCoords.length == 8 ? GLES20.GL_TRIANGLE_FAN : GLES20.GL_TRIANGLES, 0, vertexCoords.length / coordPerVertex);
        }
        GLES20.glDisableVertexAttribArray(positionLocation);
        GLES20.glDisableVertexAttribArray(texCoordLocation);

        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, 0);
        GLES20.glUseProgram(0);
        // Errors are only logged; draw returns normally, so callers get no failure signal.
        int error = GLES20.glGetError();
        if (error != GLES20.GL_NO_ERROR) {
            android.util.Log.e("ShrinkFilter", "error code=" + error);
        }
    }

    public void destroy() {
        if (program != -1) {
            GLES20.glDeleteProgram(program);
            program = -1;
        }
    }

    public void setTextureCoords(float[] textureCoords) {
        if (textureCoords == null) {
            textureCoords = GlUtil.quadTextureCoords.clone();
        }
        this.textureCoords = textureCoords;
    }

    public void setVertexCoords(float[] vertexCoords) {
        if (vertexCoords == null) {
            vertexCoords = GlUtil.quadVertices.clone();
        }
        this.vertexCoords = vertexCoords;
    }
}
