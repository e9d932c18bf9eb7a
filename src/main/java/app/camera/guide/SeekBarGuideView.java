/*
 * Draws a vertical slider hint around a touch point: a ring at the press, an arrow icon beside it
 * whose height follows a 0 to 1 progress, and track lines above and below the icon. show places
 * and reveals the hint, onDrag moves progress, and scheduleHide hides it a second later.
 * touchCounter ties these together: each call bumps it, and a delayed hide acts only if its
 * captured count is still current and the view is attached, so any later show or drag cancels a
 * pending hide.
 */
package app.camera.guide;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.drawable.Drawable;
import android.view.View;

import androidx.appcompat.content.res.AppCompatResources;
import androidx.core.math.MathUtils;

import com.welnolix.perfectme.R;

/**
 * 滑动调整 的引导
 */
public class SeekBarGuideView extends View {
    private final PointF touchPoint = new PointF();
    private Paint paint;
    private Drawable icon;
    private float circleRadius;
    private float strokeWidth;
    private float arrowOffset;
    private float lineStroke;
    private float trackLength;
    private boolean visible;
    private int touchCounter;
    private boolean attached;

    /**
     * Starts at the middle. onDrag snaps it to exactly 0.5 when it comes within 0.008 and clamps
     * it to the range 0 to 1.
     */
    private float progress = 0.5f;

    public SeekBarGuideView(Context context) {
        super(context);
        initPaints();
    }

    private int dpToPx(float dp) {
        final float scale = getContext().getResources().getDisplayMetrics().density;
        // Adding 0.5 before truncating rounds to the nearest pixel for positive values.
        return (int) (dp * scale + 0.5f);
    }

    private void initPaints() {
        paint = new Paint();
        paint.setAntiAlias(true);
        paint.setColor(0xffffffff);
        paint.setStyle(Paint.Style.STROKE);
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_OVER));
        strokeWidth = dpToPx(1);
        circleRadius = dpToPx(34);
        arrowOffset = dpToPx(10);
        lineStroke = dpToPx(2);
        // The track spans four radii (136dp), and dragging one full track length changes progress
        // by 1.
        trackLength = circleRadius * 4;
        icon = AppCompatResources.getDrawable(getContext(), R.drawable.ic_sbguide_arrow);
    }

    public void scheduleHide() {
        int _touchCounter = ++touchCounter;
        postDelayed(() -> {
            if (attached && _touchCounter == touchCounter) {
                visible = false;
                invalidate();
            }
        }, 1000);
    }

    public boolean isShowing() {
        return visible;
    }

    /**
     * Returns the press point as fractions of the view size. A zero width or height gives infinity
     * or NaN.
     */
    public PointF getTouchPointNormalized() {
        return new PointF(touchPoint.x / getWidth(), touchPoint.y / getHeight());
    }

    public void onDrag(float distanceY) {
        if (!visible) return;
        ++touchCounter;
        // A positive distanceY raises progress and moves the arrow up. With a trackLength of 272
        // px, a 27.2 px drag adds 0.1.
        progress += distanceY / trackLength;
        float halfValue = 0.5f;
        if (Math.abs(progress - halfValue) < 0.008f) {
            progress = halfValue;
        }
        progress = MathUtils.clamp(progress, 0, 1);
        invalidate();
    }

    public float getSeekBarProgress() {
        return progress;
    }

    /**
     * @param x 按下的点
     * @param y 按下的点
     */
    public void show(float x, float y) {
        ++touchCounter;
        touchPoint.set(x, y);
        visible = true;
        invalidate();
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        attached = true;
    }

    @Override
    protected void onDetachedFromWindow() {
        attached = false;
        super.onDetachedFromWindow();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (!visible) return;
        paint.setStrokeWidth(strokeWidth);
        // 绘制一个圆圈
        canvas.drawCircle(touchPoint.x, touchPoint.y, circleRadius, paint);

        float ax, ay, bx, by;
        float w = icon.getIntrinsicWidth() * 0.5f;
        // The icon is centered at ax to the right of the ring. If its right edge would pass the
        // view's width, it flips to the left side at the same offset.
        ax = touchPoint.x + circleRadius + arrowOffset + w;
        if (ax + w > getWidth()) {
            ax = touchPoint.x - circleRadius - arrowOffset - w;
        }
        float baseY = touchPoint.y + trackLength * 0.5f;
        // baseY is half a track below the press. Progress 0 puts the icon center there, 0.5 at the
        // press height, and 1 half a track above.
        ay = baseY - trackLength * progress;
        bx = ax - w;
        by = ay - icon.getIntrinsicHeight() * 0.5f;

        icon.setBounds((int) bx, (int) by, (int) (bx + icon.getIntrinsicWidth()), (int) (by + icon.getIntrinsicHeight()));
        icon.draw(canvas);

        float ty0 = touchPoint.y - trackLength * 0.5f;
        // Each line leaves a 1dp gap around the icon and is skipped once the icon reaches or
        // passes that end of the track, where the segment would be empty or reversed.
        float ty1 = by - dpToPx(1);
        paint.setStrokeWidth(lineStroke);
        if (ty0 < ty1) {
            canvas.drawLine(ax, ty0, ax, ty1, paint);
        }

        ty0 = by + icon.getIntrinsicHeight() + dpToPx(1);
        ty1 = baseY;
        paint.setStrokeWidth(lineStroke);
        if (ty0 < ty1) {
            canvas.drawLine(ax, ty0, ax, ty1, paint);
        }
    }
}
