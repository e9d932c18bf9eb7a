/*
 * Adds a loading layer with a Lottie animation and an optional close button to an activity's
 * content view, shown and hidden through its visibility. The constructor attaches the layer once,
 * hidden, through attachOverlay. After that, show, showDelayed and hide only toggle it, and the
 * visible flag records the latest request, so a delayed show is dropped if hide comes first. With
 * changeStatusBar set, the status bar color seen at the first show is kept and restored on each
 * hide. The close button calls the cancel callback, or finishes the activity when no callback is
 * set.
 */
package com.welnolix.perfectme.dialog;

import android.app.Activity;
import android.graphics.Color;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.welnolix.perfectme.R;
import com.airbnb.lottie.LottieAnimationView;

import app.util2.DeviceInfo;
import app.util2.DisplayUtils;
import app.util2.NotchUtil;
import app.util6.ThreadUtil;

public class LottieLoadingOverlay {

    private LottieAnimationView lottieView;
    private ImageView closeButton;
    private ViewGroup contentParent;
    private ViewGroup overlayView;
    private LottieCancelCallback cancelCallback;
    /**
     * Defaults to false, so the close button starts invisible until setCloseIconVisible(true).
     */
    private boolean showCloseIcon;
    private Activity activity;
    /**
     * MIN_VALUE means no color has been recorded yet; once a color is recorded it is never reset,
     * so every hide restores the first captured color.
     */
    private int originalStatusBarColor = Integer.MIN_VALUE;
    private boolean changeStatusBar;

    public LottieLoadingOverlay(Activity activity) {
        this.activity = activity;
        // Dims the background but leaves changeStatusBar false, so this instance never changes the
        // status bar.
        attachOverlay(true);
    }

    public LottieLoadingOverlay(Activity activity, boolean changeStatusBar) {
        this.activity = activity;
        this.changeStatusBar = changeStatusBar;
        // One flag controls both the dimmed backdrop and the status bar handling.
        attachOverlay(changeStatusBar);
    }

    private void initViews() {
        lottieView = overlayView.findViewById(R.id.lottie_view);
        closeButton = overlayView.findViewById(2131362128);
        closeButton.setVisibility(showCloseIcon ? View.VISIBLE : View.INVISIBLE);
        // Both branches hide first; without a callback the button ends the host activity.
        closeButton.setOnClickListener(non -> {
            if (cancelCallback != null) {
                hide();
                cancelCallback.onCancel();
            } else {
                hide();
                activity.finish();
            }
        });
        // Posted so the content and decor heights are read after layout has measured them.
        contentParent.post(() -> {
            boolean hasNotch = NotchUtil.hasNotch(activity);
            boolean hasFullscreenNotch = contentParent.getHeight() == activity.getWindow().getDecorView().getHeight();
            Log.e("TAG", "initView: " + contentParent.getHeight() + " " + activity.getWindow().getDecorView().getHeight());
            // On a notched device the close button is moved below the status bar when
            // isAndroid11OrNewer is false, or when content and decor heights match, e.g. both 2400
            // px.
            if (hasNotch && (!DeviceInfo.isAndroid11OrNewer() || hasFullscreenNotch)) {
                // The cast requires the close button's parent in the layout to be a
                // ConstraintLayout.
                ConstraintLayout.LayoutParams layoutParams = (ConstraintLayout.LayoutParams) closeButton.getLayoutParams();
                layoutParams.topMargin = DisplayUtils.getCachedStatusBarHeight();
                closeButton.setLayoutParams(layoutParams);
            }
        });
        // Starts hidden, which matches the visible flag's default of false.
        overlayView.setVisibility(View.GONE);
    }

    public void attachOverlay(boolean dimBackground) {
        LayoutInflater inflater = LayoutInflater.from(activity);
        contentParent = activity.getWindow().getDecorView().findViewById(android.R.id.content);
        // With a null parent, the XML root's layout params are dropped, and addView gives the
        // layer the content frame's defaults.
        overlayView = (ViewGroup) inflater.inflate(R.layout.layout_lottie_loading_overlay, null);
        if (dimBackground) {
            overlayView.setBackgroundColor(Color.parseColor("#80000000"));
        }
        contentParent.addView(overlayView);
        initViews();
    }

    public void hide() {
        try {
            // Clearing the flag first also cancels a pending showDelayed, whose runnable checks
            // it.
            visible = false;
            lottieView.cancelAnimation();
            overlayView.setVisibility(View.GONE);
            // The color is restored only if a show has already recorded one.
            if (changeStatusBar && originalStatusBarColor != Integer.MIN_VALUE)
                activity.getWindow().setStatusBarColor(originalStatusBarColor);
        } catch (Exception e) {
        }
    }

    public boolean isShowing() {
        return visible;
    }

    public interface LottieCancelCallback {
        void onCancel();
    }

    public void setCancelCallback(LottieCancelCallback cancelCallback) {
        this.cancelCallback = cancelCallback;
    }

    public void setCloseIconVisible(boolean visible) {
        this.showCloseIcon = visible;
        if (closeButton != null) {
            // INVISIBLE keeps the button's space in the layout, so hiding it does not shift other
            // views.
            closeButton.setVisibility(showCloseIcon ? View.VISIBLE : View.INVISIBLE);
        }
    }


    /**
     * Reflects the latest request, not what is drawn: showDelayed sets it before the layer
     * appears.
     */
    private boolean visible;

    public void show() {
        try {
            visible = true;
            lottieView.playAnimation();
            overlayView.setVisibility(View.VISIBLE);
            contentParent.bringChildToFront(overlayView);
            if (changeStatusBar) {
                if (originalStatusBarColor == Integer.MIN_VALUE) {//只记录之前的statusbar color
                    originalStatusBarColor = activity.getWindow().getStatusBarColor();
                }
                activity.getWindow().setStatusBarColor(Color.parseColor("#10000000"));
            }
        } catch (Exception e) {
        }
    }

    /**
     * Delay before showDelayed reveals the layer.
     */
    private int delayMillis = 300;

    public void showDelayed() {
        try {
            visible = true;
            // Example: showDelayed followed by hide 100 ms later sets visible to false, so at 300
            // ms the runnable returns and nothing appears.
            ThreadUtil.postOnMainDelayed(() -> {
                if (!visible) return;
                lottieView.playAnimation();
                overlayView.setVisibility(View.VISIBLE);
                contentParent.bringChildToFront(overlayView);
                if (changeStatusBar) {
                    if (originalStatusBarColor == Integer.MIN_VALUE) {//只记录之前的statusbar color
                        originalStatusBarColor = activity.getWindow().getStatusBarColor();
                    }
                    activity.getWindow().setStatusBarColor(Color.parseColor("#10000000"));
                }
            }, delayMillis);

        } catch (Exception e) {
        }

    }
}
