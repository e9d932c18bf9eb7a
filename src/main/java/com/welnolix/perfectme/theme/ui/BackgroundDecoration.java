/*
 * Draws one bitmap behind the list rows, scaled to the canvas width with its proportions kept, and
 * moves it with the first row so it scrolls with the content. The decoration takes over the bitmap
 * and recycles it when finalized.
 */
package com.welnolix.perfectme.theme.ui;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.RectF;

import androidx.recyclerview.widget.RecyclerView;

import com.welnolix.perfectme.util.BitmapUtil;

public class BackgroundDecoration extends RecyclerView.ItemDecoration {
    private Bitmap background;
    private float aspectRatio; // 背景图不会拉伸，而是按照宽度自适应
    private final Rect srcRect = new Rect();
    private final RectF dstRect = new RectF();
    
    public void setBackground(Bitmap bitmap) {
        this.background = bitmap;
    }
    
    public void setAspectRatio(float ratio) {
        this.aspectRatio = ratio;
    }

    @Override
    protected void finalize() throws Throwable {
        super.finalize();
        if (background != null) {
            background.recycle();
            background = null;
        }
    }

    @Override
    public void onDraw(Canvas canvas, RecyclerView parent, RecyclerView.State state) {
        if (!BitmapUtil.isBitmapValid(background)) return;
        // The ratio stays zero until setAspectRatio is called; skipping here avoids dividing by it
        // below.
        if (aspectRatio == 0) return;
        
        // Example: a 1000x2000 bitmap on a 1080-px canvas is drawn 2160 px tall. With ratio 2, the
        // fallback top when the first row is detached is -540.
        int scaleHeight = canvas.getWidth() * background.getHeight() / background.getWidth();
        // 首项可见时与其顶部对齐，否则视为已向上滚出一个横幅高度
        RecyclerView.ViewHolder holder = parent.findViewHolderForAdapterPosition(0);
        int defaultY = (int)(canvas.getWidth() / aspectRatio);
        int itemTop = holder != null ? holder.itemView.getTop() : -defaultY;
        int top = itemTop;
        srcRect.set(0, 0, background.getWidth(), background.getHeight());
        dstRect.set(0, top, canvas.getWidth(), top + scaleHeight);
        canvas.drawBitmap(background, srcRect, dstRect, null);
    }
}
