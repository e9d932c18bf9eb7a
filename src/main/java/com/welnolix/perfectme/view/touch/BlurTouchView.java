/*
 * Handles touches over a blur layer, choosing its behaviour on each event from the BlurParams
 * singleton. In move mode it paints brush strokes onto blurMesh. In shape mode a touch on the
 * overlay drags it and a pinch scales it. Otherwise, drags and pinches pan and zoom targetMesh and
 * blurMesh together. onDown decides whether the base drag is allowed, onMove paints or drags, and
 * onTouchUp ends the stroke or pushes a shape undo step, then clears the gesture flags on
 * blurMesh. onDraw shows a soft white circle of brush size.
 */
package com.welnolix.perfectme.view.touch;

import app.util6.GeometryUtils;
import android.content.Context;
import android.graphics.BlurMaskFilter;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PointF;
import android.util.AttributeSet;

import com.welnolix.perfectme.blur.BlurParams;
import app.util7.DensityUtil;
import com.welnolix.perfectme.view.mesh.BlurMeshView;
import com.welnolix.perfectme.view.mesh.TargetMeshView;

public class BlurTouchView extends SlopTouchView {
    public BlurMeshView blurMesh;
    public TargetMeshView targetMesh;
    /**
     * Base brush diameter in pixels, multiplied by getEraseRadius.
     */
    public int eraseSize = DensityUtil.dp(50f);

    private final Paint paint = new Paint();
    /**
     * Cached so that a new mask filter is built only when the size actually changes.
     */
    private float blurRadius;
    private float touchX;
    private float touchY;
    /**
     * The BlurParams angle read when a shape drag starts, used as the base for the overlay pinch
     * scale.
     */
    private float scaleStart;

    private boolean touching = false;

    // 半径调整状态
    private boolean adjustingRadius;

    public BlurTouchView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setColor(Color.WHITE);
        paint.setStyle(Paint.Style.FILL);
    }

    private boolean isBrushEnabled() {
        BlurParams p = BlurParams.getInstance();
        return p.isStandardActive();
    }

    private boolean isMoveMode() {
        BlurParams p = BlurParams.getInstance();
        return p.isEnabled();
    }

    private float getEraseRadius() {
        // With strength 0 the brush is still 0.3 × eraseSize.
        return BlurParams.getInstance().getStrength() + 0.3F;
    }

    private boolean isBlurActive() {
        BlurParams p = BlurParams.getInstance();
        return p.isShape() && blurMesh != null && blurMesh.drawPaths;
    }

    private void updateBlurMask(float brush, float pct) {
        // For a radius of 25 and bokeh 0.4, v is 10 and the mask filter blur radius is 5. A value
        // of 0 removes the filter, giving a hard edge.
        float v = brush * pct;
        if (GeometryUtils.nearlyEqual(v, blurRadius)) return;
        blurRadius = v;
        if (blurRadius == 0F) {
            paint.setMaskFilter(null);
        } else {
            paint.setMaskFilter(new BlurMaskFilter(v / 2, BlurMaskFilter.Blur.NORMAL));
        }
    }

    /**
     * 绑定 BlurMeshView 和 TargetMeshView
     */
    public void bind(BlurMeshView v, TargetMeshView targetView) {
        blurMesh = v;
        this.targetMesh = targetView;
        invalidate();
    }

    @Override
    protected void onMeshTranslate(float dx, float dy) {
        moveMesh(dx, dy);
    }

    @Override
    protected void onPointerLift(float x, float y) {

    }


    @Override
    protected boolean onDown(float x, float y) {
        super.onDown(x, y);
        // Panning is the default. The move and shape branches below turn it off.
        isDragEnabled = true;
        touching = true;
        if (blurMesh == null) {
            return true;
        }
        //只管理 光圈显示
        touchX = x;
        touchY = y;

        // 移动模式禁用 targetMesh 的手势
        if (isMoveMode()) {
            blurMesh.dimmed = true;
            isDragEnabled = false;
            invalidate();
            return true;
        }

        // 如非移动模式但处于 SHAPE 分支，则拖拽 blurMesh
        if (BlurParams.getInstance().isShape() && blurMesh != null && blurMesh.isInOverlay(x, y)) {
            // Because the angle is captured here, a pinch during the same shape gesture scales
            // relative to it.
            scaleStart = BlurParams.getInstance().getAngle();
            blurMesh.drawPaths = true;
            blurMesh.startDrag(x, y);
            isDragEnabled = false;
        }
        return true;
    }



    @Override
    protected void onMove(float x, float y) {
        if(blurMesh ==null){
            return;
        }
        touchX = x;
        touchY = y;
        //移动模式下绘制轨迹
        if (isMoveMode()) {
            paintStroke(x, y);
            invalidate();
        }
        //形状分支下移动 blurMesh 的点
        else if (isBlurActive()) {
            blurMesh.showGrid = true;
            blurMesh.dragTo(x, y);
        }
    }

    public void refresh() {
        invalidate();
    }

    protected void paintStroke(float x, float y) {
        // When resolveDragPoint yields a point and the view is neither pinching nor armed, it arms
        // and paints one stroke. Once armed, later points call touchDown instead, unless a pinch
        // is running. lastPoint always advances.
        float[] p = resolveDragPoint(lastPoint.x, lastPoint.y, x, y);
        if (p != null) {
            if (isPinching || isArmed) {
                if (!isPinching) {
                    blurMesh.touchDown(x, y);
                }
            } else {
                isArmed = true;
                blurMesh.paintStroke(x, y, getEraseRadius() * eraseSize, BlurParams.getInstance().getBokehStrength(), isBrushEnabled());
            }
        }
        lastPoint.set(x, y);
    }

    protected void endStroke(float toX, float toY) {
        blurMesh.undoLastStroke();
        lastPoint.set(toX, toY);
    }

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // eraseSize × strength factor is a diameter, halved here to a radius.
        float radius = eraseSize * getEraseRadius() / 2f;
        updateBlurMask(radius, BlurParams.getInstance().getBokehStrength());
        if (touching) {
            canvas.drawCircle(touchX, touchY, radius, paint);
        }

        float cx = getWidth() / 2f;
        float cy = getHeight() / 2f;

        //调整半径时在中心显示光圈
        if (adjustingRadius) {
            canvas.drawCircle(cx, cy, radius, paint);
        }
    }

    @Override
    public void onWindowFocusChanged(boolean hasWindowFocus) {
        super.onWindowFocusChanged(hasWindowFocus);
    }



    public void setAdjustingRadius(boolean adjusting) {
        this.adjustingRadius = adjusting;

    }

    @Override
    public void onPinchMove(float x0, float y0, float x1, float y1) {
        float cx = (x0 + x1) / 2;
        float cy = (y0 + y1) / 2;
        float distance = GeometryUtils.distance(x0, y0, x1, y1);
        // The raw finger distance serves as the scale value, and applyPinchScale compares it with
        // baseScale.
        float scale = distance;
        applyPinchScale(cx, cy, scale);
    }

    @Override
    protected void onTouchUp(float x, float y) {
        super.onTouchUp(x, y);

        if (isMoveMode()) {
            endStroke(x, y);
        }
        //只有在形状分支下，触控结束才推送undo
        else if (isBlurActive()) {
            if (blurMesh != null) {
                blurMesh.pushStep();
            }
        }
        if (blurMesh != null) {
            // Clears every flag set during the gesture, and redraws targetMesh so it no longer
            // shows the dimmed or editing state.
            blurMesh.drawPaths = false;
            blurMesh.dimmed = false;
            blurMesh.editing = false;
            targetMesh.invalidate();
        }
        touchX = x;
        touchY = y;
        isDragEnabled = true;
        touching = false;
        invalidate();
    }


    @Override
    protected void onMeshAnimate(float dx, float dy) {
        moveMesh(dx, dy);
    }

    public void moveMesh(float dx, float dy) {
        // blurMesh takes meshView's current pan before moving by the same delta, so both layers
        // stay aligned.
        blurMesh.panX = meshView.offsetX;
        blurMesh.panY = meshView.offsetY;
        blurMesh.translate(dx, dy);
        blurMesh.invalidate();
    }

    @Override
    public void onPinchStart(float x1, float y1, float x2, float y2) {
        super.onPinchStart(x1, y1, x2, y2);
        if (blurMesh != null) {
            blurMesh.rememberTransform();
        }
        if (BlurParams.getInstance().isShape()) {
            blurMesh.showGrid = true;
        }
    }

    @Override
    public float applyPinchScale(float px, float py, float distance) {
        if (blurMesh == null || targetMesh == null) {
            return distance;
        }
        // 正在或曾经描边 → 不让 pinch
        if (isArmed) {
            return distance;
        }
        //形状模式下只缩放 blurMesh
        if (isBlurActive()) {
            // If baseScale is 200, distance 300 and scaleStart 1.2, the overlay scale becomes 1.8.
            float v = distance / baseScale * scaleStart;
            blurMesh.showGrid = true;
            blurMesh.setOverlayScale(v);
            return distance;
        }

        blurMesh.editing = true;
        if (touching) {
            touching = false;
            invalidate();
        }

        float min = 0.75f, max = 40f;
        float scale = distance;
        // The same clamp as in AdjustTouchView: with lastScale 2, baseScale 200 and distance 5000,
        // the zoom would be 50, so scale becomes 200/2*40 = 4000.
        if (scale / baseScale * meshView.lastScale < min) {
            scale = baseScale / meshView.lastScale * min;
        }
        if (scale / baseScale * meshView.lastScale > max) {
            scale = baseScale / meshView.lastScale * max;
        }

        float dx = px - centerX + meshView.lastOffsetX;
        float dy = py - centerY + meshView.lastOffsetY;
        float ratio = scale / baseScale;
        float scaleStart = meshView.lastScale;
        float target = scaleStart * ratio;
        targetMesh.translate(dx, dy);
        targetMesh.scaleAround(target, centerX, centerY);
        blurMesh.translate(dx, dy);
        blurMesh.scaleAround(target, centerX, centerY);
        // blurMesh copies meshView's resulting zoom and pan so later moveMesh calls start from the
        // same transform.
        blurMesh.zoomScale = meshView.scale;
        blurMesh.panX = meshView.offsetX;
        blurMesh.panY = meshView.offsetY;
        return scale;
    }

}
