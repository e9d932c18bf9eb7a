/*
 * Drives the expression screen. A tapped item passes through an AI board check, login, upload
 * consent and a pro or free-use gate before its face crop is rendered, uploaded through
 * EmojiTaskManager, and the returned image is applied to the texture view. uploadState sequences
 * this: 1 while the crop request is queued, 2 while the server works, and 3 while the result is
 * applied. Each callback returns early once the state has moved on, so a cancel drops late
 * results. completedTasks remembers finished items so reselecting them skips the upload, and the
 * free-use count is kept in memory and in preferences.
 */
package com.welnolix.perfectme.activity.gledit;

import app.beauty2.TutorialType;

import kotlin.Unit;

import crop.DelayedTaskRunner;
import crop.ExpressionRequest;

import app.blur.FaceDetector2;
import app.blur.FaceDetectState;

import app.enhance.EmojiTask;
import app.enhance.EmojiTaskManager;

import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;

import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.ButterKnife;

import com.welnolix.perfectme.R;
import com.welnolix.perfectme.activity.pro.ProActivityHelper;
import com.welnolix.perfectme.adapter.expression.ExpressionAdapter;
import com.welnolix.perfectme.ai.board.AiBoardChecker;
import com.welnolix.perfectme.bean.FaceInfoBean;
import com.welnolix.perfectme.bean.expression.ExpressionItemBean;
import com.welnolix.perfectme.bean.expression.FaceCropBean;
import com.welnolix.perfectme.data.EditHistory;
import com.welnolix.perfectme.data.ProManager;
import com.welnolix.perfectme.databinding.ActivityExpressionBinding;
import com.welnolix.perfectme.dialog.AiLoginTipDialog;
import com.welnolix.perfectme.dialog.AigcRemindDialog;
import com.welnolix.perfectme.dialog.ConfirmDialog;
import com.welnolix.perfectme.dialog.FirstUseDialog;
import com.welnolix.perfectme.dialog.LoadingDialog;
import com.welnolix.perfectme.helper.AiStateChecker;
import com.welnolix.perfectme.view.gltouch.GLFaceTouchView;
import com.welnolix.perfectme.view.texture.BaseTextureView;
import com.welnolix.perfectme.vm.ExpressionViewModel;
import com.prilaren.serviceapi.bean.response.ProCardsStateBean;
import com.prilaren.serviceapi.bean.response.ServerBean;

import activity.guard.ActivityGuard;
import activity.guard.AdListener;

import analytics.events.EventLogger;

import api.CloudApi;

import com.welnolix.perfectme.billing.NetworkChecker;
import app.util6.PreferenceStore;
import app.util6.ToastUtil;

import app.util7.ClickThrottle;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class GLExpressionActivity extends GLBasicsFaceActivity {

    // 0: idle, 1: preparing the upload, 2: processing on the server, 3: applying the result
    private int uploadState;
    /**
     * Package-private so that ExpressionTaskListener can call markFailed on it.
     */
    ExpressionViewModel viewModel;
    private ExpressionAdapter expressionAdapter;
    private ActivityExpressionBinding binding;

    /**
     * The task for the latest upload. It is read by the cancel/retry button, the cancel dialog and
     * the listener for its label and style id.
     */
    EmojiTask currentTask;
    
    private ConfirmDialog confirmDialog;

    /**
     * Created at the end of onCreate. Its listener reports failures, counts and server responses
     * back to this activity.
     */
    private EmojiTaskManager taskManager;
    /**
     * Created lazily by startProcessing. awaitTaskResult reuses it for the second request of the
     * same upload.
     */
    private DelayedTaskRunner taskQueue;
    private ExpressionRequest currentRequest;
    /**
     * -1 until a count is known. selectExpression treats any value not above zero as having no
     * free uses.
     */
    private int freeCount = -1;
    /**
     * Keyed by taskKey. Only true values are ever stored, so a missing key means the item has not
     * been processed.
     */
    private final Map<String, Boolean> completedTasks = new HashMap<>();

    private String formatFreeCount(int count) {
        return getString(R.string.free_uses_left, count);
    }

    /**
     * Last gate before an upload. It returns early when the index is already selected or no faces
     * are known, reuses a cached result, and requires a network connection. It then either starts
     * processing or shows a trial/unlock dialog.
     */
    private void selectExpression(int index) {
        if (index == viewModel.selectedIndex.getValue()) return;
        if (binding.txtView.faceList == null) return;

        // startProcessing builds its EmojiTask from the same value, so the cache lookup below
        // matches tasks started there.
        int faceCrop = BaseTextureView.defaultSize;
        ExpressionItemBean item = viewModel.getItem(index);

        // An item already marked by awaitTaskResult is selected directly, with no network, pro or
        // upload step.
        if (isTaskCompleted(faceCrop, item.taskId)) {
            hideLoading();
            viewModel.select(index);
            return;
        }

        if (!NetworkChecker.getInstance().isConnected()) {
            ToastUtil.showRes(R.string.http_exception_network_unavailable);
            return;
        }

        // Pro users, and any item not flagged pro, skip the dialog.
        if (ProManager.isPro() || !item.pro) {
            startProcessing(index);
            return;
        }

        // Message choice: a freeCount of 3 shows the free_uses_left text formatted with 3, while 0
        // or the initial -1 keeps the free-card tip.
        String dialogMessage = getString(R.string.expression_free_card_tip);
        if (freeCount > 0) {
            dialogMessage = formatFreeCount(freeCount);
            EventLogger.logEventPair("save_page", "表情_" + item.innerName + "_点击_试用弹窗");
        } else {
            EventLogger.logEventPair("save_page", "表情_" + item.innerName + "_点击_解锁弹窗");
        }

        new FirstUseDialog(this, getString(R.string.expression), TutorialType.EXPRESSION.getType(), dialogMessage, used -> {
            // Only a confirmed, unthrottled click acts. freeCount is read again here, so a count
            // that changed while the dialog was open decides the branch.
            if (used && ClickThrottle.isClickAllowed()) {
                if (freeCount > 0) {
                    EventLogger.logEventPair("save_page", "表情_" + item.innerName + "_点击_试用弹窗_试用");
                    startProcessing(index);
                } else {
                    EventLogger.logEventPair("save_page", "表情_" + item.innerName + "_点击_解锁弹窗_内购");
                    // The index is parked so that onResume can start processing it once the
                    // purchase page returns and the user is pro.
                    viewModel.setPendingIndex(index);
                    ProActivityHelper.launch(this, 7, null,
                            getUnlockFeatures(),
                            getUnlockTags(),
                            intent -> {
                                /*打点*/
                                String id = "表情_" + item.innerName + "_点击_解锁弹窗";
                                intent.putExtra("enterLogs2", new String[]{id});
                                // funcType 59 (the male category) replaces getFuncType(), which returns
                                // 33 here, when the edited profile is male.
                                if (EditHistory.getInstance().getConfig().isMale()) {
                                    intent.putExtra("funcType", 59);
                                    return;
                                }
                                intent.putExtra("funcType", getFuncType());
                            });
                }
            }
        }).show();
    }

    /**
     * Buckets the gap between the task's lastRetryTime and resetTime. For example, 4999 logs the
     * first bucket, 5000 or 7000 log the middle one, and 10000 logs the last.
     */
    private void logReturnTime(EmojiTask task) {
        long duration = task.lastRetryTime - task.resetTime;
        if (duration < 5000) {
            EventLogger.logEventPair("save_page", "表情_" + task.label + "_返回成功_5s以下");
        } else if (duration < 10000) {
            EventLogger.logEventPair("save_page", "表情_" + task.label + "_返回成功_5_10s");
        } else {
            EventLogger.logEventPair("save_page", "表情_" + task.label + "_返回成功_10s以上");
        }
    }

    /**
     * For example, faceCrop 2 and taskId 15 give the key "2_15".
     */
    private String taskKey(int faceCrop, int taskId) {
        return faceCrop + "_" + taskId;
    }

    /**
     * Third step of an upload. It sets state 3 and queues a second request, built with 1 instead
     * of the 0 used in startProcessing, that reads the PNG path EmojiTaskManager builds for the
     * task. When the request finishes, the result is cached and resetIndex is selected.
     */
    private void awaitTaskResult(int resetIndex) {
        uploadState = 3;

        FaceCropBean faceCropBean = binding.txtView.buildCropBean(currentTask.type);
        currentRequest = new ExpressionRequest(1, faceCropBean);
        currentRequest.setFilePath(EmojiTaskManager.buildPngPath(currentTask.type, currentTask.styleId));

        currentRequest.setCallback(() -> runOnUiThread(() -> {
            // A cancel resets uploadState to 0, so a result arriving afterwards, or after the
            // activity is gone, is ignored.
            if (isFinishing() || isDestroyed() || uploadState != 3) return;

            uploadState = 0;
            hideLoading();
            // Caching here lets selectExpression skip the upload the next time this item is
            // chosen.
            markCompleted(currentTask.type, currentTask.styleId);
            viewModel.select(resetIndex);
        }));

        taskQueue.schedule(currentRequest);
    }

    private void markCompleted(int faceCrop, int taskId) {
        completedTasks.put(taskKey(faceCrop, taskId), true);
    }

    private boolean isTaskCompleted(int faceCrop, int taskId) {
        Boolean done = completedTasks.get(taskKey(faceCrop, taskId));
        // The null check covers keys that were never stored.
        return done != null && done;
    }

    /**
     * Shows the processing overlay with a cancel button and hides the preview. It is also used to
     * restore the overlay when the cancel dialog is declined or a retry starts.
     */
    private void showProgressView() {
        binding.textView3.setVisibility(View.VISIBLE);
        binding.textView4.setVisibility(View.VISIBLE);
        binding.preview.setVisibility(View.INVISIBLE);
        binding.dividerView3.setVisibility(View.VISIBLE);
        binding.dividerView.setVisibility(View.VISIBLE);
        binding.linearLayout3.setVisibility(View.VISIBLE);
        binding.showLoadingView.setVisibility(View.VISIBLE);
        binding.textView4.setText(R.string.cancel);
        binding.textView3.setText(R.string.adjust_processing);
        binding.showLoadingView.start();
    }

    /**
     * Package-private for the listener. The button text becomes retry, and the textView4 handler
     * routes that click to retryTask when uploadState is 2 and the task has an error.
     */
    final void showRetryView() {
        binding.textView4.setVisibility(View.VISIBLE);
        binding.textView3.setVisibility(View.VISIBLE);
        binding.dividerView.setVisibility(View.INVISIBLE);
        binding.showLoadingView.setVisibility(View.INVISIBLE);
        binding.textView4.setText(R.string.retry);
        binding.preview.setVisibility(View.VISIBLE);
        binding.textView3.setText(R.string.photo_return_tip2);
    }

    /**
     * Also dismisses the cancel confirmation, so every path that finishes or aborts an upload
     * closes it.
     */
    private void hideLoading() {
        confirmDialog.dismiss();
        binding.dividerView3.setVisibility(View.INVISIBLE);
        binding.dividerView.setVisibility(View.INVISIBLE);
        binding.linearLayout3.setVisibility(View.INVISIBLE);
    }

    /**
     * A true result returns to the progress view. Any other result confirms the cancel: the task
     * is completed in taskManager and uploadState returns to 0, so pending callbacks find the
     * state changed and return.
     */
    private void initDialog() {
        confirmDialog = new ConfirmDialog(this, null, getString(R.string.adjust_cancel_dialog_title),
                result -> {
                    if ((boolean) result) {
                        showProgressView();
                        return;
                    }
                    EventLogger.logEventPair("save_page", "表情_" + currentTask.label + "_上传任务_取消_确定");
                    hideLoading();
                    taskManager.completeTask(currentTask);
                    uploadState = 0;
                })
                .setConfirmText(getString(R.string.adjust_cancel_dialog_yes))
                .setCancelText(getString(R.string.adjust_cancel_dialog_no))
                .cancelable(false);
    }

    /**
     * Shows a progress dialog and queries the card state for the stored user. A success with data
     * updates and persists the free count. A failure falls back to the stored preference, or 0 if
     * none was stored, without writing it back.
     */
    private void checkProState() {
        showProgressDialog();
        CloudApi.queryCards(AiStateChecker.getStoredUserId(), ProManager.isPro(), o -> {
            ServerBean serverBean = (ServerBean) o;
            runOnUiThread(() -> {
                if (serverBean.isSuc()) {
                    ProCardsStateBean stateBean = (ProCardsStateBean) serverBean.getData();
                    // Null data leaves freeCount unchanged, which is still -1 on the first load.
                    if (stateBean != null) {
                        setFreeCount(stateBean.getFree());
                    }
                } else {
                    freeCount = PreferenceStore.getPrefs().getInt("expression_free_count", 0);
                }

                // dismissDialogs runs only once face detection is ready or has already found faces.
                if (!FaceDetectState.getInstance().isReady() && !FaceDetectState.getInstance().isDetected()) return;
                dismissDialogs();
            });
            return null;
        });
    }

    /**
     * Package-private for the listener. The key written here is the one checkProState reads when
     * the query fails.
     */
    final void setFreeCount(int count) {
        freeCount = count;
        PreferenceStore.edit2().putInt("expression_free_count", freeCount);
    }

    /**
     * After a sign-in, the pro badge and adapter rows are refreshed.
     */
    private void initHelper() {
        AiStateChecker.setSignInCallback(this, () -> {
            refreshUnlockState();
            return null;
        }, null);
    }

    /**
     * Observers are attached before load is called. A selection pushes the item to the texture
     * view, highlights it in the adapter and refreshes pro visibility. The undo and redo buttons
     * follow the view model's flags.
     */
    private void initViewModel() {
        viewModel = new ViewModelProvider(this).get(ExpressionViewModel.class);

        viewModel.expressionItems.observe(this, data -> expressionAdapter.setData(data));

        viewModel.selectedIndex.observe(this, index -> {
            final ExpressionItemBean item = viewModel.getItem(index);
            // setFaceExpression runs on the render thread through postToRenderThread, and the face
            // update is posted after it.
            binding.txtView.postToRenderThread(() -> binding.txtView.setFaceExpression(item));
            binding.txtView.postFaceUpdate();

            expressionAdapter.setSelectedPosition(index);
            updateProVisibility();
        });

        viewModel.undoEnabled.observe(this, enabled -> binding.imageView6.setEnabled(enabled));
        viewModel.redoEnabled.observe(this, enabled -> binding.imageView7.setEnabled(enabled));

        viewModel.load();
    }

    private void initViews() {
        // Taps on adapter rows start the checks in generateExpression.
        expressionAdapter = new ExpressionAdapter(this::generateExpression);
        binding.tagRv.setAdapter(expressionAdapter);
        binding.tagRv.setLayoutManager(new LinearLayoutManager(this, RecyclerView.HORIZONTAL, false));

        binding.imageView6.setOnClickListener(v -> {
            if (ClickThrottle.isClickAllowed()) viewModel.undo();
        });
        binding.imageView7.setOnClickListener(v -> {
            if (ClickThrottle.isClickAllowed()) viewModel.redo();
        });

        faceIcon.setOnClickListener(v -> {
            if (!ClickThrottle.isClickAllowed()) return;
            onFaceSelected(binding.txtView, binding.view);
            faceIcon.setVisibility(View.INVISIBLE);
        });

        // The one button serves as both retry and cancel, depending on uploadState and the task's
        // error and retry flags.
        binding.textView4.setOnClickListener(v -> {
            if (!ClickThrottle.isClickAllowed()) return;
            
            if (uploadState == 2 && currentTask.hasError()) {
                if (!NetworkChecker.getInstance().isConnected()) {
                    ToastUtil.showRes(R.string.http_exception_network_unavailable);
                    return;
                }
                EventLogger.logEventPair("save_page", "表情_" + currentTask.label + "_处理失败_重试");
                showProgressView();
                taskManager.retryTask(currentTask);
                return;
            }

            EventLogger.logEventPair("save_page", "表情_" + currentTask.label + "_上传任务_取消");
            // Cases: state 0 or 1 hides the overlay and resets to 0. State 2 with canRetry hides
            // the buttons and resumes the task. State 3, or state 2 without canRetry, asks for
            // confirmation.
            if (uploadState != 2 || currentTask.canRetry()) {
                if (uploadState != 3) {
                    if (uploadState == 2) {
                        binding.textView4.setVisibility(View.INVISIBLE);
                        binding.textView3.setVisibility(View.INVISIBLE);
                        taskManager.resumeTask(currentTask);
                    } else {
                        hideLoading();
                        uploadState = 0;
                    }
                    return;
                }
            }
            confirmDialog.show();
        });

        // These empty listeners make the overlays clickable, so they take taps that would
        // otherwise reach the views beneath.
        binding.dividerView.setOnClickListener(v -> {
        });
        binding.dividerView3.setOnClickListener(v -> {
        });
    }

    /**
     * The "only.pro" unlock path is shown only for non-pro users while the view model reports
     * pro-only items.
     */
    private void updateProVisibility() {
        updateUnlockPathIf(!ProManager.isPro() && viewModel.hasProOnlyItems(), "only.pro");
    }

    private void openAccountPage() {
        AiStateChecker.signIn(this);
    }

    /**
     * A modal loading dialog covers the AI board check. It is dismissed on either answer, and only
     * a true answer continues to checkAndSelect.
     */
    private void generateExpression(int index) {
        LoadingDialog dialog = new LoadingDialog(this);
        dialog.setCancelable(false);
        dialog.show();

        AiBoardChecker.INSTANCE.check(this, "cydelin", res -> {
            dialog.dismiss();
            if (res) checkAndSelect(index);
            return Unit.INSTANCE;
        });
    }

    /**
     * Click-throttled entry after the board check. It handles the "None" item, login, and the
     * upload notice before reaching selectExpression.
     */
    private void checkAndSelect(int index) {
        if (!ClickThrottle.isClickAllowed()) return;
        final ExpressionItemBean item = viewModel.getItem(index);
        // The "None" item is selected at once, bypassing login, network and upload.
        if (item.innerName.equals("None")) {
            hideLoading();
            viewModel.select(index);
            return;
        }

        EventLogger.logEventPair("save_page", "表情_" + item.innerName + "_点击");

        // Without a login, only the sign-in prompt is shown, and this tap does not continue to
        // selection.
        if (!AiStateChecker.isLoggedIn()) {
            new AiLoginTipDialog(this, 2, (dialog, loggedIn) -> {
                if ((boolean) loggedIn) openAccountPage();
                return Unit.INSTANCE;
            }).show();
            return;
        }

        // The upload notice is shown until the user has agreed to it
        if (!PreferenceStore.getPrefs().getBoolean("aigc_has_agree_upload_remind", false)) {
            new AigcRemindDialog(this, agreed -> {
                if (agreed) selectExpression(index);
            }).show();
        } else {
            selectExpression(index);
        }
    }

    /**
     * First step of an upload. It renders the crop with the texture view's matrix through
     * taskQueue in state 1. When that request finishes, it builds the EmojiTask from the request's
     * image path and hands it to uploadTask.
     */
    private void startProcessing(int index) {
        if (AiStateChecker.isEnabled()) {
            checkProAndRun(() -> startProcessing(index));
            return;
        }

        final ExpressionItemBean item = viewModel.getItem(index);
        int faceCrop = BaseTextureView.defaultSize;

        // uploadState and currentTask are set before the request is scheduled, so the callback's
        // state check sees 1 unless a cancel intervened.
        showProgressView();

        FaceCropBean faceCropBean = binding.txtView.buildCropBean(faceCrop);
        currentRequest = new ExpressionRequest(0, faceCropBean);
        currentRequest.setMatrix(binding.txtView.getCropMatrix(faceCrop));
        currentRequest.setCallback(() -> runOnUiThread(() -> {
            if (isFinishing() || isDestroyed() || uploadState != 1) return;
            // The task is built again here so that it picks up the image path as the request
            // reports it when the callback fires.
            currentTask = new EmojiTask(faceCrop, item.taskId, item.innerName, currentRequest.getImagePath());
            uploadTask(currentTask, index);
        }));

        if (taskQueue == null) taskQueue = new DelayedTaskRunner();

        uploadState = 1;
        currentTask = new EmojiTask(faceCrop, item.taskId, item.innerName, currentRequest.getImagePath());
        taskQueue.schedule(currentRequest);
    }

    /**
     * Second step. It sets state 2 and restarts the task in taskManager. Completion is logged,
     * including timing and retry success, before the state guard, so results that arrive after a
     * cancel are still counted.
     */
    private void uploadTask(EmojiTask task, int resetIndex) {
        uploadState = 2;
        taskManager.restartTask(task, () -> runOnUiThread(() -> {
            EventLogger.logEventPair("save_page", "表情_" + task.label + "_返回成功");
            if (task.needsRestart) {
                EventLogger.logEventPair("save_page", "表情_" + task.label + "_处理失败_重试_成功");
            }
            logReturnTime(task);
            if (isFinishing() || isDestroyed() || uploadState != 2) return;
            awaitTaskResult(resetIndex);
        }));
    }

    /**
     * Shows the login tip when the user is not logged in, and runs the callback directly when
     * AiStateChecker is not enabled. Otherwise it calls prepareUpgrade and requests ActivityGuard
     * with a listener that overrides nothing.
     */
    private void checkProAndRun(Runnable callback) {
        if (!AiStateChecker.isLoggedIn()) {
            new AiLoginTipDialog(this, 2, (dialog, loggedIn) -> {
                if ((boolean) loggedIn) openAccountPage();
                return Unit.INSTANCE;
            }).show();
            return;
        }

        if (!AiStateChecker.isEnabled()) {
            callback.run();
            return;
        }

        prepareUpgrade();
        ActivityGuard.INSTANCE.request(this, new AdListener() {
        });
    }

    /**
     * Package-private for the listener. A null response or a success ends the upload and hides the
     * overlay, and a success with data also updates the free count. A failure keeps uploadState
     * and shows the cancel confirmation.
     */
    final void handleServerBean(ServerBean serverBean) {
        if (serverBean == null) {
            uploadState = 0;
            hideLoading();
            return;
        }

        if (serverBean.isSuc()) {
            ProCardsStateBean stateBean = (ProCardsStateBean) serverBean.getData();
            if (stateBean != null) {
                setFreeCount(stateBean.getFree());
            }
            uploadState = 0;
            hideLoading();
        } else {
            confirmDialog.show();
        }
    }

    @Override
    protected void clickBack() {

    }

    @Override
    public void setupFaceEditor() {

    }

    @Override
    public void onGlViewMissing() {
        // The binding's texture view becomes the GL view, and the face-touch view draws over its
        // surface.
        setGlView(binding.txtView);
        binding.view.setBaseSurface(binding.txtView);
    }

    @Override
    protected void onFirstFocus() {
        super.onFirstFocus();
        showTutorial(TutorialType.EXPRESSION.getType());
        showCollegeEntry(TutorialType.EXPRESSION.getType(), null);
    }

    @Override
    public void refreshUndoRedo(BaseTextureView textureView) {

    }

    @Override
    public void resetFaceEditor() {

    }

    @Override
    public void onPauseCleanup() {

    }

    @Override
    public void prepareUpgrade() {

    }

    /**
     * The view model always gets the face count, including 0. A single face closes the visible
     * face dialog, and more than one is logged.
     */
    @Override
    public void showFaces(List<FaceInfoBean> list) {
        viewModel.setFaceCount(list.size());
        if (list.size() == 1) {
            if (faceDialog.isVisible()) faceDialog.hide();
        } else if (list.size() > 1) {
            EventLogger.logResourceKeyValue("style_multiple", "photoeditor");
        }

        onFacesReceived(list, binding.txtView, binding.view);
    }

    @Override
    public void onSingleFaceSelected(FaceInfoBean faceInfo) {
        resetHintState();
        viewModel.setFaceIndex(faceInfo.getFaceIndex());
        applyFaceLandmark(faceInfo, binding.txtView, binding.view);
    }

    /**
     * Logs each selected style name, then a single summary event only when at least one style
     * exists, before the pro access check.
     */
    @Override
    public void clickDone() {
        List<String> styles = viewModel.getSelectedNames();
        for (String style : styles) {
            EventLogger.logEventPair("save_page", "expression_done_" + style);
        }
        if (!styles.isEmpty()) EventLogger.logEventPair("save_page", "expression_done");
        checkProAccess(binding.txtView, null, null,
                66, null);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        return super.dispatchTouchEvent(ev);
    }

    @Override
    public int getFuncType() {
        return 33;
    }

    /**
     * Re-enables face detection, shows the hint, resets the view transform and sets the touch
     * view's selection to defaultSize, the same value the upload paths use.
     */
    @Override
    public void onFaceSelected(BaseTextureView textureView, GLFaceTouchView glFaceTouchView) {
        FaceDetectState.getInstance().setEnabled(true);
        hintText.setVisibility(View.VISIBLE);
        textureView.resetTransform();
        glFaceTouchView.setSelectIndex(BaseTextureView.defaultSize);
        glFaceTouchView.invalidate();
    }

    @Override
    public void onTouchEnd() {
        // The texture view stays locked between onTouchStart and onTouchEnd.
        binding.txtView.setInputLocked(false);
    }

    @Override
    public void onTouchStart() {
        binding.txtView.setInputLocked(true);
    }

    @Override
    protected void clickUndo() {
    }

    @Override
    protected void clickRedo() {
    }

    /**
     * The adapter null check matters because the sign-in callback from initHelper is registered
     * before initViews creates the adapter.
     */
    @Override
    public void refreshUnlockState() {
        updateProVisibility();
        if (expressionAdapter != null) expressionAdapter.notifyDataSetChanged();
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (viewModel != null) {
            int pendingIndex = viewModel.getPendingIndex();
            // The pending index is cleared on every resume, so a purchase return starts processing
            // at most once, and only if the user is now pro.
            viewModel.setPendingIndex(-1);
            if (pendingIndex >= 0 && ProManager.isPro()) {
                startProcessing(pendingIndex);
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The binding is inflated and detectOptions set before super.onCreate is called.
        binding = ActivityExpressionBinding.inflate(getLayoutInflater());
        setContentView(binding.getRoot());
        ButterKnife.bind(this);
        detectOptions = new com.welnolix.perfectme.face.FaceDetector.DetectOptions(1);

        super.onCreate(savedInstanceState);

        initHelper();
        initDialog();
        // initViews must run before initViewModel, because the view-model observers call
        // expressionAdapter, which initViews creates.
        initViews();
        initViewModel();
        checkProState();

        taskManager = new EmojiTaskManager();
        taskManager.setListener(new ExpressionTaskListener(this));

        EventLogger.logEventPair("save_page", "expression_click");
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The task cache is reset only when no upload is in progress.
        if (uploadState == 0) taskManager.initCache();
    }
}
