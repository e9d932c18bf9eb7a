/*
 * Records finger strokes as a mask over the image shown in a ManualSmoothTextureView. Each drag
 * segment is mapped from view coordinates into stroke-bitmap coordinates and drawn into a
 * view-sized stroke bitmap, painting in one menu mode or punching out with DST_OUT in the other,
 * while also being appended to the current path. After every segment the visible region of that
 * bitmap is scaled into a small mask bitmap and handed to the texture view. Releasing the finger
 * commits the path to a history list, and the two history lists let the newest path be taken off
 * and put back. init needs the view to be laid out, since the stroke bitmap takes its size.
 */
package com.welnolix.perfectme.view.gltouch;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BlurMaskFilter;
import android.graphics.Canvas;
import android.graphics.Color;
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

import com.welnolix.perfectme.activity.gledit.GLManualSmoothActivity;
import com.welnolix.perfectme.bean.FaceInfoBean;
import com.welnolix.perfectme.bean.WidthPathBean;
import com.welnolix.perfectme.util.BitmapUtils;
import com.welnolix.perfectme.view.texture.ManualSmoothTextureView;

import java.util.ArrayList;
import java.util.List;

public class GLManualSmoothTouchView extends GLBaseTouchView {
    private Paint strokePaint;
    private Canvas strokeCanvas;
    private Bitmap strokeBitmap;
    private Bitmap maskBitmap;
    private Paint maskPaint;
    private Canvas maskCanvas;
    private GLManualSmoothActivity activity;
    private ManualSmoothTextureView maskTextureView;


    private PorterDuffXfermode eraseXfermode;
    private PorterDuffXfermode addXfermode;
    /**
     * Set by each drawn segment and cleared on release, so only a gesture that drew something adds
     * a history entry.
     */
    private boolean pendingCommit;
    public boolean showCircle;
    /**
     * Path of the gesture in progress; null between gestures, so the next segment starts a new
     * path with moveTo.
     */
    private WidthPathBean currentPath;
    private float currentWidth = 1;
    /**
     * Committed paths in drawing order; replaying them in this order onto a cleared stroke bitmap
     * rebuilds it.
     */
    public List<WidthPathBean> paths = new ArrayList<>();
    /**
     * Paths taken off the end of paths, restored last-in first-out.
     */
    public List<WidthPathBean> redoPaths = new ArrayList<>();
    public boolean animating;
    /**
     * Brush size in view pixels; dividing by the texture view scale gives the stroke width in
     * bitmap space.
     */
    private float brushRadius = 65;
    private Paint cursorPaint;

    public GLManualSmoothTouchView(@NonNull Context context) {
        super(context);
    }

    public GLManualSmoothTouchView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public GLManualSmoothTouchView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void init(GLManualSmoothActivity activity, ManualSmoothTextureView maskTextureView) {
        this.maskTextureView = maskTextureView;
        this.activity = activity;
        setWillNotDraw(false);
        strokePaint = new Paint();
        strokePaint.setColor(getResources().getColor(2131099802));
        // The blur radius is a fifth of the brush radius at init time, 13 for the default 65;
        // setRadius does not rebuild this filter.
        strokePaint.setMaskFilter(new BlurMaskFilter(brushRadius / 5f, BlurMaskFilter.Blur.SOLID));
        strokeBitmap = Bitmap.createBitmap(getWidth(), getHeight(), Bitmap.Config.ARGB_4444);
        strokePaint.setStrokeCap(Paint.Cap.ROUND);
        strokePaint.setAntiAlias(false);
        strokeCanvas = new Canvas(strokeBitmap);
        // A null xfermode means normal source-over drawing, so add strokes build up coverage.
        addXfermode = null;
        eraseXfermode = new PorterDuffXfermode(PorterDuff.Mode.DST_OUT);
        lastPoint = new PointF();
        // The mask starts at the image size and goes through scaleToFitSafe with 300 bounds;
        // redrawMask stretches the stroke region to whatever size results.
        maskBitmap = BitmapUtils.scaleToFitSafe(Bitmap.createBitmap(maskTextureView.imageWidth, maskTextureView.imageHeight, Bitmap.Config.ARGB_4444), 300.0, 300.0);
        maskCanvas = new Canvas();
        maskCanvas.setBitmap(maskBitmap);
        // Copies the stroke paint, including its blur filter, but draws white.
        maskPaint = new Paint(strokePaint);
        maskPaint.setColor(Color.WHITE);
        isDragging = false;

        cursorPaint = new Paint();
        cursorPaint.setColor(Color.BLACK);
        cursorPaint.setStrokeWidth(2);
        cursorPaint.setStyle(Paint.Style.FILL);
        invalidate();
    }

    @Override
    protected boolean onTouchStart(float x, float y) {
        super.onTouchStart(x, y);
        return true;
    }

    @Override
    protected void updateTouchPosition(float x, float y) {
        // No segment is drawn while twoFingerTouch is set.
        if (twoFingerTouch) {
            return;
        }
        // Menu 0 paints and menu 1 erases; other menus draw nothing. lastPoint advances after each
        // segment so consecutive segments join.
        if (activity.menuIndex == 0) {
            addStroke(lastPoint.x, lastPoint.y, x, y);
            lastPoint.set(x, y);
        } else if (activity.menuIndex == 1) {
            eraseStroke(lastPoint.x, lastPoint.y, x, y);
            lastPoint.set(x, y);
        }
        invalidate();
    }

    @Override
    protected void onTouchUp(MotionEvent event) {
        invalidate();
    }

    @Override
    protected boolean onTouchDown(MotionEvent event) {
        return true;
    }

    @Override
    protected boolean onTouchReset(MotionEvent event) {
        return true;
    }

    @Override
    protected void onTouchRelease(float x, float y) {
        super.onTouchRelease(x, y);
        // Commits only if a segment was drawn since the last commit.
        if (pendingCommit && strokeBitmap != null) {
            pendingCommit = false;
            commitPath();
        }
        invalidate();
    }

    public void setFaceInfoBeanList(List<FaceInfoBean> faceInfoBeanList) {
    }

    public void eraseStroke(float startX, float startY, float x, float y) {
        // A null result skips this segment; otherwise its first two values replace the start
        // point.
        float[] xy = computeDragOffset(startX, startY, x, y);
        if (xy == null) {
            return;
        }
        pendingCommit = true;
        startX = xy[0];
        startY = xy[1];

        // Undoes the texture view's translation and scale about the bitmap center. Example: width
        // 1000, getX 0, scale 2, x 700 gives (700 - 500) / 2 + 500 = 600.
        float fromX = (startX - strokeBitmap.getWidth() / 2f - maskTextureView.getX()) / maskTextureView.scale + strokeBitmap.getWidth() / 2f;
        float fromY = (startY - strokeBitmap.getHeight() / 2f - maskTextureView.getY()) / maskTextureView.scale + strokeBitmap.getHeight() / 2f;
        float toX = (x - strokeBitmap.getWidth() / 2f - maskTextureView.getX()) / maskTextureView.scale + strokeBitmap.getWidth() / 2f;
        float toY = (y - strokeBitmap.getHeight() / 2f - maskTextureView.getY()) / maskTextureView.scale + strokeBitmap.getHeight() / 2f;
        // Keeps the on-screen brush size constant: radius 65 at scale 2 gives a width of 32.5.
        currentWidth = brushRadius / maskTextureView.scale;
        // The first segment of a gesture starts a new erase path at the mapped start point.
        if (currentPath == null) {
            Path path = new Path();
            currentPath = new WidthPathBean(path, currentWidth, false);
            path.moveTo(fromX, fromY);
        }
        currentPath.path.lineTo(toX, toY);
        strokePaint.setStrokeWidth(currentWidth);
        strokePaint.setXfermode(eraseXfermode);
        // Drawn at once as well as recorded, so the bitmap stays current without replaying the
        // path.
        strokeCanvas.drawLine(fromX, fromY, toX, toY, strokePaint);

        redrawMask();
    }

    public void addStroke(float startX, float startY, float x, float y) {
        // Skips touches that arrive before init has created the stroke bitmap.
        if(strokeBitmap == null){
            return;
        }
        float[] xy = computeDragOffset(startX, startY, x, y);
        if (xy == null) {
            return;
        }
        pendingCommit = true;
        startX = xy[0];
        startY = xy[1];

        float fromX = (startX - strokeBitmap.getWidth() / 2f - maskTextureView.getX()) / maskTextureView.scale + strokeBitmap.getWidth() / 2f;
        float fromY = (startY - strokeBitmap.getHeight() / 2f - maskTextureView.getY()) / maskTextureView.scale + strokeBitmap.getHeight() / 2f;
        float toX = (x - strokeBitmap.getWidth() / 2f - maskTextureView.getX()) / maskTextureView.scale + strokeBitmap.getWidth() / 2f;
        float toY = (y - strokeBitmap.getHeight() / 2f - maskTextureView.getY()) / maskTextureView.scale + strokeBitmap.getHeight() / 2f;
        currentWidth = brushRadius / maskTextureView.scale;
        if (currentPath == null) {
            Path path = new Path();
            currentPath = new WidthPathBean(path, currentWidth, true);
            path.moveTo(fromX, fromY);
        }
        currentPath.path.lineTo(toX, toY);
        strokePaint.setStrokeWidth(currentWidth);
        strokePaint.setXfermode(addXfermode);
        strokeCanvas.drawLine(fromX, fromY, toX, toY, strokePaint);

        redrawMask();
    }

    public void commitPath() {
        if (currentPath != null) {
            // Stores a copy of the path so later changes to the live path cannot alter history; a
            // new stroke also empties redoPaths.
            WidthPathBean pathBean = new WidthPathBean(new Path(currentPath.path), currentPath.radius, currentPath.addMode);
            paths.add(pathBean);
            currentPath = null;
            redoPaths.clear();
        }
        // Runs even with no current path, refreshing buttons and mask.
        updateButtons();
    }


    public boolean initMagnifier() {
        // True when at least one committed path exists; redo uses it as its guard.
        return paths.size() > 0;
    }

    public boolean canRedo() {
        return !redoPaths.isEmpty();
    }

    public float getRadius() {
        return brushRadius;
    }

    /**
     * Moves the newest committed path onto redoPaths, then clears the stroke bitmap and replays
     * the remaining paths, because a drawn or erased stroke cannot be taken back out of the bitmap
     * by drawing.
     */
    public void redo() {
        if (!initMagnifier()) {
            return;
        }
        redoPaths.add(paths.get(paths.size() - 1));
        paths.remove(paths.size() - 1);
        strokeCanvas.drawColor(0, PorterDuff.Mode.CLEAR);

        for (WidthPathBean path : paths) {
            drawPath(path);
        }
        updateButtons();
    }


    /**
     * Moves the newest entry of redoPaths back onto paths and draws only that path on top, since
     * it is last in drawing order.
     */
    public void undo() {
        if (!canRedo()) {
            return;
        }
        WidthPathBean pathBean = redoPaths.get(redoPaths.size() - 1);
        redoPaths.remove(redoPaths.size() - 1);
        paths.add(pathBean);
        drawPath(pathBean);
        updateButtons();
    }

    public void updateButtons() {
        // Syncs the activity's buttons and strength control with the history, then re-uploads the
        // mask.
        activity.setUndoEnabled(paths.size() > 0);
        activity.setRedoEnabled(redoPaths.size() > 0);
        updateAddMode();
        redrawMask();
        invalidate();
    }

    // Copies the visible part of the stroke bitmap into the scaled mask and uploads it as texture.
    public void redrawMask() {
        if (strokeBitmap != null) {
            // Clearing to black first means erased, transparent stroke pixels show as black in the
            // mask.
            maskCanvas.drawColor(Color.BLACK);
            maskPaint.setAlpha(255);
            // The source rect trims offsetX and offsetY from each side; width 1000 with offsetX
            // 100 uses x 100 to 900, stretched to the full mask width.
            maskCanvas.drawBitmap(strokeBitmap, new Rect((int) maskTextureView.offsetX, (int) maskTextureView.offsetY, (int) (strokeBitmap.getWidth() - maskTextureView.offsetX), (int) (strokeBitmap.getHeight() - maskTextureView.offsetY)), new Rect(0, 0, maskBitmap.getWidth(), maskBitmap.getHeight()), maskPaint);
            maskTextureView.setMaskTexture(maskBitmap);
        }
    }

    public void updateAddMode() {
        // Net result: visible when some committed path is an add path; an empty or all-erase
        // history hides it.
        boolean addMode = paths.size() > 0;
        for (WidthPathBean path : paths) {
            if (path.addMode) {
                activity.updateStrengthVisibility(true);
                return;
            }
            addMode = false;
        }
        activity.updateStrengthVisibility(addMode);
    }

    public void drawPath(WidthPathBean path) {
        if (path == null) {
            return;
        }
        // Reapplies the path's own mode and width, since strokePaint is shared with live drawing.
        strokePaint.setXfermode(path.addMode ? addXfermode : eraseXfermode);
        strokePaint.setStrokeWidth(path.radius);
        // STROKE style outlines the path instead of filling its enclosed area.
        strokePaint.setStyle(Paint.Style.STROKE);
        strokeCanvas.drawPath(path.path, strokePaint);

        invalidate();
    }


    @Override
    protected void onDraw(Canvas canvas) {


        // One-shot preview: animating is cleared on draw, and the redraw 300 ms later no longer
        // draws the overlay.
        if (strokeBitmap != null && animating) {
            animating = false;
            maskPaint.setAlpha(150);
            // The center follows the texture view's translation, and the destination rect scales
            // the trimmed source region by scale around it so the overlay lines up with the image.
            float centerX = getWidth() / 2f + maskTextureView.getTranslationX();
            float centerY = getHeight() / 2f + maskTextureView.getTranslationY();
            canvas.drawBitmap(strokeBitmap, new Rect((int) maskTextureView.offsetX, (int) maskTextureView.offsetY, (int) (strokeBitmap.getWidth() - maskTextureView.offsetX), (int) (strokeBitmap.getHeight() - maskTextureView.offsetY)), new Rect((int) (centerX - strokeBitmap.getWidth() / 2 * maskTextureView.scale + maskTextureView.offsetX * maskTextureView.scale), (int) (centerY - strokeBitmap.getHeight() / 2 * maskTextureView.scale + maskTextureView.offsetY * maskTextureView.scale), (int) (centerX + strokeBitmap.getWidth() / 2 * maskTextureView.scale - maskTextureView.offsetX * maskTextureView.scale), (int) (centerY + strokeBitmap.getHeight() / 2 * maskTextureView.scale - maskTextureView.offsetY * maskTextureView.scale)), maskPaint);
            postDelayed(this::invalidate, 300);
        }
        // Brush size indicator at the view center; its diameter equals brushRadius.
        if (showCircle) {
            maskPaint.setAlpha(150);
            canvas.drawCircle(getWidth() / 2f, getHeight() / 2f, brushRadius / 2f, maskPaint);

        }
    }


    public void setRadius(int radius) {
        // Affects only later strokes; committed paths keep the width they were recorded with.
        brushRadius = radius;
        invalidate();
    }

}
