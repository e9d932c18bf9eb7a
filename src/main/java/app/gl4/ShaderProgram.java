/*
 * Builds a GL program from vertex and fragment source and wraps the uniform, texture and attribute
 * calls made when drawing with it. The constructor compiles, attaches and links both shaders in
 * one pass, then checks the result. Uniform and attribute locations are looked up by name once and
 * cached per instance. glUniform calls act on the program currently in use, so use() must come
 * before the setters in each draw.
 */
package app.gl4;

import android.opengl.GLES20;

import java.nio.Buffer;
import java.util.HashMap;
import java.util.Map;

import app.gl4.Texture.TextureParams;
import app.gl6.GlUtil;
import app.util6.Assertions;
import app.util6.Logger;

public class ShaderProgram {
    private final Map uniformLocations = new HashMap();
    private final Map attribLocations = new HashMap();
    private final int programId;

    public ShaderProgram(String vertexSource, String fragmentSource) {
        this.programId = GLES20.glCreateProgram();

        int vertexShader = compileShader(GLES20.GL_VERTEX_SHADER, vertexSource);
        int fragmentShader = compileShader(GLES20.GL_FRAGMENT_SHADER, fragmentSource);

        GLES20.glAttachShader(this.programId, vertexShader);
        GLES20.glAttachShader(this.programId, fragmentShader);
        GLES20.glLinkProgram(this.programId);

        // Deleting after linking only flags the shaders; GL keeps them as long as they stay
        // attached to the program.
        GLES20.glDeleteShader(vertexShader);
        GLES20.glDeleteShader(fragmentShader);
        // Runs after linking so the info log it writes describes the link result.
        checkLink();
    }

    /**
     * Creates a shader object of the given type and compiles the source into it. The id is
     * returned to the constructor, which attaches it.
     */
    private int compileShader(int shaderType, String shaderCode) {
        int shader = GLES20.glCreateShader(shaderType);
        GLES20.glShaderSource(shader, shaderCode);
        GLES20.glCompileShader(shader);

        int[] compileStatus = new int[1];
        GLES20.glGetShaderiv(shader, GLES20.GL_COMPILE_STATUS, compileStatus, 0);

        return shader;
    }

    /**
     * Every looked-up name is cached, including names GL reports as absent (-1), so each name is
     * sent to GL at most once per program.
     */
    public int attribLocation(String attribName) {
        Integer location = (Integer) this.attribLocations.get(attribName);
        if (location != null) {
            return location.intValue();
        }
        int loc = GLES20.glGetAttribLocation(this.programId, attribName);
        this.attribLocations.put(attribName, loc);
        return loc;
    }

    public void checkLink() {
        // Asserts that the id names a program object, checks for a pending GL error, and logs the
        // program info log.
        Assertions.assertTrueMsg(GLES20.glIsProgram(this.programId), "not program");
        GlUtil.checkGlError(" ========== ");
        Logger.logDebug("GLProgram_TAG", "check: " + GLES20.glGetProgramInfoLog(this.programId));
    }

    public int getProgramId() {
        return programId;
    }

    public void delete() {
        GLES20.glDeleteProgram(this.programId);
    }

    public void setFloat(String name, float value) {
        GLES20.glUniform1f(uniformLocation(name), value);
    }

    public void setFloatArray(String name, float[] value) {
        // The count is the array length, so the whole array is uploaded starting at index 0.
        GLES20.glUniform1fv(uniformLocation(name), value.length, value, 0);
    }

    public void setInt(String name, int value) {
        GLES20.glUniform1i(uniformLocation(name), value);
    }

    public void setMatrix4(String name, int count, boolean transpose, float[] value, int offset) {
        GLES20.glUniformMatrix4fv(uniformLocation(name), count, transpose, value, offset);
    }

    /**
     * The unit index also picks the conventional sampler name, e.g. index 2 binds to
     * "inputImageTexture3" on unit 2.
     */
    public void bindTexture(int textureIndex, Texture texture) {
        setTexture(UniformNames.uniformName(textureIndex), textureIndex, texture);
    }

    public void setTextureId(String uniform, int textureIndex, int textureId) {
        // The unit index is added to GL_TEXTURE0 to select the unit, but the sampler uniform
        // receives the plain index, not the enum value.
        GLES20.glActiveTexture(textureIndex + GLES20.GL_TEXTURE0);
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, textureId);
        GLES20.glUniform1i(uniformLocation(uniform), textureIndex);
    }

    /**
     * The filter and wrap settings apply to the texture just bound on this unit and stay part of
     * that texture's state after this call.
     */
    public void setTextureWithParams(String uniform, int textureIndex, int sampler, TextureParams params) {
        GLES20.glActiveTexture(GLES20.GL_TEXTURE0 + textureIndex);
        GLES20.glUniform1i(uniformLocation(uniform), textureIndex);
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, sampler);
        GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MIN_FILTER, params.minFilter);
        GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MAG_FILTER, params.magFilter);
        GLES20.glTexParameterf(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_S, (float) params.wrapS);
        GLES20.glTexParameterf(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_T, (float) params.wrapT);
    }

    public void setTexture(String uniform, int textureIndex, Texture texture) {
        // A null texture is skipped, leaving whatever was already bound on that unit.
        if (texture != null) {
            setTextureId(uniform, textureIndex, texture.getId());
        }
    }

    /**
     * Array position decides both the unit and the uniform name. A null entry still uses up its
     * index, so bindTextures(a, null, c) puts c on unit 2 as "inputImageTexture3".
     */
    public void bindTextures(Texture... textures) {
        for (int i = 0; i < textures.length; i++) {
            setTexture(UniformNames.uniformName(i), i, textures[i]);

        }
    }

    public void setVec2(String name, float value1, float value2) {
        GLES20.glUniform2f(uniformLocation(name), value1, value2);
    }

    public void setVec2Array(String name, int count, float[] values, int offset) {
        GLES20.glUniform2fv(uniformLocation(name), count, values, offset);
    }

    public void setVec3Array(String name, int count, float[] values, int offset) {
        GLES20.glUniform3fv(uniformLocation(name), count, values, offset);
    }

    public void setVec4(String name, float value1, float value2, float value3, float value4) {
        GLES20.glUniform4f(uniformLocation(name), value1, value2, value3, value4);
    }

    public void setVec4Array(String name, int count, float[] values, int offset) {
        GLES20.glUniform4fv(uniformLocation(name), count, values, offset);
    }

    /**
     * Same caching rule as attribLocation; GL ignores glUniform calls made with location -1.
     */
    public int uniformLocation(String name) {
        Integer location = (Integer) this.uniformLocations.get(name);
        if (location != null) {
            return location.intValue();
        }
        int loc = GLES20.glGetUniformLocation(this.programId, name);
        this.uniformLocations.put(name, loc);
        return loc;
    }

    public void use() {
        GLES20.glUseProgram(this.programId);
    }

    public void activeTexture(int textureIndex) {
        GLES20.glActiveTexture(textureIndex + GLES20.GL_TEXTURE0);
    }

    /**
     * Stride 0 means the buffer is tightly packed, and values are not normalized.
     */
    public void setAttribPointer(String name, int size, int type, Buffer buffer) {
        setAttribPointerFull(name, size, type, false, 0, buffer);
    }

    /**
     * Points the attribute at client-side memory in buffer and enables the array. The buffer must
     * stay valid until the draw call reads it.
     */
    public void setAttribPointerFull(String value, int size, int type, boolean normalized, int stride, Buffer buffer) {
        int index = this.attribLocation(value);
        GLES20.glVertexAttribPointer(index, size, type, normalized, stride, buffer);
        GLES20.glEnableVertexAttribArray(index);
    }
}
