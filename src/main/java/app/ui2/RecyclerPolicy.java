/*
 * Fixed-answer helpers for CoreRecyclerView.ScrollCallback: both ignore the host passed in and
 * return true, permitting both fling and scroll.
 */
package app.ui2;

import com.welnolix.perfectme.view.CoreRecyclerView;

/**
 * {@link CoreRecyclerView.ScrollCallback} 的固定返回值实现
 */
public abstract class RecyclerPolicy {

    /**
     * 始终返回 true
     */
    public static boolean allowFling(CoreRecyclerView.ScrollCallback host) {
        return true;
    }

    /**
     * 始终返回 true
     */
    public static boolean allowScroll(CoreRecyclerView.ScrollCallback host) {
        return true;
    }

}
