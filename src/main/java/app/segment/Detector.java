/*
 * Contract shared by the segmenters: per-frame detection, range processing and readiness checks,
 * all keyed by timestamps.
 */
package app.segment;

import java.util.Set;

public interface Detector {

    void detect(byte[] data, int width, int height, long timeUs);

    void processRange(long startUs, long endUs);

    void fillRange(long startUs, long endUs);

    boolean isDetected(long timeUs);

    /**
     * 根据timeUs是否在timeUsList中的判断是否准备好数据
     */
    boolean checkEnabled(Set<Long> timeUsList);
}
