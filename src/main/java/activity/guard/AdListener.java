package activity.guard;

/**
 * Result callback of {@link ActivityGuard#request}; callers override only the outcomes they use.
 */
public interface AdListener {
    /**
     * Every default is empty, so an outcome a listener does not override is dropped.
     */
    default void onSuccess(String appId, String adId, boolean isSameApp) {
    }

    default void onFailed(String appId, String adId, boolean isSameApp) {
    }

    default void onPreload(String appId, String adId) {
    }
}
