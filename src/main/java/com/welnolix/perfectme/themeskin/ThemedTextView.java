/*
 * Text view that, on construction, applies a skinned text color and background from its XML
 * attributes through SkinApplier.
 */
package com.welnolix.perfectme.themeskin;

import android.content.Context;
import android.content.res.ColorStateList;
import android.util.AttributeSet;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatTextView;

import app.media2.SkinResources;

public class ThemedTextView extends AppCompatTextView {


    public ThemedTextView(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ThemedTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        SkinApplier.applyTextSkin(this, attrs);
    }


    void applyTextColor(int resId) {
        ColorStateList colors = SkinResources.getInstance().getColorStateList(getContext(), resId);
        // When the skin yields no color list for resId, the current text color is kept.
        if (colors == null) {
            return;
        }
        setTextColor(colors);
    }



}
