/*
 * Shows a translucent overlay with a centered loading indicator. The overlay is either added as a
 * child of a given view group or shown as a full-screen PopupWindow over an activity. Calls go in
 * order: setters, then buildInView or buildInActivity, then show, then dismiss. touchThrough is
 * read when the overlay is built, and touchDismiss when it is clicked. show can schedule an
 * automatic dismiss on HandlerUtil's shared handler, which then notifies DelayDismissListener.
 * dismiss cancels that runnable, removes the overlay and clears every view reference, so each
 * build serves one show.
 */
package com.welnolix.perfectme.rewardvideo;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.PopupWindow;

import com.welnolix.perfectme.R;
import com.welnolix.perfectme.util.HandlerUtil;
import com.wang.avi.AVLoadingIndicatorView;

public class LoadingViewBuilder {

    private Activity activity;

    /**
     * Non-null only on the buildInActivity path; show and dismiss use it to choose popup handling.
     */
    private PopupWindow popupWindow;

    private AVLoadingIndicatorView loadingView;
    private FrameLayout loadingFrameLayout;

    /**
     * Set only by buildInView; dismiss uses a non-null value to know the overlay must be removed
     * from this parent.
     */
    private ViewGroup hostViewParent;

    /**
     * Has effect only when touchThrough is false, because the click listener that reads it is
     * installed only then.
     */
    private boolean touchDismiss;//点击关闭
    /**
     * Read in createLoadingFrameLayout, so it must be set before building. When true, no click
     * listener is attached and touches reach the views underneath.
     */
    private boolean touchThrough;//点击穿透
    /**
     * Milliseconds; zero or a negative value disables auto-dismiss.
     */
    private long delayDismiss;
    private DelayDismissListener delayDismissListener;

    public LoadingViewBuilder setTouchDismiss(boolean touchDismiss) {
        this.touchDismiss = touchDismiss;
        return this;
    }

    public LoadingViewBuilder setTouchThrough(boolean touchThrough) {
        this.touchThrough = touchThrough;
        return this;
    }

    public LoadingViewBuilder setDelayDismiss(long delayDismiss) {
        this.delayDismiss = delayDismiss;
        return this;
    }

    public LoadingViewBuilder setDelayDismissListener(DelayDismissListener delayDismissListener) {
        this.delayDismissListener = delayDismissListener;
        return this;
    }

    public LoadingViewBuilder buildInView(ViewGroup hostViewParent) {
        this.hostViewParent = hostViewParent;
        // The cast requires the parent's context to be an Activity, or a ClassCastException is
        // thrown.
        this.activity = (Activity) hostViewParent.getContext();
        loadingFrameLayout = createLoadingFrameLayout();

        // Match-parent size makes the overlay cover the whole parent.
        hostViewParent.addView(loadingFrameLayout, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        return this;
    }

    public LoadingViewBuilder buildInView(Activity activity) {
        // Casts the window's decor view to FrameLayout and places the overlay there, covering the
        // activity's content.
        return buildInView((FrameLayout) activity.getWindow().getDecorView());
    }

    public LoadingViewBuilder buildInActivity(final Activity activity, boolean enableBack, final EnableBackListener enableBackListener) {
        this.activity = activity;
        loadingFrameLayout = createLoadingFrameLayout();

        // The last argument makes the popup focusable, so it receives key events.
        popupWindow = new PopupWindow(loadingFrameLayout, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, true);

        if (enableBack) {
            // The background lets the PopupWindow dismiss itself on a back press, which runs the
            // dismiss listener below.
            popupWindow.setBackgroundDrawable(new BitmapDrawable());

            popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
                @Override
                public void onDismiss() {
                    // Cancels any pending auto-dismiss so it cannot run after the user has already
                    // closed the popup with back.
                    HandlerUtil.getInstance().getHandler().removeCallbacks(delayRunnable);
                    if (enableBackListener != null) {
                        enableBackListener.onBack();
                    }
                }
            });
        }
        return this;
    }

    public LoadingViewBuilder buildInActivity(final Activity activity) {
        return buildInActivity(activity, false, null);
    }

    /**
     * Both build paths call this after setting activity, which the inflater and the new
     * FrameLayout need.
     */
    private FrameLayout createLoadingFrameLayout() {
        loadingView = createLoadingView();
        FrameLayout loadingFrameLayout = new FrameLayout(activity);

        loadingFrameLayout.addView(loadingView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        // Translucent black scrim behind the indicator.
        loadingFrameLayout.setBackgroundColor(Color.parseColor("#50000000"));
        if (!touchThrough) {
            loadingFrameLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // touchDismiss is read at click time, so a setTouchDismiss call made after
                    // building still applies.
                    if (touchDismiss)
                        dismiss();
                }
            });
        }
        return loadingFrameLayout;
    }

    private AVLoadingIndicatorView createLoadingView() {
        // Inflated with no root; the caller supplies layout params when it adds the view.
        return (AVLoadingIndicatorView) LayoutInflater.from(activity).inflate(R.layout.cu_av_loading_view, null, false);
    }

    public LoadingViewBuilder show() {
        // Only the popup path needs an explicit show; buildInView has already attached the
        // overlay.
        if (popupWindow != null) {
            popupWindow.showAtLocation(activity.getWindow().getDecorView(), Gravity.BOTTOM, 0, 0);
        }

        // Requires a prior build call, because loadingView is created there and cleared by
        // dismiss.
        loadingView.show();

        // With setDelayDismiss(3000), the overlay is dismissed and the listener is notified three
        // seconds after show.
        if (delayDismiss > 0) {
            HandlerUtil.getInstance().getHandler().postDelayed(delayRunnable, delayDismiss);
        }

        return this;
    }//显示

    public LoadingViewBuilder dismiss() {
        // Cancelled first so a pending auto-dismiss cannot run later against the cleared fields.
        HandlerUtil.getInstance().getHandler().removeCallbacks(delayRunnable);
        if (popupWindow != null) {
            // The listener is removed before dismissing, so only a back-initiated dismissal
            // reaches EnableBackListener.onBack.
            popupWindow.setOnDismissListener(null);
            popupWindow.dismiss();
        }

        if (hostViewParent != null) {
            hostViewParent.removeView(loadingFrameLayout);
            hostViewParent = null;
        }

        // Clearing these makes the instance single-use; showing again needs a new build call.
        loadingFrameLayout = null;
        loadingView = null;
        activity = null;

        return this;
    }

    /**
     * Runs on HandlerUtil's handler and dismisses before notifying, so the listener sees the
     * overlay already gone.
     */
    private Runnable delayRunnable = new Runnable() {
        @Override
        public void run() {
            dismiss();
            if (delayDismissListener != null) {
                delayDismissListener.onDelayDismiss();
            }
        }
    };


    public interface EnableBackListener {
        void onBack();
    }

    public interface DelayDismissListener {
        void onDelayDismiss();
    }

    /**
     * Swallows back key events during dispatch so they stop here and are never handled further.
     */
    private class LoadingFrameLayout extends FrameLayout {

        public LoadingFrameLayout(Context context) {
            super(context);
        }

        @Override
        public boolean dispatchKeyEvent(KeyEvent event) {
            if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
                return true;
            }
            return super.dispatchKeyEvent(event);
        }

    }

}
