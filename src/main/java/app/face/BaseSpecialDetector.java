/*
 * Shared helpers for detectors: fetch processed landmarks and scale pixel points to 0-1.
 */
package app.face;

import com.welnolix.perfectme.bean.FaceInfoBean;

import app.blur.FaceDetector2;

/**
 * 提取公共方法
 */
public abstract class BaseSpecialDetector implements SpecialDetector{
    /**
     * 获取处理后的人脸关键点
     */
    public  static float[] getLandmark2(FaceInfoBean bean){
        float[] landmarks =  FaceDetector2.normalizeBeanLandmarks(bean);
        return landmarks;
    }

    /**
     * 按宽高缩放到0-1
     */
    public static float[] normalizePoints(float[] points, int width, int height) {
        float[] newPoints = new float[points.length];
        // Walks x,y pairs, dividing x by width and y by height; an odd trailing value stays 0, and
        // a zero size yields Infinity or NaN.
        for (int i = 0; i < points.length - 1; i += 2) {
            float x = points[i];
            float y = points[i + 1];

            newPoints[i] = (x / width);
            newPoints[i + 1] = (y / height);
        }
        return newPoints;
    }
}
