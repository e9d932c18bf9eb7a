package app.enhance;

/**
 * Job state for one picture enhancement, driven by SelreRenManager's numeric states.
 */
public class SelreRenTask { // 增强单个任务
    public final PicTaskListener listener; // 监听器
    public String imagePath;// 路径
    public String imageKey;// 上传的资源

    public boolean running;
    public boolean needsRestart = false;
    public boolean commitPending;

    public int state = 0;
    public int errorCode;
    public long startTime;
    public long lastUpdateTime;

    public String taskId;// 任务id
    public String fileUrl;
    public String resultUrl;

    /**
     * 初始化状态变量
     * @param imagePath 图片路径,用于拼装结果文件名
     * @param imageKey  上传的资源
     * @param listener  监听器
     */
    public SelreRenTask(String imagePath, String imageKey, PicTaskListener listener) {
        this.imagePath = imagePath;
        this.imageKey = imageKey;
        this.listener = listener;
    }

    public boolean hasError() {
        return errorCode != 0;
    }

    public boolean canRetry() {
        // Retry is allowed up to state 4, before processing is reported.
        return state <= 4;
    }

    public interface PicTaskListener { // 监听器
        void onDone(boolean suc); // 完成

        void onCancel(); //终止状态

        void onResult(String result);// 结果
    }

    public boolean isDone() {
        // State 10 means the result was delivered; a finished submit is 30 and does not count as
        // done.
        return state == 10;
    }

}
