/*
 * Draws landmark points as small white dots over an image area. Each point is normalised to 0..1.
 * mapX and mapY place it inside the view, inset by offsetX and offsetY on each side. The matrix
 * then scales it about the view centre and translates it. Null points and points outside the unit
 * square are skipped. With needClear on, setClearRectF builds an inverse clip so that no dots are
 * drawn inside that rectangle. setScale, setTransX and setTransY do not invalidate, so the caller
 * must trigger a redraw.
 */
package app.ui2;

import app.beauty.WarpPoints;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import java.util.List;

import app.util7.DensityUtil;
import app.util6.GeometryUtils;

/**
 * 关键点绘制视图
 * <p>
 * 归一化坐标的点位按偏移映射到视图内，再叠加缩放和平移后绘制
 */
public class LandmarkOverlayView extends View {

    /**
     * transX, transY and scale are read only by applyTransform, which runs at the start of each
     * draw.
     */
    private float transX;
    private float transY;
    private float scale;
    /**
     * Uses an inverse fill, so clipping to it keeps everything outside the cleared rectangle; when
     * it is null the whole view is drawn.
     */
    private Path clipPath;
    private Paint clearPaint;
    private float offsetX;
    private float offsetY;
    /**
     * Gates setClearRectF; while it is false no clip path is built.
     */
    private boolean needClear;
    private Matrix transformMatrix;
    private Paint pointPaint;
    /**
     * One reused two-element array: mapPoint overwrites and returns it on every call, so each
     * result must be used before the next call.
     */
    private float[] pointBuffer;
    /**
     * Held by reference; replaceLandmark writes into this same list.
     */
    private List<WarpPoints> landmarks;
    // 半径
    private int pointSize;

    public LandmarkOverlayView(Context context) {
        this(context, null);
    }

    public LandmarkOverlayView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initPaints();
    }

    private void initPaints() {
        pointPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        pointPaint.setColor(Color.WHITE);
        pointPaint.setStyle(Paint.Style.FILL);

        clearPaint = new Paint(pointPaint);
        clearPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));

        // The dot radius is 1.5 dp converted to pixels.
        pointSize = DensityUtil.dp2px(1.5f);
        pointBuffer = new float[2];
        transformMatrix = new Matrix();
        scale = 1f;
    }

    private void applyTransform() {
        // Scale pivots on the view centre and translation is applied after it. For a 400x300 view
        // with scale 2, a mapped point at (100,50) becomes (0,-50) before transX and transY are
        // added.
        transformMatrix.setScale(scale, scale, getWidth() * 0.5f, getHeight() * 0.5f);
        transformMatrix.postTranslate(transX, transY);
    }

    public float mapX(PointF point) {
        // For a width of 1000, offsetX 100 and x 0.5, the result is 100 + 0.5 × 800 = 500, the
        // middle of the inset area.
        return offsetX + point.x * (getWidth() - offsetX * 2f);
    }

    public float mapY(PointF point) {
        return offsetY + point.y * (getHeight() - offsetY * 2f);
    }

    public void setOffset(float offsetX, float offsetY) {
        // Redraws only when a value moves by more than the epsilon used by equalsEpsilon.
        if (!GeometryUtils.FloatCompare.equalsEpsilon(offsetX, this.offsetX) ||
                !GeometryUtils.FloatCompare.equalsEpsilon(offsetY, this.offsetY)) {
            this.offsetX = offsetX;
            this.offsetY = offsetY;
            invalidate();
        }
    }

    /**
     * Requires setLandmarks to have run, since it loops over the list. The first entry whose
     * strength equals the new one is replaced and redrawn. With no match, nothing changes and
     * nothing is redrawn.
     */
    public void replaceLandmark(WarpPoints warpPoints) {
        // 存在时，替换对应的点位
        for (int i = 0; i < landmarks.size(); i++) {
            if (landmarks.get(i).strength == warpPoints.strength) {
                landmarks.set(i, warpPoints);
                invalidate();
                return;
            }
        }
    }

    public List<WarpPoints> getLandmarks() {
        return landmarks;
    }

    public float getOffsetX() {
        return offsetX;
    }

    public float getOffsetY() {
        return offsetY;
    }

    public float getScale() {
        return scale;
    }

    /**
     * getShowH and getShowW give the size of the inset area that normalised points are spread
     * over.
     */
    public float getShowH() {
        return getHeight() - offsetY * 2f;
    }

    public float getShowW() {
        return getWidth() - offsetX * 2f;
    }

    public int getSize() {
        return pointSize;
    }

    public float getTransX() {
        return transX;
    }

    public float getTransY() {
        return transY;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (landmarks != null) {
            applyTransform();
            if (clipPath != null) {
                // save and restore bracket the clip so that it does not carry over to later
                // drawing on this canvas.
                canvas.save();
                canvas.clipPath(clipPath);
            }
            for (WarpPoints landmark : landmarks) {
                for (PointF normal : landmark.points) {
                    if (normal != null && !isOutside(normal)) {
                        float[] pos = mapPoint(normal);
                        canvas.drawCircle(pos[0], pos[1], pointSize, pointPaint);
                    }
                }
            }

            if (clipPath != null) {
                canvas.restore();
            }
        }
    }

    public void setClearRectF(RectF rect) {
        if (!needClear) {
            return;
        }

        clipPath = new Path();
        clipPath.setFillType(Path.FillType.INVERSE_WINDING);

        clipPath.addRect(rect, Path.Direction.CW);
        invalidate();
    }

    private boolean isOutside(PointF normal) {
        // The bounds are inclusive: points lying exactly on 0 or 1 are still drawn.
        if (normal.x < 0 || normal.y < 0 || normal.x > 1 || normal.y > 1) {
            return true;
        } else {
            return false;
        }
    }

    private float[] mapPoint(PointF normal) {
        pointBuffer[0] = mapX(normal);
        pointBuffer[1] = mapY(normal);
        transformMatrix.mapPoints(pointBuffer);
        return pointBuffer;
    }

    public void setLandmarks(List<WarpPoints> landmarks) {
        this.landmarks = landmarks;
        invalidate();
    }

    public void setNeedClear(boolean needClear) {
        this.needClear = needClear;
        // Turning clearing off drops the clip at once. Turning it on adds nothing until
        // setClearRectF is called.
        if (!needClear) {
            clipPath = null;
        }
        invalidate();
    }

    public void setScale(float scale) {
        this.scale = scale;
    }

    public void setTransX(float transX) {
        this.transX = transX;
    }

    public void setTransY(float transY) {
        this.transY = transY;
    }

}
