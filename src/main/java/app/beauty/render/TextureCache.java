/*
 * Caches GPU textures by path key and evicts the least recently used ones once the entry count or
 * the estimated byte total goes over its limit. getOrLoad serves hits from the map. On a miss it
 * loads through a supplied TextureLoader or through decodeBitmap, stores a retained reference and
 * then trims. get adds a placeholder on failure. close puts the cache into a state where every
 * later insertion is evicted at once.
 */
package app.beauty.render;

import android.graphics.Bitmap;

import app.gl4.Texture;
import app.util6.Assertions;

import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

public abstract class TextureCache {
    public interface TextureLoader {
        Texture load(String path);
    }
    protected abstract Bitmap decodeBitmap(String path);

    protected Texture loadImage(String path) {
        Texture texture;
        Bitmap bitmap = decodeBitmap(path);
        if (bitmap != null) {
            texture = new Texture(bitmap);
            bitmap.recycle();
        } else {
            texture = null;
        }
        return texture;
    }

    /**
     * Access-ordered, because the third argument is true: each get moves its entry to the end, so
     * the iterator in trimToLimits meets the least recently used entries first.
     */
    private final LinkedHashMap entries = new LinkedHashMap(4, 0.75f, true);

    private long totalBytes = 0;
    private int count = 0;
    private int maxCount;
    private long maxBytes;
    private boolean closed = false;

    private static int sizeOf(Texture t) {
        // Assumes 4 bytes per pixel; a 100×50 texture counts as 20000 bytes.
        return t.getWidth() * t.getHeight() * 4;
    }

    private boolean overLimit() {
        // A negative limit turns its check off, so -1 for both limits never evicts.
        if (maxBytes >= 0 && totalBytes > maxBytes) {
            return true;
        }
        if (maxCount >= 0 && count > maxCount) {
            return true;
        }
        return false;
    }

    private void trimToLimits() {
        // 关闭后立刻清空所有资源
        if (closed) {
            evictAll();
            return;
        }
        if (!overLimit()) {
            return;
        }
        Iterator<Map.Entry> it = entries.entrySet().iterator();
        while (overLimit() && it.hasNext()) {
            Map.Entry e = it.next();
            it.remove();
            Texture t = (Texture) e.getValue();
            totalBytes -= sizeOf(t);
            count--;
            t.release();
        }
    }

    public TextureCache(int max_count, long max_bytes) {
        this.maxCount = max_count;
        this.maxBytes = max_bytes;
    }

    public void evictAll() {
        for (Object obj : entries.values()) {
            Texture t = (Texture) obj;
            totalBytes -= sizeOf(t);
            count--;
            t.release();
        }
        entries.clear();

        Assertions.assertTrue(count == 0);
        Assertions.assertTrue(totalBytes == 0);
    }

    public Texture get(String key) {
        return get(key, null);
    }

    public Texture get(String key, TextureLoader external_loader) {
        Texture t = getOrLoad(key, external_loader);
        if (t != null) {
            return t;
        }
        Assertions.assertTrueMsg(false, key + " 纹理加载失败， 返回空纹理");
        // A failed load raises an assertion and returns a 10×10 texture from Texture.allocate
        // instead of null.
        return Texture.allocate(0, 10, 10);
    }

    public Texture getOrLoad(String key, TextureLoader external_loader) {
        if (key == null) {
            return null;
        }

        Texture t = (Texture) entries.get(key);
        if (t != null) {
            // A hit hands the caller its own reference to release, while the map keeps its
            // original one.
            return t.retain();
        }
        if (external_loader != null) {
            t = external_loader.load(key);
        } else {
            t = loadImage(key);
        }
        if (t == null) {
            return null;
        }
        // The map stores a separately retained reference and the loaded one goes to the caller. If
        // trimming releases the new entry right away, the returned texture still lives on the
        // caller's reference.
        entries.put(key, t.retain());
        totalBytes += sizeOf(t);
        count++;

        // 不保证此key在缓存, 调用者要负责
        trimToLimits();
        return t;
    }

    public void close() {
        closed = true;
        evictAll();
    }
}
