/*
 * Turns pointer positions into drag coordinates that only start after the finger moves more than
 * 20 pixels from its down point. A subclass calls applyDragThreshold from its move handler, and
 * the base view's down and end events reset the anchor and the threshold flag.
 */
package app.sticker;

import android.content.Context;
import android.graphics.PointF;
import android.util.AttributeSet;

import app.util6.Vector2D;

/**
 * 通用拖动手势基类——只处理“拖动点 + 阈值推进 + 指针抬起后的状态”，
 * 不负责任何 mesh 修改。子类自行决定把返回的坐标推去改什么。
 */
public abstract class DragTouchView extends MeshGestureView {

    /**
     * Set once the move passes the threshold in the current gesture, and cleared by every down and
     * end.
     */
    public boolean thresholdPassed = false;
    public PointF  downPoint = new PointF(-1, -1);
    public PointF  lastPoint = new PointF();

    /** 阈值：只有超过这个距离才开始真正移动。 */
    private static final float TAP_THRESHOLD_PX = 20f;

    /** 手势结束时复位。 */
    protected boolean dragLocked = false;

    public DragTouchView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected boolean onTouchDown(float x, float y) {
        downPoint.set(x, y);
        lastPoint.set(x, y);
        thresholdPassed = false;
        return true;
    }

    @Override
    protected void onTouchEnd(float x, float y) {
        dragLocked = false;
        thresholdPassed = false;
    }

    /**
     * 在派生类的 {@link #onTouchMove} 里调用：当 (frameW, frameH) 与按下点的距离
     * 超过阈值时，首次返回按下点，之后返回传入的 (x, y)。
     * 处于 releasing 状态时把按下点更新为 (frameW, frameH) 并返回 null。
     *
     * @return float[2] = {effectiveX, effectiveY}，未越过阈值返回 null
     */
    public float[] applyDragThreshold(float x, float y, float frameW, float frameH) {
        if (releasing) {
            // While the base view's releasing flag is set, the method only moves the anchor to the
            // frame point and reports nothing.
            downPoint.set(frameW, frameH);
            return null;
        }
        if (!thresholdPassed) {
            // Example: down at (100,100) with the frame point at (112,116) is exactly 20 away,
            // which is not greater, so null is returned. On the first crossing the down point is
            // returned, so motion starts from the anchor without a jump.
            thresholdPassed = Vector2D.distanceBetween(downPoint, new PointF(frameW, frameH)) > TAP_THRESHOLD_PX;
            if (thresholdPassed) {
                x = downPoint.x;
                y = downPoint.y;
            }
        }
        if (!thresholdPassed) return null;
        return new float[]{x, y};
    }
}
