/*
 * Named task carrying an untyped payload, a use counter and a last-touch timestamp, which callers
 * update through incrementCount and touch; subclasses supply run. The display name is derived from
 * the name by AdCacheManager.parseKey.
 */
package app.task;

import app.ads2.AdCacheManager;

/**
 * @Des 任务基类
 */
public abstract class BaseTask {
    protected String name;
    protected int count;
    /**
     * Wall-clock milliseconds from the last touch, and 0 until the first touch.
     */
    protected long timestamp;
    protected Object payload;

    public BaseTask(String name) {
        this.name = name;
    }

    public abstract void run();

    public void incrementCount() {
        count += 1;
    }

    public Object getPayload() {
        return payload;
    }

    public String getName() {
        return name;
    }

    public int getCount() {
        return count;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public String getDisplayName() {
        return AdCacheManager.parseKey(name);
    }

    public void touch() {
        timestamp = System.currentTimeMillis();
    }

    public void setPayload(Object payload) {
        this.payload = payload;
    }

}
