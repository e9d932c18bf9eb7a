/*
 * Draws one textured quad through a GLES 2.0 program built from vertex and fragment shader
 * sources, and serves as the base that filters extend. init links the program and looks up the
 * position, texture-coordinate and inputImageTexture locations. drawFrame makes sure the program
 * is valid, puts it in use, runs the uniform updates queued by runOnDraw, and draws a four-vertex
 * triangle strip from the given buffers. Uniform setters only queue work, because glUniform
 * applies to the program in use on the GL thread; the queue is guarded by its own lock so other
 * threads can add to it. Subclasses hook in through onInit, onDestroy, onOutputSizeChanged and the
 * two draw hooks.
 */
package app.gpuimage.filter;

import android.opengl.GLES20;
import android.util.Log;

import java.nio.FloatBuffer;
import java.util.LinkedList;

import app.gl6.GlUtil;

public abstract class ImageFilter {

    static final String VERTEX_SHADER = "attribute vec4 position;\nattribute vec4 inputTextureCoordinate;\nvarying vec2 textureCoordinate;\n \nvoid main()\n{\n    gl_Position = position;\n   textureCoordinate = inputTextureCoordinate.xy;\n}";
    static final String FRAGMENT_SHADER = "varying highp vec2 textureCoordinate;\n \nuniform sampler2D inputImageTexture;\n \nvoid main()\n{\n     gl_FragColor = texture2D(inputImageTexture, textureCoordinate);\n}";

    protected boolean drawn;

    protected int outputWidth, outputHeight;
    private final String vertexShader;
    private final String fragmentShader;
    protected int program;

    protected int positionAttrib, texCoordAttrib;
    protected int textureUniform;

    protected float intensity = 0f;

    private final LinkedList<Runnable> pendingTasks = new LinkedList<>();

    protected int progress;

    public boolean disabled;
    protected boolean initialized;

    public ImageFilter() {
        this(VERTEX_SHADER, FRAGMENT_SHADER);
    }

    // program 无效时重新初始化，最多尝试 10 次
    protected void ensureProgram() {
        // Each retry calls init, which relinks and reassigns program. counter starts at 1, so init
        // is tried at most ten times per call.
        boolean vaild = GLES20.glIsProgram(program);
        int counter = 1;
        while (!vaild && counter <= 10) {
            init();
            vaild = GLES20.glIsProgram(program);
            counter++;
        }

    }

    public final void destroy() {

        GlUtil.checkGlError("framebuffer====== before destroy......" + getClass().getName());
        // initialized is cleared even when no live program exists, so drawFrame passes its input
        // through until init runs again. onDestroy runs only when a live program was deleted.
        initialized = false;
        if (!GLES20.glIsProgram(program)) {
            return;
        }
        GLES20.glDeleteProgram(program);
        onDestroy();
        program = 0;
        GlUtil.checkGlError("framebuffer====== after destroy......" + getClass().getName());
    }


    public int getOutputHeight() {
        return outputHeight;
    }

    public int getOutputWidth() {
        return outputWidth;
    }

    /**
     * 提供给用户调用。
     * 只是调用 {@link #onInit()} {@link #onInitialized()}
     * <p>
     * 如果想单独初始化， 重写 {@link #onInit()}
     */
    public final void init() {
        GlUtil.checkGlError("framebuffer====== before init......" + getClass().getName());
        // onInit sets initialized only when the program links, so after a failed link drawFrame
        // returns its input texture unchanged.
        onInit();
        onInitialized();
        GlUtil.checkGlError("framebuffer====== after init......" + getClass().getName());
    }


    public void onDestroy() {
    }

    public int drawFrame(int textureId, FloatBuffer vertexBuffer, FloatBuffer textureBuffer) {
        if (!initialized) {
            // Before a successful init the input texture comes back unchanged, so the filter acts
            // as a no-op.
            return textureId;
        }

        GlUtil.checkGlError("framebuffer====== before onDraw......" + getClass().getName());

        ensureProgram();
        GLES20.glUseProgram(program);
        GlUtil.checkGlError("framebuffer====== after onDraw......1" + getClass().getName());
        int currProgramId = GlUtil.getCurrentProgram();
        if (program == 0 || currProgramId == 0 || program != currProgramId) {
            Log.w("GPUImageFilter", getClass().getName() + "- programId: " + program + ", currProgramId: " + currProgramId);
        }

        // Queued uniform updates must run after glUseProgram, because glUniform writes to the
        // program currently in use.
        runPendingOnDrawTasks();

        int newProgramId = GlUtil.getCurrentProgram();
        if (program == 0 || currProgramId == 0 || program != newProgramId) {
            Log.w("GPUImageFilter", getClass().getName() + "- programId: " + program + ", currProgramId: " + currProgramId);
        }

        // A disabled filter still runs its queued tasks, so its uniforms stay current, but it
        // returns -1 instead of drawing.
        if (disabled) {
            return -1;
        }


        GlUtil.checkGlError("framebuffer====== after onDraw.....2.0" + getClass().getName());
        // glVertexAttribPointer reads client-side arrays from the buffer's current position, so
        // each buffer is rewound first. Each vertex takes two floats.
        vertexBuffer.position(0);
        GLES20.glVertexAttribPointer(positionAttrib, 2, GLES20.GL_FLOAT, false, 0, vertexBuffer);

        GlUtil.checkGlError("framebuffer====== after onDraw.....2.1" + getClass().getName());
        GLES20.glEnableVertexAttribArray(positionAttrib);
        GlUtil.checkGlError("framebuffer====== after onDraw.....2.2" + getClass().getName());
        // Texture coordinates are supplied only when the program has both the attribute and the
        // sampler active; a lookup of -1 means the name is not active.
        if (texCoordAttrib > -1) {
            if (textureUniform > -1) {
                textureBuffer.position(0);
                GLES20.glVertexAttribPointer(texCoordAttrib, 2, GLES20.GL_FLOAT, false, 0, textureBuffer);
                GLES20.glEnableVertexAttribArray(texCoordAttrib);
                // Texture id 0 skips binding, which leaves whatever texture unit 0 already holds.
                if (textureId != 0) {
                    GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
                    GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, textureId);
                    GLES20.glUniform1i(textureUniform, 0);
                }
            }
        }

        // onDrawArraysAfter runs before glDrawArrays and onDrawArraysBefore runs after it, so
        // overrides must follow this call order.
        onDrawArraysAfter();
        GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, 4);
        GLES20.glDisableVertexAttribArray(positionAttrib);
        if (texCoordAttrib > -1) {
            GLES20.glDisableVertexAttribArray(texCoordAttrib);
        }
        onDrawArraysBefore();

        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, 0);

        drawn = true;
        // Returns the input id, not a rendered texture; callers such as GaussianBlurFilter bind
        // their own framebuffer around this call and read its texture.
        return textureId;
    }

    protected void onDrawArraysBefore() {
    }

    protected void onDrawArraysAfter() {
    }

    public void onInit() {
        program = GlUtil.createProgram(vertexShader, fragmentShader);
        // A non-positive id means the program failed to link. The locations then keep their old
        // values and initialized is left unchanged.
        if (program <= 0) {
            return;
        }
        positionAttrib = GLES20.glGetAttribLocation(program, "position");
        textureUniform = GLES20.glGetUniformLocation(program, "inputImageTexture");
        texCoordAttrib = GLES20.glGetAttribLocation(program, "inputTextureCoordinate");
        initialized = true;
    }

    public void onInitialized() {
    }

    public void onOutputSizeChanged(final int width, final int height) {
        outputWidth = width;
        outputHeight = height;
    }

    protected float mapRange(int value, float min, float max) {
        // Maps progress linearly, for example 40 with min 1 and max 10 gives 40*9/100 + 1 = 4.6.
        // Values outside 0 to 100 are not clamped.
        return value * (max - min) / 100f + min;
    }

    //添加任务
    public void runOnDraw(final Runnable runnable) {
        // A null task is logged and dropped, so the drain loop never runs a null.
        if (runnable == null) {
            Log.w("GPUImageFilter", "runnable: " + runnable);
            return;
        }
        synchronized (pendingTasks) {
            pendingTasks.addLast(runnable);
        }
    }

    /**
     * 执行所有排队的任务，任务抛出异常时停止
     *
     * @return 执行前队列是否为空
     */
    public boolean runPendingOnDrawTasks() {
        // Drains while holding the pendingTasks lock, so tasks added from another thread wait
        // until the loop ends.
        synchronized (pendingTasks) {
            boolean empty = pendingTasks.isEmpty();
            // The lock is reentrant and emptiness is checked on every turn, so tasks that queue
            // more tasks from inside run in this same loop.
            while (!pendingTasks.isEmpty()) {
                try {
                    // A failing task has already been removed, so after the break only the tasks
                    // behind it stay queued for the next draw.
                    Runnable first = pendingTasks.removeFirst();
                    first.run();
                } catch (Exception e) {
                    break;
                }
            }
            // Reports whether the queue was empty on entry, not whether every task ran.
            return empty;
        }
    }

    public void setFloat(final int location, final float floatValue) {
        runOnDraw(new Runnable() {
            @Override
            public void run() {
                GLES20.glUniform1f(location, floatValue);
            }
        });
    }

    public void setFloatVec2(final int location, final float[] arrayValue) {
        runOnDraw(new Runnable() {
            @Override
            public void run() {
                // The array is wrapped only when the task runs, so any change made to it before
                // the draw is what gets uploaded.
                GLES20.glUniform2fv(location, 1, FloatBuffer.wrap(arrayValue));
            }
        });
    }

    public void setProgress(int newProgress) {
        progress = newProgress;
    }

    public ImageFilter(String vertexShader, String fragmentShader) {
        this.vertexShader = vertexShader;
        this.fragmentShader = fragmentShader;
        // Filters built with this constructor, including the no-argument one, start disabled and
        // draw nothing until disabled is cleared.
        disabled = true;
    }

    public ImageFilter(String vertexShader, String fragmentShader, boolean open) {
        this.vertexShader = vertexShader;
        this.fragmentShader = fragmentShader;
        // disabled takes the open flag directly, so passing true starts the filter without
        // drawing.
        disabled = open;
    }
}
