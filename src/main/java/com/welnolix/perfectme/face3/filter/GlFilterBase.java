/*
 * Wraps one GL program for a textured quad pass. init compiles the two shader sources and caches
 * the attribute and uniform locations. draw binds the program, the input texture, the two matrices
 * and any subclass uniforms, then draws four triangle-strip vertices; release frees the GL
 * objects. For off-screen drawing, the frame buffer and its colour texture are made on the first
 * draw, at the size set then, and reused afterwards. Calls go init, then setSize if off-screen,
 * then draw.
 */
package com.welnolix.perfectme.face3.filter;

import android.opengl.GLES20;

import app.gl6.GlUtil;

/**
 * One GL program drawing a full-screen quad from one input texture ("inputImageTexture"). With
 * offscreen set it draws into its own frame buffer of setSize and returns that texture; otherwise
 * it draws into whatever target is bound and returns the input id. init and draw must run on the
 * GL thread; subclasses add uniforms in onInit / applyUniforms.
 */
public class GlFilterBase {
    private final String vertexShader;
    private final String fragmentShader;
    protected boolean offscreen;
    protected boolean flipY;
    /**
     * Stays -1 until init runs, and returns to -1 after release; draw assumes init has run.
     */
    protected int program = -1;
    protected int width;
    protected int height;
    private int positionLocation;
    private int texCoordLocation;
    private int textureLocation;
    private int vertexMatrixLocation;
    private int textureMatrixLocation;
    /**
     * Both stay -1 until the first off-screen draw creates them in bindOwnTarget. release resets
     * them to -1, so the next off-screen draw creates them again.
     */
    private int frameBuffer = -1;
    private int outputTexture = -1;

    public GlFilterBase(String vertexShader, String fragmentShader, boolean offscreen) {
        this.vertexShader = vertexShader;
        this.fragmentShader = fragmentShader;
        this.offscreen = offscreen;
    }

    public void init() {
        program = GlUtil.createProgram(vertexShader, fragmentShader);
        onInit();
    }

    /**
     * A subclass that overrides this must call this version, because draw uses every location set
     * here. A name missing from the shaders gives -1.
     */
    public void onInit() {
        positionLocation = GLES20.glGetAttribLocation(program, "position");
        texCoordLocation = GLES20.glGetAttribLocation(program, "inputTextureCoordinate");
        textureLocation = GLES20.glGetUniformLocation(program, "inputImageTexture");
        vertexMatrixLocation = GLES20.glGetUniformLocation(program, "vertexMatrix");
        textureMatrixLocation = GLES20.glGetUniformLocation(program, "textureMatrix");
    }

    protected void applyUniforms() {
    }

    public void setSize(int width, int height) {
        this.width = width;
        this.height = height;
    }

    public int draw(int textureId, float[] vertexMatrix, float[] textureMatrix) {
        if (offscreen) {
            bindOwnTarget();
        }
        GLES20.glUseProgram(program);
        GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, textureId);
        // The sampler reads texture unit 0, which was just made active and bound to the input.
        GLES20.glUniform1i(textureLocation, 0);
        GLES20.glUniformMatrix4fv(vertexMatrixLocation, 1, false, vertexMatrix, 0);
        GLES20.glUniformMatrix4fv(textureMatrixLocation, 1, false, textureMatrix, 0);
        // Runs with the program in use and after the shared uniforms, so a subclass can add its
        // own uniforms or replace these.
        applyUniforms();
        GLES20.glEnableVertexAttribArray(positionLocation);
        GLES20.glVertexAttribPointer(positionLocation, 2, GLES20.GL_FLOAT, false, 0, GlUtil.quadVertexBuffer);
        GLES20.glEnableVertexAttribArray(texCoordLocation);
        GLES20.glVertexAttribPointer(texCoordLocation, 2, GLES20.GL_FLOAT, false, 0,
                flipY ? GlUtil.TEX_BUFFER_FLIPPED : GlUtil.quadTextureBuffer);
        GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, 4);
        GLES20.glDisableVertexAttribArray(positionLocation);
        GLES20.glDisableVertexAttribArray(texCoordLocation);
        if (!offscreen) {
            return textureId;
        }
        // Off-screen output returns to the default frame buffer (0), not to whatever was bound
        // before the draw.
        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, 0);
        return outputTexture;
    }

    private void bindOwnTarget() {
        if (frameBuffer == -1) {
            int[] ids = new int[1];
            GLES20.glGenFramebuffers(1, ids, 0);
            frameBuffer = ids[0];
            outputTexture = GlUtil.createTexture(false);
            GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, outputTexture);
            // Allocates an empty RGBA texture at the current width and height. A later setSize
            // changes only the viewport below, not this texture.
            GLES20.glTexImage2D(GLES20.GL_TEXTURE_2D, 0, GLES20.GL_RGBA, width, height, 0, GLES20.GL_RGBA, GLES20.GL_UNSIGNED_BYTE, null);
            GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, frameBuffer);
            GLES20.glFramebufferTexture2D(GLES20.GL_FRAMEBUFFER, GLES20.GL_COLOR_ATTACHMENT0, GLES20.GL_TEXTURE_2D, outputTexture, 0);
        }
        // Bound on every call, because only the first call goes through the creation branch.
        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, frameBuffer);
        GLES20.glViewport(0, 0, width, height);
    }

    public void release() {
        if (program != -1) {
            GLES20.glDeleteProgram(program);
            program = -1;
        }
        if (frameBuffer != -1) {
            GLES20.glDeleteFramebuffers(1, new int[]{frameBuffer}, 0);
            GlUtil.deleteTexture(outputTexture);
            frameBuffer = -1;
            outputTexture = -1;
        }
    }
}
