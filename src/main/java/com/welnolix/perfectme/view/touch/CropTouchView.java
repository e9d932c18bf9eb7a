/*
 * Lets the user pick an axis-aligned crop rectangle over an image shown fit-centered in the view,
 * either by dragging one of its corners or by sliding the whole box. getMaxValue derives the
 * image's on-screen bounds from the mesh view's bitmap, the padding and the orientation.
 * setFixShape then resets the box to the largest centered rectangle of the chosen aspect ratio.
 * Touch handling edits the shared corners array, and onTouchMove folds it into
 * cropLeft/Top/Right/Bottom, clamps to the bounds, applies the ratio and writes the result back
 * before redraw. setMeshView must run before the posted layout callback or setOrientation, since
 * both read meshView.bitmap.
 */
package com.welnolix.perfectme.view.touch;

import app.sticker.MeshGestureView;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.Log;

import com.welnolix.perfectme.view.mesh.TargetMeshView;

import app.util6.Vector2D;
import app.util6.GeometryUtils2;
import app.util7.DensityUtil;

public class CropTouchView extends MeshGestureView {
    private int defaultSize = 400;
    /**
     * Index of the corner being dragged; -1 until the first corner hit, and it keeps its last
     * value during later pans.
     */
    private int activeCorner = -1;

    /**
     * 1 while dragging a corner, 2 while sliding the box; it stays 0 before the first touch, so
     * neither move branch runs.
     */
    private int touchMode;

    /**
     * Ordered clockwise from top-left: 0 top-left, 1 top-right, 2 bottom-right, 3 bottom-left;
     * index (i + 2) % 4 is always the opposite corner.
     */
    public Vector2D[] corners = new Vector2D[4];
    private Paint borderPaint;
    private Paint maskPaint = new Paint();

    /**
     * Width divided by height of the crop box; 0 means free-form and skips enforceAspectRatio.
     */
    public float aspectRatio = 0;
    /**
     * The box as drawn by onDraw, in view pixels; kept equal to the corners after every move.
     */
    public float cropTop, cropBottom, cropLeft, cropRight;

    private Paint gridPaint = new Paint();
    /**
     * Rectangle the image occupies on screen; the crop box is clamped inside it.
     */
    private float boundTop, boundBottom, boundLeft, boundRight;
    /**
     * Last finger position in pan mode, used to turn each move into a delta.
     */
    private float lastTouchX2, lastTouchY2;
    private float padding = DensityUtil.dpToPx(10f);
    /**
     * Only its parity is read: an odd value swaps the bitmap's width and height when fitting.
     */
    private int orientation;

    public CropTouchView(Context context, AttributeSet attrs) {
        super(context, attrs);
        maskPaint.setColor(Color.parseColor("#80000000"));
        maskPaint.setStrokeWidth(20f);
        borderPaint = new Paint();
        borderPaint.setColor(Color.parseColor("#ffffff"));
        borderPaint.setStrokeWidth(10f);
        borderPaint.setStrokeCap(Paint.Cap.SQUARE);

        for (int i = 0; i < 4; i++) {
            corners[i] = new Vector2D();
        }
        dragEnabled = false;

        gridPaint.setColor(Color.WHITE);
        gridPaint.setStrokeWidth(1f);
        gridPaint.setStrokeCap(Paint.Cap.BUTT);
        gridPaint.setAlpha(200);
        // Deferred until after layout so getWidth and getHeight are non-zero when the bounds are
        // computed.
        post(() -> {
            getMaxValue();
            setFixShape(aspectRatio);
        });
    }

    /**
     * Shrinks whichever side is too long so the box matches aspectRatio, moving only the edges
     * touching the dragged corner so the opposite corner stays fixed. A 2 px tolerance stops
     * corrections for rounding noise. Example with ratio 1, left 100, right 400, top 100, bottom
     * 300: the width 300 exceeds the height 200 by 100, so for corner 0 cropLeft becomes 400 - 200
     * = 200. Because it only ever shrinks a box already clamped to the bounds, the result stays
     * inside them.
     */
    private void enforceAspectRatio() {
        if (activeCorner == 0) {
            if (Math.abs(cropLeft - cropRight) - Math.abs(cropTop - cropBottom) * aspectRatio > 2) {
                cropLeft = cropRight - Math.abs(cropTop - cropBottom) * aspectRatio;
                return;
            }

            if (Math.abs(cropTop - cropBottom) * aspectRatio - Math.abs(cropLeft - cropRight) > 2) {
                cropTop = cropBottom - Math.abs(cropLeft - cropRight) / aspectRatio;
                return;
            }
        } else if (activeCorner == 1) {
            if (Math.abs(cropLeft - cropRight) - Math.abs(cropTop - cropBottom) * aspectRatio > 2) {
                cropRight = cropLeft + Math.abs(cropTop - cropBottom) * aspectRatio;
                return;
            }

            if (Math.abs(cropTop - cropBottom) * aspectRatio - Math.abs(cropLeft - cropRight) > 2) {
                cropTop = cropBottom - Math.abs(cropLeft - cropRight) / aspectRatio;
                return;
            }
        } else if (activeCorner == 2) {
            if (Math.abs(cropLeft - cropRight) - Math.abs(cropTop - cropBottom) * aspectRatio > 2) {
                cropRight = cropLeft + Math.abs(cropTop - cropBottom) * aspectRatio;
                return;
            }

            if (Math.abs(cropTop - cropBottom) * aspectRatio - Math.abs(cropLeft - cropRight) > 2) {
                cropBottom = cropTop + Math.abs(cropLeft - cropRight) / aspectRatio;
                return;
            }
        } else {
            if (Math.abs(cropLeft - cropRight) - Math.abs(cropTop - cropBottom) * aspectRatio > 2) {
                cropLeft = cropRight - Math.abs(cropTop - cropBottom) * aspectRatio;
                return;
            }

            if (Math.abs(cropTop - cropBottom) * aspectRatio - Math.abs(cropLeft - cropRight) > 2) {
                cropBottom = cropTop + Math.abs(cropLeft - cropRight) / aspectRatio;
                return;
            }
        }

    }

    /**
     * Fits the bitmap inside the view minus padding on each side, keeping its ratio, then resets
     * the crop box. Example: a 1000x1200 view with 30 px padding and a 4000x3000 bitmap gives
     * ratios 1.333 > 0.825. The width then fills 30..970, h = 940 / 1.333 ≈ 705, and the top bound
     * is (1200 - 705) / 2 ≈ 247.5.
     */
    public void getMaxValue() {
        if (orientation % 2 == 0) {
            float width = meshView.bitmap.getWidth();
            float height = meshView.bitmap.getHeight();
            float viewWidth = getWidth() - padding * 2;
            float viewHeight = getHeight() - padding * 2;
            Log.e("getMaxValue", meshView.bitmap.getWidth() + "," + meshView.bitmap.getHeight());
            float bitmapRatio = width / height;
            float viewRatio = viewWidth / viewHeight;
            // A wider image fills the padded width and is centered vertically in the full height;
            // otherwise it fills the padded height and is centered horizontally.
            if (bitmapRatio > viewRatio) {
                Log.e("getMaxValue", "1");

                float h = viewWidth / bitmapRatio;
                Log.e("getMaxValue", "1," + padding);
                boundBottom = (getHeight() - h) / 2 + h;
                boundTop = (getHeight() - h) / 2;
                boundLeft = padding;
                boundRight = getWidth() - padding;
            } else {
                Log.e("getMaxValue", "2");
                float w = (getHeight() - padding * 2) / (height / width);
                boundBottom = getHeight() - padding;
                boundTop = padding;
                boundRight = (getWidth() - w) / 2 + w;
                boundLeft = (getWidth() - w) / 2;
            }
        } else {
            float width = meshView.bitmap.getHeight();
            float height = meshView.bitmap.getWidth();
            float viewWidth = getWidth() - padding * 2;
            float viewHeight = getHeight() - padding * 2;
            float bitmapRatio = width / height;
            float viewRatio = viewWidth / viewHeight;
            if (bitmapRatio > viewRatio) {
                Log.e("getMaxValue", "3");

                float h = viewWidth / bitmapRatio;
                boundBottom = (getHeight() - h) / 2 + h;
                boundTop = (getHeight() - h) / 2;
                boundLeft = padding;
                boundRight = getWidth() - padding;
            } else {
                Log.e("getMaxValue", "4");
                float w = (getHeight() - padding * 2) / (height / width);
                boundBottom = getHeight() - padding;
                boundTop = padding;
                boundRight = (getWidth() - w) / 2 + w;
                boundLeft = (getWidth() - w) / 2;
            }
        }
        Log.e("getMaxValue", boundLeft + "," + boundRight + "," + boundTop + "," + boundBottom);
        // Any orientation or layout change discards the user's box and restarts from the current
        // ratio.
        setFixShape(aspectRatio);
    }

    /**
     * Empty override; the box is moved only by onTouchMove.
     */
    @Override
    protected void translateMesh(float dx, float dy) {

    }

    @Override
    protected boolean onTouchDown(float tx, float ty) {
        Vector2D touch = new Vector2D(tx, ty);
        // 4900 is 70 squared, so a touch within 70 px of a corner grabs it; the first match in
        // index order wins.
        for (int i = 0; i < 4; i++) {
            // squared hit radius around a corner
            if (corners[i].squaredDistanceToVector(touch) < 4900.0F) {
                activeCorner = i;
                touchMode = 1;
                return true;
            }
        }
        // A touch away from every corner starts sliding the whole box from this point.
        touchMode = 2;
        lastTouchX2 = tx;
        lastTouchY2 = ty;
        // Always consumes the gesture.
        return true;
    }

    @Override
    protected void onPointerUp(float tx, float ty) {

    }

    @Override
    protected void onTouchMove(float tx, float ty) {
        float dx2;
        float dy2;
        if (touchMode == 1) {

            // Ignores the move if the dragged corner would cross the corners beside or opposite
            // it, so the box never inverts.
            if (activeCorner == 0) {
                if (ty < corners[2].coordY && tx < corners[1].coordX) {

                } else {
                    return;
                }
            }
            if (activeCorner == 1) {
                if (ty < corners[2].coordY && tx > corners[0].coordX) {

                } else {
                    return;
                }
            }
            if (activeCorner == 2) {
                if (ty > corners[0].coordY && tx > corners[0].coordX) {

                } else {
                    return;
                }
            }
            if (activeCorner == 3) {
                if (ty > corners[0].coordY && tx < corners[2].coordX) {

                } else {
                    return;
                }
            }
            // Keeps the dragged corner at least a quarter of the view width from the opposite
            // corner on each axis. Example: width 1000 gives 250; with the opposite x at 700 and
            // tx 600, tx is pushed to 450.
            int pLenth = getWidth() / 4;
            int signX = tx - corners[(activeCorner + 2) % 4].coordX < 0 ? -1 : 1;
            int signY = ty - corners[(activeCorner + 2) % 4].coordY < 0 ? -1 : 1;
            if (Math.abs(tx - corners[(activeCorner + 2) % 4].coordX) < pLenth) {
                tx = corners[(activeCorner + 2) % 4].coordX + signX * pLenth;
            }
            if (Math.abs(ty - corners[(activeCorner + 2) % 4].coordY) < pLenth) {
                ty = corners[(activeCorner + 2) % 4].coordY + signY * pLenth;
            }
            corners[activeCorner].coordX = tx;
            corners[activeCorner].coordY = ty;
            // Even corners share y with the next index and x with the previous; odd corners the
            // reverse. This keeps the four points a rectangle.
            if (activeCorner % 2 == 0) {
                corners[(activeCorner + 1) % 4].coordY = ty;
                corners[(activeCorner + 3) % 4].coordX = tx;
            } else {
                corners[(activeCorner + 1) % 4].coordX = tx;
                corners[(activeCorner + 3) % 4].coordY = ty;
            }
        }


        // Each axis is checked on its own, so a box blocked on one side can still slide along the
        // other.
        if (touchMode == 2) {
            dx2 = tx - lastTouchX2;
            dy2 = ty - lastTouchY2;
            boolean fitX = true;
            boolean fitY = true;
            for (int i = 0; i < 4; i++) {
                if (corners[i].coordX + dx2 < boundLeft || corners[i].coordX + dx2 > boundRight) {
                    fitX = false;
                }
                if (corners[i].coordY + dy2 < boundTop || corners[i].coordY + dy2 > boundBottom) {
                    fitY = false;
                }
            }
            for (int i = 0; i < 4; i++) {
                if (fitX) {
                    corners[i].coordX += dx2;
                }
                if (fitY) {
                    corners[i].coordY += dy2;
                }
                // Updated even when the move was blocked, so the blocked distance is dropped
                // rather than stored up.
                lastTouchX2 = tx;
                lastTouchY2 = ty;
            }

        }

        // The box is rebuilt from corners 0 and 2 alone, then clamped to the image bounds.
        cropTop = corners[0].coordY;
        cropBottom = corners[2].coordY;
        cropLeft = corners[0].coordX;
        cropRight = corners[2].coordX;
        if (cropLeft <= boundLeft) {
            cropLeft = boundLeft;
        }
        if (cropRight >= boundRight) {
            cropRight = boundRight;
        }
        if (cropTop <= boundTop) {
            cropTop = boundTop;
        }
        if (cropBottom >= boundBottom) {
            cropBottom = boundBottom;
        }
        if (aspectRatio != 0) {
            enforceAspectRatio();

        }
        // Writes the clamped, ratio-corrected box back into all four corners so the next hit test
        // and drag start from it.
        corners[0].coordY = cropTop;
        corners[1].coordY = cropTop;
        corners[2].coordY = cropBottom;
        corners[3].coordY = cropBottom;
        corners[0].coordX = cropLeft;
        corners[3].coordX = cropLeft;
        corners[1].coordX = cropRight;
        corners[2].coordX = cropRight;

        invalidate();
    }

    @Override
    protected void onTouchEnd(float x, float y) {

    }


    @Override
    protected void onDraw(Canvas c) {
        super.onDraw(c);
        //绘制半透明阴影
        c.drawRect(0, 0, getWidth(), cropTop, maskPaint);        // top
        c.drawRect(0, cropTop, cropLeft, cropBottom, maskPaint);  // left
        c.drawRect(cropRight, cropTop, getWidth(), cropBottom, maskPaint);    // right
        c.drawRect(0, cropBottom, getWidth(), getHeight(), maskPaint);  // bottom
        //绘制裁剪区域线
        float pLenth = 100;
        //左上角
        c.drawLine(cropLeft + 0, cropTop + 0, cropLeft + pLenth + 0, cropTop + 0, borderPaint);
        c.drawLine(cropLeft + 0, cropTop + 0, cropLeft + 0, cropTop + pLenth + 0, borderPaint);
        //右上角
        c.drawLine(cropRight - 0, cropTop + 0, cropRight - pLenth - 0, cropTop + 0, borderPaint);
        c.drawLine(cropRight - 0, cropTop + 0, cropRight - 0, cropTop + pLenth + 0, borderPaint);
        //左下角
        c.drawLine(cropLeft + 0, cropBottom - 0, cropLeft + pLenth + 0, cropBottom - 0, borderPaint);
        c.drawLine(cropLeft + 0, cropBottom - 0, cropLeft + 0, cropBottom - pLenth - 0, borderPaint);
        //右下角
        c.drawLine(cropRight - 0, cropBottom - 0, cropRight - pLenth - 0, cropBottom - 0, borderPaint);
        c.drawLine(cropRight - 0, cropBottom - 0, cropRight - 0, cropBottom - pLenth - 0, borderPaint);

        //绘制网格线
        c.drawLine(cropLeft + Math.abs(cropRight - cropLeft) / 3, cropTop, cropLeft + Math.abs(cropRight - cropLeft) / 3, cropBottom, gridPaint);
        c.drawLine(cropLeft + Math.abs(cropRight - cropLeft) / 3 * 2, cropTop, cropLeft + Math.abs(cropRight - cropLeft) / 3 * 2, cropBottom, gridPaint);
        c.drawLine(cropLeft, cropTop + Math.abs(cropBottom - cropTop) / 3, cropRight, cropTop + Math.abs(cropBottom - cropTop) / 3, gridPaint);
        c.drawLine(cropLeft, cropTop + Math.abs(cropBottom - cropTop) / 3 * 2, cropRight, cropTop + Math.abs(cropBottom - cropTop) / 3 * 2, gridPaint);

        //实线
        c.drawLine(cropLeft, cropTop, cropRight, cropTop, gridPaint); //上
        c.drawLine(cropLeft, cropTop, cropLeft, cropBottom, gridPaint); //左
        c.drawLine(cropLeft, cropBottom, cropRight, cropBottom, gridPaint); //下
        c.drawLine(cropRight, cropTop, cropRight, cropBottom, gridPaint); //右

        Log.e("getMaxValue1", boundRight + "," + boundLeft + "," + boundTop + "," + boundBottom);
        Log.e("getMaxValue2", cropLeft + "," + cropRight + "," + cropTop + "," + cropBottom);
    }

    /**
     * Stores the ratio and sets the box to the largest rectangle of that ratio centered in the
     * bounds; 0 selects the full bounds. Example with 940x705 bounds (ratio 1.333): ratio 1 takes
     * the else branch, and moveLeft = 470 - 705 / 2 = 117.5 gives a centered 705x705 box.
     */
    public void setFixShape(float fixShape) {
        aspectRatio = fixShape;
        float imgWidth = boundRight - boundLeft;
        float imageHeight = boundBottom - boundTop;
        float imageFixShape = imgWidth / imageHeight;
        if (fixShape == 0.0f) {
            corners[0].coordY = boundTop;
            corners[1].coordY = boundTop;
            corners[2].coordY = boundBottom;
            corners[3].coordY = boundBottom;
            corners[0].coordX = boundLeft;
            corners[3].coordX = boundLeft;
            corners[1].coordX = boundRight;
            corners[2].coordX = boundRight;
            cropLeft = boundLeft;
            cropTop = boundTop;
            cropRight = boundRight;
            cropBottom = boundBottom;
            invalidate();
            return;
        }
        // The requested shape is wider than the image, so the width is kept and the height becomes
        // imgWidth / fixShape. That height is centered by trimming moveTop from the top and the
        // bottom.
        if (fixShape > imageFixShape) {
            float moveTop = (imageHeight / 2) - (imgWidth / fixShape) / 2;
            corners[0].coordY = boundTop + moveTop;
            corners[1].coordY = boundTop + moveTop;
            corners[2].coordY = boundBottom - moveTop;
            corners[3].coordY = boundBottom - moveTop;
            corners[0].coordX = boundLeft;
            corners[3].coordX = boundLeft;
            corners[1].coordX = boundRight;
            corners[2].coordX = boundRight;
            cropTop = boundTop + moveTop;
            cropBottom = boundBottom - moveTop;
            cropLeft = boundLeft;
            cropRight = boundRight;
            invalidate();
        } else {
            // The requested shape is as tall or taller, so the full height is kept and the width
            // becomes imageHeight * fixShape, centered horizontally.
            float moveLeft = (imgWidth / 2) - (imageHeight * fixShape) / 2;
            corners[0].coordY = boundTop;
            corners[1].coordY = boundTop;
            corners[2].coordY = boundBottom;
            corners[3].coordY = boundBottom;
            corners[0].coordX = boundLeft + moveLeft;
            corners[3].coordX = boundLeft + moveLeft;
            corners[1].coordX = boundRight - moveLeft;
            corners[2].coordX = boundRight - moveLeft;
            cropLeft = boundLeft + moveLeft;
            cropRight = boundRight - moveLeft;
            cropTop = boundTop;
            cropBottom = boundBottom;
            invalidate();
        }
    }

    /**
     * 缩放时
     */
    @Override
    public float applyZoom(float focusX, float focusY, float scaleDiff) {
        // Returns the requested scale change unmodified.
        return scaleDiff;
    }

    /**
     * 适配缩放
     */
    @Override
    protected void onFitStep(float dx, float dy) {
    }

    /**
     * Turns the slider value crop into an angle |crop - 50| / 2 with integer division, so 49, 50
     * and 51 all give 0. It combines the bounds' short and long sides through tanDegrees,
     * cosDegrees and sinDegrees, divides by the short side and adds a 2 or 3 percent margin.
     * Example: crop 50 gives value 0, elseValue = long side, value1 = short / short = 1, then
     * 1.02.
     */
    public float computeCropScale(int aspect, int crop) {
        int value = Math.abs(crop - 50) / 2;
        float boundNew = Math.min(Math.abs(boundRight - boundLeft), Math.abs(boundBottom - boundTop));
        float boundOld = Math.max(Math.abs(boundRight - boundLeft), Math.abs(boundBottom - boundTop));
        float elseValue = boundOld - (float) (GeometryUtils2.tanDegrees(value) * boundNew);
        float value1 = (float) (boundNew / GeometryUtils2.cosDegrees(value)) + (float) (elseValue * GeometryUtils2.sinDegrees(value));
        value1 = value1 / boundNew;
        value1 = value1 * (crop == 50 ? 1.02f : 1.03f);
        // Odd aspect values rescale by a view-to-image proportion chosen by whether the bitmap is
        // portrait or landscape; a square bitmap is left unscaled.
        if (aspect % 2 == 1) {
            if (meshView.bitmap.getHeight() > meshView.bitmap.getWidth()) {
                value1 = (float) (getWidth() - padding) / (getHeight() - (meshView.offsetY4 * 2)) * value1;
            } else if (meshView.bitmap.getHeight() < meshView.bitmap.getWidth()) {
                value1 = (float) getHeight() / (getWidth()) * value1;
            }
        } else {
            // For even aspect values the centered slider returns exactly 1, dropping the 1.02
            // margin.
            if (crop == 50) {
                value1 = 1;
            }
        }
        return value1;
    }

    /**
     * Recomputing the bounds also resets the crop box through setFixShape.
     */
    public void setOrientation(int orientation) {
        this.orientation = orientation;
        getMaxValue();
    }

    /**
     * Must be called before getMaxValue or computeCropScale, which both read meshView.bitmap.
     */
    public void setMeshView(TargetMeshView meshView) {
        this.meshView = meshView;
    }

}
