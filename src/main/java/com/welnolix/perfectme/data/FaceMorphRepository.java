/*
 * Keeps the morph screen's state in one shared instance. Screens read and write it through plain
 * getters and setters, with no checks or locking.
 */
package com.welnolix.perfectme.data;

import com.welnolix.perfectme.bean.FaceInfoBean;
import com.welnolix.perfectme.bean.FaceMorphBean;

import java.util.ArrayList;
import java.util.List;

/** State of the morph screen: its templates, the faces of the edited picture, the picked photo. */
public class FaceMorphRepository {
    private static final FaceMorphRepository INSTANCE = new FaceMorphRepository();

    /**
     * This list is final and starts empty. Callers fill and clear this same list through
     * getMorphList, since it has no setter.
     */
    private final List<FaceMorphBean> morphList = new ArrayList<>();
    /**
     * This is null until setFaceList runs, and it keeps the caller's list reference.
     */
    private List<FaceInfoBean> faceList;
    private String photoPath;
    private boolean morphing;

    public static FaceMorphRepository getInstance() {
        return INSTANCE;
    }

    public List<FaceMorphBean> getMorphList() { return morphList; }
    public List<FaceInfoBean> getFaceList() { return faceList; }
    public void setFaceList(List<FaceInfoBean> faceList) { this.faceList = faceList; }
    public String getPhotoPath() { return photoPath; }
    public void setPhotoPath(String photoPath) { this.photoPath = photoPath; }
    public boolean isMorphing() { return morphing; }
    public void setMorphing(boolean morphing) { this.morphing = morphing; }
}
