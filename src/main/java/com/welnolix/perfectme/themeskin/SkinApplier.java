/*
 * Reads the skin attributes declared on the themed views and resolves them through SkinResources,
 * so images, backgrounds and text colors come from the current skin. Each apply method obtains the
 * styled attributes and applies only the indices that hold a value. It then recycles the
 * TypedArray. applyBackground picks a color path or a drawable path from the resource's type name.
 */
package com.welnolix.perfectme.themeskin;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;

import com.welnolix.perfectme.StyleableIds;
import app.media2.SkinResources;

public abstract class SkinApplier {

    public static void applyImageSkin(ThemedImageView imageView, AttributeSet attrs) {
        Context context = imageView.getContext();
        TypedArray imageArray = context.obtainStyledAttributes(attrs, StyleableIds.themedImageViewAttrs);
        // Index 0 of the image attribute set holds the image resource. When it is absent, the view
        // keeps whatever image the superclass set.
        if (imageArray.hasValue(0)) {
            imageView.setImageResource(
                    imageArray.getResourceId(0, 0)
            );
        }
        // Recycle only after all reads, since the TypedArray must not be used afterwards.
        imageArray.recycle();
    }

    public static void applyViewSkin(ThemedView view, AttributeSet attrs) {
        Context context = view.getContext();
        TypedArray imageArray = context.obtainStyledAttributes(attrs, StyleableIds.themedViewAttrs);
        if (imageArray.hasValue(0)) {
            int resid = imageArray.getResourceId(0, 0);
            applyBackground(context, view, resid);
        }
        imageArray.recycle();
    }

    public static void applyTextSkin(ThemedTextView textView, AttributeSet attrs) {
        Context context = textView.getContext();
        TypedArray imageArray = context.obtainStyledAttributes(attrs, StyleableIds.themedTextViewAttrs);
        // In the text attribute set, index 1 is the text color and index 0 the background.
        if (imageArray.hasValue(1)) {
            textView.applyTextColor(imageArray.getResourceId(1, 0));
        }
        if (imageArray.hasValue(0)) {
            int resid = imageArray.getResourceId(0, 0);
            applyBackground(context, textView, resid);
        }
        imageArray.recycle();
    }

    public static void applyBackground(Context context, View view, int resid) {
        // The resource type name decides the path: a color resource ends in setBackgroundColor, a
        // drawable resource in setBackground, and any other type leaves the background untouched.
        String type = context.getResources().getResourceTypeName(resid);
        if ("color".equalsIgnoreCase(type)) {
            int color = SkinResources.getInstance().getColor(context, resid);
            view.setBackgroundColor(color);
        } else if ("drawable".equalsIgnoreCase(type)) {
            Drawable drawable = SkinResources.getInstance().getDrawable(context, resid);
            view.setBackground(drawable);
        }
    }

}
