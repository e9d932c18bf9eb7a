package com.welnolix.perfectme.view.texture;

import com.welnolix.perfectme.bean.FaceHistoryBean;
import com.welnolix.perfectme.bean.FaceInfoBean;

import java.util.List;

/**
 * A texture view that edits faces: it processes detected faces and follows the edit history.
 */
public interface FaceTextureHost {
    void processFaceInfo(FaceInfoBean face, BaseTextureView.OnFinishListener callback);

    /**
     * Several faces in one call. The list is raw, so its element type is not checked here.
     */
    void processFaceInfoList(List faces, BaseTextureView.OnFinishListener callback);

    boolean isFaceEnabled();

    void onHistoryChanged(FaceHistoryBean bean);

    void onHistoryRestored(FaceHistoryBean bean);
}
