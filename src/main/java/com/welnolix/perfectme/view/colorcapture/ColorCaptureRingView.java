/*
 * Builds the picker ring from two centred images: a 90dp ring tinted with the current color, under
 * a 94dp mask. It also stores that color for callers to read back.
 */
package com.welnolix.perfectme.view.colorcapture;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.welnolix.perfectme.R;
import app.util7.DensityUtil;

public class ColorCaptureRingView extends FrameLayout {
    private ImageView ringImage;

    private Context context;

    public ColorCaptureRingView(@NonNull Context context) {
        this(context, null);
    }

    private void init() {
        LayoutParams lp = new LayoutParams(DensityUtil.dp2px(90f), DensityUtil.dp2px(90f));
        lp.gravity = Gravity.CENTER;

        ringImage = new ImageView(context);
        ringImage.setImageResource(R.mipmap.ai_filter_eye);
        ringImage.setLayoutParams(lp);
        addView(ringImage);

        lp = new LayoutParams(DensityUtil.dp2px(94f), DensityUtil.dp2px(94f));
        lp.gravity = Gravity.CENTER;
        ImageView mask = new ImageView(context);
        mask.setImageResource(R.mipmap.ai_mask_eye);
        mask.setLayoutParams(lp);
        addView(mask);

        // Starting white means getColor has a non-zero value from construction on.
        setColor(Color.WHITE);
    }

    public int getColor() {
        return color;
    }

    private int color;

    public void setColor(int color) {
        // A zero color is ignored and the previous tint is kept.
        if (color == 0) {
            return;
        }
        this.color = color;
        // The filter tints the ring image only; the mask stays unchanged.
        this.ringImage.setColorFilter(color);
    }

    public ColorCaptureRingView(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ColorCaptureRingView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // The context must be stored before init, which creates the images from it.
        this.context = context;
        init();
    }

}
