/*
 * Shared show/hide state and confirm/cancel listener for editing panels. show() and hide() flip
 * the flag at once and ignore repeat calls in the same state. They post the animation onto the
 * root view's queue. Subclasses supply the root view and the pause and detach hooks.
 */
package app.panel;

import android.content.Context;
import android.view.View;

import app.util6.ViewUtil;

public abstract class PanelBase {

    public Context context;
    private boolean showing;
    protected Listener callback;

    public interface Listener {
        void onCancel();
        void onConfirm();
    }

    public PanelBase(Context context) {
        this.context = context;
    }

    public void setCallback(Listener callback) {
        this.callback = callback;
    }

    public final boolean isShowing() {
        return showing;
    }

    public void show(View bg) {
        if (showing) return;
        showing = true;
        View root = rootView();
        root.post(() -> ViewUtil.animateShow(rootView(), bg));
    }

    public void hide(View bg) {
        if (!isShowing()) return;
        showing = false;

        View root = rootView();
        root.post(() -> ViewUtil.animateHide(rootView(), bg));
    }

    protected abstract View rootView();
    public abstract void onDetach();
    public abstract void onPause();
}
