package app.gl7;

import android.opengl.GLES20;

import app.gl6.GlUtil;

/**
 * GlProgram
 *
 * 作用：
 * - 封装 GPUProgram 相关逻辑
 *
 * - 负责：
 *   1. 持有 programId
 *   2. shader 编译
 *   3. program 链接
 *   4. GL 资源释放
 *
 * - 不负责：
 *   1. 绘制逻辑
 *   2. uniform 业务含义
 *   3. 参数计算
 */
public abstract class GlProgram {

    /** OpenGL program id */
    protected int programId = 0;

    /**
     * Named by a single letter; their use is up to subclasses.
     */
    protected int slotB;
    protected int slotC;

    protected GlProgram() {
            }

    // ================= program 管理 =================

    private void compileIfNeeded(
            String vertexShader,
            String fragmentShader
    ) {
        // A non-zero id means the program was already built; repeated init calls keep it and only
        // rerun onProgramCreated.
        if (programId == 0) {
            programId = GlUtil.createProgram(
                    vertexShader,
                    fragmentShader
            );
        }
    }

    protected final void init(
            String vertexShader,
            String fragmentShader
    ) {
        compileIfNeeded(
                vertexShader,
                fragmentShader
        );
        // Called even when compilation was skipped, so subclasses must tolerate running more than
        // once.
        onProgramCreated();
    }

    protected abstract void onProgramCreated();

    public void release() {
        // Resetting to 0 lets a later init build a fresh program.
        GLES20.glDeleteProgram(programId);
        programId = 0;
    }

}
