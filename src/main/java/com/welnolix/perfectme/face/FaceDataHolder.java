/*
 * A single shared instance, created when the class loads, holds the face-screen state that several
 * screens and views read and write: boolean mode flags, one or two face points, the detected face
 * list and the chosen face. The holder keeps no rules between its fields, so callers set each one
 * themselves. FaceDetectHelper.detectFaces stores its result in the face list here before its
 * callback runs.
 */
package com.welnolix.perfectme.face;

import android.graphics.PointF;

import com.welnolix.perfectme.bean.FaceInfoBean;

import java.util.List;

/**
 * Face selection and detection state the older face screens and their touch views share
 * (one instance for the app).
 */
public class FaceDataHolder {
    /**
     * Created eagerly, so getInstance always returns this same object and never null.
     */
    private static final FaceDataHolder INSTANCE = new FaceDataHolder();

    private boolean editLocked;
    private boolean detecting;
    private boolean manualDetect;
    private boolean multiFace;
    private boolean selectingFace;
    private boolean showDetectArea;
    private boolean morphActive;
    /**
     * Starts true, unlike the other flags, which start false.
     */
    private boolean recognizeFinished = true;
    private boolean pendingRedraw;
    /**
     * Null until a screen sets it; the getters return whatever was last stored, null included.
     */
    private PointF facePoint;
    private PointF secondFacePoint;
    /**
     * Holds the list given to setFaceList, not a copy: detectFaces stores the detector's list, or
     * for one face a list from Collections.singletonList, which cannot be modified.
     */
    private List<FaceInfoBean> faceList;
    /**
     * Not tied to faceList; setting a new list neither changes nor clears the selected face.
     */
    private FaceInfoBean selectedFace;

    public static FaceDataHolder getInstance() {
        return INSTANCE;
    }

    public boolean isEditLocked() { return editLocked; }
    public void setEditLocked(boolean editLocked) { this.editLocked = editLocked; }
    public boolean isDetecting() { return detecting; }
    public void setDetecting(boolean detecting) { this.detecting = detecting; }
    public boolean isManualDetect() { return manualDetect; }
    public void setManualDetect(boolean manualDetect) { this.manualDetect = manualDetect; }
    public boolean isMultiFace() { return multiFace; }
    public void setMultiFace(boolean multiFace) { this.multiFace = multiFace; }
    public boolean isSelectingFace() { return selectingFace; }
    public void setSelectingFace(boolean selectingFace) { this.selectingFace = selectingFace; }
    public boolean isShowDetectArea() { return showDetectArea; }
    public void setShowDetectArea(boolean showDetectArea) { this.showDetectArea = showDetectArea; }
    public boolean isMorphActive() { return morphActive; }
    public void setMorphActive(boolean morphActive) { this.morphActive = morphActive; }
    public boolean isRecognizeFinished() { return recognizeFinished; }
    public void setRecognizeFinished(boolean recognizeFinished) { this.recognizeFinished = recognizeFinished; }
    public boolean isPendingRedraw() { return pendingRedraw; }
    public void setPendingRedraw(boolean pendingRedraw) { this.pendingRedraw = pendingRedraw; }
    public PointF getFacePoint() { return facePoint; }
    public void setFacePoint(PointF facePoint) { this.facePoint = facePoint; }
    public PointF getSecondFacePoint() { return secondFacePoint; }
    public void setSecondFacePoint(PointF secondFacePoint) { this.secondFacePoint = secondFacePoint; }
    public List<FaceInfoBean> getFaceList() { return faceList; }
    public void setFaceList(List<FaceInfoBean> faceList) { this.faceList = faceList; }
    public FaceInfoBean getSelectedFace() { return selectedFace; }
    public void setSelectedFace(FaceInfoBean selectedFace) { this.selectedFace = selectedFace; }
}
