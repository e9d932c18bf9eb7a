/*
 * Shows a brush circle that follows the finger and reports brush use to a BrushListener. A touch
 * down or move stores the point, updates the LoupeCalculator and passes the magnifier crop through
 * onActiveChanged. Lifting the finger sends the brush point and radius to onApply, unless the
 * gesture was cancelled, and then deactivates. setRadius previews the new size at the canvas
 * center for a short time.
 */
package app.brush;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PointF;
import android.view.MotionEvent;

import com.welnolix.perfectme.view.texture.BaseTextureView;

import app.util7.DensityUtil;
import app.util6.ThreadUtil;

/**
 * 显示触摸位置处的笔刷形状和大小
 *
 */
public class BrushCursorView extends BaseFilter {
    private float touchX = 0;
    private float touchY = 0;
    private Paint strokePaint;
    //显示原圈开关
    private boolean indicatorShown;
    /**
     * Set by setRadius for a 1.5 s preview at the canvas center. In drawOverlay it takes priority
     * over the touch circle, and any activation change clears it.
     */
    private boolean temporaryShown;
    //笔刷半径
    private float radius = 30 / 2.0f;
    private BrushListener listener;
    /**
     * Set by onTouchCancel and cleared only on the next down, so an up that follows a cancel
     * applies nothing.
     */
    private boolean touchCancelled;
    private LoupeCalculator calculator;


    public BrushCursorView(BaseTextureView host, BrushListener listener) {
        super(host);
        this.listener = listener;
        calculator = new LoupeCalculator(host);
        initPaint();
    }

    /**
     * On activation the listener gets a copy of the crop from getCrop, so it may keep or change
     * it. Deactivation sends null instead.
     */
    private void setActive(boolean active) {
        indicatorShown = active;
        temporaryShown = false;
        if (active) {
            //放大镜
            calculator.updateTouch(touchX, touchY);
            listener.onActiveChanged(true, calculator.getCrop());
        } else {
            listener.onActiveChanged(false, null);
        }
        recycle();
    }

    /**
     * strokePaint is shared with drawOverlay, so after the first indicator draw the other circles
     * are also drawn white with a 2 dp stroke, not with the initPaint settings.
     */
    private void drawIndicator(Canvas canvas) {
        if (!indicatorShown) return;
        strokePaint.setStyle(Paint.Style.STROKE);
        strokePaint.setStrokeWidth(DensityUtil.dpToPx(2));
        strokePaint.setColor(Color.WHITE);
        PointF center = calculator.getCenter();
        // The radius is scaled by the 1.2 zoom so the ring matches the enlarged image: radius 15
        // gives an 18 px ring.
        canvas.drawCircle(center.x, center.y, this.radius * calculator.getZoom(), strokePaint);
    }

    private void initPaint() {
        strokePaint = new Paint();
        strokePaint.setStrokeWidth(6);
        strokePaint.setColor(Color.parseColor("#eeeeee"));
        strokePaint.setAntiAlias(true);
        strokePaint.setStyle(Paint.Style.STROKE);
        strokePaint.setFilterBitmap(true);
    }

    private void showTemporarily() {
        temporaryShown = true;
        recycle();
        // Each call posts its own reset, so after several quick setRadius calls the preview ends
        // 1.5 s after the first one.
        ThreadUtil.postOnMainDelayed(() -> {
            temporaryShown = false;
            recycle();
        }, 1500);
    }

    private void setTouchPoint(float x, float y) {
        this.touchX = x;
        this.touchY = y;
        setActive(true);
    }

    @Override
    public void drawOverlay(Canvas canvas) {
        if (temporaryShown) {
            float x = canvas.getWidth() / 2f;
            float y = canvas.getHeight() / 2f;
            canvas.drawCircle(x, y, radius, strokePaint);
        } else if (indicatorShown) {
            canvas.drawCircle(touchX, touchY, radius, strokePaint);
        }
        drawIndicator(canvas);
    }

    @Override
    public void onTouchMove(float x, float y) {
        setTouchPoint(x, y);
    }

    @Override
    public boolean onTouchBegin(MotionEvent event) {
        return false;
    }

    @Override
    public boolean onTouchDown(float x, float y) {
        touchCancelled = false;
        setTouchPoint(x, y);
        return true;
    }

    @Override
    public void onTouchRelease(MotionEvent event) {

    }

    @Override
    public void onTouchUp(float x, float y) {
        if (!touchCancelled) {
            float[] coord = toLocalCoords(x, y);
            // The point is mapped through toLocalCoords and the radius is divided by getScale()
            // before the brush is applied.
            listener.onApply(coord[0], coord[1], radius / getScale());
        }
        setActive(false);
    }

    @Override
    public boolean onTouchCancel(MotionEvent event) {
        touchCancelled = true;
        setActive(false);
        return false;
    }

    /**
     * 设置笔刷半径
     */
    public void setRadius(float radius) {
        this.radius = radius;
        showTemporarily();
    }


    public interface BrushListener {
        //开始接触{@code true}，手指抬起{@code false}
        void onActiveChanged(boolean active, int[] crop);

        //在图像坐标处按半径应用笔刷
        void onApply(float x, float y, float radius);
    }
}
