package com.welnolix.perfectme.view;

import android.content.Context;
import android.util.AttributeSet;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;

/**
 * Favourite mark on an item: pops in when the item is collected, hides when it is not.
 */
public class CollectAnimView extends AppCompatImageView {

    public CollectAnimView(Context context) {
        this(context, null);
    }

    public CollectAnimView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public void showCollected() {
        // Already shown: there is no second pop, so repeated calls don't restart the animation.
        if (getVisibility() == VISIBLE) return;
        setVisibility(VISIBLE);
        setScaleX(0.3f);
        setScaleY(0.3f);
        animate().scaleX(1f).scaleY(1f).setDuration(200).start();
    }

    public void showUncollected() {
        // Cancelling a running pop can leave the scale below 1; reset puts it back.
        animate().cancel();
        setVisibility(GONE);
    }

    /** Drops any running animation and returns to the plain uncollected state (for recycling). */
    public void reset() {
        animate().cancel();
        setScaleX(1f);
        setScaleY(1f);
        setVisibility(GONE);
    }
}
