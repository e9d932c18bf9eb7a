/*
 * An overlay for dragging a rectangle whose edges are stored as fractions from 0 to 1 of an area.
 * The area is bounds2 when set, otherwise the base filter's own area. The mode flags decide which
 * axes get edge handles. onTouchDown picks the handle under the finger, and onTouchMove applies
 * each incremental delta and clamps it. onTouchBegin stops further moves until the next down.
 * Every change ends with a recycle() call, and drawOverlay paints edge bars, lines and handle
 * bitmaps at the current positions.
 */
package app.brush;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.view.MotionEvent;

import com.welnolix.perfectme.MyApplication;
import com.welnolix.perfectme.R;
import com.welnolix.perfectme.view.texture.BaseTextureView;

import app.media2.SkinResources;
import app.util7.DensityUtil;
import app.util6.GeometryUtils;

public class RangeHandleView extends BaseFilter {
    /**
     * These are bit flags; the default mode ORs both, giving 3, so both axes start active.
     */
    private static final int HANDLE_VERTICAL   = 1;
    private static final int HANDLE_HORIZONTAL = 2;
    /** 拖动中段 ,上下 + 左右 */
    private final int      handleNone    = -1;
    /**
     * These IDs name the handle being dragged; handleNone means the touch missed the rectangle.
     */
    private final int      handleMiddle  = 0;
    private final int      handleLeft    = 1;
    private final int      handleTop     = 2;
    private final int      handleRight   = 3;
    private final int      handleBottom  = 4;
    /**
     * When set, the getX, getY, getWidth and getHeight overrides at the end of the class use it.
     */
    private       RectF    bounds2;
    /**
     * Edges are normalized: 0 is getX or getY, and 1 is that plus getWidth or getHeight.
     */
    private       float    left, top, right, bottom;
    private       int      mode          = HANDLE_HORIZONTAL | HANDLE_VERTICAL;
    private       int      activeHandle  = handleNone;
    private       float    touchX, touchY;
    private       boolean  dragged;
    /**
     * Half a handle's size in normalized units. Both axes use the top bitmap's width, and twice
     * this value is the minimum gap between opposite edges.
     */
    private       float    handleHalfW, handleHalfH;
    private       boolean  enabled       = true;
    private       Paint    linePaint;
    private       Bitmap   endHandleBitmap;

    private       Bitmap topHandleBitmap;
    private       Bitmap bottomHandleBitmap;
    private       Bitmap leftHandleBitmap;
    private       Bitmap rightHandleBitmap;

    public interface OperateListener {
        void onOperateStart();
    }

    private OperateListener listener;
    private final Rect                 srcRect  = new Rect();
    private final RectF                dstRect  = new RectF();

    public RangeHandleView(BaseTextureView texTureView, OperateListener listener) {
        super(texTureView);
        this.listener = listener;
        init();
    }

    private float viewLeft()  { return toScreenX(left); }
    private float viewRight() { return toScreenX(right); }
    private float viewTop()   { return toScreenY(top); }
    /**
     * These limits keep every edge inside the normalized 0 to 1 range.
     */
    private float rightLimit()  { return 1f; }
    private float bottomLimit() { return 1f; }
    private float leftLimit()   { return 0f; }
    private float topLimit()    { return 0f; }

    /**
     * The shift is clamped so no edge crosses a limit, which keeps the size unchanged. For
     * example, with left 0.8 and right 0.95, a dLeft of 0.2 clamps to 0.05, giving 0.85 and 1.0.
     */
    private void moveBy(float dLeft, float dTop) {
        float minLeft   = leftLimit() - left;
        float minRight  = rightLimit() - right;
        float minTop    = topLimit() - top;
        float minBottom = bottomLimit() - bottom;

        dLeft = GeometryUtils.clamp(dLeft, minLeft, minRight);
        dTop  = GeometryUtils.clamp(dTop,  minTop,  minBottom);

        left  += dLeft;
        top   += dTop;
        right += dLeft;
        bottom+= dTop;
    }

    /**
     * True only when every bit of mask is set in mode.
     */
    private boolean hasFlag(int mask) { return (mode & mask) == mask; }

    private void init() {
        initPaint();
        loadBitmaps();
        layoutHandles();
    }

    private void loadBitmaps() {
        Context ctx = MyApplication.appContext;
        endHandleBitmap     = SkinResources.getInstance().getBitmap(ctx, 2131231647);
        topHandleBitmap     = SkinResources.getInstance().getBitmap(ctx, R.drawable.icon_add_hide);
        bottomHandleBitmap  = SkinResources.getInstance().getBitmap(ctx, R.drawable.icon_add_more);
        leftHandleBitmap    = SkinResources.getInstance().getBitmap(ctx, R.drawable.icon_add_meau);
        rightHandleBitmap   = SkinResources.getInstance().getBitmap(ctx, R.drawable.icon_add_dif);

        // Half the top handle bitmap's width, in pixels, converted to normalized units on each
        // axis. It is computed at init from the sizes current then; setBounds recomputes it.
        float handleSizeW = topHandleBitmap.getWidth() / 2f;
        handleHalfW = handleSizeW / getWidth();
        handleHalfH = handleSizeW / getHeight();
    }

    private void initPaint() {
        linePaint = new Paint();
        linePaint.setStrokeWidth(DensityUtil.dp(2));
        linePaint.setColor(Color.parseColor("#ffffff"));
        linePaint.setAntiAlias(true);
        linePaint.setStyle(Paint.Style.STROKE);
    }

    /**
     * An active axis starts at 35% to 65% of the full view, converted into normalized units; an
     * inactive axis spans 0 to 1. For example, with view height 1000, getY 100 and getHeight 800,
     * top becomes (350 - 100) / 800 = 0.3125.
     */
    private void layoutHandles() {
        // 设置垂直范围
        if (hasFlag(HANDLE_VERTICAL)) {
            top    = fracToNormY(0.35f);
            bottom = fracToNormY(0.65f);
        } else {
            top = 0;
            bottom = 1;
        }

        // 设置水平范围
        if (hasFlag(HANDLE_HORIZONTAL)) {
            left  = fracToNormX(0.35f);
            right = fracToNormX(0.65f);
        } else {
            left = 0;
            right = 1;
        }

        clampAll();
        recycle();
    }

    /**
     * Bottom is kept at least one full handle height below top and no lower than 1; clampLeft
     * keeps left at least one handle width before right.
     */
    private void clampBottom() { bottom = GeometryUtils.clamp(bottom, top  + (handleHalfH * 2), bottomLimit()); }
    private void clampLeft()   { left   = GeometryUtils.clamp(left,  leftLimit(), right - (handleHalfW * 2)); }

    /**
     * Each edge is clamped against its already-clamped opposite, which enforces the minimum handle
     * gap on both axes.
     */
    private void clampAll() {
        clampTop();
        clampBottom();
        clampLeft();
        clampRight();
    }

    private void clampRight() { right = GeometryUtils.clamp(right,  left +  (handleHalfW * 2), rightLimit()); }
    private void clampTop()   { top  = GeometryUtils.clamp(top,    topLimit(), bottom - (handleHalfH * 2)); }

    // ─────────── Utils ───────────
    private float pixelToNormY(float px) { return px / getHeight(); }
    /**
     * These helpers convert pixel deltas only, with no origin shift; the screen helpers below
     * subtract the area's origin first.
     */
    private float pixelToNormX(float px) { return px / getWidth(); }

    private float screenYToNorm(float y) { return (y - getY()) / getHeight(); }
    private float screenXToNorm(float x) { return (x - getX()) / getWidth(); }

    /**
     * frac is a fraction of the whole view, not of the area, so the view's position is subtracted
     * before dividing by the area's size.
     */
    private float fracToNormY(float frac) { return (frac * getViewHeight() - getY()) / getHeight(); }
    private float fracToNormX(float frac) { return (frac * getViewWidth() - getX()) / getWidth(); }

    // 点中哪个手柄
    private void pickHandle(float x, float y) {
        // Touches outside the rectangle, grown by half a handle on each side, pick nothing. The
        // test order sets priority in corners: near the top-left, left wins over top; near the
        // top-right, top wins over right.
        if (x < left - handleHalfW || x > right + handleHalfW || y < top - handleHalfH || y > bottom + handleHalfH) {
            activeHandle = handleNone;
            return;
        }

        if (x < left   + handleHalfW) {
            activeHandle = handleLeft;
        } else if (y < top    + handleHalfH) {
            activeHandle = handleTop;
        } else if (x > right  - handleHalfW) {
            activeHandle = handleRight;
        } else if (y > bottom - handleHalfH) {
            activeHandle = handleBottom;
        } else {
            activeHandle = handleMiddle;
        }
    }

    private float toScreenY(float n) { return getY() + n * getHeight(); }
    private float toScreenX(float n) { return getX() + n * getWidth(); }

    private float bottomScreen() { return toScreenY(bottom); }

    /**
     * Changing the mode resets the rectangle to its default layout.
     */
    public void setMode(int newMode) {
        mode = newMode;
        layoutHandles();
    }

    public void setEnabled(boolean enable) {
        enabled = enable;
        recycle();
    }

    /**
     * Half-handle sizes are recomputed because width and height now come from the new bounds. The
     * normalized edges stay the same and so stretch with the bounds.
     */
    public void setBounds(RectF bounds) {
        bounds2 = bounds;
        handleHalfW = (topHandleBitmap.getWidth() / 2f) / getWidth();
        handleHalfH = (topHandleBitmap.getWidth() / 2f) / getHeight();
        recycle();
    }

    @Override
    public boolean onTouchDown(float x, float y) {
        // This always claims the touch; the listener is told only when a handle was actually hit.
        dragged = false;
        touchX = x;
        touchY = y;
        pickHandle(screenXToNorm(x), screenYToNorm(y));
        if (activeHandle != handleNone && this.listener != null) {
            this.listener.onOperateStart();
        }
        return true;
    }

    @Override
    public void onTouchMove(float x, float y) {
        // Once onTouchBegin has set dragged, moves are ignored until the next touch down resets
        // it.
        if (dragged || activeHandle == handleNone) return;
        // Deltas are measured from the previous event, not from the down point. After an edge has
        // clamped, the finger and the edge no longer stay in step.
        float dx = x - touchX;
        float dy = y - touchY;

        if (activeHandle == handleLeft) {
            left += pixelToNormX(dx);
            clampLeft();
        } else if (activeHandle == handleTop) {
            top += pixelToNormY(dy);
            clampTop();
        } else if (activeHandle == handleRight) {
            right += pixelToNormX(dx);
            clampRight();
        } else if (activeHandle == handleBottom) {
            bottom += pixelToNormY(dy);
            clampBottom();
        } else if (activeHandle == handleMiddle) {
            moveBy(pixelToNormX(dx), pixelToNormY(dy));
        }

        // The reference point is updated even when the clamp absorbed the delta, so each move
        // applies only its own step.
        touchX = x;
        touchY = y;
        recycle();
    }

    @Override
    public void onTouchUp(float x, float y) {

    }

    @Override
    public void onTouchRelease(MotionEvent event) {

    }

    // Further moves are ignored until the next touch down
    @Override
    public boolean onTouchBegin(MotionEvent event) {
        dragged = true;
        return true;
    }

    @Override
    public boolean onTouchCancel(MotionEvent event) {
        return false;
    }

    @Override
    public void drawOverlay(Canvas canvas) {
        if (!enabled) return;

        // 纵向边线
        if (this.hasFlag(HANDLE_HORIZONTAL)) {
            // The end bitmap is stretched from top to bottom at both the left and right edges and
            // centred on each edge. Its half width is in pixels, truncated to an int.
            int w = this.endHandleBitmap.getWidth() / 2;
            srcRect.set(0, 0, this.endHandleBitmap.getWidth(), this.endHandleBitmap.getHeight());

            // We now have int radius
            dstRect.set(viewLeft() - w, viewTop(), viewLeft() + w, bottomScreen());
            canvas.drawBitmap(endHandleBitmap, srcRect, dstRect, linePaint);

            dstRect.set(viewRight() - w, viewTop(), viewRight() + w, bottomScreen());
            canvas.drawBitmap(endHandleBitmap, srcRect, dstRect, linePaint);
        }

        // 横向边线
        if (this.hasFlag(HANDLE_VERTICAL)) {
            // The top and bottom edges are drawn as lines across the area's full width.
            canvas.drawLine(getX(), viewTop(), getX() + getWidth(), viewTop(), linePaint);
            canvas.drawLine(getX(), bottomScreen(), getX() + getWidth(), bottomScreen(), linePaint);
        }

        // 分割节点 & 中间移动节点
        if (this.hasFlag(HANDLE_VERTICAL)) {
            // Top and bottom handles sit at the area's horizontal centre. drawBitmap takes a
            // top-left corner, so half a handle is subtracted on each axis.
            canvas.drawBitmap(this.topHandleBitmap, toScreenX(0.5f - handleHalfW) , toScreenY(top - handleHalfH), linePaint);
            canvas.drawBitmap(this.bottomHandleBitmap, toScreenX(0.5f - handleHalfW), toScreenY(bottom - handleHalfH), linePaint);
        }

        if (this.hasFlag(HANDLE_HORIZONTAL)) {
            // Left and right handles are placed at the vertical middle of the rectangle.
            canvas.drawBitmap(this.leftHandleBitmap, toScreenX(left - handleHalfW), toScreenY((top + bottom) / 2f - handleHalfH), linePaint);
            canvas.drawBitmap(this.rightHandleBitmap, toScreenX(right - handleHalfW) , toScreenY((top + bottom) / 2f - handleHalfH), linePaint);
        }
    }

    /*──────────────── 工具 ────────────────*/
    @Override protected int getWidth()  { return bounds2 == null ? super.getWidth()  : (int) bounds2.width(); }
    /**
     * With bounds2 set, the area comes from its rectangle, and width and height are truncated to
     * whole pixels by the int cast.
     */
    @Override protected int getHeight() { return bounds2 == null ? super.getHeight() : (int) bounds2.height(); }
    @Override protected float getX()      { return bounds2 == null ? super.getX()      : bounds2.left; }
    @Override protected float getY()      { return bounds2 == null ? super.getY()      : bounds2.top; }

    /**
     * Both getters return normalized positions, 0 to 1 of the area's height, not pixels.
     */
    public float getBottom() { return bottom; }

    public float getTop() { return top; }
}
