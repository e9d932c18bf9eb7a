/*
 * Crops a widened face region, saves it under the face's acne cache path and, if saving succeeds,
 * stores the path and region on the face.
 */
package app.face;

import android.graphics.Bitmap;
import android.graphics.RectF;

import com.welnolix.perfectme.bean.AcneInfoBean;
import com.welnolix.perfectme.bean.FaceInfoBean;

import discover.DiscoverCache;
import app.rentalio.MoleDetectorHelper;
import app.util6.Logger;
import beauty.BeautyProcessor;

class AcneDetector extends BaseSpecialDetector {

    @Override
    public void detect(Bitmap bitmap, FaceInfoBean face) {
        Logger.logError("BaseSpecialDetector_TAG", "faceDetect DETECT_ACNE 开始");
        RectF orig = face.getRectF();

        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        //rectF有可能为null
        if (orig == null) {
            orig = new RectF();
        }
        // Flipping y makes top larger than bottom, so height() is negative, hence the Math.abs
        // calls below; a 1000x1000 image with face (200,300,600,700) gives (0.2,0.7,0.6,0.3).
        RectF decodeRectf = new RectF(orig.left / width, 1 - orig.top / height, orig.right / width, 1 - orig.bottom / height);//uv坐标系
        // Adds a quarter of the width on each side, half the height above and a fifth below,
        // clamped to 0..1: the example becomes (0.1,0.9,0.7,0.22).
        decodeRectf.set(Math.max(0F, decodeRectf.left - Math.abs(decodeRectf.width()) * 0.25F), Math.min(1F, decodeRectf.top + Math.abs(decodeRectf.height()) * 0.5F),
                Math.min(1F, decodeRectf.right + Math.abs(decodeRectf.width()) * 0.25F), Math.max(0F, decodeRectf.bottom - Math.abs(decodeRectf.height()) * 0.2F));

        String acnePath = DiscoverCache.acnePath(face.getFaceIndex());
        if (MoleDetectorHelper.saveCroppedBitmap(bitmap, decodeRectf, acnePath)) {
            AcneInfoBean acneInfoBean = new AcneInfoBean(acnePath, decodeRectf);
            face.setAcneInfoBean(acneInfoBean);
        }
        Logger.logError("BaseSpecialDetector_TAG", "faceDetect DETECT_ACNE 结束");
    }

    @Override
    public void release() {
        BeautyProcessor.releaseAcne();

    }
}
