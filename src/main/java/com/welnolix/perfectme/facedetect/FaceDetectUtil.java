/*
 * Holds process-wide face detection state in one eagerly created singleton: the first-detect,
 * searching, online, detected, success and failure flags, plus a landmark array. Only getters and
 * setters are provided, with no synchronization and no logic linking the flags, so callers keep
 * them consistent.
 */
package com.welnolix.perfectme.facedetect;

public class FaceDetectUtil {
    private static final FaceDetectUtil ourInstance = new FaceDetectUtil();

    public static FaceDetectUtil getInstance() {
        return ourInstance;
    }

    private FaceDetectUtil() {
    }

    /**
     * Defaults to false until setFirstDetect is called.
     */
    private boolean firstDetect;

    /**
     * 当前切换的人脸识别还是第一次识别失败
     */
    public boolean isFirstDetect() {
        return firstDetect;
    }

    public void setFirstDetect(boolean firstDetect) {
        this.firstDetect = firstDetect;
    }

    /**
     * Null until setLandmark is called; the array is stored as given, so later changes made by the
     * caller show through getLandmark.
     */
    private int[] landmark;

    public int[] getLandmark() {
        return landmark;
    }

    public void setLandmark(int[] landmark) {
        this.landmark = landmark;
    }

    private boolean hasDetect = false;

    public boolean isHasDetect() {
        return hasDetect;
    }

    public void setHasDetect(boolean hasDetect) {
        this.hasDetect = hasDetect;
    }

    private boolean detectSuccess = false;

    public boolean isDetectSuccess() {
        return detectSuccess;
    }

    public void setDetectSuccess(boolean detectSuccess) {
        this.detectSuccess = detectSuccess;
    }

    /**
     * Kept separately from detectSuccess, so both can be true at once unless callers reset one of
     * them.
     */
    private boolean detectFailed = false;

    public boolean isDetectFailed() {
        return detectFailed;
    }

    public void setDetectFailed(boolean detectFailed) {
        this.detectFailed = detectFailed;
    }

    private boolean searchingFace = false;

    public boolean isSearchingFace() {
        return searchingFace;
    }

    public void setSearchingFace(boolean searchingFace) {
        this.searchingFace = searchingFace;
    }

    private boolean onlineDetect = false;

    public boolean isOnlineDetect() {
        return onlineDetect;
    }

    public void setOnlineDetect(boolean onlineDetect) {
        this.onlineDetect = onlineDetect;
    }
}
