/*
 * Turns one-finger drags into soft brush strokes on four view-sized layer bitmaps, one per paint
 * mode (skin, makeup, glitter1, everything else), and feeds cropped copies of those layers to
 * SkinTextureView as masks. Each accepted move is converted from screen to layer coordinates,
 * drawn at once and recorded as a point pair in currentPath. On release the stroke is committed to
 * strokes after 100 ms. Undo clears every layer and replays the remaining strokes, while redo
 * draws one stroke back on top. setup must run once the view has its size, and setProtectPath can
 * keep paint strokes outside a region.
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
import android.graphics.Region;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.welnolix.perfectme.activity.gledit.GLSkinActivity;
import com.welnolix.perfectme.bean.WidthPathBean;
import com.welnolix.perfectme.data.GlitterRepository;
import com.welnolix.perfectme.util.BitmapUtils;
import com.welnolix.perfectme.util.VectorMath;
import app.util6.ThreadUtil;
import com.welnolix.perfectme.view.texture.SkinTextureView;

import java.util.ArrayList;
import java.util.List;

public class GLSkinTouchView extends GLBaseTouchView {
    /**
     * Committed strokes in drawing order; undo and redo treat the end of the list as the top of
     * the stack, and replay draws them front to back.
     */
    public List<WidthPathBean> strokes = new ArrayList<>(); //保存的橡皮和笔涂抹的线路
    /**
     * Strokes taken back by undo, with the last one redone first; commitStroke empties it so redo
     * never reapplies a stroke over newer ones.
     */
    public List<WidthPathBean> undoneStrokes = new ArrayList<>();
    /**
     * The four brush paints: paintFor picks basePaint for skin modes, makeupPaint for makeup
     * modes, colorPaint for glitter1 and pickerPaint for every other mode.
     */
    public Paint basePaint;
    public Paint makeupPaint;
    public Paint colorPaint;
    public Paint pickerPaint;
    // Inverse of the protect path, used to keep strokes outside the protected area
    private Path clipPath = new Path();
    /**
     * Plain white paint reused for copying layers into masks and for the on-screen preview and
     * brush circle, so each use sets its own alpha first.
     */
    public Paint bitmapPaint3;
    /**
     * Hit-test form of protectPath in view pixels, built in setProtectPath and checked once per
     * touch in onTouchStart.
     */
    private Region protectRegion;
    private Path protectPath;

    //bitmap
    private GLSkinActivity activity;
    /**
     * View-sized layers: canvasFor sends skin strokes to skinBitmap, makeup to fillBitmap,
     * glitter1 to lineBitmap and other modes to mixBitmap.
     */
    private Bitmap skinBitmap;
    /**
     * Mask bitmaps sized in setup from the picture size and handed to the texture view by
     * refreshMask; each receives the picture area cropped out of one layer.
     */
    private Bitmap maskBitmap;
    private Bitmap fillBitmap;
    private Bitmap fillMaskBitmap;
    private Bitmap lineBitmap;
    private Bitmap lineMaskBitmap;
    private Bitmap mixBitmap;
    private Bitmap mixMaskBitmap;
    /**
     * addMode stays null, so paint strokes use the default source-over blend, while eraseMode
     * (DST_OUT) clears layer pixels under the stroke; configurePaint compares against both by
     * reference to tell the cases apart.
     */
    private PorterDuffXfermode addMode;
    private PorterDuffXfermode eraseMode;
    /**
     * Moves shorter than this many view pixels are dropped without advancing lastPoint, so small
     * jitters add up until they span 8 px and then draw as one segment.
     */
    private int minMoveDistance = 8;
    private Canvas lineCanvas;
    private Canvas mixCanvas;
    private Canvas fillCanvas;
    private Canvas skinCanvas;
    private Canvas maskCanvas;
    private Canvas fillMaskCanvas;
    private Canvas lineMaskCanvas;
    private Canvas mixMaskCanvas;
    /**
     * Stroke being drawn; created by the first accepted segment of a touch and set back to null by
     * commitStroke.
     */
    private WidthPathBean currentPath;
    public boolean showCircle;
    // Brush size in view pixels, and the same size in picture pixels at the current zoom
    private float brushRadius;
    private float scaledBrushRadius;
    /**
     * Set as soon as a move reaches the drawing step; onTouchRelease schedules a commit only when
     * it is set.
     */
    private boolean pendingDraw;
    public int mode;

    private SkinTextureView textureView;
    /**
     * onDraw shows the layer preview only on a pass where this is true, and clears it as it does
     * so.
     */
    public boolean needsRedraw;
    /**
     * Width and height of the picture area: the view size less textureView's offset on both sides,
     * updated on each focus gain.
     */
    private float viewWidth; // 图片实际大小
    private float viewHeight;

    public GLSkinTouchView(@NonNull Context context) {
        super(context);
    }

    public GLSkinTouchView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public GLSkinTouchView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Builds paints, layers and masks from the current view size, so it only works after layout;
     * onWindowFocusChanged calls it again while skinCanvas is still null. Any exception ends setup
     * silently with the later fields unset.
     */
    public void setup(GLSkinActivity activity, SkinTextureView textureView) {
        try {
            this.textureView = textureView;
            this.activity = activity;

            setWillNotDraw(false); // 如果子View重写了ondraw，它必须关闭

            basePaint = new Paint();
            basePaint.setColor(getResources().getColor(2131099802));
            basePaint.setStrokeCap(Paint.Cap.ROUND);//圆角
            basePaint.setAntiAlias(true);

            skinBitmap = Bitmap.createBitmap(getWidth(), getHeight(), Bitmap.Config.ARGB_8888);
            mixBitmap = Bitmap.createBitmap(getWidth(), getHeight(), Bitmap.Config.ARGB_8888);
            fillBitmap = Bitmap.createBitmap(getWidth(), getHeight(), Bitmap.Config.ARGB_8888);

            lineBitmap = Bitmap.createBitmap(getWidth(), getHeight(), Bitmap.Config.ARGB_8888);

            skinCanvas = new Canvas(skinBitmap);
            lineCanvas = new Canvas(lineBitmap);
            mixCanvas = new Canvas(mixBitmap);
            fillCanvas = new Canvas(fillBitmap);

            addMode = null;
            eraseMode = new PorterDuffXfermode(PorterDuff.Mode.DST_OUT);
            lastPoint = new PointF();

            // Masks start at the picture's pixel size and go through scaleToFitSafe against the
            // view size; the three copies below take the resulting size, so all four masks match.
            maskBitmap = Bitmap.createBitmap(textureView.imageWidth, textureView.imageHeight, Bitmap.Config.ARGB_8888);
            maskBitmap = BitmapUtils.scaleToFitSafe(maskBitmap, getWidth(), getHeight());

            lineMaskBitmap = maskBitmap.copy(Bitmap.Config.ARGB_8888, true);
            mixMaskBitmap = maskBitmap.copy(Bitmap.Config.ARGB_8888, true);
            fillMaskBitmap = maskBitmap.copy(Bitmap.Config.ARGB_8888, true);

            maskCanvas = new Canvas(maskBitmap);
            lineMaskCanvas = new Canvas(lineMaskBitmap);
            mixMaskCanvas = new Canvas(mixMaskBitmap);
            fillMaskCanvas = new Canvas(fillMaskBitmap);


            // Copies of basePaint inherit its round cap and anti-aliasing.
            bitmapPaint3 = new Paint(basePaint);
            bitmapPaint3.setColor(Color.WHITE);
            pendingDraw = false;

            colorPaint = new Paint(basePaint);
            colorPaint.setStrokeCap(Paint.Cap.ROUND);
            colorPaint.setAntiAlias(true);
            // Glitter colours come from entry 3 of the glitter1 list with a '#' prepended; alpha
            // is set afterwards because setColor replaces alpha.
            colorPaint.setColor(Color.parseColor("#" + GlitterRepository.getInstance().getGlitter1().get(3).getColor()));
            colorPaint.setAlpha(100);

            pickerPaint = new Paint(basePaint);
            pickerPaint.setStrokeCap(Paint.Cap.ROUND);
            pickerPaint.setAntiAlias(true);
            pickerPaint.setColor(Color.parseColor("#" + GlitterRepository.getInstance().getGlitter1().get(3).getColor()));
            pickerPaint.setAlpha(100);
            // This blur uses whatever brushRadius holds at setup time; configurePaint replaces the
            // mask filter each time a segment or stroke is drawn.
            basePaint.setMaskFilter(new BlurMaskFilter(brushRadius / 2.0f, BlurMaskFilter.Blur.NORMAL));
            // makeupPaint copies basePaint here so it shares the blur, before the skin colour is
            // applied below.
            makeupPaint = new Paint(basePaint);
            // The check covers the skin list; both default colours are read from entry 12 and
            // parsed as stored, without an added '#'.
            if (GlitterRepository.getInstance().getSkinColors().size() > 0) {
                basePaint.setColor(Color.parseColor(GlitterRepository.getInstance().getSkinColors().get(12).getColor()));
                makeupPaint.setColor(Color.parseColor(GlitterRepository.getInstance().getMakeUpColors().get(12).getColor()));
            }

            invalidate();

        } catch (Exception e) {
        }

    }

    @Override
    public void recycleBitmap() {
        // Frees the eight layer and mask bitmaps after the base class's own cleanup.
        super.recycleBitmap();
        BitmapUtils.recycleBitmap(lineMaskBitmap);
        BitmapUtils.recycleBitmap(mixMaskBitmap);
        BitmapUtils.recycleBitmap(lineBitmap);
        BitmapUtils.recycleBitmap(mixBitmap);
        BitmapUtils.recycleBitmap(skinBitmap);
        BitmapUtils.recycleBitmap(maskBitmap);
        BitmapUtils.recycleBitmap(fillBitmap);
        BitmapUtils.recycleBitmap(fillMaskBitmap);

    }

    /**
     * Reports whether any committed stroke exists; undo uses it as its can-undo test.
     */
    public boolean initMagnifier() {
        return strokes.size() > 0;
    }

    /**
     * True when redo has something to reapply.
     */
    public boolean hasUndoneStrokes() {
        return !undoneStrokes.isEmpty();
    }

    private boolean inProtectArea;


    /**
     * Picture-area size computed in onWindowFocusChanged; 0 before the first focus gain.
     */
    public float getMHeight() {
        return viewHeight;
    }

    public float getMWidth() {
        return viewWidth;
    }

    /**
     * Stores one segment as [start, end]; drawStroke reads index 0 and 1 of each pair to rebuild
     * the line list.
     */
    private List<PointF> makePointPair(float sx, float sy, float ex, float ey) {
        List<PointF> points = new ArrayList<>();
        points.add(new PointF(sx, sy));
        points.add(new PointF(ex, ey));
        return points;

    }



    public float getRadius() {
        return brushRadius;
    }
    private TouchCallback touchCallback;

    /**
     * Move handler: with the capture view visible and a callback set, the position is only
     * forwarded. Otherwise paint-tool moves go to drawSegment and all others to
     * drawProtectedSegment, each starting from lastPoint.
     */
    @Override
    protected void updateTouchPosition(float x, float y) {
        super.updateTouchPosition(x, y);
        if (activity != null && activity.isCaptureVisible()) {
            if (touchCallback != null) {
                touchCallback.onDragMove(x, y);
                return;
            }
        }
        // Two-finger gestures never draw.
        if (twoFingerTouch)
            return;

        // Set before the distance check inside the draw methods, so a release after only
        // sub-threshold moves still leads to a commitStroke call, which then finds currentPath
        // null.
        pendingDraw = true;

        if (activity != null && activity.isPaintTool()) {
            drawSegment(lastPoint.x, lastPoint.y, x, y);
        } else {
            drawProtectedSegment(lastPoint.x, lastPoint.y, x, y);
        }

        invalidate();
        if (touchCallback != null) {
            touchCallback.onChanged();
        }
    }
    /**
     * Rebuilds all four masks from the layers, but only while textureView.needsRedraw is set. Each
     * crop removes offsetX/offsetY from both sides, leaving the picture area inside the view, and
     * stretches it to the mask size. Example: a 1080x1920 layer with offsetX 0 and offsetY 240
     * gives source rect (0,240)-(1080,1680), a 1080x1440 area. Exceptions are dropped and the
     * masks keep whatever was drawn so far.
     */
    public void refreshMask() {
        try {
            if (skinBitmap != null && textureView!=null && textureView.needsRedraw) {
                maskBitmap.eraseColor(Color.TRANSPARENT);
                // Full alpha so the masks carry the strokes' own alpha; onDraw leaves this paint
                // at 150.
                bitmapPaint3.setAlpha(255);
                maskCanvas.drawBitmap(skinBitmap,
                        new Rect((int) textureView.offsetX, (int) textureView.offsetY,
                                (int) (skinBitmap.getWidth() - textureView.offsetX),
                                (int) (skinBitmap.getHeight() - textureView.offsetY)),
                        new Rect(0, 0, maskBitmap.getWidth(), maskBitmap.getHeight()), bitmapPaint3);

                fillMaskBitmap.eraseColor(Color.TRANSPARENT);
                bitmapPaint3.setAlpha(255);
                fillMaskCanvas.drawBitmap(fillBitmap,
                        new Rect((int) textureView.offsetX, (int) textureView.offsetY,
                                (int) (fillBitmap.getWidth() - textureView.offsetX),
                                (int) (fillBitmap.getHeight() - textureView.offsetY)),
                        new Rect(0, 0, fillMaskBitmap.getWidth(), fillMaskBitmap.getHeight()), bitmapPaint3);

                lineMaskBitmap.eraseColor(Color.TRANSPARENT);
                // These crops use skinBitmap's size, which equals the line and mix layers' size
                // since setup creates all four layers at view size.
                lineMaskCanvas.drawBitmap(lineBitmap,
                        new Rect((int) textureView.offsetX, (int) textureView.offsetY,
                                (int) (skinBitmap.getWidth() - textureView.offsetX),
                                (int) (skinBitmap.getHeight() - textureView.offsetY)),
                        new Rect(0, 0, maskBitmap.getWidth(), maskBitmap.getHeight()), bitmapPaint3);

                mixMaskBitmap.eraseColor(Color.TRANSPARENT);
                mixMaskCanvas.drawBitmap(mixBitmap,
                        new Rect((int) textureView.offsetX, (int) textureView.offsetY,
                                (int) (skinBitmap.getWidth() - textureView.offsetX),
                                (int) (skinBitmap.getHeight() - textureView.offsetY)),
                        new Rect(0, 0, maskBitmap.getWidth(), maskBitmap.getHeight()), bitmapPaint3);
                // Hands over all four masks together with the base class's getParams result.
                textureView.setMaskTextures(maskBitmap, fillMaskBitmap, lineMaskBitmap, mixMaskBitmap, getParams());
            }
        } catch (Exception e) {
        }
    }


    /**
     * Shows a preview of the skin, glitter1 and other-mode layers at alpha 150 only on a pass
     * where needsRedraw is set; the makeup layer (fillBitmap) is not drawn here. The brush circle
     * and the base class's drawing follow on every pass.
     */
    @Override
    protected void onDraw(Canvas canvas) {
        if (skinBitmap!= null&&needsRedraw){
            needsRedraw=false;
            bitmapPaint3.setAlpha(150);
            // The centre follows the texture view's translation so the preview pans with it.
            float viewCenterW = getWidth() / 2f + textureView.getTranslationX();
            float viewCenterH = getHeight() / 2f + textureView.getTranslationY();

            // Worked example: layer width 1080, offsetX 0, translationX 0 and scale 2 give
            // viewCenterW 540 and dst from -540 to 1620, twice as wide around the centre;
            // getWidth()/2 is integer division before scaling.
            Rect src = new Rect((int) textureView.offsetX, (int) textureView.offsetY, (int) (skinBitmap.getWidth() - textureView.offsetX), (int) (skinBitmap.getHeight() - textureView.offsetY));
            // Centres the cropped bitmap on the view centre moved by the base view's translation,
            // with every edge scaled by textureView.scale so the overlay follows zoom and pan.
            Rect dst = new Rect((int) (viewCenterW - skinBitmap.getWidth() / 2 * textureView.scale + textureView.offsetX * textureView.scale),
                    (int) (viewCenterH - skinBitmap.getHeight() / 2 * textureView.scale + textureView.offsetY * textureView.scale),
                    (int) (viewCenterW + skinBitmap.getWidth() / 2 * textureView.scale - textureView.offsetX * textureView.scale),
                    (int) (viewCenterH + skinBitmap.getHeight() / 2 * textureView.scale - textureView.offsetY * textureView.scale));
            // 与相框尺寸一致
            canvas.drawBitmap(skinBitmap, src, dst, bitmapPaint3);

            // Same source and target rects as above, recomputed for the glitter1 layer.
            Rect src2 = new Rect((int) textureView.offsetX, (int) textureView.offsetY, (int) (skinBitmap.getWidth() - textureView.offsetX), (int) (skinBitmap.getHeight() - textureView.offsetY));
            Rect dst2 = new Rect((int) (viewCenterW - skinBitmap.getWidth() / 2 * textureView.scale + textureView.offsetX * textureView.scale),
                    (int) (viewCenterH - skinBitmap.getHeight() / 2 * textureView.scale + textureView.offsetY * textureView.scale),
                    (int) (viewCenterW + skinBitmap.getWidth() / 2 * textureView.scale - textureView.offsetX * textureView.scale),
                    (int) (viewCenterH + skinBitmap.getHeight() / 2 * textureView.scale - textureView.offsetY * textureView.scale));
            // 与相框尺寸一致
            canvas.drawBitmap(lineBitmap, src2, dst2, bitmapPaint3);

            Rect src3 = new Rect((int) textureView.offsetX, (int) textureView.offsetY, (int) (skinBitmap.getWidth() - textureView.offsetX), (int) (skinBitmap.getHeight() - textureView.offsetY));
            Rect dst3 = new Rect((int) (viewCenterW - skinBitmap.getWidth() / 2 * textureView.scale + textureView.offsetX * textureView.scale),
                    (int) (viewCenterH - skinBitmap.getHeight() / 2 * textureView.scale + textureView.offsetY * textureView.scale),
                    (int) (viewCenterW + skinBitmap.getWidth() / 2 * textureView.scale - textureView.offsetX * textureView.scale),
                    (int) (viewCenterH + skinBitmap.getHeight() / 2 * textureView.scale - textureView.offsetY * textureView.scale));
            // 与相框尺寸一致
            canvas.drawBitmap(mixBitmap, src3, dst3, bitmapPaint3);
                // Schedules another pass in 300 ms; that pass draws the layers again only if
                // needsRedraw has been set in between.
                postDelayed(this::invalidate, 300);
        }
        if (showCircle) {
            bitmapPaint3.setAlpha(150);
            // Brush outline at the view centre; the radius brushRadius/2 means brushRadius is used
            // as a diameter.
            canvas.drawCircle(getWidth() / 2f, getHeight() / 2f, brushRadius / 2.0f, bitmapPaint3);
        }

        super.onDraw(canvas);
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // Retries setup only after an earlier setup call stored activity but never created
        // skinCanvas.
        if (hasFocus && skinCanvas == null && activity != null) {
            setup(activity,textureView);
        }
        if (hasFocus) {
            // Example: a view 1920 high with offsetY 240 gives a picture height of 1440.
            viewWidth = getWidth() - textureView.offsetX * 2;
            viewHeight = getHeight() - textureView.offsetY * 2;
        }
    }


    public void setMotionEventCallback(TouchCallback touchCallback) {
        this.touchCallback = touchCallback;
    }

    /**
     * Stored in view pixels; each segment divides it by textureView.scale, and invalidate redraws
     * the brush circle at the new size.
     */
    public void setRadius(int radius) {
        brushRadius = radius;
        invalidate();
    }

    /**
     * Layers keep no per-stroke history, so undo moves the last stroke to undoneStrokes, clears
     * all four layers and replays the rest in order; strokes A, B, C leave A and B drawn and C
     * ready to redo. finishCallback fires from inside the ThreadUtil task, also when there is
     * nothing to undo; masks are not refreshed here.
     */
    public void undo(FinishCallback finishCallback) {
        ThreadUtil.execute(() -> {
            try {
                if (!initMagnifier()) {
                    finishCallback.onFinish();
                    return;
                }

                undoneStrokes.add(strokes.get(strokes.size() - 1));
                strokes.remove(strokes.size() - 1);

                //skin
                skinCanvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
                lineCanvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
                mixCanvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
                fillCanvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);


                // Replay order matters: erase strokes only remove what earlier strokes drew.
                for (WidthPathBean strokes : strokes) {
                    drawStroke(strokes);
                }

                finishCallback.onFinish();
            } catch (Exception e) {
            }


        });
    }

    /**
     * Always claims the gesture and tells the callback a drag was cancelled.
     */
    @Override
    protected boolean onTouchDown(MotionEvent event) {
        if (touchCallback != null) {
            touchCallback.onChanged();
            touchCallback.onDragCancel();
        }
        return true;
    }

    /**
     * A pending stroke is committed 100 ms after release, through postDelayed on the view's
     * handler.
     */
    @Override
    protected void onTouchRelease(float x, float y) {//松手的时候
        super.onTouchRelease(x, y);
        // Captured now because inProtectArea is reset below, before the delayed commit runs; a
        // stroke begun outside the protected area is saved as protected, so replay clips it.
        boolean isProtect = !inProtectArea;
        if (pendingDraw && skinBitmap != null) {
            postDelayed(() -> {
                pendingDraw = false;
                commitStroke(isProtect);
            }, 100);
            isDragging = false;
        }
        inProtectArea = false;
        invalidate();
        if (touchCallback != null) {
            touchCallback.onChanged();
            touchCallback.onDragStart();
        }
    }

    @Override
    protected void onTouchUp(MotionEvent event) {
        invalidate();
        if (touchCallback != null) {
            touchCallback.onChanged();
        }
    }

    @Override
    protected void onTouchEnd() {
        super.onTouchEnd();
        if (touchCallback != null) {
            touchCallback.onStrokeStart();
        }
    }

    @Override
    protected boolean onTouchReset(MotionEvent event) {
        super.onTouchReset(event);
        invalidate();
        if (touchCallback != null) {
            touchCallback.onChanged();
            touchCallback.onStrokeEnd();
        }
        return true;
    }

    /**
     * Records the start point and tests, once per touch, whether it falls inside the protected
     * area; that answer then holds for the whole stroke.
     */
    @Override
    protected boolean onTouchStart(float x, float y) {
        super.onTouchStart(x, y);
        // In capture mode only the touch position is passed to the callback
        if (activity != null && activity.isCaptureVisible()) {
            if (touchCallback != null) {
                touchCallback.onDragMove(x, y);
                return true;
            }
        }

        downPoint.set(x, y);
        lastPoint.set(x, y);
        isDragging = false;

        if (protectRegion != null) {
            // Screen to layer coordinates, undoing the texture view's position and scale about the
            // layer centre. Example: layer width 1080, getX 0, scale 2 and touch x 740 give
            // (740-540)/2+540 = 640.
            float cx = (x - skinBitmap.getWidth() / 2.0f - textureView.getX()) / textureView.scale + skinBitmap.getWidth() / 2.0f; //getWidth/height是触摸屏的宽高
            float cy = (y - skinBitmap.getHeight() / 2.0f - textureView.getY()) / textureView.scale + skinBitmap.getHeight() / 2.0f;  //textureView.getX is not ofset
            inProtectArea = protectRegion.contains((int) cx, (int) cy);
        }

        // Brings the masks up to date before the first segment.
        refreshMask();
        invalidate();

        if (touchCallback != null) {
            touchCallback.onChanged();
        }

        return true;
    }

    /**
     * Erase stroke segment, drawn without the protected-area clip.
     */
    public void drawProtectedSegment(float lastCorodX1, float lastCorodY1, float corodX, float corod) {

        // The segment starts at the point returned by computeDragOffset rather than at the passed
        // previous point; a null result skips the move.
        final float[] offset = computeDragOffset(lastCorodX1, lastCorodY1, corodX, corod);
        if (offset == null || skinBitmap == null || activity == null)
            return;
        double moveDistance = VectorMath.distance(
                new float[]{lastCorodX1, lastCorodY1},
                new float[]{corodX, corod}
        );
        if (moveDistance < minMoveDistance) {
            return;
        }

        // lastPoint advances only for moves that pass the threshold.
        lastPoint.set(corodX, corod);

        float startCorodX = offset[0];
        float startCorodY = offset[1];
        startCorodX = (startCorodX - (skinBitmap.getWidth()) / 2.0f - textureView.getX()) / textureView.scale + skinBitmap.getWidth() / 2.0f;
        startCorodY = (startCorodY - (skinBitmap.getHeight()) / 2.0f - textureView.getY()) / textureView.scale + skinBitmap.getHeight() / 2.0f;
        corodX = (corodX - (skinBitmap.getWidth()) / 2.0f - textureView.getX()) / textureView.scale + skinBitmap.getWidth() / 2.0f;
        corod = (corod - (skinBitmap.getHeight()) / 2.0f - textureView.getY()) / textureView.scale + skinBitmap.getHeight() / 2.0f;
        // Width in layer pixels: at scale 2 a 40 px brush becomes 20, which shows as 40 on screen
        // again.
        scaledBrushRadius = brushRadius / textureView.scale;
        if (currentPath == null) {
            Path mPath = new Path();
            // false marks an erase stroke, so replay uses eraseMode.
            currentPath = new WidthPathBean(mPath, colorFor(activity.currentMode), scaledBrushRadius, false, activity.currentMode, new ArrayList());
            mPath.moveTo(startCorodX, startCorodY);
        }
        currentPath.path.lineTo(corodX, corod);

        // DST_OUT on the current mode's layer clears pixels on that layer only.
        configurePaint(paintFor(activity.currentMode), colorFor(activity.currentMode), scaledBrushRadius, eraseMode, activity.currentMode);

        currentPath.getPointList().add(makePointPair(startCorodX, startCorodY, corodX, corod));
        Canvas canvas = canvasFor(activity.currentMode);
        canvas.drawLine(startCorodX, startCorodY, corodX, corod, paintFor(activity.currentMode));

        // Masks are rebuilt after each segment whenever the texture view has needsRedraw set.
        refreshMask();

    }

    /**
     * Paint stroke segment; clipped to outside the protected area unless the touch started inside it.
     */
    public void drawSegment(float lastCorodX1, float lastCorodY1, float corodX, float corod) {
        final float[] offset = computeDragOffset(lastCorodX1, lastCorodY1, corodX, corod);
        if (offset == null || skinBitmap == null || activity == null)
            return;
        double moveDistance = VectorMath.distance(
                new float[]{lastCorodX1, lastCorodY1},
                new float[]{corodX, corod}
        );
        if (moveDistance < minMoveDistance) {
            return;
        }
        lastPoint.set(corodX, corod);

        // Paint segments start at the previous point passed in; computeDragOffset only decides
        // whether the move is handled.
        float startCorodX = lastCorodX1;
        float startCorodY = lastCorodY1;
        startCorodX = (startCorodX - (skinBitmap.getWidth()) / 2.0f - textureView.getX()) / textureView.scale + skinBitmap.getWidth() / 2.0f;
        startCorodY = (startCorodY - (skinBitmap.getHeight()) / 2.0f - textureView.getY()) / textureView.scale + skinBitmap.getHeight() / 2.0f;
        corodX = (corodX - (skinBitmap.getWidth()) / 2.0f - textureView.getX()) / textureView.scale + skinBitmap.getWidth() / 2.0f;
        corod = (corod - (skinBitmap.getHeight()) / 2.0f - textureView.getY()) / textureView.scale + skinBitmap.getHeight() / 2.0f;
        scaledBrushRadius = brushRadius / textureView.scale;
        if (currentPath == null) {
            Path mPath = new Path();
            // true marks a paint stroke, replayed with addMode.
            currentPath = new WidthPathBean(mPath, colorFor(activity.currentMode), scaledBrushRadius, true, activity.currentMode, new ArrayList());
            mPath.moveTo(startCorodX, startCorodY);
        }
        currentPath.path.lineTo(corodX, corod);
        currentPath.getPointList().add(makePointPair(startCorodX, startCorodY, corodX, corod));

        // addMode is null, so the default source-over blend paints onto the layer.
        configurePaint(paintFor(activity.currentMode), colorFor(activity.currentMode), scaledBrushRadius, addMode, activity.currentMode);

        //区域保护
        boolean clipOutside = protectPath != null && !inProtectArea;
        Canvas canvas = canvasFor(activity.currentMode);

        // A touch that began outside the protected area is clipped to the inverse of protectPath,
        // so paint cannot reach the protected area; one that began inside paints freely.
        // save/restore keeps the clip off later draws on this shared canvas.
        if (clipOutside) {
            clipPath.reset();
            clipPath.addPath(protectPath);
            clipPath.setFillType(Path.FillType.INVERSE_WINDING);
            canvas.save();
            canvas.clipPath(clipPath);
        }

        canvas.drawLine(startCorodX, startCorodY, corodX, corod, paintFor(activity.currentMode));

        if (clipOutside)
            canvas.restore();

        refreshMask();
    }

    /**
     * Paint used for the given mode.
     */
    public Paint paintFor(int currentMode) {
        // Checks run skin, makeup, glitter1 in that order, with pickerPaint for the rest;
        // canvasFor and colorFor use the same order so paint, layer and colour agree.
        return activity.isSkinMode(currentMode) ? basePaint : activity.isMakeupMode(currentMode) ? makeupPaint : activity.isGlitter1Mode(currentMode) ? colorPaint : pickerPaint;
    }

    /**
     * Canvas that strokes of the given mode are drawn on.
     */
    public Canvas canvasFor(int currentMode) {
        return activity.isSkinMode(currentMode) ? skinCanvas : activity.isMakeupMode(currentMode) ? fillCanvas : activity.isGlitter1Mode(currentMode) ? lineCanvas : mixCanvas;
    }

    /**
     * 画笔配置
     */
    public void configurePaint(Paint paint, int color, float strokeWidth, PorterDuffXfermode xfermode, int currentMode) {
        // Glitter modes halve strokeWidth, others use it as is, and blur is half the width.
        // Example with 40: skin paints at width 40, blur 20, alpha 70; a glitter1 paint stroke
        // gets width 20, alpha 100 and a colorPaint blur of 20; glitter erase narrows to 16.
        paint.setStrokeWidth(activity.isGlitter1Mode(currentMode) || activity.isGlitter2Mode(currentMode) ? strokeWidth / 2 : strokeWidth / 1);
        paint.setMaskFilter(new BlurMaskFilter(paint.getStrokeWidth() / 2.0f, BlurMaskFilter.Blur.NORMAL));
        // Colour goes before alpha, since setColor replaces the alpha channel.
        paint.setColor(color);
        paint.setXfermode(xfermode);
        paint.setStyle(Paint.Style.STROKE);
        paint.setAlpha(activity.isGlitter1Mode(currentMode) && xfermode == addMode ? 100 : 70);
        if (activity.isGlitter1Mode(currentMode)) {
            paint.setStrokeWidth(xfermode == eraseMode ? strokeWidth / 2.5f : strokeWidth / 2);
            colorPaint.setMaskFilter(new BlurMaskFilter(strokeWidth / 2, BlurMaskFilter.Blur.NORMAL));
        }

        if (activity.isGlitter2Mode(currentMode)) {
            paint.setStrokeWidth(xfermode == eraseMode ? strokeWidth / 2.5f : strokeWidth / 2);
            pickerPaint.setMaskFilter(new BlurMaskFilter(strokeWidth / 2, BlurMaskFilter.Blur.NORMAL));
        }

        if (activity.isMakeupMode(currentMode)) {
            // Makeup alpha is 100 for the MAKE_UP_PAINT mode and 8 for any other makeup mode, set
            // on makeupPaint itself.
            makeupPaint.setAlpha(GLSkinActivity.PaintMode.MAKE_UP_PAINT.ordinal() == currentMode ? 100 : 8);
        }
    }

    /**
     * Redraws one saved stroke with its own colour, width, blend and mode; radius is already in
     * layer pixels, so zoom at replay time has no effect. Each pair becomes four floats for
     * drawLines, so 3 pairs give 12 floats, and the protect flag stored at commit decides the
     * inverse clip.
     */
    public void drawStroke(WidthPathBean strokes) {
        if (strokes == null) {
            return;
        }

        Paint tmpPaint = paintFor(strokes.getSkinMode());
        configurePaint(tmpPaint, strokes.getColor(), strokes.radius, strokes.isAddMode() ? addMode : eraseMode, strokes.getSkinMode());

        float[] pts = new float[(strokes.getPointList().size() * 4)];
        for (int i = 0; i < strokes.getPointList().size(); i++) {
            pts[i * 4] = strokes.getPointList().get(i).get(0).x;
            pts[i * 4 + 1] = strokes.getPointList().get(i).get(0).y;
            pts[i * 4 + 2] = strokes.getPointList().get(i).get(1).x;
            pts[i * 4 + 3] = strokes.getPointList().get(i).get(1).y;
        }
        boolean clipOutside = strokes.isProtect() && protectPath != null;
        Canvas canvas = canvasFor(strokes.getSkinMode());

        if (clipOutside) { //保护区域
            clipPath.reset();
            clipPath.addPath(protectPath);
            clipPath.setFillType(Path.FillType.INVERSE_WINDING);
            canvas.save();
            canvas.clipPath(clipPath);
        }
        canvas.drawLines(pts, paintFor(strokes.getSkinMode()));
        if (clipOutside) {
            canvas.restore();
        }
    }

    /**
     * Saves the finished stroke with a copied path, the colour and mode current at commit time,
     * and the protect flag from the release. When a makeup or skin colour is chosen, one source
     * flag is set from the activity's picker state. A new stroke empties undoneStrokes, and
     * activity.refreshState runs even when there was no stroke.
     */
    public void commitStroke(boolean isProtect) {
        if (currentPath != null) {
            WidthPathBean widthPathBean = new WidthPathBean(new Path(currentPath.path), colorFor(activity.currentMode), currentPath.radius, currentPath.addMode, activity.currentMode, currentPath.getPointList());
            widthPathBean.setProtect(isProtect);
            if (activity.isMakeupColorChosen()) {
                //颜色选取类型的分类
                if (activity.makeupPickerUsed) {
                    widthPathBean.makePaletteColor = true;
                } else {
                    widthPathBean.makePickerColor = true;
                }
            } else if (activity.isSkinColorChosen()) {
                if (activity.skinPickerUsed) {
                    widthPathBean.skinPaletteColor = true;
                } else {
                    widthPathBean.skinPickerColor = true;
                }
            }
            strokes.add(widthPathBean);
            currentPath = null;
            undoneStrokes.clear();
        }
        activity.refreshState();
    }

    /**
     * Reapplies the most recently undone stroke by drawing it on top without clearing; since new
     * commits empty undoneStrokes, the layers then match the state before that undo. The callback
     * runs inside the ThreadUtil task.
     */
    public void redo(FinishCallback redoFinishCallback) {
        ThreadUtil.execute(() -> {
            if (!hasUndoneStrokes()) {
                redoFinishCallback.onFinish();
                return;
            }

            WidthPathBean redoStrokes = undoneStrokes.get(undoneStrokes.size() - 1);
            undoneStrokes.remove(undoneStrokes.size() - 1);
            strokes.add(redoStrokes);
            drawStroke(redoStrokes);
            redoFinishCallback.onFinish();
        });
    }

    /**
     * Current colour of the paint for the mode, using the same check order as paintFor.
     */
    public int colorFor(int currentMode) {
        return activity.isSkinMode(currentMode) ?
                basePaint.getColor() :
                activity.isMakeupMode(currentMode) ?
                        makeupPaint.getColor() :
                        activity.isGlitter1Mode(currentMode) ?
                                colorPaint.getColor() : pickerPaint.getColor();

    }

    /**
     * Maps a path given in image pixels into view pixels by fitting the whole image inside the
     * view, centred, with its aspect kept. Example: view 1080x1920 (0.5625) and image 3000x4000
     * (0.75) give s1 < s2, so the width fills, newH is 1440, the scale is 0.36 both ways and dy is
     * 240. The caller's Path is transformed in place and kept, and protectRegion is that path
     * clipped to the view bounds.
     */
    public void setProtectPath(Path protectPath, int imageWidth, int imageHeight) {
        float s1 = getWidth() * 1.0f / getHeight();
        float s2 = imageWidth * 1.0f / imageHeight;

        float newW = 0;
        float newH = 0;
        if (s1 < s2) {
            newW = getWidth();
            newH = newW / s2;
        } else {
            newH = getHeight();
            newW = newH * s2;
        }

        float ratio1 = newW * 1.0f / imageWidth;
        float ratio2 = newH * 1.0f / imageHeight;

        Matrix matrix = new Matrix();
        matrix.postScale(ratio1, ratio2);

        float dx = (getWidth() - newW) / 2;
        float dy = (getHeight() - newH) / 2;
        matrix.postTranslate(dx, dy);
        this.protectPath = protectPath;
        protectPath.transform(matrix);

        protectRegion = new Region(0, 0, getWidth(), getHeight());
        Region region = new Region();
        region.setPath(protectPath, protectRegion);
        this.protectRegion = region;
    }

    /**
     * Looks only at committed strokes; undone ones do not count.
     */
    public boolean hasSkinMode(int mode) {
        for (WidthPathBean stroke : strokes) {
            if (mode == stroke.getSkinMode()) {
                return true;
            }
        }
        return false;
    }

    /**
     * Called when undo or redo finishes, from inside the ThreadUtil task.
     */
    public interface FinishCallback {
        void onFinish();
    }

    /**
     * Events sent by the touch hooks: onDragCancel on touch down, onDragStart on release,
     * onStrokeStart on touch end, onStrokeEnd on reset, onDragMove with positions while the
     * capture view is visible, and onChanged after most of them.
     */
    public interface TouchCallback {
        void onDragStart();

        void onDragMove(float x, float y);

        void onDragCancel();

        void onStrokeStart();

        void onStrokeEnd();

        void onChanged();
    }
}
