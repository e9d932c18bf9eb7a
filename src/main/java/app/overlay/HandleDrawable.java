/*
 * Draws handle bitmaps at the corners of a bound layer's quad. loadBitmaps fills a four-slot
 * bitmap list whose slot index is the corner index into points, and sizes the handle offset from
 * the first bitmap. draw walks the list, skips empty slots and skips slot 1 unless
 * setShowSecond(true) was called, and centres each bitmap on a spot pushed out from its corner and
 * turned with the quad. points and config come from bind in the base class, so bind must run
 * before draw.
 */
package app.overlay;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;

import app.media2.SkinResources;
import app.util7.DensityUtil;

import java.util.Arrays;
import java.util.List;

public class HandleDrawable extends OverlayDrawable {
    private final Matrix rotationMatrix = new Matrix();
    private final Paint bitmapPaint = new Paint();
    private float handleWidth = DensityUtil.dpToPx(15);
    private float handleHeight = DensityUtil.dpToPx(15);
    /**
     * Sign pairs per corner: each corner's handle is pushed one handle size along x and y in these
     * directions, before rotation.
     */
    private final float[] handleOffsets = {-1, -1, 1, -1, -1, 1, 1, 1};
    private List bitmaps;
    private boolean showSecond;

    public HandleDrawable(Context context) {
        bitmapPaint.setStrokeWidth(DensityUtil.dpToPx(8));
        bitmapPaint.setColor(Color.WHITE);
        bitmapPaint.setStyle(Paint.Style.FILL);
        bitmapPaint.setAntiAlias(true);
        loadBitmaps(context);
    }

    /**
     * Offsets corner `point` by the handle size, then rotates that spot about the corner by
     * config.radius degrees. Example: corner (100,100), handle size 20, signs (-1,-1) gives
     * (80,80) before rotation.
     */
    private float[] getHandlePoints(int point) {
        rotationMatrix.reset();
        float handleX = (handleWidth * handleOffsets[point * 2]) + points[point * 2];
        float handleY = (handleHeight * handleOffsets[(point * 2) + 1]) + points[(point * 2) + 1];
        rotationMatrix.postRotate(config.radius, points[point * 2], points[(point * 2) + 1]);
        float[] f = new float[]{handleX, handleY};
        rotationMatrix.mapPoints(f);
        return f;
    }

    public void loadBitmaps(Context context) {
        Bitmap topRight = SkinResources.getInstance().getBitmap(context, 2131231637);
        Bitmap bottomLeft = SkinResources.getInstance().getBitmap(context, 2131231643);
        bitmaps = Arrays.asList(
                topRight,
                SkinResources.getInstance().getBitmap(context, 2131231352),
                null,
                bottomLeft
        );
        // Replaces the 15 dp defaults, so the offset tracks the skin's bitmap size (70% of its
        // width).
        handleWidth = handleHeight = topRight.getWidth() * 0.7f;
    }

    @Override
    public void draw(Canvas canvas) {
        for (int i = 0; i < bitmaps.size(); i++) {
            Bitmap bitmap = (Bitmap) bitmaps.get(i);
            // Null slots are never drawn; slot 1 also needs showSecond.
            if (bitmap != null && (showSecond || i != 1)) {
                canvas.save();
                float[] handlePoints = getHandlePoints(i);
                // Subtracting half the bitmap size centres it on the rotated handle spot.
                canvas.drawBitmap(bitmap, handlePoints[0] - (bitmap.getWidth() / 2f), handlePoints[1] - (bitmap.getHeight() / 2f), bitmapPaint);
                canvas.restore();
            }
        }
    }

    public void setShowSecond(boolean show) {
        showSecond = show;
    }
}
