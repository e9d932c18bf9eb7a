/*
 * Records brush strokes on an offscreen mask bitmap that sits over an image shown by a texture
 * view, and hands a downscaled copy of that mask to the texture view as its mask texture. Each
 * touch move is mapped from view coordinates into mask coordinates using the texture view's
 * position and scale. It is then drawn as a line segment that paints (selectedIndex 0) or clears
 * (selectedIndex 1) the mask, while the same point is appended to the current stroke's Path. On
 * release the stroke is committed to an undo list that is capped at five entries, together with
 * the texture view's savedIndex; undo clears the mask and replays the remaining strokes, and redo
 * draws one stroke back. setup must run after layout and before any touch or draw, because the
 * mask takes the view's size and most methods use the bitmaps, canvases and activity it assigns.
 */
package com.welnolix.perfectme.view.gltouch;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BlurMaskFilter;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.welnolix.perfectme.R;
import com.welnolix.perfectme.activity.gledit.GLFirmActivity;
import com.welnolix.perfectme.bean.WidthPathBean;
import com.welnolix.perfectme.data.PageCache;
import com.welnolix.perfectme.event.MagnifierEvent;
import com.welnolix.perfectme.util.BitmapUtils;
import app.util7.DensityUtil;
import com.welnolix.perfectme.view.texture.FirmTextureView;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

public class GLFirmTouchView extends GLBaseEraseTouchView {
    /**
     * Committed strokes, oldest first. Undo replays them in this order, and the order matters
     * because an erase stroke only clears what earlier strokes painted.
     */
    public List<WidthPathBean> strokes = new ArrayList<>();
    /**
     * Redo stack whose last element is restored next; committing a new stroke clears it.
     */
    public List<WidthPathBean> redoStrokes = new ArrayList<>();
    /**
     * Stroke of the active gesture, null between gestures. It is created by whichever segment
     * method runs first in the gesture, so that method fixes its add or erase mode.
     */
    private WidthPathBean currentStroke;
    private GLFirmActivity activity;
    private FirmTextureView textureView;

    /**
     * Mask in view pixels, sized from the view in setup; strokes are drawn here in mask
     * coordinates.
     */
    private Bitmap maskBitmap;
    private Canvas maskCanvas;

    /**
     * Sized like the page bitmap; refreshMask stretches the mask into it before it is scaled down
     * for the texture.
     */
    private Bitmap previewBitmap;
    private Canvas previewCanvas;

    private Paint strokePaint;
    private Paint bitmapPaint2;

    /**
     * A null xfermode gives the paint's default source-over drawing, so add strokes paint over the
     * mask.
     */
    private PorterDuffXfermode addXfermode;
    /**
     * DST_OUT removes mask alpha wherever the stroke lands, which is how erase strokes clear
     * earlier paint.
     */
    private PorterDuffXfermode eraseXfermode;

    private float lastX, lastY;

    /**
     * Radius in screen pixels. The segment methods divide it by the texture scale, so the stroke
     * looks the same size at any zoom; at density 3 this is 213 / 2.5 = 85.2 px.
     */
    private float brushRadius = DensityUtil.dp2px(71.0F) / 2.5f;
    private float strokeWidth = 1.f;
    public boolean showPreview;
    public boolean showCursor2;

    /**
     * Set by either segment method and consumed on release, so a tap that drew no segment commits
     * nothing.
     */
    private boolean isPendingStroke;
    private PointF lastStrokePoint = new PointF();

    public GLFirmTouchView(@NonNull Context context) {
        super(context);
        new Rect();
        new Rect();
    }

    public GLFirmTouchView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        new Rect();
        new Rect();
    }

    public GLFirmTouchView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        new Rect();
        new Rect();
    }


    public void setup(GLFirmActivity activity, FirmTextureView textureView) {
        this.textureView = textureView;
        this.activity = activity;

        setWillNotDraw(false);
        strokePaint = new Paint();
        strokePaint.setColor(getResources().getColor(R.color.color6BF2EF35));
        // The view must already be laid out, since createBitmap rejects a zero width or height.
        maskBitmap = Bitmap.createBitmap(getWidth(), getHeight(), Bitmap.Config.ARGB_4444);
        strokePaint.setStrokeJoin(Paint.Join.ROUND);
        strokePaint.setStrokeCap(Paint.Cap.ROUND);
        strokePaint.setAntiAlias(false);
        maskCanvas = new Canvas(maskBitmap);

        addXfermode = null;
        eraseXfermode = new PorterDuffXfermode(PorterDuff.Mode.DST_OUT);

        lastStrokePoint = new PointF();
        previewBitmap = Bitmap.createBitmap(PageCache.getInstance().getBitmap().getWidth(), PageCache.getInstance().getBitmap().getHeight(), Bitmap.Config.ARGB_4444);
        previewCanvas = new Canvas();
        previewCanvas.setBitmap(previewBitmap);
        // The copy is made before the blur filter is set below, so bitmap draws and the cursor
        // stay unblurred while strokes on the mask get soft edges.
        bitmapPaint2 = new Paint(strokePaint);
        bitmapPaint2.setColor(Color.WHITE);
        strokePaint.setMaskFilter(new BlurMaskFilter(4, BlurMaskFilter.Blur.NORMAL));
        isDragging = false;

        invalidate();
    }

    @Override
    public boolean canRedo() {
        return !redoStrokes.isEmpty();
    }

    @Override
    public float getRadius() {
        return brushRadius;
    }

    @Override
    public void setRadius(int radius) {
        this.brushRadius = radius;
        invalidate();
    }

    @Override
    public void undo() {
        if (!canUndo()) {
            return;
        }

        // Moves the newest stroke onto the redo stack.
        redoStrokes.add(strokes.get(strokes.size() - 1));
        strokes.remove(strokes.size() - 1);

        // Keeps savedIndex in step with the stroke count, without going below zero.
        if (textureView.savedIndex > 0) {
            --textureView.savedIndex;
        }
        // An erase cannot be undone piece by piece, so the mask is cleared and every remaining
        // stroke is redrawn in order.
        maskCanvas.drawColor(0, PorterDuff.Mode.CLEAR);
        for (WidthPathBean stroke : strokes) {
            drawPath(stroke);
        }

        updateState(true);

        refreshMask();

        if (activity != null) {
            activity.saveWithOptionalRetouch();
        }
    }

    @Override
    public void commitCurrentPath() {
        // At the cap of five, the oldest stroke is dropped if the list holds five, savedIndex is
        // lowered and the call is repeated. For example, with savedIndex 5 and five strokes, the
        // list shrinks to four, savedIndex becomes 4, and the repeated call adds the new stroke,
        // so both are back at 5.
        if (textureView.savedIndex == 5) {
            if (strokes.size() == 5) {
                strokes.remove(0);
            }
            --textureView.savedIndex;
            commitCurrentPath();
            return;
        }
        if (currentStroke != null) {
            ++textureView.savedIndex;
            // The Path is copied into a new bean, so the entry keeps its shape independently of
            // the currentStroke object that is reset next.
            WidthPathBean strokeBean = new WidthPathBean(new Path(currentStroke.path), currentStroke.radius, currentStroke.addMode);

            strokes.add(strokeBean);
            currentStroke = null;

            // A new stroke starts a new history branch, so strokes that were undone can no longer
            // be redone.
            redoStrokes.clear();
        }

        updateState(false);
        refreshMask();
    }

    @Override
    public void redo() {
        if (!canRedo()) {
            return;
        }
        WidthPathBean stroke = redoStrokes.get(redoStrokes.size() - 1);
        redoStrokes.remove(redoStrokes.size() - 1);

        strokes.add(stroke);

        // savedIndex is clamped to the five-entry cap used by commitCurrentPath.
        ++textureView.savedIndex;
        textureView.savedIndex = Math.min(5, textureView.savedIndex);

        // The restored stroke was the newest, so drawing it on top gives the same mask as a full
        // replay would.
        drawPath(stroke);

        updateState(true);

        refreshMask();

        if (activity != null) {
            activity.saveWithOptionalRetouch();
        }
    }

    public void updateState(boolean toMagnifier) {
        // Undo and redo buttons follow the list sizes; the toMagnifier argument does not change
        // this.
        activity.setUndoEnabled(strokes.size() > 0);
        activity.setRedoEnabled(redoStrokes.size() > 0);
        updateDrawMode();

        invalidate();
    }

    @Override
    public boolean canUndo() {
        return strokes.size() > 0;
    }

    @Override
    public void updateDrawMode() {
        // Erase is enabled as soon as any stroke is in add mode. A non-add stroke seen before that
        // sets the fallback to false. For example, [erase, add] enables it at the second stroke,
        // while [erase] or an empty list disables it.
        boolean enable = strokes.size() > 0;
        for (WidthPathBean stroke : strokes) {
            if (stroke.addMode) {
                activity.setEraseEnabled(true);
                return;
            } else {
                enable = false;
            }
        }
        activity.setEraseEnabled(enable);
    }

    @Override
    public void refreshMask() {
        if (maskBitmap != null) {
            // The mask region inset by the texture offsets on every side is stretched onto the
            // whole preview. For a 1080-wide mask with offsetX 40, the source runs from x 40 to
            // 1040, which is 1000 px. The preview is then scaled to width 100 for the texture.
            previewBitmap.eraseColor(Color.TRANSPARENT);
            bitmapPaint2.setAlpha(255);
            previewCanvas.drawBitmap(maskBitmap,
                    new Rect((int) textureView.offsetX, (int) textureView.offsetY,
                            (int) (maskBitmap.getWidth() - textureView.offsetX), (int) (maskBitmap.getHeight() - textureView.offsetY)),
                    new Rect(0, 0, previewBitmap.getWidth(), previewBitmap.getHeight()), bitmapPaint2);
            Bitmap b = BitmapUtils.scaleToWidth(previewBitmap, 100.0);
            textureView.setMaskTexture(b);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (!BitmapUtils.isBitmapValid(maskBitmap) ||
                !BitmapUtils.isBitmapValid(previewBitmap)) {
            return;
        }
        if (showPreview) {
            drawMagnifier(canvas);
        }
        // blinking is reset after one frame, and the delayed invalidate redraws without it, so the
        // mask flashes for about 300 ms.
        if (maskBitmap != null && blinking) {
            blinking = false;
            bitmapPaint2.setAlpha(150);
            // The destination is centred on the view plus the texture translation, with half-sizes
            // of (half mask size minus offset) times scale, so the mask lines up with the zoomed
            // image.
            float destCenterX = getWidth() / 2f + textureView.getTranslationX();
            float destCenterY = getHeight() / 2f + textureView.getTranslationY();
            canvas.drawBitmap(maskBitmap, new Rect((int) textureView.offsetX, (int) textureView.offsetY, (int) (maskBitmap.getWidth() - textureView.offsetX), (int) (maskBitmap.getHeight() - textureView.offsetY)),
                    new Rect((int) (destCenterX - maskBitmap.getWidth() / 2 * textureView.scale + textureView.offsetX * textureView.scale),
                            (int) (destCenterY - maskBitmap.getHeight() / 2 * textureView.scale + textureView.offsetY * textureView.scale),
                            (int) (destCenterX + maskBitmap.getWidth() / 2 * textureView.scale - textureView.offsetX * textureView.scale),
                            (int) (destCenterY + maskBitmap.getHeight() / 2 * textureView.scale - textureView.offsetY * textureView.scale)),
                    bitmapPaint2);
            postDelayed(this::invalidate, 300);
        }
        if (showCursor2) {
            bitmapPaint2.setAlpha(150);
            // The cursor is drawn at 0.6 of the brush radius at the view centre.
            canvas.drawCircle(getWidth() / 2.f, getHeight() / 2f, brushRadius * 0.6f, bitmapPaint2);
        }
    }

    @Override
    protected void updateTouchPosition(float x, float y) {
        // A second finger means pan or zoom, so the mask is left unchanged.
        if (twoFingerTouch) {
            return;
        }
        lastX = x;
        lastY = y;

        // The tool selected in the activity decides between painting and erasing; any other value
        // only moves the last position and refreshes.
        if (activity.selectedIndex == 0) {
            EventBus.getDefault().post(new MagnifierEvent(false));
            drawSegment(lastStrokePoint.x, lastStrokePoint.y, x, y);
            lastStrokePoint.set(x, y);

        } else if (activity.selectedIndex == 1) {
            eraseSegment(lastStrokePoint.x, lastStrokePoint.y, x, y);
            lastStrokePoint.set(x, y);
        }
        invalidate();
        refreshMask();
    }

    @Override
    protected boolean onTouchDown(MotionEvent event) {
        return true;
    }

    @Override
    protected void onTouchUp(MotionEvent event) {
        invalidate();
    }

    @Override
    protected boolean onTouchReset(MotionEvent event) {
        // Hides the magnifier when the gesture is reset.
        showPreview = false;
        return true;
    }

    @Override
    protected void onTouchRelease(float x, float y) {
        // Hides the magnifier, signals it as done, and commits only if a segment was drawn during
        // the gesture.
        super.onTouchRelease(x, y);
        showPreview = false;
        EventBus.getDefault().post(new MagnifierEvent(true));
        if (isPendingStroke && maskBitmap != null) {
            isPendingStroke = false;
            isDragging = false;
            commitCurrentPath();
        }
        invalidate();
    }

    @Override
    protected boolean onTouchStart(float x, float y) {
        // Both the down point and the segment start are set here, so the first move draws from the
        // touch-down point.
        downPoint.set(x, y);
        lastStrokePoint.set(x, y);
        this.offsetX = 0f;
        this.offsetY = 0f;
        showPreview = true;
        isTouching = true;
        lastX = x;
        lastY = y;
        isDragging = false;
        return true;
    }

    /**
     * 画
     *
     * @param fromX 起点x坐标
     * @param fromY 起点y坐标
     * @param toX   终点x坐标
     * @param toY   终点y坐标
     */
    @Override
    public void drawSegment(float fromX, float fromY, float toX, float toY) {
        if (maskBitmap == null) {
            return;
        }
        // When computeDragOffset returns null the segment is skipped; only the start point is
        // taken from its result.
        float[] points = computeDragOffset(fromX, fromY, toX, toY);
        if (points == null) {
            return;
        }
        EventBus.getDefault().post(new MagnifierEvent(false));
        fromX = points[0];
        fromY = points[1];
        this.isPendingStroke = true;
        showPreview = true;
        if (activity != null) {
            activity.updateUnlockPath("com.welnolix.perfectme.faceretouch");
        }
        // View to mask coordinates: take off half the mask and the texture view's position, undo
        // the scale, then add half back. With a mask 1000 wide, texture x 0 and scale 2, fromX 700
        // maps to (700 - 500) / 2 + 500 = 600.
        float fromX1 = (fromX - maskBitmap.getWidth() / 2f - textureView.getX()) / textureView.scale + maskBitmap.getWidth() / 2f;
        float fromY1 = (fromY - maskBitmap.getHeight() / 2f - textureView.getY()) / textureView.scale + maskBitmap.getHeight() / 2f;
        fromX = fromX1;
        fromY = fromY1;

        toX = (toX - maskBitmap.getWidth() / 2f - textureView.getX()) / textureView.scale + maskBitmap.getWidth() / 2f;
        toY = (toY - maskBitmap.getHeight() / 2f - textureView.getY()) / textureView.scale + maskBitmap.getHeight() / 2f;

        // Width is in mask pixels; at scale 2 a radius of 85.2 becomes 42.6.
        strokeWidth = brushRadius / textureView.scale;
        if (currentStroke == null) {
            Path strokePath = new Path();
            currentStroke = new WidthPathBean(strokePath, strokeWidth, true);
            strokePath.moveTo(fromX, fromY);
        }
        // The same point goes into the Path, so undo and redo replay exactly what was drawn.
        currentStroke.path.lineTo(toX, toY);
        strokePaint.setStrokeWidth(strokeWidth);

        strokePaint.setXfermode(addXfermode);
        maskCanvas.drawLine(fromX, fromY, toX, toY, strokePaint);
    }

    @Override
    public void eraseSegment(float fromX, float fromY, float toX, float toY) {
        // Uses the same mapping as drawSegment, but starts an erase-mode stroke and draws with
        // DST_OUT.
        float[] points = computeDragOffset(fromX, fromY, toX, toY);
        if (points == null) {
            return;
        }
        fromX = points[0];
        fromY = points[1];
        this.isPendingStroke = true;
        showPreview = true;
        float fromX1 = (fromX - maskBitmap.getWidth() / 2f - textureView.getX()) / textureView.scale + maskBitmap.getWidth() / 2f;
        float fromY1 = (fromY - maskBitmap.getHeight() / 2f - textureView.getY()) / textureView.scale + maskBitmap.getHeight() / 2f;
        fromX = fromX1;
        fromY = fromY1;
        toX = (toX - maskBitmap.getWidth() / 2f - textureView.getX()) / textureView.scale + maskBitmap.getWidth() / 2f;
        toY = (toY - maskBitmap.getHeight() / 2f - textureView.getY()) / textureView.scale + maskBitmap.getHeight() / 2f;
        strokeWidth = brushRadius / textureView.scale;
        if (currentStroke == null) {
            Path strokePath = new Path();
            currentStroke = new WidthPathBean(strokePath, strokeWidth, false);
            strokePath.moveTo(fromX, fromY);
        }
        currentStroke.path.lineTo(toX, toY);
        strokePaint.setStrokeWidth(strokeWidth);
        strokePaint.setXfermode(eraseXfermode);
        maskCanvas.drawLine(fromX, fromY, toX, toY, strokePaint);
    }

    @Override
    public void drawPath(WidthPathBean stroke) {
        if (stroke == null || stroke.path == null) {
            return;
        }

        // A replayed stroke uses its own stored width and mode rather than the current brush
        // settings.
        strokePaint.setXfermode(stroke.addMode ? addXfermode : eraseXfermode);
        strokePaint.setStrokeWidth(stroke.radius);
        strokePaint.setStyle(Paint.Style.STROKE);

        maskCanvas.drawPath(stroke.path, strokePaint);
        invalidate();
    }


    /**
     * 画放大镜
     */
    private void drawMagnifier(Canvas canvas) {
        // Any exception in this block, such as createBitmap rejecting a crop outside the page
        // bitmap, leaves the magnifier undrawn for that frame.
        try {
            bitmapPaint2.setAlpha(255);
            // Image pixels per view pixel inside the area left after the texture offsets.
            float ratioW = textureView.imageWidth / ((float) getWidth() - textureView.offsetX * 2);
            float ratioH = textureView.imageHeight / ((float) getHeight() - textureView.offsetY * 2);
            //触摸点对应的图片坐标
            int centreX = (int) (textureView.imageWidth / 2 - (textureView.centerX - lastX) * ratioW / textureView.scale);
            int centreY = (int) (textureView.imageHeight / 2 - (textureView.centerY - lastY) * ratioH / textureView.scale);
            //放大区域的半边长
            int wid = (int) (DensityUtil.dp2px(60.0F) / textureView.scale);


            float offsetX = 0;
            float offsetY = 0;
            // Near an edge the crop centre is pulled inward, and offsetX or offsetY records how
            // far, so the cursor circle can be shifted off the centre instead.
            if (centreX + ratioW * wid > textureView.imageWidth) {
                offsetX = centreX + ratioW * wid - textureView.imageWidth;
                centreX = (int) (textureView.imageWidth - ratioW * wid);
            }
            if (centreY + ratioH * wid > textureView.imageHeight) {
                offsetY = centreY + ratioH * wid - textureView.imageHeight;
                centreY = (int) (textureView.imageHeight - ratioH * wid);
            }
            if (centreX < ratioW * wid) {
                offsetX = centreX - ratioW * wid;
                centreX = (int) (ratioW * wid);
            }
            if (centreY < ratioH * wid) {
                offsetY = centreY - ratioH * wid;
                centreY = (int) (ratioH * wid);
            }

            // A square crop of about 2 * ratio * wid pixels around the touch point, taken from the
            // page bitmap.
            Bitmap big = Bitmap.createBitmap(PageCache.getInstance().getBitmap(), (int) (centreX - ratioW * wid), (int) (centreY - ratioH * wid), (int) (ratioW * wid * 2), (int) (ratioH * wid * 2));

            big = BitmapUtils.scaleToSize(big, wid * 1.3f, wid * 1.3f);

            Matrix matrix = new Matrix();
            matrix.setScale(textureView.scale * 2, textureView.scale * 2);

            // y is the on-screen height of the magnifier after the matrix's scale of twice the
            // zoom.
            float y = big.getHeight() * 2 * textureView.scale;
            bitmapPaint2.setColor(Color.parseColor("#ffffff"));
            bitmapPaint2.setFilterBitmap(true);
            //触摸点在左上角时，画到左下角
            if (lastX < y + 30 && lastY < y + 30) {
                matrix.postTranslate(10, getHeight() - y - 10);
            } else {
                matrix.postTranslate(10, 10);
            }
            canvas.drawBitmap(big, matrix, bitmapPaint2);

            bitmapPaint2.setAlpha(100);

            // The horizontal centre of the drawn magnifier, which is the 10 px margin plus half
            // its doubled-scale width.
            float bigCurrentX = 10 + big.getWidth() * textureView.scale;
            if (lastX < y + 30 && lastY < y + 30) {
                // The circle is moved by the recorded edge offset and clamped between 10 and 2 *
                // bigCurrentX - 10, so it stays inside the magnifier.
                canvas.drawCircle(Math.min(Math.max(bigCurrentX + (offsetX / 1.5f / ratioW * 2 * textureView.scale), 10), bigCurrentX * 2 - 10),
                        getHeight() - y - 10 + Math.min(Math.max(bigCurrentX + (offsetY / 1.5f / ratioH * 2 * textureView.scale), 10), bigCurrentX * 2 - 10),
                        brushRadius / 1.5f,
                        bitmapPaint2);
            } else {
                canvas.drawCircle(Math.min(Math.max(bigCurrentX + (offsetX / 1.5f / ratioW * 2 * textureView.scale), 10), bigCurrentX * 2 - 10),
                        Math.min(Math.max(bigCurrentX + (offsetY / 1.5f / ratioH * 2 * textureView.scale), 10), bigCurrentX * 2 - 10),
                        brushRadius / 1.5f,
                        bitmapPaint2);
            }
        } catch (Exception e) {

        }

    }
}
