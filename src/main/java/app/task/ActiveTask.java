/*
 * Runs its payload as a Job, calling prepare and then execute; with no payload it does nothing,
 * and a payload that isn't a Job makes the cast throw ClassCastException.
 */
package app.task;

import app.job.Job;

/**
 * @Des 调用负载的任务
 */
public class ActiveTask extends BaseTask {

    public ActiveTask(String name) {
        super(name);
    }

    @Override
    public void run() {
        if (payload != null) {
            ((Job) payload).prepare();
            ((Job) payload).execute();
        }
    }

}
