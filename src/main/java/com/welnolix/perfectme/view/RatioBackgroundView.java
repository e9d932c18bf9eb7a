/*
 * Composes a picture centred over a cropped background inside a frame of a chosen aspect ratio, on
 * screen and as an exported bitmap. computeLayout fits the frame into the view with centring
 * offsets, fits the picture into the frame, and crops the centre of the background to the frame's
 * ratio. onDraw and exportBitmap both read the public fields it fills. Once the view has a width,
 * computeLayout reads both bitmaps, so both must be set by then. Each setter recycles the bitmap
 * it replaces, so the view owns what it is given.
 */
package com.welnolix.perfectme.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;

import androidx.annotation.Nullable;

public class RatioBackgroundView extends View
{

    public Bitmap picture;
    /**
     * Frame size in view pixels; a drawWidth of 0 means computeLayout has not yet run with a real
     * width.
     */
    public int drawWidth = 0;
    public int drawHeight;
    public int pictureWidth;
    public int pictureHeight;
    public int backgroundWidth;
    public int backgroundHeight;
    public int offsetX = 0;
    public int offsetY = 0;
    /**
     * Picture position inside the frame, while offsetX and offsetY place the frame inside the
     * view.
     */
    public int pictureX = 0;
    public int pictureY = 0;
    /**
     * Source rectangle in background bitmap pixels, cropped to the frame ratio.
     */
    public int backgroundX = 0;
    public int backgroundY = 0;
    private Bitmap background;
    /**
     * Frame width divided by height.
     */
    private float ratio;

    public RatioBackgroundView(Context context)
    {
        super(context);
    }

    public RatioBackgroundView(Context context, @Nullable AttributeSet attrs)
    {
        super(context, attrs);
    }

    /**
     * The output is drawn at the picture's own resolution, capped at 1800 px. For example, a 3600
     * px wide picture shown 900 px wide gives a scale of 4, which is then cut to 2 so the width
     * is 1800. picture and background must both be set.
     */
    public Bitmap exportBitmap()
    {
        // Bitmap pixels per on-screen pixel of the shown picture, so the export matches the
        // bitmap's own resolution.
        float scale = 1.0f * picture.getWidth() / pictureWidth;
        if (pictureWidth * scale > 1800)
        {
            scale = 1800 / (float) pictureWidth;
        } else if (pictureHeight * scale > 1800)
        {
            scale = 1800 / (float) pictureHeight;
        }
        // The whole frame is scaled by the same factor; for example a 900 by 900 frame at scale 2
        // gives an 1800 by 1800 bitmap.
        Bitmap resultBitmap = Bitmap.createBitmap((int) (drawWidth * scale), (int) (drawHeight * scale), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(resultBitmap);
        // The background crop is stretched over the entire output.
        canvas.drawBitmap(background,
                new Rect(backgroundX, backgroundY, backgroundX + backgroundWidth, backgroundY + backgroundHeight),
                new Rect(0, 0, resultBitmap.getWidth(), resultBitmap.getHeight()), null);
        canvas.drawBitmap(picture,
                new Rect(0, 0, picture.getWidth(), picture.getHeight()),
                new Rect((int) (pictureX * scale), (int) (pictureY * scale), (int) ((pictureX + pictureWidth) * scale), (int) ((pictureY + pictureHeight) * scale)), null);

        return resultBitmap;
    }

    public void computeLayout()
    {
        int winWidth = getWidth();
        int winHeight = getHeight();

        // Before layout the size is 0; returning early leaves drawWidth at 0 so
        // onWindowFocusChanged tries again.
        if (winWidth == 0)
        {
            return;
        }

        // Each branch below sets only one axis, so the other must start from 0.
        offsetX = 0;
        offsetY = 0;
        pictureX = 0;
        pictureY = 0;
        backgroundX = 0;
        backgroundY = 0;

        // For example a 1000 by 1500 view with ratio 1.0: 1.0 is greater than 0.667, so the frame
        // is 1000 by 1000 with offsetY 250.
        if (ratio > (float) winWidth / winHeight)
        {
            drawWidth = winWidth;
            drawHeight = (int) (drawWidth / ratio);
            offsetY = (winHeight - drawHeight) / 2;
        } else
        {
            drawHeight = winHeight;
            drawWidth = (int) (drawHeight * ratio);
            offsetX = (winWidth - drawWidth) / 2;
        }

        float pictureRatio = (float) picture.getWidth() / picture.getHeight();
        // For example a 2000 by 1000 picture in a 1000 by 1000 frame: 2.0 is greater than 1.0, so
        // the picture is 1000 by 500 with pictureY 250.
        if (pictureRatio > ratio)
        {
            pictureWidth = drawWidth;
            pictureHeight = (int) (pictureWidth / pictureRatio);
            pictureY = (drawHeight - pictureHeight) / 2;
        } else
        {
            pictureHeight = drawHeight;
            pictureWidth = (int) (pictureHeight * pictureRatio);
            pictureX = (drawWidth - pictureWidth) / 2;
        }
        float bRatio = (float) background.getWidth() / background.getHeight();
        // For example a 1200 by 1600 background with ratio 1.0: 1.0 is greater than 0.75, so the
        // crop is 1200 by 1200 starting at backgroundY 200.
        if (ratio > bRatio)
        {
            backgroundWidth = background.getWidth();
            backgroundHeight = (int) (backgroundWidth / ratio);
            backgroundY = (background.getHeight() - backgroundHeight) / 2;
        } else
        {
            backgroundHeight = background.getHeight();
            backgroundWidth = (int) (backgroundHeight * ratio);
            backgroundX = (background.getWidth() - backgroundWidth) / 2;
        }

        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas)
    {
        super.onDraw(canvas);
        // picture is only checked for being recycled, so it must be non-null whenever background
        // is set.
        if (background != null && !background.isRecycled() && !picture.isRecycled())
        {
            canvas.drawBitmap(background,
                    new Rect(backgroundX, backgroundY, backgroundX + backgroundWidth, backgroundY + backgroundHeight),
                    new Rect(offsetX, offsetY, offsetX + drawWidth, offsetY + drawHeight), null);
            canvas.drawBitmap(picture,
                    new Rect(0, 0, picture.getWidth(), picture.getHeight()),
                    new Rect(offsetX + pictureX, offsetY + pictureY, offsetX + pictureX + pictureWidth, offsetY + pictureY + pictureHeight), null);
        }
    }

    @Override
    public void onWindowFocusChanged(boolean hasWindowFocus)
    {
        super.onWindowFocusChanged(hasWindowFocus);
        // The first gain of focus comes once the view has a size, so a layout skipped earlier is
        // done here.
        if (drawWidth == 0)
        {
            computeLayout();
        }
    }

    public void setBackground(Bitmap background)
    {
        if (this.background != null && !this.background.isRecycled())
        {
            this.background.recycle();
        }
        this.background = background;
        computeLayout();
        invalidate();
    }

    /**
     * Unlike setPicture, this keeps ratio and the layout; because exportBitmap takes its scale
     * from picture.getWidth(), a larger bitmap here raises the export resolution.
     */
    public void setExportPicture(Bitmap picture)
    {
        if (this.picture != null && !this.picture.isRecycled())
        {
            this.picture.recycle();
        }
        this.picture = picture;
    }

    public void setPicture(Bitmap picture)
    {
        if (this.picture != null && !this.picture.isRecycled())
        {
            this.picture.recycle();
        }

        this.picture = picture;

        // Any earlier setRatio is replaced by the picture's own aspect, so call setRatio
        // afterwards.
        ratio = 1.0f * picture.getWidth() / picture.getHeight();

        computeLayout();
    }

    public void setRatio(float ratio)
    {
        this.ratio = ratio;
        // 0 means "use the picture's own aspect", which needs picture to be set.
        if (ratio == 0)
        {
            this.ratio = 1.0f * picture.getWidth() / picture.getHeight();
        }
        computeLayout();
    }
}
