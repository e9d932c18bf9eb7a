package com.welnolix.perfectme.bean;

/**
 * A category's range of positions in a scrolling list (from inclusive, to exclusive), with the
 * index of its first item that is showing (100 when none is).
 */
public class ScrollBean {
    private int from;
    private int to;
    private int showingIndex;

    /**
     * showingIndex starts at 0, not at 100 (none showing), until setShowingIndex runs.
     */
    public ScrollBean(int from, int to) {
        this.from = from;
        this.to = to;
    }

    /**
     * For example, from 3 and to 7 cover positions 3 to 6, which is four items.
     */
    public int getFrom() {
        return from;
    }

    public int getTo() {
        return to;
    }

    public int getShowingIndex() {
        return showingIndex;
    }

    public void setShowingIndex(int showingIndex) {
        this.showingIndex = showingIndex;
    }
}
