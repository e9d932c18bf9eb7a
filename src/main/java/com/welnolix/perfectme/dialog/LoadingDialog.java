package com.welnolix.perfectme.dialog;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.welnolix.perfectme.R;

/**
 * This is not a Dialog. It overlays the layout onto the Activity's content view, so the context
 * must be an Activity.
 */
public class LoadingDialog {
    private Context context;

    private View OKBtn;
    private ViewGroup decorView;
    private ViewGroup rootView;


    public LoadingDialog(Context context) {
        this.context = context;

        LayoutInflater inflater = LayoutInflater.from(context);
        decorView = (ViewGroup) ((Activity) context).getWindow().getDecorView().findViewById(android.R.id.content);
        // attachToRoot is false, so the view stays detached until show() runs.
        rootView = (ViewGroup) inflater.inflate(R.layout.dialog_loading, decorView, false);

        initView();
    }

    public LoadingDialog(Context context, boolean cancelable) {
        this(context);
        setCancelable(cancelable);
    }

    private void initView() {
        ImageView imageView = (ImageView) rootView.findViewById(R.id.img_loading);
        AnimationDrawable animationDrawable = (AnimationDrawable) imageView.getDrawable();
        animationDrawable.start();
    }

    public void show() {
        // editors show it again while it shows (done, then their save step)
        if (rootView.getParent() == null) decorView.addView(rootView);
    }

    public void showLoading() {
        show();
    }

    /** Shows after a short delay, so quick work finishes without a flash of the overlay. */
    public void showDelayed() {
        decorView.postDelayed(showRunnable, 500);
    }

    private final Runnable showRunnable = () -> {
        if (rootView.getParent() == null) {
            show();
        }
    };

    public void dismiss() {
        decorView.removeCallbacks(showRunnable);
        decorView.removeView(rootView);
    }

    public boolean isVisible() {
        return rootView.getParent() != null;
    }

    public void setOffsetTop(int offsetTop) {
        rootView.setPadding(rootView.getPaddingLeft(), offsetTop, rootView.getPaddingRight(), rootView.getPaddingBottom());
    }

    public void hide() {
        dismiss();
    }

    /** Not cancelable: the overlay takes the touches, so the screen under it can't be used. */
    public void setCancelable(boolean cancelable) {
        rootView.setClickable(!cancelable);
    }

    public void hideLoading() {
        dismiss();
    }

    /** A tap outside the spinner may close it (the overlay lets touches through). */
    public void setOutsideCancelable(boolean cancelable) {
        setCancelable(cancelable);
    }
}
