/*
 * While enabled, copies each frame into a persistent cache texture so that drawCache can redraw
 * the latest frame later. setRotationAndSize chooses the rotation coordinates and allocates the
 * cache. enable sets the flag, and disable clears it and frees the cache. processFrame renders the
 * input with the projection matrix into a new pooled texture. It then returns that texture to the
 * chain and draws it again into the cache with the rotation coordinates.
 */
package app.camera;

import android.opengl.GLES20;
import android.util.Log;
import android.util.Size;

import app.gl.ShowFilter2;
import app.gl4.RenderContext;
import app.gl4.Texture;
import app.gl6.GlUtil;
import preview.GlRenderer;

/**
 * 录制的过滤器，把输出复制到缓存纹理上
 */
public class RecordPass extends BaseFilter {
    private ShowFilter2 drawer;
    private Texture cacheTexture = null;
    private RenderContext framebufferPool;
    private float[] texCoords = GlUtil.IDENTITY_MATRIX;
    private boolean enabled2;

    public RecordPass(GlRenderer filter) {
        super(filter);
        init();
    }

    private void ensureCache(int outWidth, int outHeight) {
        // The old cache is released before a new one is taken, so a resize never holds both.
        if (cacheTexture != null) {
            cacheTexture.release();
        }
        this.cacheTexture = framebufferPool.obtainCompact(outWidth, outHeight);
    }

    @Override
    public void release() {
        super.release();
        enabled2 = false;
        if (drawer != null) {
            drawer.release();
            drawer = null;
        }
        if (cacheTexture != null) {
            cacheTexture.release();
            cacheTexture = null;
        }
    }

    @Override
    public Texture processFrame(Texture input, int outWidth, int outHeight) {
        if (!enabled2) {
            return input.retain();
        }
        // If the pass is enabled while no cache exists, for example enable called before
        // setRotationAndSize, frames pass through unchanged.
        if (cacheTexture == null) {
            Log.e("RecordPass", "cache texture is null");
            return input.retain();
        }
        Texture texture = input.retain();
        // A fixed mode such as 90 swaps the output size, so 1080 by 1920 becomes 1920 by 1080.
        if (getSettings().getFixedMode() % 180 != 0) {
            int i = outWidth;
            outWidth = outHeight;
            outHeight = i;
        }
        float[] matrix = getSettings().getProjectionMatrix();
        Texture out = framebufferPool.obtainCompact(outWidth, outHeight);
        framebufferPool.bindTarget(out);
        drawer.draw(texture.getId(), matrix, GlUtil.IDENTITY_MATRIX);
        framebufferPool.unbind();
        texture.release();
        // 再绘制到缓存纹理
        framebufferPool.bindTarget(cacheTexture);
        drawer.draw(out.getId(), texCoords, GlUtil.IDENTITY_MATRIX);
        framebufferPool.unbind();
        // The chain releases this texture after the next pass runs; the cache keeps its own copy
        // of the pixels.
        return out;
    }

    protected void init() {
        drawer = new ShowFilter2();
        framebufferPool = renderHost.getConfig();
    }

    public void setRotationAndSize(int fixedMode, Size size) {
        // 按旋转角度选择纹理坐标
        int rotation = (fixedMode + 360) % 360;
        this.texCoords = GlUtil.IDENTITY_MATRIX;
        if (rotation == 90) {
            texCoords = GlUtil.ROTATE_NEG_90_MATRIX;
        } else if (rotation == 270) {
            texCoords = GlUtil.ROTATE_90_MATRIX;
        } else if (rotation == 180) {
            texCoords = GlUtil.CUBE_MATRIX_B;
        }
        // The existing cache is kept when its size already matches the requested one.
        if (cacheTexture != null && size.getWidth() == cacheTexture.getWidth() && size.getHeight() == cacheTexture.getHeight()) {
            return;
        }
        ensureCache(size.getWidth(), size.getHeight());
    }

    public void enable() {
        this.enabled2 = true;
    }

    public void disable() {
        this.enabled2 = false;
        if (cacheTexture != null) {
            cacheTexture.release();
            cacheTexture = null;
        }
    }

    public void drawCache() {
        if (cacheTexture == null) {
            return;
        }
        // Sets the viewport to the cache size, then draws the cache into whatever target is
        // currently bound.
        GLES20.glViewport(0, 0, cacheTexture.getWidth(), cacheTexture.getHeight());
        float[] ident = GlUtil.IDENTITY_MATRIX;
        drawer.draw(cacheTexture.getId(), ident, ident);
    }
}
