package com.welnolix.perfectme.activity.gledit;

import android.view.View;
import android.widget.ImageView;

import com.welnolix.perfectme.activity.edit.BasicsEditActivity;
import com.welnolix.perfectme.view.texture.BaseTextureView;

/**
 * Base of the GL editor screens: an edit screen whose picture is drawn by a texture view. The
 * top bar views are bound by GLBasicsEditActivity_ViewBinding (ButterKnife.bind of a subclass).
 */
public abstract class GLBasicsEditActivity extends BasicsEditActivity {

    // top bar: cancel, done, undo, redo, tutorial
    public ImageView mIvCancel;
    public ImageView mIvDone;
    public ImageView mIvUndo;
    public ImageView mIvRedo;
    public View tutorialButton;

    // the texture view that shows the edit
    public BaseTextureView glView;

    public void setGlView(BaseTextureView glView) {
        this.glView = glView;
    }

    /** Enables undo and redo from the texture view's history. */
    public void refreshUndoRedo(BaseTextureView textureView) {
        if (textureView == null) {
            return;
        }
        // Undo is enabled whenever the history holds an entry, and redo whenever the redo list
        // does.
        setUndoEnabled(textureView.historyList.size() > 0);
        setRedoEnabled(textureView.redoList.size() > 0);
    }

    /** Redraws the edit in the texture view with the screen's current state. */
    protected void requestRender() {
        if (glView != null) {
            glView.postFaceUpdate();
        }
    }

    /** The user starts an edit (a drag on a control begins). */
    public void onEditStart() {
    }

    /** Called when an edit is saved, before the screen closes. */
    public void onEditSaved() {
    }

    /** Called after onCreate when no texture view was handed to setGlView. */
    public void onGlViewMissing() {
    }

    /** The screen's function type, passed as the funcType extra to the pro and save screens. */
    public int getFuncType() {
        // 0 unless a screen overrides it.
        return 0;
    }

    /** The compare view is held down: screens show the original picture. */
    public void onTouchStart() {
    }

    /** The compare view is released: screens show the edit again. */
    public void onTouchEnd() {
    }

    /** Enables undo and redo together. */
    public void setUndoRedoEnabled(boolean undoEnabled, boolean redoEnabled) {
        setUndoEnabled(undoEnabled);
        setRedoEnabled(redoEnabled);
    }

    /** The done button of a screen's own layout: saves like the top bar's done. */
    public void clickBtnDone() {
        handleDone();
    }

    /** Tag of the edited function; body screens give another one for male photos. */
    public String getEditTag() {
        return null;
    }

    /** Shows the tutorial of the type once; onTutorialClosed runs when it closes. */
    @Override
    public boolean showTutorial(String type) {
        return showTutorial(type, this::onTutorialClosed);
    }

    /** Shows the tutorial of the type once, running callback when it closes; true if shown. */
    public boolean showTutorial(String type, Runnable callback) {
        return com.welnolix.perfectme.dialog.TutorialDialog.showIfNeeded(this, type, callback);
    }

    /** A tutorial shown by showTutorial was closed. */
    protected void onTutorialClosed() {
    }

    /** Names logged when the screen is entered; null logs nothing. */
    protected String[] getEnterLogs() {
        return null;
    }

    @Override
    protected void onPostCreate(android.os.Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        // Views are bound after onCreate, so a subclass has already had the chance to call
        // setGlView.
        bindViews();
        // onGlViewMissing is called only when no texture view was set.
        if (glView == null) {
            onGlViewMissing();
        }
        View compareView = findViewById(com.welnolix.perfectme.R.id.compare_touch_view);
        if (compareView != null) {
            compareView.setOnTouchListener((v, event) -> {
                if (event.getAction() == android.view.MotionEvent.ACTION_DOWN) {
                    onTouchStart();
                } else if (event.getAction() == android.view.MotionEvent.ACTION_UP
                        || event.getAction() == android.view.MotionEvent.ACTION_CANCEL) {
                    onTouchEnd();
                }
                // The down is consumed so that the matching up or cancel reaches this listener and
                // the screen returns from the original.
                return true;
            });
        }
    }

    /**
     * Done: while the edit uses a locked item (unlockPath) the unlock view shows and nothing is
     * saved; otherwise the texture view renders the result, the history is saved, the tutorials
     * are marked learned and the screen closes.
     */
    public void checkProAccess(BaseTextureView textureView, String unlockPath, java.util.List<String> purchaseItems,
                               int funcId, java.util.List<String> tutorialTypes) {
        // A locked item stops the save: the unlock view shows, the loading dialog hides and
        // nothing is rendered.
        if (!android.text.TextUtils.isEmpty(unlockPath)
                && !com.welnolix.perfectme.data.ProPriceManager.isSkuUnlocked(unlockPath)) {
            if (purchaseItems != null) {
                // The unlock items get a new list built from purchaseItems.
                setUnlockItems(new java.util.ArrayList<>(purchaseItems));
            }
            updateUnlockPath(unlockPath);
            hideLoadingDialog();
            return;
        }
        // funcId is set before rendering, so the save that follows sees it.
        this.funcId = funcId;
        // Without a texture view, only the loading dialog hides and the screen stays.
        if (textureView == null) {
            hideLoadingDialog();
            return;
        }
        // The order is: render, then finishSaving, then the UI thread marks tutorials, saves, sets
        // the result and closes.
        textureView.processWithCallback(() -> finishSaving(() -> runOnUiThread(() -> {
            markUnlocked(tutorialTypes);
            saveEdit(unlockPath);
            onEditSaved();
            hideLoadingDialog();
            // The result is set before checkSaveAndFinish closes the screen.
            setResult(RESULT_OK);
            checkSaveAndFinish();
        })));
    }
}
