/*
 * Keeps textures whose last reference was dropped and hands them out again for the same size and
 * format. PooledTexture ties each retain and release to a pool-wide live count, and its final
 * release goes through recycleTexture. Idle textures are added at the front, while obtain and
 * evict both work from the back. As a result the oldest matching texture is reused and the oldest
 * idle ones are deleted first. After destroy, returned textures are deleted at once.
 */
package app.gl4;

import android.opengl.GLES20;

import java.nio.Buffer;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.ListIterator;

import app.util6.Logger;

public class TexturePool {
    private int capacity = 100;
    private final LinkedList available = new LinkedList();
    private boolean closed = false;
    private final boolean pooled = false;
    private final HashSet ids = new HashSet();
    private int liveCount;

    interface ReleaseListener {
        void onReleased(Texture gltexture);
    }

    /**
     * key records the format it was allocated with. onRelease is called once, when the texture
     * next comes back to the pool.
     */
    protected class PooledTexture extends Texture {
        private ReleaseListener onRelease;
        private String key;

        /**
         * Allocates fresh storage with no initial data. The parent sets the count to 1 and the
         * live count is raised to match.
         */
        public PooledTexture(int target, int level, int internalFormat, int width, int height, int border, int format, int type, Buffer buffer) {
            super(target, level, internalFormat, width, height, border, format, type, buffer);
            TexturePool.this.incLive();
        }

        private void deleteTexture() {
            GLES20.glDeleteTextures(1, new int[]{getId()}, 0);
        }

        // Hands the texture back to the pool instead of deleting it.
        @Override
        protected void delete() {
            TexturePool.this.recycleTexture(this);
        }

        @Override
        public void release() {
            TexturePool.this.decLive();
            super.release();
        }

        @Override
        public Texture retain() {
            TexturePool.this.incLive();
            return super.retain();
        }
    }

    private void decLive() {
        this.liveCount--;
    }

    /**
     * Filter params are not part of the key, so obtain reapplies them on every reuse. Width and
     * height come first, e.g. a 256x128 request gives a key starting "256_128_".
     */
    private String keyOf(int target, int level, int internalFormat, int width, int height, int border, int format, int type) {
        return width + "_" + height + "_" + target + "_" + level + "_" + internalFormat + "_" + border + "_" + format + "_" + type;
    }

    private void incLive() {
        this.liveCount++;
    }

    private void recycleTexture(PooledTexture pooledTexture) {
        if (pooledTexture == null) {
            throw new RuntimeException("why null?");
        }
        if (this.closed) {
            pooledTexture.deleteTexture();
        } else {
            this.available.addFirst(pooledTexture);
            // At most capacity idle textures are kept; any overflow is taken from the back and
            // deleted.
            if (this.available.size() > this.capacity) {
                evict(this.available.size() - this.capacity);
            }
        }
        // The listener fires once and is then cleared; obtain sets a new one each time the texture
        // is handed out.
        ReleaseListener releaseListener = pooledTexture.onRelease;
        if (releaseListener != null) {
            releaseListener.onReleased(pooledTexture);
            pooledTexture.onRelease = null;
        }
    }

    /**
     * Only idle textures are deleted. Textures still held by callers are untouched and can still
     * be recycled later.
     */
    public void releaseAll() {
        Iterator it = this.available.iterator();
        while (it.hasNext()) {
            ((PooledTexture) it.next()).deleteTexture();
        }
        this.available.clear();
    }

    public int size() {
        return this.available.size();
    }

    public void logStatus(String tag) {
        Logger.logDebug("GLTexturePool_TAG", "logAllNum: ============\t" + tag + "\t============:" + this.liveCount);
    }

    public Texture obtain(int target, int level, int internalFormat, int width, int height, int border, int format, int type, Texture.TextureParams textureParams, ReleaseListener releaseListener) {
        PooledTexture pooledTexture;
        String keyOf = keyOf(target, level, internalFormat, width, height, border, format, type);
        // The search starts at the tail and walks backward, so the first match found is the one
        // idle the longest.
        ListIterator listIterator = this.available.listIterator(this.available.size());
        while (true) {
            if (!listIterator.hasPrevious()) {
                pooledTexture = null;
                break;
            }
            pooledTexture = (PooledTexture) listIterator.previous();
            if (keyOf.equals(pooledTexture.key)) {
                listIterator.remove();
                break;
            }
        }
        // A reused texture reached the pool at a count of 0, so retain brings it to 1, the same
        // count a new one starts with.
        if (pooledTexture == null) {
            pooledTexture = new PooledTexture(target, level, internalFormat, width, height, border, format, type, null);
            pooledTexture.key = keyOf;
        } else {
            pooledTexture.retain();
        }
        // The texture must be bound first because applyParams acts on the bound texture; it stays
        // bound on the active unit afterward.
        pooledTexture.bind();
        pooledTexture.applyParams(textureParams);
        pooledTexture.onRelease = releaseListener;
        return pooledTexture;
    }

    public void releaseTexture(Texture texture) {
        texture.release();
    }

    public void destroy() {
        releaseAll();
        this.closed = true;
    }

    public void setCapacity(int capacity) {
        this.capacity = capacity;
    }

    public void evict(int count) {
        // The count is clamped to the idle size, so asking for more than are idle just empties the
        // list.
        int min = Math.min(count, this.available.size());
        for (int i = 0; i < min; i++) {
            ((PooledTexture) this.available.removeLast()).deleteTexture();
        }
    }

}
