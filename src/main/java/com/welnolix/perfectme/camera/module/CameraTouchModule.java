/*
 * Turns raw touches on the camera root layout into camera actions. A two-finger pinch steps the
 * zoom. A quick tap either dismisses panels or shows the seek-bar guide and sets a focus point. A
 * vertical drag moves that guide and pushes its progress to camera.setZoom. A quick horizontal
 * fling changes the beauty level. Each event reaches onTouch through touchListener, and onTouch
 * keeps one gesture per touch in gestureState together with the shared down and last points.
 * Touches stay locked until onShown, and a disabled-gesture list set by other modules filters
 * which handlers run.
 */
package com.welnolix.perfectme.camera.module;

import app.camera.guide.SeekBarGuideView;
import app.util2.ViewGeometry;
import app.util7.DensityUtil;
import app.util6.GeometryUtils;
import app.util6.GeometryUtils2;
import app.util7.ClickThrottle;

import android.graphics.PointF;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.math.MathUtils;

import butterknife.BindView;
import butterknife.OnClick;

import com.welnolix.perfectme.R;
import com.welnolix.perfectme.camera.CameraActivity;
import com.welnolix.perfectme.camera.view.CameraZoomView;
import com.welnolix.perfectme.camera.view.XConstraintLayout;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class CameraTouchModule extends BaseCameraModule {
    @BindView(R.id.zoom_view)
    CameraZoomView zoomView;

    /*触屏操作*/
    private int gestureState = GESTURE_NONE;// 0:初始化 1:单指单击 2:左 3:右 4:单指上下 5:单指滑动 6:双指捏合
    /**
     * Becomes true once the finger leaves the touch slop, so the slop test runs only on the first
     * moves of each touch.
     */
    private boolean moved;
    private final PointF firstPoint = new PointF();
    private final PointF secondPoint = new PointF();
    private final PointF downPoint = new PointF();
    private final PointF lastPoint = new PointF();
    /**
     * Finger spacing that the next pinch step is measured against; it is -1 until a second finger
     * lands.
     */
    private float startDistance = -1;
    private long downTime;
    /**
     * Last progress sent to the camera. Starting at -1 means the first reading is sent whenever it
     * is above -0.9.
     */
    private float lastProgress = -1f;
    private boolean locked = true;// 是否不执行触摸事件
    /**
     * Holds Integer gesture codes. contains autoboxes its int argument, so codes compare by
     * equals. GESTURE_NONE is never added.
     */
    private final List disabledGestures = new ArrayList();
    static final int GESTURE_NONE = 0;
    static final int GESTURE_TAP = 1;
    static final int GESTURE_LEFT = 2;
    static final int GESTURE_RIGHT = 3;
    static final int GESTURE_VERTICAL = 4;
    static final int GESTURE_DRAG = 5;
    static final int GESTURE_ZOOM = 6;

    private float zoomScale = 1f;
    private SeekBarGuideView guideView;

    /**
     * Installed on the root layout in bindViews. Every event goes through onTouch, and the up
     * callback also forwards the event to the activity's panels.
     */
    private final XConstraintLayout.TouchListener touchListener = new XConstraintLayout.TouchListener() {
        @Override
        public void onTouchUp(MotionEvent event) {
            activity.dispatchTouchToPanels(event);
        }

        @Override
        public boolean handleTouch(MotionEvent e) {
            return onTouch(e);
        }
    };

    public CameraTouchModule(CameraActivity activity) {
        super(activity);
    }

    /**
     * Stores the position of the pointer that just went down; only indexes 0 and 1 are kept. It
     * then resets startDistance to the spacing between the two stored points, which becomes the
     * baseline for onPinchZoom.
     */
    private void recordStartPoints(MotionEvent event) {
        int pointerIndex = event.getActionIndex();
        if (pointerIndex == 0) {
            firstPoint.set(event.getX(), event.getY());
        } else if (pointerIndex == 1) {
            secondPoint.set(event.getX(pointerIndex), event.getY(pointerIndex));
        }
        startDistance = GeometryUtils2.distance(firstPoint, secondPoint);
    }

    private void onPinchZoom(MotionEvent event) {
        if (event.getPointerCount() < 2) return;
        firstPoint.set(event.getX(), event.getY());
        secondPoint.set(event.getX(1), event.getY(1));
        float distance = GeometryUtils2.distance(firstPoint, secondPoint);

        // Each step compares against the previous applied step, not the pinch start. With
        // startDistance 200, a distance of 230 gives 1.15, which is clamped to 1.1. A distance of
        // 201 gives 1.005, which is not more than 0.005 away from 1, so nothing happens and the
        // baseline stays at 200. Slow moves therefore accumulate.
        float rawScale = distance / startDistance;

        if (Math.abs(1f - rawScale) > 0.005f) {
            float finalScale = MathUtils.clamp(rawScale, .9f, 1.1f);

            zoomView.setExpanded(true);
            applyZoom(finalScale);

            startDistance = distance;
        }
    }

    private void hideZoomHint() {
        zoomView.setExpanded(false);
    }

    /**
     * A 0×0 size with all four edges constrained to the preview surface makes the guide view match
     * that surface's bounds.
     */
    private void addProgressView() {
        guideView = new SeekBarGuideView(this.activity);
        ConstraintLayout.LayoutParams params = new ConstraintLayout.LayoutParams(0, 0);
        params.topToTop = getAnchorView().getId();
        params.bottomToBottom = getAnchorView().getId();
        params.startToStart = getAnchorView().getId();
        params.endToEnd = getAnchorView().getId();
        getTouchLayout().addView(guideView, params);
    }

    private boolean isInsideZoomView(MotionEvent event) {
        return ViewGeometry.isOutside(getAnchorView(), event.getX(), event.getY());
    }

    /**
     * A tap is an up event within 160 ms and 20 dp of the down point. An up 100 ms later and 10 dp
     * away counts as a tap; one 200 ms later does not.
     */
    private boolean isTap(MotionEvent event) {
        long now = System.currentTimeMillis();

        PointF currentPoint = new PointF(event.getX(), event.getY());
        float movedDistance = GeometryUtils2.distance(currentPoint, downPoint);

        return now - downTime <= 160 && movedDistance <= DensityUtil.dpToPx(20.0f);
    }

    private void onSwipe(int direction) {
        activity.setBeautyLevel(direction);
    }

    /**
     * Sends progress to the camera only when it moved more than 0.1 since the last send, or when
     * it just reached 0 or 1. For example, with 0.95 last sent, 1.0 differs by only 0.05 but is
     * still sent because it is an end value.
     */
    private void syncProgress() {
        final float progress = guideView.getSeekBarProgress();

        if (Math.abs(lastProgress - progress) > 0.1f
                || (GeometryUtils.FloatCompare.equalsEpsilon(progress, 0f) && GeometryUtils2.differs(lastProgress, 0f))
                || (GeometryUtils.FloatCompare.equalsEpsilon(progress, 1f) && GeometryUtils2.differs(lastProgress, 1f))) {
            lastProgress = progress;
            camera.setZoom(progress);
        }

    }

    /**
     * Maps the tap point with ViewGeometry between the guide view and the root layout, then
     * subtracts the layout's on-screen top before showing the guide.
     */
    private void handleSlideUp(PointF point) {
        ViewGeometry.mapPointFromAncestor(point, guideView, getTouchLayout());

        int[] location = new int[2];
        getTouchLayout().getLocationOnScreen(location);
        float originY = point.y - location[1];
        point.y = originY;

        // A point with both coordinates at or below 0 skips showing the guide, but focus is still
        // set.
        if (point.x > 0 || point.y > 0) guideView.show(point.x, point.y);

        // 曝光点
        camera.focusAt(guideView.getTouchPointNormalized());
    }

    private void finishSlide() {
        guideView.scheduleHide();
    }

    /**
     * Always returns true, so the layout treats every event as consumed, even while locked or
     * inside the touch slop.
     */
    private boolean onTouch(MotionEvent event) {
        if (locked) return true;

        int action = event.getActionMasked();
        if (action == MotionEvent.ACTION_DOWN) {
            // Every first finger starts a fresh gesture and records the time and place that the
            // tap and swipe tests measure from.
            gestureState = GESTURE_NONE;
            downPoint.set(event.getX(), event.getY());
            lastPoint.set(downPoint);
            downTime = System.currentTimeMillis();
            moved = false;
        } else if (action == MotionEvent.ACTION_POINTER_DOWN &&
                isGestureAllowed(GESTURE_ZOOM)) {
            // A second finger starts a pinch only if no other gesture has claimed this touch; a
            // drag already in progress keeps its state.
            if (gestureState == GESTURE_NONE || gestureState == GESTURE_ZOOM) {
                gestureState = GESTURE_ZOOM;
                recordStartPoints(event);
            }
        } else if (action == MotionEvent.ACTION_UP) {
            // Handlers are tried in order, and the first one that returns true ends the chain; the
            // empty bodies only stop it there. The order is: a finished pinch, a tap that
            // dismisses panels, a drag end or guide tap, then a swipe. The swipe needs both
            // directions allowed.
            if (gestureState == GESTURE_ZOOM) {
                hideZoomHint();
            } else if (isGestureAllowed(GESTURE_TAP) &&
                    handleSingleTap(event)) {
            } else if (isGestureAllowed(GESTURE_VERTICAL) &&
                    handleRelease(event)) {
            } else if (isGestureAllowed(GESTURE_LEFT) &&
                    isGestureAllowed(GESTURE_RIGHT)) {
                checkSwipe(event);
            }
        } else if (action == MotionEvent.ACTION_MOVE) {
            // 判断需要接收滑动事件
            if (!moved) {
                PointF currentPoint = new PointF(event.getX(), event.getY());
                float distance = GeometryUtils2.distance(currentPoint, downPoint);

                // Moves inside the density-scaled slop are swallowed, so a tap with small jitter
                // stays a tap.
                if (distance < ViewConfiguration.get(activity).getScaledTouchSlop()) {
                    return true;
                }
                moved = true;
            }

            // Once a pinch is running, the vertical-drag handler is skipped for the rest of the
            // touch.
            if (gestureState == GESTURE_ZOOM) {
                onPinchZoom(event);
            } else if (isGestureAllowed(GESTURE_VERTICAL)) {
                handleSlide(event);
            }
        }
        return true;
    }

    private void applyZoom(float zoom) {
        // The camera reports the resulting level through the callback, and updateZoomUi posts it
        // to the UI thread before touching views.
        camera.queryExposureRange(zoom, level -> updateZoomUi(level));
    }

    private void updateZoomUi(float level) {
        activity.runOnUiThread(() -> {
            // Skips the update if the activity is finishing or destroyed by the time the posted
            // work runs.
            if (isActivityInvalid()) return;
            zoomView.setZoom(level);
            this.zoomScale = level;
        });
    }


    private boolean isGestureAllowed(int gesture) {
        return !disabledGestures.contains(gesture);
    }

    private XConstraintLayout getTouchLayout() {
        return this.binding.cameraRoot;
    }

    @OnClick(R.id.zoom_view)
    void clickZoomView() {
        // Returns early unless ClickThrottle reports that 400 ms have elapsed.
        if (!ClickThrottle.isIntervalElapsed(400)) return;

        // toggleZoom gives the new level. The camera maps it through queryZoomRange, and the
        // returned value is what the view and zoomScale finally hold.
        float level = zoomView.toggleZoom();

        camera.queryZoomRange(level, normalScale -> updateZoomUi(normalScale));
    }

    private View getAnchorView() {
        return this.binding.previewSurface;
    }

    @Override
    public void bindViews() {
        // super fills zoomView first; only then are the touch listener and guide view installed.
        super.bindViews();

        getTouchLayout().setXTouchListener(this.touchListener);
        addProgressView();
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // Locks on every hidden change whatever the flag says; only onShown unlocks.
        locked = true;
    }

    @Override
    public void onShown(boolean shown) {
        super.onShown(shown);
        // Resets the zoom display to 1 each time the module is shown.
        updateZoomUi(1f);
        locked = false;
    }

    /**
     * Only a touch with no claimed gesture can swipe, and it must end within 500 ms of the down
     * with at least 40 dp of horizontal travel. A rightward move (positive distanceX) passes
     * GESTURE_LEFT, and a leftward move passes GESTURE_RIGHT. For example, 60 dp to the right in
     * 300 ms sends GESTURE_LEFT.
     */
    private boolean checkSwipe(MotionEvent e) {
        if (gestureState != GESTURE_NONE) return false;

        long now = System.currentTimeMillis();
        float distanceX = e.getX() - downPoint.x;

        if (now - downTime <= 500
                && (!(Math.abs(distanceX) < DensityUtil.dpToPx(40.0f)))) {
            onSwipe(distanceX > 0 ? GESTURE_LEFT : GESTURE_RIGHT);
            return true;
        }

        return false;
    }

    private boolean handleSlide(MotionEvent e) {

        if (guideView.isShowing() && e.getPointerCount() <= 1) {
            // 单指滑动
            gestureState = GESTURE_DRAG;
            // Upward movement gives a positive drag scaled by 0.6, so moving up 50 px since the
            // last move calls onDrag(30). lastPoint is updated every step, so each call gets only
            // the new movement.
            float dragDistanceY0 = (lastPoint.y - e.getY()) * 0.6f;
            guideView.onDrag(dragDistanceY0);
            lastPoint.set(e.getX(), e.getY());
            syncProgress();
            return true;
        }

        return false;
    }

    /**
     * A drag ends by scheduling the guide to hide. Otherwise, a tap for which isInsideZoomView
     * returns false shows the guide and focus at that point and then schedules the hide too.
     */
    private boolean handleRelease(MotionEvent e) {
        if (gestureState == GESTURE_DRAG) {
            finishSlide();
            return true;
        } else if (isTap(e) && !isInsideZoomView(e)) {
            //  轻触屏幕
            handleSlideUp(new PointF(e.getX(), e.getY()));
            finishSlide();
            return true;
        }

        return false;
    }

    /**
     * Only a tap with no claimed gesture reaches the activity, and the activity's answer decides
     * whether the up event stops here.
     */
    private boolean handleSingleTap(MotionEvent e) {
        if (gestureState == GESTURE_NONE && isTap(e)) {
            return this.activity.dismissPanels(isInsideZoomView(e));
        }

        return false;
    }

    /**
     * Starts with all six gestures disabled and re-enables the given ones; no arguments leaves all
     * six disabled. The elements are Integer, so remove picks the remove(Object) overload; an int
     * would remove by index instead.
     */
    void setAllowedGestures(Integer... gestures) {
        if (gestures == null) gestures = new Integer[]{};

        disabledGestures.clear();
        disabledGestures.add(GESTURE_LEFT);
        disabledGestures.add(GESTURE_RIGHT);
        disabledGestures.add(GESTURE_TAP);
        disabledGestures.add(GESTURE_VERTICAL);
        disabledGestures.add(GESTURE_DRAG);
        disabledGestures.add(GESTURE_ZOOM);

        for (Integer gesture : gestures) {
            disabledGestures.remove(gesture);
        }
    }

    /**
     * Replaces the list with exactly the given gestures; calling it with no arguments re-enables
     * everything.
     */
    void setDisabledGestures(Integer... gestures) {
        if (gestures == null) gestures = new Integer[]{};

        disabledGestures.clear();
        disabledGestures.addAll(Arrays.asList(gestures));
    }

    /**
     * Only resets the zoom view and zoomScale to 1; nothing is sent to the camera.
     */
    public void resetZoom() {
        updateZoomUi(1f);
    }
}
