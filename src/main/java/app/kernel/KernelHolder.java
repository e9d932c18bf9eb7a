package app.kernel;

import android.opengl.GLES20;

import java.nio.FloatBuffer;
import java.util.LinkedList;

import app.gl6.GlUtil;

/**
 * One shader pass over a full-screen quad (attributes position and inputTextureCoordinate, the
 * input on sampler inputImageTexture). Uniform setters are queued and applied on the next draw,
 * after the program is in use. Without shaders it copies its input.
 */
public class KernelHolder {
    public static final String NO_FILTER_VERTEX_SHADER = "attribute vec4 position;\n"
            + "attribute vec4 inputTextureCoordinate;\n"
            + "varying vec2 textureCoordinate;\n"
            + "void main()\n{\n    gl_Position = position;\n    textureCoordinate = inputTextureCoordinate.xy;\n}";
    public static final String NO_FILTER_FRAGMENT_SHADER = "varying highp vec2 textureCoordinate;\n"
            + "uniform sampler2D inputImageTexture;\n"
            + "void main()\n{\n    gl_FragColor = texture2D(inputImageTexture, textureCoordinate);\n}";

    /**
     * Guarded by its own monitor, so setters can queue from another thread while the draw thread
     * drains the list.
     */
    private final LinkedList<Runnable> runOnDraw = new LinkedList<>();
    private final String vertexShader;
    private final String fragmentShader;
    protected int program;
    protected int attribPosition;
    protected int attribTextureCoordinate;
    protected int uniformTexture;
    protected int width;
    protected int height;
    private boolean initialized;

    public KernelHolder() {
        this(NO_FILTER_VERTEX_SHADER, NO_FILTER_FRAGMENT_SHADER);
    }

    public KernelHolder(String vertexShader, String fragmentShader) {
        this.vertexShader = vertexShader;
        this.fragmentShader = fragmentShader;
    }

    /**
     * onInit creates the program first, so onInitialized can look up subclass uniforms and queue
     * their first values.
     */
    public final void init() {
        onInit();
        onInitialized();
    }

    /**
     * Sets initialized, so a later use or onDraw does not build a second program.
     */
    public void onInit() {
        program = GlUtil.createProgram(vertexShader, fragmentShader);
        attribPosition = GLES20.glGetAttribLocation(program, "position");
        uniformTexture = GLES20.glGetUniformLocation(program, "inputImageTexture");
        attribTextureCoordinate = GLES20.glGetAttribLocation(program, "inputTextureCoordinate");
        initialized = true;
    }

    /**
     * Hook for subclasses; the program and the base locations exist by the time it runs.
     */
    public void onInitialized() {
    }

    /** Initializes on first use, then makes this program current. */
    public void use() {
        // Lazy setup means the first use must happen while a GL context is current.
        if (!initialized) init();
        GLES20.glUseProgram(program);
    }

    public final void destroy() {
        // Cleared first, so the next use or onDraw builds a fresh program.
        initialized = false;
        GLES20.glDeleteProgram(program);
        onDestroy();
    }

    public void onDestroy() {
    }

    public void onOutputSizeChanged(int width, int height) {
        this.width = width;
        this.height = height;
    }

    /**
     * Draws textureId into the bound target and returns the texture that holds the result for
     * the caller; a single pass draws in place, so that is the bound target's input id.
     */
    public int onDraw(int textureId, FloatBuffer cubeBuffer, FloatBuffer textureBuffer) {
        if (!initialized) init();
        GLES20.glUseProgram(program);
        // glUniform acts on the program in use, so queued setters can only run after glUseProgram.
        runPendingOnDrawTasks();
        cubeBuffer.position(0);
        // Two floats per vertex. Both buffers need at least four x,y pairs for the four-vertex
        // strip.
        GLES20.glVertexAttribPointer(attribPosition, 2, GLES20.GL_FLOAT, false, 0, cubeBuffer);
        GLES20.glEnableVertexAttribArray(attribPosition);
        textureBuffer.position(0);
        GLES20.glVertexAttribPointer(attribTextureCoordinate, 2, GLES20.GL_FLOAT, false, 0, textureBuffer);
        GLES20.glEnableVertexAttribArray(attribTextureCoordinate);
        // With -1, unit 0 is neither bound nor given to the sampler, so whatever is already bound
        // is drawn.
        if (textureId != -1) {
            GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
            GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, textureId);
            GLES20.glUniform1i(uniformTexture, 0);
        }
        // The hook runs after the base state is set, so subclasses can bind extra units on top of
        // it.
        onDrawPrepare();
        GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, 4);
        GLES20.glDisableVertexAttribArray(attribPosition);
        GLES20.glDisableVertexAttribArray(attribTextureCoordinate);
        // Unbinds unit 0 only when it is the active unit; onDrawPrepare overrides must leave it
        // active.
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, 0);
        // The input id comes back unchanged, because the result lives in the target the caller
        // bound.
        return textureId;
    }

    /** Runs with the program in use and the input bound, just before the quad is drawn. */
    protected void onDrawPrepare() {
    }

    protected void runPendingOnDrawTasks() {
        synchronized (runOnDraw) {
            while (!runOnDraw.isEmpty()) {
                // Each task is removed before it runs, so a task that throws is not run again on
                // the next draw.
                runOnDraw.removeFirst().run();
            }
        }
    }

    protected void runOnDraw(Runnable runnable) {
        synchronized (runOnDraw) {
            runOnDraw.addLast(runnable);
        }
    }

    public boolean isInitialized() {
        return initialized;
    }

    public int getProgram() {
        return program;
    }

    /** The same program id, under the name ShaderProgram passes use. */
    public int getProgramId() {
        return program;
    }

    public int getOutputWidth() {
        return width;
    }

    public int getOutputHeight() {
        return height;
    }

    protected void setInt(final int location, final int value) {
        runOnDraw(() -> GLES20.glUniform1i(location, value));
    }

    protected void setFloat(final int location, final float value) {
        runOnDraw(() -> GLES20.glUniform1f(location, value));
    }

    protected void setVec2(final int location, final float[] value) {
        // FloatBuffer.wrap does not copy the array, so changes made to it before the draw are what
        // gets sent.
        runOnDraw(() -> GLES20.glUniform2fv(location, 1, FloatBuffer.wrap(value)));
    }

    protected void setVec3(final int location, final float[] value) {
        runOnDraw(() -> GLES20.glUniform3fv(location, 1, FloatBuffer.wrap(value)));
    }

    protected void setVec4(final int location, final float[] value) {
        runOnDraw(() -> GLES20.glUniform4fv(location, 1, FloatBuffer.wrap(value)));
    }

    protected void setFloatArray(final int location, final float[] value) {
        // The count is value.length, so the shader's uniform array must hold at least that many
        // floats.
        runOnDraw(() -> GLES20.glUniform1fv(location, value.length, FloatBuffer.wrap(value)));
    }
}
