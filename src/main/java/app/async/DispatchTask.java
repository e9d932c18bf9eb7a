/*
 * Runnable that pairs one subscriber entry with one event so the subscriber's executor can deliver
 * it. run passes both to EventBus.dispatchEvent, which calls the subscriber's handle method.
 */
package app.async;

import bus.AiPrjStatusKt;

import java.util.Map;

public final class DispatchTask implements Runnable {
    public final Map.Entry entry;
    private final AiPrjStatusKt event;

    public DispatchTask(Map.Entry entry, AiPrjStatusKt event) {
        this.entry = entry;
        this.event = event;
    }

    @Override
    public final void run() {
        EventBus.dispatchEvent(this.entry, this.event);
    }
}
