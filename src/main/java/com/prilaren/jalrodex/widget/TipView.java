/*
 * Dimmed full-screen overlay that starts hidden, shows one picture loaded by URL, and hides on any
 * tap.
 */
package com.prilaren.jalrodex.widget;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.bumptech.glide.Glide;

/**
 * Shows a question's or option's picture over the survey; a tap hides it.
 */
public class TipView extends FrameLayout {

    private final ImageView imageView;

    public TipView(Context context) {
        super(context);
        setBackgroundColor(0xCC000000);
        imageView = new ImageView(context);
        imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        addView(imageView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        setOnClickListener(v -> setVisibility(View.GONE));
        setVisibility(View.GONE);
    }

    public void showImage(String url) {
        // Glide loads asynchronously, so the overlay becomes visible at once and the picture
        // appears when loading finishes.
        Glide.with(getContext()).load(url).into(imageView);
        setVisibility(View.VISIBLE);
    }
}
