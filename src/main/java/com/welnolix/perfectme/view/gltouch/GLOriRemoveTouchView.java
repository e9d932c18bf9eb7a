/*
 * Lets the user paint two kinds of strokes over a RemoveTextureView and keeps the texture view in
 * step with them. Each finger move turns screen points into layer-bitmap coordinates and draws a
 * segment into one of two layer bitmaps, chosen by the activity's current mode. The same move also
 * grows a WidthPathBean, which is committed to RemoveHistoryManager on release. updateMask crops
 * both layers into two mask bitmaps and hands them to the texture view. Undo and redo rebuild the
 * layers from the history stack, decoding any saved bitmap entry on a worker thread before paths
 * are replayed. setup must run, with the view already sized, before anything is drawn.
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

import com.welnolix.perfectme.activity.gledit.GLOriRemoveActivity;
import com.welnolix.perfectme.bean.RemoveHistoryInfoBean;
import com.welnolix.perfectme.bean.WidthPathBean;
import com.welnolix.perfectme.manager.RemoveHistoryManager;
import com.welnolix.perfectme.util.BitmapUtil;
import com.welnolix.perfectme.util.BitmapUtils;
import com.welnolix.perfectme.view.texture.RemoveTextureView;
import com.welnolix.video.jni.RemoveUtil;

import java.util.ArrayList;
import java.util.List;

import app.util6.ThreadUtil;

public class GLOriRemoveTouchView extends GLBaseTouchView {
    public float normalRadius, smallRadius, largeRadius, defaultRadius;
    public Paint firstLayerPaint;
    public Paint secondLayerPaint;
    GLOriRemoveActivity activity;
    /**
     * Set on touch down and whenever addStroke returns early; if it is still set at release, a
     * zero-length stroke is drawn and committed, so a tap without movement still paints a dot.
     */
    private boolean needsPathStart = false;
    private RemoveTextureView textureView;
    /**
     * View-sized layers drawn in layer coordinates: the first holds remove and remove-erase
     * strokes, the second holds mask and mask-erase strokes.
     */
    private Bitmap firstLayerBitmap;
    private Bitmap secondLayerBitmap;
    private Canvas firstLayerCanvas;
    private Canvas secondLayerCanvas;
    /**
     * Cropped, half-opacity copies of the two layers, rebuilt by updateMask and passed to the
     * texture view.
     */
    private Bitmap firstMaskBitmap;
    private Bitmap secondMaskBitmap;
    private Canvas firstMaskCanvas;
    private Canvas secondMaskCanvas;
    /**
     * addXfermode is set to null, which gives plain source-over painting; eraseXfermode is
     * DST_OUT, which clears layer pixels under the stroke.
     */
    private PorterDuffXfermode addXfermode;
    private PorterDuffXfermode eraseXfermode;
    /**
     * Created by the first addStroke of a gesture and set back to null by commitPath.
     */
    private WidthPathBean currentPath;  // 当前正在绘制的路径
    /**
     * Set by each single-finger move and cleared at release; it tells onTouchRelease that a path
     * needs committing.
     */
    private boolean hasPendingPath;
    public boolean showCursor = false;
    /**
     * One-shot request: onDraw shows the brush circle for one frame and then clears this flag.
     */
    public boolean showCursorOnce = false;
    /**
     * A blur of 1 softens stroke edges, and it is applied to both live and replayed strokes.
     */
    private final BlurMaskFilter blurFilter = new BlurMaskFilter(1, BlurMaskFilter.Blur.NORMAL);

    public GLOriRemoveTouchView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    private void drawMagnifierCircle(Canvas canvas) {
        if (showMagnifier) {
            PointF magnifierPos = getMagnifierPos();
            // The magnifier ring is 1.2 times the brush size, e.g. 48 px for a 40 px brush.
            float r = getCurrentRadius() * 1.2f;
            canvas.drawCircle(magnifierPos.x, magnifierPos.y, r, bitmapPaint);
        }
    }

    private boolean hasMask() {
        if (firstLayerBitmap != null) {
            // True when the first layer holds paint as judged by RemoveUtil.isEmpty; a null layer,
            // as before setup, counts as no mask.
            return !RemoveUtil.isEmpty(firstLayerBitmap);
        }
        return false;
    }

    private Bitmap getCurrentBitmap() {
        if (activity.isRemoveMode() || activity.isRemoveEraseMode()) {
            return firstLayerBitmap;
        } else {
            return secondLayerBitmap;
        }
    }

    public Bitmap copySecondMask() {
        return Bitmap.createBitmap(secondMaskBitmap, 0, 0, secondMaskBitmap.getWidth(),secondMaskBitmap.getHeight());
    }

    public Bitmap copyFirstMask() {
        return Bitmap.createBitmap(firstMaskBitmap, 0, 0, firstMaskBitmap.getWidth(), firstMaskBitmap.getHeight());
    }

    /**
     * Replays a saved stroke with a single drawPath. The width is the saved radius, which was
     * already divided by the zoom when it was recorded. Add or erase is picked by isEvenModeIndex
     * of the saved mode, not by the bean's addMode flag.
     */
    public void drawPathBean(WidthPathBean pathBean) {
        int skinMode = pathBean.getSkinMode();
        getPaintForMode(skinMode).setStrokeWidth(pathBean.radius);
        getPaintForMode(skinMode).setMaskFilter(blurFilter);
        getPaintForMode(skinMode).setXfermode(activity.isEvenModeIndex(skinMode) ? addXfermode : eraseXfermode);
        getCanvasForMode(skinMode).drawPath(pathBean.path, getPaintForMode(skinMode));
    }

    public void addStroke(float pX, float pY, float rX, float rY, boolean type) {
        float[] frame = computeDragOffset(pX, pY, rX, rY);
        // If the frame or state is not ready, the first call only sets needsPathStart and returns.
        // A second call with needsPathStart set carries on past a null frame, but not past a null
        // bitmap or activity.
        if (firstLayerBitmap == null || activity == null || (!needsPathStart && frame == null)) {
            needsPathStart = true;
            return;
        }
        needsPathStart = false;

        // Maps screen to layer coordinates around the bitmap centre: subtract the centre and the
        // view offset, undo the zoom, then add the centre back. For example, width 1000, pX 600,
        // getX 0 and scale 2 give (600-500-0)/2+500 = 550. Both layers are the same size, so
        // firstLayerBitmap's size serves for either.
        float texturePX = (pX - firstLayerBitmap.getWidth() / 2.f - textureView.getX()) / textureView.scale + firstLayerBitmap.getWidth() / 2.f;
        float texturePY = (pY - firstLayerBitmap.getHeight() / 2.f - textureView.getY()) / textureView.scale + firstLayerBitmap.getHeight() / 2.f;
        float textureRX = (rX - firstLayerBitmap.getWidth() / 2.f - textureView.getX()) / textureView.scale + firstLayerBitmap.getWidth() / 2.f;
        float textureRY = (rY - firstLayerBitmap.getHeight() / 2.f - textureView.getY()) / textureView.scale + firstLayerBitmap.getHeight() / 2.f;


        radius = getCurrentRadius();
        // The width is divided by the zoom so the stroke looks brush-sized on screen; a 40 px
        // brush at scale 2 draws 20 px in the layer.
        float strokeWidth = getCurrentRadius() / textureView.scale;

        // The first segment of a gesture opens the path at its start point and records the colour,
        // width, add flag and mode of the stroke.
        if (currentPath == null) {
            Path path = new Path();
            currentPath = new WidthPathBean(path, getPaintForMode(activity.currentMode).getColor(), strokeWidth, type, activity.currentMode, new ArrayList<>());
            path.moveTo(texturePX, texturePY);
        }

        // The path keeps one quadratic curve per segment for history, while drawLine below paints
        // the segment right away for live feedback.
        currentPath.path.quadTo(texturePX, texturePY, textureRX, textureRY);
        currentPath.getPointList().add(WidthPathBean.getPointFList(texturePX, texturePY, textureRX, textureRY));

        getPaintForMode(activity.currentMode).setXfermode(type ? addXfermode : eraseXfermode);
        getPaintForMode(activity.currentMode).setStrokeWidth(strokeWidth);
        getPaintForMode(activity.currentMode).setMaskFilter(blurFilter);
        getCanvasForMode(activity.currentMode).drawLine(texturePX, texturePY, textureRX, textureRY, getPaintForMode(activity.currentMode));
    }


    /**
     * Modes other than normal, small, large or default fall through to the first mask canvas and
     * the shared bitmapPaint.
     */
    public Canvas getCanvasForMode(int skinMode) {
        // Routing by mode index lets a replayed bean land on the layer it was drawn on, whatever
        // mode is active now.
        if (activity.isRemoveModeIndex(skinMode) || activity.isRemoveEraseModeIndex(skinMode)) {
            return firstLayerCanvas;
        } else if (activity.isMaskModeIndex(skinMode) || activity.isMaskEraseModeIndex(skinMode)) {
            return secondLayerCanvas;
        } else {
            return firstMaskCanvas;
        }
    }

    /**
     * Branches exactly like getCanvasForMode, so a canvas and its paint always come from the same
     * layer.
     */
    public Paint getPaintForMode(int skinMode) {
        if (activity.isRemoveModeIndex(skinMode) || activity.isRemoveEraseModeIndex(skinMode)) {
            return firstLayerPaint;
        } else if (activity.isMaskModeIndex(skinMode) || activity.isMaskEraseModeIndex(skinMode)) {
            return secondLayerPaint;
        } else {
            return bitmapPaint;
        }
    }

    /**
     * 初始化设置
     */
    public void setup(GLOriRemoveActivity mActivity, RemoveTextureView textureView) {
        // Bitmap.createBitmap throws for a zero width or height, so a call made before layout ends
        // in the catch and leaves firstLayerCanvas null; onWindowFocusChanged then retries.
        try {
            this.textureView = textureView;
            this.activity = mActivity;
            this.setWillNotDraw(false);
            bitmapPaint.setStrokeCap(Paint.Cap.ROUND);
            bitmapPaint.setAntiAlias(true);
            bitmapPaint.setStrokeJoin(Paint.Join.ROUND);
            bitmapPaint.setColor(0xffffffff);

            firstLayerPaint = new Paint();
            firstLayerPaint.setColor(Color.parseColor("#FF6F96"));
            firstLayerPaint.setStrokeWidth(normalRadius);
            firstLayerPaint.setAntiAlias(true);
            firstLayerPaint.setStrokeCap(Paint.Cap.ROUND);
            firstLayerPaint.setStrokeJoin(Paint.Join.ROUND);
            firstLayerPaint.setStyle(Paint.Style.STROKE);

            // The copy constructor carries over the width, antialias, cap, join and stroke style,
            // so only the colour set below differs.
            secondLayerPaint = new Paint(firstLayerPaint);
            secondLayerPaint.setColor(Color.parseColor("#FF9E6F"));


            // All four mode radii start at the same value, taken from radius.
            normalRadius = smallRadius = largeRadius = defaultRadius = radius;
            scaleFactor = 1.0f;
            firstLayerBitmap = Bitmap.createBitmap(this.getWidth(), this.getHeight(), Bitmap.Config.ARGB_8888);
            secondLayerBitmap = Bitmap.createBitmap(this.getWidth(), this.getHeight(), Bitmap.Config.ARGB_8888);
            firstLayerCanvas = new Canvas(firstLayerBitmap);
            secondLayerCanvas = new Canvas(secondLayerBitmap);

            firstMaskBitmap = Bitmap.createBitmap(this.getWidth(), this.getHeight(), Bitmap.Config.ARGB_8888);
            // The second mask starts as a blank copy of the first.
            secondMaskBitmap = firstMaskBitmap.copy(Bitmap.Config.ARGB_8888, true);
            firstMaskCanvas = new Canvas(firstMaskBitmap);
            secondMaskCanvas = new Canvas(secondMaskBitmap);
            addXfermode = null;

            eraseXfermode = new PorterDuffXfermode(PorterDuff.Mode.DST_OUT);
            lastPoint = new PointF();
            isTouching = false;

        } catch (Exception e) {
        }
    }

    /**
     * 撤销绘制
     */
    public void undo() {
        // The last entry is popped first, so the stack read below already leaves out the undone
        // step.
        RemoveHistoryManager.getInstance().undo();
        List<RemoveHistoryInfoBean> list = RemoveHistoryManager.getInstance().getUndoStack();
        //check if bitmap in list
        int bitmapIndex = -1;
        // Scans from the top for the newest bitmap entry. For [path, bitmap, path, path] this
        // gives index 1: that file is loaded and entries 2 and 3 are replayed.
        for (int i = list.size() - 1; i >= 0; i--) {
            if (!list.get(i).isPath()) {
                bitmapIndex = i;
                break;
            }
        }
        if (bitmapIndex == -1) {
            //no bitmap
            activity.showLoadingDialog();
            // With no bitmap entry, the texture view's mask is loaded with null and every path
            // from index 0 is replayed.
            textureView.loadMaskBitmap(null, new Consumer<Boolean>() {
                @Override
                public void accept(Boolean aBoolean) {
                    // The callback can arrive after the activity has closed; in that case nothing
                    // is redrawn and the dialog is left as it is.
                    if (!activity.isDestroyedOrFinishing()) {
                        if (aBoolean) {
                            // redraw paths
                            redrawPaths(0, list);
                        }
                        activity.hideLoadingDialog();

                    }
                }
            }, false);
        } else {
            activity.showLoadingDialog();
            final int finalBitmapIndex = bitmapIndex;
            String effectPath = list.get(finalBitmapIndex).getEffectPath();
            // The file is decoded on a worker thread; loading into the texture view and replaying
            // go back to the main thread.
            ThreadUtil.runOnWorker(() -> {
                Bitmap bp = BitmapUtils.decodeSampledFile(effectPath, 0, 0);
                ThreadUtil.runOnMain(() -> {
                    if (activity != null && !activity.isDestroyedOrFinishing()) {
                        textureView.loadMaskBitmap(bp, new RedrawCallback(this, finalBitmapIndex, list), false);
                    }
                });
            });
        }
    }

    final void redrawPaths(int index, List<RemoveHistoryInfoBean> list) {
        // Starting from blank layers, the listed paths are drawn in order, so each stroke, erase
        // strokes included, applies on top of the earlier ones.
        resetBitmaps();
        // redraw paths
        for (int i = index; i < list.size(); i++) {
            WidthPathBean pathBean = list.get(i).getPathBean();
            if (pathBean != null) {
                drawPathBean(pathBean);
            }
        }
        invalidate();
        // updateMask must follow the replay so the texture view receives the rebuilt masks.
        updateMask();
        activity.refreshButtons();
    }

    public void commitPath() {
        // The history entry gets a new Path copied from the live one, so it is not changed
        // afterwards. Its colour comes from getMaskColor(), and progress and strength come from
        // the activity for the current mode.
        if (currentPath != null) {
            //add a new history
            RemoveHistoryManager.getInstance().addHistory(new RemoveHistoryInfoBean(
                    new WidthPathBean(new Path(currentPath.path), getMaskColor(), currentPath.radius, currentPath.addMode, activity.currentMode, currentPath.getPointList()),
                    null,
                    activity.getProgress(activity.currentMode), activity.getStrengthLevel(activity.currentMode))
            );
            // Clearing it makes the next addStroke open a new path.
            currentPath = null;
        }
        // Runs even when there was no path to commit.
        activity.refreshButtons();
    }

    /**
     * 重做上一次操作
     */
    public void redo() {
        RemoveHistoryInfoBean bean = RemoveHistoryManager.getInstance().redo();
        if (bean != null) {
            // A path entry is drawn on top of the current layers, so no reset is needed.
            if (bean.isPath()) {
                //path bean
                WidthPathBean wpb = bean.getPathBean();
                drawPathBean(wpb);
                invalidate();
                updateMask();
            } else {
                //bitmap bean
                activity.showLoadingDialog();
                // A bitmap entry is loaded into the texture view; on success the layers are
                // cleared so only the loaded image remains.
                String effectPath = bean.getEffectPath();
                ThreadUtil.runOnWorker(() -> {
                    Bitmap bp = BitmapUtils.decodeSampledFile(effectPath, 0, 0);
                    ThreadUtil.runOnMain(() -> {
                        if (activity != null && !activity.isDestroyedOrFinishing()) {
                            this.textureView.loadMaskBitmap(bp, aBoolean -> {
                                if (aBoolean) {
                                    resetBitmaps();
                                }
                                activity.hideLoadingDialog();
                            }, true);
                        }
                    });
                });
            }
        }
        // Runs right away, before any bitmap load started above has finished.
        activity.refreshButtons();
    }

    /**
     * All four bitmaps are recycled and recreated blank at view size, so every canvas has to be
     * rebuilt, because the old ones point at recycled bitmaps.
     */
    public void resetBitmaps() {
        BitmapUtil.recycle(firstLayerBitmap);
        BitmapUtil.recycle(secondLayerBitmap);
        BitmapUtil.recycle(firstMaskBitmap);
        BitmapUtil.recycle(secondMaskBitmap);
        firstLayerBitmap = Bitmap.createBitmap(this.getWidth(), this.getHeight(), Bitmap.Config.ARGB_8888);
        secondLayerBitmap = firstLayerBitmap.copy(Bitmap.Config.ARGB_8888, true);
        firstMaskBitmap = firstLayerBitmap.copy(Bitmap.Config.ARGB_8888, true);
        secondMaskBitmap = firstLayerBitmap.copy(Bitmap.Config.ARGB_8888, true);
        firstLayerCanvas = new Canvas(firstLayerBitmap);
        secondLayerCanvas = new Canvas(secondLayerBitmap);
        firstMaskCanvas = new Canvas(firstMaskBitmap);
        secondMaskCanvas = new Canvas(secondMaskBitmap);
        activity.setApplySelected(hasMask());
    }

    /**
     * 将绘制图层裁剪后同步到纹理视图
     */
    public void updateMask() {
        try {
            if (this.textureView != null) {
                // Alpha 128 halves the layers' opacity in the masks. The value stays on
                // bitmapPaint afterwards, so the magnifier circle is drawn with it unless onDraw
                // has set another alpha.
                bitmapPaint.setAlpha(128);
                // src trims offsetX and offsetY from each edge of the layer, and dsc is the whole
                // mask, so the cropped area is stretched. For example, width 1080 with offsetX 40
                // maps x 40..1040 onto 0..1080.
                Rect src = new Rect((int) textureView.offsetX, (int) textureView.offsetY, (int) (firstLayerBitmap.getWidth() - textureView.offsetX), (int) (firstLayerBitmap.getHeight() - textureView.offsetY));
                Rect dsc = new Rect(0, 0, firstMaskBitmap.getWidth(), firstMaskBitmap.getHeight());
                if (firstLayerBitmap != null && firstMaskBitmap != null && firstMaskCanvas != null) {
                    // Each mask is cleared first because drawBitmap blends over whatever is
                    // already there.
                    firstMaskBitmap.eraseColor(Color.TRANSPARENT);
                    firstMaskCanvas.drawBitmap(firstLayerBitmap, src, dsc, bitmapPaint);
                }
                if (secondLayerBitmap != null && secondMaskBitmap != null && secondMaskCanvas != null) {
                    secondMaskBitmap.eraseColor(Color.TRANSPARENT);
                    secondMaskCanvas.drawBitmap(secondLayerBitmap, src, dsc, bitmapPaint);
                }

                textureView.setMasks(firstMaskBitmap, secondMaskBitmap, getParams());
                activity.setApplySelected(hasMask());
            }
        } catch (Exception ignored) {

        }
    }

    /**
     * Maps the active mode to one of four radius fields: remove to normalRadius, remove-erase to
     * smallRadius, mask to largeRadius, and anything else to defaultRadius.
     */
    public float getCurrentRadius() {
        if (activity.isRemoveMode()) {
            return normalRadius;
        } else if (activity.isRemoveEraseMode()) {
            return smallRadius;
        } else if (activity.isMaskMode()) {
            return largeRadius;
        } else {
            return defaultRadius;
        }
    }

    @Override
    public void onReset() {
        super.onReset();
    }

    @Override
    protected boolean onTouchDown(float pX, float pY) {
        super.onTouchDown(pX, pY);
        // Starts a fresh gesture: both points are reset and needsPathStart is set, so a release
        // with no moves paints a dot.
        downPoint.set(pX, pY);
        lastPoint.set(pX, pY);
        needsPathStart = true;
        isDragging = false;
        if (activity != null && textureView != null) {
            radius = getCurrentRadius();
            textureView.setDrawMagnifier(true);
            showMagnifier = true;
            isTouching = true;
            // Pushes the current masks as soon as the finger lands, together with the magnifier
            // state.
            updateMask();
            invalidate();
        }
        return true;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        Log.d("GLRemoveTouchView", "onDraw: ");
        if (activity != null && getCurrentBitmap() != null) {
            if (showCursorOnce){
                showCursorOnce = false;
                bitmapPaint.setAlpha(150);
                // The circle radius is half the brush size, so its diameter matches the stroke
                // width on screen. The flag is already cleared, so the delayed invalidate redraws
                // without the circle, giving a flash of about 300 ms.
                canvas.drawCircle(getWidth() / 2f, getHeight() / 2f, getCurrentRadius() / 2f, bitmapPaint);
                postDelayed(this::invalidate, 300);
            }
        }
        if (showCursor) {
            bitmapPaint.setAlpha(150);
            canvas.drawCircle(getWidth() / 2f, getHeight() / 2f,  getCurrentRadius() / 2f, bitmapPaint);
        }
        if (showMagnifier) {
            drawMagnifierCircle(canvas);
        }
    }

    @Override
    public void onWindowFocusChanged(boolean hasWindowFocus) {
        super.onWindowFocusChanged(hasWindowFocus);
        // Retries setup when the layers were never created, for example when setup ran before the
        // view had a size; it needs activity to have been set by an earlier setup call.
        if (hasWindowFocus && firstLayerCanvas == null && activity != null) {
            setup(activity, textureView);
        }
    }

    @Override
    protected void onTouchMove(float pX, float pY) {
        super.onTouchMove(pX, pY);
        // Two-finger moves are left to the base class and paint nothing.
        if (!twoFingerTouch && activity != null) {
            hasPendingPath = true;
            // Cleared before addStroke, so a null frame makes addStroke set it again and skip this
            // segment.
            needsPathStart = false;
            // Draws from the previous point to this one, adding or erasing according to
            // activity.isEvenMode().
            addStroke(lastPoint.x, lastPoint.y, pX, pY, activity.isEvenMode());
            updateMask();
            lastPoint.set(pX, pY);
            invalidate();
        }
    }

    @Override
    protected boolean onTouchReset(MotionEvent event) {
        super.onTouchReset(event);
        // Clears the magnifier and touch state only; currentPath is neither committed nor cleared
        // here.
        needsPathStart = false;
        showMagnifier = false;
        if (textureView != null) {
            textureView.setDrawMagnifier(false);
        }
        if (activity != null) {
            isTouching = false;
        }
        invalidate();
        return true;
    }

    @Override
    protected void onTouchUp(MotionEvent event) {
        // Only redraws; the path is committed in onTouchRelease.
        invalidate();
    }

    @Override
    protected boolean onTouchDown(MotionEvent event) {
        needsPathStart = false;
        return super.onTouchDown(event);
    }

    @Override
    protected void onTouchRelease(float pX, float pY) {
        super.onTouchRelease(pX, pY);
        // Commits the path built up by the moves of this gesture.
        if (hasPendingPath && getCurrentBitmap() != null) {
            hasPendingPath = false;
            commitPath();
            isDragging = false;
        }
        // Still set when no move reached addStroke, or when the last call returned early. A
        // zero-length stroke at the release point then paints a dot and is committed as its own
        // entry.
        if (needsPathStart) {
            addStroke(pX, pY, pX, pY, activity.isEvenMode());
            lastPoint.set(pX, pY);
            hasPendingPath = false;
            commitPath();
        }
        showMagnifier = false;
        if (textureView != null) {
            textureView.setDrawMagnifier(false);
        }
        if (activity != null) {
            isTouching = false;
            activity.showApplyGuide();
        }
        // Pushes the final masks so the texture view matches the committed layers.
        updateMask();
        invalidate();
    }

}
