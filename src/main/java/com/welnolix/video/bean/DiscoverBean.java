/*
 * Holds a time window in microseconds plus an interval value, with an inclusive test for whether a
 * timestamp falls inside the window.
 */
package com.welnolix.video.bean;

public class DiscoverBean {

    private long startTimeUs;
    private long endTimeUs;
    private long interval;


    public long getEndTimeUs() {
        return endTimeUs;
    }

    public long getInterval() {
        return interval;
    }

    public long getStartTimeUs() {
        return startTimeUs;
    }

    /**
     * Both ends count: with start 1000 and end 2000, 1000 and 2000 match but 2001 does not; if
     * start exceeds end, nothing matches.
     */
    public boolean containerTimeUs(long timeUs) {
        return timeUs >= startTimeUs && timeUs <= endTimeUs;
    }


    public void setEndTimeUs(long endTimeUs) {
        this.endTimeUs = endTimeUs;
    }

    public void setInterval(long interval) {
        this.interval = interval;
    }

    public void setStartTimeUs(long startTimeUs) {
        this.startTimeUs = startTimeUs;
    }

}
