/*
 * Blurs a GL texture in three offscreen passes. It first copies the texture into a framebuffer
 * shrunk by scale, then blurs that copy vertically into a full-size framebuffer, then blurs that
 * horizontally into a second full-size framebuffer, which it returns. Framebuffers come from, and
 * go back to, the RenderContext given to setFramebufferPool, so that must be set before blur runs.
 * setScale should also run first, because it is the only writer of scale and of both filters'
 * strides.
 */
package app.teldetec;

import android.opengl.GLES20;

import app.gl.ShowFilter2;
import app.gl4.RenderContext;
import app.gl4.Texture;

public class BlurPipeline {

    private RenderContext framebufferPool;

    private FastBlurVerticalFilter verticalBlur;
    private FastBlurHorizontalFilter horizontalBlur;
    private ShowFilter2 copyFilter;
    private float scale;

    public BlurPipeline() {
        if (verticalBlur == null) {
            verticalBlur = new FastBlurVerticalFilter();
        }
        if (horizontalBlur == null) {
            horizontalBlur = new FastBlurHorizontalFilter();
        }
        if (copyFilter == null) {
            copyFilter = new ShowFilter2();
        }
    }

    public Texture blur(Texture texture, int width, int height) {
        // With scale 2 and a 1080x1920 input this pass renders into a 540x960 target; the int cast
        // truncates, so a width of 1081 also gives 540.
        Texture fbMinR = framebufferPool.obtainCompact((int) ((float) width / scale), (int) ((float) height / scale));
        framebufferPool.bindTarget(fbMinR);
        GLES20.glClearColor(0, 0, 0, 0);
        GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT);
        copyFilter.draw(texture.getId(), null, null);
        framebufferPool.unbind();
        Texture fbV = framebufferPool.obtainCompact(width, height);
        framebufferPool.bindTarget(fbV);
        GLES20.glClearColor(0, 0, 0, 0);
        GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT);
        verticalBlur.setSize(width, height);
        verticalBlur.renderTexture(fbMinR.getId());
        framebufferPool.unbind();
        // The shrunk copy goes back to the pool only after the vertical pass has sampled it.
        framebufferPool.recycle(fbMinR);
        Texture fbH = framebufferPool.obtainCompact(width, height);
        framebufferPool.bindTarget(fbH);
        horizontalBlur.setSize(width, height);
        horizontalBlur.renderTexture(fbV.getId());
        framebufferPool.unbind();
        // fbV is returned only after the horizontal pass has read it; fbH is not recycled here, so
        // releasing it is left to the caller.
        framebufferPool.recycle(fbV);
        return fbH;
    }

    /**
     * Each filter is nulled after release, so a second call skips it; blur must not run
     * afterwards.
     */
    public void release() {
        if (copyFilter != null) {
            copyFilter.release();
            copyFilter = null;
        }
        if (verticalBlur != null) {
            verticalBlur.releaseProgram();
            verticalBlur = null;
        }
        if (horizontalBlur != null) {
            horizontalBlur.releaseProgram();
            horizontalBlur = null;
        }
    }

    public void setFramebufferPool(RenderContext bufferPool) {
        framebufferPool = bufferPool;
    }

    /**
     * Values below 1 become 1, so 0.5 gives 1 and the shrunk target is never larger than the
     * input; stride updates skip filters already released.
     */
    public void setScale(float scale) {
        this.scale = Math.max(scale, 1f);
        if (verticalBlur != null) {
            verticalBlur.setStride(this.scale);
        }
        if (horizontalBlur != null) {
            horizontalBlur.setStride(this.scale);
        }
    }
}
