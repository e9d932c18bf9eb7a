/*
 * Packs the face rectangle and processed landmarks into one array, runs the iris model on the RGBA
 * pixels and keeps 80 iris values on the face.
 */
package app.face;

import android.graphics.Bitmap;
import android.graphics.RectF;

import com.welnolix.perfectme.bean.FaceInfoBean;
import com.welnolix.perfectme.util.BitmapUtil;

import app.util6.Logger;

class IrisDetector extends BaseSpecialDetector {

    @Override
    public void detect(Bitmap bitmap, FaceInfoBean face) {
        Logger.logError("BaseSpecialDetector_TAG", "faceDetect DETECT_IRIS  开始");
        try {
            byte[] data = BitmapUtil.bitmapToRgbaBytes(bitmap);
            float[] landmarks = getLandmark2(face);
            if(landmarks == null){
                return;
            }
            float toTransformSize = 1;
            // Layout passed to the model: index 0 is the transform size 1, indices 1-4 the face
            // rectangle (zeros when absent), then every landmark from index 5.
            float[] ret = new float[5 + landmarks.length];
            RectF rectF = face.getRectF();
            if(rectF == null){
                rectF = new RectF();
            }

            ret[0] = toTransformSize;

            ret[1] = rectF.left;
            ret[2] = rectF.top;
            ret[3] = rectF.right;
            ret[4] = rectF.bottom;

            System.arraycopy(landmarks, 0, ret, 5, landmarks.length);
            float[] irisPoints = app.blur.IrisDetector.detect(data, bitmap.getWidth(), bitmap.getHeight(), ret);
            // Shorter or missing results are ignored and no iris points are set.
            if (irisPoints != null && irisPoints.length >= 81) {
                // 跳过第一个值，取出80个虹膜点数据
                float[] irisPointsReal = new float[80];
                System.arraycopy(irisPoints, 1, irisPointsReal, 0, 80);
                face.setIrisPoints(irisPointsReal);
            }
        }finally {
            Logger.logError("BaseSpecialDetector_TAG", "faceDetect DETECT_IRIS 结束");
        }
    }

    @Override
    public void release() {

    }
}
