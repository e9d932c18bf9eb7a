/*
 * Logs each of two events through AdsHelper.logAdEvent at most once per instance, using a separate
 * public flag for each.
 */
package ads2;

public class OneTimeEventSender {
    // 首次
    public boolean firstSent;

    public boolean secondSent;

    public void reportFirst(String event) {
        if (firstSent) return;
        AdsHelper.logAdEvent(event);
        firstSent = true;
    }

    public void reportSecond(String event) {
        if (secondSent) return;
        AdsHelper.logAdEvent(event);
        secondSent = true;
    }
}
