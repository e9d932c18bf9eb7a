package app.ui2;

import com.welnolix.perfectme.view.CoreRecyclerView;

/**
 * {@link CoreRecyclerView.ScrollListener} 的固定返回值实现
 */
public abstract class RecyclerPolicy {

    /**
     * 始终返回 true
     */
    public static boolean allowFling(CoreRecyclerView.ScrollListener host) {
        // The host is ignored.
        return true;
    }

    /**
     * 始终返回 true
     */
    public static boolean allowScroll(CoreRecyclerView.ScrollListener host) {
        // The host is ignored.
        return true;
    }

}
