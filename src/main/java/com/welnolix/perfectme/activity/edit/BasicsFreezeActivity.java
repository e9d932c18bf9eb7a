/*
 * Adds freeze undo and redo buttons, bound by ButterKnife after the base setup, and acts as the
 * FreezeTouchView host by exposing freezeIndex and recording when a stroke is painted.
 */
package com.welnolix.perfectme.activity.edit;

import android.os.Bundle;
import android.widget.ImageView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.weltetec.moledetect.R;
import com.welnolix.perfectme.view.touch.FreezeTouchView;

public abstract class BasicsFreezeActivity extends BasicsEditActivity implements FreezeTouchView.Host {

    public int freezeIndex;

    @BindView(R.id.iv_freeze_redo)
    ImageView mIvFreezeRedo;

    @BindView(R.id.iv_freeze_undo)
    ImageView mIvFreezeUndo;

    public void setFreezeRedoEnabled(boolean enabled) {
        // Valid only after onCreate has bound the views; before that the field is null.
        mIvFreezeRedo.setEnabled(enabled);
    }

    public void setFreezeUndoEnabled(boolean enabled) {
        mIvFreezeUndo.setEnabled(enabled);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Binding comes after super.onCreate so the layout's views already exist when they are
        // looked up.
        ButterKnife.bind(this);
    }

    /** Set by FreezeTouchView once a freeze stroke is painted. */
    public boolean isFreezing;

    @Override
    public int getFreezeIndex() {
        return freezeIndex;
    }

    @Override
    public void onFreezePainted() {
        // Only ever set to true here; nothing in this class resets it.
        isFreezing = true;
    }
}
