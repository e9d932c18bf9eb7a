/*
 * Copies views out of an inflated reshape-screen layout into fields of a GLReshapeActivity and
 * routes clicks on six of them to the activity's click methods. The constructor runs the base
 * binding first, then looks up each view by id, so the activity's fields are filled before any of
 * its code reads them. unbind reverses the work: it clears every field this class set, detaches
 * the six click listeners, and only then lets the base binding clear its own part. The binding can
 * be cleared once; a second unbind finds target already null and throws.
 */
package com.welnolix.perfectme.activity.gledit;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.UiThread;
import androidx.constraintlayout.widget.ConstraintLayout;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.welnolix.perfectme.view.BidirectionalSeekBar;
import com.welnolix.perfectme.view.CircleView;
import com.welnolix.perfectme.view.gltouch.GLFreezeTouchView;
import com.welnolix.perfectme.view.gltouch.GLReshapeTouchView;
import com.welnolix.perfectme.view.texture.ReshapeTextureView;
import com.applovin.sdk.R;

public class GLReshapeActivity_ViewBinding extends GLBasicsEditActivity_ViewBinding {
    /**
     * Set only between construction and unbind, and null afterwards, which is how unbind detects a
     * repeated call.
     */
    private GLReshapeActivity target;

    /**
     * These six fields keep each view that was given a click listener, so unbind can still detach
     * the listeners after the activity's own fields are nulled.
     */
    private View backView;
    private View freezeUndoView;
    private View freezeRedoView;
    private View reshapeZoomView;
    private View helpView;
    private View freezeHelpView;

    /**
     * Must run on the UI thread with the inflated root as source. Each required lookup throws
     * IllegalStateException naming the field when its id is missing from source, and the cast
     * variants also throw when the view has another type.
     */
    @UiThread
    public GLReshapeActivity_ViewBinding(GLReshapeActivity target, View source) {
        // The base binding runs first, so its lookups, and any failure from them, happen before
        // this screen's views are touched.
        super(target, source);

        this.target = target;

        target.textureView = Utils.findRequiredViewAsType(source, R.id.texture_view, "field 'textureView'", ReshapeTextureView.class);
        target.touchView = Utils.findRequiredViewAsType(source, R.id.touch_view, "field 'touchView'", GLReshapeTouchView.class);
        target.freezeTouchView = Utils.findRequiredViewAsType(source, R.id.freeze_touch_view, "field 'freezeTouchView'", GLFreezeTouchView.class);
        target.seekBar = Utils.findRequiredViewAsType(source, R.id.seek_bar, "field 'seekBar'", BidirectionalSeekBar.class);
        target.mSbWeight = Utils.findRequiredViewAsType(source, R.id.sb_weight, "field 'mSbWeight'", BidirectionalSeekBar.class);
        target.mRlFreezeMenu = Utils.findRequiredViewAsType(source, R.id.rl_freeze_menu, "field 'mRlFreezeMenu'", ConstraintLayout.class);
        target.mLlEditView = Utils.findRequiredViewAsType(source, R.id.ll_edit_view, "field 'mLlEditView'", LinearLayout.class);
        target.mLlFreezeEditView = Utils.findRequiredViewAsType(source, R.id.ll_freeze_edit_view, "field 'mLlFreezeEditView'", LinearLayout.class);
        // The view is found as a plain View first so that one object can be cast into mIvBack,
        // stored in backView and given a listener. The five other clickable views below repeat
        // this pattern.
        View view = Utils.findRequiredView(source, com.weltetec.moledetect.R.id.btn_back, "field 'mIvBack' and method 'clickFreezeBack'");
        target.mIvBack = Utils.castView(view, com.weltetec.moledetect.R.id.btn_back, "field 'mIvBack'", ImageView.class);
        backView = view;
        // DebouncingOnClickListener drops a click that arrives while an earlier debounced click is
        // still pending, so a quick double tap reaches clickFreezeBack once.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.clickFreezeBack();
            }
        });
        view = Utils.findRequiredView(source, R.id.iv_freeze_undo, "field 'mIvFreezeUndo' and method 'clickFreezeUndo'");
        target.mIvFreezeUndo = Utils.castView(view, R.id.iv_freeze_undo, "field 'mIvFreezeUndo'", ImageView.class);
        freezeUndoView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.clickFreezeUndo();
            }
        });
        view = Utils.findRequiredView(source, R.id.iv_freeze_redo, "field 'mIvFreezeRedo' and method 'clickFreezeRedo'");
        target.mIvFreezeRedo = Utils.castView(view, R.id.iv_freeze_redo, "field 'mIvFreezeRedo'", ImageView.class);
        freezeRedoView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.clickFreezeRedo();
            }
        });
        target.mIvLock = Utils.findRequiredViewAsType(source, R.id.iv_lock, "field 'mIvLock'", ImageView.class);
        target.mTvTip = Utils.findRequiredViewAsType(source, butterknife.R.id.title, "field 'mTvTip'", TextView.class);
        // mTvFreeNow is kept as a plain View, so no type check is made on it.
        target.mTvFreeNow = Utils.findRequiredView(source, 2131362369, "field 'mTvFreeNow'");
        target.mCvFreezed = Utils.findRequiredViewAsType(source, R.id.cv_freezed, "field 'mCvFreezed'", CircleView.class);
        view = Utils.findRequiredView(source, R.id.iv_reshape_zoom, "field 'mIvReshapeZoom' and method 'clickReshapeZoom'");
        target.mIvReshapeZoom = Utils.castView(view, R.id.iv_reshape_zoom, "field 'mIvReshapeZoom'", ImageView.class);
        reshapeZoomView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.clickReshapeZoom();
            }
        });
        view = Utils.findRequiredView(source, R.id.iv_help, "field 'ivHelp' and method 'clickHelp'");
        target.ivHelp = Utils.castView(view, R.id.iv_help, "field 'ivHelp'", ImageView.class);
        helpView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.clickHelp();
            }
        });
        view = Utils.findRequiredView(source, R.id.iv_freeze_help, "field 'ivFreezeHelp' and method 'clickFreezeHelp'");
        target.ivFreezeHelp = Utils.castView(view, R.id.iv_freeze_help, "field 'ivFreezeHelp'", ImageView.class);
        freezeHelpView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.clickFreezeHelp();
            }
        });
        // menuList gets five views and freezeMenuList gets four, in the order listed. Every lookup
        // is required, so a missing id throws before the list is built, and listFilteringNull only
        // drops null entries.
        target.menuList = Utils.listFilteringNull(Utils.findRequiredView(source, 2131362724, "field 'menuList'"), Utils.findRequiredView(source, 2131362723, "field 'menuList'"), Utils.findRequiredView(source, 2131362726, "field 'menuList'"), Utils.findRequiredView(source, 2131362727, "field 'menuList'"), Utils.findRequiredView(source, 2131362698, "field 'menuList'"));
        target.freezeMenuList = Utils.listFilteringNull(Utils.findRequiredView(source, 2131362734, "field 'freezeMenuList'"), Utils.findRequiredView(source, 2131362736, "field 'freezeMenuList'"), Utils.findRequiredView(source, 2131362693, "field 'freezeMenuList'"), Utils.findRequiredView(source, 2131362677, "field 'freezeMenuList'"));
    }

    @Override
    public void unbind() {
        // The field is copied to a local because it is nulled next, which marks the binding as
        // cleared before any field is released.
        GLReshapeActivity target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.textureView = null;
        target.touchView = null;
        target.freezeTouchView = null;
        target.seekBar = null;
        target.mSbWeight = null;
        target.mRlFreezeMenu = null;
        target.mLlEditView = null;
        target.mLlFreezeEditView = null;
        target.mIvBack = null;
        target.mIvFreezeUndo = null;
        target.mIvFreezeRedo = null;
        target.mIvLock = null;
        target.mTvTip = null;
        target.mTvFreeNow = null;
        target.mCvFreezed = null;
        target.mIvReshapeZoom = null;
        target.ivHelp = null;
        target.ivFreezeHelp = null;
        target.menuList = null;
        target.freezeMenuList = null;

        // Listeners are removed through the saved views rather than the activity fields, which
        // were nulled just above.
        backView.setOnClickListener(null);
        backView = null;
        freezeUndoView.setOnClickListener(null);
        freezeUndoView = null;
        freezeRedoView.setOnClickListener(null);
        freezeRedoView = null;
        reshapeZoomView.setOnClickListener(null);
        reshapeZoomView = null;
        helpView.setOnClickListener(null);
        helpView = null;
        freezeHelpView.setOnClickListener(null);
        freezeHelpView = null;


        // Called last so the base binding clears its part only after this class is done.
        super.unbind();
    }
}
