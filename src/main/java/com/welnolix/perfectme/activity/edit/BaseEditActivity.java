package com.welnolix.perfectme.activity.edit;

import android.view.View;

import com.welnolix.perfectme.R;

/**
 * Base of the older editor screens (eyes, lips, nose, face, filter): the edit screen base with the
 * hooks these screens call. initEvent wires the back/done/undo/redo bar; the control panel is hidden
 * while the face has to be found by hand and shown again after.
 */
public abstract class BaseEditActivity extends BasicsEditActivity {

    protected void initEvent() {
        bindViews();
    }

    protected void hideControlView() {
        // INVISIBLE keeps the panel's space, so the layout does not shift when it shows again.
        setControlVisibility(View.INVISIBLE);
    }

    protected void showControlView() {
        setControlVisibility(View.VISIBLE);
    }

    private void setControlVisibility(int visibility) {
        View control = findViewById(R.id.bottom_control_panel);
        // Layouts without the panel are left alone.
        if (control != null) {
            control.setVisibility(visibility);
        }
    }

    // These screens have no locked items to unlock or upgrade for.
    @Override
    public void refreshUnlockState() {
    }

    @Override
    public void prepareUpgrade() {
    }

    /**
     * First focus and back do nothing here. Subclasses that need them override.
     */
    @Override
    protected void onFirstFocus() {
    }

    @Override
    protected void clickBack() {
    }
}
