/*
 * A TabBean that also carries half-face settings; each constructor forwards to the TabBean
 * constructor with the same leading arguments, then stores hasHalfFaceMode.
 */
package com.welnolix.video.bean;

import java.util.List;

public class FaceTabBean extends TabBean {

    /**
     * Starts at 1 whichever constructor runs; no constructor here sets it.
     */
    public int halfFaceMode = 1;
    public boolean hasHalfFaceMode = false;

    public FaceTabBean(int id, String name, int iconId, boolean hasHalfFaceMode){
        super(id,name,iconId);
        this.hasHalfFaceMode =hasHalfFaceMode;
    }

    public FaceTabBean(int id, String name, int iconId, String innerName,  boolean hasHalfFaceMode) {
        super(id, name, iconId,  innerName);
        this.hasHalfFaceMode =hasHalfFaceMode;

    }

    public FaceTabBean(int id, String name, int iconId, boolean pro, String innerName,  boolean hasHalfFaceMode) {
        super(id, name, iconId, pro, innerName);
        this.hasHalfFaceMode =hasHalfFaceMode;

    }

    /**
     * Sub-menus are typed as FaceTabBean here but stored in the inherited wildcard list.
     */
    public FaceTabBean(int id, String name, int iconId, List<FaceTabBean> subMenuBeans,  String innerName,  boolean hasHalfFaceMode ) {
        super(id, name, iconId, subMenuBeans,  innerName);
        this.hasHalfFaceMode =hasHalfFaceMode;
    }

    public FaceTabBean(int id, String name, int iconId, List<FaceTabBean> subMenuBeans, boolean pro, String innerName,  boolean hasHalfFaceMode) {
        super(id, name, iconId, subMenuBeans, pro, innerName);
        this.hasHalfFaceMode =hasHalfFaceMode;

    }


    /**
     * Leaves hasHalfFaceMode false and every inherited field at its default.
     */
    public FaceTabBean() {
        super();
    }
}
