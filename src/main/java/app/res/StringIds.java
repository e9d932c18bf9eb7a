package app.res;

import com.welnolix.perfectme.R;

/**
 * Strings read by the feedback screen and the share helper.
 */
public abstract class StringIds {
    /**
     * These are resource ids, not text; the text comes from a Context lookup.
     */
    public static final int copy_tip = R.string.copy_tip;
    public static final int feedback_resolved = R.string.feedback_resolved;
    public static final int feedback_unresolve = R.string.feedback_unresolve;
    public static final int network_error = R.string.network_error;
    public static final int share_txt = R.string.share_txt;
}
