/*
 * Lets the user paint (freeze index 0) or erase (index 1) a translucent freeze mask over the
 * zoomed image with a finger. Each move segment is mapped from view coordinates into mask
 * coordinates through meshView's offset and scale, drawn straight onto the mask, and added to
 * currentPath. On touch up or cancel that path is pushed onto undoList. Undo wipes the mask and
 * replays the remaining steps, while redo reapplies one step. setup must run first, because it
 * creates the mask, the preview bitmap and the paints that the other methods use.
 */
package com.welnolix.perfectme.view.touch;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Bitmap.Config;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Paint.Cap;
import android.graphics.Paint.Join;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.util.AttributeSet;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.welnolix.perfectme.R;
import com.welnolix.perfectme.bean.WidthPathBean;
import com.welnolix.perfectme.data.PageCache;
import com.welnolix.perfectme.util.BitmapUtils;
import app.util7.DensityUtil;
import com.welnolix.perfectme.util.ScreenUtil;
import com.welnolix.perfectme.view.mesh.TargetMeshView;

import java.util.ArrayList;
import java.util.List;

public class FreezeTouchView extends SlopTouchView {

    /**
     * Mask in view-sized pixels; painted pixels mark the freeze area and transparent ones are
     * free. It is null before setup and after release, and most methods return early on null.
     */
    public Bitmap maskBitmap;
    /**
     * Output bitmap sized like the processed image; getPreviewBitmap overwrites and returns this
     * same instance on every call.
     */
    public Bitmap previewBitmap;
    private Canvas maskCanvas;
    private Canvas previewCanvas;
    private Host freezeActivity;
    /**
     * Brush size in screen pixels; each stroke divides it by meshView.scale, so the line keeps the
     * same on-screen width at any zoom.
     */
    private float radius = DensityUtil.dpToPx(71.0f) / 2.5f;
    /**
     * Stroke in progress, null between strokes; the first segment of drawStroke or eraseStroke
     * creates it and commitPath clears it.
     */
    private WidthPathBean currentPath;
    private PorterDuffXfermode clearXfermode;
    /**
     * Stays null, which makes strokes draw normally in the mask colour.
     */
    private PorterDuffXfermode addXfermode;
    private Paint strokePaint;
    private float strokeWidth = 1;

    /**
     * Shared by onDraw, drawCursor and getPreviewBitmap, which each set the alpha they need before
     * drawing.
     */
    private Paint previewPaint = new Paint();

    /**
     * Replay history: strokes plus the markers added by fillAll and clearAll, oldest first.
     */
    public List<WidthPathBean> undoList = new ArrayList<>();
    public List<WidthPathBean> redoList = new ArrayList<>();

    /**
     * Set by a move and reset on up or cancel, so a gesture commits at most once and the magnifier
     * is shown only during a drag.
     */
    private boolean touching;
    private float lastTouchX, lastTouchY;
    public boolean showBrush;

    public FreezeTouchView(@NonNull Context context) {
        super(context);
    }

    public FreezeTouchView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    /** The screen that owns the freeze brush: its selected brush, a painted stroke, and its freeze undo/redo buttons. */
    public interface Host {
        int getFreezeIndex();

        void onFreezePainted();

        void setFreezeUndoEnabled(boolean enabled);

        void setFreezeRedoEnabled(boolean enabled);
    }

    /**
     * A width or height of zero makes both use the view's size; any value still not positive falls
     * back to the screen size.
     */
    public void setup(Host freezeActivity, int width, int height) {
        this.freezeActivity = freezeActivity;
        setWillNotDraw(false);
        strokePaint = new Paint();
        strokePaint.setColor(getResources().getColor(R.color.freeze_mask));

        // fall back to the view size, then to the screen size
        if (width == 0 || height == 0) {
            width = getWidth();
            height = getHeight();
        }
        if (width <= 0) {
            width = ScreenUtil.getScreenWidth();
        }
        if (height <= 0) {
            // Height leaves out 125 dp of screen, e.g. 2000 px of screen at 3 px per dp gives 2000
            // - 375 = 1625.
            height = ScreenUtil.getScreenHeight() - DensityUtil.INSTANCE.dpToPx(125f);
        }
        maskBitmap = Bitmap.createBitmap(width, height, Config.ARGB_4444);

        strokePaint.setStrokeJoin(Join.ROUND);
        strokePaint.setStrokeCap(Cap.ROUND);
        strokePaint.setAntiAlias(true);
        strokePaint.setFilterBitmap(true);

        maskCanvas = new Canvas(maskBitmap);
        addXfermode = null;
        // DST_OUT removes mask pixels wherever the stroke is drawn, which is how erasing works.
        clearXfermode = new PorterDuffXfermode(PorterDuff.Mode.DST_OUT);

        // Requires PageCache to already hold a processed bitmap.
        previewBitmap = Bitmap.createBitmap(PageCache.getInstance().getProcessedBitmap().getWidth(),
                PageCache.getInstance().getProcessedBitmap().getHeight(), Config.ARGB_8888);
        Bitmap scaleToFit = BitmapUtils.scaleToFitSafe(previewBitmap,
                PageCache.getInstance().getProcessedBitmap().getWidth(),
                PageCache.getInstance().getProcessedBitmap().getHeight());
        // The unscaled original is recycled only when scaleToFitSafe returned a different bitmap,
        // so the bitmap that is kept is never recycled.
        if (previewBitmap != scaleToFit) {
            BitmapUtils.recycleBitmap(previewBitmap);
        }
        previewBitmap = scaleToFit;
        previewCanvas = new Canvas();
        previewBitmap.eraseColor(Color.WHITE);
        previewCanvas.setBitmap(previewBitmap);

        // Copies the stroke settings and then switches to white.
        previewPaint = new Paint(strokePaint);
        previewPaint.setColor(Color.WHITE);
        previewPaint.setAntiAlias(true);
        previewPaint.setStrokeJoin(Join.ROUND);
        previewPaint.setStrokeCap(Cap.ROUND);
        previewPaint.setFilterBitmap(true);

        isDragged = false;
        invalidate();
    }

    @Override
    protected boolean onTouchStart(float tx, float ty) {
        super.onTouchStart(tx, ty);
        return true;
    }

    @Override
    protected void onTouchMove(float x, float y) {
        lastTouchX = x;
        lastTouchY = y;
        if (freezeActivity != null) {
            touching = true;
            int freezeIndex = this.freezeActivity.getFreezeIndex();
            switch (freezeIndex) {
                case 0:
                    // Sent on every painting segment, not once per stroke.
                    freezeActivity.onFreezePainted();
                    drawStroke(lastPoint.x, lastPoint.y, x, y);
                    // Moving lastPoint forward makes the next segment continue from this point.
                    lastPoint.set(x, y);
                    break;
                case 1:
                    eraseStroke(lastPoint.x, lastPoint.y, x, y);
                    lastPoint.set(x, y);
                    break;
            }
            // Indexes other than 0 and 1 draw nothing but still set touching; commitPath then
            // finds no path and only refreshes.
            invalidate();
        }
    }

    @Override
    protected void onTouchUp(float x, float y) {
        super.onTouchUp(x, y);
        if (touching && maskBitmap != null) {
            touching = false;
            commitPath();
        }
        invalidate();
    }

    @Override
    protected void onTouchCancel(float tx, float ty) {
        if (touching && maskBitmap != null) {
            touching = false;
            commitPath();
        }
        invalidate();
    }

    @Override
    protected void onMultiTouchStart(float tx, float ty) {

    }

    @Override
    protected void onTouchEnd(float tx, float ty) {

    }

    /**
     * Recording a clear marker lets undo reproduce the wipe when it replays the history.
     */
    public void clearAll() {
        if (maskBitmap != null) {
            maskBitmap.eraseColor(Color.TRANSPARENT);
            undoList.add(new WidthPathBean(false, true));
            refresh();
            invalidate();
        }
    }

    /**
     * Floods the whole mask with the freeze colour and records a fill marker for replay.
     */
    public void fillAll() {
        if (maskBitmap != null) {
            maskBitmap.eraseColor(getResources().getColor(R.color.freeze_mask));
            undoList.add(new WidthPathBean(true, false));
            refresh();
            invalidate();
        }
    }
    public boolean canUndo() {
        return undoList.size() > 0;
    }

    public boolean canRedo() {
        return !redoList.isEmpty();
    }

    // true when the preview holds any pixel that is neither transparent nor white
    public boolean hasPixels() {
        // Reads every pixel into a single array of width × height ints; any pixel that is neither
        // 0 nor opaque white returns true straight away. A bitmap that is all white or all
        // transparent returns false.
        if (previewBitmap != null && !previewBitmap.isRecycled()) {
            int previewWidth = previewBitmap.getWidth() * previewBitmap.getHeight();
            int[] pixels = new int[previewWidth];
            previewBitmap.getPixels(pixels, 0, previewBitmap.getWidth(), 0, 0, previewBitmap.getWidth(), previewBitmap.getHeight());
            for (int i = 0; i < previewWidth; i++) {
                if (pixels[i] != 0 && pixels[i] != Color.WHITE) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Erase strokes remove pixels and cannot be reversed directly, so undo wipes the mask and
     * replays every remaining step from the start; the cost grows with the length of the history.
     */
    public void undo() {
        if (!canUndo()) {
            return;
        }
        redoList.add(undoList.get(undoList.size() - 1));
        undoList.remove(undoList.size() - 1);
        maskBitmap.eraseColor(Color.TRANSPARENT);
        for (WidthPathBean path : undoList) {
            applyPathBean(path);
        }
        refresh();
    }

    /**
     * The mask already equals the replay of undoList, so redo only needs to draw the restored step
     * on top.
     */
    public void redo() {
        if (!canRedo()) {
            return;
        }
        WidthPathBean redoPath = redoList.get(redoList.size() - 1);
        redoList.remove(redoList.size() - 1);
        undoList.add(redoPath);
        applyPathBean(redoPath);
        refresh();
    }

    /**
     * Nulling both fields lets the null checks elsewhere skip work after release.
     */
    public void release() {
        BitmapUtils.recycleBitmap(maskBitmap);
        BitmapUtils.recycleBitmap(previewBitmap);
        previewBitmap = null;
        maskBitmap = null;
    }

    public void refresh() {
        if (freezeActivity != null) {
            updateButtons();
            invalidate();
        }
    }

    /**
     * Drops the offsetX4/offsetY4 border from each side of the mask and stretches the rest over
     * the whole preview. For example, a 1080×1500 mask with offsets 40 and 60 uses the source rect
     * (40,60,1040,1440). Returns null before setup.
     */
    public Bitmap getPreviewBitmap() {
        if (maskBitmap != null) {
            previewBitmap.eraseColor(Color.TRANSPARENT);
            // Full opacity is needed because onDraw leaves the shared paint at 150.
            previewPaint.setAlpha(255);
            previewCanvas.drawBitmap(maskBitmap, new Rect(meshView.offsetX4,
                            meshView.offsetY4,
                            maskBitmap.getWidth() - meshView.offsetX4,
                            maskBitmap.getHeight() - meshView.offsetY4),
                    new Rect(0, 0, previewBitmap.getWidth(), previewBitmap.getHeight()), previewPaint);
            return previewBitmap;
        }
        return null;
    }

    /**
     * Always refreshes the buttons, even when there was no stroke to commit.
     */
    public void commitPath() {
        if (currentPath != null) {
            // Copies the path so the recorded step cannot change through any later use of
            // currentPath.
            WidthPathBean newPath = new WidthPathBean(new Path(currentPath.path), currentPath.radius, currentPath.addMode);
            undoList.add(newPath);
            currentPath = null;
            // A new stroke ends the redo branch.
            redoList.clear();
        }
        refresh();
    }

    /**
     * Works like drawStroke but uses DST_OUT, so the segment removes mask pixels instead of adding
     * them.
     */
    public void eraseStroke(float sx, float sy, float endX, float endY) {
        if (maskBitmap == null) {
            return;
        }
        // A null result from resolveDragPoint skips the segment.
        float[] dragPointXandY = resolveDragPoint(sx, sy, endX, endY);
        if (dragPointXandY == null) {
            return;
        }
        float dragPointX = dragPointXandY[0];
        float dragPointY = dragPointXandY[1];
        // Undoes the zoom around the mask centre. For example, with a width of 1000, offsetX 0,
        // scale 2 and a touch at x 700: 700 - 500 = 200, then 200 / 2 = 100, then 100 + 500 = 600.
        sx = dragPointX - maskBitmap.getWidth() / 2f;
        sx = (sx - meshView.offsetX) / meshView.scale + maskBitmap.getWidth() / 2f;
        sy = dragPointY - maskBitmap.getHeight() / 2f;
        sy = (sy - meshView.offsetY) / meshView.scale + maskBitmap.getHeight() / 2f;
        endX = endX - maskBitmap.getWidth() / 2f;
        endX = (endX - meshView.offsetX) / meshView.scale + maskBitmap.getWidth() / 2f;
        endY = endY - maskBitmap.getHeight() / 2f;
        endY = (endY - meshView.offsetY) / meshView.scale + maskBitmap.getHeight() / 2f;

        // For example, radius 30 at scale 2 gives 15 mask pixels.
        strokeWidth = radius / meshView.scale;
        // Only the first segment of a stroke starts the path; after that only endpoints are
        // appended. The mode and width recorded are the ones in force at the first segment.
        if (currentPath == null) {
            Path rPath = new Path();
            currentPath = new WidthPathBean(rPath, strokeWidth, false);
            rPath.moveTo(sx, sy);
        }
        currentPath.path.lineTo(endX, endY);
        strokePaint.setStrokeWidth(strokeWidth);
        strokePaint.setXfermode(clearXfermode);
        maskCanvas.drawLine(sx, sy, endX, endY, strokePaint);
    }

    /**
     * Applies to the following segments and to the brush circle.
     */
    public void setRadius(int size) {
        this.radius = size;
        invalidate();
    }

    public float getRadius() {
        return radius;
    }

    public void updateButtons() {
        if (freezeActivity == null) {
            return;
        }
        // Button states follow only whether each list is empty.
        freezeActivity.setFreezeUndoEnabled(undoList.size() > 0);
        freezeActivity.setFreezeRedoEnabled(redoList.size() > 0);
    }

    /**
     * Replays one recorded step onto the mask.
     */
    public void applyPathBean(WidthPathBean widthPathBean) {
        if (widthPathBean == null) {
            return;
        }
        // Fill and clear markers repaint the whole mask; any other entry is traced as a stroke
        // with its recorded width and mode.
        if (widthPathBean.isFill()) {
            maskBitmap.eraseColor(getResources().getColor(R.color.freeze_mask));
        } else if (widthPathBean.isClear()) {
            maskBitmap.eraseColor(Color.TRANSPARENT);
        } else {
            strokePaint.setXfermode(widthPathBean.addMode ? addXfermode : clearXfermode);
            strokePaint.setStrokeWidth(widthPathBean.radius);
            // Without STROKE the default fill style would fill the area enclosed by the path
            // instead of tracing it.
            strokePaint.setStyle(Paint.Style.STROKE);
            maskCanvas.drawPath(widthPathBean.path, strokePaint);
        }
        invalidate();
    }

    /**
     * Draws a magnifier in a corner: a crop of the backup image around the finger, scaled up, with
     * the mask crop at alpha 150 over it and a circle marking the finger.
     */
    private void drawCursor(Canvas canvas) {
        try {
            previewPaint.setAlpha(255);
            // ratio between the bitmap and the view area without the mesh padding
            float a = (float) meshView.bitmap.getWidth() / (getWidth() - meshView.offsetX4 * 2);
            float b = (float) meshView.bitmap.getHeight() / (getHeight() - meshView.offsetY4 * 2);

            // Converts the touch into bitmap pixels from its distance to the mesh centre, scaled
            // by the ratio a and divided by the zoom.
            int centerX = (int) (meshView.bitmap.getWidth() / 2 - ((meshView.getCenterX() - lastTouchX) * a / meshView.scale));
            int centerY = (int) (meshView.bitmap.getHeight() / 2 - ((meshView.getCenterY() - lastTouchY) * b / meshView.scale));
            float tolerance = 0;
            float hTolerance = 0;
            // Half the crop side is 60 dp divided by the zoom, then widened by a and b into ws and
            // hs.
            int size = (int) (DensityUtil.INSTANCE.dpToPx(60f) / meshView.scale);
            float ws = a * size;
            float hs = b * size;
            // Clamps the crop inside the bitmap and keeps the overflow in tolerance. For example,
            // width 1000, ws 100 and centerX 950 give a tolerance of 50 and a centerX of 900.
            if (centerX + ws > meshView.bitmap.getWidth()) {
                tolerance = centerX + ws - meshView.bitmap.getWidth();
                centerX = (int) (meshView.bitmap.getWidth() - ws);
            }
            if (centerY + hs > meshView.bitmap.getHeight()) {
                hTolerance = centerY + hs - meshView.bitmap.getHeight();
                centerY = (int) (meshView.bitmap.getHeight() - hs);
            }
            if (centerX < ws) {
                tolerance = centerX - ws;
                centerX = (int) ws;
            }
            if (centerY < hs) {
                hTolerance = centerY - hs;
                centerY = (int) hs;
            }
            Bitmap bitmap = PageCache.getInstance().getBackupBitmap();
            // A crop 2·ws by 2·hs wide, centred on the clamped point.
            Bitmap sourceCropBitmap = Bitmap.createBitmap(bitmap, (int) (centerX - ws), (int) (centerY - hs), (int) (a * size * 2), (int) (b * size * 2));
            Bitmap sourceBitmap = BitmapUtils.scaleToSize(sourceCropBitmap, size * 1.3f, size * 1.3f);
            if (sourceCropBitmap != sourceBitmap) {
                BitmapUtils.recycleBitmap(sourceCropBitmap);
            }

            Matrix matrix = new Matrix();
            // Draws both crops at twice the zoom, so the magnified square is about 2.6·size·scale
            // wide.
            matrix.setScale(meshView.scale * 2, meshView.scale * 2);
            float cursorHeight = sourceBitmap.getHeight() * 2 * meshView.scale;
            float tx;
            float ty;
            // move the magnifier to the bottom when the finger covers the top-left corner
            if (lastTouchX < cursorHeight + 30 && lastTouchY < cursorHeight + 30) {
                tx = 10;
                ty = getHeight() - cursorHeight - 10;
            } else {
                tx = 10;
                ty = 10;
            }
            matrix.postTranslate(tx, ty);
            previewPaint.setColor(Color.parseColor("#ffffff"));
            canvas.drawBitmap(sourceBitmap, matrix, previewPaint);
            // Maps the crop's corner back into mask pixels by dividing by a and b and adding the
            // border offsets.
            Bitmap previewCropBitmap = Bitmap.createBitmap(maskBitmap, (int) ((centerX - ws) / a + meshView.offsetX4), (int) ((centerY - hs) / b + meshView.offsetY4), size * 2, size * 2);
            Bitmap scaleCropBitmap = BitmapUtils.scaleToSize(previewCropBitmap, size * 1.3f, size * 1.3f);
            // Translucent, so the image shows through the mask in the magnifier.
            previewPaint.setAlpha(150);
            canvas.drawBitmap(scaleCropBitmap, matrix, previewPaint);

            // Horizontal centre of the magnifier: half of its drawn width plus the 10 px margin.
            float cicleX = sourceBitmap.getWidth() * meshView.scale + 10;
            if (lastTouchX < cursorHeight + 30 && lastTouchY < cursorHeight + 30) {
                float maxCicle = cicleX * 2 - 10;
                // Moves the marker off centre by the clamped overflow and keeps it between 10 and
                // maxCicle, inside the magnifier square.
                float circleX = Math.min(Math.max(tolerance / 1.5f / a * 2 * meshView.scale + cicleX, 10), maxCicle);
                float cicleY = getHeight() - cursorHeight - 10
                        + Math.min(Math.max(cicleX + hTolerance / 1.5f / b * 2 * meshView.scale, 10), maxCicle);
                canvas.drawCircle(circleX, cicleY, radius / 1.5f, previewPaint);
            } else {
                float maxCicle = cicleX * 2 - 10;
                float circleX = Math.min(Math.max(tolerance / 1.5f / a * 2 * meshView.scale + cicleX, 10), maxCicle);
                float cicleY = Math.min(Math.max(cicleX + hTolerance / 1.5f / b * 2 * meshView.scale, 10), maxCicle);
                canvas.drawCircle(circleX, cicleY, radius / 1.5f , previewPaint);
            }
            // The scaled copies made for this frame are recycled once drawn.
            BitmapUtils.recycleBitmap(sourceBitmap);
            BitmapUtils.recycleBitmap(scaleCropBitmap);
        } catch (Exception e) {
            // the magnifier is skipped when a crop cannot be made
        }

    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (maskBitmap != null) {
            previewPaint.setAlpha(150);
            // Centre of the displayed image, taken as the midpoint of the first and last vertex in
            // meshView.verts.
            float centerX = (meshView.verts[meshView.verts.length - 2] + meshView.verts[0]) / 2;
            float centerY = (meshView.verts[meshView.verts.length - 1] + meshView.verts[1]) / 2;
            // Draws the mask without its border, scaled by the zoom around that centre, so it
            // lines up with the image; alpha 150 keeps the image visible.
            canvas.drawBitmap(maskBitmap,
                    new Rect(meshView.offsetX4, meshView.offsetY4,
                            maskBitmap.getWidth() - meshView.offsetX4,
                            maskBitmap.getHeight() - meshView.offsetY4),
                    new Rect((int) (centerX - (maskBitmap.getWidth() / 2 * meshView.scale) + meshView.offsetX4 * meshView.scale),
                            (int) (centerY -(maskBitmap.getHeight() / 2 * meshView.scale) + meshView.offsetY4 * meshView.scale),
                            (int) (centerX + (maskBitmap.getWidth() / 2 * meshView.scale) - meshView.offsetX4 * meshView.scale),
                            (int) (centerY + (maskBitmap.getHeight() / 2 * meshView.scale) - meshView.offsetY4 * meshView.scale)),
                    previewPaint);
        }
        // Hidden during a pinch, while the zoom is changing.
        if (touching && !isPinching) {
            drawCursor(canvas);
        }
        // Brush-size preview drawn in the middle of the view.
        if (showBrush) {
            previewPaint.setAlpha(150);
            canvas.drawCircle(getWidth() / 2f, getHeight() / 2f, radius * .6f, previewPaint);
        }
    }

    /**
     * Adds one painted segment in the mask colour and extends the path that commitPath will
     * record.
     */
    public void  drawStroke(float sx, float sy, float endX, float endY) {
        if (maskBitmap == null) {
            return;
        }
        float[] dragPointXandY = resolveDragPoint(sx, sy, endX, endY);
        if (dragPointXandY == null) {
            return;
        }
        float dragPointX = dragPointXandY[0];
        float dragPointY = dragPointXandY[1];
        sx = dragPointX - maskBitmap.getWidth() / 2f;
        sx = (sx - meshView.offsetX) / meshView.scale + maskBitmap.getWidth() / 2f;
        sy = dragPointY - maskBitmap.getHeight() / 2f;
        sy = (sy - meshView.offsetY) / meshView.scale + maskBitmap.getHeight() / 2f;
        endX = endX - maskBitmap.getWidth() / 2f;
        endX = (endX - meshView.offsetX) / meshView.scale + maskBitmap.getWidth() / 2f;
        endY = endY - maskBitmap.getHeight() / 2f;
        endY = (endY - meshView.offsetY) / meshView.scale + maskBitmap.getHeight() / 2f;

        // Same width rule as erasing: the on-screen radius divided by the zoom.
        strokeWidth = radius / meshView.scale;
        if (currentPath == null) {
            Path aPath = new Path();
            currentPath = new WidthPathBean(aPath, strokeWidth, true);
            aPath.moveTo(sx, sy);
        }
        currentPath.path.lineTo(endX, endY);
        strokePaint.setStrokeWidth(strokeWidth);
        // The null xfermode paints normally over whatever the mask already holds.
        strokePaint.setXfermode(addXfermode);
        maskCanvas.drawLine(sx, sy, endX, endY, strokePaint);
    }
}
