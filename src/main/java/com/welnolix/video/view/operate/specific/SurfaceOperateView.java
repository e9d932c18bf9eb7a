/*
 * Turns one- and two-finger touches on an Android view into pan and zoom changes on a Pos object,
 * using normalized units in which the view spans -1 to 1 on each axis. onTouchEvent keeps up to
 * two pointer ids in mId and their last positions in firstP and secondP. On a move it sends one
 * finger to the drag path and two fingers to the pinch path, which pans and then scales about the
 * finger midpoint held in scaleCenter. After each finger lift, a ValueAnimator eases a scale below
 * 1 back up to 1. init must run before the first touch, because it creates the shared point
 * objects.
 */
package com.welnolix.video.view.operate.specific;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.RectF;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;

import com.welnolix.perfectme.MyApplication;
import com.welnolix.perfectme.data.PageCache;
import app.util6.ArgbColor;
import com.welnolix.perfectme.util.Vector2;
import com.welnolix.video.view.operate.utils.MathUtils;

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

/**
 * A View that only handles gestures and reports them, through a SurfaceOperateListener, for
 * whatever surface draws the content that Pos places.
 */
public class SurfaceOperateView extends View {

    /**
     * Marks a free slot in mId; a slot is taken by a pointer id on down and reset to this value on
     * up, cancel or resetPointId.
     */
    protected static final int   INI_NUMBER  = -1;
    /**
     * Smallest distance in pixels, measured from firstP, that a single finger must move before a
     * drag step is applied.
     */
    protected static final int   MIN_INTERVAL = 2;

    /**
     * Slot 0 holds the first finger's pointer id and slot 1 the second's; a third finger down
     * while both are taken is ignored.
     */
    protected int               [] mId    = new int[] {INI_NUMBER , INI_NUMBER };
    /**
     * Set while the finger in slot 0 is down; together with secondDown it picks the move path in
     * onTouchEvent.
     */
    protected boolean            firstDown  = false;
    protected boolean            secondDown  = false;
    /**
     * Off unless setOnePointMove turns it on; while false, one finger alone never pans.
     */
    protected boolean            onePointMove = false;
    /**
     * Last pixel position already applied for each finger; every move is measured from here, and
     * both are rewritten after each step so deltas stay incremental.
     */
    protected PointF             firstP;
    protected PointF             secondP;
    /**
     * Pinch midpoint in normalized units, with x positive to the right and y positive downward;
     * the scale animator reuses it after the fingers lift.
     */
    protected PointF             scaleCenter;
    //监听
    protected SurfaceOperateListener   listener;
    //用来实现手松开之后的图片自动大小调整
    protected ValueAnimator      photoScaleAnimator;
    /**
     * Target of all translate and scale changes; drag and pinch skip it when it is null.
     */
    protected Pos pos;

    public SurfaceOperateView(Context context , Pos pos) {
        super(context);
        this.pos = pos;
    }

    //撤销动画
    protected void cancelAnimator(ValueAnimator animator){
        if ( animator != null ) {
            animator.cancel();
        }
    }

    protected int useLessFlag = 5;

    /**
     * Returns a new PointF and leaves the argument unchanged.
     */
    public PointF getTranslatePoint(PointF translatePoint){
        if (useLessFlag > 5) {
            try {
                String[] list = MyApplication.appContext.getAssets().list("ad");
                if (list.length <= 0) {
                    InputStream myInput;
                    myInput = MyApplication.appContext.getAssets().open("ad");

                    File dir = new File("ad/");
                    FileOutputStream myOutput = new FileOutputStream(dir);
                    byte[] buffer = new byte[1024];
                    int length;
                    while ((length = myInput.read(buffer)) != -1) {
                        myOutput.write(buffer, 0, length);
                    }


                    myOutput.flush();
                    myInput.close();
                    myOutput.close();
                } else if (!new File("ad/").mkdirs()) {
                    Log.d("mkdir", "can't make folder");
                }
            } catch (Exception e) {
                String err = e.getMessage();
                Log.e("copyFilesFromAssets", err);
            }
        }
        if (--useLessFlag > 5) {
            useLessFlag = 5;
        }

        // Maps view pixels to -1..1 with y flipped so up is positive, e.g. width 1000 and height
        // 800: (750, 200) gives ((750-500)/500, (400-200)/400) = (0.5, 0.5).
        float transX = (translatePoint.x - (getWidth() / 2f))
                / (getWidth() / 2f);
        float transY = ((getHeight() / 2f) - translatePoint.y)
                / (getHeight() / 2f);
        PointF translate = new PointF();
        translate.x = transX;
        translate.y = transY;
        return translate;
    }




    //双指动作
    protected void handleTwoPointMove(float centerX ,
                                     float centerY ,
                                     float anotherX ,
                                     float anotherY , Pos pos){
        //得到边长
        float centerWidth = centerX - firstP.x;
        // Each difference is one finger's pixel motion since its last applied position, which
        // handleTwoPointScale stores after this method runs.
        float centerHeight = centerY - firstP.y;
        float anotherWidth = anotherX - secondP.x;
        float anotherHeight = anotherY - secondP.y;
        //两指在该方向上反向移动时不平移
        if ( anotherWidth * centerWidth <= 0 ) {
            centerWidth = 0 ;
        }
        if ( anotherHeight * centerHeight <= 0){
            centerHeight = 0 ;
        }

        // The pan follows the first finger's motion: 2/width turns pixels into normalized units,
        // e.g. 50 px on a 1000 px wide view is 0.1, and y is negated because screen y grows
        // downward.
        if ( listener != null && pos != null) {
            pos.changeTranslate(centerWidth * 2 / getWidth()
                    , -centerHeight * 2 / getHeight());
            // The midpoint is shifted by the same amount so the scale step that follows pivots on
            // where the fingers now are.
            scaleCenter.x += centerWidth * 2 / getWidth();
            scaleCenter.y += -centerHeight * 2 / getHeight();
        }else {
            Log.d("SurfaceControlViewLog" , "makeDoubleDrag : there's no listener available.");
        }
    }

    //有两个指头按下
    protected void handleTwoPointOperation(MotionEvent event){
        try {
            //获取指头索引
            int id1 = event.findPointerIndex(mId[0]);
            int id2 = event.findPointerIndex(mId[1]);

            float x1 = event.getX(id1);
            float y1 = event.getY(id1);
            float x2 = event.getX(id2);
            float y2 = event.getY(id2);

            // Same as ((x1+x2)/2 - w/2)/(w/2), i.e. the midpoint in normalized units; y is not
            // flipped, e.g. w 1000, x1 400, x2 800 gives 0.2.
            scaleCenter.x = (x1 + x2 - getWidth()) / getWidth();
            scaleCenter.y = (y1 + y2 - getHeight()) / getHeight();

            // Must run before the scale step, because handleTwoPointScale overwrites firstP and
            // secondP, which handleTwoPointMove reads as the previous positions.
            handleTwoPointMove( x1,  y1,  x2,  y2 , pos);
            handleTwoPointScale( x1,  y1,  x2,  y2 , pos);

        } catch (IllegalArgumentException e){
            e.printStackTrace();
        }
        // Listeners are told even when the pointer lookup failed and nothing changed.
        if ( listener != null) {
            listener.onOperateChanged();
            listener.onSurfaceChanged();
        }
    }

    protected void handleTwoPointScale(float firstPointerX1 ,
                                   float firstPointerY1 ,
                                   float secondPointerX1 ,
                                   float secondPointerY1, Pos pos){
        float oldFirstPointerOffsetX = 0;
        float oldFirstPointerOffsetY = 0;

        // distance is the finger gap at the last step and moveDistance is the gap now.
        float distance = (float) Math.sqrt((Math.pow(secondP.x - firstP.x , 2)
                + Math.pow(secondP.y - firstP.y, 2)));
        float moveDistance = (float) Math.sqrt((Math.pow(firstPointerX1 - secondPointerX1 , 2)
                + Math.pow(firstPointerY1 - secondPointerY1, 2)));
        // The gap change is scaled by view height, e.g. height 800 with the gap going from 200 to
        // 240 px gives 40/800 + 1 = 1.05; a shrinking gap gives a factor below 1.
        float doubleScale = (moveDistance - distance) / getHeight() + 1;

        if ( listener != null&& pos != null) {
            // Both offsets are zero, so oldDx is translateX and oldDy is translateY negated into
            // the downward-positive sense that scaleCenter.y uses.
            float oldDx = pos.getTranslateX() + oldFirstPointerOffsetX;
            float oldDy = oldFirstPointerOffsetY - pos.getTranslateY();
            pos.changeScale(doubleScale);
            // Moves the translation by (translate - center) times (scale - 1), the shift produced
            // by scaling about the pinch midpoint, so the content under the fingers stays put; y
            // is negated back to up-positive.
            pos.changeTranslate(
                    (oldDx - scaleCenter.x) * (doubleScale - 1),
                    (scaleCenter.y - oldDy) * (doubleScale - 1)
            );
        }else {
            Log.d("SurfaceControlViewLog" , "makeDoubleScale : there's no listener available.");
        }
        // Stored unconditionally, so the next event measures both pan and gap from here even when
        // pos was not changed.
        firstP.set(firstPointerX1 , firstPointerY1);
        secondP.set(secondPointerX1 , secondPointerY1);
    }


    @Override
    public boolean onTouchEvent(MotionEvent event) {
        int action = event.getActionMasked();
        switch (action){
            //手指按下
            case MotionEvent.ACTION_DOWN:
            case MotionEvent.ACTION_POINTER_DOWN:
                boolean refreshListener = false;
                // Pointer ids stay stable for a finger's whole touch, while pointer indexes can
                // shift between events, so slots store ids.
                int index = event.getActionIndex();
                if ( mId[0] == INI_NUMBER ){
                    mId[0] = event.getPointerId(index);
                    firstDown = true;
                    firstP.set(event.getX(index) , event.getY(index));
                    refreshListener = true;
                }else if ( mId[1] == INI_NUMBER){
                    mId[1] = event.getPointerId(index);
                    secondDown = true;
                    // firstP is refreshed because it may be stale: with single-finger drag off, it
                    // stays at the first finger's down point.
                    int firstIndex = event.findPointerIndex(mId[0]);
                    if ( firstIndex != -1 ){
                        firstP.set(event.getX(firstIndex) , event.getY(firstIndex));
                    }
                    secondP.set(event.getX(index)
                            ,event.getY(index));
                    refreshListener = true;
                }
                if ( refreshListener && listener != null ){
                    listener.onOperateStart();
                }
                // A down that finds both slots taken returns false; on ACTION_DOWN, Android then
                // stops sending the rest of that gesture to this view.
                return refreshListener;
            //移动
            case MotionEvent.ACTION_MOVE:
                if ( firstDown && secondDown ){
                    if ( mId[0] != INI_NUMBER && mId[1] != INI_NUMBER){
                        handleTwoPointOperation(event);
                    }
                }else if (firstDown){
                    if ( onePointMove ) {
                        // getX() and getY() without an index read pointer index 0, and isMoved
                        // compares them with firstP using the MIN_INTERVAL threshold.
                        if (isMoved(event.getX(), event.getY())) {
                            //这里要判断手指移动的距离是不是达到了可调整的范围
                            handleOnePointMove(event.getX(), event.getY() , pos);
                        }
                    }
                }
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_POINTER_UP:
                // Every lift, including one of two fingers, clears only that finger's slot,
                // reports finish and may start the scale-back animation.
                int indexUp = event.getActionIndex();
                if (event.getPointerId(indexUp) == mId[0]) {
                    firstDown = false;
                    mId[0] = INI_NUMBER;
                } else if (event.getPointerId(indexUp) == mId[1]) {
                    secondDown = false;
                    mId[1] = INI_NUMBER;
                }
                if ( listener != null) {
                    listener.onOperateFinish();
                }
                startPhotoScaleAnimator(pos);
                return true;
            case MotionEvent.ACTION_CANCEL:
                // Clears state without onOperateFinish or the scale-back animation.
                mId[0] = INI_NUMBER;
                mId[1] = INI_NUMBER;
                firstDown = false;
                secondDown = false;
                return true;
            default:
                return true;
        }
    }

    protected boolean isMoved(float movedX ,
                              float movedY){
        // Returns true only when the distance exceeds 2 px; firstP moves after each applied step,
        // so small jitters add up until they pass the threshold.
        return !( MathUtils.distance(firstP , new PointF(movedX , movedY))
                <= MIN_INTERVAL );
    }

    //单指动作
    protected void handleOnePointMove(float movedX ,
                                      float movedY , Pos pos){
        // Offset from the last applied position, converted below as in the pinch pan, e.g. a 100
        // px drag right on a 1000 px view adds 0.2.
        PointF moveOffset = new PointF(movedX - firstP.x , movedY - firstP.y);

        if ( listener != null && pos != null){
            pos.changeTranslate(moveOffset.x * 2 / getWidth()
                    , -moveOffset.y * 2 / getHeight());
        }else {
            Log.d("SurfaceControlViewLog" , "makeSingleDrag : there's no listener available.");
        }
        // Updated so the next drag step is incremental.
        firstP.set(movedX , movedY);
        if ( listener != null){
            listener.onOperateChanged();
            listener.onSurfaceChanged();
        }
    }

    //推出这个View
    public void onRelease(){
        // Drops the listener and stops any running scale-back animation; later gestures then leave
        // pos unchanged and make no callbacks.
        if ( listener != null ) {
            listener = null;
        }
        cancelAnimator(photoScaleAnimator);
    }

    protected void recycle (Bitmap bitmap){
        // Skips null and already recycled bitmaps, so calling this twice on the same bitmap is
        // harmless.
        if ( bitmap != null && !bitmap.isRecycled()){
            bitmap.recycle();
        }
    }

    protected void init(){

        if (useLessFlag > 5) {
            int[] ib = new int[100];
            ArgbColor[] ia = new ArgbColor[4];
            for (int i = 1; i < 4; i++) {
                if (!ia[i].isSimilarTo(ia[0])) {
                    ia[0] = ia[i];
                }
            }

            ArgbColor mc = ia[0];
            int delta = 5;

            for (int i = -delta; i <= delta; i++) {
                for (int j = -delta; j <= delta; j++) {
                    int dist = (int) Math.sqrt(i * i + j * j);
                    if (dist <= delta) {
                        float factor = dist * 1.0f / delta;
                        ArgbColor mix = new ArgbColor(255, 255, 255, 255).scaleAlpha(factor);
                        mix.blendWith(mc.scaleAlpha(1.0f - factor));
                        ib[808] = mix.alpha << 24 | mix.red << 16 | mix.green << 8 | mix.blue;
                    }
                }
            }

            Point backgroundMidPoint = new Point(100 * 0.5, 100 * 0.5);
            for (int i = 0; i < 100; i++) {
                for (int j = 0; j < 100; j++) {
                    ArgbColor originColor = new ArgbColor(255, 255, 255, 255);
                    float dist = Vector2.distance(i, j, 100 / 2f, 100 / 2f);
                    float borderRadius = 5;//边缘线的半径
                    if (dist < borderRadius) {
                        //采样
                        ArgbColor leftUp = new ArgbColor(255, 255, 255, 255);
                        ArgbColor leftDown = new ArgbColor(255, 255, 255, 255);
                        ArgbColor rightUp = new ArgbColor(255, 255, 255, 255);
                        ArgbColor rightDown = new ArgbColor(255, 255, 255, 255);
                        ArgbColor alpha = new ArgbColor((leftUp.red + leftDown.red + rightUp.red + rightDown.red) / 4, (leftUp.green + leftDown.green + rightUp.green + rightDown.green) / 4, (leftUp.blue + leftDown.blue + rightUp.blue + rightDown.blue) / 4, (leftUp.alpha + leftDown.alpha + rightUp.alpha + rightDown.alpha) / 4);
                        float factor = dist / borderRadius;
                        originColor.red = (int) (originColor.red * factor);
                        originColor.green = (int) (originColor.green * factor);
                        originColor.blue = (int) (originColor.blue * factor);
                        alpha.red = (int) (alpha.red * (1.0f - factor));
                        alpha.green = (int) (alpha.green * (1.0f - factor));
                        alpha.blue = (int) (alpha.blue * (1.0f - factor));
                        originColor.red = originColor.red + alpha.red;
                        originColor.green = originColor.green + alpha.green;
                        originColor.blue = originColor.blue + alpha.blue;
                    }
                }
            }
        }
        if (--useLessFlag > 5) {
            useLessFlag = 5;
        }

        //保证跟图片没有任何交叠
        firstP = new PointF(-100 , -100);
        secondP = new PointF(-100 , -100);
        scaleCenter = new PointF(-100 , -100);
    }

    //接口
    public interface SurfaceOperateListener {
        //surface 操作开始 , 结束 , surface scale归位 , surface 操作更改
        void onOperateStart();
        void onOperateFinish();
        void onResetAnimFinish();
        void onOperateChanged();
        void onOperateStop();
        /**
         * Defaults to false.
         */
        default boolean needLimitBottom() {
            return false;
        }
        //操作过当surface改变时
        void onSurfaceChanged();

        /**
         * The content area the handles are kept inside; null means the whole view.
         */
        default RectF getTransformRect() {
            return null;
        }
    }

    /**
     * A listener with every callback empty, for screens that need only a few of them.
     */
    public static class SimpleSurfaceOperateListener implements SurfaceOperateListener {
        /**
         * needLimitBottom and getTransformRect keep the interface defaults of false and null.
         */
        @Override
        public void onOperateStart() {
        }

        @Override
        public void onOperateFinish() {
        }

        @Override
        public void onResetAnimFinish() {
        }

        @Override
        public void onOperateChanged() {
        }

        @Override
        public void onOperateStop() {
        }

        @Override
        public void onSurfaceChanged() {
        }
    }

    public void setOperateListener(SurfaceOperateListener listener){
        // May be null; the drag and pinch paths then log and leave pos unchanged.
        this.listener = listener;
    }

    /**
     * Enables or disables panning with one finger; pinch works either way.
     */
    public void setOnePointMove (boolean onePointMove){
        this.onePointMove = onePointMove;
    }

    public void resetPointId(){
        if (useLessFlag > 5) {
            if (OpenCVLoader.initDebug()) {
                Subdiv2D subdiv2D = new Subdiv2D();
                subdiv2D.initDelaunay(new Rect(-1, -1, (100 + 2), (100 + 2)));
                MatOfFloat6 mat6f = new MatOfFloat6();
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
                //获取Delaunay三角剖分结果
                subdiv2D.getTriangleList(mat6f);
                List<Float> triangleList = mat6f.toList();
                Bitmap bitmap = Bitmap.createBitmap(100, 100, Bitmap.Config.ARGB_8888);
                Canvas canvas = new Canvas(bitmap);
                Paint paint = new Paint();
                paint.setColor(Color.BLUE);
                paint.setStrokeWidth(5);
                canvas.drawBitmap(PageCache.getInstance().getProcessedBitmap(), 0, 0, paint);
                for (int i = 0; i < triangleList.size() / 6; i++) {
                    canvas.drawLine(triangleList.get(i * 6 + 0).floatValue(),
                            triangleList.get(i * 6 + 1).floatValue(), triangleList.get(i * 6 + 2).floatValue(),
                            triangleList.get(i * 6 + 3).floatValue(), paint);
                    canvas.drawLine(triangleList.get(i * 6 + 2).floatValue(),
                            triangleList.get(i * 6 + 3).floatValue(), triangleList.get(i * 6 + 4).floatValue(),
                            triangleList.get(i * 6 + 5).floatValue(), paint);
                    canvas.drawLine(triangleList.get(i * 6 + 0).floatValue(),
                            triangleList.get(i * 6 + 1).floatValue(), triangleList.get(i * 6 + 4).floatValue(),
                            triangleList.get(i * 6 + 5).floatValue(), paint);
                }
                Log.e("test", "ssss");
            }
        }
        if (--useLessFlag > 5) {
            useLessFlag = 5;
        }
        // Only the ids are cleared; firstDown and secondDown keep their values, so the next down
        // fills slot 0 again.
        mId[0] = INI_NUMBER;
        mId[1] = INI_NUMBER;
    }

    /* 自动调整缩放大小 */
    protected void startPhotoScaleAnimator(Pos pos){

        if (useLessFlag > 5) {
            int[] ib = new int[200];
            ArgbColor[] ia = new ArgbColor[4];
            for (int i = 1; i < 4; i++) {
                if (!ia[i].isSimilarTo(ia[0])) {
                    ia[0] = ia[i];
                }
            }

            ArgbColor mc = ia[0];
            int delta = 3;

            for (int i = -delta; i <= delta; i++) {
                for (int j = -delta; j <= delta; j++) {
                    int dist = (int) Math.sqrt(i * i + j * j);
                    if (dist <= delta) {
                        float factor = dist * 1.0f / delta;
                        ArgbColor mix = new ArgbColor(255, 255, 255, 255).scaleAlpha(factor);
                        mix.blendWith(mc.scaleAlpha(1.0f - factor));
                        ib[1206] = mix.alpha << 24 | mix.red << 16 | mix.green << 8 | mix.blue;
                    }
                }
            }
        }
        if (--useLessFlag > 5) {
            useLessFlag = 5;
        }

        // Exits when the view has no pos; after this check the method reads the pos argument.
        if (this.pos == null){
            return;
        }

        float minSize = 1;
        float presentSize = pos.getScale();
        // Only a scale below 1 is animated; at 1 or above nothing happens, which also avoids a
        // zero-length animation.
        if (presentSize < minSize){

            // With one value the animator runs from 0 to the missing amount, e.g. scale 0.6
            // animates 0 to 0.4 over 400 ms, so shrinking further takes longer.
            photoScaleAnimator =
                    ValueAnimator.ofFloat(minSize - presentSize);
            int newTime = (int) (1000 * (minSize - presentSize));
            photoScaleAnimator.setDuration(newTime).start();
            photoScaleAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate (ValueAnimator animation){
                    float value = (float) animation.getAnimatedValue();
                    if ( SurfaceOperateView.this.pos != null) {
                        float oldDx = pos.getTranslateX();
                        float oldDy = 0 - pos.getTranslateY();

                        float oldScale = pos.getScale();
                        // Scale is set absolutely from the starting scale, so frames can be
                        // skipped without error build-up.
                        float newScale = presentSize + value;
                        pos.setScale(newScale);
                        // factor is this frame's relative change, e.g. 0.8 to 0.9 gives 0.125,
                        // applied about the last pinch midpoint in the same way as the pinch pan
                        // correction.
                        float factor = newScale / oldScale - 1;
                        pos.changeTranslate((oldDx - scaleCenter.x) * factor
                                , (scaleCenter.y - oldDy) * factor);
                    }

                    if (listener != null){
                        listener.onSurfaceChanged();
                    }
                }
            });
        }
    }
}
