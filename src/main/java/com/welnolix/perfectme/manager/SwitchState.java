/*
 * Holds one process-wide enabled flag, false until setEnabled is called, in a singleton the holder
 * idiom creates on the first getInstance call.
 */
package com.welnolix.perfectme.manager;

public class SwitchState {
    private boolean enabled;

    private SwitchState() {
    }

    public static SwitchState getInstance() {
        return SwitchStateHolder.instance;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    private static abstract class SwitchStateHolder {
        private static final SwitchState instance = new SwitchState();
    }
}
