/*
 * Holds tasks keyed by name and runs any task that is replaced, cleared or found stale instead of
 * dropping it. put and take lock the whole instance, while clear locks only long enough to swap
 * maps. take hands a task back only when its timestamp is within fifty minutes of now, in either
 * direction; otherwise it runs the task and returns null.
 */
package app.cache3;

import app.task.BaseTask;

import java.util.HashMap;
import java.util.Map;

public class ExpiringCache {
    /**
     * 50 * 60 * 1000 = 3,000,000 ms, which is fifty minutes.
     */
    private final long timeoutMillis = 50 * 60 * 1000;
    private Map<String, BaseTask> entries;

    public ExpiringCache() {
        this.entries = new HashMap<>();
    }

    private boolean isExpired(BaseTask task) {
        if (task == null) {
            return true;
        }
        // Math.abs makes a timestamp fifty minutes in the future count as expired too, not only
        // one in the past.
        return Math.abs(task.getTimestamp() - System.currentTimeMillis()) > timeoutMillis;

    }

    public synchronized void put(BaseTask task) {
        if (task == null) {
            return;
        }
        String key = task.getName();
        // A task with the same name is removed and run before the new one is stored, so each name
        // holds at most one pending task.
        if (entries.containsKey(key)) {
            BaseTask oldValue = entries.remove(key);
            if (oldValue != null) {
                oldValue.run();
            }
        }
        entries.put(key, task);
    }

    /**
     * Only the swap is synchronized; swapping in a fresh map first keeps the run loop off the live map.
     */
    public void clear() {
        Map<String, BaseTask> oldEntries;
        synchronized (this) {
            oldEntries = entries;
            entries = new HashMap<>();
        }

        for (BaseTask task : oldEntries.values()) {
            if (task != null) {
                task.run();
            }
        }
        oldEntries.clear();
    }

    public synchronized BaseTask take(String key) {
        BaseTask task = entries.remove(key);

        if (task == null) {
            return null;
        }
        if (isExpired(task)) {
            task.run();
            return null;
        }
        return task;
    }
}
