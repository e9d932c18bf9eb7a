/*
 * Draws four draggable handles over a mesh view: two horizontal lines (top and bottom) and two
 * vertical bars (left and right). It warps the mesh vertices inside the band or box they bound.
 * The base class's touch callbacks drive it: onDown picks a handle, onMove drags it and onTouchUp
 * settles it. Each setter clamps the coordinate to the mesh's vertex extent and writes both the
 * range field and the handle field. bindViews must run before any touch, and onWindowFocusChanged
 * places the starting handles. setStrength then rebuilds verts from originVerts, using either the
 * vertical band or the whole box.
 */
package com.welnolix.perfectme.view.touch;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;

import androidx.core.content.ContextCompat;

import com.welnolix.perfectme.R;
import app.media2.SkinResources;
import com.welnolix.perfectme.util.BitmapUtil;
import app.util6.Vector2D;
import app.util7.DensityUtil;
import com.welnolix.perfectme.view.BidirectionalSeekBar;
import com.welnolix.perfectme.view.mesh.TargetMeshView;

public class LengthenTouchView extends MeshTouchView {
    /**
     * Which handle is dragged: HANDLE_1 top, HANDLE_2 bottom, HANDLE_3 left, HANDLE_4 right,
     * INVALID_HANDLE when a touch hit none; the initial 0 matches none of them.
     */
    private int activeHandle = 0;
    private boolean layoutInitialized;
    //范围
    private float upperRangeY = 0, upperHandleY;
    /**
     * The setters write the range and handle fields together; onDraw may swap range values while
     * lines and icons are always drawn at the handle values.
     */
    private float lowerRangeY, lowerHandleY;
    private float rightRangeX, rightHandleX;
    private float leftRangeX, leftHandleX;
    /**
     * centerX is set once on first focus; the top and bottom icons are drawn and hit-tested at
     * this x.
     */
    private float centerX = 0, midY;
    private static final int INVALID_HANDLE = -1;
    private static final int HANDLE_1 = 1;
    private static final int HANDLE_2 = 2;
    private static final int HANDLE_3 = 3;
    private static final int HANDLE_4 = 4;
    /**
     * Multiplier used by applyDeformation; onDown resets it to 0 for each new touch.
     */
    private float strength = 0;
    private BidirectionalSeekBar strengthSeekBar;
    private BidirectionalSeekBar rangeSeekBar;
    public boolean dragging = true;


    private Paint handlePaint = new Paint();
    private Paint linePaint;
    private Drawable whiteLineDrawable;
    private Bitmap middleLineBitmap;
    private Bitmap upIconBitmap;
    private Bitmap downIconBitmap;
    private Bitmap leftIconBitmap;
    private Bitmap rightIconBitmap;

    public LengthenTouchView(Context context, AttributeSet attrs) {
        super(context, attrs);
        handlePaint.setStrokeWidth(6);
        handlePaint.setColor(Color.parseColor("#ffffff"));
        handlePaint.setAntiAlias(true);
        handlePaint.setStyle(Paint.Style.FILL);
        handlePaint.setFilterBitmap(true);
        linePaint = new Paint();
        linePaint.setStrokeWidth(DensityUtil.dpToPx(2f));
        linePaint.setColor(Color.parseColor("#ffffff"));
        linePaint.setAntiAlias(true);
        linePaint.setStyle(Paint.Style.STROKE);

        whiteLineDrawable = ContextCompat.getDrawable(context, R.drawable.shape_whiteline);
        middleLineBitmap = SkinResources.getInstance().getBitmap(context, R.drawable.edit_middle_line_2);
        upIconBitmap = SkinResources.getInstance().getBitmap(context, R.drawable.edit_boob_edit_icon_up);
        downIconBitmap = SkinResources.getInstance().getBitmap(context, R.drawable.edit_boob_edit_icon_down);
        leftIconBitmap = SkinResources.getInstance().getBitmap(context, R.drawable.edit_boob_edit_icon_left);
        rightIconBitmap = SkinResources.getInstance().getBitmap(context, R.drawable.edit_boob_edit_icon_right);
        // Delayed so the view has a width by then; if bindViews has not run yet, meshView is null
        // and nothing changes.
        postDelayed(() -> clampMeshToBounds(), 500L);
    }

    private float getDisplayLeft() {
        // Left edge of the mesh as laid out (x of the first vertex), or 0 before the mesh has
        // vertices.
        return meshView.verts != null ? meshView.verts[0] : 0F;
    }

    private float getDisplayRight() {
        // verts interleaves x and y, so length - 2 is the x of the last vertex; falls back to the
        // view width.
        return meshView.verts != null && meshView.verts.length >= 2 ? meshView.verts[meshView.verts.length - 2] : getWidth();
    }

    // 限制在网格范围内
    private void setRangeYBottom(float bottomY) {
        // verts[1] is the first vertex's y and the last element the last vertex's y; with ys from
        // 100 to 900, a drag to 950 stores 900.
        if (bottomY < meshView.verts[1]) {
            bottomY = meshView.verts[1];
        }
        if (bottomY > meshView.verts[meshView.verts.length - 1]) {
            bottomY = meshView.verts[meshView.verts.length - 1];
        }
        lowerRangeY = bottomY;
        lowerHandleY = bottomY;
    }

    private void setRangeYLeft(float leftX) {
        // Despite the Y in the name this clamps an x between the first and last vertex x.
        if (leftX < meshView.verts[0]) {
            leftX = meshView.verts[0];
        }
        if (leftX > meshView.verts[meshView.verts.length - 2]) {
            leftX = meshView.verts[meshView.verts.length - 2];
        }
        leftRangeX = leftX;
        leftHandleX = leftX;
    }

    private void setRangeYRight(float rightX) {
        // Same x clamp as the left handle, so both can reach the same x; onDraw swaps the ranges
        // if they cross.
        if (rightX < meshView.verts[0]) {
            rightX = meshView.verts[0];
        }
        if (rightX > meshView.verts[meshView.verts.length - 2]) {
            rightX = meshView.verts[meshView.verts.length - 2];
        }
        rightRangeX = rightX;
        rightHandleX = rightX;
    }

    private void setRangeYTop(float topY) {
        // Same y clamp as the bottom handle.
        if (topY < meshView.verts[1]) {
            topY = meshView.verts[1];
        }
        if (topY > meshView.verts[meshView.verts.length - 1]) {
            topY = meshView.verts[meshView.verts.length - 1];
        }
        upperRangeY = topY;
        upperHandleY = topY;
    }

    private void clampMeshToBounds() {
        if (meshView != null) {
            // Keeps the mesh bounds half an icon width inside the view; with a 60 px icon and a
            // 1080 px view, boundsLeft is at least 30 and boundsRight at most 1050.
            float minLeft = downIconBitmap.getWidth() / 2f;
            meshView.boundsLeft = Math.max(minLeft, meshView.boundsLeft);
            float maxRight = getWidth() - (downIconBitmap.getWidth() / 2f);
            meshView.boundsRight = Math.min(maxRight, meshView.boundsRight);
        }
    }

    /**
     * onDraw uses all five bitmaps, so call this only once the view will no longer draw.
     */
    public void recycleBitmaps() {
        BitmapUtil.recycle(middleLineBitmap);
        BitmapUtil.recycle(upIconBitmap);
        BitmapUtil.recycle(downIconBitmap);
        BitmapUtil.recycle(leftIconBitmap);
        BitmapUtil.recycle(rightIconBitmap);
    }

    /** The slide back into view needs no handle update: handles follow the next layout. */
    @Override
    protected void onMeshAnimate(float x, float y) {
    }

    /**
     * Moving the whole mesh leaves the range and handle fields untouched.
     */
    @Override
    protected void onMeshTranslate(float touchX, float touchY) {

    }

    @Override
    protected void onPointerLift(float x, float y) {
    }

    @Override
    protected void onTouchUp(float x, float y) {
        // Re-clamps each handle and copies it back into its range field, so ranges that onDraw
        // swapped are re-synced with the handle positions.
        restoreRanges();
        invalidate();
    }

    public void setStrength(float strength, boolean doubleUp) {
        // applyDeformation rebuilds from originVerts, so repeated calls replace the previous warp
        // rather than stacking on it.
        this.strength = strength;
        applyDeformation(doubleUp);
    }

    public void applyDeformation(boolean doubleUp) {
        float[] f = meshView.verts;
        float[] orginF = meshView.originVerts;

        if (f == null || orginF == null) {
            return;
        }

        // Each vertex is recomputed from originVerts: doubleUp stretches vertically about the band
        // centre, otherwise vertices are pulled horizontally toward the box centre.
        for (int i = 0; i < meshView.vertexCount * 2; i = i + 2) {
            if (doubleUp) {
                float rangeY = (upperRangeY + lowerRangeY) / 2f;
                float orgY = orginF[i + 1];
                float distance = rangeY - orgY;
                // A zero-height band would divide by zero; breaking on the first vertex leaves
                // every vertex as it was.
                if (Math.abs(upperRangeY - lowerRangeY) < 0.00001f) {
                    break;
                }
                float disRatio = 2 * (Math.abs(distance) / Math.abs(upperRangeY - lowerRangeY));
                // Trace with band 300..700 (centre 500, height 400) and strength 1: a vertex at
                // 400 has distance 100 and disRatio 0.5, so offsetRatio = -0.15 and it moves to
                // 385, away from the centre.
                float offsetRatio = -(float) (1 - Math.cos(disRatio * Math.PI)) * 0.15f * strength;
                // disRatio above 1 means the vertex lies outside the band; it shifts by a constant
                // 0.15 * height * strength away from the centre (at 200: 200 - 60 = 140), which
                // matches the inner formula at the edge, where offsetRatio is -0.3.
                if (disRatio > 1) {
                    f[i + 1] = orginF[i + 1] - (0.15f * Math.abs(upperRangeY - lowerRangeY) * strength * distance / Math.abs(distance));
                } else {
                    f[i + 1] = orginF[i + 1] + offsetRatio * distance;
                }
            } else {
                float rangeX = (leftRangeX + rightRangeX) / 2f;
                float rangeY = (upperRangeY + lowerRangeY) / 2f;
                float orgX = orginF[i];
                float orgY = orginF[i + 1];
                float distanceX = rangeX - orgX;
                float distanceY = rangeY - orgY;
                float disRatioX = Math.abs(distanceX) / Math.abs(leftRangeX - rightRangeX);
                // Vertices move only within one box width horizontally and two-thirds of the
                // half-height vertically of the centre; with left equal to right the ratio is
                // infinite or NaN, the test fails and every vertex returns to its origin.
                float disRatioY = 1.5f * ((Math.abs(distanceY) / Math.abs(upperRangeY - lowerRangeY)));
                // Trace with box width 200 and strength 1: a vertex with dx 100 and dy 0 gets
                // weight (1 - cos π)(cos 0 + 1) * 0.1 = 0.4, so x moves 0.4 * 100 * 0.8 = 32
                // toward the centre; the weight is 0 at disRatioX 1, so the edge is continuous.
                float offsetRatioX = (float) ((1 - Math.cos(2f * disRatioX * Math.PI)) * (Math.cos(disRatioY * Math.PI) + 1)) * 0.1f * strength;
                if (disRatioX < 1 && disRatioY < 1) {
                    f[i] = orginF[i] + (offsetRatioX * distanceX * 0.8f);
                    f[i + 1] = orginF[i + 1] + (distanceY * offsetRatioX * 0.05f);
                } else {
                    f[i] = orginF[i];
                    f[i + 1] = orginF[i + 1];
                }

            }
        }
        // Both views redraw: the mesh for the new vertices and this view for the handles.
        meshView.invalidate();
        invalidate();
    }

    public void restoreRanges() {
        setRangeYTop(upperHandleY);
        setRangeYBottom(lowerHandleY);
        setRangeYLeft(leftHandleX);
        setRangeYRight(rightHandleX);
    }

    @Override
    protected void onMultiTouchStart(float x, float y) {
        // A second finger ends the handle drag state by re-syncing ranges from the handles.
        restoreRanges();
    }

    @Override
    protected boolean onDown(float x, float y) {
        // Not consuming the gesture before the mesh has vertices, since the hit tests and setters
        // read verts.
        if (meshView == null || meshView.verts == null) {
            return false;
        }
        Vector2D pickPoint = new Vector2D(x, y);
        // Only the Y ranges are re-synced here; the X ranges keep their last setter values.
        upperRangeY = upperHandleY;
        lowerRangeY = lowerHandleY;

        dragging = true;
        // The seek bars must already be bound through bindViews; each new touch zeroes them and
        // strength.
        strengthSeekBar.setProgress(0);
        strength = 0;
        rangeSeekBar.setProgress(0);
        // Hit tests run top, bottom, left, right, each within 50 px (2500 squared), so on overlap
        // the earlier handle wins; side handles are tested at the vertical midpoint where their
        // icons are drawn.
        isDragEnabled = false;
        // 2500 为触点到手柄距离的平方阈值
        if (pickPoint.squaredDistanceTo(centerX, upperHandleY) < 2500) {
            activeHandle = HANDLE_1;
            setRangeYTop(y);
        } else if (pickPoint.squaredDistanceTo(centerX, lowerHandleY) < 2500) {
            activeHandle = HANDLE_2;
            setRangeYBottom(y);
        } else if (pickPoint.squaredDistanceTo(leftHandleX, (lowerHandleY + upperHandleY) / 2) < 2500) {
            activeHandle = HANDLE_3;
            setRangeYLeft(x);
        } else if (pickPoint.squaredDistanceTo(rightHandleX, (lowerHandleY + upperHandleY) / 2) < 2500) {
            activeHandle = HANDLE_4;
            setRangeYRight(x);
        } else {
            // A miss lets the base class drag the mesh, and returns without a redraw.
            isDragEnabled = true;
            activeHandle = INVALID_HANDLE;
            return true;
        }
        invalidate();
        return true;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // The swap keeps upper ≤ lower and left ≤ right for applyDeformation; activeHandle flips
        // so later moves feed the other setter, and any other value becomes HANDLE_1 or HANDLE_3.
        if (lowerRangeY < upperRangeY) {  //防止拖动点穿过边界
            float lower = lowerRangeY;
            lowerRangeY = upperRangeY;
            upperRangeY = lower;
            if (activeHandle == HANDLE_1) {
                activeHandle = HANDLE_2;
            } else {
                activeHandle = HANDLE_1;
            }
        }
        if (leftRangeX > rightRangeX) {  //防止拖动点穿过边界
            float left = leftRangeX;
            leftRangeX = rightRangeX;
            rightRangeX = left;
            if (activeHandle == HANDLE_3) {
                activeHandle = HANDLE_4;
            } else {
                activeHandle = HANDLE_3;
            }
        }

        //竖拉伸轴
        canvas.drawLine(getDisplayLeft(), upperHandleY, getDisplayRight(), upperHandleY, linePaint);
        canvas.drawLine(getDisplayLeft(), lowerHandleY, getDisplayRight(), lowerHandleY, linePaint);
        // Icons are centred on centerX and the handle y, the same points onDown hit-tests.
        canvas.drawBitmap(upIconBitmap,
                centerX - upIconBitmap.getWidth() / 2f,
                upperHandleY - upIconBitmap.getHeight() / 2,
                handlePaint);
        canvas.drawBitmap(downIconBitmap,
                centerX - upIconBitmap.getWidth() / 2f,
                lowerHandleY - upIconBitmap.getHeight() / 2,
                handlePaint);

        //横拉伸轴
        Rect src = new Rect(0, 0, middleLineBitmap.getWidth(), middleLineBitmap.getHeight());
        // The middle-line bitmap is stretched from the top handle to the bottom handle at each
        // side handle's x.
        RectF leftMiddleLineRect = new RectF(leftHandleX - middleLineBitmap.getWidth() / 2f
                , upperHandleY
                , leftHandleX + middleLineBitmap.getWidth() / 2
                , lowerHandleY);
        canvas.drawBitmap(middleLineBitmap, src, leftMiddleLineRect, handlePaint);
        // Centred at the vertical midpoint between the handles, matching the side hit points in
        // onDown.
        canvas.drawBitmap(leftIconBitmap,
                leftHandleX - leftIconBitmap.getWidth() / 2f,
                (upperHandleY + lowerHandleY) / 2 - leftIconBitmap.getHeight() / 2,
                handlePaint);
        RectF rightMiddleLineRect = new RectF(rightHandleX - middleLineBitmap.getWidth() / 2f
                , upperHandleY
                , rightHandleX + middleLineBitmap.getWidth() / 2
                , lowerHandleY);
        canvas.drawBitmap(middleLineBitmap, src, rightMiddleLineRect, handlePaint);
        canvas.drawBitmap(rightIconBitmap,
                rightHandleX - rightIconBitmap.getWidth() / 2f,
                (upperHandleY + lowerHandleY) / 2 - rightIconBitmap.getHeight() / 2,
                handlePaint);

    }

    @Override
    public void onWindowFocusChanged(boolean hasWindowFocus) {
        super.onWindowFocusChanged(hasWindowFocus);
        if (!layoutInitialized) {
            layoutInitialized = true;

            // Runs only on the first focus change and keeps ranges already set; otherwise it needs
            // meshView bound and its verts present.
            if (upperRangeY != 0) {
                return;
            }

            // Handles start at 35% and 65% of the mesh size, pulled inside the vertex extent; mesh
            // height 800 with ys 100..700 gives top max(280, 100) = 280 and bottom min(520, 700) =
            // 520.
            upperHandleY = upperRangeY = Math.max(meshView.getHeight() * 0.35f, meshView.verts[1]);
            lowerHandleY = lowerRangeY = Math.min(meshView.getHeight() * 0.65f, meshView.verts[meshView.verts.length - 1]);
            leftHandleX = leftRangeX = Math.max(meshView.getWidth() * 0.35f, meshView.verts[0]);
            rightHandleX = rightRangeX = Math.min(meshView.getWidth() * 0.65f, meshView.verts[meshView.verts.length - 2]);
            centerX = meshView.getWidth() / 2f;
            midY = (upperRangeY + lowerRangeY) / 2f;
            invalidate();
        }
    }

    @Override
    protected void onMove(float x, float y) {
        // With no handle active, a move only redraws.
        if (activeHandle == HANDLE_1) {
            setRangeYTop(y);
        } else if (activeHandle == HANDLE_2) {
            setRangeYBottom(y);
        } else if (activeHandle == HANDLE_3) {
            setRangeYLeft(x);
        } else if (activeHandle == HANDLE_4) {
            setRangeYRight(x);
        }
        invalidate();
    }

    /**
     * Must be called before any touch; onDown uses the mesh and both seek bars.
     */
    public void bindViews(TargetMeshView targetMeshView, BidirectionalSeekBar lengthenStrengthSb
            , BidirectionalSeekBar lengthenRangeSb) {
        this.strengthSeekBar = lengthenStrengthSb;
        this.meshView = targetMeshView;
        this.rangeSeekBar = lengthenRangeSb;
    }
}
