/*
 * Chains child passes. onDraw renders each child in the order added into its own framebuffer
 * texture, sized by onOutputSizeChanged, and feeds that texture to the next child. It returns the
 * last texture, which this group keeps owning. onInit initializes the children, and onDestroy
 * frees the framebuffers before destroying the children.
 */
package app.kernel;

import android.opengl.GLES20;

import java.nio.FloatBuffer;
import java.util.ArrayList;
import java.util.List;

/**
 * Runs its passes in the order added, each into its own framebuffer texture sized by
 * onOutputSizeChanged, and returns the last pass's texture; the bound framebuffer is restored
 * afterwards.
 */
public class KernelRenderer extends KernelHolder {
    /**
     * There is one framebuffer and texture per entry, so a child added after sizing makes onDraw
     * reallocate all of them.
     */
    protected final List<KernelHolder> filters = new ArrayList<>();
    private int[] frameBuffers;
    private int[] frameTextures;

    public void addFilter(KernelHolder filter) {
        if (filter != null) filters.add(filter);
    }

    public List<KernelHolder> getFilters() {
        return filters;
    }

    @Override
    public void onInit() {
        super.onInit();
        for (KernelHolder filter : filters) {
            filter.init();
        }
    }

    @Override
    public void onDestroy() {
        releaseFrameBuffers();
        for (KernelHolder filter : filters) {
            filter.destroy();
        }
        super.onDestroy();
    }

    @Override
    public void onOutputSizeChanged(int width, int height) {
        // This is checked before super stores the new size, because the comparison is against the
        // old one; reallocation is skipped only when count, width and height all match.
        boolean same = frameBuffers != null && frameBuffers.length == filters.size()
                && width == this.width && height == this.height;
        super.onOutputSizeChanged(width, height);
        if (same) return;
        releaseFrameBuffers();
        int n = filters.size();
        frameBuffers = new int[n];
        frameTextures = new int[n];
        GLES20.glGenFramebuffers(n, frameBuffers, 0);
        GLES20.glGenTextures(n, frameTextures, 0);
        for (int i = 0; i < n; i++) {
            // A child that is itself a group allocates its own framebuffers here.
            filters.get(i).onOutputSizeChanged(width, height);
            GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, frameTextures[i]);
            GLES20.glTexImage2D(GLES20.GL_TEXTURE_2D, 0, GLES20.GL_RGBA, width, height, 0,
                    GLES20.GL_RGBA, GLES20.GL_UNSIGNED_BYTE, null);
            GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_LINEAR);
            GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_LINEAR);
            GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_S, GLES20.GL_CLAMP_TO_EDGE);
            GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_T, GLES20.GL_CLAMP_TO_EDGE);
            GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, frameBuffers[i]);
            GLES20.glFramebufferTexture2D(GLES20.GL_FRAMEBUFFER, GLES20.GL_COLOR_ATTACHMENT0,
                    GLES20.GL_TEXTURE_2D, frameTextures[i], 0);
        }
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, 0);
        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, 0);
    }

    @Override
    public int onDraw(int textureId, FloatBuffer cubeBuffer, FloatBuffer textureBuffer) {
        if (!isInitialized()) init();
        // This covers a draw with no size set yet (width and height 0) or a child added since;
        // either way, everything is reallocated at the current size.
        if (frameBuffers == null || frameBuffers.length != filters.size()) {
            onOutputSizeChanged(width, height);
        }
        // The caller's framebuffer and viewport are read first so they can be restored unchanged
        // after the passes.
        int[] bound = new int[1];
        GLES20.glGetIntegerv(GLES20.GL_FRAMEBUFFER_BINDING, bound, 0);
        int[] viewport = new int[4];
        GLES20.glGetIntegerv(GLES20.GL_VIEWPORT, viewport, 0);
        int current = textureId;
        for (int i = 0; i < filters.size(); i++) {
            GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, frameBuffers[i]);
            GLES20.glViewport(0, 0, width, height);
            GLES20.glClearColor(0f, 0f, 0f, 0f);
            GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT);
            filters.get(i).onDraw(current, cubeBuffer, textureBuffer);
            // With passes A and B and input 7, A reads 7 into frameTextures[0], B reads that into
            // frameTextures[1], and that id is returned; with no passes the input comes back as
            // is.
            current = frameTextures[i];
        }
        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, bound[0]);
        GLES20.glViewport(viewport[0], viewport[1], viewport[2], viewport[3]);
        return current;
    }

    private void releaseFrameBuffers() {
        if (frameTextures != null) {
            // Both arrays are nulled so that a later draw or size change allocates them again.
            GLES20.glDeleteTextures(frameTextures.length, frameTextures, 0);
            frameTextures = null;
        }
        if (frameBuffers != null) {
            GLES20.glDeleteFramebuffers(frameBuffers.length, frameBuffers, 0);
            frameBuffers = null;
        }
    }
}
