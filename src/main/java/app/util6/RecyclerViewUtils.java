package app.util6;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.graphics.Outline;
import android.view.View;
import android.view.ViewOutlineProvider;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

/**
 * View helpers shared by lists and cards: centring an item in a RecyclerView, clipping a view to
 * rounded corners and checking that the view's activity is still alive.
 */
public class RecyclerViewUtils {

    /**
     * Scrolls so that the item at position sits in the middle of the list.
     */
    public static void scrollToCenter(RecyclerView recyclerView, int position) {
        if (recyclerView == null || position < 0) {
            return;
        }
        RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
        // Without a LinearLayoutManager, the item is only scrolled into view, not centred.
        if (!(layoutManager instanceof LinearLayoutManager)) {
            recyclerView.smoothScrollToPosition(position);
            return;
        }
        LinearLayoutManager manager = (LinearLayoutManager) layoutManager;
        View child = manager.findViewByPosition(position);
        boolean horizontal = manager.getOrientation() == RecyclerView.HORIZONTAL;
        int listSize = horizontal ? recyclerView.getWidth() : recyclerView.getHeight();
        if (child == null) {
            // An item not laid out has no bounds to measure. Its start edge is put at the middle,
            // so it lands just past centre.
            manager.scrollToPositionWithOffset(position, listSize / 2);
            return;
        }
        int childCenter = horizontal ? (child.getLeft() + child.getRight()) / 2 : (child.getTop() + child.getBottom()) / 2;
        // E.g. list 1080 wide, child 400..600: centre 500, delta 500 - 540 = -40, a 40 px scroll
        // back.
        int delta = childCenter - listSize / 2;
        if (horizontal) {
            recyclerView.smoothScrollBy(delta, 0);
        } else {
            recyclerView.smoothScrollBy(0, delta);
        }
    }

    public static void setRoundedOutline(View view, int radius) {
        setRoundedOutline(view, (float) radius);
    }

    /**
     * Clips the view to its bounds with corners of the given radius in pixels.
     */
    public static void setRoundedOutline(View view, final float radius) {
        view.setOutlineProvider(new ViewOutlineProvider() {
            @Override
            public void getOutline(View v, Outline outline) {
                // Uses the view's size at the time the outline is asked for, not at setup.
                outline.setRoundRect(0, 0, v.getWidth(), v.getHeight(), radius);
            }
        });
        view.setClipToOutline(true);
    }

    /**
     * True while the activity that hosts the view is neither finishing nor destroyed.
     */
    public static boolean isActivityAlive(View view) {
        Context context = view.getContext();
        // A view's context may be a ContextWrapper around the activity, so it is unwrapped until
        // an Activity shows up.
        while (context instanceof ContextWrapper && !(context instanceof Activity)) {
            context = ((ContextWrapper) context).getBaseContext();
        }
        if (!(context instanceof Activity)) {
            // With no activity found, e.g. the application context, the view counts as alive.
            return true;
        }
        Activity activity = (Activity) context;
        return !activity.isFinishing() && !activity.isDestroyed();
    }
}
