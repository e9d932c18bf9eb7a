package com.welnolix.perfectme.activity.edit;

import com.welnolix.perfectme.face.FaceDataHolder;

import analytics.events.EventLogger;

/**
 * Base of the older editor generation's screens (FaceMorphActivity, FaceBaseActivity): the edit
 * screens' base BasicsEditActivity (whose mesh views need it as their host) under the hook names
 * these screens fill in, plus the face detection state they share. Done, cancel and the first
 * focus go to onDone, onCancelled and onInitState; these screens keep no undo history.
 */
public abstract class BaseActivity extends BasicsEditActivity {

    /** The edit bar (done, back) and the editor's common views of the layout. */
    protected void initEditViews() {
        bindViews();
    }

    public void onMenuClick() {
    }

    public void onPrepare() {
    }

    protected void onPostProcess() {
    }

    protected void onDone() {
    }

    protected void onCancelled() {
    }

    protected void onReset() {
    }

    protected void onInitState() {
    }

    /**
     * Done, back and first focus of the shared base are forwarded to this generation's hook names.
     */
    @Override
    protected void clickDone() {
        onDone();
    }

    @Override
    protected void clickBack() {
        onCancelled();
    }

    @Override
    protected void onFirstFocus() {
        onInitState();
    }

    /**
     * Undo and redo do nothing, since these screens keep no history.
     */
    @Override
    protected void clickUndo() {
    }

    @Override
    protected void clickRedo() {
    }

    @Override
    public void refreshUnlockState() {
    }

    @Override
    public void prepareUpgrade() {
    }

    /** Logs the edit that is kept (tool name, item index, item name) when a name is given. */
    protected void recordEdit(String tool, int index, String item) {
        // A null tool logs nothing. The index is logged as a string.
        if (tool != null) {
            EventLogger.logEvent(tool, String.valueOf(index), item);
        }
    }

    /** Manual detection: the face point of an earlier search is dropped until the user marks one. */
    public void enterDetectMode() {
        // With the old point and the detecting flag cleared, the face is left for the user to
        // mark.
        FaceDataHolder.getInstance().setFacePoint(null);
        FaceDataHolder.getInstance().setDetecting(false);
    }

    /** A face was chosen: detection state and its overlay are cleared. */
    public void resetDetectState() {
        // All three flags are cleared, so manual detection, its overlay and any search stop
        // together.
        FaceDataHolder.getInstance().setManualDetect(false);
        FaceDataHolder.getInstance().setShowDetectArea(false);
        FaceDataHolder.getInstance().setDetecting(false);
    }
}
