/*
 * Keeps four soft-edged brush masks, one per eye-retouch mode group, and feeds them to the texture
 * view as the user paints or erases. Each single-finger move maps its screen segment into bitmap
 * space, draws it onto the mask chosen by the activity's current mode, and appends it to an open
 * stroke; on release that stroke is committed to the undo list after a short delay. After each
 * change, updateEditState copies the cropped masks into four same-sized texture bitmaps and hands
 * them to EyesManualTextureView. Undo clears every mask and replays the remaining committed
 * strokes, while redo draws only the restored stroke. Until setup has run, activity is null and
 * the touch handlers do nothing.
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

import com.welnolix.perfectme.R;
import com.welnolix.perfectme.activity.gledit.GLEyesManualActivity;
import com.welnolix.perfectme.bean.WidthPathBean;
import com.welnolix.perfectme.util.BitmapUtils;
import com.welnolix.perfectme.util.MainThreadExecutor;
import com.welnolix.perfectme.util.ScreenUtil;
import com.welnolix.perfectme.view.texture.BaseTextureView;
import com.welnolix.perfectme.view.texture.EyesManualTextureView;

import java.util.ArrayList;
import java.util.List;

public class GLEyesManualTouchView extends GLBaseTouchView {

    /**
     * One paint per mode group, all cloned from basePaint in setup; every stroke sets width, blur
     * and transfer mode again before drawing, so a setting left by another stroke never carries
     * over.
     */
    private Paint basePaint, secondPaint, thirdPaint, fourthPaint;

    /**
     * bitmap1..4 are the view-sized masks that strokes land on (brighten, detail, whiten, and
     * every other mode); the eraseBitmap fields hold the cropped copies that updateEditState sends
     * to the texture view.
     */
    private Bitmap bitmap1, bitmap2, bitmap3, bitmap4, eraseBitmap1, eraseBitmap2, eraseBitmap3, eraseBitmap4;
    private Canvas canvas1, canvas2, canvas3, canvas4, eraseCanvas1, eraseCanvas2, eraseCanvas3, eraseCanvas4;

    /**
     * Null makes setXfermode clear any transfer mode, so add strokes blend normally; DST_OUT
     * removes mask alpha wherever an erase stroke lands.
     */
    private PorterDuffXfermode addMode;
    private PorterDuffXfermode eraseMode;
    private EyesManualTextureView textureView;
    private GLEyesManualActivity activity;

    /**
     * One-shot flag: set from outside so that the next onDraw shows the current mask, and onDraw
     * clears it itself.
     */
    public boolean modeChanged;

    /**
     * Set on every single-finger move and cleared only inside the delayed commit, so a tap with no
     * drag commits nothing.
     */
    private boolean pendingCommit;

    public GLEyesManualTouchView(@NonNull Context context) {
        super(context);
    }

    public GLEyesManualTouchView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public GLEyesManualTouchView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * One segment as a [start, end] pair; drawPath reads entries 0 and 1 of each pair.
     */
    private List<PointF> createPointList(float prevXLeft, float prevYLeft, float prevXRight, float prevYRight) {
        List<PointF> pointFList = new ArrayList<>();
        pointFList.add(new PointF(prevXLeft, prevYLeft));
        pointFList.add(new PointF(prevXRight, prevYRight));
        return pointFList;
    }

    /**
     * Half of the 36.666668 dp diameter, in pixels; brighten always uses it, and detail, whiten
     * and color start from it.
     */
    public float defaultRadius = ScreenUtil.dp2px(36.666668f) / 2f;
    public float detailRadius = defaultRadius, whitenRadius = defaultRadius, colorRadius = defaultRadius;

    public boolean showCursor;

    /**
     * Uses the same mode grouping as getCanvas, with bitmap4 for any mode outside the first three
     * groups.
     */
    private Bitmap getCurrentBitmap() {
        if (activity.isBrighten() || activity.isBrightenEraser()) {
            return bitmap1;
        } else if (activity.isDetail() || activity.isDetailEraser()) {
            return bitmap2;
        }
        else if (activity.isWhiten() || activity.isWhitenEraser()) {
            return bitmap3;
        }
        else {
            return bitmap4;
        }
    }

    /**
     * Must run after layout: all eight bitmaps take getWidth() and getHeight(), and
     * Bitmap.createBitmap throws when either is zero.
     */
    public void setup(GLEyesManualActivity activity, EyesManualTextureView textureView) {
        this.activity = activity;
        this.textureView = textureView;

        setWillNotDraw(false);
        bitmapPaint.setStrokeCap(Paint.Cap.ROUND);
        bitmapPaint.setAntiAlias(true);
        bitmapPaint.setColor(0xffffffff);

        radius = defaultRadius;
        scaleFactor = 1;

        basePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        basePaint.setColor(paintColor);
        basePaint.setStrokeCap(Paint.Cap.ROUND);
        basePaint.setStrokeWidth(ScreenUtil.dp2px(3));
        basePaint.setMaskFilter(new BlurMaskFilter(defaultRadius / 2F, BlurMaskFilter.Blur.NORMAL));

        secondPaint = new Paint(basePaint);
        thirdPaint = new Paint(basePaint);
        fourthPaint = new Paint(basePaint);

        bitmap1 = Bitmap.createBitmap(getWidth(), getHeight(), Bitmap.Config.ARGB_8888);
        bitmap2 = Bitmap.createBitmap(getWidth(), getHeight(), Bitmap.Config.ARGB_8888);
        bitmap3 = Bitmap.createBitmap(getWidth(), getHeight(), Bitmap.Config.ARGB_8888);
        bitmap4 = Bitmap.createBitmap(getWidth(), getHeight(), Bitmap.Config.ARGB_8888);

        canvas1 = new Canvas(bitmap1);
        canvas2 = new Canvas(bitmap2);
        canvas3 = new Canvas(bitmap3);
        canvas4 = new Canvas(bitmap4);

        eraseBitmap1 = Bitmap.createBitmap(getWidth(), getHeight(), Bitmap.Config.ARGB_8888);
        // Copies of a fresh, fully transparent bitmap, so all four start empty and the same size
        // as the masks.
        eraseBitmap2 = eraseBitmap1.copy(Bitmap.Config.ARGB_8888, true);
        eraseBitmap3 = eraseBitmap1.copy(Bitmap.Config.ARGB_8888, true);
        eraseBitmap4 = eraseBitmap1.copy(Bitmap.Config.ARGB_8888, true);

        eraseCanvas1 = new Canvas(eraseBitmap1);
        eraseCanvas2 = new Canvas(eraseBitmap2);
        eraseCanvas3 = new Canvas(eraseBitmap3);
        eraseCanvas4 = new Canvas(eraseBitmap4);

        addMode = null;

        eraseMode = new PorterDuffXfermode(PorterDuff.Mode.DST_OUT);

        touchEnabled = true;
    }

    public void drawAddStroke(float preX, float preY, float x, float y) {
        // Nothing is drawn when computeDragOffset returns null.
        if (computeDragOffset(preX, preY, x, y) == null) {
            return;
        }

        if (bitmap1 != null && activity != null) {
            // Undo the texture view's zoom about the bitmap centre: with a 1000 px wide bitmap,
            // view x 0 and scale 2, a touch at x 700 maps to (700 - 500 - 0) / 2 + 500 = 600.
            float preXTemp, preYTemp, xTemp, yTemp;

            // get relative point position of the bitmap
            preXTemp = (preX - (float) bitmap1.getWidth() / 2 - textureView.getX()) / textureView.scale + (float) bitmap1.getWidth() / 2F;
            preYTemp = (preY - (float) bitmap1.getHeight() / 2 - textureView.getY()) / textureView.scale + (float) bitmap1.getHeight() / 2F;
            xTemp = (x - (float) bitmap1.getWidth() / 2 - textureView.getX()) / textureView.scale + (float) bitmap1.getWidth() / 2F;
            yTemp = (y - (float) bitmap1.getHeight() / 2 - textureView.getY()) / textureView.scale + (float) bitmap1.getHeight() / 2F;

            // Stroke width is the radius divided by scale, so it looks the same on screen at any
            // zoom: radius 50 at scale 2 gives 25 bitmap pixels.
            radius = getCurrentRadius();
            zoom = getCurrentRadius() / textureView.scale;

            // The first segment opens the stroke with the add flag, current mode and this width;
            // later segments extend the same path until commitCurrentPath clears it.
            if (currentPath == null) {
                currentPath = new WidthPathBean(new Path(), paintColor, zoom, true, activity.mode, new ArrayList<>());
                currentPath.path.moveTo(preXTemp, preYTemp);
            }

            currentPath.path.lineTo(xTemp, yTemp);
            currentPath.getPointList().add(createPointList(preXTemp, preYTemp, xTemp, yTemp));

            // Paints are shared per mode group, so width, blur (half the width) and blending are
            // set again before each segment.
            getPaint(activity.mode).setStrokeWidth(zoom);
            getPaint(activity.mode).setMaskFilter(new BlurMaskFilter(zoom / 2, BlurMaskFilter.Blur.NORMAL));
            getPaint(activity.mode).setXfermode(addMode);
            getCanvas(activity.mode).drawLine(preXTemp, preYTemp, xTemp, yTemp, getPaint(activity.mode));

            // Pushes the changed mask to the texture at once, so the preview follows the finger.
            updateEditState(false);
        }
    }

    /**
     * Same mapping and recording as drawAddStroke but with the add flag false and DST_OUT; the
     * segment's start point comes from the array computeDragOffset returns rather than from
     * preX/preY.
     */
    public void drawEraseStroke(float preX, float preY, float x, float y) {
        float[] offset = computeDragOffset(preX, preY, x, y);
        if (offset == null) {
            return;
        }

        if (bitmap1 != null) {
            preX = offset[0];
            preY = offset[1];

            float preXTemp, preYTemp, xTemp, yTemp;

            preXTemp = (preX - (float) bitmap1.getWidth() / 2 - textureView.getX()) / textureView.scale + (float) bitmap1.getWidth() / 2F;
            preYTemp = (preY - (float) bitmap1.getHeight() / 2 - textureView.getY()) / textureView.scale + (float) bitmap1.getHeight() / 2F;
            xTemp = (x - (float) bitmap1.getWidth() / 2 - textureView.getX()) / textureView.scale + (float) bitmap1.getWidth() / 2F;
            yTemp = (y - (float) bitmap1.getHeight() / 2 - textureView.getY()) / textureView.scale + (float) bitmap1.getHeight() / 2F;

            radius = getCurrentRadius();
            zoom = getCurrentRadius() / textureView.scale;

            if (currentPath == null) {
                currentPath = new WidthPathBean(new Path(), paintColor, zoom, false, activity.mode, new ArrayList<>());
                currentPath.path.moveTo(preXTemp, preYTemp);
            }

            currentPath.path.lineTo(xTemp, yTemp);

            getPaint(activity.mode).setStrokeWidth(zoom);
            getPaint(activity.mode).setMaskFilter(new BlurMaskFilter(zoom / 2, BlurMaskFilter.Blur.NORMAL));
            // DST_OUT subtracts the stroke's alpha from the mask, so the blurred rim erases only
            // partly.
            getPaint(activity.mode).setXfermode(eraseMode);
            currentPath.getPointList().add(createPointList(preXTemp, preYTemp, xTemp, yTemp));

            getCanvas(activity.mode).drawLine(preXTemp, preYTemp, xTemp, yTemp, getPaint(activity.mode));

            updateEditState(false);

        }
    }

    @Override
    public void recycleBitmap() {
        super.recycleBitmap();

        BitmapUtils.recycleBitmap(bitmap1);
        BitmapUtils.recycleBitmap(bitmap2);
        BitmapUtils.recycleBitmap(bitmap3);
        BitmapUtils.recycleBitmap(bitmap4);
        BitmapUtils.recycleBitmap(eraseBitmap1);
        BitmapUtils.recycleBitmap(eraseBitmap2);
        BitmapUtils.recycleBitmap(eraseBitmap3);
        BitmapUtils.recycleBitmap(eraseBitmap4);
    }

    /**
     * Committed strokes in draw order, which undo replays in full; redoPaths holds undone strokes
     * with the newest last, and each new commit empties it.
     */
    public List<WidthPathBean> undoPaths = new ArrayList<>();
    public List<WidthPathBean> redoPaths = new ArrayList<>();
    private WidthPathBean currentPath;
    /**
     * Read while the view is being constructed, so it is set before setup builds basePaint with
     * it.
     */
    private int paintColor = getResources().getColor(R.color.brushcolor);

    /**
     * True when at least one committed stroke exists; undo uses it as its can-undo test.
     */
    public boolean initMagnifier() {
        return undoPaths.size() > 0;
    }

    public boolean canRedo() {
        return !redoPaths.isEmpty();
    }

    /**
     * A view that has not been set up also falls back to defaultRadius.
     */
    public float getCurrentRadius() {
        if (activity == null) {
            return defaultRadius;
        }
        else if (activity.isBrighten() || activity.isBrightenEraser()) {
            return defaultRadius;
        }
        else if (activity.isDetail() || activity.isDetailEraser()) {
            return detailRadius;
        }
        else if (activity.isWhiten() || activity.isWhitenEraser()) {
            return whitenRadius;
        }
        else {
            return colorRadius;
        }
    }

    /**
     * Commits the open stroke: its path is copied into a new Path, the width and add flag from its
     * first segment are kept, and it is tagged with the activity's mode at commit time. Clearing
     * redoPaths means undone strokes cannot come back once something new is drawn.
     * refreshEditState runs even when no stroke was open.
     */
    public void commitCurrentPath() {
        if (currentPath != null) {
            WidthPathBean pathBean = new WidthPathBean(new Path(currentPath.path), paintColor, currentPath.radius, currentPath.addMode, activity.mode, currentPath.getPointList());
            undoPaths.add(pathBean);
            currentPath = null;

            redoPaths.clear();
        }

        activity.refreshEditState(false);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The overlay draws only when modeChanged is set. The delayed invalidate then draws once
        // more without the mask, which hides it again about 300 ms later.
        if (activity != null && getCurrentBitmap() != null && modeChanged) {
            modeChanged = false;
            // Alpha 0x96 (150 of 255) shows the mask semi-transparent over the photo.
            bitmapPaint.setAlpha(0x96);
            final int w = getWidth(), h = getHeight();
            float centerX, centerY;
            centerX = w / 2f + textureView.getTranslationX();
            centerY = h / 2f + textureView.getTranslationY();
            Bitmap bitmap = getCurrentBitmap();
            // The source drops offsetX/offsetY from each side and the destination scales that crop
            // by textureView.scale about the centre; with width 1000, offsetX 100, scale 1 and
            // centre 500, source x 100..900 lands on 100..900.
            canvas.drawBitmap(bitmap,
                    new Rect((int) textureView.offsetX, (int) textureView.offsetY,
                            (int) (bitmap.getWidth() - textureView.offsetX), (int) (bitmap.getHeight() - textureView.offsetY)),
                    new Rect((int) (centerX - bitmap.getWidth() / 2 * textureView.scale + textureView.offsetX * textureView.scale),
                            (int) (centerY - bitmap.getHeight() / 2 * textureView.scale + textureView.offsetY * textureView.scale),
                            (int) (centerX + bitmap.getWidth() / 2 * textureView.scale - textureView.offsetX * textureView.scale),
                            (int) (centerY + bitmap.getHeight() / 2 * textureView.scale - textureView.offsetY * textureView.scale)),
                    bitmapPaint);

            postDelayed(this::invalidate, 300);
        }
        // Brush-size preview circle at the view centre while showCursor is set.
        if (showCursor) {
            bitmapPaint.setAlpha(0x96);
            canvas.drawCircle(getWidth() / 2F, getHeight() / 2F, getCurrentRadius(), bitmapPaint);
        }
        if (isTouching) {
            drawMagnifier(canvas);
        }
    }

    /**
     * Records both points, refreshes the radius, pushes the textures, and turns on the texture
     * magnifier and the activity's cancel control.
     */
    @Override
    protected boolean onTouchStart(float x, float y) {
        super.onTouchStart(x, y);
        downPoint.set(x, y);
        lastPoint.set(x, y);
        isDragging = false;

        if (activity != null && textureView != null) {

            radius = getCurrentRadius();
            updateEditState(false);

            textureView.setDrawMagnifier(true);
            isTouching = true;
            activity.setCancelVisible(true);

            invalidate();
        }
        return true;
    }

    @Override
    protected void updateTouchPosition(float x, float y) {
        super.updateTouchPosition(x, y);
        // Two-finger gestures are left to the base class and paint nothing.
        if (twoFingerTouch) {
            return;
        }
        if (activity == null) {
            return;
        }
        pendingCommit = true;
        // Adjustable mode adds to the mask; any other mode erases.
        if (activity.isAdjustableMode()) {
            if (activity.isWhiten() || activity.isColor()) {
                activity.updateUnlockPath("com.welnolix.perfectme.faceretouch");
            }
            drawAddStroke(lastPoint.x, lastPoint.y, x, y);
        } else {
            drawEraseStroke(lastPoint.x, lastPoint.y, x, y);
        }
        // The next segment starts where this one ended, so the stroke stays continuous.
        lastPoint.set(x, y);
        invalidate();
    }

    @Override
    protected boolean onTouchDown(MotionEvent event) {
        return true;
    }

    @Override
    protected void onTouchRelease(float x, float y) {
        super.onTouchRelease(x, y);
        // The commit runs 100 ms later, so currentPath stays open until then; pendingCommit is
        // cleared inside that runnable, not here.
        if (pendingCommit && bitmap1 != null) {
            postDelayed(() -> {
                pendingCommit = false;
                commitCurrentPath();
            }, 100);
            isDragging = false;
        }

        isTouching = false;
        if (textureView != null) {
            textureView.setDrawMagnifier(false);
        }
        if (activity != null) {
            activity.setCancelVisible(false);
        }
        invalidate();
    }

    @Override
    protected void onTouchUp(MotionEvent event) {
        invalidate();
    }

    /**
     * Clears each texture bitmap and stretches the mask's crop to fill it: with width 1000 and
     * offsetX 100, source x 100..900 (800 px) fills 0..1000. Does nothing until textureView.ready,
     * and any exception is swallowed, so a failure just skips that upload. commit goes unchanged
     * to setTextures.
     */
    public void updateEditState(boolean commit) {
        try {
            if (textureView != null && textureView.ready) {
                // Full alpha so the textures get the masks unchanged, since onDraw and
                // drawMagnifier leave this shared paint at 0x96.
                bitmapPaint.setAlpha(0xff);

                Rect srcRect = new Rect((int) textureView.offsetX, (int) textureView.offsetY,
                        (int) (bitmap1.getWidth() - textureView.offsetX), (int) (bitmap1.getHeight() - textureView.offsetY));
                Rect destRect = new Rect(0, 0, eraseBitmap1.getWidth(), eraseBitmap1.getHeight());

                if (bitmap1 != null && eraseBitmap1 != null && eraseCanvas1 != null) {
                    eraseBitmap1.eraseColor(Color.TRANSPARENT);
                    eraseCanvas1.drawBitmap(bitmap1, srcRect, destRect, bitmapPaint);
                }

                if (bitmap2 != null && eraseBitmap2 != null && eraseCanvas2 != null) {
                    eraseBitmap2.eraseColor(Color.TRANSPARENT);
                    eraseCanvas2.drawBitmap(bitmap2, srcRect, destRect, bitmapPaint);
                }

                if (bitmap3 != null && eraseBitmap3 != null && eraseCanvas3 != null) {
                    eraseBitmap3.eraseColor(Color.TRANSPARENT);
                    eraseCanvas3.drawBitmap(bitmap3, srcRect, destRect, bitmapPaint);
                }

                if (bitmap4 != null && eraseBitmap4 != null && eraseCanvas4 != null) {
                    eraseBitmap4.eraseColor(Color.TRANSPARENT);
                    eraseCanvas4.drawBitmap(bitmap4, srcRect, destRect, bitmapPaint);
                }


                textureView.setTextures(eraseBitmap1, eraseBitmap2, eraseBitmap3, eraseBitmap4, getParams(), commit);
            }

        } catch (Exception ignored) {
        }
    }

    /**
     * Runs through MainThreadExecutor. The restored stroke is drawn on top of the current masks,
     * which already hold every stroke before it. finishCallback is not called when there is
     * nothing to redo.
     */
    public void redo(FinishCallback finishCallback) {
        MainThreadExecutor.execute(() -> {
            if (!canRedo()) {
                return;
            }
            WidthPathBean pathBean = redoPaths.get(redoPaths.size() - 1);
            redoPaths.remove(redoPaths.size() - 1);
            undoPaths.add(pathBean);
            drawPath(pathBean);

            finishCallback.onFinish();
        });
    }

    /**
     * Moves the newest stroke to redoPaths, clears all four masks and replays every remaining
     * stroke in order, so the cost grows with history. finishCallback is skipped when nothing can
     * be undone or an exception occurs.
     */
    public void undo(FinishCallback finishCallback) {
        MainThreadExecutor.execute(() -> {
            try {
                if (!initMagnifier()) {
                    return;
                }
                redoPaths.add(undoPaths.get(undoPaths.size() - 1));
                undoPaths.remove(undoPaths.size() - 1);

                canvas1.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
                canvas2.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
                canvas3.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
                canvas4.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);

                for (WidthPathBean pathBean : undoPaths) {
                    drawPath(pathBean);
                }
                finishCallback.onFinish();
            } catch (Exception ignored) {
            }
        });
    }

    /**
     * Draws a stored stroke on the mask of its own skin mode, not the current one. Each [start,
     * end] pair becomes four floats for drawLines (3 segments give 12 floats); the stored radius
     * is the stroke width, the blur is half of it, and the add flag picks normal or DST_OUT
     * blending.
     */
    public void drawPath(WidthPathBean pathBean) {
        if (pathBean == null) {
            return;
        }
        getPaint(pathBean.getSkinMode()).setStrokeWidth(pathBean.radius);
        getPaint(pathBean.getSkinMode()).setMaskFilter(new BlurMaskFilter(pathBean.radius / 2, BlurMaskFilter.Blur.NORMAL));
        getPaint(pathBean.getSkinMode()).setXfermode(pathBean.isAddMode() ? addMode : eraseMode);
        float[] floats = new float[4 * pathBean.getPointList().size()];
        for (int i = 0; i < pathBean.getPointList().size(); i++) {
            floats[i * 4 + 0] = pathBean.getPointList().get(i).get(0).x;
            floats[i * 4 + 1] = pathBean.getPointList().get(i).get(0).y;
            floats[i * 4 + 2] = pathBean.getPointList().get(i).get(1).x;
            floats[i * 4 + 3] = pathBean.getPointList().get(i).get(1).y;
        }
        getCanvas(pathBean.getSkinMode()).drawLines(floats, getPaint(pathBean.getSkinMode()));
    }

    /**
     * Each mode shares its group with its eraser mode; getCanvas uses the same grouping, so a
     * paint always draws onto its own mask.
     */
    public Paint getPaint(int mode) {
        if (activity.isBrightenMode(mode) || activity.isBrightenEraserMode(mode)) {
            return basePaint;
        } else if (activity.isDetailMode(mode) || activity.isDetailEraserMode(mode)) {
            return secondPaint;
        }
        else if (activity.isWhitenMode(mode) || activity.isWhitenEraserMode(mode)) {
            return thirdPaint;
        }
        return fourthPaint;
    }

    public Canvas getCanvas(int mode) {
        if (activity.isBrightenMode(mode) || activity.isBrightenEraserMode(mode)) {
            return canvas1;
        } else if (activity.isDetailMode(mode) || activity.isDetailEraserMode(mode)) {
            return canvas2;
        }
        else if (activity.isWhitenMode(mode) || activity.isWhitenEraserMode(mode)) {
            return canvas3;
        }
        return canvas4;
    }

    /**
     * Brush outline at 1.2 times the current radius inside the magnifier box; its centre moves by
     * offsetX / 1.2 * scale from the box centre and is clamped to 0..mgWidth horizontally.
     */
    private void drawMagnifier(Canvas canvas) {
        if (isTouching) {
            bitmapPaint.setAlpha(0x96);
            int mgWidth = BaseTextureView.defaultMagnifierWidth;
            int mgHeight = BaseTextureView.defaultMagnifierHeight;

            float centerX;
            float centerY;
            float circleRadius;

            // while the finger is over the top-left magnifier, it is drawn at the bottom instead
            if (touchX < mgWidth && touchY < mgHeight) {
                centerX = Math.max(Math.min(offsetX / 1.2f * textureView.scale + mgWidth / 2f, mgWidth), 0);
                centerY = Math.max(Math.min(getHeight() - mgHeight / 2f + offsetY / 1.2f * textureView.scale, getHeight()), getHeight() - mgWidth);
                circleRadius = 1.2f * getCurrentRadius();
                canvas.drawCircle(centerX, centerY, circleRadius, bitmapPaint);
            } else {
                centerX = Math.max(Math.min(offsetX / 1.2f * textureView.scale + mgWidth / 2f, mgWidth), 0);
                centerY = Math.max(Math.min(offsetY / 1.2f * textureView.scale + mgHeight / 2f, mgHeight), 0);
                circleRadius = 1.2f * getCurrentRadius();
                canvas.drawCircle(centerX, centerY, circleRadius, bitmapPaint);
            }

        }
    }

    @Override
    protected boolean onTouchReset(MotionEvent event) {
        super.onTouchReset(event);

        isTouching = false;
        if (textureView != null) {
            textureView.setDrawMagnifier(false);
        }
        if (activity != null) {
            activity.setCancelVisible(false);
        }

        invalidate();

        return true;
    }

    public interface FinishCallback {
        void onFinish();
    }

    /**
     * Only committed strokes count; strokes sitting in redoPaths do not.
     */
    public boolean isModeUsed(int skinMode) {
        for (WidthPathBean pathBean : undoPaths) {
            if (skinMode == pathBean.getSkinMode()) {
                return true;
            }
        }
        return false;
    }
}
