/*
 * Caches, in a lazily created singleton, whether the "enhance" AI function is enabled, reading
 * AiFuncStateStore once on the first isEnhanceEnabled call.
 */
package com.welnolix.perfectme.manager;

import com.welnolix.perfectme.ai.aifunc.AiFuncStateStore;

public class AiEnhanceSwitch {
    private boolean enhanceEnabled = true;
    private boolean initialized;

    public static AiEnhanceSwitch getInstance() {
        return InstanceHolder.INSTANCE;
    }

    public synchronized boolean isEnhanceEnabled() {
        if (!initialized) {
            // Read only once, so later changes in the store are not seen by this switch.
            enhanceEnabled = AiFuncStateStore.INSTANCE.isFuncEnabled("enhance");
            initialized = true;
        }

        return enhanceEnabled;
    }

    private AiEnhanceSwitch() {
    }

    private static abstract class InstanceHolder {
        private static final AiEnhanceSwitch INSTANCE = new AiEnhanceSwitch();
    }
}
