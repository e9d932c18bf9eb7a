/*
 * Mutable state for one emoji job, changed by EmojiTaskManager on its handler. state is the step
 * number, running marks a request in flight and a non-zero errorCode stops dispatching, while
 * taskId, fileUrl and resultUrl hold the server's answers.
 */
package app.enhance;

public class EmojiTask {
    public int type;
    public int styleId;
    public String imagePath;
    public String fileUrl;
    public String taskId;

    public String label;

    public boolean running;
    public boolean commitPending;
    public boolean needsRestart = false;

    public int state = 0;
    public int errorCode;
    public long lastRetryTime;
    public long resetTime;


    public String resultUrl;

    public EmojiTask(int type, int styleId, String label, String inputImage) {
        this.type = type;
        this.styleId = styleId;
        this.imagePath = inputImage;
        this.label = label;
    }

    public boolean hasError() {
        return errorCode != 0;
    }

    /**
     * True only for states below 5, so a job that has reached the processing poll reports false.
     */
    public boolean canRetry() {
        return state < 5;
    }
}
