/*
 * Keeps a list of StickerMeshView stickers in step with the base image mesh and decides which one
 * a touch acts on. Touch down selects the topmost sticker under the finger, or deletes the
 * selected one when the tap hits its delete spot. A pinch runs startZoom, then pinchZoom, then
 * applyZoom, and either transforms only the focused selected sticker or zooms the image and all
 * stickers together. One-finger drags move every sticker through onFitStep and translateMesh. The
 * overridden rotateSelected and scaleSelected hooks erase or add strokes on every sticker, while
 * drawMagnifier copies the area under the finger into a corner.
 */
package com.welnolix.perfectme.view.touch;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BlurMaskFilter;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import com.welnolix.perfectme.R;
import com.welnolix.perfectme.activity.edit.EasyStickerActivity;
import com.welnolix.perfectme.event.MagnifierEvent;
import com.welnolix.perfectme.util.BitmapUtils;
import app.util7.DensityUtil;
import com.welnolix.perfectme.util.Vector2;
import com.welnolix.perfectme.view.mesh.StickerMeshView;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

public class EasyStickerTouchView extends StickerTagTouchView {
    private Paint dashPaint;
    private Bitmap rotateIconBitmap;
    private Bitmap deleteIconBitmap;
    private Bitmap scaleIconBitmap;
    public Context context;
    /**
     * True while touches act on the selected sticker; applyZoom transforms that sticker alone only
     * when this is set, otherwise the image and all stickers zoom together.
     */
    public boolean isFocused = true;
    public boolean rotateEnabled = true;
    // Eraser bar progress kept per tool (mode 3 erase, mode 4 brush); 30 is the bar's start value.
    public int eraseProgress = 30;
    public int brushProgress = 30;
    /**
     * Set by setHidden; while true, onDraw skips the corner icons.
     */
    private boolean isHidden;
    /**
     * Set by applyZoom when the gesture moved only the selected sticker; onTouchEnd then saves
     * that sticker's rotation as baseRotation.
     */
    private boolean isTransformingSticker;

    public EasyStickerTouchView(Context context) {
        this(context, null);
    }

    Matrix touchMatrix = new Matrix();

    public EasyStickerTouchView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        dashPaint = new Paint();
        dashPaint.setStrokeWidth(6);
        dashPaint.setColor(0xFF7CC3FF);
        dashPaint.setPathEffect(new DashPathEffect(new float[]{20, 20}, 1));
        // Software rendering for this view; drawMagnifier relies on BlurMaskFilter, which
        // hardware-accelerated drawing does not apply on older platform levels.
        setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        rotateIconBitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.sticker_rotate_icon);
        deleteIconBitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.sticker_delete_icon);
        scaleIconBitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.sticker_scale_icon);
        // Rotations are accumulated on top of this value. onTouchEnd stores the sticker's rotation here
        // after each sticker transform.
        baseRotation = 0f;
    }

    /**
     * The new sticker becomes the selection, so later pinches and the corner icons apply to it.
     */
    public void addSticker(StickerMeshView stickerMeshView) {
        meshList.add(stickerMeshView);
        setSelectedSticker(stickerMeshView);
    }

    /**
     * Unlike addSticker, no setSelectedSticker call is made here; attachSticker places the sticker
     * at x, y.
     */
    public void addStickerAt(StickerMeshView stickerMeshView, float x, float y) {
        meshList.add(stickerMeshView);
        attachSticker(stickerMeshView, x, y);
    }

    @Override
    protected void onTouchMove(float x, float y) {
        super.onTouchMove(x, y);
        // The finger position goes into this class's own centerX/centerY for drawMagnifier, which
        // runs again on invalidate.
        centerX = x;
        centerY = y;
        invalidate();
        // Only an EasyStickerActivity host gets the restore icon refresh; other contexts are
        // skipped.
        if (context instanceof EasyStickerActivity) {
            ((EasyStickerActivity) context).updateRestoreIcon();
        }
    }

    @Override
    protected void onTouchEnd(float x, float y) {
        super.onTouchEnd(x, y);
        if (isTransformingSticker && selectedMesh != null) {
            baseRotation = selectedMesh.rotation;
        }
        // Each sticker's current offset becomes the start for the next onFitStep drag, which moves
        // it from startOffset by the distance scrolled.
        for (StickerMeshView stickerMeshView : meshList) {
            stickerMeshView.startOffsetX = stickerMeshView.offsetX;
            stickerMeshView.startOffsetY = stickerMeshView.offsetY;
        }
        // Posts true when the finger lifts, the counterpart of the false posted on each stroke
        // step.
        EventBus.getDefault().post(new MagnifierEvent(true));
    }

    /**
     * Never removes the last sticker. With three or more, the selected one goes and the last list
     * entry takes over. With exactly two, the survivor is reset to a default look. With one or
     * none, nothing happens. Exceptions are caught and ignored, so a step that throws ends the
     * deletion where it stands.
     */
    public void deleteSelected() {
        try {
            if (meshList.size() > 2) {
                meshList.remove(selectedMesh);
                ((ViewGroup) selectedMesh.getParent()).removeView(selectedMesh);
                // The last entry in meshList takes over the selection, and the host's hue, opacity
                // and pro checks are synced to it.
                setSelectedSticker(meshList.get(meshList.size() - 1));
                ((EasyStickerActivity) context).syncHueBar();
                ((EasyStickerActivity) context).syncOpacityBar();
                ((EasyStickerActivity) context).checkProStickers();
                isFocused = true;

            } else if (meshList.size() == 2) {
                meshList.remove(selectedMesh);
                ((ViewGroup) selectedMesh.getParent()).removeView(selectedMesh);
                setSelectedSticker(meshList.get(meshList.size() - 1));
                // After setTargetSticker, selectedMesh is the surviving sticker, and that is the
                // one being reset.
                selectedMesh.resetAll();
                // The lone remaining sticker gets 0.75 alpha, matching the opacity bar set to 75
                // below.
                selectedMesh.setAlpha(0.75f);
                isFocused = true;
                selectedMesh.invalidate();

                ((EasyStickerActivity) context).clickCancel();
                ((EasyStickerActivity) context).opacityBar.setProgress(75);
                ((EasyStickerActivity) context).syncHueBar();
                ((EasyStickerActivity) context).syncOpacityBar();
                ((EasyStickerActivity) context).checkProStickers();
            }
        } catch (Exception e) {

        }
    }

    /**
     * Returns every sticker whose undoPaths is as long as the longest one, in meshList order. For
     * undo sizes 3, 1, 3 the max is 3 and the first and third are returned. An empty meshList
     * gives an empty list; if no sticker has history, all are returned.
     */
    public List<StickerMeshView> getRedoList() {
        int maxRedoSize = 0;
        for (int i = 0; i < meshList.size(); i++) {
            maxRedoSize = Math.max(maxRedoSize, meshList.get(i).undoPaths.size());
        }
        List<StickerMeshView> toRedoList = new ArrayList<>();
        for (int i = 0; i < meshList.size(); i++) {
            StickerMeshView stickerMeshView = meshList.get(i);
            if (stickerMeshView.undoPaths.size() == maxRedoSize) {
                toRedoList.add(stickerMeshView);
            }
        }
        return toRedoList;
    }

    /**
     * Same scan as getRedoList: first the largest undoPaths size, then each sticker of that size.
     */
    public List<StickerMeshView> getUndoList() {
        int maxUndoSize = 0;
        for (int i = 0; i < meshList.size(); i++) {
            maxUndoSize = Math.max(maxUndoSize, meshList.get(i).undoPaths.size());
        }
        List<StickerMeshView> toUndoList = new ArrayList<>();
        for (int i = 0; i < meshList.size(); i++) {
            StickerMeshView stickerMeshView = meshList.get(i);
            if (stickerMeshView.undoPaths.size() == maxUndoSize) {
                toUndoList.add(stickerMeshView);
            }
        }
        return toUndoList;
    }

    @Override
    protected void rotateSelected(float x, float y) {
        // Posts false on every stroke step; onTouchEnd posts true when the finger lifts.
        EventBus.getDefault().post(new MagnifierEvent(false));
        // applyDragThreshold may return null. In that case no sticker mesh is dragged for this move, but
        // lastPoint still advances.
        float[] offsetXY = applyDragThreshold(lastPoint.x, lastPoint.y, x, y);
        // The erase segment runs from the thresholded point to x, y with the current brush radius
        // and is applied to every sticker, not only the selected one.
        for (StickerMeshView stickerMeshView : meshList) {
            if (offsetXY != null) {
                stickerMeshView.eraseStroke(offsetXY[0], offsetXY[1], x, y, radius);
            }
        }
        lastPoint.set(x, y);
    }

    @Override
    protected void scaleSelected(float x, float y) {
        EventBus.getDefault().post(new MagnifierEvent(false));

        // Same path as rotateSelected, but addStroke adds the segment to every sticker instead of
        // erasing it.
        float[] offsetXY = applyDragThreshold(lastPoint.x, lastPoint.y, x, y);

        for (StickerMeshView stickerMeshView : meshList) {
            if (offsetXY != null) {
                stickerMeshView.addStroke(offsetXY[0], offsetXY[1], x, y, radius);
            }
        }
        lastPoint.set(x, y);
    }

    @Override
    public void onDraw(Canvas canvas) {
        paused = true;
        super.onDraw(canvas);
        // The magnifier shows only while magnifying and not in two-finger mode.
        if (magnifying && !twoFingerMode) {
            drawMagnifier(canvas);
        }
        // Icons need a selected sticker with vertices, at least one sticker, and the stickers not
        // hidden; modes 3 and 4, the erase and brush tools, draw none.
        if (selectedMesh != null && selectedMesh.verts != null && meshList.size() > 0 && !isHidden) {
            if (mode != 3 && mode != 4) {
                // Icons sit outside the sticker corners, along the diagonal away from its center
                float sticker_len = selectedMesh.getVertex(1, 1).distance(selectedMesh.getVertex(0, 0));
                float sticker_xStep = (selectedMesh.getVertex(1, 1).x - selectedMesh.getVertex(0, 0).x) / sticker_len;
                float sticker_yStep = (selectedMesh.getVertex(1, 1).y - selectedMesh.getVertex(0, 0).y) / sticker_len;
                // The unit vector from vertex (0,0) toward (1,1) is flipped and stretched to 66
                // px, and 45 px is taken off each draw coordinate. Example: corner (100,100) and
                // vertex (1,1) at (200,200) give a step of about (-46.7,-46.7), so the icon is
                // drawn at about (8.3,8.3).
                sticker_xStep *= -66f;
                sticker_yStep *= -66f;
                canvas.drawBitmap(rotateIconBitmap, (selectedMesh.verts[0]) + sticker_xStep - 45, selectedMesh.verts[1] + sticker_yStep - 45, null);

                // Same construction from vertex (0,2) for the scale icon, anchored at verts[12],
                // verts[13].
                sticker_len = selectedMesh.getVertex(1, 1).distance(selectedMesh.getVertex(0, 2));
                sticker_xStep = (selectedMesh.getVertex(1, 1).x - selectedMesh.getVertex(0, 2).x) / sticker_len;
                sticker_yStep = (selectedMesh.getVertex(1, 1).y - selectedMesh.getVertex(0, 2).y) / sticker_len;
                sticker_xStep *= -66f;
                sticker_yStep *= -66f;
                canvas.drawBitmap(scaleIconBitmap, (selectedMesh.verts[12] + sticker_xStep) - 45, selectedMesh.verts[13] + sticker_yStep - 45, null);
            }
        }
    }

    /**
     * Shared by drawMagnifier; its alpha, color and mask filter are changed on every call.
     */
    Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * The magnifier bitmaps are created lazily and reused while BitmapUtils.isBitmapValid accepts
     * them.
     */
    Bitmap magnifierBitmap;
    Canvas magnifierCanvas;
    /**
     * View-sized copy target for contentLayout; only the sampled rectangle is redrawn each frame.
     */
    Bitmap maskBitmap;
    Canvas maskCanvas;
    /**
     * Set through setFlContent; drawMagnifier draws it into maskBitmap, and while it is null that
     * draw throws and the catch skips the magnifier.
     */
    private FrameLayout contentLayout;

    /**
     * Copies a region around the finger, 1/1.3 of the magnifier's size, from contentLayout and
     * stretches it into a 150dp square, giving a 1.3x view. A blurred circle of the brush radius
     * marks the finger. Exceptions are caught and that frame has no magnifier.
     */
    private void drawMagnifier(Canvas canvas) {
        try {
            int magnifierSize = DensityUtil.dp2px(150f);
            int magnifierHeight = DensityUtil.dp2px(150f);
            if (!BitmapUtils.isBitmapValid(magnifierBitmap)) {
                magnifierBitmap = Bitmap.createBitmap(magnifierSize, magnifierHeight, Bitmap.Config.ARGB_8888);
                magnifierCanvas = new Canvas(magnifierBitmap);
            }
            // Example: at 2 px per dp the magnifier is 300 px and the sampled area 230 px, since
            // 300 / 1.3 = 230.7 is truncated.
            int wrokWidth = (int) (magnifierSize / 1.3f);
            int workHeight = (int) (magnifierHeight / 1.3f);
            // Bounds come from the image mesh's first and last vertex, clipped to the view, so the
            // sample stays on the image as shown.
            float left = Math.max(meshView.verts[0], 0);
            float top = Math.max(meshView.verts[1], 0);
            int length = meshView.verts.length;
            float right = Math.min(meshView.verts[length - 2], getWidth());
            float bottom = Math.min(meshView.verts[length - 1], getHeight());
            float padX = 0;
            float padY = 0;
            // Keep the sampled area inside the image; the pad shifts the cursor circle instead
            if (centerX > right - wrokWidth / 2f) {
                // Example: right 1000, work width 230, finger x 950. The limit is 885, so padX =
                // min(65, 115) = 65 and centerX becomes 885. centerX is a field, so the clamped
                // value stays until the next touch.
                padX = Math.min(centerX - (right - wrokWidth / 2f), wrokWidth / 2f);
                centerX = right - wrokWidth / 2f;
            }
            if (centerY > bottom - workHeight / 2f) {
                padY = Math.min(centerY - (bottom - workHeight / 2f), workHeight / 2f);
                centerY = bottom - workHeight / 2f;
            }
            // Left and top are checked after right and bottom, so they win when the image is
            // narrower than the sample; their pad is negative, down to minus half the work size.
            if (centerX < wrokWidth / 2f + left) {
                padX = Math.max(centerX - wrokWidth / 2f - left, -wrokWidth / 2f);
                centerX = wrokWidth / 2f + left;
            }
            if (centerY < workHeight / 2f + top) {
                padY = Math.max(centerY - workHeight / 2f - top, -workHeight / 2f);
                centerY = workHeight / 2f + top;
            }
            // The circle drawing at the end of the previous call left the paint translucent; full
            // alpha is restored before the bitmap copy.
            paint.setAlpha(255);

            Rect sampleRect = new Rect((int) centerX - wrokWidth / 2, (int) centerY - workHeight / 2,
                    (int) centerX + wrokWidth / 2, (int) centerY + workHeight / 2);

            if (!BitmapUtils.isBitmapValid(maskBitmap)) {
                maskBitmap = Bitmap.createBitmap(getWidth(), getHeight(), Bitmap.Config.ARGB_8888);
                maskCanvas = new Canvas(maskBitmap);
            }
            // The clip limits clearing and redrawing to the sample rectangle; restore drops the
            // clip afterward.
            maskCanvas.save();
            maskCanvas.clipRect(sampleRect);
            maskCanvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
            contentLayout.draw(maskCanvas);
            maskCanvas.restore();

            RectF magnifierRect = new RectF(0, 0, magnifierSize, magnifierHeight);

            magnifierCanvas.drawColor(Color.WHITE);
            // The sample rectangle is scaled into the whole magnifier square, and the white fill
            // shows through where the content is transparent.
            magnifierCanvas.drawBitmap(maskBitmap, sampleRect, magnifierRect, paint);

            // When the finger is inside the top-left square the magnifier would cover, the
            // magnifier moves to the bottom-left corner.
            if (centerX < magnifierSize && centerY < magnifierHeight) {
                canvas.drawBitmap(magnifierBitmap, 0, (getHeight() - magnifierHeight), paint);
            } else {
                canvas.drawBitmap(magnifierBitmap, 0, 0, paint);
            }

            int alpha = 150;
            paint.setAlpha(alpha);
            paint.setColor(Color.parseColor("#80ffffff"));
            // The blur radius is radius / 5 * gradient, held at least 0.01 because BlurMaskFilter
            // rejects a radius of zero or less.
            paint.setMaskFilter(new BlurMaskFilter(Math.max(radius / 5.0f * gradient, 0.01f), BlurMaskFilter.Blur.NORMAL));
            if (centerX < magnifierSize && centerY < magnifierHeight) {
                // The circle center is the magnifier center plus the clamp pad times 1.3, the
                // magnification, so a 65 px pad moves it 84.5 px.
                canvas.drawCircle(magnifierSize / 2.0f + padX * 1.3f, getHeight() - magnifierHeight / 2.0f + padY * 1.3f, radius / 1.0f, paint);
            } else {
                canvas.drawCircle(magnifierSize / 2.0f + padX * 1.3f, magnifierHeight / 2.0f + padY * 1.3f, radius / 1.0f, paint);
            }

            // Cleared so the bitmap copy on the next call is not blurred.
            paint.setMaskFilter(null);
        }catch(Exception e){
        }
    }

    public void setFlContent(FrameLayout flContent) {
        this.contentLayout = flContent;
    }

    @Override
    public void setMode(int mode) {
        super.setMode(mode);
        // Switching tools refocuses the selected sticker, so the next pinch acts on it again.
        isFocused = true;
    }

    /**
     * startRotation holds the finger angle at the latest pinchZoom, and lastRotation holds the
     * angle at startZoom; applyZoom subtracts them.
     */
    private float startRotation;
    private float lastRotation;

    @Override
    public void pinchZoom(float x0, float y0, float x1, float y1) {
        // The current finger span is passed to applyZoom as currentSpan, with the midpoint as the
        // new center.
        float originDistance = new Vector2(x0, y0).distance(x1, y1);
        // The rotation of the gesture is measured from the angle at the start. applyZoom
        // converts the difference in degrees to radians.
        startRotation = angleBetween(x0, y0, x1, y1);
        applyZoom(originDistance, (x0 + x1) / 2, (y0 + y1) / 2);
    }

    /**
     * Degrees turned since startZoom, recomputed on every applyZoom.
     */
    private float rotationDelta;

    /**
     * Decides what the gesture will move. dragEnabled ends up true only when no selected sticker
     * has vertices, meshList is empty, or the sticker under the finger is already the selected
     * one.
     */
    @Override
    public boolean onTouchDown(float x, float y) {
        // Cast to int, so the magnifier center snaps to whole pixels.
        centerX = (int) x;
        centerY = (int) y;
        if (selectedMesh == null || selectedMesh.verts == null) {
            dragEnabled = true;
            return super.onTouchDown(x, y);
        }
        if (meshList != null && meshList.size() == 0) {
            dragEnabled = true;
            return super.onTouchDown(x, y);
        }
        if (meshList != null) {
            // Every sticker's lastPoint starts at the touch, so its first stroke segment begins
            // here.
            for (StickerMeshView point : meshList) {
                if (point != null) {
                    point.lastPoint.set(x,y);
                }
            }
        }

        dragEnabled = false;
        StickerMeshView current_sticker = null;
        if (selectedMesh != null && mode == 1) {
            // A selected sticker not yet positioned also gets the superclass touch-down here,
            // which may then run a second time below.
            if (!selectedMesh.positioned) {
                super.onTouchDown(x, y);
            }
            // Near counts as a hit whatever the visibility; inside counts only when the sticker is
            // VISIBLE.
            if (selectedMesh.isNearMesh(x, y) ||
                    (selectedMesh.pointInMesh(x, y) && selectedMesh.getVisibility() == VISIBLE)) {
                isFocused = true;
                mode = 1;
                invalidate();
                return super.onTouchDown(x, y);
            } else {
                // A miss clears focus, so a following pinch zooms the image instead; the other
                // stickers are searched next.
                isFocused = false;
                mode = 1;
            }
        }
        if (selectedMesh != null && selectedMesh.verts != null) {
            // A tap on the delete icon removes the selected sticker
            float sticker_len = selectedMesh.getVertex(1, 1).distance(selectedMesh.getVertex(0, 0));
            float sticker_xStep = (selectedMesh.getVertex(1, 1).x - selectedMesh.getVertex(0, 0).x) / sticker_len;
            float sticker_yStep = (selectedMesh.getVertex(1, 1).y - selectedMesh.getVertex(0, 0).y) / sticker_len;
            // The delete spot lies 75 px out along the rotate icon's diagonal; 3600 is 60 squared,
            // so a tap within 60 px of it deletes and ends the touch.
            sticker_xStep *= -75f;
            sticker_yStep *= -75f;
            if (new Vector2(x, y).distanceSquared(new Vector2(selectedMesh.verts[0] + sticker_xStep, selectedMesh.verts[1] + sticker_yStep)) < 3600) {
                deleteSelected();
                return false;
            }
        }

        // Scanning from the end of meshList finds the latest matching entry first; it is also
        // raised in its RelativeLayout parent so it draws on top.
        for (int i = meshList.size() - 1; i >= 0; i--) {
            if (meshList.get(i).verts == null || !meshList.get(i).pointInMesh(x, y)) {
                continue;
            }
            current_sticker = meshList.get(i);

            if (current_sticker.getParent() != null) {
                ((RelativeLayout) current_sticker.getParent()).bringChildToFront(current_sticker);
            }
            // Undo and redo are first disabled, then enabled again only for what this sticker
            // itself can undo or redo.
            if (current_sticker.editActivity != null) {
                current_sticker.editActivity.setUndoEnabled(false);
                current_sticker.editActivity.setRedoEnabled(false);
                if (current_sticker.canUndo()) {
                    current_sticker.editActivity.setUndoEnabled(true);
                }
                if (current_sticker.canRedo()) {
                    current_sticker.editActivity.setRedoEnabled(true);
                }
            }
            break;
        }

        // Focus follows whether any sticker was hit.
        isFocused = current_sticker != null;
        // A new pick has the host's bars and restore icon synced to it. A new pick or a tap on
        // empty space returns here with dragging off while a selection remains.
        if (current_sticker != selectedMesh) {
            if (current_sticker != null) {
                setSelectedSticker(current_sticker);
                ((EasyStickerActivity) context).syncHueBar();
                ((EasyStickerActivity) context).syncOpacityBar();
                ((EasyStickerActivity) context).updateRestoreIcon();
            }
            if (selectedMesh != null) {
                return super.onTouchDown(x, y);
            }
        }
        // Reached when the touch lands on the already selected sticker; the offsets are recorded
        // as the start for onFitStep.
        dragEnabled = true;
        for (StickerMeshView point : meshList) {
            point.startOffsetX = point.offsetX;
            point.startOffsetY = point.offsetY;
        }
        return super.onTouchDown(x, y);
    }

    private float baseRotation;
    /**
     * Finger position for the magnifier; these shadow the superclass's centerX/centerY, which
     * applyZoom reads through super as the zoom pivot.
     */
    private float centerX;
    private float centerY;

    /**
     * If the focused selected sticker has vertices, only it is translated, scaled and rotated,
     * with no zoom limit, and the method returns at once. Otherwise the image mesh, originMeshView
     * and every sticker get the same translate and scale about the superclass pivot.
     */
    @Override
    public float applyZoom(float currentSpan, float centerX, float centerY) {
        // startRotation, the current angle, minus lastRotation, the angle at startZoom.
        rotationDelta = startRotation - lastRotation;
        isTransformingSticker = false;
        for (StickerMeshView stickerMeshView : meshList) {
            if (selectedMesh == stickerMeshView && stickerMeshView.verts != null && isFocused) {
                isTransformingSticker = true;
                stickerMeshView.refScale = meshView.scale;
                stickerMeshView.refOffsetX = meshView.offsetX;
                stickerMeshView.refOffsetY = meshView.offsetY;
                // The offset is the midpoint's move from the pivot plus the sticker's
                // lastOffsetX/Y; the scale is currentSpan / super.scale times the sticker's
                // lastScale.
                stickerMeshView.translate(centerX - super.centerX + stickerMeshView.lastOffsetX, centerY - super.centerY + stickerMeshView.lastOffsetY);
                stickerMeshView.scaleAround(currentSpan / super.scale * stickerMeshView.lastScale, super.centerX, super.centerY);
                stickerMeshView.rotate((float) (rotationDelta * Math.PI / 180) + baseRotation);
                suppressFit = true;
                invalidate();
                return currentSpan;
            }
        }
        // The image scale, currentSpan / super.scale * lastScale, is kept within 0.75 to 40 by
        // rewriting currentSpan. Example: super.scale 200, lastScale 1 and span 100 give 0.5, so
        // the span becomes 150 and the scale 0.75.
        if (currentSpan / super.scale * meshView.lastScale < 0.75f) {
            currentSpan = super.scale / meshView.lastScale * 0.75f;
        }
        if (currentSpan / super.scale * meshView.lastScale > 40f) {
            currentSpan = super.scale / meshView.lastScale * 40f;
        }
        this.meshView.translate(centerX - super.centerX + meshView.lastOffsetX, centerY - super.centerY + meshView.lastOffsetY);
        this.meshView.scaleAround(currentSpan / super.scale * meshView.lastScale, super.centerX, super.centerY);
        if (originMeshView != null) {
            originMeshView.translate(centerX - super.centerX + originMeshView.lastOffsetX, centerY - super.centerY + originMeshView.lastOffsetY);
            originMeshView.scaleAround(currentSpan / super.scale * originMeshView.lastScale, super.centerX, super.centerY);
        }
        // Stickers reuse the clamped span with their own lastScale and offsets so they stay
        // aligned with the image.
        for (StickerMeshView stickerMeshView : meshList) {
            stickerMeshView.translate(centerX - super.centerX + stickerMeshView.lastOffsetX, centerY - super.centerY + stickerMeshView.lastOffsetY);
            stickerMeshView.scaleAround(currentSpan / super.scale * stickerMeshView.lastScale, super.centerX, super.centerY);
            applyTransform(stickerMeshView, centerX, centerY, currentSpan, false);
        }
        invalidate();
        return currentSpan;

    }

    /**
     * Copies meshView's scale and offsets into the sticker's ref fields and redraws it; nothing
     * happens if either is null. With isUpFunc it also applies the pinch rotation plus
     * baseRotation, which applyZoom does not request.
     */
    public void applyTransform(StickerMeshView stickerMeshView, float eventPointX, float eventPointY, float currentSpan, boolean isUpFunc) {
        if (stickerMeshView == null) {
            return;
        }
        if (meshView == null) {
            return;
        }
        stickerMeshView.refScale = meshView.scale;
        stickerMeshView.refOffsetX = meshView.offsetX;
        stickerMeshView.refOffsetY = meshView.offsetY;
        stickerMeshView.invalidate();
        if (isUpFunc) {
            stickerMeshView.rotate((float) (rotationDelta * Math.PI / 180) + baseRotation);
        }
    }

    @Override
    public void startZoom(float x0, float y0, float x1, float y1) {
        super.startZoom(x0, y0, x1, y1);

        // Every sticker but the selected one saves its transform as the base for an image zoom.
        // lastRotation records the finger angle that pinchZoom's angle is measured against, so
        // startZoom must run before pinchZoom.
        for (StickerMeshView stickerMeshView : meshList) {
            if (stickerMeshView != selectedMesh)
                stickerMeshView.rememberTransform();
        }
        lastRotation = angleBetween(x0, y0, x1, y1);
    }


    /**
     * True if any sticker has undo history; an empty meshList gives false.
     */
    public boolean hasUndo() {
        for (StickerMeshView stickerMeshView : meshList) {
            if (stickerMeshView.undoPaths.size() > 0) {
                return true;
            }
        }
        return false;
    }

    /**
     * Same test on redoPaths.
     */
    public boolean hasRedo() {
        for (StickerMeshView stickerMeshView : meshList) {
            if (stickerMeshView.redoPaths.size() > 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    protected void onFitStep(float x, float y) {
        // The scroll start is recorded on the first event. Later events translate each sticker
        // from its startOffset by the total distance scrolled.
        if (dragStarted) {
            dragStarted = false;
            dragStartX = x;
            dragStartY = y;
        }
        for (StickerMeshView stickerMeshView : meshList) {
            if (stickerMeshView != null) {
                stickerMeshView.translate(stickerMeshView.startOffsetX - (dragStartX - x), stickerMeshView.startOffsetY - (dragStartY - y));
                // The ref fields are copied from the image after each move so the sticker keeps
                // tracking the image transform.
                stickerMeshView.refScale = meshView.scale;
                stickerMeshView.refOffsetX = meshView.offsetX;
                stickerMeshView.refOffsetY = meshView.offsetY;
                stickerMeshView.invalidate();
            }
        }
    }

    @Override
    protected void translateMesh(float padX, float padY) {
        for (StickerMeshView stickerMeshView : meshList) {
            if (stickerMeshView != null) {
                // translate gets the sticker's offset plus the gap between padX and the image's
                // current offset. Example: sticker offsetX 40, padX 100 and image offsetX 70 give
                // 70; Y works the same way.
                stickerMeshView.translate(stickerMeshView.offsetX + padX - meshView.offsetX, stickerMeshView.offsetY + padY - meshView.offsetY);
                stickerMeshView.refScale = meshView.scale;
                stickerMeshView.refOffsetX = meshView.offsetX;
                stickerMeshView.refOffsetY = meshView.offsetY;
                stickerMeshView.invalidate();
            }
        }

    }

    /**
     * Hides or shows every sticker and sets isHidden so onDraw drops the corner icons; setIsHide
     * passes the state to the superclass.
     */
    public void setHidden(boolean hidden) {
        isHidden = hidden;
        for (StickerMeshView stickerMeshView : meshList) {
            if (hidden) {
                stickerMeshView.setVisibility(View.GONE);
            } else {
                stickerMeshView.setVisibility(View.VISIBLE);
            }
        }
        setIsHide(hidden);
        invalidate();
    }
}
