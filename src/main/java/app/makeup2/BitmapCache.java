/*
 * Caches decoded image files as textures keyed by path, evicting least recently accessed entries
 * once the byte estimate passes the budget. The cache holds one retained reference per texture,
 * released on eviction or clear; each getBitmap caller gets another.
 */
package app.makeup2;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

import app.gl4.Texture;

import app.util6.Assertions;

public class BitmapCache {
    // 缓存空间有限制,默认只能使用LRU策略
    private final LinkedHashMap entries = new LinkedHashMap<>(16, 0.75F, true);
    private long totalSize = 0;

    // 4 bytes per pixel
    private static int byteSize(Texture texture) {
        // A 100x100 texture counts as 40,000 bytes.
        return texture.getWidth() * texture.getHeight() * 4;
    }

    private void trimToSize() {
        Iterator iterator = entries.entrySet().iterator();
        // 限制缓存空间大小为60M
        while (totalSize > 60 * 1024 * 1024 && iterator.hasNext()) {
            Map.Entry eldest = (Map.Entry) iterator.next();
            iterator.remove();
            Texture texture = (Texture) eldest.getValue();
            totalSize -= byteSize(texture);
            texture.release();
        }
    }

    public Texture getBitmap(String logicPath) {
        Texture texture = (Texture) entries.get(logicPath);
        if (texture != null) {
            // A hit adds a reference for the caller without decoding again.
            return texture.retain();
        }
        Bitmap bitmap = BitmapFactory.decodeFile(logicPath);
        if (bitmap != null) {
            texture = new Texture(bitmap);
            bitmap.recycle();
            entries.put(logicPath, texture.retain());
            totalSize += byteSize(texture);
            trimToSize();
            return texture;
        }
        Assertions.assertTrueMsg(false, "纹理加载失败， 返回空纹理");
        // On decode failure a fresh uncached 10x10 texture is returned.
        return Texture.allocate(0, 10, 10);
    }

    public void clear() {
        for (Object obj : entries.values()) {
            Texture entry = (Texture) obj;
            totalSize -= byteSize(entry);
            entry.release();
        }
        entries.clear();
        Assertions.assertTrue(0 == totalSize);
    }
}
