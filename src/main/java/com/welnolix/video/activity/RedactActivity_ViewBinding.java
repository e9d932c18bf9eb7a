/*
 * Wires the editing screen's views into a RedactActivity, sends taps on its toolbar buttons to the
 * activity's handlers, and undoes all of it on unbind. The constructor finds each view in source
 * by id and stores it in the activity's fields. It gives six buttons a debounced click listener
 * and gives the contrast image a raw touch listener instead. Views that carry a listener are also
 * held in this binding, so unbind can detach every listener after it clears the activity's fields.
 * unbind may run only once per binding.
 */
package com.welnolix.video.activity;

import android.annotation.SuppressLint;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.constraintlayout.widget.ConstraintLayout;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.welnolix.perfectme.editplate.plate.VideoCorePlate;
import com.welnolix.perfectme.view.EditUnlockView;
import com.welnolix.perfectme.view.TransformView;
import com.welnolix.video.view.InterceptConstraintLayout;
import com.welnolix.video.view.PurchaseView;
import com.welnolix.video.view.surface.SimpleSurfaceView;
import com.weltetec.moledetect.R;

public class RedactActivity_ViewBinding implements Unbinder {
    private RedactActivity target;
    /**
     * These are the views that got a listener, kept only so unbind can remove it after the
     * activity's own fields have been nulled.
     */
    private View backView;
    private View contrastView;
    private View redoView;
    private View playView;
    private View saveView;
    private View proTipView;
    private View undoView;

    @SuppressLint("ClickableViewAccessibility")
    @UiThread
    public RedactActivity_ViewBinding(final RedactActivity target, View source) {
        this.target = target;
        target.rootView = Utils.findRequiredViewAsType(source, R.id.rootView, "field 'rootView'", ConstraintLayout.class);
        target.videoLayout = Utils.findRequiredViewAsType(source, R.id.videoLayout, "field 'videoLayout'", FrameLayout.class);
        target.controlLayout = Utils.findRequiredViewAsType(source, R.id.controlLayout, "field 'controlLayout'", FrameLayout.class);
        target.videoSv = Utils.findRequiredViewAsType(source, R.id.videoSv, "field 'videoSv'", SimpleSurfaceView.class);
        target.overlayLayout = Utils.findRequiredViewAsType(source, R.id.overlayLayout, "field 'overlayLayout'", FrameLayout.class);
        target.videoMaskView = Utils.findRequiredView(source, R.id.videoMaskView, "field 'videoMaskView'");
        target.topBar = Utils.findRequiredViewAsType(source, R.id.topBar, "field 'topBar'", InterceptConstraintLayout.class);
        target.bottomBar = Utils.findRequiredViewAsType(source, R.id.bottomBar, "field 'bottomBar'", ConstraintLayout.class);
        target.mainPlate = Utils.findRequiredViewAsType(source, R.id.mainPlate, "field 'mainPlate'", VideoCorePlate.class);
        // The description names both the field and the handler, so a failed lookup says which
        // binding broke. The same view is then cast to ImageView for the field.
        View playView = Utils.findRequiredView(source, R.id.playIv, "field 'playIv' and method 'clickPlay'");
        target.playIv = Utils.castView(playView, R.id.playIv, "field 'playIv'", ImageView.class);
        this.playView = playView;
        // DebouncingOnClickListener drops a click that follows another one before the next
        // main-thread frame, so a double tap calls the handler once. This holds for each click
        // handler bound here.
        playView.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.clickPlay();
            }
        });
        View backView = Utils.findRequiredView(source, R.id.iv_back, "field 'backIv' and method 'clickBack'");
        target.backIv = Utils.castView(backView, R.id.iv_back, "field 'backIv'", ImageView.class);
        this.backView = backView;
        backView.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.clickBack();
            }
        });
        View saveView = Utils.findRequiredView(source, R.id.saveIv, "field 'saveIv' and method 'clickSave'");
        target.saveIv = Utils.castView(saveView, R.id.saveIv, "field 'saveIv'", ImageView.class);
        this.saveView = saveView;
        saveView.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.clickSave();
            }
        });
        View undoView = Utils.findRequiredView(source, R.id.undoIv, "field 'undoIv' and method 'clickUndo'");
        target.undoIv = Utils.castView(undoView, R.id.undoIv, "field 'undoIv'", ImageView.class);
        this.undoView = undoView;
        undoView.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.clickUndo();
            }
        });
        View redoView = Utils.findRequiredView(source, R.id.redoIv, "field 'redoIv' and method 'clickRedo'");
        target.redoIv = Utils.castView(redoView, R.id.redoIv, "field 'redoIv'", ImageView.class);
        this.redoView = redoView;
        redoView.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.clickRedo();
            }
        });
        target.useTipTv = Utils.findRequiredViewAsType(source, R.id.useTipTv, "field 'useTipTv'", TextView.class);
        target.toastTv = Utils.findRequiredViewAsType(source, R.id.toastTv, "field 'toastTv'", TextView.class);
        // The activity's purchaseView is wired to clickProTip, and this binding keeps the same
        // view as proTipView.
        View proTipView = Utils.findRequiredView(source, R.id.purchaseView, "field 'purchaseView' and method 'clickProTip'");
        target.purchaseView = Utils.castView(proTipView, R.id.purchaseView, "field 'purchaseView'", PurchaseView.class);
        this.proTipView = proTipView;
        proTipView.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.clickProTip();
            }
        });
        target.multiFaceIv = Utils.findRequiredViewAsType(source, R.id.multiFaceIv, "field 'multiFaceIv'", ImageView.class);
        View contrastView = Utils.findRequiredView(source, R.id.contrastIv, "field 'contrastIv' and method 'touchContrast'");
        target.contrastIv = Utils.castView(contrastView, R.id.contrastIv, "field 'contrastIv'", ImageView.class);
        this.contrastView = contrastView;
        // This is a touch listener rather than a click listener, so touchContrast sees every down,
        // move and up event. Returning true claims the gesture, so after the down event the view
        // keeps getting the rest of it.
        contrastView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                target.touchContrast(event);
                return true;
            }
        });
        target.clContent = Utils.findRequiredViewAsType(source, R.id.clContent, "field 'clContent'", TransformView.class);
        target.unlockView = Utils.findRequiredViewAsType(source, R.id.unlockView, "field 'unlockView'", EditUnlockView.class);
    }

    @Override
    @CallSuper
    public void unbind() {
        RedactActivity target = this.target;
        if (target == null) {
            throw new IllegalStateException("Bindings already cleared.");
        }
        // Cleared first, so the guard above trips on any later call.
        this.target = null;
        target.rootView = null;
        target.videoLayout = null;
        target.controlLayout = null;
        target.videoSv = null;
        target.overlayLayout = null;
        target.videoMaskView = null;
        target.topBar = null;
        target.bottomBar = null;
        target.mainPlate = null;
        target.playIv = null;
        target.backIv = null;
        target.saveIv = null;
        target.undoIv = null;
        target.redoIv = null;
        target.useTipTv = null;
        target.toastTv = null;
        target.purchaseView = null;
        target.multiFaceIv = null;
        target.contrastIv = null;
        target.clContent = null;
        target.unlockView = null;
        // The anonymous listeners hold the activity, so removing them drops those references along
        // with the views.
        this.playView.setOnClickListener(null);
        this.playView = null;
        this.backView.setOnClickListener(null);
        this.backView = null;
        this.saveView.setOnClickListener(null);
        this.saveView = null;
        this.undoView.setOnClickListener(null);
        this.undoView = null;
        this.redoView.setOnClickListener(null);
        this.redoView = null;
        this.proTipView.setOnClickListener(null);
        this.proTipView = null;
        // The contrast view had a touch listener, not a click listener, so it is detached through
        // setOnTouchListener.
        this.contrastView.setOnTouchListener(null);
        this.contrastView = null;
    }
}
