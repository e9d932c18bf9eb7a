/*
 * Draws a full-screen quad through a shader program built from two asset shaders, and serves as
 * the common base for the filters in this package. The constructor compiles the program and fills
 * the quad buffers. Each draw runs drawFrame, which binds the program, clears to transparent black
 * and sets the attributes. It then calls the prepareDraw hook so a subclass can add uniforms, and
 * issues one four-vertex triangle fan. Every GLES20 call needs a current GL context on the calling
 * thread, and that includes the constructor.
 */
package app.gl.filter2;

import android.opengl.GLES20;

import java.nio.Buffer;
import java.nio.FloatBuffer;
import java.util.Map;

import app.gl4.ShaderProgram;
import app.gl6.GlUtil;
import app.render5.RenderCompat;

public abstract class BaseGlFilter implements app.render5.ShaderProgram {

    /**
     * Clip-space corners as x,y pairs in fan order: top-left, top-right, bottom-right,
     * bottom-left.
     */
    public float[] vertexCoords;
    public FloatBuffer vertexBuffer;
    /**
     * Texture coordinates match vertexCoords corner by corner; the top-left corner reads (0,1), so
     * texture row v=1 lands at the top of the output.
     */
    public float[] texCoords;
    public FloatBuffer texCoordBuffer;
    /**
     * Treated as one 4x4 matrix and uploaded only when the shader declares textureMatrix.
     */
    public FloatBuffer matrixBuffer;

    protected ShaderProgram program;

    public BaseGlFilter(String vertexShader, String fsh) {
        // Both shader names are resolved under the hair/smooth/ asset folder.
        String vs = GlUtil.loadShaderFromAsset("hair/smooth/" + vertexShader);
        String fs = GlUtil.loadShaderFromAsset("hair/smooth/" + fsh);

        app.gl6.GlUtil.checkGlError(this.getClass().getSimpleName() + "before");
        program = new ShaderProgram(vs, fs);
        app.gl6.GlUtil.checkGlError(this.getClass().getSimpleName());

        initBuffers();
    }

    /**
     * Each array holds four vertices of two floats, so 32 bytes / 4 bytes per float = 8 entries.
     */
    private void initBuffers() {
        vertexCoords = new float[32 / 4];
        vertexCoords[0] = -1.0f;
        vertexCoords[1] = 1.0f;
        vertexCoords[2] = 1.0f;
        vertexCoords[3] = 1.0f;
        vertexCoords[4] = 1.0f;
        vertexCoords[5] = -1.0f;
        vertexCoords[6] = -1.0f;
        vertexCoords[7] = -1.0f;
        vertexBuffer = GlUtil.createFloatBuffer(vertexCoords);

        texCoords = new float[32 / 4];
        texCoords[0] = 0.0f;
        texCoords[1] = 1.0f;
        texCoords[2] = 1.0f;
        texCoords[3] = 1.0f;
        texCoords[4] = 1.0f;
        texCoords[5] = 0.0f;
        texCoords[6] = 0.0f;
        texCoords[7] = 0.0f;
        texCoordBuffer = GlUtil.createFloatBuffer(texCoords);
    }

    @Override
    public void draw(Map stringMap, int w, int h) {
        drawFrame(w, h);
    }

    @Override
    public boolean isReady() {
        return RenderCompat.isSupported(this);
    }

    @Override
    public int getProgramId() {
        return program.getProgramId();
    }

    protected void prepareDraw(int w, int h) {
    }

    protected void drawFrame(int w, int h) {
        program.use();

        GLES20.glClearColor(0f, 0f, 0f, 0f);
        GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT);

        int aPositionLoc = program.attribLocation("aPosition");
        ((Buffer) vertexBuffer).position(0);
        // The stride is 2 * 4 = 8 bytes: two 4-byte floats per vertex.
        GLES20.glVertexAttribPointer(aPositionLoc, 2, GLES20.GL_FLOAT,
                false, 2 * 4, vertexBuffer);

        int aTexCoordLoc = program.attribLocation("aTexCoord");
        FloatBuffer texCoordBuffer = GlUtil.createFloatBuffer(texCoords);
        GLES20.glVertexAttribPointer(aTexCoordLoc, 2, GLES20.GL_FLOAT, false, 2 * 4, texCoordBuffer);

        // This runs after program.use, so any uniform a subclass sets here goes to this program.
        prepareDraw(w, h);

        int textureMatrixLoc = program.uniformLocation("textureMatrix");
        if (textureMatrixLoc != -1) {
            ((Buffer) matrixBuffer).position(0);
            GLES20.glUniformMatrix4fv(textureMatrixLoc, 1, false, matrixBuffer);
        }

        // This is an optional second coordinate attribute; attribLocation returns -1 when the
        // shader does not declare it, and then it is neither fed nor enabled.
        int inputTextureCoordinate2 = program.attribLocation("inputTextureCoordinate2");
        if (inputTextureCoordinate2 != -1) {
            GLES20.glVertexAttribPointer(inputTextureCoordinate2, 2, GLES20.GL_FLOAT, false, 8, GlUtil.createFloatBuffer(texCoords));
        }

        GLES20.glEnableVertexAttribArray(aPositionLoc);
        GLES20.glEnableVertexAttribArray(aTexCoordLoc);
        if (inputTextureCoordinate2 != -1) {
            GLES20.glEnableVertexAttribArray(inputTextureCoordinate2);
        }

        // Four vertices drawn as a fan form the two triangles that cover the viewport.
        GLES20.glDrawArrays(GLES20.GL_TRIANGLE_FAN, 0, 4);

        GLES20.glDisableVertexAttribArray(aPositionLoc);
        GLES20.glDisableVertexAttribArray(aTexCoordLoc);
        if (inputTextureCoordinate2 != -1) {
            GLES20.glDisableVertexAttribArray(inputTextureCoordinate2);
        }

        // Unbinds the 2D texture on the active unit and the program, so later GL code starts with
        // neither bound.
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, 0);
        GLES20.glUseProgram(0);
    }

    @Override
    public void release() {
        program.delete();
    }
}
