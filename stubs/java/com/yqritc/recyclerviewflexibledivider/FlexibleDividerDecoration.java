/*
 * Stand-in for recyclerview-flexibledivider's FlexibleDividerDecoration (the library is not
 * served here). Only the members the project uses: a divider of one colour and size after each
 * item, which a VisibilityProvider may hide per position.
 */
package com.yqritc.recyclerviewflexibledivider;

import android.content.Context;
import android.graphics.Paint;

import androidx.recyclerview.widget.RecyclerView;

/**
 * Keeps the colour, size and optional VisibilityProvider set on a Builder, and lets subclasses ask
 * isHidden for each adapter position before they reserve or paint space.
 */
public abstract class FlexibleDividerDecoration extends RecyclerView.ItemDecoration {

    protected final Paint paint = new Paint();
    protected final int size;
    protected final VisibilityProvider visibilityProvider;

    protected FlexibleDividerDecoration(Builder<?> builder) {
        paint.setColor(builder.color);
        size = builder.size;
        visibilityProvider = builder.visibilityProvider;
    }

    protected boolean isHidden(int position, RecyclerView parent) {
        return visibilityProvider != null && visibilityProvider.shouldHideDivider(position, parent);
    }

    public interface VisibilityProvider {
        boolean shouldHideDivider(int position, RecyclerView parent);
    }

    @SuppressWarnings("unchecked")
    public static class Builder<T extends Builder<T>> {
        protected final Context context;
        private int color;
        private int size = 2;
        private VisibilityProvider visibilityProvider;

        public Builder(Context context) {
            this.context = context;
        }

        public T color(int color) {
            this.color = color;
            return (T) this;
        }

        public T size(int size) {
            this.size = size;
            return (T) this;
        }

        public T visibilityProvider(VisibilityProvider provider) {
            this.visibilityProvider = provider;
            return (T) this;
        }
    }
}
