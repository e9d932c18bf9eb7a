/*
 * Turns touches into mask strokes and draws the mask as a tinted overlay. In erase mode, a press
 * that maps inside the mask area becomes pending. Once the finger moves past the touch slop, it
 * becomes a drag reported to a MaskController. Every other move goes to the base class. The mask
 * is drawn while dragging, or for 300 ms after flashOverlay. attachController sizes the mask
 * bitmap from the current view size, and setMask draws into the canvas it creates, so
 * attachController must run first on a laid-out view.
 */
package com.welnolix.perfectme.bodysmooth;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewConfiguration;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.welnolix.perfectme.view.gltouch.GLBaseTouchView;

import app.util6.GeometryUtils;

public class BodySmoothTouchView extends GLBaseTouchView {
    /**
     * Starts at MODE_DEFAULT; only a mode other than MODE_DEFAULT lets a press inside the mask
     * start a stroke.
     */
    private int mode = 1;
    private static final int MODE_DEFAULT = 1;
    private static final int MODE_ERASE = 2;

    private final float[] pointBuffer = new float[4];
    private final Matrix inverseMatrix = new Matrix();

    private final int touchSlop = ViewConfiguration.get(getContext()).getScaledTouchSlop();
    private float downX;
    private float downY;

    private Bitmap maskBitmap;
    private Canvas maskCanvas;
    private final Rect srcRect = new Rect();
    private final RectF dstRect = new RectF();
    private final RectF layerRect = new RectF();
    private final Paint maskPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint clearPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint alphaPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private int overlayColor = 0xFFFF5571;

    /**
     * Set when an erase-mode press lands inside the mask but has not yet moved past the slop.
     */
    private boolean pending = false;
    private boolean flashing = false;
    /**
     * True once controller.start has been called; it stays true until finishStroke or resetState
     * clears it.
     */
    private boolean dragging = false;
    /**
     * Each flashOverlay call increments this, so only the newest delayed callback can clear the
     * flash.
     */
    private long flashToken = 1;

    private MaskController controller;

    public BodySmoothTouchView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    private void finishStroke() {
        // controller.reset is called only when a stroke actually began; a press that never passed
        // the slop just resets state.
        if (dragging && controller != null) {
            controller.reset();
            dragging = false;
        }
        resetState();
    }

    private boolean isModeActive() {
        return mode != MODE_DEFAULT;
    }

    private boolean isInsideMask(float x, float y) {
        if (controller != null) {
            float[] mapped = mapToMask(x, y);
            // dstRect is shared scratch with onDraw and setMask. This is the view rectangle inset
            // by the offsets on each side, the same area setMask fills. For example, width 1000
            // with offsetX 100 accepts mapped x from 100 to 900.
            dstRect.set(
                    controller.getOffsetX(),
                    controller.getOffsetY(),
                    getWidth() - controller.getOffsetX(),
                    getHeight() - controller.getOffsetY()
            );
            return dstRect.contains(mapped[0], mapped[1]);
        }
        return false;
    }

    // Maps view coordinates back into the mask's coordinate space.
    private float[] mapToMask(float x, float y) {
        pointBuffer[0] = x;
        pointBuffer[1] = y;
        // If the controller matrix cannot be inverted, invert leaves inverseMatrix untouched, so
        // it stays the identity set by this reset.
        inverseMatrix.reset();
        controller.getMatrix().invert(inverseMatrix);
        inverseMatrix.mapPoints(pointBuffer);
        return pointBuffer;
    }

    private void resetState() {
        dragging = false;
        pending = false;
        // The base-class flag touchEnabled is set here in every mode; onTouchStart clears it again when a press lands
        // inside the mask in erase mode.
        touchEnabled = true;
        invalidate();
    }

    public void attachController(MaskController c) {
        // Throws if the view has zero width or height, as Bitmap.createBitmap rejects empty sizes.
        maskBitmap = Bitmap.createBitmap(getWidth(), getHeight(), Bitmap.Config.ARGB_8888);
        maskCanvas = new Canvas(maskBitmap);
        // DST_IN keeps the overlay only where the mask has alpha. CLEAR wipes pixels. Alpha 128
        // halves the mask's strength.
        maskPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_IN));
        clearPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
        clearPaint.setColor(Color.TRANSPARENT);
        alphaPaint.setAlpha(128);
        controller = c;
    }

    public void setModeDefault() {
        mode = MODE_DEFAULT;
    }

    public void setModeErase() {
        mode = MODE_ERASE;
    }

    public void flashOverlay() {
        flashing = true;
        invalidate();
        // Captured after the increment; a later call changes flashToken, so this callback returns
        // without hiding the newer flash.
        final long token = ++flashToken;
        postDelayed(() -> {
            if (token != flashToken) {
                return;
            }
            flashing = false;
            invalidate();
        }, 300L);
    }

    @Override
    protected boolean onTouchStart(float x, float y) {
        // Clears any leftover pending or dragging state before the new gesture is judged.
        resetState();
        if (controller != null) {
            if (isModeActive() && isInsideMask(x, y)) {
                downX = x;
                downY = y;
                // Turning this off while pending keeps the base class from handling the gesture.
                touchEnabled = false;
                pending = true;
            }
        }
        return true;
    }

    @Override
    protected void onTouchRelease(float x, float y) {
        finishStroke();
        super.onTouchRelease(x, y);
    }

    @Override
    protected boolean onTouchReset(MotionEvent e) {
        finishStroke();
        return super.onTouchReset(e);
    }

    @Override
    protected void updateTouchPosition(float x, float y) {
        if (controller == null) {
            resetState();
            super.updateTouchPosition(x, y);
            return;
        }
        if (dragging) {
            // Leaving the controller's area ends the stroke at once; later moves in the gesture
            // are ignored until a new press.
            if (!controller.contains(x, y)) {
                finishStroke();
                invalidate();
                return;
            }
        } else if (pending) {
            float distance = GeometryUtils.distance4(downX, downY, x, y);
            if (distance > touchSlop) {
                dragging = true;
                invalidate();
                // The stroke starts from the original press point, not the point where the slop
                // was crossed.
                controller.start(downX, downY);
            }
        } else {
            super.updateTouchPosition(x, y);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        boolean show = flashing || dragging;
        if (controller != null && show) {
            srcRect.set(0, 0, maskBitmap.getWidth(), maskBitmap.getHeight());
            dstRect.set(0, 0, getWidth(), getHeight());
            // The mask is placed through the controller's matrix, so it follows the same transform
            // used by mapToMask.
            controller.getMatrix().mapRect(dstRect);

            int saveHandle = canvas.saveLayer(0, 0, getWidth(), getHeight(), null);
            // Wipes the layer, then fills it with the overlay color.
            canvas.drawRect(0, 0, getWidth(), getHeight(), clearPaint);
            canvas.drawColor(overlayColor);

            // On restore, this layer composites onto the colored one with DST_IN. The color
            // survives only where the mask is opaque, scaled by the half alpha.
            int maskHandle = canvas.saveLayer(0, 0, getWidth(), getHeight(), maskPaint);
            canvas.drawBitmap(maskBitmap, srcRect, dstRect, alphaPaint);
            canvas.restoreToCount(maskHandle);

            canvas.restoreToCount(saveHandle);
        }
    }

    public interface MaskController {
        void start(float downX, float downY);

        boolean contains(float x, float y);

        void reset();

        Matrix getMatrix();

        float getOffsetX();

        float getOffsetY();
    }

    public void setMask(Bitmap bitmap) {
        // Cleared before the null check, so an old mask disappears even without a controller.
        maskCanvas.drawRect(0, 0, maskCanvas.getWidth(), maskCanvas.getHeight(), clearPaint);
        if (controller == null) {
            return;
        }
        float offsetX = controller.getOffsetX();
        float offsetY = controller.getOffsetY();
        layerRect.set(0, 0, maskCanvas.getWidth(), maskCanvas.getHeight());
        srcRect.set(0, 0, bitmap.getWidth(), bitmap.getHeight());
        // For example, a 1000×800 canvas with offsets 100 and 50 receives the bitmap in 100,50 to
        // 900,750, scaled to fit.
        dstRect.set(offsetX, offsetY, maskCanvas.getWidth() - offsetX, maskCanvas.getHeight() - offsetY);
        int restore = maskCanvas.saveLayer(layerRect, null);
        maskCanvas.drawBitmap(bitmap, srcRect, dstRect, null);
        maskCanvas.restoreToCount(restore);
        invalidate();
    }

    public void setMaskMode(int maskMode) {
        // Values 2 and 3 pick their own colors; any other value gives the starting color. The
        // change shows on the next draw.
        switch (maskMode) {
            case 2:
                overlayColor = 0xFF5581FF;
                break;
            case 3:
                overlayColor = 0xFFFFE86B;
                break;
            default:
                overlayColor = 0xFFFF5571;
                break;
        }
    }

}
