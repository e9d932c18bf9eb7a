/*
 * Draws the four corner brackets of a rounded square outline. draw strokes the full rounded
 * rectangle inside an offscreen layer, then clears a horizontal and a vertical band through the
 * centre, so only the corners remain. setChecked and setPressed choose the stroke colour (white or
 * the themed blue), and setRadius sets the corner radius. None of these calls invalidateSelf, so a
 * change shows only on the next draw.
 */
package app.drawing;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;

import app.media2.SkinResources;
import app.util7.DensityUtil;

import com.welnolix.perfectme.R;

public class CheckBoxDrawable extends Drawable {
    /**
     * Half of this width lies outside the bounds, which is why draw widens the layer by
     * STROKE_WIDTH / 2 on every side.
     */
    private static final int STROKE_WIDTH = DensityUtil.dpToPx(2f);

    private Paint strokePaint;
    private Paint eraserPaint;
    private Paint cutPaint;
    private RectF boundsF;
    private RectF innerBoundsF;
    /**
     * Despite the name, this colour is used for the unchecked stroke and for a checked box while
     * it is pressed.
     */
    private int checkedColor;
    private int radius;
    private boolean checked;

    public CheckBoxDrawable(Context context) {
        super();

        checkedColor = SkinResources.getInstance().getColor(context, R.color.main_blue);

        strokePaint = new Paint();
        strokePaint.setAntiAlias(true);
        strokePaint.setDither(true);
        strokePaint.setStyle(Paint.Style.STROKE);
        strokePaint.setStrokeWidth(STROKE_WIDTH);
        // Runs before eraserPaint exists; it reads only strokePaint and checkedColor, and both are
        // already set.
        setChecked(false);

        eraserPaint = new Paint();
        eraserPaint.setColor(Color.WHITE);
        strokePaint.setAntiAlias(true);
        strokePaint.setDither(true);
        eraserPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));

        cutPaint = new Paint();
        cutPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
        boundsF = new RectF();
        innerBoundsF = new RectF();
    }

    public void setRadius(int radius) {
        this.radius = radius;
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
        if (checked) {
            strokePaint.setColor(Color.WHITE);
        } else {
            strokePaint.setColor(checkedColor);
        }
    }

    /**
     * Has an effect only when checked: pressing swaps white for checkedColor and releasing swaps
     * it back, while an unchecked box keeps its colour.
     */
    public void setPressed(boolean pressed) {
        if (!checked) {
            return;
        }

        if (pressed) {
            strokePaint.setColor(checkedColor);
        } else {
            strokePaint.setColor(Color.WHITE);
        }
    }

    @Override
    public void draw(Canvas canvas) {
        final Rect bounds = getBounds();
        boundsF.set(bounds);
        innerBoundsF.set(bounds);
        boundsF.left -= STROKE_WIDTH / 2f;
        boundsF.right += STROKE_WIDTH / 2f;
        boundsF.top -= STROKE_WIDTH / 2f;
        boundsF.bottom += STROKE_WIDTH / 2f;

        // The CLEAR rects below erase pixels of this layer only, so whatever the canvas already
        // holds beneath the drawable survives; restoreToCount then composites the remaining
        // corners.
        final int checkSaveCount = canvas.saveLayer(boundsF.left,
                boundsF.top, boundsF.right, boundsF.bottom,
                null, Canvas.ALL_SAVE_FLAG);
        canvas.drawRoundRect(innerBoundsF, radius, radius, strokePaint);

        // For bounds 0..100 and a 4 px stroke, boundsF is -2..102, so the centre is 50 and each
        // erased band spans 50 ± 31.2, leaving about 20 px of each side near every corner.
        final float centerY = boundsF.top / 2 + boundsF.bottom / 2,
                centerX = boundsF.left / 2 + boundsF.right / 2;

        // 擦除中间的十字区域，只保留边框的四个角
        canvas.drawRect(boundsF.left - 1,
                centerY - boundsF.height() * 0.3f,
                boundsF.right + 1,
                centerY + boundsF.height() * 0.3f,
                eraserPaint);
        canvas.drawRect(centerX - boundsF.width() * 0.3f,
                boundsF.top - 1,
                centerX + boundsF.width() * 0.3f,
                boundsF.bottom + 1,
                eraserPaint);
        canvas.restoreToCount(checkSaveCount);
    }

    @Override
    public void setAlpha(int value) {
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
    }

    @Override
    public int getOpacity() {
        // Translucent because everything outside the corner strokes is left transparent.
        return PixelFormat.TRANSLUCENT;
    }
}
