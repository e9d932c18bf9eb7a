/*
 * Holds the detection result for one face: landmark coordinates, angle, iris points, the face rect
 * and the landmark bounding rect. It also carries per-face extras such as the skin path, half-face
 * modes, scores and attached acne, mole, mask and nas results. detectType sets how many floats an
 * empty landmark array gets. detectW and detectH hold the image size the landmarks were found in,
 * and the normalizing getters divide by them. The copy constructor shares arrays, the rect, the
 * list and the mode map with its source, but builds new acne and mole beans.
 */
package com.welnolix.perfectme.bean;

import android.graphics.PointF;
import android.graphics.RectF;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class FaceInfoBean {
    private float[] landmark;       //人脸
    private float angle;            //角度
    private float[] irisPoints;     //虹膜
    private RectF rectF;            //大小
    private List<PointF> pointFList;
    private RegionBean regionBean;
    private int detectType;
    private int shapeMode;
    /**
     * Maps a part index to a mode. getHalfFaceMode fills it lazily, and the copy constructor
     * shares the same map object.
     */
    private Map<Integer, Integer> halfFaceModeMap = new HashMap<>();

    private boolean transLandmarks;     //landmarks是否转换到原图大小
    private AcneInfoBean acneInfoBean;
    private MoleInfoBean moleInfoBean;
    private MaskInfoBean maskInfoBean;
    private NasInfoBean nasInfoBean;
    private float faceScore;        //遮挡指数
    private float glassScore;       //眼镜指数

    private int faceIndex;
    private int detectW; //检测时原图大小
    private int detectH;

    public float[] getLandmark() {
        // With no landmarks yet, a zero-filled array sized by detectType is created and stored, so
        // later calls return the same array and writes into it persist.
        if (landmark == null) {
            landmark = new float[getDetectSize()];
        }
        return landmark;
    }

    /**
     * Each coordinate is truncated toward zero, e.g. 12.9 becomes 12 and -0.5 becomes 0. With no
     * landmarks, a zero array sized by detectType is returned and nothing is stored.
     */
    public int[] getLandmarkInt() {
        if (landmark == null) {
            return new int[getDetectSize()];
        }
        int[] points = new int[landmark.length];
        for (int i = 0; i < landmark.length; i++) {
            points[i] = (int) landmark[i];
        }
        return points;
    }

    /**
     * Sets the float count of an empty landmark array. Type 1 gives 212 and type 2 gives 560; type
     * 0 and any other value give 144.
     */
    private int getDetectSize() {
        if (detectType == 1) {
            return 212;
        } else if (detectType == 0) {
            return 144;
        } else if (detectType == 2) {
            return 560;
        }
        return 144;
    }

    public float[] getIrisPoints() {
        return irisPoints;
    }

    public RectF getRectF() {
        return rectF;
    }

    /**
     * The landmarks divided by the detection size (x by detectW, y by detectH), as with
     * NPArray.build; null while the detection size is unknown.
     */
    public float[] getNormalLandmark() {
        if (landmark == null || detectW <= 0 || detectH <= 0) {
            return null;
        }
        float[] points = new float[landmark.length];
        // Even slots are x and odd slots are y. Example: (300, 400) in a 600x800 detection becomes
        // (0.5, 0.5). With an odd length, the last slot stays 0.
        for (int i = 0; i + 1 < landmark.length; i += 2) {
            points[i] = landmark[i] / detectW;
            points[i + 1] = landmark[i + 1] / detectH;
        }
        return points;
    }

    /**
     * The face rect divided by the detection size; null while either is unknown.
     */
    public RectF getNormalRectF() {
        if (rectF == null || detectW <= 0 || detectH <= 0) {
            return null;
        }
        // Returns a new rect, so the stored rect is not changed.
        return new RectF(rectF.left / detectW, rectF.top / detectH, rectF.right / detectW, rectF.bottom / detectH);
    }

    private RectF boundRect;        //landmarks 的外接框

    public RectF getBoundRect() {
        return boundRect;
    }

    public void setBoundRect(RectF boundRect) {
        this.boundRect = boundRect;
    }

    private String skinPath;        //磨皮后整图的保存路径

    public String getSkinPath() {
        return skinPath;
    }

    public void setSkinPath(String skinPath) {
        this.skinPath = skinPath;
    }

    public void setLandmark(float[] landmark) {
        this.landmark = landmark;
    }

    public void setLandmarkInt(int[] landmark) {
        // Each int is widened into a new float array, so later edits to the argument do not reach
        // this bean. A null argument throws NullPointerException.
        this.landmark = new float[landmark.length];
        for (int i = 0; i < landmark.length; i++) {
            this.landmark[i] = landmark[i];
        }
    }

    public void setIrisPoints(float[] irisPoints) {
        this.irisPoints = irisPoints;
    }

    public void setRectF(RectF rectF) {
        this.rectF = rectF;
    }

    public List<PointF> getPointFList() {
        // Created empty on first read and then kept, so callers can add to the returned list
        // directly.
        if (pointFList == null) {
            pointFList = new ArrayList<>();
        }
        return pointFList;
    }

    public void setPointFList(List<PointF> pointFList) {
        this.pointFList = pointFList;
    }

    public float getAngle() {
        return angle;
    }

    public void setAngle(float angle) {
        this.angle = angle;
    }

    public int getFaceIndex() {
        return faceIndex;
    }

    public void setFaceIndex(int faceIndex) {
        this.faceIndex = faceIndex;
    }

    private facedata.FaceBox vssInfo;

    public facedata.FaceBox getVSSInfo() {
        return vssInfo;
    }

    public void setVSSInfo(facedata.FaceBox vssInfo) {
        this.vssInfo = vssInfo;
    }

    public RegionBean getRegionBean() {
        return regionBean;
    }

    public void setRegionBean(RegionBean regionBean) {
        this.regionBean = regionBean;
    }

    public int getDetectType() {
        return detectType;
    }

    public void setDetectType(int detectType) {
        this.detectType = detectType;
    }

    public int getShapeMode() {
        return shapeMode;
    }

    public void setShapeMode(int shapeMode) {
        this.shapeMode = shapeMode;
    }

    //获取半边脸对应partIndex的模式（未设置时默认为1）
    public int getHalfFaceMode(int partIndex) {
        // A missing part is written into the map as 1 before it is returned. A read therefore also
        // changes the map, and copies that share the map see the change.
        if (!halfFaceModeMap.containsKey(partIndex)) {
            halfFaceModeMap.put(partIndex, 1);
        }
        return halfFaceModeMap.get(partIndex);
    }

    //设置半边脸对应partIndex的模式
    public void setHalfFaceMode(int partIndex, int mode) {
        halfFaceModeMap.put(partIndex, mode);
    }

    public boolean isTransLandmarks() {
        return transLandmarks;
    }

    public void setTransLandmarks(boolean transLandmarks) {
        this.transLandmarks = transLandmarks;
    }

    public int getDetectW() {
        return detectW;
    }

    public void setDetectW(int detectW) {
        this.detectW = detectW;
    }

    public int getDetectH() {
        return detectH;
    }

    public void setDetectH(int detectH) {
        this.detectH = detectH;
    }

    public AcneInfoBean getAcneInfoBean() {
        return acneInfoBean;
    }

    public void setAcneInfoBean(AcneInfoBean acneInfoBean) {
        this.acneInfoBean = acneInfoBean;
    }

    public MoleInfoBean getMoleInfoBean() {
        return moleInfoBean;
    }

    public void setMoleInfoBean(MoleInfoBean moleInfoBean) {
        this.moleInfoBean = moleInfoBean;
    }

    public MaskInfoBean getMaskInfoBean() {
        return maskInfoBean;
    }

    public void setMaskInfoBean(MaskInfoBean maskInfoBean) {
        this.maskInfoBean = maskInfoBean;
    }

    public void setNasInfoBean(NasInfoBean nasInfoBean) {
        this.nasInfoBean = nasInfoBean;
    }

    public float getFaceScore() {
        return faceScore;
    }

    public void setFaceScore(float faceScore) {
        this.faceScore = faceScore;
    }

    public float getGlassScore() {
        return glassScore;
    }

    public void setGlassScore(float glassScore) {
        this.glassScore = glassScore;
    }

    /**
     * landmark, irisPoints, rectF, pointFList and halfFaceModeMap are the same objects as in the
     * source, so changes to their contents show in both beans. Acne and mole results are copied
     * through their own copy constructors only when present.
     */
    public FaceInfoBean(FaceInfoBean faceInfoBean) {
        this.landmark = faceInfoBean.landmark;
        this.irisPoints = faceInfoBean.irisPoints;
        this.rectF = faceInfoBean.rectF;
        this.pointFList = faceInfoBean.pointFList;
        this.detectType = faceInfoBean.detectType;
        this.shapeMode = faceInfoBean.shapeMode;
        this.halfFaceModeMap = faceInfoBean.halfFaceModeMap;
        this.transLandmarks = faceInfoBean.transLandmarks;
        if (faceInfoBean.acneInfoBean != null) {
            this.acneInfoBean = new AcneInfoBean(faceInfoBean.acneInfoBean);
        }
        if (faceInfoBean.moleInfoBean != null) {
            this.moleInfoBean = new MoleInfoBean(faceInfoBean.moleInfoBean);
        }
        this.faceIndex = faceInfoBean.faceIndex;
        this.detectW = faceInfoBean.detectW;
        this.detectH = faceInfoBean.detectH;
    }

    public FaceInfoBean() {
    }
}
