/*
 * Copies one texture onto the current framebuffer with a minimal pass-through shader, optionally
 * clearing first and optionally blending with premultiplied alpha. The constructor builds the
 * program and caches the attribute and uniform locations. drawTexture uploads the caller's
 * matrices and draws a two-triangle strip. destroy deletes the program.
 */
package app.mask;

import android.opengl.GLES20;

import java.nio.FloatBuffer;

import app.gl6.GlUtil;

public class SimpleTextureDrawer {
    private int program = 0;
    /**
     * Strip order bottom-left, bottom-right, top-left, top-right, as two floats per vertex.
     */
    private float[] vertexCoords = {-1f, -1f, 1f, -1f, -1f, 1f, 1f, 1f};
    /**
     * Texture coordinates match the vertex corners one to one, so with identity matrices the
     * texture maps upright onto the full viewport.
     */
    private float[] textureCoords = {0f, 0f, 1f, 0f, 0f, 1f, 1f, 1f};
    /**
     * Clearing uses fully transparent black.
     */
    private float[] clearColor = {0f, 0f, 0f, 0f};

    private int positionLoc;
    private int texCoordLoc;
    private int texMatrixLoc;
    private int vertexMatrixLoc;
    private int textureLoc;

    private FloatBuffer vertexBuffer;
    private FloatBuffer textureBuffer;

    public SimpleTextureDrawer() {
        this.vertexBuffer = GlUtil.createFloatBuffer(this.vertexCoords);
        this.textureBuffer = GlUtil.createFloatBuffer(this.textureCoords);
        // Locations are looked up once, right after the program is built, and reused by every
        // draw.
        initProgram();
        this.positionLoc = GLES20.glGetAttribLocation(this.program, "position");
        this.texCoordLoc = GLES20.glGetAttribLocation(this.program, "texCoord");
        this.texMatrixLoc = GLES20.glGetUniformLocation(this.program, "texMatrix");
        this.vertexMatrixLoc = GLES20.glGetUniformLocation(this.program, "vertexMatrix");
        this.textureLoc = GLES20.glGetUniformLocation(this.program, "texture");
    }

    private void initProgram() {
        if (this.program == 0) {
            // texCoord is a vec4 but only two components are supplied. GL fills z with 0 and w
            // with 1, so a translation in texMatrix still applies.
            String vertexShader = 
                "attribute vec4 position;\n" +
                "attribute vec4 texCoord;\n" +
                "uniform mat4 texMatrix;\n" +
                "uniform mat4 vertexMatrix;\n" +
                "varying vec2 outTexCoord;\n" +
                "void main() {\n" +
                "    gl_Position = vertexMatrix * position;\n" +
                "    outTexCoord = (texMatrix * texCoord).xy;\n" +
                "}";
            
            String fragmentShader = 
                "precision highp float;\n" +
                "varying vec2 outTexCoord;\n" +
                "uniform sampler2D texture;\n" +
                "void main() {\n" +
                "    gl_FragColor = texture2D(texture, outTexCoord);\n" +
                "}";

            this.program = app.gl6.GlUtil.createProgram(vertexShader, fragmentShader);
        }
    }

    /**
     * Clears the target first and draws without blending.
     */
    public void draw(int textureId, float[] vertexMatrix, float[] textureMatrix) {
        drawTexture(textureId, vertexMatrix, textureMatrix, true, false);
    }

    /**
     * A null matrix stands for identity. When clear is true the whole colour buffer is wiped
     * before drawing. When blend is true, blending is enabled only for this draw.
     */
    public void drawTexture(int textureId, float[] vertexMatrix, float[] textureMatrix, boolean clear, boolean blend) {
        initProgram();
        
        // Null matrices fall back to the shared identity matrix, so callers may omit either one.
        if (textureMatrix == null) {
            textureMatrix = GlUtil.identityMatrix;
        }
        if (vertexMatrix == null) {
            vertexMatrix = GlUtil.identityMatrix;
        }
        
        // Clearing happens before the draw, so with clear true any earlier contents are replaced
        // even when blend is on.
        if (clear) {
            GLES20.glClearColor(this.clearColor[0], this.clearColor[1], this.clearColor[2], this.clearColor[3]);
            GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT);
        }
        
        GLES20.glUseProgram(this.program);
        
        // GL_ONE with GL_ONE_MINUS_SRC_ALPHA composites premultiplied source colours: a source of
        // alpha 0.25 keeps 75% of the destination.
        if (blend) {
            GLES20.glEnable(GLES20.GL_BLEND);
            GLES20.glBlendFunc(GLES20.GL_ONE, GLES20.GL_ONE_MINUS_SRC_ALPHA);
        }
        
        GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, textureId);
        GLES20.glUniform1i(this.textureLoc, 0);
        GLES20.glUniformMatrix4fv(this.texMatrixLoc, 1, false, textureMatrix, 0);
        GLES20.glUniformMatrix4fv(this.vertexMatrixLoc, 1, false, vertexMatrix, 0);
        GLES20.glEnableVertexAttribArray(this.positionLoc);
        // 8-byte stride is two floats per vertex for both arrays.
        GLES20.glVertexAttribPointer(this.positionLoc, 2, GLES20.GL_FLOAT, false, 8, this.vertexBuffer);
        GLES20.glEnableVertexAttribArray(this.texCoordLoc);
        GLES20.glVertexAttribPointer(this.texCoordLoc, 2, GLES20.GL_FLOAT, false, 8, this.textureBuffer);
        // Four strip vertices give two triangles covering the viewport.
        GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, 4);
        GLES20.glDisableVertexAttribArray(this.positionLoc);
        GLES20.glDisableVertexAttribArray(this.texCoordLoc);
        // Unbinding the texture and resetting blend and program leaves GL as it was before the
        // call, apart from the framebuffer contents.
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, 0);
        
        if (blend) {
            GLES20.glDisable(GLES20.GL_BLEND);
        }
        GLES20.glUseProgram(0);
    }

    /**
     * Deletes the program and sets the id to 0, so a later draw goes through initProgram again.
     */
    public void destroy() {
        GLES20.glDeleteProgram(this.program);
        this.program = 0;
    }
}
