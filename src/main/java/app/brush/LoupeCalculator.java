/*
 * Works out which square of the scaled edit bitmap a magnifier should show for a touch point, and
 * where that point falls inside the magnifier overlay. updateTouch skips repeated points, stores
 * the point and calls recalculate. recalculate clears the offsets, computes the crop, which also
 * records how far the point sits past a bitmap edge, and finally places the result point from
 * those offsets, so the three steps must run in that order. getCrop and getCenter return copies,
 * while getRect returns the stored rectangle itself.
 */
package app.brush;

import android.graphics.PointF;
import android.graphics.RectF;

import com.welnolix.perfectme.data.EditHistory;
import com.welnolix.perfectme.view.texture.BaseTextureView;

import app.util6.GeometryUtils;

/**
 * 放大镜计算：裁剪区域、放大镜中心和放大率
 */

public class LoupeCalculator {

    private final float zoomFactor = 1.2F;
    private final int viewSize = BaseTextureView.defaultMagnifierWidth;
    private float touchX;
    private float touchY;
    private float offsetX;
    private float offsetY;
    private BitmapSource sampler;
    private PointF targetPoint;
    private PointF resultPoint;
    private int[] cropRect;
    //放大镜画布上的范围
    private RectF sourceRect;

    public LoupeCalculator(BaseTextureView host) {
        // -100 lies off the view, so the first real touch never equals the stored point and is
        // always computed.
        touchX = -100;
        touchY = -100;
        offsetX = 0;
        offsetY = 0;
        sampler = new BitmapSource(host);
        targetPoint = new PointF();
        resultPoint = new PointF();
        cropRect = new int[6];
        sourceRect = new RectF();
    }

    /**
     * 计算放大镜在画布上的绘制区域和中心
     */
    private void updateRects() {
        int widthOfOverlay = BaseTextureView.defaultMagnifierWidth;
        int heightOfOverlay = BaseTextureView.defaultMagnifierHeight;
        //触摸点位于放大镜默认区域内
        if (touchX < widthOfOverlay && touchY < heightOfOverlay) {
            //放大镜移到视图底部
            float basic = sampler.getViewHeight() - heightOfOverlay;
            // Here the touch is inside the overlay's default top-left area, so the overlay is
            // moved to the bottom and y is shifted by basic. x is the overlay center plus the edge
            // offset scaled by zoom and view scale, clamped to the overlay: a width of 300,
            // offsetX -75 and scale 1 give 150 - 90 = 60.
            resultPoint.set(Math.max(Math.min(widthOfOverlay / 2f + offsetX * zoomFactor * sampler.getScale(), widthOfOverlay), 0),
                    basic + Math.max(Math.min(heightOfOverlay / 2f + offsetY * zoomFactor * sampler.getScale(), widthOfOverlay), 0));
            sourceRect.set(0, basic, widthOfOverlay, sampler.getViewHeight());
        } else {
            // Otherwise the overlay stays at the top-left, and the result point is clamped inside
            // it on both axes.
            resultPoint.set(Math.max(Math.min(widthOfOverlay / 2f + offsetX * zoomFactor * sampler.getScale(), widthOfOverlay), 0),
                    Math.max(Math.min(heightOfOverlay / 2f + offsetY * zoomFactor * sampler.getScale(), heightOfOverlay), 0));
            sourceRect.set(0, 0, widthOfOverlay, heightOfOverlay);
        }
    }

    /**
     * 重新计算显示放大镜的裁剪部分
     */
    private void recalculate() {
        resetOffset();
        computeCrop();
        updateRects();
    }

    private void computeCrop() {
        // The touch coordinates are saved before targetPoint is handed to mapPoint, so slots 4 and
        // 5 of cropRect hold the point as it was given.
        PointF pointSrcOf$JPG = targetPoint;
        float targetX$JPG = pointSrcOf$JPG.x, targetY$JPG = pointSrcOf$JPG.y;

        sampler.mapPoint(targetPoint);
        //计算原图中放大镜裁剪宽高
        float cropSizse$JPG = viewSize / zoomFactor / sampler.getScale();

        int srcWidth$JPG = sampler.getWidth(), srcHeight$JPG = sampler.getHeight();
        // Half the crop side in mapped coordinates: a viewSize of 300, zoom 1.2 and scale 1 give a
        // side of 250 and a half of 125.
        float halfBitmapWidth$JPG = cropSizse$JPG / 2f;
        // An offset becomes nonzero only when the crop would cross an image edge: positive past
        // the right or bottom, negative past the left or top. A target x of 50 with a half of 125
        // gives offsetX = -75.
        if (targetPoint.x + halfBitmapWidth$JPG > srcWidth$JPG) {
            //向图像右边越界
            offsetX = targetPoint.x + halfBitmapWidth$JPG - srcWidth$JPG;
        }
        if (targetPoint.y + halfBitmapWidth$JPG > srcHeight$JPG) {
            //向图像下边越界
            offsetY = targetPoint.y + halfBitmapWidth$JPG - srcHeight$JPG;
        }
        if (targetPoint.x < halfBitmapWidth$JPG) {
            //向左越界
            offsetX = targetPoint.x - halfBitmapWidth$JPG;
        }
        if (targetPoint.y < halfBitmapWidth$JPG) {
            //向上界
            offsetY = targetPoint.y - halfBitmapWidth$JPG;
        }

        int width$JPEG = EditHistory.getInstance().getScaledBitmap().getWidth();
        int height$JPG = EditHistory.getInstance().getScaledBitmap().getHeight();
        // Converts from the sampler's image size to the scaled bitmap's size; the width ratio is
        // used for both axes.
        float ratio = 1f * width$JPEG / srcWidth$JPG;
        float offsetTop$JPEG = (targetPoint.y - halfBitmapWidth$JPG) * ratio;
        float offsetLeft$JPEG = (targetPoint.x - halfBitmapWidth$JPG) * ratio;
        float offsetRight$JPEG = (targetPoint.x + halfBitmapWidth$JPG) * ratio;
        float offsetBottom$JPEG = (targetPoint.y + halfBitmapWidth$JPG) * ratio;
        float realTop$JPEG, realLeft$JPEG, realRight$JPEG, realBottom$JPEG;
        realTop$JPEG = offsetTop$JPEG;
        realLeft$JPEG = offsetLeft$JPEG;
        realRight$JPEG = offsetRight$JPEG;
        realBottom$JPEG = offsetBottom$JPEG;
        // A crop that starts above or left of the bitmap slides to start at 0 and keeps its size.
        // Ratio 2 and target x 50 give left -150, which moves to 0 with right 350.
        if (offsetTop$JPEG < 0) {
            realTop$JPEG = offsetTop$JPEG + (0 - offsetTop$JPEG);
            realBottom$JPEG = offsetBottom$JPEG + (0 - offsetTop$JPEG);
        }
        if (offsetLeft$JPEG < 0) {
            realLeft$JPEG = offsetLeft$JPEG + (0 - offsetLeft$JPEG);
            realRight$JPEG = offsetRight$JPEG + (0 - offsetLeft$JPEG);

        }
        // Past the bottom or right only the start is pulled back, because the end values are not
        // stored.
        if (realBottom$JPEG > height$JPG) {
            realTop$JPEG = realTop$JPEG + (height$JPG - realBottom$JPEG);
        }
        if (realRight$JPEG > width$JPEG) {
            realLeft$JPEG = realLeft$JPEG + (width$JPEG - realRight$JPEG);
        }
        // Layout: left, top, then width and height (always equal), then the target point as it was
        // before mapping.
        cropRect[0] = (int) realLeft$JPEG;
        cropRect[1] = (int) realTop$JPEG;
        cropRect[2] = cropRect[3] = (int) (halfBitmapWidth$JPG * ratio * 2);
        cropRect[4] = (int) targetX$JPG;
        cropRect[5] = (int) targetY$JPG;
    }

    private void resetOffset() {
        offsetX = 0;
        offsetY = 0;
    }

    private void setTouch(float x, float y) {
        this.touchX = x;
        this.touchY = y;

        targetPoint.set(x, y);
    }


    public void updateTouch(float x, float y) {
        if (GeometryUtils.FloatCompare.equalsEpsilon(x, touchX)
                && GeometryUtils.FloatCompare.equalsEpsilon(y, touchY)) {
            return;
        }

        setTouch(x, y);
        recalculate();
    }

    public int[] getCrop() {
        // Returns a copy, so callers cannot change the stored crop.
        return cropRect.clone();
    }

    /**
     * 这个结果是放大镜图像要绘制的地方，外部不能修改
     */
    public PointF getCenter() {
        return new PointF(resultPoint.x, resultPoint.y);
    }

    public RectF getRect() {
        // Returns the stored rectangle itself, not a copy.
        return sourceRect;
    }

    public float getZoom() {
        return zoomFactor;
    }

}
