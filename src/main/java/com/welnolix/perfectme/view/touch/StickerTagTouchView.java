/*
 * Touch overlay that edits one selected sticker mesh (selectedMesh) laid over the background mesh
 * held in meshView. A gesture runs through onTouchDown, onTouchMove and onTouchEnd: the down event
 * records a touchAction (drag one vertex, move the sticker, rotate and scale from the bottom-right
 * handle, tap a corner icon, or pan the background), the moves apply it, and the end snapshots
 * offsets and vertices and notifies StickerCallBack and IconListener. In modes 3 and 4 a finger
 * paints erase or restore strokes of size radius and a magnifier preview is drawn. Two-finger
 * gestures go through startZoom, pinchZoom and applyZoom, which zoom the background with the
 * sticker following it, or transform only the sticker. The handler delays the return of the hidden
 * handles.
 */
package com.welnolix.perfectme.view.touch;

import app.sticker.DragTouchView;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BlurMaskFilter;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.AttributeSet;

import com.welnolix.perfectme.data.EditHistory;
import com.welnolix.perfectme.event.MagnifierEvent;
import com.welnolix.perfectme.util.BitmapUtil;
import com.welnolix.perfectme.view.mesh.StickerMeshView;

import app.media2.SkinResources;
import app.util7.DensityUtil;
import com.welnolix.perfectme.util.Vector2;
import org.greenrobot.eventbus.EventBus;

import java.util.ArrayList;
import java.util.Iterator;

public class StickerTagTouchView extends DragTouchView {
    public final int maxDelay = 1000;
    /**
     * Every sticker in this list gets the brush scale in applyGradientToAll and commits its
     * pending stroke when a brush gesture ends; when the list is empty, only selectedMesh commits.
     */
    public ArrayList<StickerMeshView> meshList;
    /**
     * The sticker that all gestures, handles and the magnifier act on; while it is null a down
     * event only enables background dragging.
     */
    public StickerMeshView selectedMesh;
    public float meshStartX;
    public float meshStartY;
    public float dragStartX;
    public float dragStartY;
    /**
     * Gesture kind chosen on touch down: 1 drags one vertex, 2 moves the whole sticker, 6 rotates
     * and scales from the bottom-right handle, and -1 means none. onDraw also tests 3, 4 and 5 to
     * keep one icon visible while handles are hidden.
     */
    public int touchAction = -1;
    /**
     * Mode 1 shows the editable outline and icons, 2 shows only the center bitmap, 3 paints erase
     * strokes, 4 paints restore strokes, and 5 draws only the bottom-right icon.
     */
    public int mode;
    public boolean hoverMode;
    public boolean magnifying;
    /**
     * Brush size, used as the stroke width in rotateSelected and scaleSelected, as the basis of
     * the blur sigma, and as the base for the preview circles.
     */
    public float radius;
    public boolean paused;
    public float scaleFactor;
    public float gradient;
    public boolean gradientActive;
    public int maxCount;
    public int minCount;
    public boolean drawAndChoosing;
    /**
     * Set at every touch end so that the next onFitStep takes its coordinates as a new baseline
     * instead of jumping.
     */
    public boolean dragStarted;
    public StickerCallBack callBack;
    protected float startScale;
    protected boolean choosing;
    protected boolean touching;
    private float lastAngle;
    private float baseRotation;
    private float currentAngle;
    private float angleDelta;
    /**
     * Index into selectedMesh.verts of the vertex grabbed in mode 1, or -1; column is index % 3
     * and row is index / 3.
     */
    private int activeIndex = -1;
    /**
     * Reusable output point for computeTagPosition, so drawing icons does not allocate a point
     * each frame.
     */
    private PointF tmpPoint = new PointF();
    private PointF savedPoint = new PointF();
    private int ltResId;
    private int rtResId;
    private int lbResId;
    private int rbResId;
    private Bitmap ltBitmap, rtBitmap, lbBitmap;
    private Bitmap rbBitmap, centerBitmap;
    private IconListener iconListener;
    private boolean onSticker;
    private boolean hidden;
    private boolean cornersHidden;
    /**
     * Opacity for the sticker part of the magnifier; setAlpha and getAlpha read and write only
     * this field, so the view's own transparency is not changed through them.
     */
    private float alphaValue;
    /**
     * When true, handles and icons are drawn only for the vertex or icon tied to the current
     * gesture.
     */
    private boolean allViewsHidden;
    /**
     * Point of the last touch down, or the placement point in attachSticker; moves, rotation and
     * tap detection all measure against it.
     */
    private Vector2 downPoint;
    /**
     * Latest finger position, read by drawMagnifier to choose the area shown and where the preview
     * box goes.
     */
    private float touchX, touchY;
    private BlurMaskFilter blurFilter;
    private Matrix matrix;
    /**
     * Off-screen buffer, the size of the sticker, that drawMagnifier renders the sticker mesh
     * into; it is created lazily and recycled when the view detaches.
     */
    private Bitmap magnifierBitmap;
    private Canvas magnifierCanvas;
    private long touchDownTime;
    private float startRotation;
    /**
     * Runs on the main looper, so the delayed messages touch view state on the UI thread; every
     * touch down and touch end clears all pending messages.
     */
    private Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                // A message carrying Boolean true hides the handles and reposts itself every 25
                // ms, which keeps them hidden until the queue is cleared by the next touch event.
                case 4:
                    Object obj = msg.obj;
                    if ((obj instanceof Boolean) && ((Boolean) obj).booleanValue()) {
                        setHideAllView(true);
                        Message msgDown = handler.obtainMessage();
                        msgDown.what = 4;
                        msgDown.obj = true;
                        handler.sendMessageDelayed(msgDown, 25);
                    }
                    if (callBack != null) {
                        callBack.onModeChanged(2);
                    }
                    if (iconListener != null) {
                        iconListener.onStateChange(1);
                        return;
                    }
                    return;
                // Sent 1000 ms after a gesture with touchAction 4 ends, so that icon stays alone
                // on screen for a second before everything is shown again.
                case 1000:
                    touchAction = -1;
                    setHideAllView(false);
                    return;
                default:
                    return;
            }
        }
    };
    private int[] tagIndexes = {0, 2, 6, 8};
    private Paint paint;

    public StickerTagTouchView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // lbResId is left at 0, so no bottom-left icon is loaded until setLbBtnResId supplies one.
        mode = 1;
        ltResId = 2131231637;
        rtResId = 2131231352;
        rbResId = 2131231643;
        choosing = true;
        touching = false;
        hoverMode = false;
        alphaValue = 0.5f;
        // Initial brush size: 42 dp converted to pixels, divided by 2.5.
        radius = DensityUtil.dpToPx(42.0f) / 2.5f;
        scaleFactor = 1.0f;
        maxCount = 30;
        minCount = 30;
        drawAndChoosing = true;
        meshList = new ArrayList<>();
        gradient = 1.0f;
        matrix = new Matrix();
        paint = new Paint();
        paint.setColor(Color.parseColor("#5cb1fd"));
        paint.setDither(true);
        paint.setAntiAlias(true);
    }

    /**
     * Gets an icon position 70 px beyond a corner vertex, moving away from the middle vertex
     * (1,1). Example: middle (100,100) and vertex (100,160) give distance 60 and ratio 70/60, so
     * out.y = 160 + 60 * 70/60 = 230.
     */
    private void computeTagPosition(int col, int row, PointF out) {
        getMeshCenter(tmpPoint);
        float centerX = tmpPoint.x;
        float centerY = tmpPoint.y;
        Vector2 vertex = selectedMesh.getVertex(col, row);
        float distance = vertex.distance(centerX, centerY);
        float ratio = 70.0f / distance;
        out.set(vertex.x - (centerX - vertex.x) * ratio, vertex.y - (centerY - vertex.y) * ratio);
    }

    /**
     * Vertex (1,1) is the middle of the three-per-row grid that the vertex loops and the outline
     * use.
     */
    private void getMeshCenter(PointF out) {
        Vector2 centerVert = selectedMesh.getVertex(1, 1);
        out.set(centerVert.x, centerVert.y);
    }

    /**
     * Called on every draw. Each icon is reloaded only when its id is nonzero and the cached
     * bitmap is missing or recycled, which is how the id setters trigger a reload.
     */
    private void loadBitmaps() {
        Context context = getContext();
        if (ltResId != 0 && (ltBitmap == null || ltBitmap.isRecycled())) {
            ltBitmap = SkinResources.getInstance().getBitmap(context, ltResId);
        }
        if (rtResId != 0 && (rtBitmap == null || rtBitmap.isRecycled())) {
            rtBitmap = SkinResources.getInstance().getBitmap(context, rtResId);
        }
        if (lbResId != 0 && (lbBitmap == null || lbBitmap.isRecycled())) {
            lbBitmap = SkinResources.getInstance().getBitmap(context, lbResId);
        }
        if (rbResId != 0 && (rbBitmap == null || rbBitmap.isRecycled())) {
            rbBitmap = SkinResources.getInstance().getBitmap(context, rbResId);
        }
        if (centerBitmap == null || centerBitmap.isRecycled()) {
            centerBitmap = SkinResources.getInstance().getBitmap(context, 2131230817);
        }
    }

    /**
     * Saves the sticker's edit history before a drag starts, so the state from before the gesture
     * can be restored.
     */
    private void resetMeshState() {
        if (selectedMesh != null) {
            selectedMesh.saveHistory();
        }
    }

    /**
     * BlurMaskFilter rejects a radius that is not positive, so the sigma has a floor of 0.01.
     * Example: radius 20 and gradient 1 give 4.
     */
    private void updateBlurFilter() {
        blurFilter = new BlurMaskFilter(Math.max((radius / 5.0f) * gradient, 0.01f), BlurMaskFilter.Blur.NORMAL);
    }

    /**
     * Notifications sent to the host about selection, mode changes, taps and finished moves.
     */
    public interface StickerCallBack {
        void onStickerSelected(StickerMeshView stickerMeshView);

        void onModeChanged(int i);

        void onTap();

        void onMoved();

        void onStickerSet(StickerMeshView stickerMeshView);
    }

    /**
     * Notifications for the corner icons, handle visibility and the end of a sticker drag.
     */
    public interface IconListener {
        void onDelete();

        void onRightTopClick();

        void onStateChange(int i);

        void onTouchUp();
    }

    /**
     * Direction in degrees, from -180 to 180, of the vector from the second point to the first.
     * applyZoom subtracts the angle from startZoom from the current one to get the rotation.
     */
    public float angleBetween(float x1, float y1, float x2, float y2) {
        float dx = x1 - x2;
        float dy = y1 - y2;
        return (float) Math.toDegrees(Math.atan2(dy, dx));
    }

    /**
     * Selects a sticker without notifying the callback and sets its horizontal and vertical
     * weights.
     */
    public void setSticker(StickerMeshView sticker, float widthRatio, float heightRatio) {
        selectedMesh = sticker;
        sticker.setWeightX(widthRatio);
        sticker.setWeightY(heightRatio);
        invalidate();
    }

    /**
     * A tap is under 50 px of travel and under 300 ms between down and up; both limits are strict.
     */
    public boolean isTapGesture(Vector2 start, Vector2 end, long downTime, long upTime) {
        return start.distance(end) < 50.0f && upTime - downTime < 300;
    }

    /**
     * True for the brush modes 3 and 4, in which a pinch always zooms the background, even when
     * the finger started on the sticker.
     */
    public boolean isTransformMode() {
        return mode == 3 || mode == 4;
    }

    public void attachSticker(StickerMeshView sticker, float x, float y) {
        // x and y are fractions of the view size; x = 0.5 on a 1080 px wide view gives 540. The
        // point is clamped to meshView bounds, and the sticker moves only by that clamp
        // correction on top of its current offset.
        Vector2 fingerPos = new Vector2(x * getWidth(), y * getHeight());
        downPoint = fingerPos;
        float touchX = fingerPos.x;
        float touchY = fingerPos.y;
        if (!(sticker == null || sticker.verts == null || meshView == null || meshView.verts == null)) {
            meshStartX = sticker.offsetX;
            meshStartY = sticker.offsetY;
            touchY = Math.min(Math.max(touchY, meshView.verts[1]), meshView.verts[meshView.verts.length - 1]);
            touchX = Math.min(Math.max(touchX, meshView.verts[0]), meshView.verts[meshView.verts.length - 2]);
            sticker.translate((touchX - downPoint.x) + meshStartX, (touchY - downPoint.y) + meshStartY);
            // Stores the background scale and offset the placement was measured against, and
            // snapshots the initial offset and vertices.
            sticker.refScale = meshView.scale;
            sticker.refOffsetX = meshView.offsetX;
            sticker.refOffsetY = meshView.offsetY;
            sticker.initOffsetX = sticker.offsetX;
            sticker.initOffsetY = sticker.offsetY;
            sticker.initialVerts = sticker.verts.clone();
        }
        invalidate();
    }

    // Returns the sticker's vertices as they would be at the given offset and scale, leaving the sticker unchanged.
    public float[] transformMeshCopy(StickerMeshView sticker, float offsetX, float offsetY, float scale) {
        // A sticker without vertices cannot be transformed, so null is returned.
        if (sticker.verts == null) {
            return null;
        }
        float[] originalVerts = sticker.verts.clone();
        float originalOffsetX = sticker.offsetX;
        float originalOffsetY = sticker.offsetY;
        float originalScale = sticker.scale;
        // First moves the vertices so the offset lands on the requested offset, then
        // scales them about the view center by scale / sticker.scale. Example: current scale 1 and
        // requested 2 move a vertex 10 px right of center to 20 px right.
        float deltaX = offsetX - sticker.offsetX;
        float deltaY = offsetY - sticker.offsetY;
        sticker.offsetX = offsetX;
        sticker.offsetY = offsetY;
        for (int i = 0; i < sticker.vertexCount; i++) {
            sticker.verts[i * 2] = sticker.verts[i * 2] + deltaX;
            sticker.verts[(i * 2) + 1] = sticker.verts[(i * 2) + 1] + deltaY;
        }
        float scaleRatio = scale / sticker.scale;
        sticker.scale = scale;
        float anchorX = ((float) getWidth()) / 2.0f;
        float anchorY = ((float) getHeight()) / 2.0f;
        for (int i = 0; i < sticker.vertexCount; i++) {
            sticker.verts[i * 2] = ((sticker.verts[i * 2] - anchorX) * scaleRatio) + anchorX;
            sticker.verts[(i * 2) + 1] = ((sticker.verts[(i * 2) + 1] - anchorY) * scaleRatio) + anchorY;
        }
        // The transformed vertices are copied out before the original vertices, offset and scale
        // are put back.
        float[] result = sticker.verts.clone();
        sticker.verts = originalVerts.clone();
        sticker.offsetX = originalOffsetX;
        sticker.offsetY = originalOffsetY;
        sticker.scale = originalScale;
        return result;
    }

    /**
     * Moves the sticker by the focus point's travel from the zoom center, added to the offset
     * remembered at zoom start, then scales it by newScale / super.scale times the remembered
     * scale. Example: pinch distance 400 at start and 600 now, with remembered scale 1, gives 1.5.
     */
    public void applyTransform(float x, float y, float newScale, boolean withRotation) {
        selectedMesh.translate((x - super.centerX) + selectedMesh.lastOffsetX, (y - super.centerY) + selectedMesh.lastOffsetY);
        selectedMesh.scaleAround((newScale / super.scale) * selectedMesh.lastScale, super.centerX, super.centerY);
        selectedMesh.refScale = meshView.scale;
        selectedMesh.refOffsetX = meshView.offsetX;
        selectedMesh.refOffsetY = meshView.offsetY;
        selectedMesh.invalidate();
        if (withRotation) {
            // angleDelta is in degrees and is converted to radians before baseRotation, taken from
            // the sticker at the last touch end, is added. Example: 90 degrees adds about 1.5708.
            selectedMesh.rotate(((float) ((((double) angleDelta) * 3.141592653589793d) / 180.0d)) + baseRotation);
        }
    }

    /**
     * Sets the brush size directly and rebuilds the blur, because its sigma depends on radius.
     */
    public void setEraseProgress(float progress) {
        radius = progress;
        updateBlurFilter();
        invalidate();
    }

    public void setSelectedSticker(StickerMeshView sticker) {
        selectedMesh = sticker;
        if (callBack != null) {
            callBack.onStickerSet(sticker);
        }
        invalidate();
    }

    /**
     * setGradient also sets gradientActive, so the blurred brush preview circle is then drawn on
     * every frame.
     */
    public void applyGradientToAll(float gradient) {
        Iterator it = meshList.iterator();
        while (it.hasNext()) {
            ((StickerMeshView) it.next()).setBrushScale(gradient);
        }
        if (selectedMesh != null) {
            selectedMesh.setBrushScale(gradient);
        }
        setGradient(gradient);
    }

    /**
     * Returns the stored magnifier opacity, not the view's own alpha.
     */
    @Override
    public float getAlpha() {
        return alphaValue;
    }

    public StickerCallBack getCallBack() {
        return callBack;
    }

    public float getRadius() {
        return radius;
    }

    @Override
    public void invalidate() {
        super.invalidate();
    }

    @Override
    protected void translateMesh(float dx, float dy) {
        // Does nothing until a sticker with vertices is selected.
        if (selectedMesh != null && selectedMesh.verts != null) {
            // The translation is stored relative to meshView's offset, and the cached offsets
            // record the background position it was measured against.
            selectedMesh.translate((selectedMesh.offsetX + dx) - meshView.offsetX, (selectedMesh.offsetY + dy) - meshView.offsetY);
            selectedMesh.refOffsetX = meshView.offsetX;
            selectedMesh.refOffsetY = meshView.offsetY;
            selectedMesh.invalidate();
        }
    }

    /**
     * Picks the gesture kind by checking, in order: brush modes, the top-left icon, the top-right
     * icon, vertex grabbing, the bottom-right handle, a hit on the sticker body and, last,
     * background panning.
     */
    @Override
    public boolean onTouchDown(float x, float y) {
        super.onTouchDown(x, y);
        // The position kept for the magnifier is truncated to whole pixels.
        touchX = (float) ((int) x);
        touchY = (float) ((int) y);
        downPoint = new Vector2(x, y);
        touchDownTime = System.currentTimeMillis();
        // Cancels the delayed handle reset and the hiding loop left by an earlier gesture.
        handler.removeCallbacksAndMessages(null);
        // With no sticker selected the base class pans the background.
        if (selectedMesh == null) {
            dragEnabled = true;
            return true;
        }
        // lastPoint is where the next brush segment starts in rotateSelected and scaleSelected.
        selectedMesh.lastPoint.set(x, y);
        // A sticker that has no vertices or is not yet positioned takes the event but starts no
        // action.
        if (selectedMesh.verts == null) {
            return true;
        }
        if (!selectedMesh.positioned) {
            return true;
        }
        boolean hitSticker = false;
        // Hits on the sticker body count only while selection is enabled.
        if (choosing && selectedMesh.pointInMesh(x, y)) {
            hitSticker = true;
        }
        onSticker = hitSticker;
        touching = true;
        dragEnabled = false;
        // Brush modes start a stroke at once, turn on the magnifier and post
        // MagnifierEvent(false).
        if (mode == 3) {
            centerX = x;
            centerY = y;
            magnifying = true;
            rotateSelected(x, y);
            invalidate();
            EventBus.getDefault().post(new MagnifierEvent(false));
            return true;
        } else if (mode == 4) {
            centerX = x;
            centerY = y;
            magnifying = true;
            scaleSelected(x, y);
            invalidate();
            EventBus.getDefault().post(new MagnifierEvent(false));
            return true;
        } else {
            // A touch within 50 px of the top-left icon position requests deletion and returns
            // false, starting no drag.
            computeTagPosition(0, 0, tmpPoint);
            if (ltBitmap != null && new Vector2(x, y).distance(tmpPoint.x, tmpPoint.y) < 50.0f) {
                if (iconListener != null) {
                    iconListener.onDelete();
                }
                return false;
            }
            computeTagPosition(2, 0, tmpPoint);
            if (ltBitmap != null && new Vector2(x, y).distance(tmpPoint.x, tmpPoint.y) < 50.0f) {
                if (iconListener != null) {
                    iconListener.onRightTopClick();
                }
                return false;
            }
            // Coordinates of exactly -1 still pick an action, but no history is saved for them.
            boolean validPoint = x != -1.0f && y != -1.0f;
            // Only mode 1 allows grabbing a vertex. The squared-distance limit of 1200 is a radius
            // of about 34.6 px, and the first vertex in index order within that radius wins.
            for (int i = 0; mode == 1 && i < selectedMesh.vertexCount; i++) {
                if (selectedMesh.getVertex(i % 3, i / 3).distanceSquared(downPoint) < 1200.0f && !cornersHidden) {
                    activeIndex = i;
                    touchAction = 1;
                    if (callBack != null) {
                        callBack.onModeChanged(mode);
                    }
                    if (validPoint) {
                        resetMeshState();
                    }
                    return true;
                }
            }
            // Start offset, scale and rotation are saved so that moves apply changes relative to
            // them, not in small steps.
            meshStartX = selectedMesh.offsetX;
            meshStartY = selectedMesh.offsetY;
            startScale = selectedMesh.scale;
            startRotation = selectedMesh.rotation;
            // The bottom-right handle sits 70 px beyond vertex (2,2); a touch within 50 px of it
            // starts a rotate and scale.
            computeTagPosition(2, 2, tmpPoint);
            if (rbBitmap != null && downPoint.distance(tmpPoint.x, tmpPoint.y) < 50.0f) {
                touchAction = 6;
                if (callBack != null) {
                    callBack.onModeChanged(mode);
                }
                if (validPoint) {
                    resetMeshState();
                }
                return true;
            } else if (onSticker) {
                touchAction = 2;
                if (validPoint) {
                    resetMeshState();
                }
                return true;
            } else {
                // A miss on every target hands the gesture to the base class to pan the
                // background.
                touchAction = -1;
                dragEnabled = true;
                return true;
            }
        }
    }

    /**
     * Updates the position for the magnifier, then either extends a brush stroke or applies the
     * touchAction picked on touch down.
     */
    @Override
    protected void onTouchMove(float x, float y) {
        touchX = x;
        touchY = y;
        if (selectedMesh != null && selectedMesh.positioned) {
            if (mode == 3) {
                rotateSelected(x, y);
                invalidate();
            } else if (mode == 4) {
                scaleSelected(x, y);
                invalidate();
            } else {
                // While one vertex is dragged, the other handles are hidden and the grabbed vertex
                // follows the finger exactly.
                if (touchAction == 1 && activeIndex != -1) {
                    setHideAllView(true);
                    selectedMesh.setVertex(new Vector2(x, y), activeIndex % 3, activeIndex / 3);
                }
                // Rotation is the angle between the vector from the middle vertex to the down
                // point and the vector to the finger, and scale is the ratio of their lengths.
                // Example: 100 px at down and 150 px now give 1.5 times startScale.
                if (touchAction == 6 && selectedMesh.verts != null) {
                    Vector2 transformed = selectedMesh.getVertex(1, 1);
                    Vector2 vector = new Vector2(x - transformed.x, y - transformed.y);
                    Vector2 cur = downPoint.subtract(transformed);
                    double degree = vector.angleTo(cur);
                    selectedMesh.rotate(((float) degree) + startRotation);
                    selectedMesh.setScale2((vector.length() / cur.length()) * startScale);
                }
                if (touchAction == 2) {
                    // Sent on every move while the sticker is being dragged.
                    if (callBack != null) {
                        callBack.onModeChanged(mode);
                    }
                    // The finger is clamped to the box from meshView's first vertex to its last,
                    // so the sticker cannot be dragged past those bounds; the offset is the start
                    // offset plus the clamped displacement.
                    float targetY = Math.max(y, meshView.verts[1]);
                    float maxY = Math.min(targetY, meshView.verts[meshView.verts.length - 1]);
                    float minX = Math.max(x, meshView.verts[0]);
                    float maxX = Math.min(minX, meshView.verts[meshView.verts.length - 2]);
                    float adjustedX = meshStartX + (maxX - downPoint.x);
                    float adjustedY = meshStartY + (maxY - downPoint.y);
                    selectedMesh.translate(adjustedX, adjustedY);
                }
                invalidate();
            }
        }
    }

    /**
     * Lets the sticker remember its transform and records the starting finger angle, so
     * applyTransform and applyZoom work relative to the start of the pinch.
     */
    @Override
    public void startZoom(float x1, float y1, float x2, float y2) {
        super.startZoom(x1, y1, x2, y2);
        if (selectedMesh != null) {
            selectedMesh.rememberTransform();
        }
        lastAngle = angleBetween(x1, y1, x2, y2);
    }

    /**
     * Recycles the magnifier buffer; drawMagnifier makes a new one when it finds the buffer
     * invalid.
     */
    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        BitmapUtil.recycleBitmap(magnifierBitmap);
    }

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // The blur is built lazily, so a draw before any radius or gradient change still has a
        // filter.
        if (blurFilter == null) {
            updateBlurFilter();
        }
        loadBitmaps();
        // The magnifier is shown only during a one-finger brush stroke and while not paused.
        if (magnifying && !paused && !twoFingerMode) {
            drawMagnifier(canvas);
        }
        // Blurred preview of the brush size at the view center, drawn at 0.6 of radius.
        if (gradientActive || hoverMode) {
            paint.setColor(Color.parseColor("#80ffffff"));
            paint.setMaskFilter(blurFilter);
            canvas.drawCircle(((float) getWidth()) / 2.0f, ((float) getHeight()) / 2.0f, radius * 0.6f, paint);
        }
        // Handles and icons need outline drawing enabled, selection enabled, a sticker with
        // vertices, and setIsHide(false).
        if (drawAndChoosing && choosing && selectedMesh != null && selectedMesh.verts != null && !hidden) {
            int currentMode = mode;
            if (currentMode == 1) {
                paint.setColor(Color.WHITE);
                for (int i = 0; i < selectedMesh.vertexCount; i++) {
                    // While handles are hidden, only the dot of the vertex being dragged is drawn.
                    boolean hide = allViewsHidden && activeIndex != i;
                    if (!cornersHidden && !hide) {
                        paint.setMaskFilter(null);
                        canvas.drawCircle(selectedMesh.verts[(i * 2) + 0], selectedMesh.verts[(i * 2) + 1], DensityUtil.dpToPx(5.0f), paint);
                    }
                }
                // Traces the outer ring of the grid through vertices 0, 1, 2, 5, 8, 7, 6 and 3,
                // then back to 0; the middle vertex 4 is not on the ring.
                if (!allViewsHidden && selectedMesh.vertexCount >= 8) {
                    paint.setStrokeWidth(6.0f);
                    canvas.drawLine(selectedMesh.verts[0], selectedMesh.verts[1], selectedMesh.verts[2], selectedMesh.verts[3], paint);
                    canvas.drawLine(selectedMesh.verts[2], selectedMesh.verts[3], selectedMesh.verts[4], selectedMesh.verts[5], paint);
                    canvas.drawLine(selectedMesh.verts[4], selectedMesh.verts[5], selectedMesh.verts[10], selectedMesh.verts[11], paint);
                    canvas.drawLine(selectedMesh.verts[10], selectedMesh.verts[11], selectedMesh.verts[16], selectedMesh.verts[17], paint);
                    canvas.drawLine(selectedMesh.verts[16], selectedMesh.verts[17], selectedMesh.verts[14], selectedMesh.verts[15], paint);
                    canvas.drawLine(selectedMesh.verts[14], selectedMesh.verts[15], selectedMesh.verts[12], selectedMesh.verts[13], paint);
                    canvas.drawLine(selectedMesh.verts[12], selectedMesh.verts[13], selectedMesh.verts[6], selectedMesh.verts[7], paint);
                    canvas.drawLine(selectedMesh.verts[6], selectedMesh.verts[7], selectedMesh.verts[0], selectedMesh.verts[1], paint);
                    // Stroke width goes back to 12 so later paint users do not inherit the outline
                    // width of 6.
                    paint.setStrokeWidth(12.0f);
                }
                // Each icon is drawn when handles are visible, or when it is the one tied to the
                // current touchAction: 4 for top-right, 3 for top-left, 6 for bottom-right, 5 for
                // bottom-left.
                boolean drawCenter = !allViewsHidden || touchAction == 4;
                if (drawCenter && rtBitmap != null) {
                    computeTagPosition(2, 0, tmpPoint);
                    // In the hidden state the top-right icon is drawn at savedPoint instead of its
                    // computed position, with the center bitmap added on the middle vertex.
                    if (allViewsHidden) {
                        tmpPoint.set(savedPoint);
                        canvas.drawBitmap(centerBitmap, selectedMesh.getVertex(1, 1).x - (((float) centerBitmap.getWidth()) / 2.0f), selectedMesh.getVertex(1, 1).y - (((float) centerBitmap.getHeight()) / 2.0f), (Paint) null);
                    }
                    canvas.drawBitmap(rtBitmap, tmpPoint.x - (((float) rtBitmap.getWidth()) / 2.0f), tmpPoint.y - (((float) rtBitmap.getHeight()) / 2.0f), (Paint) null);
                }
                if ((!allViewsHidden || touchAction == 3) && ltBitmap != null) {
                    computeTagPosition(0, 0, tmpPoint);
                    canvas.drawBitmap(ltBitmap, tmpPoint.x - (((float) ltBitmap.getWidth()) / 2.0f), tmpPoint.y - (((float) ltBitmap.getHeight()) / 2.0f), (Paint) null);
                }
                if ((!allViewsHidden || touchAction == 6) && rbBitmap != null) {
                    computeTagPosition(2, 2, tmpPoint);
                    canvas.drawBitmap(rbBitmap, tmpPoint.x - (((float) rbBitmap.getWidth()) / 2.0f), tmpPoint.y - (((float) rbBitmap.getHeight()) / 2.0f), (Paint) null);
                }
                // Mode 1 returns here, so no other mode's drawing runs after it.
                if ((allViewsHidden && touchAction != 5) || lbBitmap == null) {
                    return;
                }
                computeTagPosition(0, 2, tmpPoint);
                canvas.drawBitmap(lbBitmap, tmpPoint.x - (((float) lbBitmap.getWidth()) / 2.0f), tmpPoint.y - (((float) lbBitmap.getHeight()) / 2.0f), (Paint) null);
                return;
            }
            // Mode 2 marks the sticker only by the center bitmap on its middle vertex.
            if (currentMode == 2) {
                canvas.drawBitmap(centerBitmap, selectedMesh.getVertex(1, 1).x - (((float) centerBitmap.getWidth()) / 2.0f), selectedMesh.getVertex(1, 1).y - (((float) centerBitmap.getHeight()) / 2.0f), (Paint) null);
            } else if (currentMode == 3 || currentMode == 4) {
                paint.setColor(Color.parseColor("#80ffffff"));
                if (hoverMode) {
                    paint.setMaskFilter(blurFilter);
                    canvas.drawCircle(((float) getWidth()) / 2.0f, ((float) getHeight()) / 2.0f, radius * 0.6f, paint);
                }
            } else if (currentMode == 5) {
                // Places the bottom-right icon 66 px past the last vertex, along the unit vector
                // from the middle vertex to vertex (2,2), shifted up and left by 37 px. Example:
                // middle (0,0) and (2,2) at (30,40) give length 50 and offset (39.6, 52.8).
                float length = selectedMesh.getVertex(1, 1).distance(selectedMesh.getVertex(2, 2));
                float offsetX = (-((selectedMesh.getVertex(1, 1).x - selectedMesh.getVertex(2, 2).x) / length)) * 66.0f;
                float offsetY = (-((selectedMesh.getVertex(1, 1).y - selectedMesh.getVertex(2, 2).y) / length)) * 66.0f;
                canvas.drawBitmap(rbBitmap, (offsetX - 37.0f) + selectedMesh.verts[(selectedMesh.vertexCount * 2) - 2], (offsetY - 37.0f) + selectedMesh.verts[(selectedMesh.vertexCount * 2) - 1], (Paint) null);
            }
        }
    }

    /**
     * Resets the zoom anchor to the view center, which applyZoom and applyTransform measure focus
     * travel from.
     */
    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        centerX = ((float) getWidth()) / 2.0f;
        centerY = ((float) getHeight()) / 2.0f;
    }

    /**
     * Finger distance is passed to applyZoom as the scale value and the finger midpoint as the
     * focus. Example: fingers at (0,0) and (300,400) give 500 and a focus of (150,200).
     */
    @Override
    public void pinchZoom(float mx1, float my1, float mx2, float my2) {
        float scale = new Vector2(mx1, my1).distance(mx2, my2);
        currentAngle = angleBetween(mx1, my1, mx2, my2);
        applyZoom(scale, (mx1 + mx2) / 2.0f, (my1 + my2) / 2.0f);
    }

    @Override
    public float applyZoom(float scale, float focusX, float focusY) {
        // Rotation since startZoom; it is used only when the sticker alone is transformed.
        angleDelta = currentAngle - lastAngle;
        // Outside the sticker, or in a brush mode, the whole scene zooms; otherwise only the
        // sticker scales, moves and rotates.
        if (!onSticker || isTransformMode()) {
            // Keeps the background scale between 0.75 and 40. Example: a pinch that starts at 400
            // and shrinks to 200 with lastScale 1 would give 0.5, so scale becomes 300, giving
            // exactly 0.75.
            if ((scale / super.scale) * meshView.lastScale < 0.75f) {
                scale = (super.scale / meshView.lastScale) * 0.75f;
            }
            if ((scale / super.scale) * meshView.lastScale > 40.0f) {
                scale = (super.scale / meshView.lastScale) * 40.0f;
            }
            // The background and, if present, originMeshView get the same translate and scale, so
            // they stay aligned.
            meshView.translate((focusX - super.centerX) + meshView.lastOffsetX, (focusY - super.centerY) + meshView.lastOffsetY);
            meshView.scaleAround((scale / super.scale) * meshView.lastScale, super.centerX, super.centerY);
            if (originMeshView != null) {
                originMeshView.translate((focusX - super.centerX) + originMeshView.lastOffsetX, (focusY - super.centerY) + originMeshView.lastOffsetY);
                originMeshView.scaleAround((scale / super.scale) * originMeshView.lastScale, super.centerX, super.centerY);
            }
            // The sticker follows the background with the same transform but no rotation, so it
            // keeps its place on the image.
            applyTransform(focusX, focusY, scale, false);
        } else {
            applyTransform(focusX, focusY, scale, true);
        }
        invalidate();
        // Returns the scale after clamping.
        return scale;
    }

    @Override
    protected void onPointerUp(float x, float y) {
    }

    /**
     * Snapshots the gesture's result, handles taps that select or deselect, commits brush strokes,
     * and either resets the handles or delays their return.
     */
    @Override
    protected void onTouchEnd(float x, float y) {
        super.onTouchEnd(x, y);
        // The starting action is kept because a tap may change touchAction below, and the delayed
        // reset depends on the original value.
        int action = touchAction;
        handler.removeCallbacksAndMessages(null);
        if (touchAction == 2 && iconListener != null) {
            iconListener.onTouchUp();
        }
        boolean isTap = isTapGesture(downPoint, new Vector2(x, y), touchDownTime, System.currentTimeMillis());
        // The assignment inside the condition updates onSticker only for a tap on a sticker with
        // vertices; that tap selects it and sends onTap, then onStickerSelected.
        if (isTap && selectedMesh != null && selectedMesh.verts != null && (onSticker = selectedMesh.pointInMesh(x, y))) {
            choosing = true;
            if (touchAction == -1) {
                touchAction = 2;
            }
            if (callBack != null) {
                callBack.onTap();
                callBack.onStickerSelected(selectedMesh);
            }
            invalidate();
        }
        if (mode != 3 && mode != 4) {
            // In mode 1, a single-finger tap off the sticker with no action clears the selection
            // and returns early, skipping the snapshot and reset below.
            if (mode == 1 && !onSticker && !multiTouch && isTap && choosing && touchAction == -1) {
                choosing = false;
                if (callBack != null) {
                    callBack.onStickerSelected((StickerMeshView) null);
                }
                return;
            }
        } else {
            // Brush modes commit the pending stroke on every listed sticker, or on the selected
            // one if the list is empty, then turn off the magnifier and post MagnifierEvent(true).
            if (mode == 3) {
                callBack.onModeChanged(3);
            }
            if (meshList.size() > 0) {
                Iterator it = meshList.iterator();
                while (it.hasNext()) {
                    ((StickerMeshView) it.next()).commitPendingStroke();
                }
            } else {
                selectedMesh.commitPendingStroke();
            }
            magnifying = false;
            EventBus.getDefault().post(new MagnifierEvent(true));
        }
        if (selectedMesh != null) {
            // The current rotation becomes the base that the next pinch adds its angle to.
            baseRotation = selectedMesh.rotation;
        }
        touching = false;
        activeIndex = -1;
        // Makes the next onFitStep take a new baseline.
        dragStarted = true;
        if (selectedMesh != null) {
            // Stores the finished offset and a copy of the vertices as the base for onFitStep.
            selectedMesh.startOffsetX = selectedMesh.offsetX;
            selectedMesh.startOffsetY = selectedMesh.offsetY;
            if (selectedMesh.verts != null) {
                selectedMesh.savedVerts = selectedMesh.verts.clone();
            }
            if (callBack != null) {
                callBack.onMoved();
            }
        }
        // After a touchAction 4 gesture the handles stay hidden and are shown again by the handler
        // 1000 ms later; any new touch clears that reset.
        if (action == 4) {
            handler.sendEmptyMessageDelayed(1000, 1000);
            return;
        }
        // All other gestures clear the action and show the handles right away.
        touchAction = -1;
        setHideAllView(false);
        invalidate();
    }

    /**
     * Stores the magnifier opacity only, without calling View.setAlpha.
     */
    @Override
    public void setAlpha(float alpha) {
        this.alphaValue = alpha;
    }

    public void setCallBack(StickerCallBack callBack) {
        this.callBack = callBack;
    }

    /**
     * Marks the brush preview as active, so onDraw keeps drawing the circle from then on.
     */
    public void setGradient(float gradient) {
        gradientActive = true;
        this.gradient = gradient;
        updateBlurFilter();
        invalidate();
    }

    /**
     * Redraws only when visibility actually changes.
     */
    public void setHideAllView(boolean hide) {
        if (allViewsHidden != hide) {
            allViewsHidden = hide;
            invalidate();
        }
    }

    public void setIconCallBack(IconListener iconListener) {
        this.iconListener = iconListener;
    }

    /**
     * Turns outline drawing and selection on or off together.
     */
    public void setIsDrawAndChoosing(boolean isDrawAndChoosing) {
        drawAndChoosing = isDrawAndChoosing;
        choosing = isDrawAndChoosing;
        invalidate();
    }

    /**
     * Only sets the flag; the change shows at the next draw.
     */
    public void setIsHide(boolean isHide) {
        hidden = isHide;
    }

    /**
     * The four id setters recycle the old icon only when the id changes; loadBitmaps then sees the
     * recycled bitmap and loads the new id on the next draw.
     */
    public void setLbBtnResId(int lbResid) {
        if (lbResId != lbResid) {
            lbResId = lbResid;
            BitmapUtil.recycleBitmap(lbBitmap);
        }
    }

    public void setLtBtnResId(int ltResid) {
        if (ltResId != ltResid) {
            ltResId = ltResid;
            BitmapUtil.recycleBitmap(ltBitmap);
        }
    }

    public void setMode(int mode) {
        this.mode = mode;
        invalidate();
    }

    public void setRbBtnResId(int rbResid) {
        if (rbResId != rbResid) {
            rbResId = rbResid;
            BitmapUtil.recycleBitmap(rbBitmap);
        }
    }

    public void setRtBtnResId(int rtResid) {
        if (rtResId != rtResid) {
            rtResId = rtResid;
            BitmapUtil.recycleBitmap(rtBitmap);
        }
    }

    /**
     * Moves the sticker along with a base-class fitting step, by the distance from the first
     * step's point, on top of the offset saved at the last touch end.
     */
    @Override
    protected void onFitStep(float x, float y) {
        // The first step after a touch end records its point as the baseline. Example: baseline
        // (100,100) and now (130,90) move the sticker by (30,-10) from startOffset.
        if (dragStarted) {
            dragStarted = false;
            dragStartX = x;
            dragStartY = y;
        }
        if (selectedMesh != null) {
            // Like the other transforms, it records which background scale and offset the new
            // position matches.
            selectedMesh.translate(selectedMesh.startOffsetX - (dragStartX - x), selectedMesh.startOffsetY - (dragStartY - y));
            selectedMesh.refScale = meshView.scale;
            selectedMesh.refOffsetX = meshView.offsetX;
            selectedMesh.refOffsetY = meshView.offsetY;
            if (selectedMesh.verts != null) {
                selectedMesh.savedVerts = selectedMesh.verts.clone();
            }
            if (callBack != null) {
                callBack.onMoved();
            }
            invalidate();
        }
    }

    // Draws bitmap2 with the given alpha and cuts bitmap1 out of it; both inputs are recycled.
    public Bitmap mergeBitmaps(Bitmap bitmap1, Bitmap bitmap2, float alpha) {
        Paint paint2 = new Paint();
        Bitmap bitmap3 = Bitmap.createBitmap(bitmap2.getWidth(), bitmap2.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap3);
        paint2.setAlpha((int) (255.0f * alpha));
        canvas.drawBitmap(bitmap2, 0.0f, 0.0f, paint2);
        // DST_OUT removes the drawn bitmap2 wherever bitmap1 is opaque. The result is sized like
        // bitmap2, and alpha 0.5 gives paint alpha 127.
        paint2.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_OUT));
        paint2.setAlpha(255);
        canvas.drawBitmap(bitmap1, 0.0f, 0.0f, paint2);
        BitmapUtil.recycleBitmap(bitmap1);
        BitmapUtil.recycleBitmap(bitmap2);
        return bitmap3;
    }

    // Draws the zoomed preview of the area under the finger in a screen corner.
    private void drawMagnifier(Canvas canvas) {
        try {
            if (BitmapUtil.isBitmapValid(selectedMesh.bitmap)) {
                paint.setMaskFilter(null);
                paint.setAlpha(255);
                // Finger position mapped into the scaled edit bitmap's pixels, measured from its
                // top-left corner on screen.
                int sourceTouchX = (int) ((touchX - (meshView.getCenterX() - ((meshView.scale * ((float) (EditHistory.getInstance().getScaledBitmap().getWidth() / 2))) * 1.0f))) / meshView.scale);
                int sourceTouchY = (int) ((touchY - (meshView.getCenterY() - ((meshView.scale * ((float) (EditHistory.getInstance().getScaledBitmap().getHeight() / 2))) * 1.0f))) / meshView.scale);
                // Pixels of meshView's bitmap per screen pixel of the fitted area, without the
                // offsetX4 and offsetY4 margins.
                float scaleX = (float) meshView.bitmap.getWidth() / (getWidth() - (meshView.offsetX4 * 2));
                float scaleY = (float) meshView.bitmap.getHeight() / (getHeight() - (meshView.offsetY4 * 2));
                // Source pixel under the finger: the bitmap middle plus the finger's distance from
                // the mesh center, converted to bitmap pixels and divided by the zoom.
                int srcX = (int) (meshView.bitmap.getWidth() / 2 - (meshView.getCenterX() - touchX) * scaleX / meshView.scale);
                int srcY = (int) (meshView.bitmap.getHeight() / 2 - (meshView.getCenterY() - touchY) * scaleY / meshView.scale);
                // Half-size of the source window: 60 dp divided by the zoom, so the preview covers
                // less of the image as it is zoomed in.
                int magnifierSize = (int) (DensityUtil.dpToPx(60.0f) / meshView.scale);
                float halfWidth = magnifierSize * scaleX;
                float percent0 = 0.0f;
                float percent1 = 0.0f;
                // Shifts the window to stay inside the bitmap and records the shift in percent0
                // and percent1, which later move the brush circle off center.
                if (srcX + halfWidth > meshView.bitmap.getWidth()) {
                    percent0 = srcX + halfWidth - meshView.bitmap.getWidth();
                    srcX = (int) (meshView.bitmap.getWidth() - halfWidth);
                }
                float halfHeight = magnifierSize * scaleY;
                if (srcY + halfHeight > meshView.bitmap.getHeight()) {
                    percent1 = srcY + halfHeight - meshView.bitmap.getHeight();
                    srcY = (int) (meshView.bitmap.getHeight() - halfHeight);
                }
                if (srcX < halfWidth) {
                    percent0 = srcX - halfWidth;
                    srcX = (int) halfWidth;
                }
                if (srcY < halfHeight) {
                    percent1 = srcY - halfHeight;
                    srcY = (int) halfHeight;
                }
                // Draws the background window scaled to 150 dp, using the width ratio on both
                // axes.
                Bitmap magnifierBitmapCopy = Bitmap.createBitmap(meshView.bitmap, (int) (srcX - halfWidth), (int) (srcY - halfHeight), (int) (magnifierSize * 2 * scaleX), (int) (magnifierSize * 2 * scaleY));
                matrix.reset();
                float magnifierDrawSize = DensityUtil.dpToPx(150.0f);
                matrix.setScale((magnifierDrawSize / magnifierBitmapCopy.getWidth()) * 1.0f, (magnifierDrawSize / magnifierBitmapCopy.getWidth()) * 1.0f);
                // When the finger is in the top-left region the box moves to the bottom-left
                // corner, 10 px from the edges, so it does not cover the finger.
                if (touchX < 30.0f + magnifierDrawSize && touchY < 30.0f + magnifierDrawSize) {
                    matrix.postTranslate(10.0f, (((float) getHeight()) - magnifierDrawSize) - 10.0f);
                } else {
                    matrix.postTranslate(10.0f, 10.0f);
                }
                canvas.drawBitmap(magnifierBitmapCopy, matrix, paint);
                BitmapUtil.recycleBitmap(magnifierBitmapCopy);
                // The buffer is rebuilt when missing or recycled, for example after the view has
                // been detached.
                if (!BitmapUtil.isBitmapValid(magnifierBitmap) || magnifierCanvas == null) {
                    magnifierBitmap = Bitmap.createBitmap(selectedMesh.getWidth(), selectedMesh.getHeight(), Bitmap.Config.ARGB_8888);
                    magnifierCanvas = new Canvas(magnifierBitmap);
                }
                magnifierBitmap.eraseColor(Color.TRANSPARENT);
                // Renders the sticker mesh relative to the background, with its offset and scale
                // taken relative to meshView, into the buffer.
                float scaleRatio = selectedMesh.scale / meshView.scale;
                float[] transformedVerts = transformMeshCopy(selectedMesh, selectedMesh.offsetX - meshView.offsetX, selectedMesh.offsetY - meshView.offsetY, scaleRatio);
                if (BitmapUtil.isBitmapValid(selectedMesh.bitmap)) {
                    magnifierCanvas.drawBitmapMesh(selectedMesh.bitmap, selectedMesh.meshCols, selectedMesh.meshRows, transformedVerts, 0, null, 0, paint);
                }
                // The sticker crop is kept inside the margins and the sticker bitmap, so
                // createBitmap gets a region within range.
                int cropX = (sourceTouchX - magnifierSize) + meshView.offsetX4;
                int cropY = ((sourceTouchY - magnifierSize) + meshView.offsetY4) - 0;
                if (cropX < meshView.offsetX4) {
                    cropX = meshView.offsetX4;
                }
                if (cropX > (selectedMesh.stickerBitmap.getWidth() - (magnifierSize * 2)) - meshView.offsetX4) {
                    cropX = (selectedMesh.stickerBitmap.getWidth() - (magnifierSize * 2)) - meshView.offsetX4;
                }
                if (cropY < meshView.offsetY4) {
                    cropY = meshView.offsetY4;
                }
                if (cropY > (selectedMesh.stickerBitmap.getHeight() - (magnifierSize * 2)) - meshView.offsetY4) {
                    cropY = (selectedMesh.stickerBitmap.getHeight() - (magnifierSize * 2)) - meshView.offsetY4;
                }
                Bitmap mergeBitmap = Bitmap.createBitmap(magnifierBitmap, cropX, cropY, magnifierSize * 2, magnifierSize * 2);
                Bitmap bgBitmap = Bitmap.createBitmap(selectedMesh.stickerBitmap, cropX, cropY, magnifierSize * 2, magnifierSize * 2);
                // Cuts stickerBitmap out of the rendered sticker at the sticker's alpha;
                // mergeBitmaps recycles both crops.
                magnifierBitmapCopy = mergeBitmaps(bgBitmap, mergeBitmap, selectedMesh.getAlpha());
                // The sticker layer is drawn over the background preview at alphaValue.
                paint.setAlpha((int) (alphaValue * 255.0f));
                matrix.reset();
                matrix.setScale((magnifierDrawSize / magnifierBitmapCopy.getWidth()) * 1.0f, (magnifierDrawSize / magnifierBitmapCopy.getWidth()) * 1.0f);
                if (touchX < 30.0f + magnifierDrawSize && touchY < 30.0f + magnifierDrawSize) {
                    matrix.postTranslate(10.0f, (((float) getHeight()) - magnifierDrawSize) - 10.0f);
                } else {
                    matrix.postTranslate(10.0f, 10.0f);
                }
                canvas.drawBitmap(magnifierBitmapCopy, matrix, paint);
                BitmapUtil.recycleBitmap(magnifierBitmapCopy);
                // offsetBase is half of rectSize plus the 10 px margin; the brush circle sits
                // there, moved by the clamp shift and kept between 10 and circleLimit.
                float offsetBase = (((((float) magnifierSize) * 1.3f) * meshView.scale) * 1.0f) + 10.0f;
                paint.setAlpha(150);
                paint.setColor(Color.parseColor("#80ffffff"));
                float rectSize = ((((float) magnifierSize) * 1.3f) * 2.0f) * meshView.scale;
                paint.setMaskFilter(new BlurMaskFilter(Math.max((radius / 5.0f) * gradient, 0.01f), BlurMaskFilter.Blur.NORMAL));
                float circleLimit = offsetBase * 2.0f - 10.0f;
                // An exception anywhere above, such as an out-of-range crop, skips the rest of the
                // magnifier for this frame.
                if (touchX < 30.0f + rectSize && touchY < 30.0f + rectSize) {
                    canvas.drawCircle(Math.min(Math.max(percent0 / 1.5f / scaleX * 2.0f * meshView.scale + offsetBase, 10.0f), circleLimit), (((float) getHeight()) - rectSize) - 10.0f + Math.min(Math.max(offsetBase + percent1 / scaleY / 1.5f * 2.0f * meshView.scale, 10.0f), circleLimit), radius / 1.3f, paint);
                } else {
                    canvas.drawCircle(Math.min(Math.max(percent0 / 1.5f / scaleX * 2.0f * meshView.scale + offsetBase, 10.0f), circleLimit), Math.min(Math.max(offsetBase + percent1 / scaleY / 1.5f * 2.0f * meshView.scale, 10.0f), circleLimit), radius / 1.3f, paint);
                }
            }
        } catch (Exception e) {
        }
    }

    /**
     * Mode 3 brush step: when applyDragThreshold returns a point, an erase stroke of size radius
     * runs from it to the finger. lastPoint moves either way.
     */
    protected void rotateSelected(float x, float y) {
        float[] touch = applyDragThreshold(lastPoint.x, lastPoint.y, x, y);
        if (touch != null) {
            selectedMesh.eraseStroke(touch[0], touch[1], x, y, radius);
        }
        lastPoint.set(x, y);
    }

    /**
     * Mode 4 brush step: the same as rotateSelected but adds a stroke, restoring the sticker,
     * instead of erasing one.
     */
    protected void scaleSelected(float x, float y) {
        float[] touch = applyDragThreshold(lastPoint.x, lastPoint.y, x, y);
        if (touch != null) {
            selectedMesh.addStroke(touch[0], touch[1], x, y, radius);
        }
        lastPoint.set(x, y);
    }
}
