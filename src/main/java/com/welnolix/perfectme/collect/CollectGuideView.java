/*
 * Overlays a guide layout on an activity's decor view and removes it on the first touch anywhere
 * on that layout.
 */
package com.welnolix.perfectme.collect;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import com.welnolix.perfectme.databinding.ViewCollectGuideBinding;

public class CollectGuideView {
    private ViewCollectGuideBinding guideBinding;

    private void setDismissOnTouch() {
        guideBinding.getRoot().setOnTouchListener((v, event) -> {
            dismiss();
            // Returning false leaves the touch unconsumed, so the view's own touch handling still
            // receives it after the overlay is removed.
            return false;
        });
    }

    public void show(Activity activity) {
        ViewGroup container = (ViewGroup) activity.getWindow().getDecorView();
        guideBinding = ViewCollectGuideBinding.inflate(LayoutInflater.from(activity), container, true);
        setDismissOnTouch();
    }

    /**
     * show must have been called first, or guideBinding is null. The parent check makes a repeated
     * dismiss a no-op.
     */
    public void dismiss() {
        ViewGroup parent = (ViewGroup) guideBinding.getRoot().getParent();
        if (parent != null){
            parent.removeView(guideBinding.getRoot());
        }
    }
}
