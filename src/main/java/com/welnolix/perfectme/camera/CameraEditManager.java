package com.welnolix.perfectme.camera;

import app.camera.state.CameraParamManager;
import app.camera.state.ParamSection;
import app.camera.state.ParamStore;

import com.welnolix.perfectme.camera.data.CameraSaveInfo;

import java.util.HashSet;
import java.util.Set;

/**
 * Edit state of the camera's tabbed panels. Mode ids are the ParamStore section types
 * (1 filter, 2 makeup, 3 beauty, 4 effect). The undo point is the snapshot taken at the start of
 * an edit session, at each commit and at each save of the camera info.
 */
public class CameraEditManager {

    private final CameraActivity activity;
    private final Set<Integer> committed = new HashSet<>();
    private CameraSaveInfo backup;

    public CameraEditManager(CameraActivity activity) {
        this.activity = activity;
        // Taken at construction so undo() has a point to return to before any commit or reset.
        backup = CameraParamManager.getInstance().snapshot();
    }

    void setBackup(CameraSaveInfo info) {
        backup = info;
    }

    // 还原到上次保存/提交的参数; the snapshot carries only the beauty values
    public void undo() {
        if (backup != null) {
            CameraParamManager.getInstance().getStore().beauty.restore(backup);
        }
    }

    // 结束本次编辑: 清除已提交记录, 以当前参数开始新的编辑
    public void reset() {
        committed.clear();
        backup = CameraParamManager.getInstance().snapshot();
    }

    public void commit(int mode) {
        ParamSection section = findSection(mode);
        if (section != null) {
            CameraParamManager.getInstance().getStore().applyState(section);
        }
        // Added even when findSection returned null, so isCommitted reports true for any id ever
        // committed, known or not.
        committed.add(mode);
        // Taken after applyState, so a later undo() returns to the values just committed rather
        // than to the start of the session.
        backup = CameraParamManager.getInstance().snapshot();
    }

    public boolean isCommitted(int mode) {
        return committed.contains(mode);
    }

    /**
     * The camera filters read the store on every frame, so applying means refreshing what the
     * activity derives from the current parameters.
     */
    public void apply() {
        activity.updateProBadge();
        activity.updateBottomButtons();
    }

    private ParamSection findSection(int mode) {
        ParamStore store = CameraParamManager.getInstance().getStore();
        switch (mode) {
            case 1: return store.filter;
            case 2: return store.makeup;
            case 3: return store.beauty;
            case 4: return store.effect;
            // Ids other than 1 to 4 have no section, and commit then applies nothing.
            default: return null;
        }
    }
}
