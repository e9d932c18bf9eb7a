/*
 * Adds a movement threshold to mesh touch handling: onDown records the press point and clears
 * dragActivated, resolveDragPoint gives no start point until the finger is more than 20 pixels
 * from the press, and onTouchUp disarms again.
 */
package com.welnolix.perfectme.view.touch;

import android.content.Context;
import android.graphics.PointF;
import android.util.AttributeSet;

import com.welnolix.perfectme.util.Vector2;

public class SlopTouchView extends MeshTouchView {
    public boolean dragActivated = false;
    public PointF pressPoint = new PointF(-1,-1);
    public PointF lastPoint = new PointF();
    protected boolean isArmed = false;

    /**
     * 判断，touch 超过阈值距离才移动
     */
    public SlopTouchView(Context context) {
        super(context);
    }


    /**
     * On the move that crosses the threshold, the start returned is the press point, so no travel
     * is lost; for example, press at (0,0) and move to (15,15), which is 21.2 away, returns {0,0}.
     * While released, it only tracks the finger.
     */
    public float[] resolveDragPoint(float ox, float oy, float rx, float ry) {
        if (isTouchReleased) {
            pressPoint.set(rx,ry);
            return null;
        }
        if (!dragActivated) {
            dragActivated = Vector2.distance(pressPoint, new PointF(rx, ry)) > 20;
            if (dragActivated) {
                ox = pressPoint.x;
                oy = pressPoint.y;
            }
        }

        if (!dragActivated) {
            return null;
        }

        return new float[]{ox, oy};
    }

    public SlopTouchView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected boolean onDown(float ux, float uy) {
        pressPoint.set(ux, uy);
        lastPoint.set(ux, uy);
        dragActivated = false;
        return true;
    }

    @Override
    protected void onMove(float ux, float uy) {

    }

    @Override
    protected void onMeshTranslate(float ux, float uy) {

    }

    @Override
    protected void onMeshAnimate(float x, float y) {

    }

    @Override
    protected void onTouchUp(float ux, float uy) {
        isArmed = false;
        dragActivated = false;
    }

    @Override
    protected void onPointerLift(float ux, float uy) {

    }
}
