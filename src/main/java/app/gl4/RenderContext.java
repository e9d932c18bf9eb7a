/*
 * Hands out pooled textures for offscreen rendering and points one shared framebuffer at them.
 * Every obtain variant ends in obtainPooled, which draws from a TexturePool capped at 50 idle
 * textures and records each handed-out id. recycle drops a reference so the texture can go back to
 * the pool, and trim sheds idle entries. release deletes the framebuffer and destroys the pool
 * together.
 */
package app.gl4;

import android.opengl.GLES20;

import java.util.HashSet;

import app.gl4.Texture.TextureParams;

public class RenderContext {
    private final boolean released;
    private final HashSet textures;
    private TextureParams params;
    private final TexturePool pool;
    private final Framebuffer framebuffer;

    public RenderContext() {
        released = false;
        textures = new HashSet();
        params = TextureParams.LINEAR;
        pool = new TexturePool();
        pool.setCapacity(50);
        framebuffer = new Framebuffer();
    }

    private void onTextureReleased(Texture texture) {
    }

    /**
     * Each call replaces the previous attachment. The viewport is set to the full texture size, so
     * later draws cover exactly that texture.
     */
    public Framebuffer bindTarget(Texture texture) {
        framebuffer.attach(texture);
        GLES20.glViewport(0, 0, texture.getWidth(), texture.getHeight());
        return framebuffer;
    }

    /**
     * Only the recorded ids are forgotten; no texture is released or returned to the pool.
     */
    public void clear() {
        textures.clear();
    }

    public void releasePool() {
        pool.releaseAll();
    }

    public void trim() {
        if (textures.size() >= pool.size()){
            return;
        }
        // Math.min of an int and a float gives a float that the cast truncates. With 40 idle and
        // 10 recorded ids, min(30, 4.0) evicts 4; with 5 idle and none recorded, min(5, 0.5)
        // evicts none.
        int size = (int) Math.min(pool.size() - textures.size(), pool.size() * 0.1f);
        pool.evict(size);
    }

    public void logPool(String tag) {
        pool.logStatus(tag);
    }

    /**
     * Always uses LINEAR filtering, whatever was last passed to setParams.
     */
    public Texture obtain(int width, int height) {
        return obtainPooled(GLES20.GL_TEXTURE_2D, 0, GLES20.GL_RGBA, width, height, 0, GLES20.GL_RGBA, GLES20.GL_UNSIGNED_BYTE, TextureParams.LINEAR);
    }

    public Texture obtainTexture(int width, int height) {
        return obtain(width, height);
    }

    public Texture obtainCompact(int width, int height) {
        return obtainWithFormat(GLES20.GL_TEXTURE_2D, 0, GLES20.GL_RGBA, width, height, 0, GLES20.GL_RGBA, GLES20.GL_UNSIGNED_BYTE);
    }

    public Texture obtainWithFormat(int target, int level, int internalFormat, int width, int height, int border, int format, int type) {
        return obtainPooled(target, level, internalFormat, width, height, border, format, type, params);
    }

    public Texture obtainPooled(int target, int level, int internalFormat, int width, int height, int border, int format, int type, TextureParams textureParams) {
        Texture obtain = pool.obtain(target, level, internalFormat, width, height, border, format, type, textureParams, this::onTextureReleased);
        textures.add(obtain.getId());
        return obtain;
    }

    /**
     * The new texture matches the source's format, size and params; no pixels are copied.
     */
    public Texture obtainCopy(Texture texture) {
        return obtainPooled(texture.getTarget(), texture.getLevel(), texture.getInternalFormat(), texture.getWidth(), texture.getHeight(), texture.getBorder(), texture.getFormat(), texture.getType(), texture.getParams());
    }

    public void recycle(Texture texture) {
        pool.releaseTexture(texture);
    }

    /**
     * Once the pool is destroyed, textures recycled later have their GL storage deleted instead of
     * being kept.
     */
    public void release() {
        framebuffer.delete();
        pool.destroy();
    }

    public void setParams(TextureParams textureParams) {
        this.params = textureParams;
    }

    public void unbind() {
        framebuffer.unbindTarget();
    }

}
