package app.job;

/**
 * Work that a task runs: prepare first, then execute.
 */
public interface Job {
    void prepare();

    /**
     * Runs only after prepare has been called.
     */
    void execute();
}
