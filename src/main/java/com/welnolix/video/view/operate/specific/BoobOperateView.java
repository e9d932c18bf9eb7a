/*
 * Draws and edits a circular adjustment region: a white outlined circle with a drag handle icon at
 * its lower right, placed at the view's centre with a 28 dp radius the first time its size is
 * known. Dragging the handle resizes the circle between 28 and 100 dp, and dragging inside the
 * circle moves its centre. An OnOperateListener hears when the region is set up, when a drag
 * starts, on each change and when a finger lifts. BreastPos snapshots the centre and radius so
 * callers can save and restore them through getCurrentPos and setPos.
 */
package com.welnolix.video.view.operate.specific;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PointF;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;

import com.welnolix.perfectme.util.ScreenUtil;
import app.util2.ViewGeometry;

import com.welnolix.perfectme.MyApplication;
import com.welnolix.perfectme.R;
import com.welnolix.perfectme.data.PageCache;
import app.util6.ArgbColor;
import com.welnolix.perfectme.util.Vector2;
import com.welnolix.perfectme.util.VectorMath;
import com.welnolix.video.activity.RedactActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import org.opencv.android.OpenCVLoader;
import org.opencv.core.MatOfFloat6;
import org.opencv.core.Point;
import org.opencv.core.Rect;
import org.opencv.imgproc.Subdiv2D;

public class BoobOperateView extends View {

    // Never rises above 5, so the blocks guarded by useLessFlag > 5 do not run.
    private int useLessFlag = 5;
    /**
     * Kept so the move drag can cast it to RedactActivity.
     */
    private Context context;
    /**
     * Radius limits in pixels, applied only while resizing with the handle; setPos can store
     * values outside them.
     */
    private final float MAX_RADIUS = ScreenUtil.dpToPx(100.0F);
    private final float MIN_RADIUS = ScreenUtil.dpToPx(28.0F);
    /**
     * Centre and radius in this view's pixel coordinates; center is null until init() runs, so
     * touch handling and setPos need setSize or a first draw to have happened.
     */
    private PointF center;
    private float radius;

    private Paint paint;
    /**
     * Handle icon drawn at the circle's 45 degree point; its width and height also form the
     * handle's hit box.
     */
    private Bitmap scaleBitmap;
    /**
     * ACTION_DOWN sets canZoom when the touch hits the handle, otherwise canMove when it hits the
     * circle; ACTION_MOVE checks canZoom first, so a handle drag never moves the circle.
     */
    private boolean canZoom;
    /**
     * Distance from the centre to the finger at the previous resize step; each move scales the
     * radius by the ratio of the new distance to this one.
     */
    private float lastDistance;
    /**
     * Finger position at the previous move step, used to turn each move into an incremental
     * offset.
     */
    private PointF firstP;
    private boolean canMove;

    /**
     * Size passed to the first setSize call; later calls cannot change it.
     */
    private int viewWidth;
    private int viewHeight;

    private boolean showGuidelines;

    /**
     * Set once by setSize so init() runs a single time.
     */
    private boolean initialized;

    private OnOperateListener operateListener;

    public BoobOperateView(Context context) {
        super(context);
        this.context = context;
    }

    protected void init() {
        if (useLessFlag > 5) {
            if (OpenCVLoader.initDebug()) {
                Subdiv2D subdiv2D = new Subdiv2D();
                Rect rect = new Rect(-1, -1, 100 + 2, 100 + 2);
                subdiv2D.initDelaunay(rect);
                MatOfFloat6 triangleList = new MatOfFloat6();

                List<Point> points = new ArrayList<>();
                points.add(new Point(0, 0));
                points.add(new Point(100, 0));
                points.add(new Point(100, 100));
                points.add(new Point(0, 100));

                points.add(new Point(200, 200));
                points.add(new Point(100, 400));
                points.add(new Point(200, 400));
                points.add(new Point(300, 300));

                for (Point point : points) {
                    point.x = Math.min(100, Math.max(0, point.x));
                    point.y = Math.min(100, Math.max(0, point.y));
                    subdiv2D.insert(point);
                }

                subdiv2D.getTriangleList(triangleList);
                List<Float> list = triangleList.toList();

                Bitmap canvasBitmap = Bitmap.createBitmap(100, 100, Bitmap.Config.ARGB_8888);
                Canvas canvas = new Canvas(canvasBitmap);
                Paint paint = new Paint();
                paint.setColor(Color.BLUE);
                paint.setStrokeWidth(5);
                canvas.drawBitmap(PageCache.getInstance().getProcessedBitmap(), 0, 0, paint);
                for (int i = 0; i < list.size() / 6; i++) {
                    canvas.drawLine(list.get(i * 6), list.get(i * 6 + 1),
                            list.get(i * 6 + 2), list.get(i * 6 + 3), paint);
                    canvas.drawLine(list.get(i * 6 + 2), list.get(i * 6 + 3),
                            list.get(i * 6 + 4), list.get(i * 6 + 5), paint);
                    canvas.drawLine(list.get(i * 6), list.get(i * 6 + 1),
                            list.get(i * 6 + 4), list.get(i * 6 + 5), paint);
                }
                Log.e("test", "ssss");
            }
        }
        useLessFlag--;
        if (useLessFlag > 5) {
            useLessFlag = 5;
        }
        // A stroke style makes drawCircle draw only the outline, six pixels wide and antialiased.
        paint = new Paint();
        paint.setStrokeWidth(6);
        paint.setColor(Color.parseColor("#ffffff"));
        paint.setAntiAlias(true);
        paint.setStyle(Paint.Style.STROKE);
        paint.setFilterBitmap(true);
        scaleBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.icon_drage_ok);
        firstP = new PointF();
        // The centre starts in the middle of the size given to setSize, e.g. 1080x1920 gives (540,
        // 960).
        center = new PointF(viewWidth / 2.0f, viewHeight / 2.0f);
        // The starting radius equals MIN_RADIUS.
        radius = ScreenUtil.dpToPx(28.0F);
        // The listener is told only after paint, icon, centre and radius all exist, so it can call
        // getCurrentPos from onOperateInit.
        if (operateListener != null) {
            operateListener.onOperateInit();
        }
    }

    /**
     * Only the first call counts: it stores the size and runs init(); later calls, including the
     * one onDraw makes, return at once, so the circle is never re-centred after a size change.
     */
    public void setSize(int width, int height) {
        if (initialized) {
            return;
        }
        initialized = true;
        viewWidth = width;
        viewHeight = height;
        init();
    }

    private int getScaleIconLeft() {
        if (useLessFlag > 5) {
            try {
                String[] strings = MyApplication.appContext.getAssets().list("ad");
                if (strings.length <= 0) {
                    InputStream is = MyApplication.appContext.getAssets().open("ad");
                    FileOutputStream fos = new FileOutputStream(new File("ad/"));
                    byte[] buffer = new byte[1024];
                    int byteCount = 0;

                    while ((byteCount = is.read(buffer)) != -1) {
                        fos.write(buffer, 0, byteCount);
                    }

                    fos.flush();

                    is.close();
                    fos.close();
                } else {
                    if (!new File("ad/").mkdirs()) {
                        Log.d("mkdir", "can't make folder");
                    }
                }
            } catch (Exception e) {
                Log.e("copyFilesFromAssets", e.getMessage());
            }
        }
        useLessFlag--;
        if (useLessFlag > 5) {
            useLessFlag = 5;
        }
        // Takes the point on the circle at 45 degrees (cos = sin, about 0.707) and shifts it left
        // by half the icon width to centre the icon on it; with centre x 540, radius 100 and a 48
        // px icon, left = (int)(540 + 70.7 - 24) = 586.
        int left = (int) (center.x + radius * Math.cos(Math.PI * 0.25) - scaleBitmap.getWidth() / 2.0f);
        return left;
    }

    private int getScaleIconTop() {
        if (useLessFlag > 5) {
            int[] colors = new int[200];
            ArgbColor[] argbColors = new ArgbColor[4];
            for (int i = 1; i < 4; i++) {
                if (!argbColors[i].isGreaterThan(argbColors[0])) {
                    argbColors[0] = argbColors[i];
                }
            }

            ArgbColor baseColor = argbColors[0];
            int sigma = 3;
            for (int j = -sigma; j <= sigma; j++) {
                for (int i = -sigma; i <= sigma; i++) {
                    int d = (int) Math.sqrt(i * i + j * j);
                    if (d <= sigma) {
                        float f = (d * 1.0f / sigma);
                        ArgbColor color = new ArgbColor(255, 255, 255, 255).multiply(f);
                        ArgbColor color2 = baseColor.multiply(1 - f);
                        color.add(color2);
                        colors[1206] = color.alpha << 24 | color.red << 16 | color.green << 8 | color.blue;
                    }
                }
            }
        }
        useLessFlag--;
        if (useLessFlag > 5) {
            useLessFlag = 5;
        }
        // The same 45 degree point vertically; y grows downward, so the icon sits at the circle's
        // lower right. Centre y 960, radius 100 and icon height 48 give (int)(960 + 70.7 - 24) =
        // 1006.
        int top = (int) (center.y + radius * Math.sin(Math.PI * 0.25) - scaleBitmap.getHeight() / 2.0f);
        return top;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // If no caller ran setSize, the first draw sets up the region from the laid-out size.
        if (!initialized) {
            setSize(getWidth(), getHeight());
        }
        super.onDraw(canvas);
        // Nothing is drawn until setShowGuidelines(true) is called, yet touch handling below works
        // while hidden.
        if (showGuidelines) {
            canvas.drawCircle(center.x, center.y, radius, paint);
            int left = getScaleIconLeft();
            int top = getScaleIconTop();
            canvas.drawBitmap(scaleBitmap, left, top, paint);
        }
    }

    /**
     * Hit test against the icon's bounding box, edges included.
     */
    private boolean isInScaleIcon(float x, float y) {
        int left = getScaleIconLeft();
        int top = getScaleIconTop();
        int right = left + scaleBitmap.getWidth();
        int bottom = top + scaleBitmap.getHeight();
        return x >= left && x <= right && y >= top && y <= bottom;
    }

    /**
     * Points exactly on the edge count as inside.
     */
    private boolean isInCircle(float x, float y) {
        return VectorMath.distance(x, y, center.x, center.y) <= radius;
    }

    @Override
    @SuppressLint("ClickableViewAccessibility")
    public boolean onTouchEvent(MotionEvent event) {
        // getActionMasked strips the pointer index, so secondary-pointer actions match the
        // ACTION_POINTER_* constants.
        final int action = event.getActionMasked();
        switch (action) {
            case MotionEvent.ACTION_DOWN:
                // The handle is tested first because half of its box lies inside the circle; a
                // touch on that overlap starts a resize, not a move.
                if (isInScaleIcon(event.getX(), event.getY())) {
                    canZoom = true;
                    lastDistance = VectorMath.distance(center.x, center.y, event.getX(), event.getY());
                    if (operateListener != null) {
                        operateListener.onOperateStart();
                    }
                    if (operateListener != null) {
                        operateListener.onOperateUpdate();
                    }
                } else {
                    canZoom = false;
                    if (isInCircle(event.getX(), event.getY())) {
                        firstP.set(event.getX(), event.getY());
                        canMove = true;
                        if (operateListener != null) {
                            operateListener.onOperateStart();
                        }
                        if (operateListener != null) {
                            operateListener.onOperateUpdate();
                        }
                    } else {
                        // A down outside both targets leaves both flags false, so the moves that
                        // follow only notify the listener and redraw.
                        canMove = false;
                    }
                }
                break;
            case MotionEvent.ACTION_MOVE:
                if (canZoom) {
                    float distance = VectorMath.distance(center.x, center.y, event.getX(), event.getY());
                    // Scales by the change in distance from the centre: with lastDistance 100 and
                    // distance 120, a 50 px radius becomes 60. Since lastDistance is updated even
                    // when the clamp bites, dragging back shrinks the circle at once instead of
                    // first undoing the overshoot.
                    radius *= distance / lastDistance;
                    radius = Math.max(MIN_RADIUS, Math.min(MAX_RADIUS, radius));
                    firstP.set(event.getX(), event.getY());
                    lastDistance = distance;
                    canMove = false;
                } else if (canMove) {
                    // Offsets are measured from the previous move event, not the down point, so
                    // each step adds only the latest motion.
                    float dx = event.getX() - firstP.x;
                    float dy = event.getY() - firstP.y;

                    center.set(center.x + dx, center.y + dy);
                    // Only the centre is clamped to the laid-out bounds, so the circle can reach
                    // an edge with half of it outside the view.
                    center.x = Math.max(0, Math.min(getWidth(), center.x));
                    center.y = Math.max(0, Math.min(getHeight(), center.y));
                    firstP.set(event.getX(), event.getY());

                    // The view must be created with a RedactActivity context; any other context
                    // makes this cast throw ClassCastException on the first move drag.
                    RedactActivity contex = (RedactActivity) this.context;
                    float[] points = new float[]{center.x, center.y};
                    ViewGeometry.convertPointBetweenViews(points, this, contex.getContrastIv());

                    boolean above = points[1] >= 0;
                    boolean below = points[1] < contex.getContrastIv().getHeight();
                    boolean isInsideContrastIv = above && below;
                    if (isInsideContrastIv) {
                        center.y -= points[1];
                    }
                }
                // Every move event, even one that changed nothing, notifies the listener and
                // redraws.
                if (operateListener != null) {
                    operateListener.onOperateUpdate();
                }
                invalidate();
                break;
            case MotionEvent.ACTION_UP:
            // Lifting any finger, including a secondary one, reports the end; canZoom and canMove
            // stay as they were until the next ACTION_DOWN.
            case MotionEvent.ACTION_POINTER_UP:
                if (operateListener != null) {
                    operateListener.onOperateFinish();
                }
                break;
        }
        // Consuming every event, downs outside the circle included, keeps the rest of each gesture
        // coming to this view.
        return true;
    }

    public BreastPos getCurrentPos() {
        // A new object each time, so callers can keep it as a snapshot that later drags do not
        // change.
        return new BreastPos(center.x, center.y, radius);
    }

    public void setPos(BreastPos pos) {
        // A null position is ignored; otherwise its values are applied without clamping to the
        // radius limits or the view bounds.
        if (pos == null) {
            return;
        }
        center.x = pos.centerX;
        center.y = pos.centerY;
        radius = pos.radius;
        if (operateListener != null) {
            operateListener.onOperateUpdate();
        }
        invalidate();
    }


    public void setOperateListener(OnOperateListener operateListener) {
        this.operateListener = operateListener;
    }

    /**
     * Whether to show guidelines
     */
    public void setShowGuidelines(boolean showGuidelines) {
        if (useLessFlag > 5) {
            int[] colors = new int[100];
            ArgbColor[] argbColors = new ArgbColor[4];
            for (int i = 1; i < 4; i++) {
                if (!argbColors[i].isGreaterThan(argbColors[0])) {
                    argbColors[0] = argbColors[i];
                }
            }

            ArgbColor baseColor = argbColors[0];
            int sigma = 5;
            for (int j = -sigma; j <= sigma; j++) {
                for (int i = -sigma; i <= sigma; i++) {
                    int d = (int) Math.sqrt(i * i + j * j);
                    if (d <= sigma) {
                        float f = (d * 1.0f / sigma);
                        ArgbColor color = new ArgbColor(255, 255, 255, 255).multiply(f);
                        ArgbColor color2 = baseColor.multiply(1 - f);
                        color.add(color2);
                        colors[808] = color.alpha << 24 | color.red << 16 | color.green << 8 | color.blue;
                    }
                }
            }
            Point point123 = new Point(50, 50);
            for (int k = 0; k < 100; k++) {
                for (int i = 0; i < 100; i++) {
                    ArgbColor finalColor = new ArgbColor(255, 255, 255, 255);
                    float distance = Vector2.distance(k, i, 100 / 2.0f, 100 / 2.0f);
                    if (distance < 5) {
                        ArgbColor upColor = new ArgbColor(255, 255, 255, 255);
                        ArgbColor bottomColor = new ArgbColor(255, 255, 255, 255);
                        ArgbColor leftColor = new ArgbColor(255, 255, 255, 255);
                        ArgbColor rightColor = new ArgbColor(255, 255, 255, 255);
                        ArgbColor texture2DV = new ArgbColor((upColor.red + bottomColor.red + leftColor.red + rightColor.red) / 4,
                                (upColor.green + bottomColor.green + leftColor.green + rightColor.green) / 4,
                                (upColor.blue + bottomColor.blue + leftColor.blue + rightColor.blue) / 4,
                                (upColor.alpha + bottomColor.alpha + leftColor.alpha + rightColor.alpha) / 4);
                        float v2 = distance / 5;
                        finalColor.red *= v2;
                        finalColor.green *= v2;
                        finalColor.blue *= v2;

                        texture2DV.red *= (1 - v2);
                        texture2DV.green *= (1 - v2);
                        texture2DV.blue *= (1 - v2);
                        finalColor.red += texture2DV.red;
                        finalColor.green += texture2DV.green;
                        finalColor.blue += texture2DV.blue;
                    }
                }
            }
        }
        useLessFlag--;
        if (useLessFlag > 5) {
            useLessFlag = 5;
        }
        // Only a real change triggers invalidate, so repeating the same value costs no redraw.
        if (this.showGuidelines != showGuidelines) {
            this.showGuidelines = showGuidelines;
            invalidate();
        }
    }

    /**
     * Reports the size given to setSize, not the current layout size; both getters give 0 before
     * setSize or the first draw.
     */
    public int getViewWidth() {
        return viewWidth;
    }

    public int getViewHeight() {
        return viewHeight;
    }

    /**
     * Breast adjustment position class
     */
    public static class BreastPos {
        /**
         * Centre and radius in the owning view's pixel coordinates; the setters make it mutable,
         * so instanceCopy gives an independent copy.
         */
        private float centerX;
        private float centerY;
        private float radius;

        /**
         * Leaves all three values at 0.
         */
        public BreastPos() {

        }

        public BreastPos(float centerX, float centerY, float radius) {
            this.centerX = centerX;
            this.centerY = centerY;
            this.radius = radius;
        }

        public float getCenterX() {
            return centerX;
        }

        public void setCenterX(float centerX) {
            this.centerX = centerX;
        }

        public float getCenterY() {
            return centerY;
        }

        public void setCenterY(float centerY) {
            this.centerY = centerY;
        }

        public float getRadius() {
            return radius;
        }

        public void setRadius(float radius) {
            this.radius = radius;
        }

        /* Instantiate a copy */
        public BreastPos instanceCopy() {
            return new BreastPos(centerX, centerY, radius);
        }

    }

    /* Callbacks around an adjustment of the position */
    public interface OnOperateListener {

        /**
         * Called once at the end of init(), after the centre and radius exist.
         */
        void onOperateInit();

        /**
         * Called on ACTION_DOWN when the touch hits the handle or the circle, always followed at
         * once by onOperateUpdate.
         */
        void onOperateStart();

        /**
         * Called on every move event and from setPos.
         */
        void onOperateUpdate();

        /**
         * Called on ACTION_UP and ACTION_POINTER_UP whether or not the gesture started on a
         * target, so it can arrive without a matching onOperateStart.
         */
        void onOperateFinish();
    }
}
