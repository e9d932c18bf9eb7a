/*
 * An image view that clips its content to a rounded rectangle with a separate radius for each
 * corner and can scale its drawable itself in onDraw. The radii come from attributes or setters
 * and mark the clip path as dirty. matrixType 1 scales the drawable to the view's width and type 2
 * fills the view and centres it horizontally; both draw from the top edge.
 */
package com.welnolix.perfectme.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;

import com.welnolix.perfectme.StyleableIds;

import java.util.Arrays;

public class MatrixImageView extends AppCompatImageView {
    private int matrixType = 0;
    private Path clipPath;
    /**
     * Path.addRoundRect order, as x/y pairs: top-left, top-right, bottom-right, bottom-left.
     */
    private final float[] cornerRadii = new float[8];
    private boolean dirty = true;//是否要重新计算 clipPath

    public MatrixImageView(@NonNull Context context,
                           @Nullable AttributeSet attrs) {
        super(context, attrs);
        readAttributes(attrs);
        init();
    }

    private void applyClip(Canvas canvas) {
        if (dirty) {
            updateClipPath();
        }
        if (clipPath == null) {
            return;
        }
        canvas.clipPath(clipPath);
    }

    private void readAttributes(AttributeSet attrs) {
        if (attrs != null) {
            TypedArray ta = getContext().obtainStyledAttributes(attrs,
                                                                StyleableIds.matrixImageViewAttrs);
            // The overall radius from index 4 is the default for each corner, so it is applied
            // first and the per-corner values then override it.
            matrixType = ta.getInt(2, matrixType);
            float round = ta.getDimensionPixelOffset(4, 0);
            float ltRound = ta.getDimensionPixelOffset(1, (int) round);
            float rtRound = ta.getDimensionPixelOffset(5, (int) round);
            float lbRound = ta.getDimensionPixelOffset(0, (int) round);
            float rbRound = ta.getDimensionPixelOffset(3, (int) round);
            setRound(round);
            setLTRound(ltRound);
            setRTRound(rtRound);
            setLBRound(lbRound);
            setRBRound(rbRound);
            ta.recycle();
        }
    }


    /**
     * Scale is the larger of the two ratios so the drawable covers the view: a 1000x1000 drawable
     * in a 1080x1920 view gets 1.92, and the translation of (1080 - 1920) / 2 / 1.92 ≈ -218.75
     * drawable units centres it.
     */
    private void drawCenterCrop(Drawable drawable, Canvas canvas) {
        // 以左上角为原点缩放，再水平居中
        int drawableWidth = drawable.getBounds().width();
        int drawableHeight = drawable.getBounds().height();
        if (drawableWidth != 0 && drawableHeight != 0) {
            int width = getWidth();
            int height = getHeight();
            float width1 = width * 1.0f / drawableWidth;
            float height1 = height * 1.0f / drawableHeight;

            float scale = Math.max(width1,
                                   height1);
            canvas.scale(scale,
                         scale, 0.0f, 0.0f);
            canvas.translate((width - (scale * drawableWidth)) / 2 / scale, 0);

        }
    }

    /**
     * Scales from the top-left corner so the drawable's width matches the view; height is left to
     * overflow or fall short.
     */
    private void drawFitWidth(Drawable drawable, Canvas canvas) {
        int drawableWidth = drawable.getBounds().width();
        if (drawableWidth == 0) return;
        int width = getWidth();
        float scale = width * 1.0f / drawableWidth;
        canvas.scale(scale,
                     scale, 0.0f, 0.0f);
    }

    private void applyMatrixType(Canvas canvas) {
        Drawable drawable = getDrawable();
        if (drawable != null) {
            switch (matrixType) {
                // Unknown types fall through to case 0, which leaves the canvas unscaled.
                default:
                case 0:
                    break;
                case 1:
                    drawFitWidth(drawable, canvas);
                    break;
                case 2:
                    drawCenterCrop(drawable, canvas);
                    break;
            }
        }
    }

    private void updateClipPath() {
        if (cornerRadii == null) return;
        if (clipPath == null) {
            clipPath = new Path();
        } else {
            clipPath.reset();
        }
        // The round rect uses the current view size, so the clip follows the view's dimensions.
        clipPath.addRoundRect(0f, 0f, getWidth(), getHeight(), cornerRadii, Path.Direction.CW);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // save and restore keep the clip and the scaling limited to this view's own drawing.
        canvas.save();
        applyClip(canvas);
        applyMatrixType(canvas);
        super.onDraw(canvas);
        canvas.restore();
    }

    private void init() {
        // MATRIX scale type keeps the image view from applying its own fit, so only the canvas
        // scaling in onDraw takes effect.
        if (matrixType != 0) {
            // 缩放交给 onDraw 处理
            setScaleType(ScaleType.MATRIX);
        }
    }

// getter and setter seg

    public void setLBRound(float round) {
        cornerRadii[7] = round;
        cornerRadii[6] = round;
        dirty = true;
    }

    public void setLTRound(float round) {
        cornerRadii[0] = round;
        cornerRadii[1] = round;
        dirty = true;
    }
    public void setMatrixType(int matrixType) {
        this.matrixType = matrixType;
        init();
        invalidate();
    }

    public void setRBRound(float round) {
        cornerRadii[4] = round;
        cornerRadii[5] = round;
        dirty = true;
    }

    public void setRTRound(float round) {
        cornerRadii[2] = round;
        cornerRadii[3] = round;
        dirty = true;
    }

    public void setRound(float round) {
        Arrays.fill(cornerRadii, round);
        dirty = true;
    }
}
