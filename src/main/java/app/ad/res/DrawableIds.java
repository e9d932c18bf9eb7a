package app.ad.res;

import com.welnolix.perfectme.R;

/**
 * Ids of the page dots that the ad screen shows.
 */
public abstract class DrawableIds {
    /**
     * The dot for the current page; the unfocused one marks the others.
     */
    public static final int page_indicator_focused = R.drawable.page_indicator_focused;
    public static final int page_indicator_unfocused = R.drawable.page_indicator_unfocused;
}
