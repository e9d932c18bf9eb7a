/*
 * Shows a modal progress HUD: a dialog whose progress view is chosen by Style, styled with the
 * color, corner radius, max and speed held in the outer class. HudDialog keeps its label, details
 * and view in fields, so they can be set before the layout exists, and setupViews copies them into
 * the real views from onCreate. show() displays the dialog at once, or after showDelay
 * milliseconds through a Handler. dismiss() sets a cancelled flag, hides the dialog and clears
 * pending posts, so a delayed show that has not yet run never appears.
 */
package com.kaopiz.kprogresshud;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.TextView;

public class KProgressHud {

    private Context context;
    private HudDialog dialog;
    /**
     * Becomes the window's dim-behind amount in onCreate; the default of 0 leaves the screen
     * behind undimmed.
     */
    private float dimAmount;
    private int color;
    /**
     * Never assigned here, so it stays 0; it is passed to a ProgressMaxView in setupViews.
     */
    private int maxProgress;
    private float cornerRadius;
    /**
     * Passed to a SpeedAdjustable view in setupViews; 1 keeps SpinnerView at its base rate.
     */
    private int speed;
    /**
     * Cleared by show and set by dismiss; the delayed-show runnable checks it so a dismiss during
     * the delay keeps the dialog hidden.
     */
    private boolean cancelled;
    private int showDelay;
    /**
     * Bound to the looper of the thread that called show; dismiss empties its queue and drops it.
     */
    private Handler delayHandler;

    public KProgressHud(Context context) {
        this.context = context;
        dialog = new HudDialog(context);
        dimAmount = 0;
        // Becomes the background base color when the dialog builds its views.
        color = context.getResources().getColor(ColorRes.kprogresshud_default_color);
        speed = 1;
        cornerRadius = 10;
        showDelay = 0;
        cancelled = false;

        // Gives the dialog a spinner as its progress view from the start.
        setStyle(Style.SPIN_INDETERMINATE);
    }

    /**
     * Builds a fresh progress view for the style and hands it to the dialog, which also remembers
     * it as a max or speed target if it implements those interfaces; returns this for chaining.
     */
    public KProgressHud setStyle(Style style) {
        View view = null;
        switch (style) {
            case SPIN_INDETERMINATE:
                view = new SpinnerView(context);
                break;
            case PIE_DETERMINATE:
                view = new PieDeterminateView(context);
                break;
            case ANNULAR_DETERMINATE:
                view = new AnnularDeterminateView(context);
                break;
            case BAR_DETERMINATE:
                view = new BarDeterminateView(context);
                break;
            default:
                break;
        }
        dialog.setCustomView(view);
        return this;
    }

    public boolean isShowing() {
        return dialog != null && dialog.isShowing();
    }

    public KProgressHud show() {
        // A second call while the dialog is already visible does nothing.
        if (!isShowing()) {
            // Reset so that an earlier dismiss does not block this new show.
            cancelled = false;
            if (showDelay == 0) {
                dialog.show();
            } else {
                delayHandler = new Handler();
                delayHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // Checked at run time because dismiss may have run between the post and
                        // now.
                        if (dialog != null && !cancelled) {
                            dialog.show();
                        }
                    }
                }, showDelay);
            }
        }
        return this;
    }

    public void dismiss() {
        // Marked first so a delayed show still queued will not display even if it fires.
        cancelled = true;
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
        if (delayHandler != null) {
            // A null token removes every pending callback and message on this handler, including
            // the delayed show.
            delayHandler.removeCallbacksAndMessages(null);
            delayHandler = null;
        }
    }

    /**
     * Selects which progress view setStyle builds: a spinner without progress, or a pie, ring or
     * bar that shows progress.
     */
    public enum Style {
        SPIN_INDETERMINATE,
        PIE_DETERMINATE,
        ANNULAR_DETERMINATE,
        BAR_DETERMINATE
    }

    /**
     * Dialog that holds HUD state in fields, so setters work before onCreate; once the layout is
     * inflated, setupViews pushes the held state into the views.
     */
    private class HudDialog extends Dialog {

        private View customView;
        private TextView detailsView;
        private TextView labelView;
        private FrameLayout container;
        private BackgroundLayout background;
        private ProgressMaxView maxView;
        private SpeedAdjustable speedView;
        /**
         * Size in dp; while the width is 0, setupViews keeps the layout's own size.
         */
        private int backgroundWidth;
        private int backgroundHeight;
        private String label;
        private int labelColor = Color.WHITE;
        private String details;
        private int detailsColor = Color.WHITE;

        public HudDialog(Context context) {
            super(context);
        }

        private void setupViews() {
            // findViewById only works after setContentView, so this runs from onCreate after the
            // layout is set.
            background = (BackgroundLayout) findViewById(IdRes.background);
            // The outer color and radius are read once here, when the dialog is created.
            background.setBaseColor(color);
            background.setCornerRadius(cornerRadius);
            if (backgroundWidth != 0) {
                sizeBackground();
            }

            container = (FrameLayout) findViewById(IdRes.container);
            // The container must be found before addCustomView, which adds the view into it.
            addCustomView(customView);

            // Null unless the current custom view implements ProgressMaxView; the spinner does
            // not.
            if (maxView != null) {
                maxView.setMax(maxProgress);
            }
            if (speedView != null) {
                speedView.setSpeed(speed);
            }
            labelView = (TextView) findViewById(IdRes.label);
            // Re-applies the label held before the view existed; a null label hides the view.
            setLabel(label, labelColor);

            detailsView = (TextView) findViewById(IdRes.details_label);
            setDetails(details, detailsColor);
        }

        private void addCustomView(View customView) {
            if (customView == null) {
                return;
            }
            // The progress view keeps its natural size inside the container.
            ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT
            );
            container.addView(customView, params);
        }

        @Override
        protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            // Must come before setContentView, as Android requires for window features.
            requestWindowFeature(Window.FEATURE_NO_TITLE);
            setContentView(LayoutRes.kprogresshud_hud);

            Window window = getWindow();
            // A transparent window background means only the inflated layout is drawn, not the
            // default dialog frame.
            window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            // Dimming uses dimAmount; with the default 0 the flag has no visible effect.
            window.addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
            WindowManager.LayoutParams params = window.getAttributes();
            params.dimAmount = dimAmount;
            params.gravity = Gravity.CENTER;
            window.setAttributes(params);

            // Touches outside do not close the HUD; the back key keeps the Dialog default.
            setCanceledOnTouchOutside(false);

            setupViews();
        }

        private void sizeBackground() {
            ViewGroup.LayoutParams params = background.getLayoutParams();
            // Converts the stored dp sizes to pixels for this context's display.
            params.width = DisplayHelper.dpToPx(backgroundWidth, getContext());
            params.height = DisplayHelper.dpToPx(backgroundHeight, getContext());
            background.setLayoutParams(params);
        }

        /**
         * Stores the text and color, then applies them only if onCreate has created the view; null
         * text hides the label with GONE.
         */
        public void setLabel(String label, int labelColor) {
            this.label = label;
            this.labelColor = labelColor;
            if (labelView != null) {
                if (label != null) {
                    labelView.setText(label);
                    labelView.setTextColor(labelColor);
                    labelView.setVisibility(View.VISIBLE);
                } else {
                    labelView.setVisibility(View.GONE);
                }
            }
        }

        public void setCustomView(View view) {
            if (view != null) {
                if (view instanceof ProgressMaxView) {
                    maxView = (ProgressMaxView) view;
                }
                if (view instanceof SpeedAdjustable) {
                    speedView = (SpeedAdjustable) view;
                }
                customView = view;
                // While showing, the container exists, so the old view is removed before the new
                // one is added; before the first show, setupViews adds it instead.
                if (isShowing()) {
                    container.removeAllViews();
                    addCustomView(customView);
                }
            }
        }

        /**
         * Works like setLabel, for the second, smaller text line.
         */
        public void setDetails(String details, int detailsColor) {
            this.details = details;
            this.detailsColor = detailsColor;
            if (detailsView != null) {
                if (details != null) {
                    detailsView.setText(details);
                    detailsView.setTextColor(detailsColor);
                    detailsView.setVisibility(View.VISIBLE);
                } else {
                    detailsView.setVisibility(View.GONE);
                }
            }
        }
    }

}
