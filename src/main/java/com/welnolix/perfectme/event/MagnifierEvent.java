package com.welnolix.perfectme.event;

/**
 * EventBus message from the touch views: show (true) or hide (false) the magnifier UI.
 */
public class MagnifierEvent {
    /**
     * Set once at construction; each show or hide is posted as its own event.
     */
    private final boolean showUI;

    public MagnifierEvent(boolean showUI) {
        this.showUI = showUI;
    }

    public boolean isShowUI() {
        return showUI;
    }
}
