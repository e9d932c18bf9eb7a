/*
 * Runs emoji jobs through numbered steps on a main-looper Handler. Messages with what 66 carry a
 * task to dispatchTask, which picks the server call for the current state: 0 create, 3 commit with
 * the style, 4 or 5 poll, 6 fetch and download the result, and at 8 run the completion Runnable.
 * Each server reply is posted back to the handler before the state changes. The running flag,
 * errorCode and the states 11 (cancel pending) and 30 (ended) gate every dispatch. The listener
 * hears of failures, commits and cancel replies, and gets free card counts with each.
 */
package app.enhance;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;

import androidx.core.util.Consumer;

import com.welnolix.perfectme.data.ProManager;
import com.welnolix.perfectme.helper.AiStateChecker;
import com.welnolix.video.download.DownloadManager;
import com.welnolix.video.download.DownloadState2;
import com.prilaren.serviceapi.bean.response.CommitTaskBean;
import com.prilaren.serviceapi.bean.response.ProCardsStateBean;
import com.prilaren.serviceapi.bean.response.ServerBean;
import com.prilaren.serviceapi.bean.response.TaskResBean;
import com.prilaren.serviceapi.bean.response.TaskResGroupBeanWithProcards;
import com.prilaren.serviceapi.bean.response.TaskStateBean;
import com.prilaren.serviceapi.bean.response.UploadImgBean;

import api.CloudApi;

import java.io.File;

import analytics.events.EventLogger;
import app.storage2.AppDirs;
import app.util6.FileUtils;
import app.util6.ThreadUtil;

/**
 * Runs emoji jobs on a main-thread state machine with the same step numbers as SelreRenManager,
 * and also reports free card counts.
 */
public class EmojiTaskManager {

    /**
     * Main-looper handler; replies are posted here, so task fields change on one thread.
     */
    private Handler handler;
    /**
     * While true, dispatchTask drops every step; retryTask and restartTask clear it.
     */
    private boolean paused;
    /**
     * Set by restartTask and run by finishTask once a checked result file exists in state 8.
     */
    private Runnable completionAction;
    private EmojiTaskListener listener;

    /**
     * Routes what 66 to dispatchTask; returning false lets Handler.handleMessage run afterwards as
     * well.
     */
    private final Handler.Callback messageCallback = (msg) -> {
        if (msg.what == 66) {
            dispatchTask((EmojiTask) msg.obj);
        } else {
            msg.getCallback().run();
        }
        return false;
    };


    public EmojiTaskManager() {
        initCache();
        initHandler();
    }

    public interface EmojiTaskListener {
        void onStateChanged(int error, int freeCards);

        void onCommitted(int freeCards);

        void onFinished(ServerBean bean);

        void onCardsUpdated(int freeCards);
    }

    /**
     * Replies during a cancel (11) or after the end (30) are ignored. Code 100 is reported but not
     * stored, so dispatchTask is not blocked. Any other code is stored and halts the task until
     * retryTask or restartTask clears errorCode.
     */
    private void handleFailure(EmojiTask task, int error) {
        if (task.state == 30) {
            return;
        }

        if (task.state == 11) {
            return;
        }

        task.running = false;

        if (error != 100) {
            task.errorCode = error;
        }

        int code = error;
        // The card count is fetched even with no listener set; freeCards stays -1 when the query
        // fails or returns no data.
        CloudApi.queryCards(AiStateChecker.getStoredUserId(), ProManager.isPro(), (o) -> {
            ServerBean resp = (ServerBean) o;

            handler.post(() -> {
                int freeCards = -1;
                if (resp.isSuc()) {
                    ProCardsStateBean bean = (ProCardsStateBean) resp.getData();
                    if (bean != null) {
                        freeCards = bean.getFree();
                    }
                }

                if (listener != null) {
                    listener.onStateChanged(code, freeCards);
                    // Queued steps are dropped only when a listener is there to hear the failure.
                    handler.removeMessages(66);
                }
            });

            return null;
        });
    }

    /**
     * Replies that arrive while a cancel is pending or after the end are dropped. Otherwise the
     * payload type picks the next step. Any other payload, null included, fails with the server's
     * result code.
     */
    private void handleResponse(EmojiTask task, ServerBean bean) {
        Object data = bean.getData();

        if (task.state == 30 || task.state == 11) {
            return;
        }

        task.running = false;

        if (data instanceof UploadImgBean) {
            onImageUploaded(task, (UploadImgBean) data);
        } else if (data instanceof CommitTaskBean) {
            onCommitted(task, (CommitTaskBean) data);
        } else if (data instanceof TaskStateBean) {
            onTaskState(task, (TaskStateBean) data);
        } else {
            handleFailure(task, bean.getResultCode());
        }
    }

    /**
     * Looks up this task's entry in the result map by taskId and reports the free card count. Only
     * a non-null URL leads to a download; onResultReady then checks the saved path, and
     * scheduleNext runs state 8's finishTask.
     */
    private void handleResultGroup(EmojiTask task, ServerBean bean) {
        if (task.state == 30 || task.state == 11) {
            return;
        }
        if (!bean.isSuc()) {
            handleFailure(task, bean.getResultCode());
            return;
        }

        TaskResGroupBeanWithProcards proBean = (TaskResGroupBeanWithProcards) bean.getData();
        if (proBean != null) {
            TaskResBean resultBean = (TaskResBean) proBean.getResults().get(task.taskId);
            int freeCards = proBean.getProcards().getFree();

            listener.onCardsUpdated(freeCards);

            if (resultBean != null) {
                String url = resultBean.getData();
                if (url != null) {
                    downloadResult(task, url, (it) -> {
                        handler.post(() -> {
                            onResultReady(task, (String) it);
                            scheduleNext(task);
                        });
                    });
                    return;
                }
            }
        }

        // A missing group, entry or URL fails with code -1.
        handler.post(() -> {
            this.handleFailure(task, -1);
        });

    }

    /**
     * Stores the taskId and moves to 4, so the next step polls the stage.
     */
    private void onCommitted(EmojiTask task, CommitTaskBean bean) {
        EventLogger.logEventPair("save_page", "表情_" + task.label + "_上传成功");
        int freeCards = bean.getProcards().getFree();

        task.state = 4;
        task.taskId = bean.getTaskId();
        if (listener != null) {
            listener.onCommitted(freeCards);
        }

        // commitPending is set by resumeTask when the job was ended before a taskId existed; now
        // that one is known, the cancel request goes out instead of polling.
        if (task.commitPending) {
            submitTask(task);
            return;
        }
        scheduleNext(task);
    }

    /**
     * A null path from a failed download, an empty path or a path with no file on disk fails with
     * -1. Any other path sets state 8, so the next dispatch calls finishTask.
     */
    private void onResultReady(EmojiTask task, String result) {
        if (task.state == 11) {
            return;
        }

        if (task.state == 30) {
            return;
        }

        if (TextUtils.isEmpty(result) || !FileUtils.fileExists(result)) {
            handleFailure(task, -1);
            return;
        }
        task.state = 8;
        task.resultUrl = result;
        task.running = false;
    }

    /**
     * No state goes to 6 to fetch the result, processing goes to 5, and anything else to 4. Both 5
     * and 4 poll again, 500 ms later.
     */
    private void onTaskState(EmojiTask task, TaskStateBean state) {
        if (state.isNoneState()) {
            task.state = 6;
        } else if (state.isProcessing()) {
            task.state = 5;
        } else {
            task.state = 4;
        }

        scheduleDelayed(task, 500);
    }

    /**
     * A missing file URL fails with -1; otherwise state 3 makes uploadImage commit it next.
     */
    private void onImageUploaded(EmojiTask task, UploadImgBean bean) {
        String fileUrl = bean.getFileUrl();
        if (fileUrl == null) {
            handleFailure(task, -1);
            return;
        }
        task.state = 3;
        task.fileUrl = fileUrl;
        scheduleNext(task);
    }

    /**
     * The reply reaches handleResponse on the handler, where a TaskStateBean feeds onTaskState.
     */
    private void queryTask(EmojiTask task) {
        CloudApi.queryCydeLinStage(task.taskId, (o) -> {
            ServerBean bean = (ServerBean) o;
            handler.post(() -> {
                handleResponse(task, bean);
            });
            return null;
        });
    }

    // 提交任务
    private void submitTask(EmojiTask task) {
        // Dropping queued steps and holding state 11 make the reply handlers ignore answers that
        // arrive for the old step.
        handler.removeMessages(66);
        int lastState = task.state;
        task.state = 11;

        // Sends taskId to CloudApi.cancelCydeLinTask. Success marks the task 30; otherwise the
        // earlier state returns, e.g. 5 stays 5, and the dispatch one second later resumes
        // polling.
        CloudApi.cancelCydeLinTask(task.taskId, ProManager.isPro(), AiStateChecker.getStoredUserId(), (o) -> {
            ServerBean bean = (ServerBean) o;
            handler.post(() -> {
                if (bean.isSuc()) {
                    task.state = 30; //已完成
                } else {
                    task.state = lastState;
                }
                // running is cleared before scheduleDelayed because that method ignores running
                // tasks.
                listener.onFinished(bean);
                task.running = false;
                scheduleDelayed(task, 1000);
            });
            return null;
        });
    }

    /**
     * Stamps lastRetryTime and runs the Runnable given to restartTask; the task stays in state 8
     * with running still set, so scheduleNext ignores it from then on.
     */
    private void finishTask(EmojiTask task) {
        task.lastRetryTime = System.currentTimeMillis();
        completionAction.run();
    }

    /**
     * The reply is expected to carry an UploadImgBean, which handleResponse turns into state 3
     * with a file URL.
     */
    private void createTask(EmojiTask task) {
        // The image path is uploaded under the "cydelin" type and path.
        CloudApi.downloadRawFile("cydelin", "/cydelin", task.imagePath, (o) -> {
            ServerBean responseBean = (ServerBean) o;
            handler.post(() -> {
                handleResponse(task, responseBean);
            });
            return null;
        });
    }

    /**
     * Ends the job locally with no server call; state 30 makes later dispatches and replies
     * no-ops.
     */
    public void completeTask(EmojiTask task) {
        handler.removeMessages(66);
        task.state = 30;
        task.running = false;

    }

    /**
     * Queues the task's current step unless a request is in flight, which keeps one request chain
     * per task.
     */
    public void scheduleNext(EmojiTask task) {
        if (task.running) {
            return;
        }

        Message msg = handler.obtainMessage(66);
        msg.obj = task;
        handler.sendMessage(msg);
    }

    /**
     * Same as scheduleNext but after delayMillis; used for the 500 ms polling and the one-second
     * pause after a cancel reply.
     */
    public void scheduleDelayed(EmojiTask task, long delayMillis) {
        if (task.running) {
            return;
        }

        Message msg = handler.obtainMessage(66);
        msg.obj = task;
        handler.sendMessageDelayed(msg, delayMillis);
    }

    public void initHandler() {
        handler = new Handler(Looper.getMainLooper(), messageCallback);
    }

    /**
     * Rolls the state back to a step that can be repeated and clears errorCode, so dispatchTask no
     * longer skips the task. For example, 8 goes to 6 and fetches the result again, 5 goes to 4
     * and polls, 3 stays 3, and 1 or 2 fall to 0.
     */
    public void retryTask(EmojiTask task) {
        task.needsRestart = true;
        paused = false;
        if (task.state >= 6) {
            task.state = 6;
        } else if (task.state >= 4) {
            task.state = 4;
        } else if (task.state >= 3) {
            task.state = 3;
        } else {
            task.state = 0;
        }

        task.errorCode = 0;
        task.resetTime = System.currentTimeMillis();

        // Queued steps are removed so the rolled-back step is not also run from an older message.
        handler.removeMessages(66);
        scheduleNext(task);
    }

    public void setListener(EmojiTaskListener listener) {
        this.listener = listener;
    }

    /**
     * Runs the job from state 0 with a new completion Runnable and clears commitPending, so an
     * earlier request to end the job does not carry over into this run.
     */
    public void restartTask(EmojiTask task, Runnable completion) {
        paused = false;
        task.state = 0;
        task.errorCode = 0;
        task.commitPending = false;
        this.completionAction = completion;
        task.resetTime = System.currentTimeMillis();

        handler.removeMessages(66);
        scheduleNext(task);
    }

    /**
     * Ends a job by its state. 10 and 30 are already over. Below 3 nothing is committed, so the
     * job completes locally and onFinished gets null. Without a taskId, the cancel waits in
     * commitPending for onCommitted; otherwise it is sent now.
     */
    public void resumeTask(EmojiTask task) {
        if (task.state == 10 || task.state == 30) {
            return;
        }

        if (task.state < 3) {
            completeTask(task);
            listener.onFinished(null);
            return;
        }

        if (task.taskId == null) {
            task.commitPending = true;
        } else {
            submitTask(task);
        }
    }

    public void initCache() {
        // Empties the expression directory on a worker thread; the downloaded result and the PNG
        // paths built below live there too.
        ThreadUtil.runOnWorker(() -> {
            FileUtils.clearDirectory(AppDirs.getExpressionDir().getPath()); // 清缓存

        });
    }


    /**
     * Example: styleId 7 and color 2 give "<expression dir>/7_2.png".
     */
    public static String buildPngPath(int styleId, int color) {
        return AppDirs.getExpressionDir().getPath() + "/" + styleId + "_" + color + ".png";
    }

    /**
     * Each result download writes to this one fixed file, whose path becomes resultUrl.
     */
    public static String onlineResPath() {
        return AppDirs.getExpressionDir().getPath() + "/online_res.raw";
    }


    /**
     * Sends the uploaded file URL with the pro flag, styleId and user id; a CommitTaskBean reply
     * leads to onCommitted with the new taskId. The event is logged right after the request is
     * sent, before any reply.
     */
    private void uploadImage(EmojiTask task) {
        handler.post(() -> {
            CloudApi.uploadImageWithSize(task.fileUrl, ProManager.isPro(), task.styleId, AiStateChecker.getStoredUserId(),
                    (o) -> {
                        ServerBean resp = (ServerBean) o;
                        handler.post(() -> {
                            handleResponse(task, resp);
                        });
                        return null;
                    });
            EventLogger.logEventPair("save_page", "表情_" + task.label + "_上传任务");
        });
    }

    /**
     * The consumer receives the saved path, or null on failure, by way of onDownloadProgress.
     */
    private void downloadResult(EmojiTask task, String url, Consumer consumer) {
        String savePath = EmojiTaskManager.onlineResPath();
        File destFile = new File(savePath);
        DownloadManager.getInstance().download(url, destFile, new EmojiDownloadListener(this, consumer, savePath));

    }


    /**
     * Null and in-progress states are ignored. FAIL hands null to the consumer directly, on
     * whatever thread reports it. Any other final state posts the save path to the handler.
     */
    public static void onDownloadProgress(EmojiTaskManager emojiTaskManager, Consumer consumer, String savePath, String url, long progress, long id, DownloadState2 state) {
        if (state != null && state != DownloadState2.ING) {
            if(state == DownloadState2.FAIL) consumer.accept(null);
            else {
                emojiTaskManager.handler.post(() -> consumer.accept(savePath));
            }
        }
    }

    private void fetchTaskResult(EmojiTask task) {
        // The reply is read by handleResultGroup on the handler.
        CloudApi.queryCydeLinResult(task.taskId, AiStateChecker.getStoredUserId(), ProManager.isPro(), (o) -> {
            ServerBean bean = (ServerBean) o;
            handler.post(() -> {
                handleResultGroup(task, bean);
            });
            return null;
        });
    }

    /**
     * Skips a task with an error, a paused manager, or a state of 10 or 30. running is set before
     * the request, so repeated schedules are ignored until the reply clears it. A state with no
     * case, such as 11, leaves running set until the cancel reply resets it.
     */
    private void dispatchTask(EmojiTask task) {

        if (task.errorCode != 0 || paused || task.state == 10 || task.state == 30) {
            return;
        }

        task.running = true;
        switch (task.state) {
            case 0:
                createTask(task);
                return;
            case 3:
                uploadImage(task);
                return;
            case 4:
            case 5:
                queryTask(task);
                return;
            case 6:
                fetchTaskResult(task);
                return;
            case 8:
                finishTask(task);
                return;
        }
    }
}
