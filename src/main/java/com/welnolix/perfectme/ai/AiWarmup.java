/*
 * Starts the AI feature's setup in one call: it initializes the card manager, starts the
 * function-state load, fetches the style config and refreshes experience states, in that order.
 */
package com.welnolix.perfectme.ai;

import com.welnolix.perfectme.ai.aifunc.AiFuncStateStore;
import com.welnolix.perfectme.ai.aiprofile.AiProfileManager;
import com.welnolix.perfectme.ai.aiprofile.ExperienceManager;
import com.welnolix.perfectme.ai.card.AiProCardManager;

public final class AiWarmup {
    /**
     * Sole instance, since the constructor is private.
     */
    public static final AiWarmup INSTANCE = new AiWarmup();

    private AiWarmup() {
    }

    public static final void warmUpAll() {
        AiProCardManager.INSTANCE.init();
        AiFuncStateStore.INSTANCE.runAsyncLoad();
        AiProfileManager.INSTANCE.fetchStyleConfigAsync();
        ExperienceManager.refreshStates();
    }
}
