/*
 * Wraps one GLES framebuffer, remembering the previously bound framebuffer on bind so unbindTarget
 * can restore it; attachTo binds first and leaves this framebuffer bound.
 */
package app.gl4;

import android.opengl.GLES20;

public class Framebuffer {
    private final int framebufferId;
    private final int[] previousFramebuffer = {0};

    public Framebuffer() {
        int[] frameBuffers = new int[1];
        GLES20.glGenFramebuffers(1, frameBuffers, 0);
        this.framebufferId = frameBuffers[0];
    }

    public void bind() {
        int[] currentFramebuffer = new int[1];
        GLES20.glGetIntegerv(GLES20.GL_FRAMEBUFFER_BINDING, currentFramebuffer, 0);
        // Skipping the save when already bound stops a repeated bind from recording this
        // framebuffer as its own predecessor.
        if (currentFramebuffer[0] != this.framebufferId) {
            this.previousFramebuffer[0] = currentFramebuffer[0];
        }
        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, this.framebufferId);
    }

    public void attach(Texture texture) {
        attachTo(texture, GLES20.GL_COLOR_ATTACHMENT0);
    }

    public void attachTo(Texture texture, int colorAttachment) {
        bind();
        // Attaches mip level 0 of the texture.
        GLES20.glFramebufferTexture2D(GLES20.GL_FRAMEBUFFER, colorAttachment, texture.getTarget(), texture.getId(), 0);
    }

    public void delete() {
        GLES20.glDeleteFramebuffers(1, new int[]{this.framebufferId}, 0);
    }

    public void unbindTarget() {
        // Binds 0, the default framebuffer, if bind was never called.
        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, previousFramebuffer[0]);
    }

}
