/*
 * Holds one process-wide FaceReshapeBean behind an eagerly created singleton; reset swaps in a new
 * empty bean, and the class offers no getter for it.
 */
package com.welnolix.perfectme.data;

import com.welnolix.perfectme.bean.FaceReshapeBean;

public class FaceReshapeManager {
    private static final FaceReshapeManager instance = new FaceReshapeManager();
    private FaceReshapeBean faceReshapeBean;

    private FaceReshapeManager() {
    }

    public static FaceReshapeManager getInstance() {
        return instance;
    }

    public void reset() {
        setFaceReshapeBean(new FaceReshapeBean());
    }

    public void setFaceReshapeBean(FaceReshapeBean faceReshapeBean) {
        this.faceReshapeBean = faceReshapeBean;
    }
}
