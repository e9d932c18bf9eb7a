/*
 * Plain view whose background is resolved through the skin by SkinApplier. This covers both the
 * background from XML attributes and later setBackgroundResource calls.
 */
package com.welnolix.perfectme.themeskin;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import androidx.annotation.Nullable;

public class ThemedView extends View {

    public ThemedView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    @Override
    public void setBackgroundResource(int resid) {
        // Zero names no resource, so looking up its type name would fail. It goes straight to
        // super to clear the background.
        if (resid == 0) {
            super.setBackgroundResource(0);
            return;
        }
        Context context = getContext();
        SkinApplier.applyBackground(context, this, resid);
    }

    public ThemedView(Context context, AttributeSet attrs, int defStyleAttr) {
        this(context, attrs, defStyleAttr, 0);
    }

    public ThemedView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        SkinApplier.applyViewSkin(this, attrs);
    }
}
