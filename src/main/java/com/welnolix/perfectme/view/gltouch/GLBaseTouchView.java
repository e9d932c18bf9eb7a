/*
 * Draws a magnifier over the touch point of an image-editing view and maps that point to a square
 * region of the edited image. ZoomTouchView's gesture hooks are forwarded to onTouchStart,
 * updateTouchPosition and onTouchRelease, which keep touchX/touchY, isTouching and isDragging
 * current. getParams turns the touch point into a sampling rectangle in scaled-bitmap pixels and
 * records in offsetX/offsetY how far the square was pushed back inside the image.
 * setMagnifierImage then stores the sampled bitmap, and onDraw paints it in a corner box with a
 * ring shifted by those offsets. The sizes come from EditHistory's full and scaled bitmaps and
 * from baseSurface's scale, centre and margins.
 */
package com.welnolix.perfectme.view.gltouch;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.Rect;
import android.os.Build;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.welnolix.perfectme.activity.gledit.GLBasicsEditActivity;
import com.welnolix.perfectme.data.EditHistory;
import com.welnolix.perfectme.util.BitmapUtil;
import app.util7.DensityUtil;
import app.util6.GeometryUtils;

public class GLBaseTouchView extends ZoomTouchView {

    public boolean isTouching;
    public boolean isDragging = false;
    /**
     * Starts at (-1, -1) until the first touch; onTouchStart and the recording branch of
     * computeDragOffset overwrite it, and drag detection measures distance from it.
     */
    public PointF downPoint = new PointF(-1, -1);
    public PointF lastPoint = new PointF(0, 0);
    public float offsetX;
    public float offsetY;


    private Rect srcRect = new Rect();
    private Rect dstRect = new Rect();

    protected float touchX;
    protected float touchY;
    public float scaleFactor = 1.5f;
    /**
     * Ring radius used in drawMagnifier, where it is divided by scaleFactor again, so the drawn
     * ring is dp2px(80) / 2.25 px with the default factor of 1.5.
     */
    public float radius = DensityUtil.dp2px(80.0F) / scaleFactor;
    public boolean showMagnifier;

    public float zoom = 1f;
    public Paint bitmapPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    /**
     * Recycled on release and by recycleBitmap, and replaced by each image passed to
     * setMagnifierImage; drawMagnifier skips drawing while it is null or recycled.
     */
    private Bitmap magnifierBitmap;
    private Canvas magnifierCanvas;
    private Paint circlePaint;

    public GLBaseTouchView(@NonNull Context context) {
        super(context);
    }

    public GLBaseTouchView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        // Only this constructor creates the magnifier bitmap, canvas and paint, and enables onDraw
        // through setWillNotDraw(false); views built with the other constructors keep
        // magnifierCanvas null, so setMagnifierImage returns at once for them.
        initMagnifier();
    }

    public GLBaseTouchView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    private void initMagnifier() {
        magnifierBitmap = Bitmap.createBitmap(DensityUtil.dp2px(60.0F), DensityUtil.dp2px(60.0F), Bitmap.Config.ARGB_8888);
        magnifierCanvas = new Canvas(magnifierBitmap);
        circlePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        circlePaint.setColor(Color.parseColor("#80ffffff"));
        circlePaint.setStyle(Paint.Style.FILL);
        circlePaint.setFilterBitmap(true);
        setWillNotDraw(false);
    }

    // ZoomTouchView's hooks, passed on to the hook names that the GL touch views override.
    @Override
    protected boolean canStartGesture(MotionEvent event) {
        return onTouchDown(event);
    }

    @Override
    protected boolean onTouchDown(float x, float y) {
        return onTouchStart(x, y);
    }

    @Override
    protected void onTouchMove(float x, float y) {
        updateTouchPosition(x, y);
    }

    @Override
    protected void onTwoFingerMove(MotionEvent event) {
        // A second finger goes to onTouchUp(MotionEvent), which does nothing here unless a
        // subclass overrides it.
        onTouchUp(event);
    }

    @Override
    protected boolean canProcessTouchUp(MotionEvent event) {
        return onTouchReset(event);
    }

    @Override
    protected void onTouchUp(float x, float y) {
        onTouchRelease(x, y);
    }

    @Override
    protected void onBounceEnd() {
        onTouchEnd();
    }

    protected boolean onTouchDown(MotionEvent event) {
        return true;
    }

    public void onReset(){

    }

    protected boolean onTouchStart(float x, float y) {
        // Resets per-gesture state at finger down: both reference points, the clamp offsets and
        // the drag flag; isTouching is set so that drawMagnifier may draw.
        downPoint.set(x, y);
        lastPoint.set(x,y);
        offsetX = 0;
        offsetY = 0;
        isTouching = true;
        touchX = x;
        touchY = y;
        isDragging = false;
        return true;
    }

    protected void onTouchUp(MotionEvent event) {
    }

    protected void onTouchEnd() {

    }

    protected boolean onTouchReset(MotionEvent event) {
        isTouching = false;
        return true;
    }

    protected void updateTouchPosition(float x, float y) {
        touchX = x;
        touchY = y;
    }

    protected void onTouchRelease(float x, float y) {
        // Recycling the magnifier bitmap means nothing is drawn until a new image arrives through
        // setMagnifierImage; the activity's cancel button, hidden while the magnifier shows, is
        // made visible again.
        if (magnifierBitmap != null && !magnifierBitmap.isRecycled()) {
            magnifierBitmap.recycle();
        }
        isTouching = false;
        isDragging = false;
        if (getContext() instanceof GLBasicsEditActivity) {
            ((GLBasicsEditActivity) getContext()).mIvCancel.setVisibility(VISIBLE);
        }
    }

    public void recycleBitmap() {
        BitmapUtil.recycle(magnifierBitmap);
    }

    /**
     * Returns {left, top, width, height, touchX, touchY}: the first four describe a square around
     * the touch point in scaled-bitmap pixels, the last two give the touch point in view pixels.
     */
    public int[] getParams() {

        float width = EditHistory.getInstance().getBitmap().getWidth();
        float height = EditHistory.getInstance().getBitmap().getHeight();

        // Ratio of source-image pixels per on-screen pixel of the fitted image;
        // baseSurface.offsetX/Y are the letterbox margins on each side, so e.g. a 3000 px wide
        // image fitted into 1000 px of view gives 3.0.
        float proportionX = width / (getWidth() - 2.0f * baseSurface.offsetX);
        float proportionY = height / (getHeight() - 2.0f * baseSurface.offsetY);

        // Maps the view touch point to a source-image pixel: its distance from baseSurface's
        // centre is divided by the zoom scale, multiplied by the ratio and added to the image
        // centre. With a 3000 px wide image, ratio 3, scale 1 and the touch at the centre, x is
        // 1500.
        float x = width / 2.0f - (baseSurface.centerX - touchX) * proportionX / baseSurface.scale;
        float y = height / 2.0f - (baseSurface.centerY - touchY) * proportionY / baseSurface.scale;

        int imgX = (int) x;
        int imgY = (int) y;

        // Half-side of the sample square in view pixels; it shrinks as the user zooms in, so the
        // magnifier covers a fixed screen area.
        int radius = (int) (DensityUtil.dp2px(60.0F) / baseSurface.scale);


        float right = imgX + (radius * proportionX);

        float bottom = imgY + (radius * proportionY);

        // Keep the sampled area inside the image and remember how far it was shifted
        offsetX = 0;
        offsetY = 0;
        // Each clamp moves the centre inward and stores the overshoot in source pixels, positive
        // past the right or bottom edge, negative past the left or top; the left/top checks run
        // last, so they win when the square is larger than the image. E.g. imgX 2800 with a 450 px
        // half-side ends at 3250, so offsetX becomes 250 and imgX 2550.
        if (right > width) {
            offsetX = right - width;
            imgX = (int) (width - (radius * proportionX));
        }

        if (bottom > height) {
            offsetY = bottom - height;
            imgY = (int) (height - (radius * proportionY));
        }

        if (imgX < proportionX * radius) {
            offsetX = imgX - proportionX * radius;
            imgX = (int) (proportionX * radius);
        }

        if (imgY < proportionY * radius) {
            offsetY = imgY - proportionY * radius;
            imgY = (int) (proportionY * radius);

        }
        // Full-image pixels per scaled-bitmap pixel; dividing by it converts the square from
        // full-image to scaled-bitmap pixels.
        float proportion = (float) EditHistory.getInstance().getBitmap().getWidth() / EditHistory.getInstance().getScaledBitmap().getWidth();

        float diameter = radius * 2;
        int sizeX = (int) (proportionX * diameter);
        int sizeY = (int) (diameter * proportionY);

        // Centre of the square in scaled-bitmap pixels. Continuing the example with a 150 px
        // half-side and a 1500 px wide scaled bitmap (proportion 2): sizeX is 900, resizeX is
        // (1050 + 450) / 2 = 750 and resizeRadiusX is 450, so the returned left edge is 525 and
        // the width 450.
        int resizeX = (int) (((int) (imgX - radius * proportionX) + sizeX / 2) / proportion);
        int resizeY = (int) (((int) (imgY - radius * proportionY) + sizeY / 2) / proportion);
        int resizeRadiusX = (int) (sizeX / proportion);
        int resizeRadiusY = (int) (sizeY / proportion);
        return new int[]{
                resizeX - resizeRadiusX / 2,
                resizeY - resizeRadiusY / 2,
                resizeRadiusX,
                resizeRadiusY,
                (int) touchX,
                (int) touchY
        };
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // The magnifier is drawn only on API levels above 22; setMagnifierImage applies the same
        // check.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP_MR1) {
            drawMagnifier(canvas);
        }
    }

    public void setMagnifierImage(Bitmap image) {
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP_MR1) {
            if (magnifierCanvas == null) {
                return;
            }
            if (!BitmapUtil.isAvailable(image)) {
                return;
            }
            // The view takes over each image passed in: the previous one is recycled when the next
            // arrives.
            BitmapUtil.recycle(magnifierBitmap);
            magnifierBitmap = image;
            // Draws the translucent centre dot onto the image just stored when it can be drawn on.
            if (image.isMutable()) {
                magnifierCanvas.setBitmap(image);
                magnifierCanvas.drawCircle(image.getWidth() / 2.0f, image.getHeight() / 2.0f, DensityUtil.dp2px(10.0F), circlePaint);
            }
            invalidate();
        }
    }

    private void drawMagnifier(Canvas canvas) {
        // All three checks must pass: a finger is down, an image is present and showMagnifier is
        // set.
        if (!isTouching) {
            return;
        }
        if (magnifierBitmap == null || magnifierBitmap.isRecycled()) {
            return;
        }
        if (!showMagnifier) {
            return;
        }
        if (getContext() instanceof GLBasicsEditActivity) {
            ((GLBasicsEditActivity) getContext()).mIvCancel.setVisibility(INVISIBLE);
        }

        srcRect.set(0, 0, magnifierBitmap.getWidth(), magnifierBitmap.getHeight());

        float proportion = (float) EditHistory.getInstance().getBitmap().getWidth() / EditHistory.getInstance().getScaledBitmap().getWidth();
        bitmapPaint.setColor(Color.parseColor("#ffffff"));
        bitmapPaint.setFilterBitmap(true);
        Matrix matrix = new Matrix();
        // The box side is width / 2.5. A touch inside the top-left box area would be covered by
        // the box, so the box moves to the bottom-left corner; touchY is compared with the
        // width-based side as well.
        if (touchX < getWidth() / 2.5f && touchY < getWidth() / 2.5f) {
            dstRect.set(0, (int) (getHeight() - (getWidth() / 2.5f)),
                    (int) (getWidth() / 2.5f), getHeight());

            float scaleX = (float) dstRect.width() / srcRect.width();
            float scaleY = (float) dstRect.height() / srcRect.height();
            matrix.setScale(scaleX, scaleY);
            // Scales the sampled bitmap to fill the box whatever its size, then moves it to the
            // box corner.
            matrix.postTranslate(dstRect.left - srcRect.left, dstRect.top - srcRect.top);

            canvas.drawBitmap(magnifierBitmap, matrix, bitmapPaint);


            // The ring starts at the box centre (width / 5) and shifts by getParams' overshoot,
            // converted from full-image to screen pixels through proportion and the zoom scale,
            // then is clamped to the box, so it follows the finger when the square was pushed
            // inside the image.
            float x0 = getWidth() / 5f + offsetX / proportion * baseSurface.scale;
            float y0 = getHeight() - getWidth() / 5f + offsetY / proportion * baseSurface.scale;
            float newX0 = Math.max(Math.min(x0, getWidth() / 2.5f), 0);
            float newY0 = Math.max(Math.min(y0, getHeight()), getHeight() - (getWidth() / 2.5f));
            canvas.drawCircle(newX0, newY0, radius / scaleFactor, circlePaint);
        } else {
            // Default placement in the top-left corner, with the same scaling and ring offset as
            // the branch above.
            dstRect.set(0, 0,
                    (int) (getWidth() / 2.5f), (int) (getWidth() / 2.5f));

            float scaleX = (float) dstRect.width() / srcRect.width();
            float scaleY = (float) dstRect.height() / srcRect.height();
            matrix.setScale(scaleX, scaleY);
            matrix.postTranslate(dstRect.left - srcRect.left, dstRect.top - srcRect.top);

            canvas.drawBitmap(magnifierBitmap, matrix, bitmapPaint);

            float x0 = getWidth() / 5f + offsetX / proportion * baseSurface.scale;
            float y0 = getWidth() / 5f + offsetY / proportion * baseSurface.scale;
            float newX0 = Math.max(Math.min(x0, getWidth() / 2.5f), 0);
            float newY0 = Math.max(Math.min(y0, getWidth() / 2.5f), 0);
            canvas.drawCircle(newX0, newY0, radius / scaleFactor, circlePaint);
        }
    }

    /**
     * Centre of the ring in the magnifier box, placed as drawMagnifier places it: the box is in the
     * bottom-left corner while the touch is in the top-left one, else in the top-left corner.
     */
    public PointF getMagnifierPos() {
        float box = getWidth() / 2.5f;
        float proportion = (float) EditHistory.getInstance().getBitmap().getWidth() / EditHistory.getInstance().getScaledBitmap().getWidth();
        boolean bottom = touchX < box && touchY < box;
        float x0 = getWidth() / 5f + offsetX / proportion * baseSurface.scale;
        float y0 = (bottom ? getHeight() - getWidth() / 5f : getWidth() / 5f) + offsetY / proportion * baseSurface.scale;
        float x = Math.max(Math.min(x0, box), 0);
        float y = bottom ? Math.max(Math.min(y0, getHeight()), getHeight() - box) : Math.max(Math.min(y0, box), 0);
        return new PointF(x, y);
    }

    /**
     * Returns null until the finger has moved more than 20 px from downPoint; on the move that
     * crosses that distance it returns downPoint, and on later moves the offsetX/offsetY arguments
     * unchanged. The parameters shadow the fields of the same name, so those fields are not
     * touched here.
     */
    public float[] computeDragOffset(float offsetX, float offsetY,
                                     float translationX, float translationY) {
        if (isDetached) {
            return null;
        }
        if (isRecordingOnly) {
            // In this mode the down point follows the given translation and no offset is reported,
            // so later drag detection measures from the last recorded position.
            downPoint.set(translationX, translationY);
            return null;
        }
        if (!isDragging) {
            isDragging = GeometryUtils.distance(downPoint, new PointF(translationX, translationY))
                    > 20f;
            if (isDragging) {
                offsetX = downPoint.x;
                offsetY = downPoint.y;
            }
        }
        if (!isDragging) {
            return null;
        }
        isTouching = true;
        return new float[]{offsetX, offsetY};
    }
}
