/*
 * Image view whose image resources are looked up in SkinResources first. It falls back to the
 * normal resource when the skin has no drawable for that id. The three-argument constructor, which
 * every other constructor reaches, applies the skin image attribute from XML.
 */
package com.welnolix.perfectme.themeskin;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;

import app.media2.SkinResources;

public class ThemedImageView extends AppCompatImageView {

    private boolean skinEnabled = true;

    @Override
    public void setImageResource(int resId) {
        // A null result means the skin has no replacement, so the superclass loads resId directly.
        Drawable drawable = SkinResources.getInstance().getDrawableOrNull(getContext(), resId);
        if (drawable != null) {
            setImageDrawable(drawable);
        } else {
            super.setImageResource(resId);
        }
    }

    public ThemedImageView(Context context) {
        this(context, null);
    }

    public ThemedImageView(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ThemedImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // Runs after super, so the view is fully built before the skin path calls
        // setImageResource.
        SkinApplier.applyImageSkin(this, attrs);
    }
}
