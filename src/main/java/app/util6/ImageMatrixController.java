/*
 * Tracks pan and pinch-zoom for an image in one Matrix that touch events drive. setSizes must run
 * first: it stores the sizes and the corners of a view-sized rectangle centred on the image. Until
 * then onTouchMove and resetToBounds return early and getMappedBounds gives an empty rectangle.
 * onTouchMove shifts the matrix by how far the finger, or the midpoint of two fingers, moved since
 * the last event, and with two fingers it scales by the change in their spacing, clamped to
 * 0.75–8. reset and resetToBounds pull the result back, and these methods refresh currentPoints,
 * the mapped corners.
 */
package app.util6;


import android.graphics.Matrix;
import android.graphics.PointF;
import android.graphics.RectF;
import android.view.MotionEvent;

public class ImageMatrixController {

    /**
     * 图片坐标变换矩阵
     */
    public final Matrix matrix=new Matrix();
    /**
     * 逆矩阵
     */
    private final Matrix inverseMatrix=new Matrix();
    /**
     * 变换前的四个顶点
     */
    private float[] originalPoints;
    /**
     * 变换后的四个顶点
     */
    private float[] currentPoints;
    /**
     * 记录双指触摸时,两个手指之间形成的中线的中心点
     */
    private PointF lastCenter;
    /**
     * 记录按下时的x坐标
     */
    private float lastTouchX;
    /**
     * Finger spacing from the previous move; -1 after a one-finger move, so the first two-finger
     * event afterwards only pans and does not scale.
     */
    private float lastSpacing;

    /**
     * 记录上次触摸事件时间
     */
    private long lastTouchTime;
    /**
     * 是否为多指触控
     */
    private boolean multiTouch;

    /**
     * 当前图片尺寸
     */
    public int imageWidth;
    public int imageHeight;
    public int viewWidth;
    public int viewHeight;
    /**
     * Half the amount by which the image is larger than the view, which centres the corner
     * rectangle on the image; negative when the view is larger.
     */
    public float offsetX;
    public float offsetY;
    public boolean enabled =true;
    public boolean locked =false;
    public void resetToBounds(){
        if (originalPoints==null){
            return ;
        }
        lastCenter=null;
        /*缩放倍数小于boundsRatio时放大到boundsRatio*/
        currentPoints=new float[9];
        matrix.getValues(currentPoints);
        float boundsRatio=0.75f;
        // Entry 4 of the matrix values is the vertical scale; below 0.75 the matrix is scaled back
        // up to 0.75 about the view centre, e.g. a scale of 0.5 gives a factor of 1.5.
        float boundsScale=currentPoints[4]>=boundsRatio ? 1 : boundsRatio/currentPoints[4];
        matrix.postScale(boundsScale,boundsScale,viewWidth/2f,viewHeight/2f);
        matrix.getValues(currentPoints);
        currentPoints=originalPoints.clone();
        matrix.mapPoints(currentPoints);

        /*平移矫正*/
        float left=imageWidth*0.3f;
        float top=imageHeight*0.3f;
        float right=imageWidth*0.7f;
        float bottom=imageHeight*0.7f;

        float rightAdjust=currentPoints[0]>right ? -(currentPoints[0]-right) : currentPoints[2]<left ? left-currentPoints[2] : 0F;
        float bottomAdjust=currentPoints[1]>bottom ? -(currentPoints[1]-bottom) : currentPoints[5]<top ? top-currentPoints[5] : 0F;
        matrix.postTranslate(rightAdjust,bottomAdjust);
        currentPoints=originalPoints.clone();
        matrix.mapPoints(currentPoints);


    }

    // 获取逆矩阵
    public Matrix getInverseMatrix() {
        matrix.invert(inverseMatrix);
        return inverseMatrix;
    }
    // 应用变换后的点坐标
    public float[] getCurrentPoints() {
        // Null until a move, reset or resetToBounds has mapped the corners; the field itself is
        // returned, so callers share the array.
        return currentPoints;
    }
    public float getScale(){
        float[] values=new float[9];
        matrix.getValues(values);
        return values[4];
    }

    /**
     * 获取变换后的边界
     */
    public void getMappedBounds(RectF rectF) {
        if (originalPoints ==null) {
            rectF.set(0,0,0,0);
            return;
        }
        // Builds the box from the top-left, top-right and bottom-right corners, which gives the
        // true bounds only while just translations and positive uniform scales are applied.
        float[] points = originalPoints.clone();  // 原始四个顶点

        matrix.mapPoints(points);  // 应用变换到四个顶点

        // 计算变换后的边界框
        float left = points[0];
        float top = points[1];
        float right = points[2];
        float bottom = points[5];
        rectF.set(left,top,right,bottom);
    }

    public boolean isAtOriginalScale(){
        float[] values=new float[9];
        matrix.getValues(values);
        // The 0.0005 tolerance absorbs float drift from repeated postScale calls, so 0.9999 still
        // counts as unscaled.
        return Math.abs(values[4]-1)<0.0005;
    }

    public void updateSpacing(MotionEvent event){
        // Reads pointer 1, so the event must carry at least two pointers; this moves lastCenter
        // only if it already exists.
        lastSpacing = GeometryUtils.distance(event.getX(), event.getY(), event.getX(1), event.getY(1));
        if (lastCenter != null && event.getPointerCount() == 2) {
            lastCenter.set((event.getX(0) + event.getX(1)) / 2F, (event.getY(0) + event.getY(1)) / 2F);
        }
    }
    public boolean reset() {
        // Only the scale is tested, so a panned but unscaled image reports no change and keeps its
        // translation.
        boolean isModified = !isAtOriginalScale();
        if (isModified) {
            if (originalPoints !=null) {
                matrix.reset();
                lastCenter=null;
                currentPoints=originalPoints.clone();
                matrix.mapPoints(currentPoints);
            }
            return true;
        }else{
            return false;
        }
    }

    /**
     * 设置尺寸
     */
    public void setSizes(int imageWidth, int imageHeight, int metalWidth, int matelHeight) {
        // Rebuilds only when the image width or the view width differs from the stored value; a
        // change in height alone keeps the old state.
        if (this.imageWidth != imageWidth || viewWidth != metalWidth) {
            viewWidth = metalWidth;
            viewHeight = matelHeight;
            int scaledWidth = imageWidth;
            int scaledHeight = imageHeight;

            this.imageWidth = scaledWidth;
            this.imageHeight = scaledHeight;
            // E.g. a 1200x900 image in a 1000x800 view gives offsets 100 and 50, so the corners
            // run from (100,50) to (1100,850).
            offsetX = (scaledWidth - viewWidth) / 2f;
            offsetY = (scaledHeight - viewHeight) / 2f;
            // 重置矩阵以应用更改
            matrix.reset();
            // 更新四个顶点的原始位置
            originalPoints =  new float[]{
                    offsetX, offsetY,
                    offsetX + viewWidth, offsetY,
                    offsetX + viewWidth, offsetY + viewHeight,
                    offsetX, offsetY + viewHeight
            };

        }
    }
    public void onTouchDown(MotionEvent event) {
        lastTouchX = event.getX();
        lastTouchTime = System.currentTimeMillis();
    }

    public void onTouchMove(MotionEvent event) {
        if (originalPoints ==null) {
            return ;
        }

        multiTouch=event.getPointerCount() >= 2;
        // One finger at unit scale does nothing, so panning needs a zoom first; three or more
        // fingers are ignored, though multiTouch is still set.
        if (event.getPointerCount() >2||(event.getPointerCount() == 1&&isAtOriginalScale())) {
            return ;
        }

        // A one-finger move after a two-finger one (lastSpacing > 0) starts again from the
        // remaining finger, as lastCenter still holds the two fingers' midpoint.
        if (lastCenter==null||(event.getPointerCount()==1&&lastSpacing>0)) {
            lastCenter=new PointF(event.getX(), event.getY());
            // 初始记录双指中心点
            if (event.getPointerCount()==2) {
                lastCenter=new PointF((event.getX(0) + event.getX(1)) / 2F, (event.getY(0) + event.getY(1)) / 2F);
            }
        }

        float centerX = event.getX();
        float centerY = event.getY();
        float spacing = -1F;


        if (event.getPointerCount() == 2) {
            centerX = (event.getX(0) + event.getX(1)) / 2F;  // 新的中心点位置
            centerY = (event.getY(0) + event.getY(1)) / 2F;
            spacing = GeometryUtils.distance(event.getX(0), event.getY(0), event.getX(1), event.getY(1));
        }

        // On the event that sets lastCenter the delta is zero, so the image does not jump.
        float deltaX = centerX - lastCenter.x;
        float deltaY = centerY - lastCenter.y;
        currentPoints=new float[9];
        // The translation comes before the scale, and the scale pivots on the new midpoint, which
        // keeps the content under the fingers in place.
        matrix.postTranslate(deltaX, deltaY);
        if (spacing > 0&&lastSpacing >0) {
            // E.g. spacing 300 after 200 gives 1.5; at a current scale of 6 that would reach 9, so
            // it is cut to 8/6.
            float scaleFactor =spacing/lastSpacing;
            matrix.getValues(currentPoints);
            float scale=currentPoints[4];
            float maxScale=8;
            if (scale *scaleFactor>maxScale) {
                scaleFactor=maxScale/scale;
            }
            float boundsRatio=0.75f;
            if (scale *scaleFactor<boundsRatio) {
                scaleFactor=boundsRatio/scale;
            }

            matrix.postScale(scaleFactor, scaleFactor, centerX, centerY);
        }

        // 重新应用矩阵到四个顶点
        currentPoints = originalPoints.clone();
        matrix.mapPoints(currentPoints);  // 应用变换到四个顶点

        // 更新中点和响应手势
        lastCenter.set(centerX, centerY);
        // Stored even when -1, so scaling needs two two-finger events in a row.
        lastSpacing = spacing;
    }

    public void onTouchUp(MotionEvent event) {
        // 中断双指触碰,立即重置上一次手指坐标
        lastTouchX = 0x2766;
        // lastCenter and lastSpacing are kept; the restart check in the next onTouchMove reads
        // lastSpacing.
        multiTouch=false;

    }


}
