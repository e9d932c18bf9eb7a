package app.res;

import com.welnolix.perfectme.R;

/**
 * The share message, and the view-tag keys under which ClickThrottle keeps the last started
 * activity and its time.
 */
public abstract class Strings {
    public static final int share_message = R.string.share_message;
    /**
     * These two are R.id values, because View.setTag(int, Object) needs an id resource as its key.
     */
    public static final int tagLastStartClass = R.id.tagLastStartClass;
    public static final int tagLastStartTime = R.id.tagLastStartTime;
}
