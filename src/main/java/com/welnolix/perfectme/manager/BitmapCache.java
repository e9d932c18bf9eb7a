/*
 * Holds an image path and two bitmaps in one shared, lazily created instance so screens can pass
 * them without copying. When no primary image is set, getImage uses the current bitmap from
 * EditHistory instead. clear resets all three fields, so getImage falls back again.
 */
package com.welnolix.perfectme.manager;

import android.graphics.Bitmap;

import com.welnolix.perfectme.data.EditHistory;

public class BitmapCache {
    private static volatile BitmapCache instance;

    private String path;
    private Bitmap image;
    private Bitmap secondImage;

    public void clear() {
        this.image = null;
        this.secondImage = null;
        this.path = null;
    }

    public static BitmapCache getInstance() {
        // The first check skips the lock once the instance exists. The second check, inside the
        // lock, stops two threads that both saw null from each creating an instance.
        if (instance == null) {
            synchronized (BitmapCache.class) {
                if (instance == null) {
                    instance = new BitmapCache();
                }
            }
        }
        return instance;
    }

    public String getPath() {
        return path;
    }

    public Bitmap getImage() {
        // Returns null only when both the stored image and the EditHistory bitmap are null.
        return image == null ? EditHistory.getInstance().getCurrentBitmap() : image;
    }

    public Bitmap getSecondImage() {
        return secondImage;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public void setImage(Bitmap bitmap_) {
        this.image = bitmap_;
    }

    public void setSecondImage(Bitmap secondImage) {
        this.secondImage = secondImage;
    }
}
