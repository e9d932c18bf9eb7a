/*
 * Drives picture enhancement jobs through numbered steps on a main-looper Handler. Messages with
 * what 55 carry a SelreRenTask to dispatchTask, which creates the job (0), commits the uploaded
 * file (3), polls its stage (4, 5) and fetches the result (6). At 8 it moves to 10 and hands the
 * saved path to the task's listener. Each server reply is posted back to the handler, and
 * handleServerResponse or handleResultGroup sets the next state. running and errorCode gate
 * scheduling; state 11 marks a cancel in flight and 30 a job ended early.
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
import com.prilaren.serviceapi.bean.response.ServerBean;
import com.prilaren.serviceapi.bean.response.TaskResBean;
import com.prilaren.serviceapi.bean.response.TaskResGroupBean;
import com.prilaren.serviceapi.bean.response.TaskStateBean;
import com.prilaren.serviceapi.bean.response.UploadImgBean;

import api.CloudApi;

import java.io.File;

import analytics.events.EventLogger;
import app.storage.FileCopier;
import app.storage2.AppDirs;
import app.util6.FileUtils;
import app.util6.ThreadUtil;

public class SelreRenManager { // 增强管理类
    /**
     * Used both as the type and, with a leading slash, as the path in createTask.
     */
    private final String taskKey = "selreren";// 任务类型

    /**
     * The enhance directory is emptied on a worker thread while the handler is created right away.
     */
    public SelreRenManager() {
        ThreadUtil.runOnWorker(this::initCache);
        initHandler();
    }

    /**
     * Routes what 55 to dispatchTask; returning false lets Handler.handleMessage run afterwards as
     * well.
     */
    private final Handler.Callback messageCallback = (msg) -> {
        if (msg.what == 55) {
            dispatchTask((SelreRenTask) msg.obj);
        } else {
            msg.getCallback().run();
        }
        return false;
    };

    /**
     * While true, dispatchTask skips every step; resetState and submitTask clear it.
     */
    private boolean suspended;

    //更新状态
    private void onTaskState(SelreRenTask task, TaskStateBean state) {
        // No state leads to 6 to fetch the result, processing to 5, and anything else to 4. Both 5
        // and 4 poll again 500 ms later.
        if (state.isNoneState()) {
            task.state = 6;
        } else if (state.isProcessing()) {
            task.state = 5;
        } else {
            task.state = 4;
        }
        scheduleDelayed(task, 500);
    }

    // 开始任务
    private void dispatchTask(SelreRenTask task) {
        // A stored error, a suspended manager or the end states 10 and 30 stop the chain. running
        // is set before the request, so repeated schedules are ignored until the reply clears it.
        if (task.errorCode != 0 || suspended || task.state == 10 || task.state == 30) {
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
                // State 10 is what isDone checks, and dispatchTask skips it, so onResult fires
                // once per run.
                task.state = 10;
                task.listener.onResult(task.resultUrl);
                return;
        }
    }

    /**
     * Queues the task's current step unless a request is in flight.
     */
    private void scheduleNext(SelreRenTask task) {
        if (task.running) {
            return;
        }
        Message msg = handler.obtainMessage(55);
        msg.obj = task;
        handler.sendMessage(msg);
    }

    private void scheduleDelayed(SelreRenTask task, long delay) {
        if (task.running) {
            return;
        }
        Message msg = handler.obtainMessage(55);
        msg.obj = task;
        handler.sendMessageDelayed(msg, delay);
    }

    /**
     * Replies during a cancel (11) or after the end (30) are dropped. Otherwise the payload type
     * picks the next step. Any other payload, null included, fails with the server's result code.
     */
    private void handleServerResponse(SelreRenTask task, ServerBean bean) {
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
     * Main-looper handler; replies and state changes are posted here.
     */
    private Handler handler;

    public void initHandler() {
        handler = new Handler(Looper.getMainLooper(), messageCallback);
    }

    // 处理失败后重试
    public void retry(SelreRenTask task) {
        handler.removeMessages(55);
        // States 0 to 3 restart from creation, 4 to 6 go back to 3 and commit again, and higher
        // states return to 6. For example, 5 becomes 3 and 8 becomes 6.
        if (task.state <= 6) {
            if (task.state <= 3) {
                task.state = 0;
            } else {
                task.state = 3;
            }
        } else {
            task.state = 6;
        }
        // Clearing errorCode is what lets dispatchTask run the task again.
        task.errorCode = 0;
        task.needsRestart = true;
        task.lastUpdateTime = System.currentTimeMillis();

        EventLogger.logEventPair("save_page", "服务器增强_处理失败_重试");

        scheduleNext(task);
    }

    public void resetState(SelreRenTask task) {
        // A step still queued from the run before (the poll after a cancel) would start a second chain.
        handler.removeMessages(55);
        // Clears the flags a previous run left, including a pending cancel and running, so
        // scheduleNext is not blocked.
        suspended = false;
        task.commitPending = false;
        task.running = false;
        task.state = 0;
        task.errorCode = 0;
        task.lastUpdateTime = System.currentTimeMillis();
        scheduleNext(task);
    }

    // 开始任务
    public void startTask(SelreRenTask task) {
        // Ends a job. 10 and 30 are already over. Without a taskId, the cancel waits in
        // commitPending until onCommitted gets an id. Otherwise queued steps are dropped and the
        // cancel request is sent.
        if (task.state == 10 || task.state == 30) {
            return;
        }

        if (task.taskId == null) {
            task.commitPending = true;
            return;
        }
        handler.removeMessages(55);
        submitTask(task);
    }

    /**
     * Called on a worker from the constructor; this directory also holds the raw download and the
     * saved results.
     */
    public void initCache() {
        FileUtils.clearDirectory(AppDirs.getEnhanceDir().getPath());  // 清缓存
    }


    // 拷贝保存结果文件到目标位置
    private String saveResult(SelreRenTask task, File file) {
        // Copies the downloaded file to the path built from the task's imagePath and returns that
        // path.
        String outImg = buildResultPath(task.imagePath); // 拼装输出路径
        FileCopier fileStore = FileCopier.instance;
        fileStore.copyFile(file.getAbsolutePath(), outImg);
        return outImg;
    }

    /**
     * Stores taskId and moves to 4 to poll. If a cancel was asked for before the id existed,
     * queued steps are dropped and the cancel request is sent now.
     */
    private void onCommitted(SelreRenTask task, CommitTaskBean bean) {
        EventLogger.logEventPair("save_page", "服务器增强_上传成功");
        task.state = 4;
        task.taskId = bean.getTaskId();

        if (!task.commitPending) {
            scheduleNext(task);
            return;
        }

        handler.removeMessages(55);
        submitTask(task);
    }

    /**
     * Only a null or empty path fails. Any other path sets state 8, so the next dispatch delivers
     * it and ends the task.
     */
    private void onResultReady(SelreRenTask task, String result) {
        if (task.state == 11) {
            return;
        }

        if (task.state == 30) {
            return;
        }

        if (TextUtils.isEmpty(result)) {
            handleFailure(task, -1);
            return;
        }
        task.state = 8;
        task.resultUrl = result;
        task.running = false;
    }

    /**
     * A missing file URL fails with -1; otherwise state 3 makes the next step commit it.
     */
    private void onImageUploaded(SelreRenTask task, UploadImgBean bean) {
        String fileUrl = bean.getFileUrl();
        if (fileUrl == null) {
            handleFailure(task, -1);
            return;
        }
        task.state = 3;
        task.fileUrl = fileUrl;
        scheduleNext(task);
    }

    // 询问服务器任务状态
    private void queryTask(SelreRenTask task) {
        CloudApi.querySelreRenStage(task.taskId, (o) -> {
            ServerBean bean = (ServerBean) o;
            handler.post(() -> {
                handleServerResponse(task, bean);
            });
            return null;
        });
    }

    // 提交任务
    private void submitTask(SelreRenTask task) {
        int lastState = task.state;
        // State 11 makes the reply handlers ignore answers for the old step while the cancel is
        // pending; suspended is cleared so the delayed dispatch after the reply can run.
        task.state = 11;
        suspended = false;
        // Sends taskId to CloudApi.cancelSelreRenTask. Success sets 30; otherwise the earlier
        // state returns, and the dispatch one second later resumes from it.
        CloudApi.cancelSelreRenTask(task.taskId, ProManager.isPro(), AiStateChecker.getStoredUserId(), (o) -> {
            ServerBean bean = (ServerBean) o;
            handler.post(() -> {
                boolean isSuccess = bean.isSuc();
                task.state = isSuccess ? 30 : lastState;
                task.listener.onDone(isSuccess);
                task.running = false;

                scheduleDelayed(task, 1 * 1000);
            });
            return null;
        });
    }

    /**
     * Ignored during a cancel or after the end. Code 100 is not stored, so only other codes block
     * dispatchTask until retry or resetState clears them. The listener's onCancel runs on the main
     * thread, and queued steps are dropped.
     */
    private void handleFailure(SelreRenTask task, int code) {
        if (task.state == 30 || task.state == 11) {
            return;
        }

        task.running = false;
        if (code != 100) {
            task.errorCode = code;
        }
        ThreadUtil.runOnMainThread(task.listener::onCancel);
        handler.removeMessages(55);

    }

    /**
     * Reads this taskId's entry from the result group. A non-null URL is downloaded, and the saved
     * path goes through onResultReady before scheduleNext delivers it. A failed reply fails with
     * its own result code; a missing group, entry or URL fails with -1 right away.
     */
    private void handleResultGroup(SelreRenTask task, ServerBean bean) {
        if (task.state == 30 || task.state == 11) {
            return;
        }

        if (!bean.isSuc()) {
            handleFailure(task, bean.getResultCode());
            return;
        }

        TaskResGroupBean groupBean = (TaskResGroupBean) bean.getData();
        if (groupBean != null) {
            TaskResBean resultBean = (TaskResBean) groupBean.getResults().get(task.taskId);
            if (resultBean != null) {
                String url = resultBean.getData();
                if (url != null) {
                    downloadResult(task, url, (it) ->
                            handler.post(() -> {
                                onResultReady(task, (String) it);
                                scheduleNext(task);
                            })
                    );
                    return;
                }
            }
        }

        handleFailure(task, -1);
    }

    // ① 创建任务
    private void createTask(SelreRenTask task) {
        // The request is posted to the handler, so it starts after the current message finishes.
        handler.post(() -> {
            // The image key is sent under the "selreren" type and path; the response drives the
            // next step.
            CloudApi.downloadRawFile(taskKey, "/" + taskKey, task.imageKey, (o) -> {
                ServerBean resp = (ServerBean) o;
                handler.post(() -> {
                    handleServerResponse(task, resp);
                });
                return null;
            });
        });
    }

    /**
     * Ends the job locally with no server call; state 30 makes later dispatches and replies
     * no-ops.
     */
    public void finishTask(SelreRenTask task) {
        handler.removeMessages(55);
        task.running = false;
        task.state = 30;
    }

    // 拼装输出路径
    public String buildResultPath(String path) {
        // Example: path "a" gives "<enhance dir>/a_format_res.png".
        return AppDirs.getEnhanceDir().getPath() + "/" + path + "_format_res.png";
    }

    // ② 提交上传后的图片
    private void uploadImage(SelreRenTask task) {
        // Sends the file URL from state 3 with the pro flag and user id; a CommitTaskBean reply
        // leads to onCommitted. The event is logged after the request is sent, before any reply.
        handler.post(() -> {
            CloudApi.uploadImageByUrl(task.fileUrl, ProManager.isPro(), AiStateChecker.getStoredUserId(), (o) -> {
                ServerBean resp = (ServerBean) o;
                handler.post(() -> {
                    handleServerResponse(task, resp);
                });
                return null;
            });
            EventLogger.logEventPair("save_page", "服务器增强_上传任务");
        });
    }

    // ③ 下载结果增强的图片
    private void downloadResult(SelreRenTask task, String url, Consumer consumer) {
        // Every download writes this same file; onDownloadProgress copies it to the result path
        // and then deletes it.
        File destFile = new File(AppDirs.getEnhanceDir(), "download_res.raw");

        // 对外部url下载文件
        DownloadManager.getInstance().download(url, destFile, new SelreRenDownloadListener(this, consumer, task, destFile));
    }

    public static void onDownloadProgress(SelreRenManager enhanceManager, Consumer consumer, SelreRenTask task, File file, String remoteUrl, long contentLength, long totalBytes, DownloadState2 downloadState) {
        // Null and in-progress states are ignored. FAIL gives the consumer null directly. Any
        // other final state, on the handler, copies the file with saveResult, deletes the download
        // and gives the consumer the copy's path.
        if(downloadState == null || downloadState == DownloadState2.ING) return;
        if(downloadState == DownloadState2.FAIL) {
            consumer.accept(null);
        }else{
            enhanceManager.handler.post(() -> {
                String result = enhanceManager.saveResult(task, file);
                //删除原始文件
                FileUtils.deleteRecursively(file);
                consumer.accept(result);
            });
        }
    }

    // 获取任务结果
    private void fetchTaskResult(SelreRenTask task) {
        // The reply is read by handleResultGroup on the handler.
        CloudApi.querySelreRenResult(task.taskId, (o) -> {
            ServerBean bean = (ServerBean) o;
            handler.post(() -> {
                handleResultGroup(task, bean);
            });
            return null;
        });
    }
}
