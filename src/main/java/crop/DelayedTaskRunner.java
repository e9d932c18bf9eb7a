package crop;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Runs the expression tool's image requests one after another on a worker thread, in the order
 * they were scheduled.
 */
public class DelayedTaskRunner {
    /**
     * One thread, so a job starts only after the previous one ended.
     */
    private final ExecutorService executor = Executors.newSingleThreadExecutor();

    public void schedule(ExpressionRequest request) {
        executor.execute(request::run);
    }
}
