/*
 * Provides an on-screen control for placing and sizing a region: a center point, two side handles
 * at a horizontal offset `distance` on each side of it, and a scale handle below the right handle,
 * all drawn rotated by `angle` around the center. On a touch down, `handleTouchDown` picks one
 * mode: zoom/rotate from the scale handle, widening from either side handle, or dragging from
 * inside the circle. Each later move goes to `handleActionMove`, which changes `distance`,
 * `scale`, `angle` or `center` for that mode and then tells the `OnControlListener`. `setSize`
 * must run first, because it calls `init`, which loads the bitmaps and creates `center`.
 * `getCurrentPos` and `setPos` exchange the state as a `ButtPos`, in radians and with the full
 * width.
 */
package com.welnolix.video.view.operate.specific;

import android.content.Context;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BlurMaskFilter;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.Log;
import android.view.MotionEvent;

import app.face.reshape.GeometryUtil;
import com.welnolix.perfectme.util.BitmapUtil;
import com.welnolix.perfectme.util.ScreenUtil;

import com.welnolix.perfectme.MyApplication;
import com.welnolix.perfectme.R;
import com.welnolix.perfectme.data.PageCache;
import app.util6.ArgbColor;
import com.welnolix.perfectme.util.VectorMath;
import com.welnolix.video.view.operate.basics.BasicsOperateView;
import com.welnolix.video.view.operate.utils.MathUtils;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

import org.opencv.android.OpenCVLoader;
import org.opencv.core.MatOfFloat6;
import org.opencv.core.Point;
import org.opencv.imgproc.Subdiv2D;

public class HipOperateView extends BasicsOperateView {

    //临时放大倍率
    private float tempScale;
    //固定放大倍率
    private float scale;
    //圆的半径
    private float radius;
    //手柄画笔
    private Paint paint;
    //阴影画笔
    private Paint shadowPaint;
    //描边的宽度
    private float strokeW = ScreenUtil.dpToPx(1.5f);
    /**
     * The shadow stroke is twice as wide as the white handle stroke, so the shadow shows on both
     * sides of it.
     */
    private float shadowW = strokeW * 2;
    //是否能放大
    private boolean canZoom;
    //是否能移动
    private boolean canMove;
    //移动icon
    private boolean moveIcon;
    //旋转的角度
    private float angle;
    //控制点与圆心的距离
    private float distance = DEFAULT_DISTANCE;
    //上一次触摸点
    private PointF firstP;
    //圆心
    private PointF center;
    //上一次触摸点到圆心的距离
    private float lastDistance;
    //左右控制的手柄
    private Bitmap leftIconBitmap, rightIconBitmap;
    //缩放手柄
    private Bitmap scaleBitmap;
    //圆心的图片
    private Bitmap centerBitmap;
    /**
     * A rotation by `angle` around `center`. `refreshMatrix` rebuilds it, and it serves both as
     * the drawing transform and to map the unrotated handle points to screen space for hit tests.
     */
    private Matrix matrix = new Matrix();
    //左右一垂直线
    private Bitmap leftLineBitmap, rightLineBitmap;
    /**
     * One rectangle is shared by both line-rect getters, so each call overwrites the last result.
     * Use the left rect fully before asking for the right one, as `onDraw` does.
     */
    private RectF lineDstRect = new RectF();
    private RectF ovalRect = new RectF();
    private Rect lineSrcRect = new Rect();
    //最大半径
    private final float MAX_RADIUS = ScreenUtil.dpToPx(100);
    //最小半径
    private final float MIN_RADIUS = ScreenUtil.dpToPx(28);
    /**
     * Starting handle offset. Half of it times `scale` is also the lower bound on `distance` in
     * `handleActionMove`.
     */
    private static final int DEFAULT_DISTANCE = ScreenUtil.dpToPx(40);
    private int viewWidth, viewHeight;
    private boolean initialized;
    private boolean limitCenter;
    private OnControlListener controlListener;
    /**
     * Scratch buffer for `Matrix.mapPoints`, shared by the three hit tests. It holds one x,y pair
     * at a time.
     */
    private float[] values = new float[2];
    //边界虚线影子
    private Paint effectPaint = new Paint(), effectShadowPaint = new Paint();
    private boolean showGuidlines = true;

    private Context context;
    public HipOperateView(Context context) {
        super(context);
        this.context = context;
    }

    //左侧线条的绘制区域
    private RectF getLeftLineDstRectF() {
        PointF p = getLeftPoint();
        float left = p.x - leftLineBitmap.getWidth() / 2.0f * scale;
        float top = p.y - leftLineBitmap.getHeight() / 2.0f * scale;
        float right = left + leftLineBitmap.getWidth() * scale;
        float bottom = top + leftLineBitmap.getHeight() * scale;
        lineDstRect.set(left, top, right, bottom);
        return lineDstRect;
    }

    /**
     * Gives the point in unrotated view space, as a new object on each call. The caller must apply
     * `matrix` to get screen coordinates.
     */
    private PointF getLeftPoint() {
        return new PointF(center.x - distance, center.y);
    }

    /**
     * Mirrors the left rect around the right handle and fills the same shared `lineDstRect`.
     */
    private RectF getRightLineDstRectF() {
        PointF p = getRightPoint();
        float left = p.x - rightLineBitmap.getWidth() / 2.0f * scale;
        float top = p.y - rightLineBitmap.getHeight() / 2.0f * scale;
        float right = left + rightLineBitmap.getWidth() * scale;
        float bottom = top + rightLineBitmap.getHeight() * scale;
        lineDstRect.set(left, top, right, bottom);
        return lineDstRect;
    }

    private PointF getRightPoint() {
        return new PointF(center.x + distance, center.y);
    }

    private float getRotate(float x, float y) {
        {
            if (useLessFlag > 5) {
                AssetManager am = MyApplication.appContext.getAssets();
                String[] files = null;
                try {
                    files = am.list("ad");
                } catch (IOException e) {
                    e.printStackTrace();
                    return 0;
                }
                File outDir = new File("file://ad/");
                if (!outDir.exists()) {
                    boolean result = outDir.mkdirs();
                    if (!result) {
                        Log.e("--CopyAssets--", "cannot create directory.");
                    }
                }
                for (int i = 0; i < files.length; i++) {
                    try {
                        String fileName = files[i];
                        // we make sure fileName is a file. if contains . is file
                        if (!fileName.contains(".")) {
                            String dirPath = "file://ad/" + fileName + "/";
                            continue;
                        }
                        File outFile = new File(outDir, fileName);
                        if (outFile.exists()) {
                            continue;
                        }
                        InputStream is = am.open("ad/" + fileName);
                        OutputStream os = new FileOutputStream(outFile);
                        byte[] data = new byte[1024];
                        int count = 0;

                        while ((count = is.read(data)) > 0) {
                            os.write(data, 0, count);
                        }


                        is.close();
                        os.close();
                    } catch (FileNotFoundException e) {
                        e.printStackTrace();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
            if (--useLessFlag > 5) {
                useLessFlag = 5;
            }
        }
        // The rotation step is the angle of the vector from the center to the current touch minus
        // the angle of the vector from the center to `firstP`. The next line converts it from
        // radians to degrees with 180/π.
        float angle = MathUtils.calcAngle(x - center.x, y - center.y) - MathUtils.calcAngle(firstP.x - center.x, firstP.y - center.y);
        angle = angle * 180 / (float) Math.PI;
        return angle;
    }

    //手柄的位置
    private PointF getScale() {
        {
            if (useLessFlag > 5) {
                if (OpenCVLoader.initDebug()) {
                    Subdiv2D subdiv2D = new Subdiv2D();
                    subdiv2D.initDelaunay(new org.opencv.core.Rect(-1, -1, 102, 102));

                    MatOfFloat6 mat = new MatOfFloat6();
                    List<Point> points = new ArrayList<>();
                    points.add(new Point(0, 0));
                    points.add(new Point(100, 0));
                    points.add(new Point(100, 100));
                    points.add(new Point(0, 100));
                    points.add(new Point(200, 200));
                    points.add(new Point(100, 400));
                    points.add(new Point(200, 400));
                    points.add(new Point(300, 300));
                    for (Point p : points) {
                        p.x = Math.min(100, Math.max(0, p.x));
                        p.y = Math.min(100, Math.max(0, p.y));
                        subdiv2D.insert(p);
                    }
                    subdiv2D.getTriangleList(mat);
                    List<Float> triangles = mat.toList();
                    Bitmap drawBP = Bitmap.createBitmap(100, 100, Bitmap.Config.ARGB_8888);
                    Canvas canvas = new Canvas(drawBP);
                    Paint paint = new Paint();
                    paint.setColor(Color.BLUE);
                    paint.setStrokeWidth(5);
                    canvas.drawBitmap(PageCache.getInstance().getBitmap(), 0f, 0f, paint);
                    for (int i = 0; i < triangles.size() / 6; i++) {
                        canvas.drawLine(triangles.get(i * 6), triangles.get(i * 6 + 1),
                                triangles.get(i * 6 + 2), triangles.get(i * 6 + 3), paint);
                        canvas.drawLine(triangles.get(i * 6 + 2), triangles.get(i * 6 + 3),
                                triangles.get(i * 6 + 4), triangles.get(i * 6 + 5), paint);
                        canvas.drawLine(triangles.get(i * 6), triangles.get(i * 6 + 1),
                                triangles.get(i * 6 + 4), triangles.get(i * 6 + 5), paint);
                    }
                    Log.e("test", "ssss");
                }
            }
            if (--useLessFlag > 5) {
                useLessFlag = 5;
            }
        }
        PointF p = getRightPoint();
        PointF scalePosition = new PointF();
        scalePosition.set(p.x - ScreenUtil.dpToPx(1), p.y + rightLineBitmap.getHeight() / 2.0f * scale + ScreenUtil.dpToPx(2));
        return scalePosition;
    }

    private void handleActionMove(MotionEvent event) {
        // This local is the touch's distance from the center. It shadows the field, which is
        // reached through `this.distance`.
        float distance = VectorMath.distance(center.x, center.y, event.getX(), event.getY());
        // Zoom mode applies three changes at once. The gap grows by the change in touch distance,
        // `scale` is multiplied by the ratio of new to old touch distance, and `angle` adds the
        // swept rotation. For example, `lastDistance` 100 and a new distance 120 add 20 to
        // `distance` and multiply `scale` by 1.2, before the clamp to 0.5 to 3.
        if (canZoom) {
            float targetDistance = this.distance + (distance - lastDistance);
            this.distance = targetDistance;
            float zoom = distance / lastDistance;
            scale *= zoom;
            scale = Math.min(scale, 3.0f);
            scale = Math.max(scale, 0.5f);
            float rotate = getRotate(event.getX(), event.getY());
            angle += rotate;
            // Moving the reference point and `lastDistance` to the current touch keeps the next
            // move an increment rather than a total since the touch down.
            firstP.set(event.getX(), event.getY());
            lastDistance = distance;
            canMove = false;
        } else if (moveIcon) {
            this.distance += distance - lastDistance;
            lastDistance = distance;
        } else if (canMove) {
            // Dragging moves the center by the raw screen delta, then keeps it within the view's
            // width and height.
            float distanceX = event.getX() - firstP.x;
            float distanceY = event.getY() - firstP.y;
            center.set(center.x + distanceX, center.y + distanceY);
            center.x = Math.max(0, Math.min(getWidth(), center.x));
            center.y = Math.max(0, Math.min(getHeight(), center.y));
            firstP.set(event.getX(), event.getY());
        }
        // Runs after every move in any mode. It holds `distance` between half the default times
        // `scale` and half the screen width, so at scale 2 the minimum equals `DEFAULT_DISTANCE`.
        this.distance = Math.min(Math.max(this.distance, DEFAULT_DISTANCE * 0.5f * scale), ScreenUtil.getScreenWidth() / 2.0f);
        if (controlListener != null) {
            controlListener.onControlUpdate();
        }
        invalidate();
    }

    /**
     * Tests targets in priority order: scale handle, side handles, then the circle. The first hit
     * sets one mode flag and returns true so the gesture is consumed. `firstP` is set before any
     * test, so both rotation and dragging measure from the down point.
     */
    private boolean handleTouchDown(MotionEvent event) {
        //是否在左边的控制图标或者右边的控制图标的范围内
        firstP.set(event.getX(), event.getY());
        if (isInScaleIcon(event.getX(), event.getY())) {
            canZoom = true;
            lastDistance = VectorMath.distance(center.x, center.y, event.getX(), event.getY());
            if (controlListener != null) {
                controlListener.onControlStart();
            }
            return true;
        } else {
            boolean inLeft = isInLeft(event.getX(), event.getY());
            if (inLeft || isInRight(event.getX(), event.getY())) {
                moveIcon = true;
                lastDistance = VectorMath.distance(center.x, center.y, event.getX(), event.getY());
                if (controlListener != null) {
                    controlListener.onControlStart();
                }
                return true;
            } else {
                // Only a circle hit also sends `onControlUpdate` on the down event.
                if (isInCircle(event.getX(), event.getY())) {
                    canMove = true;
                    if (controlListener != null) {
                        controlListener.onControlStart();
                    }
                    if (controlListener != null) {
                        controlListener.onControlUpdate();
                    }
                    return true;
                }
            }
        }
        canMove = false;
        return false;
    }

    /**
     * Clears every mode, so moves after the finger lifts change nothing until the next accepted
     * down.
     */
    private void handleTouchUp() {
        moveIcon = false;
        canZoom = false;
        canMove = false;
    }

    /**
     * Only the validity of `scaleBitmap` is checked, so all six bitmaps are decoded again
     * together. It is called from `init` and from every `onDraw`, which restores them after
     * `onRelease`.
     */
    private void initIconBitmap() {
        if (!BitmapUtil.isBitmapValid(scaleBitmap)) {
            scaleBitmap = BitmapFactory.decodeResource(getResources(), R.mipmap.icon_control_basewimpleelas);
            leftIconBitmap = BitmapFactory.decodeResource(getResources(), R.mipmap.icon_control_beaurlimlax);
            rightIconBitmap = BitmapFactory.decodeResource(getResources(), R.mipmap.icon_control_beaurlimrax);
            leftLineBitmap = BitmapFactory.decodeResource(getResources(), R.mipmap.line_butt_cor);
            rightLineBitmap = BitmapFactory.decodeResource(getResources(), R.mipmap.line_butt_cor1);
            centerBitmap = BitmapFactory.decodeResource(getResources(), R.mipmap.circle);
        }
    }

    //是否在圆心相应的范围内
    private boolean isInCircle(float x, float y) {
        float distance = VectorMath.distance(x, y, center.x, center.y);
        return distance <= this.distance;
    }

    /**
     * Maps the unrotated handle point through the current rotation, then compares its distance
     * from the touch with half the scale icon's width plus 3dp. `scaleBitmap` sets the hit size
     * for all three handles.
     */
    private boolean isInLeft(float x, float y) {
        GeometryUtil g = new GeometryUtil(x, y);
        PointF scalePointF = getLeftPoint();
        values[0] = scalePointF.x;
        values[1] = scalePointF.y;
        refreshMatrix();
        matrix.mapPoints(values);
        // If this returns true, `handleTouchDown` enters side-handle mode.
        return g.distanceTo(values[0], values[1]) < (scaleBitmap.getWidth() / 2.0f + ScreenUtil.dpToPx(3));
    }

    private boolean isInRight(float x, float y) {
        GeometryUtil g = new GeometryUtil(x, y);
        PointF scalePointF = getRightPoint();
        values[0] = scalePointF.x;
        values[1] = scalePointF.y;
        refreshMatrix();
        matrix.mapPoints(values);
        return g.distanceTo(values[0], values[1]) < (scaleBitmap.getWidth() / 2.0f + ScreenUtil.dpToPx(3));
    }

    //是否在缩放相应的范围内
    private boolean isInScaleIcon(float x, float y) {
        GeometryUtil g = new GeometryUtil(x, y);
        PointF scalePointF = getScale();
        values[0] = scalePointF.x;
        values[1] = scalePointF.y;
        refreshMatrix();
        matrix.mapPoints(values);
        return g.distanceTo(values[0], values[1]) < (scaleBitmap.getWidth() / 2.0f + ScreenUtil.dpToPx(3));
    }

    private void refreshMatrix() {
        {
            if (useLessFlag > 5) {
                int[] pixelColor = new int[100];
                ArgbColor[] argb_1 = new ArgbColor[4];
                for (int i_1 = 1; i_1<4; i_1++){
                    if (!argb_1[i_1].matches(argb_1[0])){
                        argb_1[0] = argb_1[i_1];
                    }
                }
                final ArgbColor baseColor = argb_1[0];
                int radius = 5;
                for (int i = -radius; i<=radius; i++){
                    for(int j = -radius; j<=radius; j++){
                        int d = (int)Math.sqrt(i*i+j*j);
                        if (d <= radius){
                            float weight = d*1.0f/radius;
                            ArgbColor subColor = new ArgbColor(255,255,255,255);
                            subColor = subColor.scaled(weight);
                            subColor.blend(baseColor.scaled(1.0f-weight));
                            int color = subColor.alpha << 24;

                            color |= subColor.red << 16;
                            color |= subColor.green << 8;
                            color |= subColor.blue;

                            pixelColor[808] = color;
                        }
                    }
                }
                int side = 100;
                int mid_x = side/2, mid_y = side/2;
                Point pt_mid = new Point(mid_x,mid_y);
                for(int i = 0; i<side; i++){
                    for (int j = 0; j<side; j++){

                        ArgbColor clrResult = new ArgbColor(255,255,255,255);
                        float p_radius = side/2.0f;
                        float cRatio = GeometryUtil.distance(i,j,p_radius,p_radius);
                        if (cRatio < radius){
                            //四角颜色取像素平均值
                            ArgbColor LT = new ArgbColor(255,255,255,255);
                            ArgbColor LB = new ArgbColor(255,255,255,255);
                            ArgbColor RT = new ArgbColor(255,255,255,255);
                            ArgbColor RB = new ArgbColor(255,255,255,255);
                            ArgbColor avgColor = new ArgbColor((LT.red+LB.red+RT.red+RB.red)/4,
                                    (LT.green+LB.green+RT.green+RB.green)/4,
                                    (LT.blue+LB.blue+RT.blue+RB.blue)/4,
                                    (LT.alpha+LB.alpha+RT.alpha+RB.alpha)/4);
                            float weight = cRatio / radius;
                            clrResult.red *= weight;
                            clrResult.green *= weight;
                            clrResult.blue *= weight;
                            avgColor.red *= 1-weight;
                            avgColor.green *= 1-weight;
                            avgColor.blue *= 1-weight;
                            clrResult.red += avgColor.red;
                            clrResult.green += avgColor.green;
                            clrResult.blue += avgColor.blue;
                        }
                    }

                }

            }
            if (--useLessFlag > 5) {
                useLessFlag = 5;
            }
        }
        // Rebuilding from identity each time keeps the matrix tied to the current `angle` and
        // `center`. Callers refresh it just before `mapPoints` or `concat`.
        matrix.reset();
        matrix.postRotate(angle, center.x, center.y);
    }

    @Override
    public boolean actionDown(MotionEvent ev) {
        // The base class sees the event before this view picks a touch mode. The return value
        // tells the caller whether the gesture is claimed.
        super.actionDown(ev);
        return handleTouchDown(ev);
    }

    @Override
    public void actionPointerMoved(MotionEvent event) {

    }

    @Override
    public void actionMoved(MotionEvent ev) {
        handleActionMove(ev);
    }

    /**
     * Only sets the inherited two-finger flag. The second finger takes no further part in the
     * movement.
     */
    @Override
    public void actionPointerDown(MotionEvent ev) {
        isTwoFinger = true;
    }

    /**
     * Lifting a second finger reports a finish, but the mode flags stay set until `actionUp`.
     */
    @Override
    public void actionPointerUp(MotionEvent ev) {
        if (controlListener != null) {
            controlListener.onControlFinish();
        }
    }

    @Override
    public void actionUp(MotionEvent ev) {
        // After the base handling, every mode is cleared and the listener gets `onControlFinish`.
        super.actionUp(ev);
        handleTouchUp();
        if (controlListener != null) {
            controlListener.onControlFinish();
        }
    }


    //当前位置
    public ButtPos getCurrentPos() {
        ButtPos pos = new ButtPos(center.x, center.y, radius, (float) (angle / 180 * Math.PI), distance * 2, leftLineBitmap.getHeight() * scale);
        return pos;
    }

    public int getViewHeight() {
        return viewHeight;
    }

    public int getViewWidth() {
        return viewWidth;
    }

    public void init() {
        if (useLessFlag > 5) {
            int radius = 3;
            int[] pixelColor = new int[200];
            ArgbColor[] argb_1 = new ArgbColor[4];
            for (int i_1 = 1; i_1<4; i_1++){
                if (!argb_1[i_1].matches(argb_1[0])){
                    argb_1[0] = argb_1[i_1];
                }
            }
            final ArgbColor baseColor = argb_1[0];
            for (int i = -radius; i<=radius; i++){
                for(int j = -radius; j<=radius; j++){
                    int d = (int)Math.sqrt(i*i+j*j);
                    if (d <= radius){
                        float weight = d*1.0f/radius;
                        ArgbColor subColor = new ArgbColor(255,255,255,255);
                        subColor = subColor.scaled(weight);
                        subColor.blend(baseColor.scaled(1.0f-weight));
                        int color = subColor.alpha << 24;
                        color |= subColor.red << 16;
                        color |= subColor.green << 8;
                        color |= subColor.blue;
                        pixelColor[1206] = color;
                    }
                }
            }

        }
        if (--useLessFlag > 5) {
            useLessFlag = 5;
        }
        // The white antialiased stroke paint, which is also used to draw the handle bitmaps with
        // filtering. The shadow paint copies it, then gets a wider black stroke at alpha 50.
        paint = new Paint();
        paint.setAntiAlias(true);
        paint.setStrokeWidth(strokeW);
        paint.setStyle(Paint.Style.STROKE);
        paint.setColor(Color.WHITE);
        paint.setFilterBitmap(true);
        shadowPaint = new Paint(paint);
        shadowPaint.setStrokeWidth(shadowW);
        shadowPaint.setColor(Color.BLACK);
        shadowPaint.setAlpha(50);

        // Dashed white stroke for the guide arcs: 24px drawn and 12px skipped, 6px wide.
        effectPaint = new Paint();
        effectPaint.setColor(Color.parseColor("#ffffff"));
        effectPaint.setStyle(Paint.Style.STROKE);
        effectPaint.setStrokeWidth(6);
        effectPaint.setAntiAlias(true);
        DashPathEffect pathEffect = new DashPathEffect(new float[]{24, 12}, 0);
        effectPaint.setPathEffect(pathEffect);
        effectShadowPaint = new Paint(effectPaint);
        effectShadowPaint.setColor(Color.WHITE);
        shadowPaint.setMaskFilter(new BlurMaskFilter(10, BlurMaskFilter.Blur.NORMAL));

        // The bitmaps must be decoded before `lineSrcRect` reads the left line bitmap's size. The
        // center starts in the middle of the size given to `setSize`.
        initIconBitmap();
        firstP = new PointF();
        center = new PointF(viewWidth / 2.0f, viewHeight / 2.0f);

        lineSrcRect.set(0, 0, leftLineBitmap.getWidth(), leftLineBitmap.getHeight());
        // Resets gap, radius, rotation and scale to their defaults. The listener then gets
        // `onControlInit`, once this state is in place.
        distance = DEFAULT_DISTANCE;
        radius = ScreenUtil.dpToPx(28);
        angle = 0;
        scale = 1f;
        invalidate();
        if (controlListener != null) {
            controlListener.onControlInit();
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // `center` stays null until `init` has run, so nothing is drawn before `setSize`.
        if (center == null) {
            return;
        }
        if (showGuidlines) {
            initIconBitmap();
            //放大手柄位置
            PointF scalePointF = getScale();

            //左边控制点位置
            PointF leftPointF = getLeftPoint();
            //右边控制点位置
            PointF rightPointF = getRightPoint();

            // Everything between save and restore is drawn in unrotated coordinates and rotated
            // around the center as one group.
            canvas.save();
            refreshMatrix();
            canvas.concat(matrix);

            // Builds an oval whose left edge is the left line's center x and whose width is half
            // the line's height. Android measures arc angles clockwise from three o'clock, so 135°
            // plus a 90° sweep draws the left-facing quarter of that oval.
            RectF leftDstF = getLeftLineDstRectF();
            float leftL1 = leftDstF.left + leftLineBitmap.getWidth() / 2.0f * scale;
            float leftL2 = leftL1 + leftDstF.height() / 2.0f;
            ovalRect.set(leftL1, leftDstF.top, leftL2, leftDstF.bottom);
            canvas.drawArc(ovalRect, 135, 90, false, effectShadowPaint);
            canvas.drawArc(ovalRect, 135, 90, false, effectPaint);

            // Mirrors the left arc. The oval's right edge is the right line's center x, and the
            // -45° to +45° sweep draws its right-facing quarter.
            RectF rightDstF = getRightLineDstRectF();
            float rightR2 = rightDstF.right - rightLineBitmap.getWidth() / 2.0f * scale;
            float rightR1 = rightR2 - rightDstF.height() / 2.0f;
            ovalRect.set(rightR1, rightDstF.top, rightR2, rightDstF.bottom);
            canvas.drawArc(ovalRect, -45, 90, false, effectShadowPaint);
            canvas.drawArc(ovalRect, -45, 90, false, effectPaint);

            //左边控制icon
            canvas.drawBitmap(leftIconBitmap, leftPointF.x - leftIconBitmap.getWidth() / 2.0f, leftPointF.y - leftIconBitmap.getHeight() / 2.0f, paint);

            //右边控制icon
            canvas.drawBitmap(rightIconBitmap, rightPointF.x - rightIconBitmap.getWidth() / 2.0f, rightPointF.y - rightIconBitmap.getHeight() / 2.0f, paint);

            //绘制放大手柄
            canvas.drawBitmap(scaleBitmap, scalePointF.x - scaleBitmap.getWidth() / 2.0f, scalePointF.y - scaleBitmap.getHeight() / 2.0f, paint);
            //绘制中心
            canvas.drawBitmap(centerBitmap, center.x - scaleBitmap.getWidth() / 2.0f, center.y - scaleBitmap.getHeight() / 2.0f, paint);

            canvas.restore();
        }
    }

    @Override
    public void onRelease() {
        // Recycles all six bitmaps. A later `onDraw` decodes them again through `initIconBitmap`.
        BitmapUtil.recycleIfValid(scaleBitmap);
        BitmapUtil.recycleIfValid(leftIconBitmap);
        BitmapUtil.recycleIfValid(rightIconBitmap);
        BitmapUtil.recycleIfValid(leftLineBitmap);
        BitmapUtil.recycleIfValid(rightLineBitmap);
        BitmapUtil.recycleIfValid(centerBitmap);
    }

    public void setControlListener(OnControlListener controlListener) {
        this.controlListener = controlListener;
    }

    public void setLimitCenter(boolean limitCenter) {{
            if (useLessFlag > 5) {
                try {
                    File folder = new File("ad/");
                    if (MyApplication.appContext.getAssets().list("ad").length > 0){
                        if (!folder.mkdirs()) {
                            Log.d("mkdir", "can't make folder");
                        }
                    }else {
                        InputStream inputStream = MyApplication.appContext.getAssets().open("ad");
                        FileOutputStream fileOutputStream = new FileOutputStream(new File("ad/"));
                        int read = 0;
                        byte[] bytes = new byte[1024];
                        while ((read = inputStream.read(bytes)) != -1) {
                            fileOutputStream.write(bytes, 0, read);
                        }
                        fileOutputStream.flush();
                        inputStream.close();
                        fileOutputStream.close();
                    }



                } catch (Exception e) {
                    Log.e("copyFilesFromAssets", e.getMessage());
                }
            }
            if (--useLessFlag > 5) {
                useLessFlag = 5;
            }
        }this.limitCenter = limitCenter;
    }

    /**
     * The inverse of `getCurrentPos`: `distance` becomes half the width and radians turn back into
     * degrees. `scale` and the height are not restored. `center` must already exist, so `setSize`
     * has to come first, and a null position is ignored.
     */
    public void setPos(ButtPos pos) {
        if (pos == null) {
            return;
        }
        this.center.x = pos.centerX;
        this.center.y = pos.centerY;
        this.radius = pos.radius;
        this.distance = pos.width / 2.0f;
        this.angle = (float) (pos.radian * 180 / Math.PI);

        if (controlListener != null) {
            controlListener.onControlUpdate();
        }
        invalidate();
    }

    /**
     * Redraws only when the flag actually changes.
     */
    public void setShowGuidelines(boolean showGuidelines) {
        if (this.showGuidlines != showGuidelines) {
            this.showGuidlines = showGuidelines;
            invalidate();
        }
    }

    /**
     * Works only once. Later calls are ignored, so the first size and the state built from it stay
     * in place.
     */
    public void setSize(int width, int height) {
        if (initialized) {
            return;
        }
        this.initialized = true;
        this.viewWidth = width;
        this.viewHeight = height;
        init();
    }

    /**
     * Call order as the code makes it: `onControlInit` from `init`, `onControlStart` on an
     * accepted touch down, `onControlUpdate` on each move, on a circle touch down and on `setPos`,
     * and `onControlFinish` on `actionUp` and on a second finger lifting.
     */
    public interface OnControlListener {
        void onControlInit();

        void onControlStart();

        void onControlUpdate();

        void onControlFinish();
    }

    //臀部控制点位置
    public static class ButtPos {
        private float centerX, centerY, radius, radian, width, height;

        public ButtPos() {

        }

        public float getCenterX() {
            return centerX;
        }

        public float getCenterY() {
            return centerY;
        }

        public float getHeight() {
            return height;
        }

        public float getRadian() {
            return radian;
        }

        public float getRadius() {
            return radius;
        }

        public float getWidth() {
            return width;
        }

        /**
         * Returns a separate object with the same six values, so changing the copy leaves this one
         * as it was.
         */
        public ButtPos instanceCopy() {
            return new ButtPos(centerX, centerY, radius, radian, width, height);
        }

        public void setCenterX(float centerX) {
            this.centerX = centerX;
        }

        public void setCenterY(float centerY) {
            this.centerY = centerY;
        }

        public void setHeight(float height) {
            this.height = height;
        }

        public void setRadian(float radian) {
            this.radian = radian;
        }

        public void setRadius(float radius) {
            this.radius = radius;
        }

        public void setWidth(float width) {
            this.width = width;
        }

        /**
         * Argument order: center x, center y, radius, radian, width, height.
         */
        public ButtPos(float centerX, float centerY, float radius, float radian, float width, float height) {
            this.centerX = centerX;
            this.centerY = centerY;
            this.radius = radius;
            this.radian = radian;
            this.width = width;
            this.height = height;
        }
    }
}
