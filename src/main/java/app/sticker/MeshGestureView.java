/*
 * Routes touch events into single-finger panning and two-finger pinch zoom of a TargetMeshView,
 * applying the translations done here to an optional origin mesh as well. onTouchEvent dispatches
 * by action: a down starts a gesture, a second finger switches to zoom through startZoom and then
 * pinchZoom, moves call dragMesh and then the subclass onTouchMove, and the final up runs
 * onTouchEnd and then fitMeshToBounds. While the fit animation runs, every touch is swallowed. The
 * class also rescales face rectangles and landmark points from bitmap pixels to mesh coordinates,
 * and maps each landmark to a vertex index in a grid 121 vertices wide.
 */
package app.sticker;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Point;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import app.blur.FaceDetectState;
import app.util6.BackPressHelper;
import app.util6.Vector2D;

import com.welnolix.perfectme.bean.FaceInfoBean;
import com.welnolix.perfectme.data.EditHistory;
import com.welnolix.perfectme.view.mesh.TargetMeshView;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public abstract class MeshGestureView extends View {

    public boolean scaleEnabled = true;

    /**
     * When true, single-finger moves pan the mesh, and the final up triggers a fit.
     */
    public boolean dragEnabled = true;

    /**
     * Makes fitMeshToBounds return early unless a fit is pending.
     */
    public boolean fitLocked = false;

    /**
     * Mesh offsets captured by saveMeshOffset at the start of each fit that goes ahead.
     */
    public float savedOffsetX;
    public float savedOffsetY;
    /**
     * Mesh scale recorded by setLandmark just before it resets the mesh to scale 1.
     */
    public float savedMeshScale;

    /**
     * True while the fit animation runs, during which onTouchEvent consumes and ignores every
     * event.
     */
    private boolean animating = false;

    /**
     * Set by a second finger going down, and while set, moves pinch-zoom instead of panning. It is
     * cleared by a new down and by a pointer up.
     */
    public boolean twoFingerMode = false;
    private boolean idle = true;         // 空闲时的 move 不再处理
    private long lastUpTime = 0;         // 上次抬起的时间，用于过滤紧接着的按下
    private final int limit = 200;
    /**
     * The getter creates an empty Point on first use, so it does not return null after that.
     */
    private Point detectCenter = null;

    /**
     * Spinner angle in degrees, advanced by 10 on each 50 ms tick while face detection is pending.
     */
    private int rotateAngle;
    /**
     * Skips the fit for one gesture, and onTouchEvent clears it on every final up.
     */
    public boolean suppressFit;

    public Map attributes = new HashMap();

    /** fit 结束后调用，默认不做任何事。 */
    protected void onFitFinished() {}

    public Bitmap getDetectBitmap() {
        return detectBitmap;
    }


    public Bitmap detectBitmap;

    public Point getDetectOnlineCenter() {
        if (detectCenter == null) {
            setDetectOnlineCenter(new Point());
        }
        return detectCenter;
    }

    public TargetMeshView meshView;
    public TargetMeshView originMeshView;
    public int[] landmarks;
    public Map landmarkVertexMap;
    public List faces;

    public float pivotX, pivotY;

    protected boolean multiTouch;

    /**
     * Resets the angle and starts a repeating 50 ms timer, with Integer.MAX_VALUE as its length,
     * that advances the angle and redraws only while detection is pending.
     */
    public void getRotateAngle() {
        rotateAngle = 0;
        BackPressHelper.getInstance().startTimer(Integer.MAX_VALUE, 50, new BackPressHelper.TickListener() {
            @Override
            public void onTick2(long millis) {
                if (FaceDetectState.getInstance().isPending()) {
                    rotateAngle += 10;
                    // Example: 350 plus 10 gives 360, which wraps to 0.
                    if (rotateAngle >= 360) rotateAngle = rotateAngle % 360;
                    invalidate();
                }
            }

            @Override
            public void onFinish2() {

            }
        });
    }


    public void updatePivot() {
        pivotY = getHeight() / 2.0f;
        pivotX = getWidth() / 2.0f;
    }

    /**
     * Lets fitMeshToBounds get past its early-return checks, and is cleared as soon as a fit
     * proceeds.
     */
    private boolean fitPending;
    /**
     * 平移 mesh，使网格不偏出视图中间 30%~70% 的区域。动画时长 0.3 秒。
     */
    public void fitMeshToBounds() {
        // The target band is the middle 40 percent of the view; for example, a 1000x2000 view
        // gives x 300 to 700 and y 600 to 1400.
        RectF bound = new RectF(getWidth()  * 0.3f,
                getHeight() * 0.3f,
                getWidth()  * 0.7f,
                getHeight() * 0.7f);

        try {
            // Skips the fit when locked, when there is no mesh data, or when the mesh is within
            // 0.01 of scale 1 and no second finger touched, unless a fit is pending.
            if ((fitLocked || meshView == null || meshView.verts == null ||
                (Math.abs(meshView.scale - 1) < 0.01 && !multiTouch)) && !fitPending) {
                return;
            }

            fitPending = false;

            saveMeshOffset();

            // The first vertex pair is taken as the top-left corner and the last pair as the
            // bottom-right corner.
            float[] boundarys = meshView.verts;
            float left = boundarys[0];
            float top = boundarys[1];
            float right = boundarys[boundarys.length - 2];
            float bottom = boundarys[boundarys.length - 1];

            float needXOffset = 0;
            float needYOffset = 0;
            // An axis is corrected only when the mesh has left the band entirely. Example: a left
            // edge at 800 against a band right of 700 gives an offset of -100, which brings that
            // edge back to the band.
            if (left > bound.right) {
                needXOffset = -(left - bound.right);
            } else if (right < bound.left) {
                needXOffset = bound.left - right;
            }

            if (top > bound.bottom) {
                needYOffset = -(top - bound.bottom);
            } else if (bottom < bound.top) {
                needYOffset = bound.top - bottom;
            }

            // Nothing to move, but the finish hook still runs here.
            if (needXOffset == 0 && needYOffset == 0) {
                onFitFinished();
                return;
            }

            final float xEnd  = needXOffset;
            final float yEnd  = needYOffset;
            animatedX = 0;
            animatedY = 0;
            // One animator drives the x offset when it is non-zero and the y offset otherwise. The
            // other axis follows in proportion, so the mesh slides along a straight line.
            ValueAnimator animator = ValueAnimator.ofFloat(0, xEnd == 0 ? yEnd : xEnd);
            animator.setDuration(300);

            animator.addUpdateListener(animation -> {
                float animatedXVal;
                float animatedYVal;
                if (xEnd != 0) {
                    animatedXVal = (float) animation.getAnimatedValue();
                    animatedYVal = (yEnd / xEnd) * animatedXVal;
                } else {
                    animatedYVal = (float) animation.getAnimatedValue();
                    animatedXVal = (xEnd / yEnd) * animatedYVal;
                }

                // Only the change since the previous frame is added, measured against animatedX/Y,
                // which were reset to 0 above. Example: frame values 0, -40 and -100 add -40 and
                // then -60, totalling exactly the computed offset.
                float newX = meshView.offsetX + (animatedXVal - animatedX);
                float newY = meshView.offsetY + (animatedYVal - animatedY);

                animatedX = animatedXVal;
                animatedY = animatedYVal;

                meshView.translate(newX, newY);
                if (originMeshView != null) {
                    originMeshView.translate(newX, newY);
                }
                onFitStep(newX, newY);
            });
            animator.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    super.onAnimationEnd(animation);
                    // Touch handling resumes only once the animation has ended.
                    animating = false;
                    onFitFinished();
                }
            });
            // Set before start, so touches that arrive during the 300 ms are swallowed.
            animating = true;
            animator.start();
        } catch (Exception e) {}
    }
    /**
     * Offsets applied at the last animation frame, against which each frame's delta is measured.
     */
    private float animatedX;
    private float animatedY;

    /**
     * fit 动画每一步被调用。
     */
    protected abstract void onFitStep(float newX, float newY);

    /**
     * Requires meshView to be non-null.
     */
    public void saveMeshOffset() {
        savedOffsetX = meshView.offsetX;
        savedOffsetY = meshView.offsetY;
    }

    /**
     * Pinch baseline written by startZoom: the finger distance and the midpoint.
     */
    protected float scale ;
    protected float centerX;
    protected float centerY;

    public MeshGestureView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onDraw(Canvas Canvas) {
        super.onDraw(Canvas);

    }


    /**
     * 单指按下时调用，返回值作为 onTouchEvent 的结果。
     */
    protected abstract boolean onTouchDown(float x, float y);

    protected abstract void onTouchMove(float x, float y);

    /**
     * Called on each pinch move with the current finger distance and midpoint, and pinchZoom
     * ignores the returned value.
     */
    public abstract float applyZoom(float scale, float centerX, float centerY);

    /**
     * 平移网格，由子类给出具体语义。dragMesh 调用此方法。
     */
    protected abstract void translateMesh(float dx, float dy);

    /**
     * 设置检测中心点。
     */
    public void setDetectOnlineCenter(Point point) {
        this.detectCenter = point;
    }

    // ── fit / mesh 坐标映射 ──

    /**
     * 把 bitmap 像素坐标按视图去掉 padding 后的宽高比例缩放。
     */

    private int[] mapToMesh(int[] landmarkPx) {
        for (int i = 0; i < landmarkPx.length; i += 2) {
            float fx = landmarkPx[i];
            float fy = landmarkPx[i + 1];

            fx *= ((float)(getWidth() - meshView.offsetX4 * 2) / meshView.bitmap.getWidth());

            fy *= ((float)(getHeight() - meshView.offsetY4 * 2) / meshView.bitmap.getHeight());

            landmarkPx[i] = Math.round(fx);
            landmarkPx[i + 1] = Math.round(fy);
        }
        return landmarkPx;
    }

    /**
     * 将人脸矩形坐标 (rectF) 按去掉 paddingX/Y 后的宽高比例缩放到网格坐标系。
     */
    private RectF mapRectToMesh(RectF rectF) {
        // Rescales only while face detection has not loaded, and otherwise returns the rectangle
        // unchanged. The factors use the EditHistory scaled bitmap's size, and the default bitmap
        // is loaded first when both padding offsets are zero.
        if (!FaceDetectState.getInstance().isLoaded() && meshView != null) {
            if (meshView.offsetY4 == 0 && meshView.offsetX4 == 0) {
                meshView.loadDefaultBitmap();
            }

            rectF.left = Math.round(rectF.left * ((float)(getWidth() - meshView.offsetX4 * 2) / EditHistory.getInstance().getScaledBitmap().getWidth()));
            rectF.right = Math.round(rectF.right * ((float)(getWidth() - meshView.offsetX4 * 2) / EditHistory.getInstance().getScaledBitmap().getWidth()));
            rectF.top = Math.round(rectF.top * ((float)(getHeight() - meshView.offsetY4 * 2) / EditHistory.getInstance().getScaledBitmap().getHeight()));
            rectF.bottom = Math.round(rectF.bottom * ((float)(getHeight() - meshView.offsetY4 * 2) / EditHistory.getInstance().getScaledBitmap().getHeight()));
        }
        return rectF;
    }

    protected abstract void onTouchEnd(float downX, float downY);
    protected abstract void onPointerUp(float downX, float downY);

    @Override
    public boolean onTouchEvent(MotionEvent event) {

        if (animating) {
            return true;
        }

        super.onTouchEvent(event);

        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // Returning false means the view does not claim this down, so it receives none of
                // the rest of the gesture.
                if (System.currentTimeMillis() - lastUpTime < 100L) return false; // 抬起后 100ms 内的按下忽略
                idle = false;
                twoFingerMode = false;
                // Starting point for the per-move deltas in dragMesh.
                lastTouchX = event.getX();
                lastTouchY = event.getY();
                return onTouchDown(event.getX(), event.getY());
            case MotionEvent.ACTION_POINTER_UP:
                // When one of two fingers lifts, both subclass hooks run and idle is set, so
                // further moves are ignored until the next down.
                releasing = true ;
                twoFingerMode = false;
                idle = true;
                onPointerUp(event.getX(), event.getY());
                onTouchEnd(event.getX(), event.getY());
                return false;
            case MotionEvent.ACTION_UP:
                // Opens the 100 ms window during which a new down is refused.
                lastUpTime =  System.currentTimeMillis();
                pivotX = event.getX();
                pivotY = event.getY();
                releasing = false;
                // When idle is set, onTouchEnd either already ran at the pointer up or no gesture
                // began, so it is not called again.
                if (!idle) {
                    onTouchEnd(event.getX(), event.getY());
                }

                // 拖动/双指后平移图像把它拉回到合适位置
                if (multiTouch || dragEnabled) {
                    if (!suppressFit) {
                        fitMeshToBounds();
                    }
                }
                // Both flags last for one gesture, so they are cleared on every final up whether
                // or not a fit ran.
                suppressFit = false;
                multiTouch = false;

                return true;
            case MotionEvent.ACTION_MOVE:
                if (idle) {
                    return true;
                }

                // During zoom, moves with fewer than two pointers are consumed without effect.
                if (twoFingerMode) {
                    if (event.getPointerCount() >= 2) {
                        pinchZoom(event.getX(0),
                            event.getY(0),
                            event.getX(1),
                            event.getY(1));
                    }
                    return true;
                }

                // Panning happens before the subclass hook, so onTouchMove sees the mesh already
                // moved.
                if (dragEnabled) {
                    dragMesh(event.getX(), event.getY());
                }
                onTouchMove(event.getX(), event.getY());
                releasing = false; // 收到移动后不再视为抬起
                break;
            case MotionEvent.ACTION_POINTER_DOWN:

                twoFingerMode = true;
                multiTouch = true;
                startZoom(
                    event.getX(0),
                    event.getY(0),
                    event.getX(1),
                    event.getY(1)
                );
                return true;
        }
        return true;

    }

    @Override
    public void onWindowFocusChanged(boolean hasWindowFocus) {
        super.onWindowFocusChanged(hasWindowFocus);
        // Fills in the centre only while no final up has set a pivot yet.
        if (hasWindowFocus && pivotX == 0 && pivotY == 0) {
            updatePivot();
        }
    }

    public void startZoom(float ax, float ay, float bx, float by) {
        if (meshView != null) meshView.rememberTransform();
        if (originMeshView != null) originMeshView.rememberTransform();
        centerX = (ax + bx) / 2;
        centerY = (ay + by) / 2;
        // Example: fingers at (0,0) and (300,400) give a midpoint of (150,200).
        scale = new Vector2D(ax, ay).distanceTo(bx, by);
    }

    public void pinchZoom(float ax, float ay, float bx, float by) {
        // Pinch steps are dropped while face detection is running.
        if (FaceDetectState.getInstance().isRunning()) return;
        float centerX = (ax + bx) / 2;
        float centerY = (ay + by) / 2;
        float s = new Vector2D(ax, ay).distanceTo(bx, by);
        applyZoom(s, centerX, centerY);
        invalidate(); // 请求立即重绘
    }

    float lastTouchX; // 记录点在上次触屏事件的位置
    float lastTouchY;

    /**
     * Works only on a zoomed mesh, and passes the target offsets, not the deltas, to every
     * translate call. Example: with an offset of 50, a last x of 200 and the finger at 230, the
     * new x offset is 80, and the last point then moves to the finger.
     */
    public void dragMesh(float x, float y) {
        try {
            // 仅在缩放后才允许拖动
            if (Math.abs(meshView.scale - 1) > 0.01) {
                float dx = meshView.offsetX + (x - lastTouchX);
                float dy = meshView.offsetY + (y - lastTouchY);
                // The subclass hook receives the same absolute offsets that the meshes receive.
                translateMesh(dx, dy);
                meshView.translate(dx, dy);
                if (originMeshView != null) {
                    originMeshView.translate(dx, dy);
                }
                lastTouchX = x;
                lastTouchY = y;
            }
        } catch (Exception e) {

        }
    }

    /**
     * Set when a second finger lifts, and cleared by the final up and by each handled move.
     * DragTouchView reads it.
     */
    public boolean releasing;

    /**
     * Converts each face rectangle in place through mapRectToMesh before redrawing.
     */
    public void setFaces(List<FaceInfoBean> faces) {
        // get Face bounds in mesh
            this.faces = faces;
            for (FaceInfoBean face : faces) {
                face.setRectF(mapRectToMesh(face.getRectF()));
            }
            invalidate();
    }

    public void setLandmark(int[] landmarkPx) {
        try {
            // More than 9 vertex values are needed; otherwise the default bitmap is loaded and the
            // call is retried.
            if (meshView == null || meshView.verts == null || meshView.verts.length <= 9) {
                if (meshView != null) {
                    meshView.loadDefaultBitmap();
                    setLandmark(landmarkPx);
                }
                return;
            }

            // store clean original coordinates
            this.landmarks = landmarkPx.clone();
            this.landmarkVertexMap = new HashMap();

            // The landmark mapping below runs with the mesh at scale 1.
            savedMeshScale = meshView.scale;
            meshView.setScale2(1.0f); // 先把网格缩放还原为 1
            // 再检查有没有.
            if (meshView.verts == null) {
                meshView.loadDefaultBitmap();
            }
            this.landmarks = mapToMesh(this.landmarks);
            // Cell width is the gap between the first two vertex x values, and cell height is the
            // gap from the first y value to verts[245].
            float scaledVertWidth = meshView.verts[2] - meshView.verts[0];
            float scaledVertHeight = meshView.verts[245] - meshView.verts[1];

            for (int i = 0; i < landmarks.length; i += 2) {
                float x =  landmarks[i];
                float y =  landmarks[i+1];
                // The stored landmark points gain the mesh padding, while the cell lookup uses the
                // unpadded x and y.
                landmarks[i] = (int) (x + meshView.offsetX4);
                landmarks[i+1] = (int) (y + meshView.offsetY4);
                // 按未加 padding 的坐标映射到网格顶点索引（每行 121 个顶点）

                float fCellX =  Math.round(x / scaledVertWidth);
                float fCellY = Math.round(y / scaledVertHeight);
                int cellX = (int) fCellX;
                int cellY = (int) fCellY;
                // Example: with 10-pixel cells, a point at (34,56) rounds to cell (3,6), giving
                // vertex 6*121+3=729, whose coordinate indices 1458 and 1459 are stored.
                int vertexIndex = cellY * 121 + cellX;
                landmarkVertexMap.put(i, vertexIndex * 2);
                landmarkVertexMap.put(i+1, vertexIndex * 2 + 1); // 两个都记录
            }
            // Indices below 0 are clamped to 0, and indices above the array length are clamped to
            // its last index.
            for (Object key : landmarkVertexMap.keySet()) {
                if ((int)landmarkVertexMap.get(key) < 0) {
                    landmarkVertexMap.put(key, 0);
                }
                if ((int)landmarkVertexMap.get(key) > meshView.verts.length) {
                    landmarkVertexMap.put(key, meshView.verts.length-1);
                }
            }
        } catch (Exception ignored) {

        }

    }

    /**
     * 设置目标网格视图（被变形作用的网格）。
     */
    public void setTargetMeshView(TargetMeshView tempMeshView) {
        meshView = tempMeshView;
    }

    /**
     * 设置原始图像用的网格视图（与 meshView 同步变换）。
     */
    public void setOriginTargetMeshView(TargetMeshView tempOriginMeshView) {
        // This mesh receives the same translations as meshView in dragMesh and in the fit
        // animation.
        originMeshView = tempOriginMeshView;
    }
}
