/*
 * Lets one gesture act on every sticker mesh in meshList. Strokes from scaleSelected and
 * rotateSelected are added to or erased from each mesh, and drags move all meshes together. A
 * pinch transforms only the selected mesh while selection is active; otherwise it zooms the
 * background meshView, originMeshView and every sticker together. onTouchDown picks the topmost
 * visible mesh under the finger, syncs the host MultiStickerActivity's seek bars and resource, and
 * records the touch point that onDraw uses to draw a magnifier of flContent. startZoom must run
 * before pinchZoom so endAngle and each mesh's remembered transform are set, and onTouchEnd stores
 * each mesh's offset as the anchor for the next drag.
 */
package com.welnolix.perfectme.view.touch;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BlurMaskFilter;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.welnolix.perfectme.activity.edit.MultiStickerActivity;
import com.welnolix.perfectme.util.BitmapUtils;
import app.util7.DensityUtil;
import com.welnolix.perfectme.util.Vector2;
import com.welnolix.perfectme.view.mesh.StickerMeshView;

import java.util.ArrayList;
import java.util.List;

/**
 * Touch view that drives several sticker meshes at once; gestures on the current mesh are mirrored
 * onto every entry of meshList.
 */
public class MultiTagTouchView extends StickerTagTouchView {

    /**
     * Off-screen square, 150dp on a side, that holds the scaled-up source region before it is
     * drawn onto the view; drawMagnifier creates it the first time it is needed.
     */
    private Bitmap magnifierBitmap2;
    private Canvas magnifierCanvas2;
    public Paint paint2 = new Paint();
    /**
     * While true, applyZoom transforms only the selected mesh; while false, a pinch zooms the
     * whole scene.
     */
    public boolean selectionActive = true;
    private FrameLayout flContent;
    /**
     * View-sized buffer that flContent is drawn into, clipped to the magnifier's source square.
     */
    private Bitmap fullBitmap;
    private Canvas fullCanvas;
    /**
     * Cast to MultiStickerActivity to reach its seek bars and selection methods; only the
     * two-argument constructor sets it.
     */
    public Context hostContext;
    /**
     * Finger angle when the pinch began; applyZoom subtracts it from startAngle to get
     * rotationDelta.
     */
    private float endAngle;
    /**
     * Rotation of the selected mesh captured at touch end and added to each later pinch, so
     * rotations from separate pinches build on each other.
     */
    private float baseRotation;
    private boolean isRotating;
    private float touchY3;
    /**
     * Latest touch point, which drawMagnifier clamps so the source square stays inside the mesh
     * bounds.
     */
    private float touchX3;
    private float startAngle;
    private float rotationDelta;

    /**
     * Leaves hostContext unset; the two-argument constructor is the one that records the activity.
     */
    public MultiTagTouchView(Context context) {
        super(context, null);
        Matrix mScaleMatrix = new Matrix();
    }

    /**
     * Takes a square of side sizePx/1.3 around the touch from flContent, scales it up to sizePx in
     * magnifierBitmap2, and draws it in the top-left corner (bottom-left when the finger is inside
     * that corner), with a blurred translucent circle marking the brush.
     */
    private void drawMagnifier(Canvas canvas) {
        try {
            int sizePx = DensityUtil.dpToPx(150f);
            // Source side is the output side divided by 1.3, giving a 1.3x zoom; for example, if
            // 150dp is 450px the source square is 346px.
            int rawSrc = (int) (sizePx / 1.3f);
            if (!BitmapUtils.isBitmapValid(magnifierBitmap2)) {
                magnifierBitmap2 = Bitmap.createBitmap(sizePx, sizePx, Bitmap.Config.ARGB_8888);
                magnifierCanvas2 = new Canvas(magnifierBitmap2);
            }

            float scale = 1.3f;
            // Mesh bounds come from the first and last vertex pairs of meshView.verts, taken as
            // the top-left and bottom-right corners and clipped to the view.
            float shapeLeft = Math.max(meshView.verts[0], 0);
            float shapeTop = Math.max(meshView.verts[1], 0);
            int shapeRight = meshView.verts.length;
            float shapeRightResult = Math.min(meshView.verts[shapeRight - 2], getWidth());
            float shapeBottom = Math.min(meshView.verts[shapeRight - 1], getHeight());
            float offsetX = 0;
            float offsetY = 0;

            // 捏合时,放大镜实时变动
            if (touchX3 > shapeRightResult - rawSrc / 2.0f) {
                // Near the right edge the source square is pinned to the edge, and the excess,
                // capped at half a side, is kept in offsetX so the brush circle moves off-centre
                // instead of the view sliding.
                offsetX = Math.min(touchX3 - (shapeRightResult - rawSrc / 2.0f), rawSrc / 2.0f);
                touchX3 = shapeRightResult - rawSrc / 2.0f;
            }

            if (touchY3 > shapeBottom - rawSrc / 2.0f) {
                offsetY = Math.min(touchY3 - (shapeBottom - rawSrc / 2.0f), rawSrc / 2.0f);
                touchY3 = shapeBottom - rawSrc / 2.0f;
            }

            // Left and top clamps run after right and bottom, so when the mesh is narrower than
            // one source side the left or top edge wins.
            if (touchX3 < rawSrc / 2.0f + shapeLeft) {
                offsetX = Math.max(touchX3 - (rawSrc / 2.0f + shapeLeft), -rawSrc / 2.0f);
                touchX3 = rawSrc / 2.0f + shapeLeft;
            }

            if (touchY3 < rawSrc / 2.0f + shapeTop) {
                offsetY = Math.max(touchY3 - (rawSrc / 2.0f + shapeTop), -rawSrc / 2.0f);
                touchY3 = rawSrc / 2.0f + shapeTop;
            }

            paint2.setAlpha(255);
            Rect srcRect = new Rect((int) touchX3 - rawSrc / 2, (int) touchY3 - rawSrc / 2, (int) touchX3 + rawSrc / 2, (int) touchY3 + rawSrc / 2);
            if (!BitmapUtils.isBitmapValid(fullBitmap)) {
                fullBitmap = Bitmap.createBitmap(getWidth(), getHeight(), Bitmap.Config.ARGB_8888);
                fullCanvas = new Canvas(fullBitmap);
            }
            // Only the source square of fullBitmap is cleared and redrawn each frame; the clip
            // keeps flContent.draw from repainting the whole buffer.
            fullCanvas.save();
            fullCanvas.clipRect(srcRect);
            fullCanvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
            flContent.draw(fullCanvas);
            fullCanvas.restore();

            RectF desRect = new RectF(0, 0, sizePx, sizePx);
            // The white fill shows wherever the drawn content is transparent.
            magnifierCanvas2.drawColor(Color.WHITE);
            magnifierCanvas2.drawBitmap(fullBitmap, srcRect, desRect, paint2);
            // A finger inside the top-left sizePx square would hide under the magnifier, so the
            // magnifier moves to the bottom-left instead.
            if (touchX3 < sizePx && touchY3 < sizePx) {
                canvas.drawBitmap(magnifierBitmap2, 0, getHeight() - sizePx, paint2);
            } else {
                canvas.drawBitmap(magnifierBitmap2, 0, 0, paint2);
            }

            paint2.setAlpha(150);
            paint2.setColor(Color.parseColor("#80ffffff"));

            // Blur scales with the brush radius and gradient and is floored at 0.01, because
            // BlurMaskFilter needs a positive radius.
            BlurMaskFilter blurF = new BlurMaskFilter(Math.max(radius / 5.0f * gradient, 0.01f), BlurMaskFilter.Blur.NORMAL);
            paint2.setMaskFilter(blurF);

            if (touchX3 < sizePx && touchY3 < sizePx) {
                // The circle centre is the magnifier centre shifted by the clamped overflow times
                // the zoom, so it stays over the finger's true spot.
                canvas.drawCircle(sizePx / 2f + offsetX * scale, getHeight() - sizePx / 2f + offsetY * scale, radius / 1.0f, paint2);
            } else {
                canvas.drawCircle(sizePx / 2f + offsetX * scale, sizePx / 2f + offsetY * scale, radius / 1.0f, paint2);
            }
            // The mask filter is cleared so the next bitmap draw with paint2 isn't blurred.
            paint2.setMaskFilter(null);

        } catch (Exception e) {
        }
    }

    /**
     * Keeps the context as hostContext so touch handling can update the host activity.
     */
    public MultiTagTouchView(Context context, AttributeSet attrs) {
        super(context, attrs);
        Matrix mScaleMatrix = new Matrix();
        this.hostContext = context;
    }

    @Override
    protected void rotateSelected(float x, float y) {
        // Erases a segment from the last point to (x, y) on every mesh once applyDragThreshold
        // returns a start point; a null result means nothing is erased for this move.
        float[] pv = applyDragThreshold(lastPoint.x, lastPoint.y, x, y);
        for (StickerMeshView view : meshList) {
            if (pv != null) {
                view.eraseStroke(pv[0], pv[1], x, y, radius);
            }
        }
        // lastPoint advances even when nothing was erased, so the next segment starts at the
        // current finger position.
        lastPoint.set(x, y);
    }

    /**
     * Appends and selects the mesh, then copies sharedMode from the first mesh. The size check
     * always passes after the add, and for the first mesh it copies the mesh's own value.
     */
    public void addSticker(StickerMeshView t) {
        // Drag stays off until onTouchDown finds a touch on the mesh that is already selected.
        dragEnabled = false;
        meshList.add(t);
        setSelectedSticker(t);
        if (meshList.size() != 0) {
            t.sharedMode = meshList.get(0).sharedMode;
        }
    }

    /**
     * Like addSticker, but places the mesh at the given pivot through attachSticker and doesn't
     * copy sharedMode.
     */
    public void addStickerAt(StickerMeshView t, float pivotX, float pivotY) {
        dragEnabled = false;
        meshList.add(t);
        attachSticker(t, pivotX, pivotY);
    }

    @Override
    protected void onTouchMove(float x, float y) {
        // After the superclass handles the move, the finger position is kept for the magnifier and
        // the view is redrawn.
        super.onTouchMove(x, y);
        touchX3 = x;
        touchY3 = y;
        invalidate();
    }

    /**
     * Removes the selected sticker and selects the last one left. When only one sticker remains,
     * it is reset to 75% alpha instead, and the activity leaves editing with its alpha bar at 75.
     * Nothing happens unless the host is a MultiStickerActivity, and any exception is ignored.
     */
    public void loadBitmaps() {
        try {
            if (hostContext instanceof MultiStickerActivity) {
                if (meshList.size() > 1) {
                    // The mesh leaves the list before it is detached and before reselecting, so
                    // the new selection comes from the remaining meshes.
                    meshList.remove(selectedMesh);
                    ((ViewGroup) selectedMesh.getParent()).removeView(selectedMesh);
                    setSelectedSticker(meshList.get(meshList.size() - 1));
                    selectionActive = true;
                } else {
                    selectedMesh.resetAll();
                    selectedMesh.setAlpha(0.75f);
                    selectionActive = true;
                    selectedMesh.invalidate();
                    ((MultiStickerActivity) hostContext).exitEditing();
                    ((MultiStickerActivity) hostContext).alphaSeekBar.setProgress(75);
                    ((MultiStickerActivity) hostContext).clearSelection();
                }
            }

        } catch (Exception ignored) {
        }
    }

    /**
     * Returns true when any mesh has at least one undoPaths entry, and false for an empty
     * meshList.
     */
    public boolean updateBlurFilter() {
        for (StickerMeshView item : meshList) {
            if (item.undoPaths.size() > 0) {
                return true;
            }
        }
        return false;
    }

    /**
     * Returns every mesh whose undoPaths count equals the largest count, so meshes that lag behind
     * are left out; for example, counts 3, 5, 5 return the last two. If all counts are zero, every
     * mesh is returned.
     */
    public List<StickerMeshView> getRedoList() {
        int maxRedo = 0;
        for (int i = 0; i < meshList.size(); i++) {
            maxRedo = Math.max(maxRedo, meshList.get(i).undoPaths.size());
        }
        List<StickerMeshView> redoList = new ArrayList<>();
        for (int i = 0; i < meshList.size(); i++) {
            StickerMeshView tmpMesh = meshList.get(i);
            if (tmpMesh.undoPaths.size() == maxRedo) {
                redoList.add(tmpMesh);
            }
        }
        return redoList;
    }

    /**
     * Uses the same selection as getRedoList: the meshes tied for the most undoPaths entries, so
     * counts 2, 4, 4 select the last two, and an empty meshList gives an empty list.
     */
    public List<StickerMeshView> getUndoList() {
        int maxUndo = 0;
        for (int i = 0; i < meshList.size(); i++) {
            maxUndo = Math.max(maxUndo, meshList.get(i).undoPaths.size());
        }
        List<StickerMeshView> undoList = new ArrayList<>();
        for (int i = 0; i < meshList.size(); i++) {
            StickerMeshView tmpMesh = meshList.get(i);
            if (tmpMesh.undoPaths.size() == maxUndo) {
                undoList.add(tmpMesh);
            }
        }
        return undoList;
    }

    /**
     * True if any mesh has a non-empty redoPaths.
     */
    public boolean hasRedoSteps() {
        for (StickerMeshView t : meshList) {
            if (t.redoPaths.size() > 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    protected void scaleSelected(float rx, float ry) {
        // Works like rotateSelected, but adds the stroke segment to each mesh instead of erasing
        // it.
        float[] pv = applyDragThreshold(lastPoint.x, lastPoint.y, rx, ry);
        for (StickerMeshView mesh : meshList) {
            if (pv != null) {
                mesh.addStroke(pv[0], pv[1], rx, ry, radius);
            }
        }
        lastPoint.set(rx, ry);
    }

    @Override
    public void onDraw(Canvas canvas) {
        paused = true;
        super.onDraw(canvas);
        // The magnifier is drawn after the superclass so it lies on top, and not during two-finger
        // gestures.
        if (magnifying && !twoFingerMode) {
            drawMagnifier(canvas);
        }
    }

    /**
     * drawMagnifier draws this layout, so it must be set before magnifying or the magnifier's draw
     * fails inside its catch.
     */
    public void setFlContent(FrameLayout flContent) {
        this.flContent = flContent;
    }

    @Override
    public void setMode(int mode) {
        super.setMode(mode);
        // Any mode change turns selection back on.
        selectionActive = true;
    }

    /**
     * Drags every mesh by the finger's travel since the first step, applied to the offset it had
     * at the last touch end; for example, start offset 100 with the finger moving from 300 to 340
     * gives 140.
     */
    @Override
    protected void onFitStep(float x, float y) {
        // dragStarted marks the first step of a drag and is cleared here, so the anchor is taken
        // only once.
        if (dragStarted) {
            dragStarted = false;
            dragStartX = x;
            dragStartY = y;
        }
        for (StickerMeshView t : meshList) {
            if (t != null) {
                t.translate(t.startOffsetX - (dragStartX - x), t.startOffsetY - (dragStartY - y));
                t.refScale = meshView.scale;
                t.refOffsetX = meshView.offsetX;
                t.refOffsetY = meshView.offsetY;
                t.invalidate();
                // Saving the selected mesh's vertices and notifying the callback happen inside the
                // loop, so they run once per non-null mesh.
                if (selectedMesh != null) {
                    if (selectedMesh.verts != null) {
                        selectedMesh.savedVerts = selectedMesh.verts.clone();
                    }
                    if (callBack != null) {
                        callBack.onMoved();
                    }
                    invalidate();
                }
            }
        }
    }

    /**
     * Shifts every mesh by the gap between (x, y) and the background meshView offset, added to
     * each mesh's own current offset, so the stickers follow the background.
     */
    @Override
    protected void translateMesh(float x, float y) {
        for (StickerMeshView t : meshList) {
            if (t != null) {
                t.translate(t.offsetX + x - meshView.offsetX, t.offsetY + y - meshView.offsetY);
                t.invalidate();
            }
        }
    }

    /**
     * Chooses the sticker before passing the touch to the superclass. In mode 1, a touch near or
     * inside the visible selected mesh keeps it; otherwise meshes are hit-tested from the end of
     * meshList backwards, so the latest one wins. A newly hit mesh is selected and the activity's
     * bars and resource are synced, while a hit on the selected mesh enables drag. Every path,
     * including the exception path, ends in super.onTouchDown.
     */
    @Override
    public boolean onTouchDown(float x, float y) {
        // Kept truncated to whole pixels as the magnifier's first centre.
        touchX3 = (int) x;
        touchY3 = (int) y;
        try {
            if (selectedMesh != null && selectedMesh.verts != null) {
                // Every mesh gets the same start point so mirrored strokes begin together.
                for (StickerMeshView t : meshList) {
                    if (t != null) {
                        t.lastPoint.set(x, y);
                    }
                }
                dragEnabled = false;
                StickerMeshView temp = null;
                if (selectedMesh != null && mode == 1) {
                    // A selected mesh that isn't positioned yet keeps the selection without any
                    // hit-testing.
                    if (!selectedMesh.positioned) {
                        return super.onTouchDown(x, y);
                    } else {
                        if (selectedMesh.isNearMesh(x, y)) {
                            selectionActive = true;
                            invalidate();
                            return super.onTouchDown(x, y);
                        }
                        if (selectedMesh.pointInMesh(x, y) && selectedMesh.getVisibility() == View.VISIBLE) {
                            selectionActive = true;
                            invalidate();
                            return super.onTouchDown(x, y);
                        } else {
                            // A miss falls through to the scan below, which may pick another mesh.
                            selectionActive = false;
                        }
                    }
                }
                for (int i = meshList.size() - 1; i >= 0; i--) {
                    StickerMeshView tmpMesh = meshList.get(i);
                    // Tapping never changes the selection in modes 3 and 4.
                    if (tmpMesh.verts != null && tmpMesh.pointInMesh(x, y) && tmpMesh.getVisibility() == View.VISIBLE
                            && mode != 4 && mode != 3) {
                        temp = tmpMesh;
                        selectionActive = true;
                        mode = 1;
                        // With one sticker, the alpha bar is synced here, because the branch below
                        // only runs when the selection changes.
                        if (meshList.size() == 1) {
                            ((MultiStickerActivity) hostContext).alphaSeekBar.setProgress((int) (tmpMesh.getAlpha() * 100));
                        }
                        break;
                    }
                }

                // Overrides the earlier assignments: false when the tap hit no mesh.
                selectionActive = temp != null;
                invalidate();
                if (temp != selectedMesh && temp != null) {
                    setSelectedSticker(temp);
                    ((MultiStickerActivity) hostContext).alphaSeekBar.setProgress((int) (temp.getAlpha() * 100));
                    ((MultiStickerActivity) hostContext).rotationSeekBar.setProgress(0);
                    ((MultiStickerActivity) hostContext).applyResource(temp.selectedResource);
                    return super.onTouchDown(x, y);
                } else if (temp != null) {
                    dragEnabled = true;
                    return super.onTouchDown(x, y);
                } else {
                    return super.onTouchDown(x, y);
                }
            } else {
                // Without a selected mesh that has vertices, drag is allowed at once.
                dragEnabled = true;
                return super.onTouchDown(x, y);
            }
        } catch (Exception e) {
            return super.onTouchDown(x, y);
        }
    }

    @Override
    public void startZoom(float x0, float y0, float x1, float y1) {
        // Every mesh except the selected one remembers its transform at pinch start, and endAngle
        // records the finger angle that later steps measure rotation from.
        super.startZoom(x0, y0, x1, y1);
        for (StickerMeshView item : meshList) {
            if (item != selectedMesh) {
                item.rememberTransform();
            }
        }
        endAngle = angleBetween(x0, y0, x1, y1);
    }

    @Override
    public void pinchZoom(float x0, float y0, float x1, float y1) {
        // Each step measures the finger spacing, angle and midpoint and hands them to applyZoom;
        // startAngle receives this step's angle.
        Vector2 v1 = new Vector2(x0, y0);
        float distance = v1.distance(x1, y1);
        startAngle = angleBetween(x0, y0, x1, y1);
        float centerX2 = (x0 + x1) / 2.0f;
        float centerY2 = (y0 + y1) / 2.0f;
        applyZoom(distance, centerX2, centerY2);
    }

    @Override
    public float applyZoom(float distance, float centerX, float centerY) {
        rotationDelta = startAngle - endAngle;
        isRotating = false;
        for (StickerMeshView view : meshList) {
            // The loop only acts on the selected mesh; every other mesh is skipped.
            if (view != selectedMesh || view.verts == null || !selectionActive) {
                continue;
            }
            isRotating = true;
            view.refScale = meshView.scale;
            view.refOffsetX = meshView.offsetX;
            view.refOffsetY = meshView.offsetY;
            view.translate(centerX - this.centerX + view.lastOffsetX, centerY - this.centerY + view.lastOffsetY);
            view.scaleAround(distance / super.scale * view.lastScale, this.centerX, this.centerY);
            // rotationDelta is in degrees and converted to radians; adding baseRotation keeps the
            // rotation from earlier pinches.
            view.rotate((float) (rotationDelta * Math.PI / 180.0) + baseRotation);
            suppressFit = true;
            invalidate();
            return distance;
        }
        // The clamp applies to the resulting scale, not the raw distance; for example, scale 200,
        // lastScale 1 and distance 100 give 0.5, so distance becomes 150, which yields exactly
        // 0.75.
        if (distance / super.scale * meshView.lastScale < 0.75f) {
            distance = super.scale / meshView.lastScale * 0.75f;
        }
        if (distance / super.scale * meshView.lastScale > 40.0f) {
            distance = super.scale / meshView.lastScale * 40.0f;
        }
        // Movement is measured from the pinch-start centre, added to the offset each mesh had when
        // the pinch began.
        meshView.translate(centerX - this.centerX + meshView.lastOffsetX, centerY - this.centerY + meshView.lastOffsetY);
        meshView.scaleAround(distance / super.scale * meshView.lastScale, this.centerX, this.centerY);

        if (originMeshView != null) {
            originMeshView.translate(centerX - this.centerX + originMeshView.lastOffsetX, centerY - this.centerY + originMeshView.lastOffsetY);
            originMeshView.scaleAround(distance / super.scale * originMeshView.lastScale, this.centerX, this.centerY);
        }

        for (StickerMeshView view : meshList) {
            view.translate(centerX - this.centerX + view.lastOffsetX, centerY - this.centerY + view.lastOffsetY);
            view.scaleAround(distance / super.scale * view.lastScale, this.centerX, this.centerY);
            // With isRotate false, stickers only take the new background reference and aren't
            // rotated.
            applyStickerTransform(view, centerX, centerY, distance, false);
        }
        invalidate();
        return distance;
    }

    @Override
    protected void onTouchEnd(float ux, float uy) {
        super.onTouchEnd(ux, uy);
        // After a pinch on the selected mesh, its final rotation becomes the base for the next
        // pinch.
        if (isRotating && selectedMesh != null) {
            baseRotation = selectedMesh.rotation;
        }
        if (mode == 1 || mode == 2) {
            if (hostContext instanceof MultiStickerActivity) {
                ((MultiStickerActivity) hostContext).rotationSeekBar.setProgress(0);
            }
        }
        // Current offsets become the anchor that onFitStep adds finger travel to.
        for (StickerMeshView view : meshList) {
            view.startOffsetX = view.offsetX;
            view.startOffsetY = view.offsetY;
        }
        if (selectedMesh != null && selectedMesh.verts != null) {
            // The vertex array is copied, so later edits to verts leave the snapshot unchanged.
            selectedMesh.savedVerts = selectedMesh.verts.clone();
            if (callBack != null) {
                callBack.onMoved();
            }
        }
    }

    /**
     * Refreshes the sticker's copy of the background scale and offsets and redraws it; with
     * isRotate it also applies the current pinch rotation plus baseRotation. Returns early if
     * either mesh is null.
     */
    public void applyStickerTransform(StickerMeshView sticker, float rx, float ry, float dist, boolean isRotate) {
        if (sticker == null || meshView == null) {
            return;
        }
        sticker.refScale = meshView.scale;
        sticker.refOffsetX = meshView.offsetX;
        sticker.refOffsetY = meshView.offsetY;
        sticker.invalidate();
        if (isRotate) {
            sticker.rotate((float) (rotationDelta * Math.PI / 180.0) + baseRotation);
        }
    }
}
