/*
 * A task whose run does nothing, so it only carries the shared name, counter, timestamp and
 * payload.
 */
package app.task;

/**
 * @Des 空闲任务
 */
public class IdleTask extends BaseTask {

    public IdleTask(String name) {
        super(name);
    }

    /**
     * 空闲任务不执行操作
     */
    @Override
    public void run() {}

}
