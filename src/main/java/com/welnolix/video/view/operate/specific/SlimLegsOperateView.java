/*
 * Supplies the three line bitmaps that BasicIconOperateView asks for. Left, middle and right are
 * built the same way: the same vertical mask drawable is decoded at the inherited line size
 * multiplied by bitmapLineScale. If decoding fails, a transparent bitmap of that size is used
 * instead. Each call decodes a new bitmap.
 */
package com.welnolix.video.view.operate.specific;

import com.welnolix.perfectme.util.BitmapUtils;

import android.content.Context;
import android.graphics.Bitmap;

import com.welnolix.perfectme.R;

public class SlimLegsOperateView extends BasicIconOperateView {

    public SlimLegsOperateView(Context context, Pos pos) {
        super(context, pos);
    }

    @Override
    protected Bitmap generateLineLeft() {
        // The size is the inherited width and height times bitmapLineScale, truncated to ints. A
        // product below 1 makes the fallback createBitmap throw.
        Bitmap bmp = BitmapUtils.decodeResourceScaled(getResources(), R.drawable.mask_vertical, (int) (bitmapLineWidth * bitmapLineScale), (int) (bitmapLineHeight * bitmapLineScale));
        if (bmp == null) {
            // A blank ARGB_8888 bitmap of the requested size keeps callers free of null checks; it
            // simply draws nothing.
            bmp = Bitmap.createBitmap((int) (bitmapLineWidth * bitmapLineScale), (int) (bitmapLineHeight * bitmapLineScale), Bitmap.Config.ARGB_8888);
        }
        return bmp;
    }

    @Override
    protected Bitmap generateLineMiddle() {
        // Uses the same mask and size as the left line, so the three lines look identical.
        Bitmap bmp = BitmapUtils.decodeResourceScaled(getResources(), R.drawable.mask_vertical, (int) (bitmapLineWidth * bitmapLineScale), (int) (bitmapLineHeight * bitmapLineScale));
        if (bmp == null) {
            bmp = Bitmap.createBitmap((int) (bitmapLineWidth * bitmapLineScale), (int) (bitmapLineHeight * bitmapLineScale), Bitmap.Config.ARGB_8888);
        }
        return bmp;
    }

    @Override
    protected Bitmap generateLineRight() {
        // Also uses the same mask and size, so a change to one line's source means changing all
        // three.
        Bitmap bmp = BitmapUtils.decodeResourceScaled(getResources(), R.drawable.mask_vertical, (int) (bitmapLineWidth * bitmapLineScale), (int) (bitmapLineHeight * bitmapLineScale));
        if (bmp == null) {
            bmp = Bitmap.createBitmap((int) (bitmapLineWidth * bitmapLineScale), (int) (bitmapLineHeight * bitmapLineScale), Bitmap.Config.ARGB_8888);
        }
        return bmp;
    }
}
