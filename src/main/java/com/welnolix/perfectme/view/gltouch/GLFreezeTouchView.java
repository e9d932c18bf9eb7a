/*
 * Lets the user paint or erase a mask over the reshape preview and turns it into a per-pixel lock
 * mask for the GL renderer. One-finger drags arrive in updateTouchPosition, which picks addLine or
 * eraseLine by the activity's freezeMode. Both map view coordinates into maskBitmap space, draw
 * the segment at once and extend currentPath. On release, commitPath pushes the stroke onto
 * undoStack and clears redoStack; undo rebuilds the mask by replaying the stack, while redo draws
 * one entry. applyMask copies the mask into lockMaskBitmap and hands a copy to the texture view on
 * a worker thread. setup must run first, because it creates the bitmaps, canvases, paints and the
 * activity link.
 */
package com.welnolix.perfectme.view.gltouch;

import android.content.Context;
import android.graphics.Bitmap;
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
import com.welnolix.perfectme.activity.gledit.GLReshapeActivity;
import com.welnolix.perfectme.bean.WidthPathBean;
import com.welnolix.perfectme.data.PageCache;
import com.welnolix.perfectme.event.MagnifierEvent;
import com.welnolix.perfectme.util.BitmapUtils;
import com.welnolix.perfectme.util.ScreenUtil;
import app.util6.ThreadUtil;
import com.welnolix.perfectme.view.texture.ReshapeTextureView;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

public class GLFreezeTouchView extends GLBaseTouchView {
    private Paint maskPaint;
    private GLReshapeActivity activity;
    /**
     * Brush width in screen pixels, 71 dp divided by 2.5. Strokes divide it by the texture scale,
     * and the cursor draws 0.6 times it.
     */
    private float brushRadius = ScreenUtil.dp2px(71.0f) / 2.5f;
    private ReshapeTextureView textureView;
    /**
     * Painted strokes in view pixels, sized to the texture view, including the offset margins that
     * lie around the image.
     */
    public Bitmap maskBitmap;
    /**
     * 记录mask区域的像素点，在渲染中会输入到shader中
     */
    public Bitmap lockMaskBitmap;
    private Canvas maskCanvas;
    private Paint strokePaint;
    /**
     * addXfermode stays null, so paint strokes use normal source-over; DST_OUT removes mask
     * wherever an erase stroke covers it.
     */
    private PorterDuffXfermode addXfermode;
    private PorterDuffXfermode eraseXfermode;
    /**
     * Set once a drag moves. It gates the magnifier in onDraw and the commit in onTouchRelease.
     */
    private boolean isDrawing;
    /**
     * Previous touch point in view coordinates; each new segment starts here.
     */
    private PointF lastStrokePoint = new PointF();
    /**
     * Latest touch position, used to place the magnifier crop and window.
     */
    private float lastX;
    private float lastY;
    /**
     * Stroke under construction, null between strokes.
     */
    private WidthPathBean currentPath;
    /**
     * Every committed action in order, including fill and clear markers; replaying it on a
     * transparent mask reproduces maskBitmap.
     */
    public List<WidthPathBean> undoStack = new ArrayList<>();
    public List<WidthPathBean> redoStack = new ArrayList<>();
    private Canvas lockMaskCanvas;
    /**
     * When true, onDraw draws a brush-size preview circle at the view centre.
     */
    public boolean showCursor;

    public GLFreezeTouchView(@NonNull Context context) {
        super(context);
    }

    public GLFreezeTouchView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public GLFreezeTouchView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected boolean onTouchReset(MotionEvent event) {
        return true;
    }

    @Override
    protected boolean onTouchDown(MotionEvent event) {
        return true;
    }

    @Override
    protected void onTouchUp(MotionEvent event) {
        // Only repaints; the stroke is committed in onTouchRelease.
        invalidate();
    }


    @Override
    protected boolean onTouchStart(float xInView, float yInView) {
        downPoint.set(xInView, yInView);
        lastStrokePoint.set(xInView, yInView);
        isDragging = false;
        // MagnifierEvent(false) is posted when a stroke starts and MagnifierEvent(true) when it is
        // released.
        EventBus.getDefault().post(new MagnifierEvent(false));
        return true;
    }

    @Override
    protected void updateTouchPosition(float xInView, float yInView) {
        // Two-finger gestures belong to the base view, so nothing is painted and the last point is
        // not moved.
        if (twoFingerTouch) {
            return;
        }
        lastX = xInView;
        lastY = yInView;
        isDrawing = true;
        // freezeMode 0 paints and 1 erases; any other value only records lastX/lastY and repaints.
        // Only painting sets hasChanges.
        if (activity.freezeMode == 0) {
            activity.hasChanges = true;
            addLine(lastStrokePoint.x, lastStrokePoint.y, xInView, yInView);
            lastStrokePoint.set(xInView, yInView);
        } else if (activity.freezeMode == 1) {
            eraseLine(lastStrokePoint.x, lastStrokePoint.y, xInView, yInView);
            lastStrokePoint.set(xInView, yInView);
        }
        invalidate();
    }

    @Override
    protected void onTouchRelease(float xInView, float yInView) {
        // A tap without movement leaves isDrawing false, so nothing is committed and both stacks
        // stay unchanged.
        if (isDrawing && maskBitmap != null) {
            isDrawing = false;
            commitPath();
            isDragging = false;
        }
        EventBus.getDefault().post(new MagnifierEvent(true));
        invalidate();
    }

    @Override
    public void onReset() {
        super.onReset();
        // Releases both bitmaps through BitmapUtils.recycle after the base reset.
        BitmapUtils.recycle(lockMaskBitmap);
        BitmapUtils.recycle(maskBitmap);
    }

    public boolean canUndo() {
        return undoStack.size() > 0;
    }

    public boolean canRedo() {
        return !redoStack.isEmpty();
    }

    public float getRadius() {
        return brushRadius;
    }

    /**
     * The texture view must already have a size, because maskBitmap takes its width and height and
     * Bitmap.createBitmap throws on zero. lockMaskBitmap instead matches the processed image, so
     * mask pixels are stretched onto image pixels in applyMask.
     */
    public void setup(GLReshapeActivity activity, ReshapeTextureView textureView) {
        this.textureView = textureView;
        this.activity = activity;
        setWillNotDraw(false);
        strokePaint = new Paint();
        strokePaint.setColor(getResources().getColor(R.color.reshapeMaskColor));
        maskBitmap = Bitmap.createBitmap(textureView.getWidth(), textureView.getHeight(), Bitmap.Config.ARGB_4444);
        strokePaint.setStrokeJoin(Paint.Join.ROUND);
        strokePaint.setStrokeCap(Paint.Cap.ROUND);
        strokePaint.setAntiAlias(true);
        strokePaint.setFilterBitmap(true);
        maskCanvas = new Canvas(maskBitmap);
        addXfermode = null;
        eraseXfermode = new PorterDuffXfermode(PorterDuff.Mode.DST_OUT);
        lastStrokePoint = new PointF();

        lockMaskBitmap = Bitmap.createBitmap(PageCache.getInstance().getProcessedBitmap().getWidth(), PageCache.getInstance().getProcessedBitmap().getHeight(), Bitmap.Config.ARGB_8888);
        lockMaskCanvas = new Canvas();
        // The lock mask starts all white, which hasMaskPixels treats as unmarked.
        lockMaskBitmap.eraseColor(Color.WHITE);
        lockMaskCanvas.setBitmap(lockMaskBitmap);
        // maskPaint copies strokePaint and turns white. It is shared by the overlay, cursor,
        // magnifier and applyMask, and each of them sets its own alpha.
        maskPaint = new Paint(strokePaint);
        maskPaint.setColor(Color.WHITE);
        maskPaint.setStrokeJoin(Paint.Join.ROUND);
        maskPaint.setStrokeCap(Paint.Cap.ROUND);
        maskPaint.setAntiAlias(true);
        maskPaint.setFilterBitmap(true);
        isDragging = false;
        invalidate();
    }

    /**
     * Reused by hasMaskPixels and reallocated only when the lock mask's pixel count changes.
     */
    private int[] pixelBuffer;

    /**
     * Only undoStack is scanned, so undone actions do not count.
     */
    public boolean hasClearStroke() {
        for (WidthPathBean pathBean : undoStack) {
            if (pathBean.isClear()) {
                return true;
            }
        }
        return false;
    }

    public boolean hasFillStroke() {
        for (WidthPathBean pathBean : undoStack) {
            if (pathBean.isFill()) {
                return true;
            }
        }
        return false;
    }

    /**
     * Reads every pixel of the lock mask and returns at the first one that is neither fully
     * transparent nor opaque white. For example, 0x00000000 and 0xFFFFFFFF are skipped. For a
     * 1080x1440 image that means 1,555,200 ints per call.
     */
    public boolean hasMaskPixels() {
        if (BitmapUtils.isValid(lockMaskBitmap)) {
            if (pixelBuffer == null || pixelBuffer.length != lockMaskBitmap.getWidth() * lockMaskBitmap.getHeight()) {
                pixelBuffer = new int[lockMaskBitmap.getWidth() * lockMaskBitmap.getHeight()];
            }
            lockMaskBitmap.getPixels(pixelBuffer, 0, lockMaskBitmap.getWidth(), 0, 0, lockMaskBitmap.getWidth(), lockMaskBitmap.getHeight());
            for (int i : pixelBuffer) {
                if (i == Color.TRANSPARENT || i == Color.WHITE) continue;
                return true;
            }
        }
        return false;
    }

    /**
     * Fill and clear markers are skipped, so the remaining entries are brush strokes, and addMode
     * tells paint from erase.
     */
    public boolean hasAddStroke() {
        for (WidthPathBean pathBean : undoStack) {
            if (pathBean.isClear() || pathBean.isFill()) {
                continue;
            }
            if (pathBean.isAddMode()) {
                return true;
            }
        }
        return false;
    }

    public boolean hasEraseStroke() {
        for (WidthPathBean pathBean : undoStack) {
            if (pathBean.isClear() || pathBean.isFill()) {
                continue;
            }
            if (!pathBean.isAddMode()) {
                return true;
            }
        }
        return false;
    }

    /**
     * Clears the mask and records a clear marker so that undo replay reproduces the wipe at the
     * right point.
     */
    public void eraseAll() {
        maskBitmap.eraseColor(Color.TRANSPARENT);
        undoStack.add(new WidthPathBean(false, true));
        refresh();
        invalidate();
    }

    public void fillAll() {
        // Covers the whole mask, margins included, and records a fill marker for replay.
        maskBitmap.eraseColor(getResources().getColor(R.color.reshapeMaskColor));
        undoStack.add(new WidthPathBean(true, false));
        refresh();
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if(!BitmapUtils.isValid(maskBitmap) || !BitmapUtils.isValid(lockMaskBitmap)) {
            return;
        }
        if (maskBitmap != null) {
            maskPaint.setAlpha(150);
            // The mask is drawn centred on the base view's translation. The source rect trims
            // offsetX/offsetY from each side, and the destination scales the remainder by
            // textureView.scale.
            float centerX = getWidth() / 2f + textureView.getTranslationX();
            float centerY = getHeight() / 2f + textureView.getTranslationY();
            // Worked example: mask width 1080, offsetX 40, scale 2, centerX 540. The source spans
            // 40..1040 and the destination spans 540-1080+80=-460 to 1540, so 1000 pixels are
            // shown 2000 wide. getWidth()/2 is integer division.
            canvas.drawBitmap(
                    maskBitmap,
                    new Rect((int) (textureView.offsetX), (int) (textureView.offsetY), (int) (maskBitmap.getWidth() - textureView.offsetX), (int) (maskBitmap.getHeight() - textureView.offsetY)),
                    new Rect((int) (centerX - (maskBitmap.getWidth() / 2 * textureView.scale) + (textureView.offsetX * textureView.scale))
                            , (int) (centerY - (maskBitmap.getHeight() / 2 * textureView.scale) + (textureView.offsetY * textureView.scale))
                            , (int) (centerX + (maskBitmap.getWidth() / 2 * textureView.scale) - (textureView.offsetX * textureView.scale))
                            , (int) (centerY + (maskBitmap.getHeight() / 2 * textureView.scale) - (textureView.offsetY * textureView.scale)))
                    , maskPaint);
        }
        // The magnifier is drawn only during a one-finger drag.
        if (isDrawing && !twoFingerTouch) {
            drawMagnifier(canvas);
        }

        if (showCursor) {
            maskPaint.setAlpha(150);
            canvas.drawCircle(getWidth() / 2f, getHeight() / 2f, brushRadius * 0.6f, maskPaint);
        }
    }

    /**
     * Maps the last touch to a pixel of the backup image and crops a square around it from both
     * the image and the mask. Both crops are drawn enlarged in a corner, with a circle marking the
     * touch. Any exception, such as a crop outside a bitmap, is swallowed and the magnifier is
     * skipped for that frame.
     */
    private void drawMagnifier(Canvas canvas) {
        try {
            maskPaint.setAlpha(255);
            float maskAreaWidth = getWidth() - textureView.offsetX * 2;
            float maskAreaHeight = getHeight() - textureView.offsetY * 2;
            float imgWidth = PageCache.getInstance().getBackupBitmap().getWidth();
            float imgHeight = PageCache.getInstance().getBackupBitmap().getHeight();
            // Image pixels per mask-area pixel. For example, a 2160-wide image in a 1080-wide view
            // with offsetX 0 gives rateX 2.
            float rateX = imgWidth / maskAreaWidth;
            float rateY = imgHeight / maskAreaHeight;
            // Converts the touch's distance from the texture centre into image pixels, undoing the
            // zoom. With imgWidth 2160, centerX 540, lastX 640, rateX 2 and scale 1: 1080 -
            // (540-640)*2 = 1280.
            int stampX = (int) (imgWidth / 2 - (textureView.centerX - lastX) * rateX / textureView.scale);
            int stampY = (int) (imgHeight / 2 - (textureView.centerY - lastY) * rateY / textureView.scale);

            // Crop half-size in view pixels at the current zoom; multiplying by rateX or rateY
            // gives image pixels.
            int stampRadius = (int) (ScreenUtil.dp2px(60) / textureView.scale);
            float offsetX = 0;
            float offsetY = 0;
            // These four clamps keep the crop inside the image. offsetX/offsetY record how far the
            // touch then sits from the crop centre, which moves the circle. Example: stampX 2100,
            // stampRadius 100, rateX 2, width 2160 gives offsetX 140 and stampX 1960.
            if (stampX + stampRadius * rateX > imgWidth) {
                offsetX = (stampX + stampRadius * rateX) - imgWidth;
                stampX = (int) (imgWidth - stampRadius * rateX);
            }
            if (stampY + stampRadius * rateY > imgHeight) {
                offsetY = (stampY + stampRadius * rateY) - imgHeight;
                stampY = (int) (imgHeight - stampRadius * rateY);
            }
            if (stampX < stampRadius * rateX) {
                offsetX = (stampX - stampRadius * rateX);
                stampX = (int) (stampRadius * rateX);
            }
            if (stampY < stampRadius * rateY) {
                offsetY = (stampY - stampRadius * rateY);
                stampY = (int) (stampRadius * rateY);
            }

            //背景 原图放大
            Bitmap magnifierBitmap = PageCache.getInstance().getBackupBitmap();
            magnifierBitmap = Bitmap.createBitmap(magnifierBitmap, (int) (stampX - stampRadius * rateX), (int) (stampY - stampRadius * rateY), (int) (2 * stampRadius * rateX), (int) (2 * stampRadius * rateY));
            magnifierBitmap = BitmapUtils.scaleBitmap(magnifierBitmap, stampRadius * 1.3f, stampRadius * 1.3f);
            Matrix matrix = new Matrix();
            // The scaled crop is drawn at twice the texture scale, so magnifierTop is its drawn
            // height.
            matrix.setScale(2 * textureView.scale, 2 * textureView.scale);
            float magnifierTop = 2 * magnifierBitmap.getHeight() * textureView.scale;

            maskPaint.setColor(Color.parseColor("#ffffff"));
            // If the touch falls inside the top-left square the magnifier would cover, the
            // magnifier moves to the bottom-left corner; otherwise it sits top-left with a 10 px
            // margin.
            if (lastX < magnifierTop + 30 && lastY < magnifierTop + 30) {
                matrix.postTranslate(10, getHeight() - magnifierTop - 10);
            } else {
                matrix.postTranslate(10, 10);
            }
            canvas.drawBitmap(magnifierBitmap, matrix, maskPaint);

            //mask
            Bitmap maskMagnifierBitmap = Bitmap.createBitmap(maskBitmap,
                    (int) ((stampX - stampRadius * rateX) / rateX + textureView.offsetX),
                    (int) ((stampY - stampRadius * rateY) / rateY + textureView.offsetY), stampRadius * 2, stampRadius * 2);
            // The crop above turns the image crop origin back into mask pixels (divide by rate,
            // add the margin). Its 2*stampRadius size is in mask pixels, so it covers the same
            // area. Scaling and drawing it with the same matrix keeps it aligned over the image
            // crop.
            maskMagnifierBitmap = BitmapUtils.scaleBitmap(maskMagnifierBitmap, stampRadius * 1.3f, stampRadius * 1.3f);
            maskPaint.setAlpha(150);
            canvas.drawBitmap(maskMagnifierBitmap, matrix, maskPaint);

            // Horizontal centre of the drawn magnifier: 10 px margin plus half of its
            // 2*width*scale width.
            float magnifierRight = magnifierBitmap.getWidth() * textureView.scale + 10;

            float smallCircleRadius = brushRadius / 1.5f;
            if (lastX < magnifierTop + 30 && lastY < magnifierTop + 30) {
                // The circle starts at the magnifier centre, is shifted by the clamp offset
                // converted to view pixels, and is kept between 10 and 2*magnifierRight-10.
                canvas.drawCircle(Math.min(Math.max(magnifierRight + (offsetX / 1.5f / rateX * 2 * textureView.scale), 10), magnifierRight * 2 - 10), getHeight() - magnifierTop - 10 + Math.min(Math.max(magnifierRight + (offsetY / 1.5f / rateY * 2 * textureView.scale), 10), magnifierRight * 2 - 10), smallCircleRadius, maskPaint);
            } else {
                canvas.drawCircle(Math.min(Math.max(magnifierRight + (offsetX / 1.5f / rateX * 2 * textureView.scale), 10), magnifierRight * 2 - 10), Math.min(Math.max(magnifierRight + (offsetY / 1.5f / rateY * 2 * textureView.scale), 10), magnifierRight * 2 - 10), smallCircleRadius, maskPaint);
            }
        } catch (Exception ignored) {
        }
    }

    /**
     * Moves the newest entry to redo, clears the mask and replays all remaining entries in order,
     * so fill and clear markers take effect where they occurred. lockMaskBitmap is rebuilt only by
     * applyMask.
     */
    public void undo() {
        if (!canUndo()) {
            return;
        }
        redoStack.add(undoStack.get(undoStack.size() - 1));
        undoStack.remove(undoStack.size() - 1);
        maskBitmap.eraseColor(Color.TRANSPARENT);
        for (WidthPathBean widthPathBean : undoStack) {
            drawStroke(widthPathBean);
        }
        refresh();
    }

    public void commitPath() {
        if (currentPath != null) {
            // The stored stroke gets its own Path copy. The redo history is dropped only when a
            // real stroke is committed, but refresh runs in every case.
            WidthPathBean temp = new WidthPathBean(new Path(currentPath.path), currentPath.radius, currentPath.addMode);
            undoStack.add(temp);
            currentPath = null;
            redoStack.clear();
        }
        refresh();
    }

    /**
     * 重做功能
     */
    public void redo() {
        if (!canRedo()) {
            return;
        }
        // Drawing just this entry is enough, because the mask already equals the replay of
        // undoStack.
        WidthPathBean move = redoStack.get(redoStack.size() - 1);
        redoStack.remove(redoStack.size() - 1);
        undoStack.add(move);
        drawStroke(move);
        refresh();
    }

    public void drawStroke(WidthPathBean widthPathBean) {
        if (widthPathBean == null) {
            return;
        }
        // draw the whole mask
        if (widthPathBean.isFill()) {
            maskBitmap.eraseColor(getResources().getColor(R.color.reshapeMaskColor));
        // clear the whole mask
        } else if (widthPathBean.isClear()) {
            maskBitmap.eraseColor(Color.TRANSPARENT);
        // draw a stroke
        } else {
            // The stored width was computed in mask pixels when the stroke was drawn, so replay
            // gives the same result at any current zoom.
            strokePaint.setXfermode(widthPathBean.addMode ? addXfermode : eraseXfermode);
            strokePaint.setStrokeWidth(widthPathBean.radius);
            strokePaint.setStyle(Paint.Style.STROKE);
            maskCanvas.drawPath(widthPathBean.path, strokePaint);
        }
        invalidate();
    }

    public void refresh() {
        // Syncs the activity's undo and redo buttons with the stacks, then repaints.
        updateButtons();
        invalidate();
    }

    /**
     * The value is used as the full stroke width before dividing by scale, not as a half-width.
     */
    public void setRadius(int radius) {
        this.brushRadius = radius;
        invalidate();
    }

    public void applyMask() {
        try {
            if (maskBitmap != null) {
                lockMaskBitmap.eraseColor(Color.TRANSPARENT);
                maskPaint.setAlpha(255);
                // The source strips the offset margins and the destination stretches the rest over
                // the whole image. Example: mask 1080x1440 with offsetY 120 gives source
                // 0,120..1080,1320, which is drawn onto, say, 2160x2400.
                lockMaskCanvas.drawBitmap(maskBitmap,
                        new Rect((int) (textureView.offsetX), (int) (textureView.offsetY), (int) (maskBitmap.getWidth() - textureView.offsetX), (int) (maskBitmap.getHeight() - textureView.offsetY)),
                        new Rect(0, 0, lockMaskBitmap.getWidth(), lockMaskBitmap.getHeight()),
                        maskPaint
                );

                // 通知GL更新蒙版图
                ThreadUtil.execute(() -> {
                    // The worker thread passes the texture view its own mutable copy, so
                    // lockMaskBitmap stays with this view.
                    if (BitmapUtils.isValid(lockMaskBitmap)) {
                        Bitmap bitmap = lockMaskBitmap.copy(Bitmap.Config.ARGB_8888, true);
                        textureView.setLockMask(BitmapUtils.toMaskBitmap(bitmap));
                    }
                });
            }
        } catch (Exception ignored) {
        }
    }

    public void updateButtons() {
        // Does nothing before setup, because activity is still null.
        if (activity != null) {
            activity.setFreezeUndoEnabled(undoStack.size() > 0);
            activity.setFreezeRedoEnabled(redoStack.size() > 0);
        }
    }

    public void eraseLine(float originX, float originY, float targetX, float targetY) {
        // computeDragOffset may return null, in which case the segment is skipped; otherwise its
        // result replaces the origin.
        float[] startPoint = computeDragOffset(originX, originY, targetX, targetY);
        if (startPoint == null) {
            return;
        }
        if (maskBitmap != null) {
            originX = startPoint[0];
            originY = startPoint[1];
            // View to mask mapping: half size + (view - half size - texture position) / scale.
            // With width 1080, getX 0, scale 2 and x 740: 540 + 200/2 = 640.
            originX = maskBitmap.getWidth() / 2f + (originX - maskBitmap.getWidth() / 2f - textureView.getX()) / textureView.scale;
            originY = maskBitmap.getHeight() / 2f + (originY - maskBitmap.getHeight() / 2f - textureView.getY()) / textureView.scale;
            targetX = maskBitmap.getWidth() / 2f + (targetX - maskBitmap.getWidth() / 2f - textureView.getX()) / textureView.scale;
            targetY = maskBitmap.getHeight() / 2f + (targetY - maskBitmap.getHeight() / 2f - textureView.getY()) / textureView.scale;
            strokeWidth = brushRadius / textureView.scale;
            // Only the first segment creates the path and fixes its recorded width; later segments
            // draw live with the current strokeWidth.
            if (currentPath == null) {
                Path path = new Path();
                currentPath = new WidthPathBean(path, strokeWidth, false);
                path.moveTo(originX, originY);
            }
            currentPath.path.lineTo(targetX, targetY);
            strokePaint.setStrokeWidth(strokeWidth);
            strokePaint.setXfermode(eraseXfermode);
            maskCanvas.drawLine(originX, originY, targetX, targetY, strokePaint);
        }
    }

    /**
     * Brush width in mask pixels as last computed; addLine and eraseLine both use it.
     */
    private float strokeWidth = 1;

    /**
     * Same mapping and path building as eraseLine, but with addMode true and source-over
     * compositing.
     */
    public void addLine(float originX, float originY, float targetX, float targetY) {
        if (maskBitmap == null) {
            return;
        }
        float[] startPoint = computeDragOffset(originX, originY, targetX, targetY);
        if (startPoint == null) {
            return;
        }
        originX = startPoint[0];
        originY = startPoint[1];
        originX = maskBitmap.getWidth() / 2f + (originX - maskBitmap.getWidth() / 2f - textureView.getX()) / textureView.scale;
        originY = maskBitmap.getHeight() / 2f + (originY - maskBitmap.getHeight() / 2f - textureView.getY()) / textureView.scale;
        targetX = maskBitmap.getWidth() / 2f + (targetX - maskBitmap.getWidth() / 2f - textureView.getX()) / textureView.scale;
        targetY = maskBitmap.getHeight() / 2f + (targetY - maskBitmap.getHeight() / 2f - textureView.getY()) / textureView.scale;
        strokeWidth = brushRadius / textureView.scale;
        if (currentPath == null) {
            Path path = new Path();
            currentPath = new WidthPathBean(path, strokeWidth, true);
            path.moveTo(originX, originY);
        }
        currentPath.path.lineTo(targetX, targetY);
        strokePaint.setStrokeWidth(strokeWidth);
        strokePaint.setXfermode(addXfermode);
        maskCanvas.drawLine(originX, originY, targetX, targetY, strokePaint);
    }
}
