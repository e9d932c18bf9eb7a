/*
 * Small action types describing a change to a theme list: one carries a single index, one a
 * start-and-end range, and one carries nothing.
 */
package com.welnolix.perfectme.theme.ui;

public abstract class ThemeAction {

    public static class IndexAction extends ThemeAction {
        public IndexAction(int index) {
            this.index = index;
        }
        public int index;
    }

    public static class RangeAction extends ThemeAction {
        public RangeAction(int start, int end) {
            this.start = start;
            this.end = end;
        }
        public int start;
        public int end;
    }

    public static class EmptyAction extends ThemeAction {
        // empty action
    }

}
