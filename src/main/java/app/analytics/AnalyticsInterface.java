package app.analytics;

/**
 * The analytics calls a tracker answers (analytics.FirebaseAnalyticsTracker sends them to Firebase).
 */
public interface AnalyticsInterface {
    void logEvent(String eventName, String contentType);

    void setAllowPersonalizedAds(boolean allow);

    void logException(Throwable throwable);

    /**
     * Arguments come in key, event, value order, not event first as in logEvent.
     */
    void logEventWithParam(String paramKey, String eventName, String paramValue);

    void setPersonalizedAds(boolean allow);

    void logScreenEvent(String screenName);

    void logContentEvent(String eventName, String contentType, String key);
}
