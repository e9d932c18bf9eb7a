/*
 * Base for full-screen GL filters. The constructor either takes shader source directly or loads
 * both files from assets under a fixed prefix. initGl then builds a full-screen quad and two
 * identity matrices as float buffers, links the program once and caches the standard attribute and
 * uniform locations. Subclasses draw with those buffers and locations. While their program is in
 * use they set extra uniforms through setUniform and setTextureUniform, and they call release to
 * delete the program.
 */
package app.reshape2;

import android.opengl.GLES20;

import app.gl6.GlUtil;

import java.nio.FloatBuffer;

public abstract class GlFilter {
    /**
     * Zero means no program is linked; createProgram only links while it is zero, and release sets
     * it back to zero.
     */
    protected int program = 0;
    protected FloatBuffer vertexBuffer;
    protected FloatBuffer texCoordBuffer;
    protected FloatBuffer identityBuffer;
    protected FloatBuffer matrixBuffer;
    protected int vertexMatrixLoc;
    protected int textureMatrixLoc;
    protected int positionLoc;
    protected int aTextureCoordLoc;
    protected float[] vertexCoords;
    protected float[] vertexTexCoords;
    protected float[] identityValues;
    protected float[] matrixValues;

    /**
     * With fromString false, both arguments are asset names, so "a.glsl" is read from
     * "shader/beauty/a.glsl".
     */
    public GlFilter(String vertexShader, String fragShader, boolean fromString) {
        if (fromString) {
            initWithShaders(vertexShader, fragShader);
        } else {
            initFromAssets(vertexShader, fragShader, "shader/beauty/");
        }
    }

    private void createProgram(String vs, String fs) {
        if (this.program == 0) {
            this.program = GlUtil.createProgram(vs, fs);
        }
    }

    private void initWithShaders(String vertexShader, String fragShader) {
        initGl(vertexShader, fragShader);
    }

    /**
     * Looks the location up on every call and applies it to whichever program is current, so the
     * caller must have this program in use. An unknown type is ignored. "1f" and "1i" need a boxed
     * Float or Integer, and "2f", "3f" and "4f" need an array of at least 2, 3 or 4 floats. "1fv"
     * sends the whole array, with its length as the count.
     */
    public void setUniform(String varName, String type, Object value) {
        switch (type) {
            case "1f":
                GLES20.glUniform1f(GLES20.glGetUniformLocation(this.program, varName), ((Float) value).floatValue());
                return;
            case "2f":
                float[] fvalue2 = (float[]) value;
                GLES20.glUniform2f(GLES20.glGetUniformLocation(this.program, varName), fvalue2[0], fvalue2[1]);
                return;
            case "3f":
                float[] fvalue3 = (float[]) value;
                GLES20.glUniform3f(GLES20.glGetUniformLocation(this.program, varName), fvalue3[0], fvalue3[1], fvalue3[2]);
                return;
            case "4f":
                float[] fvalue4 = (float[]) value;
                GLES20.glUniform4f(GLES20.glGetUniformLocation(this.program, varName), fvalue4[0], fvalue4[1], fvalue4[2], fvalue4[3]);
                return;
            case "1i":
                GLES20.glUniform1i(GLES20.glGetUniformLocation(this.program, varName), ((Integer) value).intValue());
                return;
            case "1fv":
                float[] value1fv = (float[]) value;
                GLES20.glUniform1fv(GLES20.glGetUniformLocation(this.program, varName), value1fv.length, value1fv, 0);
                return;
            default:
                return;
        }
    }

    /**
     * Binds the texture on unit index and points the sampler at that unit; for example, index 1
     * selects GL_TEXTURE1 and sets the sampler to 1.
     */
    public void setTextureUniform(String varName, int textureId, int index) {
        int gLUniformTexHandler = GLES20.glGetUniformLocation(this.program, varName);
        GLES20.glActiveTexture(GLES20.GL_TEXTURE0 + index);
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, textureId);
        GLES20.glUniform1i(gLUniformTexHandler, index);
    }

    /**
     * A name that is not active in the linked shaders yields -1.
     */
    protected void fetchLocations() {
        this.vertexMatrixLoc = GLES20.glGetUniformLocation(this.program, "vertexMatrix");
        this.textureMatrixLoc = GLES20.glGetUniformLocation(this.program, "textureMatrix");
        this.positionLoc = GLES20.glGetAttribLocation(this.program, "position");
        this.aTextureCoordLoc = GLES20.glGetAttribLocation(this.program, "aTextureCoord");
    }

    protected void initFromAssets(String vertexShaderPath, String fragShaderPath, String prefixPath) {
        initWithShaders(app.gl6.GlUtil.loadShaderFromAsset(prefixPath + vertexShaderPath), app.gl6.GlUtil.loadShaderFromAsset(prefixPath + fragShaderPath));
    }

    protected void initGl(String vsSource, String fsSource) {
        // Strip order is top-left, top-right, bottom-left, bottom-right. The texture coordinates
        // follow the same order, so (-1,1) maps to (0,1) and the image is not flipped.
        this.vertexCoords = new float[]{-1.0f, 1.0f, 1.0f, 1.0f, -1.0f, -1.0f, 1.0f, -1.0f};
        this.vertexBuffer = GlUtil.createFloatBuffer(this.vertexCoords);
        this.vertexTexCoords = new float[]{0.0f, 1.0f, 1.0f, 1.0f, 0.0f, 0.0f, 1.0f, 0.0f};
        this.texCoordBuffer = GlUtil.createFloatBuffer(this.vertexTexCoords);
        this.identityValues = GlUtil.createIdentityMatrix();
        this.identityBuffer = GlUtil.createFloatBuffer(this.identityValues);
        this.matrixValues = GlUtil.createIdentityMatrix();
        this.matrixBuffer = GlUtil.createFloatBuffer(this.matrixValues);
        createProgram(vsSource, fsSource);
        fetchLocations();
    }

    public void release() {
        GLES20.glDeleteProgram(this.program);
        this.program = 0;
    }
}
