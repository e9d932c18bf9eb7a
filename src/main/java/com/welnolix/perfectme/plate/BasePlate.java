package com.welnolix.perfectme.plate;

import android.view.View;
import android.view.ViewStub;

import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.welnolix.perfectme.activity.GLMeldeVexActivity;
import app.meldevex.MeldeVexDrawer;

/**
 * Base for the panels of GLMeldeVexActivity. The panel is inflated from its ViewStub on the first
 * show and bound with ButterKnife; release unbinds it.
 */
public abstract class BasePlate {
    protected GLMeldeVexActivity activity;
    protected MeldeVexDrawer presenter;
    private View contentView;
    private Unbinder unbinder;
    private boolean showing;
    private boolean released;

    public BasePlate(GLMeldeVexActivity activity) {
        this.activity = activity;
    }

    protected abstract int getLayoutId();

    protected abstract int getStubId();

    public void setPresenter(MeldeVexDrawer presenter) {
        this.presenter = presenter;
    }

    /**
     * Inflates only once; the bound views exist after this returns.
     */
    protected void inflateStub() {
        // contentView doubles as the marker that the stub was already inflated.
        if (contentView != null) {
            return;
        }
        ((ViewStub) activity.findViewById(getStubId())).inflate();
        // Binding against the activity looks the panel's views up in the whole activity hierarchy.
        unbinder = ButterKnife.bind(this, activity);
        // The content is found by getLayoutId, so that id must be the inflated layout's view id.
        contentView = activity.findViewById(getLayoutId());
        onViewInflated();
    }

    protected void onViewInflated() {
    }

    public void setVisible(boolean visible) {
        if (visible) {
            inflateStub();
        }
        // Hiding before the first show does nothing, and showing stays false.
        if (contentView == null) {
            return;
        }
        showing = visible;
        contentView.setVisibility(visible ? View.VISIBLE : View.GONE);
        if (visible) {
            onShown();
        } else {
            onHidden();
        }
    }

    protected void onShown() {
    }

    protected void onHidden() {
    }

    public boolean isShowing() {
        return showing;
    }

    public boolean isReleased() {
        return released;
    }

    public String getString(int id) {
        return activity.getString(id);
    }

    /**
     * True while the panel holds edits that need pro before saving.
     */
    public boolean isBlocking() {
        return false;
    }

    public void onResume() {
    }

    /**
     * Lets the panel take the back key first; true means it was handled.
     */
    public boolean onBackClick() {
        return false;
    }

    /**
     * Called when the view transform was reset.
     */
    public void onExit() {
    }

    public void onTransformStart() {
    }

    public void onTransformEnd() {
    }

    public void release() {
        // After release, async results check isReleased and stop; the view itself is not hidden
        // here.
        released = true;
        showing = false;
        if (unbinder != null) {
            // After unbind, the bound fields are cleared, so panel code must not touch them once
            // released.
            unbinder.unbind();
            unbinder = null;
        }
    }
}
