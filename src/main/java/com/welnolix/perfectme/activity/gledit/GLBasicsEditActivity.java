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
        setUndoEnabled(textureView.historyList.size() > 0);
        setRedoEnabled(textureView.redoList.size() > 0);
    }
}
