/*
 * Shows and hides a tagged unlock badge inside a container. showUnlockAnimated inflates the badge
 * on first use, sets its text from the resource's unlock key and pops it in with a scale
 * animation, while hideUnlockView only makes it invisible. A click hides the badge, records the
 * unlock in the static flag and in preferences, hands off to StoryArtUtil and logs an event.
 */
package com.welnolix.perfectme.helper;

import analytics.events.EventLogger;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.welnolix.perfectme.R;
import com.welnolix.perfectme.bean.StickerBean;

import java.util.HashMap;
import java.util.Map;

import app.util7.DensityUtil;
import com.welnolix.perfectme.util.StoryArtUtil;
import app.util6.PreferenceStore;

public abstract class InsUnlockViews {

    public static boolean insUnlocked = false;

    /**
     * Maps unlock keys to string resource ids for the badge text; showUnlockAnimated casts each
     * value to Integer.
     */
    private static Map unlockTextIds = new HashMap();

    static {
        unlockTextIds.put("Film", 2131887760);
        unlockTextIds.put("Fresh", 2131887761);
        unlockTextIds.put("Sunshine", 2131887764);
        unlockTextIds.put("Vaporwave", 2131887765);
        unlockTextIds.put("Collage", 2131887759);
        unlockTextIds.put("Lens", 2131887762);
    }

    private static View inflateUnlockView(ViewGroup container, StickerBean.ResourceBean bean) {
        View view = LayoutInflater.from(container.getContext())
                .inflate(R.layout.view_ins_unlock, container, false);
        // Later show and hide calls find this same view by its tag, so each container keeps a
        // single badge.
        view.setTag("insUnlock");
        container.addView(view);

        layoutUnlockView(view);
        bindUnlockClick(view, bean);

        return view;
    }

    /**
     * Leaves the badge attached so the next show call reuses it, and does nothing if no badge was
     * ever inflated.
     */
    public static void hideUnlockView(ViewGroup container) {
        View unlockView = container.findViewWithTag("insUnlock");
        if (unlockView != null) {
            unlockView.setVisibility(View.INVISIBLE);
        }
    }

    private static void layoutUnlockView(View view) {
        ViewGroup.LayoutParams layoutParams = view.getLayoutParams();
        layoutParams.width = ViewGroup.LayoutParams.WRAP_CONTENT;
        // Height is fixed at 47 dp; the bottom-center placement and 40 dp margin below apply only
        // when the container supplies RelativeLayout params.
        layoutParams.height = DensityUtil.dp2px(47.0f);

        if (layoutParams instanceof RelativeLayout.LayoutParams) {
            RelativeLayout.LayoutParams relParams = (RelativeLayout.LayoutParams) layoutParams;
            relParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            relParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
            relParams.bottomMargin = DensityUtil.dp2px(40.0f);
        }

        view.setLayoutParams(layoutParams);
        // Starts invisible; showUnlockAnimated makes it visible and runs the scale animation.
        view.setVisibility(View.INVISIBLE);
    }

    private static void bindUnlockClick(View view, StickerBean.ResourceBean bean) {
        view.setOnClickListener((unlockView -> {
            unlockView.setVisibility(View.INVISIBLE);
            insUnlocked = true;
            PreferenceStore.prefsEditor.putBoolean("click_ins_unlock", true)
                    .apply();

            // The view's context is cast to Activity, so the container must belong to an Activity.
            StoryArtUtil.getInstance().handleUnlock((Activity) view.getContext());

            // For example, event type filter and unlock key Film give the event name
            // ins_filter_Film_enter.
            EventLogger.logResourceUseSimple("ins_" + bean.getInsEventType() + "_" + bean.getInsUnlock() + "_enter");
        }));
    }

    public static void showUnlockAnimated(ViewGroup container, StickerBean.ResourceBean bean) {
        // Posting defers the work to a later message on the container's thread.
        container.post(() -> {
            View unlockView = container.findViewWithTag("insUnlock");
            if (unlockView == null) {
                unlockView = inflateUnlockView(container, bean);
            }

            TextView textView = (TextView) unlockView.findViewById(R.id.tv_text);
            // Any key containing Collage uses the Collage text, and other keys need an exact map
            // entry; an empty or unknown key leaves the current text in place.
            if (!TextUtils.isEmpty(bean.getInsUnlock())) {
                if (bean.getInsUnlock().contains("Collage")) {
                    String text = container.getContext()
                            .getString((Integer) unlockTextIds.get("Collage"));
                    textView.setText(text);
                } else if (unlockTextIds.containsKey(bean.getInsUnlock())) {
                    String text = container.getContext()
                            .getString((Integer) unlockTextIds.get(bean.getInsUnlock()));
                    textView.setText(text);
                }
            }


            unlockView.setVisibility(View.VISIBLE);
            // Both axes shrink from 1.13 to normal size over 400 ms, giving a short pop.
            ObjectAnimator animatorX = ObjectAnimator.ofFloat(unlockView, "ScaleX", 1.13f, 1f);
            ObjectAnimator animatorY = ObjectAnimator.ofFloat(unlockView, "ScaleY", 1.13f, 1f);
            AnimatorSet animatorSet = new AnimatorSet();
            animatorSet.playTogether(animatorX);
            animatorSet.playTogether(animatorY);
            animatorSet.setDuration(400);
            animatorSet.start();
        });
    }
}
