/*
 * Runs one GLSL program over a full-screen quad. The constructor records the two shader sources,
 * builds the quad and identity matrix buffers, and reads image sizes from the edit history. It
 * also compiles and binds the program, so it must run where a GL context is current. Callers then
 * set uniforms, attach textures and call draw. Draw unbinds the program at the end, so useProgram
 * is needed before the next round of uniforms.
 */
package app.mask;

import android.graphics.Bitmap;
import android.opengl.GLES20;

import app.gl6.FrameBuffer;
import app.gl6.GlUtil;
import com.welnolix.perfectme.data.EditHistory;

import java.nio.FloatBuffer;
import java.util.Arrays;
import java.util.List;

public abstract class BaseShaderFilter extends VertexBuffers {
    public FloatBuffer texCoordBuffer;

    public int programId = 0;
    public int inputWidth;
    public int inputHeight;
    public int outputWidth;
    public int outputHeight;
    public float[] texCoords;
    private String fragmentShader;
    /**
     * Sampler locations per texture unit: six slots starting at -1, the GL value for no location.
     * The list has a fixed size, so only set works on it.
     */
    private List textureLocations = Arrays.asList(-1, -1, -1, -1, -1, -1);
    private final String vertexShader;
    public FrameBuffer resource;


    public BaseShaderFilter(String vertexShader, String fragmentShader) {
        this.vertexShader = vertexShader;
        this.fragmentShader = fragmentShader;

        initBuffers();
    }

    private void initBuffers() {
        // Read once from the current and scaled bitmaps, both of which must exist since getWidth
        // is called on them directly; later edits do not update these fields.
        inputWidth = EditHistory.getInstance().getCurrentBitmap().getWidth();
        inputHeight = EditHistory.getInstance().getCurrentBitmap().getHeight();
        outputWidth = EditHistory.getInstance().getScaledBitmap().getWidth();
        outputHeight = EditHistory.getInstance().getScaledBitmap().getHeight();

        // x, y, z, w for top-left, bottom-left, bottom-right and top-right, so a triangle fan over
        // them fills the viewport.
        this.positionArray = new float[]{
                -1, 1, 0, 1,
                -1, -1, 0, 1,
                1, -1, 0, 1,
                1, 1, 0, 1,
        };
        positionBuffer = GlUtil.createFloatBuffer(positionArray);
        this.texCoords = new float[]{
                0.0f, 1.0f,
                0.0f, 0.0f,
                1.0f, 0.0f,
                1.0f, 1.0f
        };
        texCoordBuffer = GlUtil.createFloatBuffer(texCoords);
        vertexMatrix = GlUtil.createIdentityMatrix();
        vertexMatrixBuffer = GlUtil.createFloatBuffer(vertexMatrix);

        textureMatrix = GlUtil.createIdentityMatrix();
        textureMatrixBuffer = GlUtil.createFloatBuffer(textureMatrix);
        useProgram();
    }

    @Override
    public void release() {
        if (resource != null) {
            resource.release();
        }
        GLES20.glDeleteProgram(programId);
        programId = 0;
    }

    /**
     * Looks the location up on each call and writes to the program in use. value must be a Float
     * for 1f and an Integer for 1i, or the cast throws. 2f and 4f read the first two or four
     * entries, and an unknown type does nothing.
     */
    public void setUniform(String key, String uniformType, Object value) {
        switch (uniformType) {
            case "1f":
                int floatHandle = GLES20.glGetUniformLocation(programId, key);
                GLES20.glUniform1f(floatHandle, (float) value);
                break;
            case "1i":
                int intHandle = GLES20.glGetUniformLocation(programId, key);
                GLES20.glUniform1i(intHandle, (int) value);
                break;
            case "2f":
                int vec2Handle = GLES20.glGetUniformLocation(programId, key);
                float[] vec2Value = (float[]) value;
                GLES20.glUniform2f(vec2Handle, vec2Value[0], vec2Value[1]);
                break;
            case "4f":
                int vec4Handle = GLES20.glGetUniformLocation(programId, key);
                float[] colorValue = (float[]) value;
                GLES20.glUniform4f(vec4Handle, colorValue[0], colorValue[1], colorValue[2], colorValue[3]);
                break;
            case "1fv":
                int floatArrayHandle = GLES20.glGetUniformLocation(programId, key);
                float[] floatArrayValue = (float[]) value;
                GLES20.glUniform1fv(floatArrayHandle, floatArrayValue.length, floatArrayValue, 0);
                break;
            default:
                break;
        }
    }

    public void bindTexture(String key, int textureId, int position) {
        // Positions of six or more are skipped without effect; for example, position 2 binds
        // textureId on GL_TEXTURE2 and points the sampler at unit 2.
        if (position < textureLocations.size()) {
            textureLocations.set(position, GLES20.glGetUniformLocation(programId, key));
            GLES20.glActiveTexture(GLES20.GL_TEXTURE0 + position);
            GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, textureId);
            GLES20.glUniform1i((Integer) textureLocations.get(position), position);
            for (int i = 0; i < textureLocations.size(); i++) {
            }
        }
    }


    public void draw() {
        int vertexMatrixLoc = GLES20.glGetUniformLocation(programId, "vertexMatrix");
        vertexMatrixBuffer.position(0);
        GLES20.glUniformMatrix4fv(vertexMatrixLoc, 1, false, vertexMatrixBuffer);

        int textureMatrixLoc = GLES20.glGetUniformLocation(programId, "textureMatrix");
        textureMatrixBuffer.position(0);
        GLES20.glUniformMatrix4fv(textureMatrixLoc, 1, false, textureMatrixBuffer);

        int aPosition = GLES20.glGetAttribLocation(programId, "position");
        positionBuffer.position(0);
        // A 16-byte stride is four floats per vertex; the texture coordinates below use 8 bytes
        // for two.
        GLES20.glVertexAttribPointer(aPosition, 4, GLES20.GL_FLOAT, false, 4 * 4, positionBuffer);

        int aTextureCoord = GLES20.glGetAttribLocation(programId, "aTextureCoord");
        texCoordBuffer.position(0);
        GLES20.glVertexAttribPointer(aTextureCoord, 2, GLES20.GL_FLOAT, false, 4 * 2, texCoordBuffer);

        GLES20.glEnableVertexAttribArray(aPosition);
        GLES20.glEnableVertexAttribArray(aTextureCoord);

        GLES20.glDrawArrays(GLES20.GL_TRIANGLE_FAN, 0, 4);

        GLES20.glDisableVertexAttribArray(aPosition);
        GLES20.glDisableVertexAttribArray(aTextureCoord);
        GLES20.glUseProgram(0);
    }

    public Bitmap captureBitmap(int width, int height) {
        try {
            // Hands the origin and the given size to the read; any exception becomes null, so
            // callers must check the result.
            return GlUtil.readPixelsBitmap(0, 0, width, height);
        } catch (Exception e) {
            return null;
        }
    }


    public void useProgram() {
        // Zero means never compiled or already released, so the program is built lazily here.
        if (programId == 0) {
            programId = GlUtil.createProgram(vertexShader, fragmentShader);
        }
        GLES20.glUseProgram(programId);
    }

}
