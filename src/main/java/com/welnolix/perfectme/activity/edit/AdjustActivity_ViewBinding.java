/*
 * Connects AdjustActivity's fields and click handlers to the inflated layout. The constructor
 * first lets the base binding bind its own members. It then looks up each required view by id and
 * stores it in the activity's field, and for clickable views installs a debouncing listener that
 * calls the matching activity method. Each view that gets a listener is also kept in a field here
 * so unbind can detach it later. unbind reverses this work (activity fields, then listeners, then
 * the base class) and may run only once.
 */
package com.welnolix.perfectme.activity.edit;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.annotation.UiThread;
import androidx.constraintlayout.widget.ConstraintLayout;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.welnolix.perfectme.view.BidirectionalSeekBar;
import com.welnolix.perfectme.view.CircleView;
import com.welnolix.perfectme.view.touch.FreezeTouchView;
import com.weltetec.moledetect.R;

public class AdjustActivity_ViewBinding extends BasicsFreezeActivity_ViewBinding {
    /**
     * Cleared by unbind; a null value here marks the bindings as already released.
     */
    private AdjustActivity target;

    /**
     * Views holding listeners are kept so unbind can detach them without another lookup.
     */
    private View viewEnhancer;

    private View viewFreeze;

    private View viewFreezeUndo;

    private View viewFreezeRedo;

    private View viewHelp;

    private View viewFreezeHelp;

    private View viewFreezeBack;

    @UiThread
    public AdjustActivity_ViewBinding(final AdjustActivity target, View source) {
        // The base class binds first, so its fields are set before any of this class's listeners
        // exist.
        super(target, source);

        this.target = target;

        View view;
        // findRequiredViewAsType throws if the id is missing or the view has another type. The
        // quoted text names the field in that error message.
        target.seekBar = Utils.findRequiredViewAsType(source, R.id.seek_bar, "field 'seekBar'", BidirectionalSeekBar.class);
        target.freezeUndoRedo = Utils.findRequiredViewAsType(source, R.id.freeze_undo_redo, "field 'freezeUndoRedo'", LinearLayout.class);
        target.mLlEditView = Utils.findRequiredViewAsType(source, R.id.ll_editView, "field 'mLlEditView'", LinearLayout.class);
        target.freezeTouchView = Utils.findRequiredViewAsType(source, R.id.freeze_touch_view, "field 'freezeTouchView'", FreezeTouchView.class);
        // One lookup serves both the field and the click method, which is why the description
        // names both.
        view = Utils.findRequiredView(source, R.id.ll_enhancer, "field 'mLlEnhancer' and method 'clickEnhancer'");
        target.mLlEnhancer = Utils.castView(view, R.id.ll_enhancer, "field 'mLlEnhancer'", LinearLayout.class);
        viewEnhancer = view;
        // The debouncing listener suppresses rapid repeat clicks before calling clickEnhancer.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.clickEnhancer();
            }
        });
        view = Utils.findRequiredView(source, R.id.rl_freeze, "field 'mRlFreeze' and method 'clickFreeze'");
        target.mRlFreeze = Utils.castView(view, R.id.rl_freeze, "field 'mRlFreeze'", LinearLayout.class);
        viewFreeze = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.clickFreeze();
            }
        });
        target.mCvFreezed = Utils.findRequiredViewAsType(source, R.id.cv_freezed, "field 'mCvFreezed'", CircleView.class);
        view = Utils.findRequiredView(source, R.id.iv_freeze_undo, "field 'mIvFreezeUndo' and method 'clickFreezeUndo'");
        target.mIvFreezeUndo = Utils.castView(view, R.id.iv_freeze_undo, "field 'mIvFreezeUndo'", ImageView.class);
        viewFreezeUndo = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.clickFreezeUndo();
            }
        });
        view = Utils.findRequiredView(source, R.id.iv_freeze_redo, "field 'mIvFreezeRedo' and method 'clickFreezeRedo'");
        target.mIvFreezeRedo = Utils.castView(view, R.id.iv_freeze_redo, "field 'mIvFreezeRedo'", ImageView.class);
        viewFreezeRedo = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.clickFreezeRedo();
            }
        });
        target.mTvFreeNow = Utils.findRequiredView(source, R.id.tv_free_now, "field 'mTvFreeNow'");
        target.mIvOrigin = Utils.findRequiredViewAsType(source, R.id.iv_origin, "field 'mIvOrigin'", ImageView.class);
        target.freezeSubMenu = Utils.findRequiredViewAsType(source, R.id.rl_freeze_menu, "field 'freezeSubMenu'", ConstraintLayout.class);
        // The help and back views are bound only for their click methods and get no activity
        // field.
        view = Utils.findRequiredView(source, R.id.iv_help, "method 'clickHelp'");
        viewHelp = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.clickHelp();
            }
        });
        view = Utils.findRequiredView(source, R.id.iv_freeze_help, "method 'clickFreezeHelp'");
        viewFreezeHelp = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.clickFreezeHelp();
            }
        });
        view = Utils.findRequiredView(source, R.id.iv_back, "method 'clickFreezeBack'");
        viewFreezeBack = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.clickFreezeBack();
            }
        });
        // Views are listed in order iv_line1 to iv_line4, which fixes the indices used by
        // selectFreezeMenu. findRequiredView throws on a missing view, so none of the four is
        // dropped as null.
        target.freezeMenuList = Utils.listFilteringNull(Utils.findRequiredView(source, R.id.iv_line1, "field 'freezeMenuList'"), Utils.findRequiredView(source, R.id.iv_line2, "field 'freezeMenuList'"), Utils.findRequiredView(source, R.id.iv_line3, "field 'freezeMenuList'"), Utils.findRequiredView(source, R.id.iv_line4, "field 'freezeMenuList'"));
    }

    @Override
    public void unbind() {
        AdjustActivity target = this.target;
        // A second unbind call throws instead of clearing the fields twice.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.seekBar = null;
        target.freezeUndoRedo = null;
        target.mLlEditView = null;
        target.freezeTouchView = null;
        target.mLlEnhancer = null;
        target.mRlFreeze = null;
        target.mCvFreezed = null;
        target.mIvFreezeUndo = null;
        target.mIvFreezeRedo = null;
        target.mTvFreeNow = null;
        target.mIvOrigin = null;
        target.freezeSubMenu = null;
        target.freezeMenuList = null;

        // Detaching listeners removes the lambdas' references to the activity held by these views.
        viewEnhancer.setOnClickListener(null);
        viewEnhancer = null;
        viewFreeze.setOnClickListener(null);
        viewFreeze = null;
        viewFreezeUndo.setOnClickListener(null);
        viewFreezeUndo = null;
        viewFreezeRedo.setOnClickListener(null);
        viewFreezeRedo = null;
        viewHelp.setOnClickListener(null);
        viewHelp = null;
        viewFreezeHelp.setOnClickListener(null);
        viewFreezeHelp = null;
        viewFreezeBack.setOnClickListener(null);
        viewFreezeBack = null;

        // The base class unbinds last, after this class's own fields and listeners are cleared.
        super.unbind();
    }
}
