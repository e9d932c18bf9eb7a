/*
 * Drives a circle-shaped touch tool. A touch down records the start point, and a drag begins once
 * the finger moves more than 5 dp from it. Each move then sends the previous and current points to
 * the callback for preview, normalised to the tool's size, together with the size ratio and the
 * loupe crop. Lifting the finger, or the start of a new gesture, calls onApply only if a drag
 * actually started. Overlay rings mark the touch point and, while pressed, the loupe centre.
 */
package app.brush;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PointF;
import android.view.MotionEvent;

import com.welnolix.perfectme.view.texture.BaseTextureView;

import app.util7.DensityUtil;
import app.util6.Vector2D;

public class CircleTool extends BaseFilter {
    private LoupeCalculator pathBuilder;
    private Paint fillPaint = new Paint();
    private Paint strokePaint = new Paint();
    private float touchX;
    private float touchY;
    private float downX;
    private float downY;
    /**
     * Circle radius as a fraction of canvas width, drawn at twice that; updateRadius recomputes it
     * from maxRatio.
     */
    private float sizeRatio = 0.0435f;
    private float maxRatio = 0.5f;
    private boolean visible;
    private boolean pressed;
    /**
     * Reused normalised points; onPreview receives fresh copies, so later updates here leave the
     * callback's points unchanged.
     */
    private PointF lastPoint;
    private PointF currentPoint;
    private Callback listener;
    private boolean started;

    public CircleTool(BaseTextureView textureView, Callback callback) {
        super(textureView);
        this.listener = callback;
        this.pathBuilder = new LoupeCalculator(textureView);
        initPaints();
    }

    private void notifyListener(boolean change) {
        listener.onVisibilityChanged(change);
    }

    /**
     * Linear map from maxRatio: 0.5 gives 0.5 * 0.063 + 0.012 = 0.0435, the field's initial value,
     * and 0 gives 0.012.
     */
    private void updateRadius() {
        sizeRatio = maxRatio * 0.063f + 0.012f;
    }

    /**
     * fillPaint is switched to a white 2 dp stroke here, replacing the fill colour set in
     * initPaints; the ring is scaled by the loupe zoom.
     */
    private void drawPressRing(Canvas canvas) {
        if (!pressed) {
            return;
        }
        fillPaint.setStyle(Paint.Style.STROKE);
        fillPaint.setStrokeWidth(DensityUtil.dpToPx(2.0F));
        fillPaint.setColor(Color.WHITE);
        PointF center = pathBuilder.getCenter();
        canvas.drawCircle(center.x, center.y, sizeRatio * canvas.getWidth() * 2 * pathBuilder.getZoom(), fillPaint);
    }

    /**
     * Draws the same radius twice at the touch point: a white outline, then strokePaint's faint
     * dark outline on top.
     */
    private void drawCenterRing(Canvas canvas) {
        if (!pressed && !visible) {
            return;
        }
        fillPaint.setStyle(Paint.Style.STROKE);
        fillPaint.setStrokeWidth(DensityUtil.dpToPx(2.0F));
        fillPaint.setColor(Color.WHITE);
        canvas.drawCircle(touchX, touchY, sizeRatio * canvas.getWidth() * 2, fillPaint);
        canvas.drawCircle(touchX, touchY, sizeRatio * canvas.getWidth() * 2, strokePaint);
    }

    /**
     * Maps the point in place, then divides by the tool's width and height, e.g. a mapped (300,
     * 150) with size 600x300 becomes (0.5, 0.5).
     */
    private PointF normalizePoint(PointF pt) {
        mapPointInPlace(pt);
        pt.set(pt.x / getWidth(), pt.y / getHeight());
        return pt;
    }

    private void initPaints() {
        lastPoint = new PointF();
        currentPoint = new PointF();

        fillPaint.setColor(Color.parseColor("#80ffffff"));

        strokePaint.setStyle(Paint.Style.STROKE);
        strokePaint.setStrokeWidth(DensityUtil.dpToPx(2.0F));
        strokePaint.setColor(Color.parseColor("#10000000"));

        updateRadius();
    }

    /**
     * When shown with no finger down, the ring is centred in the view.
     */
    public void setVisible(boolean visible) {
        this.visible = visible;
        if (this.visible && !pressed) {
            this.touchX = getViewWidth() / 2f;
            this.touchY = getViewHeight() / 2f;
        }
        recycle();
    }

    @Override
    public void onTouchRelease(MotionEvent event) {
    }

    @Override
    public boolean onTouchBegin(MotionEvent event) {
        notifyListener(false);
        pressed = false;
        if (started) {
            listener.onApply();
        }
        return false;
    }

    @Override
    public boolean onTouchCancel(MotionEvent event) {
        return false;
    }

    @Override
    public void drawOverlay(Canvas canvas) {
        drawCenterRing(canvas);
        drawPressRing(canvas);
    }

    @Override
    public void onTouchMove(float x, float y) {
        // Moves within 5 dp of the down point are ignored until the drag starts; after that every
        // move is handled.
        if (!started && new Vector2D(x, y).distanceTo(downX, downY) <= DensityUtil.dpToPx(5.0F)) {
            return;
        }
        started = true;
        touchX = x;
        touchY = y;
        currentPoint.set(x, y);
        normalizePoint(currentPoint);
        pathBuilder.updateTouch(x, y);
        listener.onPreview(new PointF(lastPoint.x, lastPoint.y), new PointF(currentPoint.x, currentPoint.y),
                sizeRatio, pathBuilder.getCrop());
        // The current point becomes the start of the next preview segment.
        lastPoint.set(currentPoint);
        notifyListener(true);
        recycle();
    }

    @Override
    public boolean onTouchDown(float x, float y) {
        touchX = x;
        touchY = y;
        downX = x;
        downY = y;
        lastPoint.set(x, y);
        normalizePoint(lastPoint);
        pressed = true;
        started = false;
        notifyListener(true);
        recycle();
        return true;
    }

    @Override
    public void onTouchUp(float x, float y) {
        notifyListener(false);
        pressed = false;
        if (started) {
            listener.onApply();
        }
        recycle();
    }

    public float getMaxRatio() {
        return maxRatio;
    }

    public void setMaxRatio(float maxRatio) {
        this.maxRatio = maxRatio;
        updateRadius();
    }

    public interface Callback {
        void onVisibilityChanged(boolean visible);

        void onPreview(PointF pt1, PointF pt2, float v, int[] texts);

        void onApply();
    }
}
