package com.welnolix.perfectme.activity.gledit;

import android.view.View;

import com.welnolix.perfectme.R;
import com.welnolix.perfectme.view.texture.BaseTextureView;

/**
 * Base of the GL screens that warp the picture with a mesh: the compare view shows the original
 * while held, the screen's texture view is bound once the views exist, the default tutorial and
 * college entry show on first focus, and a purchasable item is rechecked whenever the unlock state
 * is refreshed.
 */
public abstract class GLMeshEditActivity extends GLBasicsEditActivity {

    /** The compare button (R.id.compare_touch_view). */
    protected View compareView;

    /** Rechecks the screen's purchasable item (e.g. freeze) through purchase. */
    public abstract void unlockFreeze();

    /** The views exist: the screen binds its texture view (bindTextureView). */
    public abstract void onTextureLoaded();

    /** Shows the tutorial and college entry of the screen's edit type. */
    protected abstract void applyDefaultEditType();

    /**
     * Hook that onEditStart forwards to.
     */
    public abstract void onEditStarted();

    public abstract void onEditCompleted();

    /** The compare view is held: only the original picture shows. */
    public abstract void showOriginalPreview();

    /** The compare view is released: the edit shows again. */
    public abstract void showEditedPreview();

    @Override
    protected void onPostCreate(android.os.Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        // The lookup waits until after onPostCreate, when the subclass's content view exists. A
        // layout without compare_touch_view leaves this field null.
        compareView = findViewById(R.id.compare_touch_view);
    }

    /** Unlocked once bought: the unlock view hides (ProPriceManager.isSkuUnlocked). */
    public void purchase(String sku) {
        checkUnlockPath(sku);
    }

    @Override
    public void refreshUnlockState() {
        // Every unlock refresh rechecks the screen's own purchasable item.
        unlockFreeze();
    }

    @Override
    public void prepareUpgrade() {
    }

    @Override
    public void onGlViewMissing() {
        // The texture view is bound only when the base reports that no GL view is set.
        onTextureLoaded();
    }

    public void bindTextureView(BaseTextureView textureView) {
        setGlView(textureView);
    }

    @Override
    protected void onFirstFocus() {
        // Runs once, on the first window focus, so the tutorial does not appear before the screen
        // is drawn.
        applyDefaultEditType();
    }

    public void checkTutorial(String type) {
        showTutorial(type);
    }

    public void setEditType(String type) {
        showCollegeEntry(type, null);
    }

    @Override
    public void onEditStart() {
        onEditStarted();
    }

    @Override
    public void onEditSaved() {
        onEditCompleted();
    }

    @Override
    public void onTouchStart() {
        showOriginalPreview();
    }

    @Override
    public void onTouchEnd() {
        showEditedPreview();
    }

    public void updateUndoButton(boolean enabled) {
        // Thin forwards, so mesh screens toggle undo and redo through the base buttons.
        setUndoEnabled(enabled);
    }

    public void updateRedoButton(boolean enabled) {
        setRedoEnabled(enabled);
    }
}
