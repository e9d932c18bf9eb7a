/*
 * Shows a full-screen hint with a message and an animated hand gesture, then closes itself once
 * the gesture has played. Two animators move the gesture image right and up at the same time. When
 * the horizontal one ends, dismissDialog closes the dialog, and the dismiss listener clears the
 * flag that isShowing() reports.
 */
package com.welnolix.perfectme.dialog;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.welnolix.perfectme.R;
import com.welnolix.perfectme.util.ScreenUtil;

public class SlimTipsDialog extends FrameLayout {

    private Activity activity;
    /**
     * True from the start of showSlimTipsDialog until the dismiss listener fires, and
     * dismissDialog checks it.
     */
    private boolean isShowing;
    private ImageView mIvGesture;
    private Dialog dialog;

    public boolean isShowing() {
        return isShowing;
    }

    public void setShowing(boolean showing) {
        isShowing = showing;
    }

    public SlimTipsDialog(Activity activity) {
        super(activity);
        this.activity = activity;
    }

    public void showSlimTipsDialog(final Activity activity, String tip) {
        // The flag is set before the dialog exists, so isShowing() is already true while the view
        // is being built.
        setShowing(true);
        dialog = new Dialog(activity);
        View view = LayoutInflater.from(activity).inflate(R.layout.dialog_slim_tips, null);
        ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(ScreenUtil.instance.getDisplayMetrics().widthPixels, ScreenUtil.instance.getDisplayMetrics().heightPixels);
        view.setLayoutParams(layoutParams);
        dialog.setContentView(view);
        Window window = dialog.getWindow();
        window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        mIvGesture = view.findViewById(R.id.iv_gesture);
        TextView mTvTip = view.findViewById(R.id.tv_tip);

        mTvTip.setText(tip);

        dialog.show();

        // Both animators start together with the same timing, so the hand moves diagonally.
        setAnimateX();
        setAnimateY();

        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                setShowing(false);
            }
        });
    }

    private void setAnimateX() {
        ObjectAnimator objectAnimator = ObjectAnimator.ofFloat(mIvGesture, "translationX", 0, 110);
        // A repeat count of 2 means three plays of 700 ms, so the dialog closes itself about 2.1 s
        // after it shows.
        objectAnimator.setRepeatCount(2);
        objectAnimator.setDuration(700);
        objectAnimator.start();

        // The listener is added after start, which still works because the end callback fires only
        // once the repeats finish.
        objectAnimator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {

            }

            @Override
            public void onAnimationEnd(Animator animation) {
                dismissDialog();
            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });
    }

    private void setAnimateY() {
        ObjectAnimator objectAnimator = ObjectAnimator.ofFloat(mIvGesture, "translationY", 0, -80);
        objectAnimator.setDuration(700);
        objectAnimator.setRepeatCount(2);
        objectAnimator.start();
    }

    public void dismissDialog() {
        // Skips dismiss when the activity is finishing or the dialog has already closed, so an
        // animation that ends after a manual close does nothing.
        if (activity != null && !activity.isFinishing() && isShowing()) {
            dialog.dismiss();
        }
    }

}
