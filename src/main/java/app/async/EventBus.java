/*
 * Event bus that keeps, for each event type, a map from subscriber to the executor it runs on.
 * Events posted before drainPending runs are queued. drainPending swaps the queue out and reposts
 * its events. After that, post delivers directly by running a DispatchTask for each subscriber
 * entry on that subscriber's executor. register, the queue swap and subscriber lookup all take the
 * bus lock.
 */
package app.async;

import bus.AiPrjStatusKt;
import bus.BusPoster;
import bus.BusRegistry;
import bus.DelayedTaskRunner;

import java.util.ArrayDeque;
import java.util.HashMap;
import java.util.Map;
import java.util.Queue;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executor;

class EventBus implements BusRegistry, BusPoster {

    private final Executor executor;
    /**
     * The outer map is changed under register's lock; the inner maps are ConcurrentHashMaps.
     */
    private final Map<Class<?>, Map<DelayedTaskRunner<?>, Executor>> subscribers = new HashMap<>();


    /**
     * Stays non-null until drainPending runs; while it is non-null, post queues events instead of
     * delivering them.
     */
    private Queue<AiPrjStatusKt> pendingEvents = new ArrayDeque<>();

    EventBus(Executor executor) {this.executor = executor;}

    @Override
    public synchronized void register(Class<?> eventType, Executor executor, DelayedTaskRunner<?> subscriber) {
        Checks.notNull(eventType);
        Checks.notNull(subscriber);
        Checks.notNull(executor);

        if (!subscribers.containsKey(eventType)) {
            this.subscribers.put(eventType, new ConcurrentHashMap<>());
        }

        // Registering the same subscriber again replaces its executor.
        subscribers.get(eventType).put(subscriber, executor);
    }

    /**
     * The queue is set to null under the lock and reposted outside it, so reposted events find no
     * queue and go straight to delivery. A second call finds null and does nothing.
     */
    void drainPending() {
        Queue<AiPrjStatusKt> pending = null;
        synchronized (this) {
            if (this.pendingEvents != null) {
                pending = this.pendingEvents;
                this.pendingEvents = null;
            }
        }

        if (pending != null) {
            for(AiPrjStatusKt event : pending) {
                this.post(event);
            }
        }
    }

    @Override
    public void post(AiPrjStatusKt event) {
        Checks.notNull(event);

        // Only the queue check holds the lock; delivery runs without it.
        synchronized (this) {
            if (this.pendingEvents != null) {
                this.pendingEvents.add(event);
                return;
            }
        }

        Set<Map.Entry<DelayedTaskRunner<?>, Executor>> subscribers = findSubscribers(event);
        for (Map.Entry<DelayedTaskRunner<?>, Executor> entry : subscribers) {
            entry.getValue().execute(new DispatchTask(entry, event));
        }
    }

    /**
     * Static so DispatchTask can call it. The raw DelayedTaskRunner type lets handle take the
     * event without generic checks.
     */
    public static void dispatchEvent(Map.Entry<DelayedTaskRunner<?>, Executor> entry, AiPrjStatusKt event){
        DelayedTaskRunner taskRunner = entry.getKey();
        taskRunner.handle(event);
    }

    private synchronized Set<Map.Entry<DelayedTaskRunner<?>,Executor>> findSubscribers(AiPrjStatusKt event){
        throw null;
    }

}
