package app.util6;

import android.view.View;

/**
 * View helpers of the edit panels: a panel slides up from the bottom over its background view and
 * slides back down when hidden.
 */
public abstract class ViewUtil {

    private static final long DURATION = 300;

    /** The panel stays out of view until animateShow brings it in. */
    public static void setupPanel(View panel) {
        panel.setVisibility(View.INVISIBLE);
    }

    public static void animateShow(View panel, View bg) {
        // Stops a running slide so two animations don't fight over translationY.
        panel.animate().cancel();
        // Starts one panel height down. A panel not yet laid out has height 0 and just appears.
        panel.setTranslationY(panel.getHeight());
        panel.setVisibility(View.VISIBLE);
        panel.animate().translationY(0f).setDuration(DURATION).start();
        if (bg != null) {
            bg.setVisibility(View.INVISIBLE);
        }
    }

    public static void animateHide(View panel, View bg) {
        panel.animate().cancel();
        panel.animate().translationY(panel.getHeight()).setDuration(DURATION)
                .withEndAction(() -> panel.setVisibility(View.INVISIBLE)).start();
        if (bg != null) {
            bg.setVisibility(View.VISIBLE);
        }
    }

    public static void setRoundedOutline(View view, int radius) {
        RecyclerViewUtils.setRoundedOutline(view, radius);
    }
}
