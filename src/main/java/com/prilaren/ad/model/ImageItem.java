package com.prilaren.ad.model;

import android.graphics.drawable.Drawable;

import java.util.Objects;

/**
 * A house ad: the promoted app's package name and its picture. Two items are equal when they
 * promote the same package.
 */
public class ImageItem {

    private String name;
    private Drawable drawable;

    public String getName() {
        return name;
    }

    public Drawable getDrawable() {
        return drawable;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof ImageItem)) return false;
        // Only the package name counts. Two items for one app with different pictures are equal.
        return Objects.equals(name, ((ImageItem) o).name);
    }

    @Override
    public int hashCode() {
        // Hashes the same field that equals compares, so equal items hash alike; a null name
        // hashes to 0.
        return Objects.hashCode(name);
    }
}
