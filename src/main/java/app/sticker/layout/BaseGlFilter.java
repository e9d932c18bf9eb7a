/*
 * Common base for OpenGL ES 2.0 filters that draw one textured quad. A constructor takes either
 * raw shader sources or asset paths, and initBuffers then builds the quad's vertex and texture
 * coordinates and identity matrices and compiles the program once. Subclasses make the program
 * current, bind textures and uniforms through the cached-location helpers, then call draw. draw
 * sets up the vertex attributes, renders a four-vertex triangle fan and leaves no program in use,
 * so each pass must call glUseProgram again before setting uniforms.
 */
package app.sticker.layout;

import android.opengl.GLES20;

import app.gl6.GlUtil;

import java.nio.FloatBuffer;
import java.util.HashMap;
import java.util.Map;

public abstract class BaseGlFilter {
    /**
     * Holds the clip-space corners from vertexCoords; setVertexCoords overwrites it in place.
     */
    public FloatBuffer vertexBuffer;
    public float[] vertexCoords;
    public FloatBuffer textureBuffer;
    /**
     * Maps the top-left vertex to (0,1) and the bottom-left to (0,0), pairing vertices with
     * texture corners in the same fan order.
     */
    public float[] textureCoords;
    public FloatBuffer matrixBuffer;
    public float[] matrix;
    public FloatBuffer textureMatrixBuffer;
    public float[] textureMatrix;
    public int program = 0;
    /**
     * One map serves both attribute and uniform names, keyed by name only. Negative locations are
     * never stored, so a name the shader lacks is queried again on every call.
     */
    private Map locationCache = new HashMap();

    protected static String readShaderAsset(String path, String name) {
        return GlUtil.loadShaderFromAsset(path + name);
    }

    /**
     * The type string picks the GL call. "1f" needs a boxed Float and "1i" a boxed Integer, or the
     * cast throws ClassCastException. The array types read only the first 2, 3 or 4 elements,
     * except "1fv", which sends the whole array. An unknown type sets nothing.
     */
    public void setUniform(String name, String type, Object value) {
        switch (type) {
            case "fv4m":
                GLES20.glUniformMatrix4fv(getUniformLocation(name), 1, false, (float[]) value, 0);
                break;
            case "3f": {
                int location = getUniformLocation(name);
                float[] values = (float[]) value;
                GLES20.glUniform3f(location, values[0], values[1], values[2]);
                break;
            }
            case "4f": {
                int location = getUniformLocation(name);
                float[] values = (float[]) value;
                GLES20.glUniform4f(location, values[0], values[1], values[2], values[3]);
                break;
            }
            case "1f": {
                int location = getUniformLocation(name);
                float values = (float) value;
                GLES20.glUniform1f(location, values);
                break;
            }
            case "1i": {
                int location = getUniformLocation(name);
                int values = (int) value;
                GLES20.glUniform1i(location, values);
                break;
            }
            case "1fv": {
                int location = getUniformLocation(name);
                float[] values = (float[]) value;
                GLES20.glUniform1fv(location, values.length, values, 0);
                break;
            }
            case "2f": {
                int location = getUniformLocation(name);
                float[] values = (float[]) value;
                GLES20.glUniform2f(location, values[0], values[1]);
                break;
            }
        }
    }

    /**
     * The program must already be current, because bindTextureUnit sets the sampler uniform with
     * glUniform1i.
     */
    public void bindTexture(String name, int textureId, int unit) {
        int location = getUniformLocation(name);
        bindTextureUnit(location, textureId, unit);
    }

    public final int getAttribLocation(String name) {
        if (this.locationCache.containsKey(name)) {
            return (Integer) this.locationCache.get(name);
        } else {
            // glGetAttribLocation returns -1 for a name the linked program does not have; that
            // value is returned but not cached.
            int location = GLES20.glGetAttribLocation(this.program, name);
            if (location >= 0) {
                this.locationCache.put(name, location);
            }

            return location;
        }
    }

    public final int getUniformLocation(String name) {
        if (this.locationCache.containsKey(name)) {
            return (Integer) this.locationCache.get(name);
        } else {
            int location = GLES20.glGetUniformLocation(this.program, name);
            if (location >= 0) {
                this.locationCache.put(name, location);
            }

            return location;
        }
    }

    public void createProgram(String vertex, String fragment) {
        // Compiles only while program is 0, so repeated initialisation keeps the first program.
        // After release resets it to 0, a later call builds a new one.
        if (this.program == 0) {
            this.program = GlUtil.createProgram(vertex, fragment);
        }
    }

    public void initShaders(String vertex, String fragment) {
        this.initBuffers(vertex, fragment);
    }

    protected void initFromAssets(String vertexAsset, String fragmentAsset) {
        String vertex = GlUtil.loadShaderFromAsset(vertexAsset);
        String fragment = GlUtil.loadShaderFromAsset(fragmentAsset);
        this.initShaders(vertex, fragment);
    }

    /**
     * Subclasses override this hook. It runs from the constructor, so an override executes before
     * the subclass's own field initialisers.
     */
    protected void initBuffers(String vertex, String fragment) {
        this.vertexCoords = new float[]{-1.0F, 1.0F, 1.0F, 1.0F, 1.0F, -1.0F, -1.0F, -1.0F};
        this.vertexBuffer = GlUtil.createFloatBuffer(this.vertexCoords);
        this.textureCoords = new float[]{0.0F, 1.0F, 1.0F, 1.0F, 1.0F, 0.0F, 0.0F, 0.0F};
        this.textureBuffer = GlUtil.createFloatBuffer(this.textureCoords);
        this.matrix = GlUtil.createIdentityMatrix();
        this.matrixBuffer = GlUtil.createFloatBuffer(this.matrix);
        this.textureMatrix = GlUtil.createIdentityMatrix();
        this.textureMatrixBuffer = GlUtil.createFloatBuffer(this.textureMatrix);
        this.createProgram(vertex, fragment);
    }

    public void draw() {
        this.drawFrame(true, false);
    }

    /**
     * GL_ONE/GL_ONE_MINUS_SRC_ALPHA blend premultiplied-alpha colour.
     */
    public void drawFrame(boolean clearScreen, boolean blending) {
        if (clearScreen) {
            GLES20.glClearColor(0.0F, 0.0F, 0.0F, 0.0F);
            GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT);
        }

        GLES20.glUseProgram(this.program);
        if (blending) {
            GLES20.glEnable(GLES20.GL_BLEND);
            GLES20.glBlendFunc(GLES20.GL_ONE, GLES20.GL_ONE_MINUS_SRC_ALPHA);
        }

        // The vertex shader must declare "position" and "inputTextureCoordinate". The texture
        // matrix and the second coordinate set are sent only when the shader declares them.
        int positionHandle = this.getAttribLocation("position");
        this.vertexBuffer.position(0);
        // Stride 8 means two floats per vertex.
        GLES20.glVertexAttribPointer(positionHandle, 2, GLES20.GL_FLOAT, false, 8, this.vertexBuffer);
        int textureCoordinateHandle = this.getAttribLocation("inputTextureCoordinate");
        // The texture coordinate buffer is rebuilt from textureCoords on every draw, so changes to
        // that array show up on the next frame.
        FloatBuffer buffer = GlUtil.createFloatBuffer(this.textureCoords);
        GLES20.glVertexAttribPointer(textureCoordinateHandle, 2, GLES20.GL_FLOAT, false, 8, buffer);
        int textureMatrixHandle = this.getUniformLocation("textureMatrix");
        if (textureMatrixHandle != -1) {
            this.textureMatrixBuffer.position(0);
            GLES20.glUniformMatrix4fv(textureMatrixHandle, 1, false, this.textureMatrixBuffer);
        }

        int textureCoordinate2Handle = this.getAttribLocation("inputTextureCoordinate2");
        if (textureCoordinate2Handle != -1) {
            buffer = GlUtil.createFloatBuffer(this.textureCoords);
            GLES20.glVertexAttribPointer(textureCoordinate2Handle, 2, GLES20.GL_FLOAT, false, 8, buffer);
        }

        GLES20.glEnableVertexAttribArray(positionHandle);
        GLES20.glEnableVertexAttribArray(textureCoordinateHandle);
        if (textureCoordinate2Handle != -1) {
            GLES20.glEnableVertexAttribArray(textureCoordinate2Handle);
        }

        // Four vertices in fan order draw the quad as two triangles sharing the first vertex.
        GLES20.glDrawArrays(GLES20.GL_TRIANGLE_FAN, 0, 4);
        GLES20.glDisableVertexAttribArray(positionHandle);
        GLES20.glDisableVertexAttribArray(textureCoordinateHandle);
        if (textureCoordinate2Handle != -1) {
            GLES20.glDisableVertexAttribArray(textureCoordinate2Handle);
        }

        // Unbinds only the texture on the currently active unit; units selected earlier keep their
        // bindings.
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, 0);
        if (blending) {
            GLES20.glDisable(GLES20.GL_BLEND);
        }

        GLES20.glUseProgram(0);
    }

    public void bindTextureUnit(int location, int textureId, int unit) {
        // Unit n selects GL_TEXTURE0 + n.
        GLES20.glActiveTexture(GLES20.GL_TEXTURE0 + unit);
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, textureId);
        GLES20.glUniform1i(location, unit);
    }

    public void setTextureMatrix(float[] matrix) {
        // Only the buffer is replaced; the textureMatrix array keeps its identity values.
        this.textureMatrixBuffer = GlUtil.createFloatBuffer(matrix);
    }

    public void setMatrix(float[] matrix) {
        this.matrixBuffer = GlUtil.createFloatBuffer(matrix);
    }

    /**
     * Writes into the existing vertexBuffer, so initBuffers must have run first, and a longer
     * array than the buffer holds makes FloatBuffer.put throw BufferOverflowException.
     */
    public void setVertexCoords(float[] coords) {
        this.vertexCoords = coords;
        this.vertexBuffer.clear();
        this.vertexBuffer.put(coords).position(0);
    }

    public void release() {
        GLES20.glDeleteProgram(this.program);
        this.program = 0;
    }

    /**
     * With rawShader true the strings are shader sources; with false they are asset paths read
     * through GlUtil.
     */
    public BaseGlFilter(String vertex, String fragment, boolean rawShader) {
        if (rawShader) {
            this.initShaders(vertex, fragment);
        } else {
            this.initFromAssets(vertex, fragment);
        }

    }

    public BaseGlFilter(String vertex, String fragment) {
        this(vertex, fragment, false);
    }

    /**
     * Builds nothing. A subclass using this constructor must call initShaders or initFromAssets
     * before drawing.
     */
    public BaseGlFilter() {
    }
}
