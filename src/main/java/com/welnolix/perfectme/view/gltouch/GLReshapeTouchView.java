/*
 * Turns touches on the reshape screen into mesh edits and keeps an undo history of whole meshes.
 * In the brush modes (currentMode 0, 1 or 3) each one-finger move is mapped to image coordinates
 * and passed with the previous point to the callback's onDrag. In mode 2, onTouchUp, given an
 * event with two or more pointers, reports pinch centre, span ratio and angle change to onZoom.
 * When a gesture that changed anything ends, the mesh is read on the render thread and pushed onto
 * the undo list on the UI thread; undo, redo and reset post a chosen mesh back to the render
 * thread and refresh the activity's buttons.
 */
package com.welnolix.perfectme.view.gltouch;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PointF;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.welnolix.perfectme.activity.gledit.GLReshapeActivity;
import com.welnolix.perfectme.view.texture.ReshapeTextureView;

import java.util.ArrayList;
import java.util.List;

/**
 * Touch view of the reshape screen. One-finger drags in the brush tools are passed to the callback
 * as image-normalized segments; in resize, a two-finger pinch is passed as centre, scale and
 * rotation unless zoomEnabled lets the pinch zoom the view. Each finished gesture stores the mesh
 * of the texture view for undo and redo.
 */
public class GLReshapeTouchView extends GLBaseTouchView {

    public interface ReshapeCallback {
        void onDrag(PointF start, PointF end, int[] params);

        void onZoom(PointF vertexLocal, float scale, float rotation);
    }

    /**
     * Position of the brush cursor drawn in onDraw, updated on touch start and on each brush move.
     */
    public float touchX2;
    public float touchY2;
    public boolean forceShowCursor;
    public boolean inReshape;
    public boolean zoomEnabled;
    private boolean canReshapeZoom = true;
    private GLReshapeActivity activity;
    private ReshapeTextureView textureView;
    private ReshapeCallback callback;
    /**
     * Previous point in image coordinates, so each onDrag covers exactly one segment of the
     * stroke.
     */
    private final PointF lastNorm = new PointF();
    /**
     * Span and angle of the previous two-finger event, the base for the next scale and rotation.
     */
    private float lastSpan;
    private float lastAngle;
    /**
     * False until the first two-finger event of a gesture has set the base span and angle.
     */
    private boolean pinching;
    /**
     * Set once any callback fired during the gesture; it decides whether the gesture adds an undo
     * entry.
     */
    private boolean edited;
    /**
     * Each entry is the mesh after one gesture, the last being the current mesh; an empty list
     * stands for the unwarped mesh.
     */
    private final List<byte[]> undoStack = new ArrayList<>();
    private final List<byte[]> redoStack = new ArrayList<>();
    private final Paint cursorPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public GLReshapeTouchView(@NonNull Context context) {
        super(context);
        init();
    }

    public GLReshapeTouchView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        cursorPaint.setColor(Color.WHITE);
        cursorPaint.setStyle(Paint.Style.STROKE);
        cursorPaint.setStrokeWidth(3);
        multiPointerEnabled = true;
        setWillNotDraw(false);
    }

    public void setActivity(GLReshapeActivity activity) {
        this.activity = activity;
    }

    public void setCallback(ReshapeCallback callback) {
        this.callback = callback;
    }

    public void setTextureView(ReshapeTextureView textureView) {
        this.textureView = textureView;
    }

    public void setCanReshapeZoom(boolean canReshapeZoom) {
        this.canReshapeZoom = canReshapeZoom;
    }

    private boolean isBrushMode() {
        int mode = GLReshapeActivity.currentMode;
        // Modes 0, 1 and 3 are the brush tools; mode 2 is resize.
        return mode == 0 || mode == 1 || mode == 3;
    }

    /** The view point in image coordinates 0..1, from the texture view's centre, offsets and scale. */
    private PointF toImage(float x, float y) {
        ReshapeTextureView tv = textureView;
        if (tv == null) {
            // Without a texture view the point is a plain fraction of this view's size.
            return new PointF(x / getWidth(), y / getHeight());
        }
        // Example: texture view width 1000, offsetX 100, scale 1 give w = 800; with centerX 500
        // and x 900, u = 0.5 - (500 - 900) / 800 = 1.0, the image's right edge.
        float w = (tv.getWidth() - tv.offsetX * 2) * tv.scale;
        float h = (tv.getHeight() - tv.offsetY * 2) * tv.scale;
        return new PointF(0.5f - (tv.centerX - x) / w, 0.5f - (tv.centerY - y) / h);
    }

    @Override
    protected boolean onTouchDown(MotionEvent event) {
        // A second finger zooms the view unless resize turns the pinch into a mesh resize.
        return event.getPointerCount() < 2 || zoomEnabled || GLReshapeActivity.currentMode != 2 || !canReshapeZoom;
    }

    @Override
    protected boolean onTouchStart(float x, float y) {
        super.onTouchStart(x, y);
        touchX2 = x;
        touchY2 = y;
        // The stroke starts here, so the first move draws from the touch-down point.
        lastNorm.set(toImage(x, y));
        pinching = false;
        // Only brush modes draw the cursor and block panning.
        inReshape = isBrushMode();
        // A brush stroke must not pan the image; dispatchUp restores the saved value.
        touchEnabled = !inReshape;
        invalidate();
        return true;
    }

    @Override
    protected void updateTouchPosition(float x, float y) {
        super.updateTouchPosition(x, y);
        // Once a pinch has begun, or two fingers are down, moves are not brush strokes; without a
        // callback nothing is drawn.
        if (pinching || twoFingerTouch || !isBrushMode() || callback == null) {
            return;
        }
        touchX2 = x;
        touchY2 = y;
        PointF cur = toImage(x, y);
        // A copy of the previous point is passed because lastNorm is overwritten right after the
        // call.
        callback.onDrag(new PointF(lastNorm.x, lastNorm.y), cur, getParams());
        lastNorm.set(cur);
        edited = true;
        invalidate();
    }

    @Override
    protected void onTouchUp(MotionEvent event) {
        // Mirrors onTouchDown: the pinch reshapes only in resize, with view zoom off and reshape
        // zoom allowed.
        if (GLReshapeActivity.currentMode != 2 || zoomEnabled || !canReshapeZoom || event.getPointerCount() < 2
                || callback == null) {
            return;
        }
        float dx = event.getX(1) - event.getX(0);
        float dy = event.getY(1) - event.getY(0);
        float span = (float) Math.hypot(dx, dy);
        float angle = (float) Math.toDegrees(Math.atan2(dy, dx));
        // The first two-finger event only records the base. Example: span 200 then 300 gives scale
        // 1.5; angle 10 then 25 degrees gives rotation 15.
        if (!pinching) {
            pinching = true;
        } else if (lastSpan > 0 && span > 0) {
            // The pinch centre is the midpoint of the two fingers, in image coordinates.
            PointF center = toImage((event.getX(0) + event.getX(1)) / 2, (event.getY(0) + event.getY(1)) / 2);
            callback.onZoom(center, span / lastSpan, angle - lastAngle);
            edited = true;
        }
        lastSpan = span;
        lastAngle = angle;
    }

    @Override
    protected void onTouchRelease(float x, float y) {
        super.onTouchRelease(x, y);
        // The cursor is hidden and the next gesture starts a fresh pinch.
        inReshape = false;
        pinching = false;
        invalidate();
        if (edited && textureView != null) {
            edited = false;
            // The mesh is read on the GL thread, after the queued warps of this gesture.
            textureView.postToRenderThread(() -> {
                byte[] data = textureView.getVerticesData();
                // post returns to the UI thread to change the history lists and the buttons.
                post(() -> {
                    undoStack.add(data);
                    // A new edit makes the undone steps unreachable, so redo is emptied.
                    redoStack.clear();
                    updateButtons();
                });
            });
        }
    }

    public void undo(Runnable onApplied) {
        if (undoStack.isEmpty()) {
            return;
        }
        // Example: undo list [A, B] moves B to redo and applies A; undo list [A] moves A and
        // applies null, the same value reset uses.
        redoStack.add(undoStack.remove(undoStack.size() - 1));
        applyMesh(undoStack.isEmpty() ? null : undoStack.get(undoStack.size() - 1), onApplied);
    }

    public void redo(Runnable onApplied) {
        if (redoStack.isEmpty()) {
            return;
        }
        // The redone mesh goes back on top of the undo list and becomes the current mesh.
        byte[] data = redoStack.remove(redoStack.size() - 1);
        undoStack.add(data);
        applyMesh(data, onApplied);
    }

    /** Drops the whole history and returns the mesh to its unwarped state. */
    public void reset(Runnable onApplied) {
        undoStack.clear();
        redoStack.clear();
        applyMesh(null, onApplied);
    }

    private void applyMesh(byte[] data, Runnable onApplied) {
        // Buttons reflect the lists at once, before the mesh is applied, even with no texture
        // view.
        updateButtons();
        if (textureView == null) {
            return;
        }
        // The mesh is set on the render thread, and onApplied runs there after it.
        textureView.postToRenderThread(() -> {
            textureView.setVerticesData(data);
            if (onApplied != null) {
                onApplied.run();
            }
        });
    }

    public void updateButtons() {
        if (activity != null) {
            activity.setUndoEnabled(!undoStack.isEmpty());
            activity.setRedoEnabled(!redoStack.isEmpty());
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // The cursor is drawn during a brush stroke, or always in brush modes when forceShowCursor
        // is set.
        if ((inReshape || forceShowCursor) && isBrushMode()) {
            float contentWidth = textureView != null
                    ? (textureView.getWidth() - textureView.offsetX * 2) * textureView.scale : getWidth();
            // The radius is scaled by the content width, e.g. radius 0.05 with content width 800
            // gives 0.05 * 1.35 * 800 = 54 px.
            canvas.drawCircle(touchX2, touchY2, radius * 1.35f * contentWidth, cursorPaint);
        }
    }
}
