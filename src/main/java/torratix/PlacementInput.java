/*
 * Collects what is needed to place an item on a face: target size, face data, a path, a resource
 * and an aspect ratio, each set through chainable setters. setFaceInfo builds a new FaceInfoBean
 * from the given one and converts its landmarks and face rectangle into 0 to 1 coordinates of the
 * detection frame.
 */
package torratix;

import com.welnolix.perfectme.util.BitmapUtils;

import android.graphics.Bitmap;
import android.graphics.RectF;
import android.util.Size;

import com.welnolix.perfectme.bean.FaceInfoBean;
import com.welnolix.perfectme.bean.StickerBean;

public class PlacementInput {
    public Size size;
    public FaceInfoBean faceInfo;
    public String path;
    public StickerBean.ResourceBean resource;
    public float aspectRatio;

    /**
     * size must be set through setSize first, or these getters throw NullPointerException.
     */
    public int getHeight() {
        return size.getHeight();
    }

    public int getWidth() {
        return size.getWidth();
    }

    public PlacementInput setAspectRatioFrom(Bitmap bitmap) {
        if (BitmapUtils.isValid(bitmap)) {
            // A 1080 by 1920 bitmap gives 0.5625; an invalid bitmap gives 1.0.
            this.aspectRatio = 1.0F * bitmap.getWidth() / bitmap.getHeight();
        } else {
            this.aspectRatio = 1.0F;
        }
        return this;
    }

    public PlacementInput setSize(Size size) {
        this.size = size;
        return this;
    }

    public PlacementInput setPath(String path) {
        this.path = path;
        return this;
    }

    /**
     * Landmarks are x, y pairs: x is divided by the detection width and y by the detection height,
     * so (360, 640) in a 720 by 1280 frame becomes (0.5, 0.5). If the array has an odd length, its
     * last value is left as is. The rectangle top first moves down by 10% of its height in
     * detection pixels, then all four edges are divided the same way.
     */
    public PlacementInput setFaceInfo(FaceInfoBean faceInfo) {
        if (faceInfo == null) {
            return this;
        } else {
            this.faceInfo = new FaceInfoBean(faceInfo);
            float[] landmark = this.faceInfo.getLandmark();
            int i = 0;

            int detectW;
            int detectH;
            for (detectW = (landmark.length >> 1); i < detectW; ++i) {
                int idx = i * 2;
                detectH = idx + 1;
                landmark[idx] /= (float) this.faceInfo.getDetectW();
                landmark[detectH] /= (float) this.faceInfo.getDetectH();
            }

            detectW = this.faceInfo.getDetectW();
            detectH = this.faceInfo.getDetectH();
            RectF rectF = this.faceInfo.getRectF();
            rectF.top = this.adjustTop(rectF.top, 0.1F);
            rectF.left /= (float) detectW;
            rectF.top /= (float) detectH;
            rectF.right /= (float) detectW;
            rectF.bottom /= (float) detectH;
            return this;
        }
    }

    public PlacementInput setResource(StickerBean.ResourceBean resource) {
        this.resource = resource;
        return this;
    }

    private float adjustTop(float top, float percent) {
        float h = this.faceInfo.getRectF().height();
        top += percent * h;
        return top;
    }
}
