/*
 * Binds AIEditActivity's view fields to the views in a source layout and sends clicks on eight of
 * those views to the activity's click handlers. The constructor looks up each id in the source
 * view, stores the view in the matching field of the activity, and attaches a listener where a
 * handler is bound. ButterKnife's required lookups throw if an id is absent or the view has
 * another type, so the layout must hold every id used here. The views that got listeners are kept
 * in this object so that unbind can detach them; unbind also nulls every bound field and may run
 * only once per binding.
 */
package com.welnolix.perfectme.activity.edit;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.welnolix.perfectme.R;

public class AIEditActivity_ViewBinding implements Unbinder {

    /**
     * Activity whose fields are filled; set to null by unbind, which is what marks the binding as
     * already cleared.
     */
    private AIEditActivity target;

    /**
     * This field and the seven below hold the views that received click listeners, so unbind can
     * remove those listeners later.
     */
    private View editMyPhotoView;

    private View colorView;

    private View shapeView;

    private View changeView;

    private View reeditView;

    private View backView;

    private View shadowOneView;

    private View shadowTwoView;


    /**
     * Must run on the UI thread, since it touches views and sets listeners. Each failed lookup
     * reports its description string, naming the field or method that needed the view.
     */
    @UiThread
    public AIEditActivity_ViewBinding(final AIEditActivity target, View source) {
        this.target = target;

        // Reused for every lookup that both fills a field and attaches a listener, so one found
        // view serves both purposes.
        View view;
        target.mRvAiSticker = Utils.findRequiredViewAsType(source, R.id.rv_ai_sticker, "field 'mRvAiSticker'", RecyclerView.class);
        target.mRvAiMenu = Utils.findRequiredViewAsType(source, R.id.rv_ai_menu, "field 'mRvAiMenu'", RecyclerView.class);
        target.mRlStickerLayer = Utils.findRequiredViewAsType(source, R.id.sticker_layer, "field 'mRlStickerLayer'", RelativeLayout.class);
        // For views that are both a field and a click target, the view is found untyped first so
        // it can take a listener, then cast to the field's type; a wrong type throws here.
        view = Utils.findRequiredView(source, R.id.ll_change, "field 'mLlChange' and method 'clickChange'");
        target.mLlChange = Utils.castView(view, R.id.ll_change, "field 'mLlChange'", LinearLayout.class);
        changeView = view;
        // DebouncingOnClickListener drops clicks that arrive while an earlier click is still being
        // handled, so a quick double tap calls clickChange once.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.clickChange();
            }
        });
        view = Utils.findRequiredView(source, R.id.ll_reedit, "field 'mLlReedit' and method 'clickReedit'");
        target.mLlReedit = Utils.castView(view, R.id.ll_reedit, "field 'mLlReedit'", LinearLayout.class);
        reeditView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.clickReedit();
            }
        });
        target.mIvMagic = Utils.findRequiredViewAsType(source, R.id.iv_magic, "field 'mIvMagic'", ImageView.class);
        target.mIvShape = Utils.findRequiredViewAsType(source, R.id.iv_shape, "field 'mIvShape'", ImageView.class);
        target.mRvAiColor = Utils.findRequiredViewAsType(source, R.id.rv_ai_color, "field 'mRvAiColor'", RecyclerView.class);
        target.mRlColor = Utils.findRequiredViewAsType(source, R.id.rl_color, "field 'mRlColor'", RelativeLayout.class);
        target.mRlSticker = Utils.findRequiredViewAsType(source, R.id.rl_sticker, "field 'mRlSticker'", RelativeLayout.class);
        target.mRlTutorial = Utils.findRequiredViewAsType(source, R.id.rl_tutorial, "field 'mRlTutorial'", RelativeLayout.class);
        view = Utils.findRequiredView(source, R.id.tv_edit_my_photo, "field 'mTvEditMyPhoto' and method 'clickEditMyPhoto'");
        target.mTvEditMyPhoto = Utils.castView(view, R.id.tv_edit_my_photo, "field 'mTvEditMyPhoto'", TextView.class);
        editMyPhotoView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.clickEditMyPhoto();
            }
        });
        target.mTvTitle = Utils.findRequiredViewAsType(source, R.id.tv_title, "field 'mTvTitle'", TextView.class);
        target.mTvTutorialTip = Utils.findRequiredViewAsType(source, R.id.tv_tutorial_tip, "field 'mTvTutorialTip'", TextView.class);
        // The iv_shadow_one view backs the field mIvStepOne and also triggers clickShadowOne.
        view = Utils.findRequiredView(source, R.id.iv_shadow_one, "field 'mIvStepOne' and method 'clickShadowOne'");
        target.mIvStepOne = Utils.castView(view, R.id.iv_shadow_one, "field 'mIvStepOne'", ImageView.class);
        shadowOneView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.clickShadowOne();
            }
        });
        view = Utils.findRequiredView(source, R.id.iv_shadow_two, "field 'mIvStepTwo' and method 'clickShadowTwo'");
        target.mIvStepTwo = Utils.castView(view, R.id.iv_shadow_two, "field 'mIvStepTwo'", ImageView.class);
        shadowTwoView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.clickShadowTwo();
            }
        });
        target.mIvDone = Utils.findRequiredViewAsType(source, R.id.btn_done, "field 'mIvDone'", ImageView.class);
        target.mIvHand = Utils.findRequiredViewAsType(source, R.id.iv_hand, "field 'mIvHand'", ImageView.class);
        // This view, ll_shape and iv_back only get listeners; the activity has no field for them,
        // so they are kept only in this binding.
        view = Utils.findRequiredView(source, R.id.ll_color, "method 'clickColor'");
        colorView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.clickColor();
            }
        });
        view = Utils.findRequiredView(source, R.id.ll_shape, "method 'clickShape'");
        shapeView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.clickShape();
            }
        });
        view = Utils.findRequiredView(source, R.id.iv_back, "method 'clickAIBack'");
        backView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.clickAIBack();
            }
        });
    }

    @Override
    @CallSuper
    public void unbind() {
        // A local copy lets this.target be cleared before the fields are reset; a second call
        // finds null and throws IllegalStateException.
        AIEditActivity target = this.target;
        if (target == null) {
            throw new IllegalStateException("Bindings already cleared.");
        }
        this.target = null;

        // The activity's references to the layout's views are dropped, so after unbind these
        // fields read null.
        target.mRvAiSticker = null;
        target.mRvAiMenu = null;
        target.mRlStickerLayer = null;
        target.mLlChange = null;
        target.mLlReedit = null;
        target.mIvMagic = null;
        target.mIvShape = null;
        target.mRvAiColor = null;
        target.mRlColor = null;
        target.mRlSticker = null;
        target.mRlTutorial = null;
        target.mTvEditMyPhoto = null;
        target.mTvTitle = null;
        target.mTvTutorialTip = null;
        target.mIvStepOne = null;
        target.mIvStepTwo = null;
        target.mIvDone = null;
        target.mIvHand = null;

        // Each listener is removed before the view reference is dropped, so a view that outlives
        // the binding no longer calls into the activity.
        changeView.setOnClickListener(null);
        changeView = null;
        reeditView.setOnClickListener(null);
        reeditView = null;
        editMyPhotoView.setOnClickListener(null);
        editMyPhotoView = null;
        shadowOneView.setOnClickListener(null);
        shadowOneView = null;
        shadowTwoView.setOnClickListener(null);
        shadowTwoView = null;
        colorView.setOnClickListener(null);
        colorView = null;
        shapeView.setOnClickListener(null);
        shapeView = null;
        backView.setOnClickListener(null);
        backView = null;
    }
}
