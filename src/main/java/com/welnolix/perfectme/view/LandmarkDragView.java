/*
 * Lets the user drag face landmark points shown in a child LandmarkOverlayView, with undo and redo
 * of each drag. Touches are mapped back through the overlay's zoom and pan to find the nearest
 * point within a radius. The point moves in normalised image coordinates while the finger drags,
 * and a before/after LandmarkState goes on undoStack when the finger lifts. Events that are not
 * moves always reach the external TouchGestureHandler, while moves reach it only when no point is
 * selected, so dragging a point does not also pan the image.
 */
package com.welnolix.perfectme.view;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.Pair;
import android.view.MotionEvent;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import app.beauty.WarpPoints;
import app.ui2.LandmarkOverlayView;
import app.ui2.TouchGestureHandler;
import app.util6.GeometryUtils2;
import com.welnolix.perfectme.helper.HistoryStack;
import gesture.TouchGestureAdapter;

import java.util.List;

public class LandmarkDragView extends FrameLayout {
    /**
     * Fraction of the overlay width used as the pick radius, before dividing by the zoom scale.
     */
    private final float hitRadius = 0.1f;
    private LandmarkOverlayView landmarkShowView;
    private DragListener dragListener;
    private HistoryStack<LandmarkState> undoStack;
    private LandmarkState pendingState;

    private WarpPoints selectedLandmark;
    private PointF selectedPoint;
    private Matrix inverseMatrix;
    private Matrix transformMatrix;
    /**
     * Holds the latest touch in the overlay's unzoomed coordinates after setTouchPoint maps it.
     */
    private float[] touchPoint;

    private TouchGestureAdapter gestureDetector;
    private TouchGestureHandler textureViewTouchHelper;

    public LandmarkDragView(@NonNull Context context,
                            @Nullable AttributeSet attrs) {
        super(context, attrs);
        gestureDetector = new TouchGestureAdapter() {
            @Override
            protected void onDown(float x, float y) {
                super.onDown(x, y);
                // Picks a point and snapshots it at touch-down, so commitPending can pair this
                // state with the one at lift.
                setTouchPoint(x, y);
                Pair<WarpPoints, PointF> res = findNearestLandmark();
                if (res != null) {
                    selectedLandmark = res.first;
                    selectedPoint = res.second;
                } else {
                    selectedLandmark = null;
                    selectedPoint = null;
                }
                capturePending();
            }

            @Override
            protected void onUp(float x, float y, boolean cancel) {
                super.onUp(x, y, cancel);
                commitPending();
                if (dragListener != null && selectedLandmark != null && selectedPoint != null) {
                    dragListener.onLandmarkReleased(selectedLandmark);
                    // Moved(null, null) tells the listener the drag has ended, as the interface's
                    // own comment allows.
                    dragListener.onLandmarkMoved(null, null);
                }
                selectedLandmark = null;
                selectedPoint = null;
                landmarkShowView.setNeedClear(false);
            }

            @Override
            protected void onDrag(float x, float y, float dx, float dy) {
                if (selectedPoint != null) {
                    // x + dx is the finger's current position, which is reported as the touch,
                    // while touchPoint is its mapped form.
                    float x1 = x + dx;
                    float y1 = y + dy;
                    setTouchPoint(x1, y1);
                    if (dragListener != null) {
                        dragListener.onLandmarkMoved(
                                new PointF(x1, y1),
                                new PointF(touchPoint[0], touchPoint[1])
                        );
                        landmarkShowView.setNeedClear(true);
                    }
                    // Stores the point relative to the shown image: with offset 40, width 1000 and
                    // touch 540, x becomes 0.5.
                    selectedPoint.set(
                            (touchPoint[0] - landmarkShowView.getOffsetX()) / landmarkShowView.getShowW(),
                            (touchPoint[1] - landmarkShowView.getOffsetY()) / landmarkShowView.getShowH()
                    );
                    landmarkShowView.invalidate();
                }
            }
        };
        initViews();
    }

    private void initViews() {
        undoStack = new HistoryStack<>();
        inverseMatrix = new Matrix();
        transformMatrix = new Matrix();
        touchPoint = new float[2];

        landmarkShowView = new LandmarkOverlayView(getContext());
        addView(landmarkShowView, -1, -1);
    }

    private Pair<WarpPoints, PointF> findNearestLandmark() {
        List<WarpPoints> landmarks = landmarkShowView.getLandmarks();
        if (landmarks == null) {
            return null;
        }
        // The radius shrinks as zoom grows: width 1080 at scale 2 gives 54; only a strictly closer
        // point replaces the current best.
        float minDis = landmarkShowView.getWidth() * hitRadius / landmarkShowView.getScale();
        Pair<WarpPoints, PointF> res = null;
        for (WarpPoints lp : landmarks) {
            for (int i = 0; i < lp.points.length; i++) {
                PointF point = lp.points[i];
                if (point == null) {
                    continue;
                }
                float dx = landmarkShowView.mapX(point);
                float dy = landmarkShowView.mapY(point);
                float dis = GeometryUtils2.distanceXY(dx, dy, touchPoint[0], touchPoint[1]);
                if (dis < minDis) {
                    minDis = dis;
                    res = Pair.create(lp, point);
                }
            }
        }
        return res;
    }

    private void updateTouchPoint() {
        updateMatrices();
        inverseMatrix.mapPoints(touchPoint);
    }

    /**
     * The forward matrix scales about the overlay centre and then adds the pan; its inverse takes
     * a screen touch back into the unzoomed overlay space.
     */
    private void updateMatrices() {
        transformMatrix.setScale(landmarkShowView.getScale(),
                                 landmarkShowView.getScale(),
                                 landmarkShowView.getWidth() / 2F,
                                 landmarkShowView.getHeight() / 2F);
        transformMatrix.postTranslate(landmarkShowView.getTransX(),
                                      landmarkShowView.getTransY());
        transformMatrix.invert(inverseMatrix);
    }

    private void setTouchPoint(float x, float y) {
        touchPoint[0] = x;
        touchPoint[1] = y;
        updateTouchPoint();
    }

// getter and setter seg

    public LandmarkOverlayView getLandmarkShowView() {
        return landmarkShowView;
    }

    public boolean canUndo() {
        return undoStack.hasNext();
    }

    public boolean canRedo() {
        return undoStack.hasPrevious();
    }

    /**
     * 做撤销的数据取走就不应该再回来了
     * */
    public LandmarkState takeUndoState() {
        LandmarkState state = undoStack.getCurrent();
        undoStack.clear();
        return state;
    }

    /**
     * setTextureViewTouchHelper must be called before the first touch, because the helper is used
     * here without a null check.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getActionMasked() != MotionEvent.ACTION_MOVE) {
            textureViewTouchHelper.onTouchEvent(event);
        } else if (selectedPoint == null){
            textureViewTouchHelper.onTouchEvent(event);
        }
        return gestureDetector.onTouchEvent(event);
    }


    public void capturePending() {
        if (selectedLandmark != null) {
            pendingState = new LandmarkState(selectedLandmark);
        } else {
            pendingState = null;
        }
    }

    /**
     * Pushes only when a point was selected at touch-down; the pending state is cleared either
     * way.
     */
    public void commitPending() {
        if (pendingState != null && selectedLandmark != null) {
            pendingState.after = new WarpPoints(selectedLandmark);
            undoStack.push(pendingState);
        }
        pendingState = null;
    }

    /**
     * Applies the after points of the entry returned by next() and notifies the listener with
     * them.
     */
    public void undo() {
        LandmarkState delta = undoStack.next();
        if (delta != null) {
            landmarkShowView.replaceLandmark(delta.after);
            if (dragListener != null) {
                dragListener.onLandmarkReleased(delta.after);
            }
        }
    }

    /**
     * Reads the current entry before moving back, then restores its before points.
     */
    public void redo() {
        LandmarkState peek = undoStack.peek();
        undoStack.previous();
        if (peek != null) {
            landmarkShowView.replaceLandmark(peek.before);
            if (dragListener != null) {
                dragListener.onLandmarkReleased(peek.before);
            }
        }
    }

    public void setClearRectF(RectF rectF) {
        landmarkShowView.setClearRectF(rectF);
    }

    public void setDragCallback(DragListener dragCallback) {
        this.dragListener = dragCallback;
    }

    /**
     * Resets history so that its base is one empty LandmarkState whose before and after are both
     * null.
     */
    public void setLandmark(List<WarpPoints> landmark) {
        undoStack.clear();
        undoStack.push(new LandmarkState());
        landmarkShowView.setLandmarks(landmark);
    }

    public void setTextureViewTouchHelper(TouchGestureHandler textureViewTouchHelper) {
        this.textureViewTouchHelper = textureViewTouchHelper;
    }

    public interface DragListener {
        /**
         * touch 和 landmarkPoint 可能为 null
         * */
        void onLandmarkMoved(PointF touch, PointF landmarkPoint);

        void onLandmarkReleased(WarpPoints points);
    }

    public static class LandmarkState {
        public WarpPoints before;
        public WarpPoints after;//给commitPending使用的

        public LandmarkState() {}
        public LandmarkState(WarpPoints points) {
            before = new WarpPoints(points);
        }
    }

}
