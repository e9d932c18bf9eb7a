/*
 * Keeps textures keyed by file path, newest first. A miss decodes the bitmap into a new texture,
 * and entries are dropped from the oldest end once their count exceeds the capacity. Lookups do
 * not reorder entries, so eviction follows insertion order. Each get hands the caller an extra
 * reference, while the cache keeps its own.
 */
package sticker.render;

import android.graphics.Bitmap;

import java.util.ArrayList;
import java.util.List;

import app.gl4.Texture;
import com.welnolix.perfectme.util.BitmapUtil;

public class TextureCache {
    private final List<String> keys;
    private final List<Texture> values;
    private int capacity = 1;

    public TextureCache() {
        this.keys = new ArrayList<>(this.capacity);
        this.values = new ArrayList<>(this.capacity);
    }

    /**
     * Trimming runs before the insert, so the new entry joins up to capacity older ones; with
     * capacity 2 the lists can hold three.
     */
    private void put(String key, Texture bitmap) {
        this.trim(this.capacity);
        this.keys.add(0, key);
        this.values.add(0, bitmap);
    }

    private Texture load(String key) {
        final Bitmap bitmap = BitmapUtil.loadBitmap(key);
        if (bitmap != null) {
            final Texture texture = new Texture(bitmap);
            bitmap.recycle();
            this.put(key, texture);
            return texture;
        }

        return null;
    }

    /**
     * A negative count leaves the lists as they are. Each removed texture gives up the cache's
     * reference.
     */
    private void trim(int count) {
        if (count < 0) {
            return;
        }

        while (this.values.size() > count) {
            final Texture texture = this.values.remove(this.values.size() - 1);
            this.keys.remove(this.keys.size() - 1);

            if (texture != null) {
                texture.release();
            }
        }
    }

    public Texture get(String key) {
        Texture texture = null;

        // The scan never stops early, so with duplicate keys the last match wins.
        for (int i = 0; i < keys.size(); i++) {
            if (keys.get(i).equals(key)) {
                texture = values.get(i);
            }
        }

        if (texture == null) {
            texture = this.load(key);
        }

        // Null when the bitmap cannot be loaded.
        return texture != null ? texture.retain() : null;
    }

    public void clear() {
        this.trim(0);
        this.values.clear();
        this.keys.clear();
    }

    public void setCapacity(int capacity) {
        this.capacity = capacity;
        this.trim(capacity);
    }
}
