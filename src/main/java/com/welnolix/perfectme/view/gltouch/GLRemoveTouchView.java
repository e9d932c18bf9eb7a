/*
 * Turns finger drags into brush strokes painted on two offscreen mask layers, one for the remove
 * tools and one for the mask tools. It maps each touch from screen space into mask space through
 * the texture view's position and scale. After each change it also copies both layers into
 * half-transparent preview bitmaps and hands them to RemoveTextureView. Finished strokes go into
 * RemoveHistoryManager as path entries, and applied removals go in as effect-file entries. Undo
 * reloads the newest effect entry still on the stack and redraws the paths after it. init must run
 * once the view has a size, before any touch or history call.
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
import android.util.Log;
import android.view.MotionEvent;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.util.Consumer;

import com.welnolix.perfectme.R;
import com.welnolix.perfectme.activity.gledit.GLRemoveActivity;
import com.welnolix.perfectme.bean.RemoveHistoryInfoBean;
import com.welnolix.perfectme.bean.WidthPathBean;
import com.welnolix.perfectme.manager.RemoveHistoryManager;
import com.welnolix.perfectme.util.BitmapUtils;
import com.welnolix.perfectme.util.MainThreadExecutor;
import com.welnolix.perfectme.view.texture.BaseTextureView;
import com.welnolix.perfectme.view.texture.RemoveTextureView;
import com.welnolix.video.jni.RemoveUtil;

import java.util.ArrayList;
import java.util.List;

public class GLRemoveTouchView extends GLBaseTouchView {

    GLRemoveActivity activity;  // 活动实例

    /**
     * Paint targets: maskBitmap takes remove and remove-erase strokes, maskBitmapAlt takes mask
     * and mask-erase strokes, each drawn through the matching canvas below.
     */
    private Bitmap maskBitmap;
    private Bitmap maskBitmapAlt;

    private Canvas maskCanvas;
    private Canvas maskCanvasAlt;

    /**
     * Cropped, alpha-128 copies of the two mask layers, rebuilt by refreshPreview and passed to
     * the texture view.
     */
    private Bitmap previewBitmap;
    private Bitmap previewBitmapAlt;

    private Canvas previewCanvas;
    private Canvas previewCanvasAlt;

    /**
     * drawXfermode stays null, which means normal painting. eraseXfermode is DST_OUT, which clears
     * mask pixels under the stroke.
     */
    private PorterDuffXfermode drawXfermode;
    private PorterDuffXfermode eraseXfermode;

    /**
     * Stroke being built during the current drag; commitPath moves it into history and clears it.
     */
    private WidthPathBean currentPathBean;

    public Paint strokePaint;
    public Paint secondaryStrokePaint;

    public float removeRadius;
    public float removeEraseRadius;
    public float maskRadius;
    public float maskEraseRadius;

    /**
     * Set when a touch begins, or when drawStroke could not draw yet, so that the release still
     * paints at least a dot.
     */
    private boolean pendingStroke = false;
    /**
     * True once a drag has drawn through updateTouchPosition, so the release knows a path needs
     * committing.
     */
    private boolean touchStarted;


    public boolean showBrushPreview = false;
    /**
     * Set from outside to flash the brush circle for a single onDraw.
     */
    public boolean modeSwitched = false;

    private int brushColor = getResources().getColor(R.color.white_a_60);

    /**
     * Radius-1 blur that softens stroke edges, both for live strokes and for replayed history.
     */
    private final BlurMaskFilter blurFilter = new BlurMaskFilter(1, BlurMaskFilter.Blur.NORMAL);


    private RemoveTextureView textureView;


    public GLRemoveTouchView(@NonNull Context context) {
        super(context);
    }

    public GLRemoveTouchView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public GLRemoveTouchView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void updateTouchPosition(float x, float y) {
        super.updateTouchPosition(x, y);
        // Two-finger gestures are left to the base class for pan and zoom and paint nothing.
        if (twoFingerTouch) {
            return;
        }
        if (activity == null) return;

        // Clearing pendingStroke first means drawStroke will defer rather than draw if it cannot
        // map this segment.
        touchStarted = true;

        pendingStroke = false;

        // The segment runs from the previous point to this one; addMode decides between painting
        // and erasing.
        drawStroke(lastPoint.x, lastPoint.y, x, y, activity.isRemoveOrMaskMode());

        refreshPreview();
        lastPoint.set(x, y);

        invalidate();
    }


    @Override
    protected boolean onTouchDown(MotionEvent event) {
        // A fresh press drops any dot left pending from an earlier touch.
        pendingStroke = false;
        return super.onTouchDown(event);
    }

    @Override
    protected boolean onTouchStart(float x, float y) {
        super.onTouchStart(x, y);
        // Both anchors start at the press point, so the first move draws from here.
        downPoint.set(x, y);
        lastPoint.set(x, y);
        pendingStroke = true;
        isDragging = false;
        if (activity != null && textureView != null) {
            // The base radius follows the active tool so the magnifier and cursor show that tool's
            // size.
            radius = getCurrentRadius();
            textureView.setDrawMagnifier(true);
            isTouching = true;
            activity.setCancelIconVisible(true);
            refreshPreview();
            invalidate();
        }
        return true;
    }

    /**
     * Returns a bitmap made by Bitmap.createBitmap over the full bounds of previewBitmapAlt, which
     * is the cropped preview of the mask-tool layer.
     */
    public Bitmap getMaskBitmap() {
        return Bitmap.createBitmap(previewBitmapAlt, 0, 0, previewBitmapAlt.getWidth(), previewBitmapAlt.getHeight());
    }

    /**
     * Same as getMaskBitmap, but for previewBitmap, the preview of the remove-tool layer.
     */
    public Bitmap getPreviewBitmap() {
        return Bitmap.createBitmap(previewBitmap, 0, 0, previewBitmap.getWidth(), previewBitmap.getHeight());
    }

    /**
     * Each tool keeps its own brush size, so switching modes restores that mode's last radius. Any
     * mode not matched falls back to maskEraseRadius.
     */
    public float getCurrentRadius() {
        if (activity.isRemoveMode()) {
            return removeRadius;
        } else if (activity.isRemoveEraseMode()) {
            return removeEraseRadius;
        } else if (activity.isMaskMode()) {
            return maskRadius;
        } else {
            return maskEraseRadius;
        }
    }

    /**
     * Undo keeps effect entries and path entries on one stack. The layers cannot be un-painted, so
     * they are rebuilt from the newest effect entry still on the stack, or from a blank start.
     */
    public void undo() {
        RemoveHistoryManager.getInstance().undo();
        final List<RemoveHistoryInfoBean> history = RemoveHistoryManager.getInstance().getUndoStack();
        // Example: for a stack of [path, effect, path, path], the loop stops at i = 1; if no entry
        // is an effect, tempIndex stays -1.
        int tempIndex = -1;
        for (int i = history.size() - 1; i >= 0; i--) {
            RemoveHistoryInfoBean removeHistoryInfoBean = history.get(i);
            if (!removeHistoryInfoBean.isPath()) {
                // 找到最近一个非路径记录，从它开始重放
                tempIndex = i;
                break;
            }
        }
        // With no effect left, the texture view gets a null mask, and on success every remaining
        // path is replayed from index 0.
        if (tempIndex == -1) {
            activity.showLoadingDialog();
            textureView.loadMaskBitmap(null, new Consumer<Boolean>() {
                @Override
                public void accept(Boolean res) {
                    if (activity.isDestroyedOrFinishing()) {
                        return;
                    }
                    if (res) {
                        replayHistory(0, history);
                    }
                    activity.hideLoadingDialog();
                }
            }, false);
        } else {
            activity.showLoadingDialog();
            final String effectPath = history.get(tempIndex).getEffectPath();
            final int finalTempIndex = tempIndex;
            // Decoding goes through MainThreadExecutor.execute and the result is applied in
            // runOnUiThread, where the activity is checked again because it may have finished in
            // the meantime.
            MainThreadExecutor.execute(() -> {
                final Bitmap bmpEffect = BitmapUtils.decodeSampledFile(effectPath, 0, 0);
                MainThreadExecutor.runOnUiThread(() -> {
                    if (activity == null || activity.isDestroyedOrFinishing()) {
                        return;
                    }
                    textureView.loadMaskBitmap(bmpEffect, new RemoveStepConsumer(GLRemoveTouchView.this, finalTempIndex, history), false);
                });
            });
        }
    }

    /**
     * Called on release; it stores a copy of the stroke's Path plus the slider value and mode,
     * then clears the stroke so the next touch starts a new one.
     */
    public void commitPath() {
        if (currentPathBean != null) {
            RemoveHistoryInfoBean entity;
            // brushColor, not the live paint colour, is what gets saved with the path.
            entity = new RemoveHistoryInfoBean(new WidthPathBean(new Path(currentPathBean.path),
                    brushColor,
                    currentPathBean.radius,
                    currentPathBean.addMode,
                    activity.selectedMode,
                    currentPathBean.getPointList()), null, activity.getSeekValue(activity.selectedMode), activity.getModeForPosition(activity.selectedMode));


            RemoveHistoryManager.getInstance().addHistory(entity);

            currentPathBean = null;
        }

        activity.refreshState();
    }


    /**
     * Records a removal that was applied and saved at path as one history step; the painted masks
     * were used up by it, so they start blank again, as after a redone removal.
     */
    public void addRemoveStep(String path) {
        RemoveHistoryManager.getInstance().addHistory(new RemoveHistoryInfoBean(null, path,
                activity.getSeekValue(activity.selectedMode), activity.getModeForPosition(activity.selectedMode)));
        resetBitmaps();
        activity.refreshState();
    }

    /**
     * A redone path is painted straight onto its layer. A redone effect loads its saved file into
     * the texture view instead.
     */
    public void redo() {
        final RemoveHistoryInfoBean entity = RemoveHistoryManager.getInstance().redo();
        if (entity != null) {
            // refreshPreview must follow drawing so the texture view receives the updated layer.
            if (entity.isPath()) {
                drawPathBean(entity.getPathBean());
                invalidate();
                refreshPreview();
            } else {
                activity.showLoadingDialog();
                final String effectPath = entity.getEffectPath();
                MainThreadExecutor.execute(() -> {
                    final Bitmap bmpEffect = BitmapUtils.decodeSampledFile(effectPath, 0, 0);
                    MainThreadExecutor.runOnUiThread(() -> {
                        if (activity == null || activity.isDestroyedOrFinishing()) {
                            return;
                        }
                        textureView.loadMaskBitmap(bmpEffect, new RemoveFinishConsumer(GLRemoveTouchView.this), true);
                    });
                });
            }
        }
        activity.refreshState();
    }


    /**
     * Wipes all four layers back to blank at the current view size.
     */
    public void resetBitmaps() {
        BitmapUtils.recycleBitmap(maskBitmap);
        BitmapUtils.recycleBitmap(maskBitmapAlt);
        BitmapUtils.recycleBitmap(previewBitmap);
        BitmapUtils.recycleBitmap(previewBitmapAlt);



        // The three extra bitmaps copy this blank one, so all four share its size and ARGB_8888
        // format.
        maskBitmap = Bitmap.createBitmap(getWidth(), getHeight(), Bitmap.Config.ARGB_8888);
        maskBitmapAlt = maskBitmap.copy(Bitmap.Config.ARGB_8888, true);
        previewBitmap = maskBitmap.copy(Bitmap.Config.ARGB_8888, true);
        previewBitmapAlt = maskBitmap.copy(Bitmap.Config.ARGB_8888, true);



        // New canvases are needed because the old ones still point at the recycled bitmaps.
        maskCanvas = new Canvas(maskBitmap);
        maskCanvasAlt = new Canvas(maskBitmapAlt);
        previewCanvas = new Canvas(previewBitmap);
        previewCanvasAlt = new Canvas(previewBitmapAlt);

        activity.setApplySelected(hasContent());
    }

    /**
     * Only the remove layer counts: strokes on maskBitmapAlt alone do not turn on the apply
     * button.
     */
    private boolean hasContent() {
        if (maskBitmap != null) {
            return !RemoveUtil.isEmpty(maskBitmap);
        }
        return false;
    }

    /**
     * Runs after every stroke, history change and touch end. Exceptions are swallowed, so a call
     * made before init has built the layers does nothing.
     */
    public void refreshPreview() {
        try {
            if (textureView != null) {

                bitmapPaint.setAlpha(128);
                // The source rect trims offsetX and offsetY from both sides before scaling to the
                // full preview. For example, width 1080 with offsetX 40 crops x from 40 to 1040
                // and stretches it to 0 to 1080.
                Rect sRc = new Rect((int) textureView.offsetX, (int) textureView.offsetY, (int) (maskBitmap.getWidth() - textureView.offsetX), (int) (maskBitmap.getHeight() - textureView.offsetY));
                Rect dRc = new Rect(0, 0, previewBitmap.getWidth(), previewBitmap.getHeight());

                if (maskBitmap != null && previewBitmap != null && previewCanvas != null) {
                    previewBitmap.eraseColor(Color.TRANSPARENT);
                    previewCanvas.drawBitmap(maskBitmap, sRc, dRc, bitmapPaint);
                }

                if (maskBitmapAlt != null && previewBitmapAlt != null && previewCanvasAlt != null) {
                    previewBitmapAlt.eraseColor(Color.TRANSPARENT);
                    previewCanvasAlt.drawBitmap(maskBitmapAlt, sRc, dRc, bitmapPaint);
                }

                // The preview bitmaps are passed by reference; later refreshes redraw into the
                // same objects.
                textureView.setMasks(previewBitmap, previewBitmapAlt, getParams());
                activity.setApplySelected(hasContent());
            }
        } catch (Exception ignored) {

        }
    }


    @Override
    protected void onDraw(Canvas canvas) {
        Log.d("GLRemoveTouchView", "onDraw: ");
        // modeSwitched shows the cursor for one frame only. The delayed invalidate redraws 300 ms
        // later without it.
        if (activity != null && getCurrentBitmap() != null && modeSwitched) {
            modeSwitched = false;
            bitmapPaint.setAlpha(150);
            canvas.drawCircle(getWidth() / 2f, getHeight() / 2f, getCurrentRadius() / 2f, bitmapPaint);
            postDelayed(() -> {
                invalidate();
            }, 300);
        }

        if (showBrushPreview) {
            bitmapPaint.setAlpha(150);
            canvas.drawCircle(getWidth() / 2f, getHeight() / 2f, getCurrentRadius() / 2f, bitmapPaint);
        }

        if (isTouching) {
            drawMagnifier(canvas);
        }
    }


    @Override
    public void onWindowFocusChanged(boolean hasWindowFocus) {
        super.onWindowFocusChanged(hasWindowFocus);
        // Bitmap.createBitmap throws when the view has no size yet. init swallows that, leaving
        // maskCanvas null, so init is retried here once the window gains focus.
        if (hasWindowFocus && maskCanvas == null && activity != null) {
            init(activity, textureView);
        }
    }

    /**
     * Stores the activity and texture view, sets up the paints, gives all four tools the base
     * radius, and allocates the layers at the view's current size.
     */
    public void init(GLRemoveActivity ctx, RemoveTextureView el) {
        try {
            textureView = el;
            activity = ctx;

            this.setWillNotDraw(false);
            bitmapPaint.setStrokeCap(Paint.Cap.ROUND);
            bitmapPaint.setAntiAlias(true);
            bitmapPaint.setStrokeJoin(Paint.Join.ROUND);
            bitmapPaint.setColor(Color.WHITE);

            // The remove tools paint with this colour and the mask tools with a copy recoloured
            // below; both inherit the round cap and join.
            strokePaint = new Paint();
            strokePaint.setColor(Color.parseColor("#FF6F96"));
            strokePaint.setStrokeWidth(removeRadius);
            strokePaint.setAntiAlias(true);
            strokePaint.setStrokeCap(Paint.Cap.ROUND);
            strokePaint.setStrokeJoin(Paint.Join.ROUND);
            strokePaint.setStyle(Paint.Style.STROKE);

            secondaryStrokePaint = new Paint(strokePaint);
            secondaryStrokePaint.setColor(Color.parseColor("#FF9E6F"));


            // Each tool then keeps its own radius from here on, as read back by getCurrentRadius.
            removeRadius = radius;
            removeEraseRadius = radius;
            maskRadius = radius;
            maskEraseRadius = radius;

            scaleFactor = 1.0f;

            // The layers match the view's size, which is why init needs getWidth and getHeight to
            // be non-zero.
            maskBitmap = Bitmap.createBitmap(getWidth(), getHeight(), Bitmap.Config.ARGB_8888);
            maskBitmapAlt = Bitmap.createBitmap(getWidth(), getHeight(), Bitmap.Config.ARGB_8888);

            maskCanvas = new Canvas(maskBitmap);
            maskCanvasAlt = new Canvas(maskBitmapAlt);

            previewBitmap = Bitmap.createBitmap(getWidth(), getHeight(), Bitmap.Config.ARGB_8888);
            previewBitmapAlt = previewBitmap.copy(Bitmap.Config.ARGB_8888, true);

            previewCanvas = new Canvas(previewBitmap);
            previewCanvasAlt = new Canvas(previewBitmapAlt);

            // null 时正常绘制，DST_OUT 时擦除
            drawXfermode = null;
            eraseXfermode = new PorterDuffXfermode(PorterDuff.Mode.DST_OUT);

            lastPoint = new PointF();
            // Touch input starts off; it is enabled elsewhere.
            touchEnabled = false;
        } catch (Exception ignored) {

        }
    }


    /**
     * Ends a one-finger touch: it commits a dragged stroke, or paints a dot for a tap, then hides
     * the magnifier and refreshes the preview.
     */
    @Override
    protected void onTouchRelease(float x, float y) {
        super.onTouchRelease(x, y);

        // A drag that drew at least once is committed here, as long as the active tool's layer
        // exists.
        if (touchStarted && getCurrentBitmap() != null) {
            touchStarted = false;

            commitPath();

            isDragging = false;
        }

        // A tap with no move, or a last move that was deferred, is drawn as a zero-length segment;
        // the round cap turns it into a dot.
        if (pendingStroke) {
            drawStroke(x, y, x, y, activity.isRemoveOrMaskMode());

            lastPoint.set(x, y);
            touchStarted = false;
            commitPath();
        }

        // Clearing isTouching stops onDraw from drawing the magnifier circle.
        isTouching = false;

        if (textureView != null) {
            textureView.setDrawMagnifier(false);
        }
        if (activity != null) {
            activity.setCancelIconVisible(false);
        }
        refreshPreview();
        invalidate();
    }

    @Override
    protected void onTouchUp(MotionEvent event) {
        invalidate();
    }

    /**
     * Cancels a touch without committing anything: the pending dot, magnifier and cancel icon are
     * cleared.
     */
    @Override
    protected boolean onTouchReset(MotionEvent event) {
        super.onTouchReset(event);
        pendingStroke = false;
        isTouching = false;
        if (textureView != null) {
            textureView.setDrawMagnifier(false);
        }
        if (activity != null) {
            activity.setCancelIconVisible(false);
        }
        invalidate();
        return true;
    }

    @Override
    protected void onTouchEnd() {
        super.onTouchEnd();
    }

    /**
     * Draws the brush circle inside the magnifier's area in a corner, at 1.2 times the brush size.
     */
    private void drawMagnifier(Canvas canvas) {
        if (isTouching) {
            bitmapPaint.setAlpha(150);
            final float maxX = BaseTextureView.defaultMagnifierWidth;
            final float maxY = BaseTextureView.defaultMagnifierHeight;

            // When the finger is inside the top-left magnifier area, the circle moves to the
            // bottom-left so the finger does not cover it.
            if (touchX < maxX && touchY < maxY) {
                // The centre is the magnifier's middle shifted by offsetX/1.2 times the texture
                // scale, clamped to [0, maxX]. For example, maxX 300 with no offset gives cx 150.
                float cx = Math.max(Math.min(maxX / 2f + (offsetX / 1.2f) * textureView.scale, maxX), 0);
                float cy = getHeight() - maxY + Math.max(Math.min(maxY / 2f + (offsetY / 1.2f) * textureView.scale, maxY), 0);
                // The circle radius is half the brush radius scaled by 1.2; a brush radius of 60
                // gives 36.
                canvas.drawCircle(cx, cy, getCurrentRadius() / 2f * 1.2f, bitmapPaint);
            } else {
                float cx = Math.max(Math.min(maxX / 2f + (offsetX / 1.2f) * textureView.scale, maxX), 0);
                float cy = Math.max(Math.min(maxY / 2f + (offsetY / 1.2f) * textureView.scale, maxY), 0);
                canvas.drawCircle(cx, cy, getCurrentRadius() / 2f * 1.2f, bitmapPaint);
            }
        }
    }


    /**
     * The remove and remove-erase tools share strokePaint, and the mask and mask-erase tools share
     * secondaryStrokePaint; any other index falls back to bitmapPaint.
     */
    public Paint getPaintForSkin(int index) {
        if (activity.isRemoveIndex(index) || activity.isRemoveEraseIndex(index)) {
            return strokePaint;
        }

        if (activity.isMaskIndex(index) || activity.isMaskEraseIndex(index)) {
            return secondaryStrokePaint;
        }

        return bitmapPaint;
    }

    /**
     * Paints one segment onto the active tool's layer and appends it to the current stroke's path
     * and point list, creating the stroke on its first segment.
     */
    public void drawStroke(float startX,
                           float startY,
                           float stopX,
                           float stopY,
                           boolean addMode) {
        float[] vX = computeDragOffset(startX, startY, stopX, stopY);

        // 无法绘制时先标记，下一次直接绘制
        if (!pendingStroke && (vX == null || maskBitmap == null || activity == null)) {
            pendingStroke = true;
            return;
        }
        pendingStroke = false;

        // Each point is mapped back through the texture view's translation and scale about the
        // centre. For example, width 1000, x offset 0, scale 2 and screen x 700 give
        // (700-500)/2+500 = 600.
        float mappedStartX = ((startX - maskBitmap.getWidth() / 2f - textureView.getX()) / textureView.scale) + maskBitmap.getWidth() / 2f;
        float mappedStartY = ((startY - maskBitmap.getHeight() / 2f - textureView.getY()) / textureView.scale) + maskBitmap.getHeight() / 2f;

        float mappedStopX = ((stopX - maskBitmap.getWidth() / 2f - textureView.getX()) / textureView.scale) + maskBitmap.getWidth() / 2f;
        float mappedStopY = ((stopY - maskBitmap.getHeight() / 2f - textureView.getY()) / textureView.scale) + maskBitmap.getHeight() / 2f;

        radius = getCurrentRadius();

        // The stroke width is divided by the zoom so the stroke keeps its on-screen size. For
        // example, radius 60 at scale 2 paints 30 mask pixels.
        zoom = getCurrentRadius() / textureView.scale;

        // The first segment sets the stroke's colour, width, add or erase flag and mode, and later
        // segments reuse them.
        if (currentPathBean == null) {
            Path path = new Path();
            currentPathBean = new WidthPathBean(path,
                    getPaintForSkin(activity.selectedMode).getColor(),
                    zoom,
                    addMode, activity.selectedMode, new ArrayList<>());
            path.moveTo(mappedStartX, mappedStartY);
        }


        // quadTo uses the segment start as its control point, so the saved path follows the same
        // points as the drawn lines.
        currentPathBean.path.quadTo(mappedStartX, mappedStartY, mappedStopX, mappedStopY);
        currentPathBean.getPointList().add(WidthPathBean.getPointFList(mappedStartX, mappedStartY, mappedStopX, mappedStopY));

        // The paint is shared by the tool pair, so the xfermode is reset on every segment to match
        // this stroke's add or erase mode.
        getPaintForSkin(activity.selectedMode).setXfermode(addMode ? drawXfermode : eraseXfermode);
        getPaintForSkin(activity.selectedMode).setStrokeWidth(zoom);
        getPaintForSkin(activity.selectedMode).setMaskFilter(blurFilter);

        getCanvasForSkin(activity.selectedMode).drawLine(
                mappedStartX,
                mappedStartY,
                mappedStopX,
                mappedStopY,
                getPaintForSkin(activity.selectedMode));
    }


    /**
     * Maps a tool index to its layer canvas, using the same grouping as getPaintForSkin.
     */
    public Canvas getCanvasForSkin(int skinIndex) {
        if (activity.isRemoveIndex(skinIndex) || activity.isRemoveEraseIndex(skinIndex)) {
            return maskCanvas;
        }

        if (activity.isMaskIndex(skinIndex) || activity.isMaskEraseIndex(skinIndex)) {
            return maskCanvasAlt;
        }

        return previewCanvas;
    }

    /**
     * The active tool's layer; a null result blocks committing on release and the mode-switch
     * cursor.
     */
    private Bitmap getCurrentBitmap() {
        if (activity.isRemoveMode() || activity.isRemoveEraseMode()) {
            return maskBitmap;
        } else {
            return maskBitmapAlt;
        }
    }

    /**
     * Blanks all layers, then repaints every path entry from fromIndex onward. Effect entries have
     * no path bean and are skipped.
     */
    void replayHistory(int fromIndex, List<RemoveHistoryInfoBean> history) {
        resetBitmaps();
        for (int i = fromIndex; i < history.size(); i++) {
            RemoveHistoryInfoBean removeHistoryInfoBean = history.get(i);
            // Only path entries carry a WidthPathBean; effect entries return null here.
            WidthPathBean entity = removeHistoryInfoBean.getPathBean();
            if (entity != null) {
                drawPathBean(entity);
            }
        }
        invalidate();
        refreshPreview();
        activity.refreshState();
    }

    /**
     * Repaints a saved stroke with the width stored when it was recorded, so it is already in mask
     * space and does not depend on the current zoom.
     */
    public void drawPathBean(WidthPathBean bean) {
        int index = bean.getSkinMode();

        getPaintForSkin(index).setStrokeWidth(bean.radius);
        getPaintForSkin(index).setMaskFilter(blurFilter);
        // The add or erase mode comes from the saved tool index rather than a stored flag.
        getPaintForSkin(index).setXfermode(activity.isRemoveOrMaskIndex(index) ? drawXfermode : eraseXfermode);

        getCanvasForSkin(index).drawPath(bean.path, getPaintForSkin(index));
    }


}
