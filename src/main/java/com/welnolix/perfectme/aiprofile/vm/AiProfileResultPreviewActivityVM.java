/*
 * Backs a pager that previews one project's results. setPrj publishes a mode, the result list and
 * the start index, then a page event, and the view reports the visible page through
 * setCurrentIndex. Edit, save and share all act on the image at the index last stored in
 * indexLiveData. Edit and save show a loading state, do file work on a background thread and come
 * back to the main thread for the outcome. Every LiveData write goes through ThreadUtil.runOnMain,
 * and each click handler does nothing when ClickUtil.canClick refuses.
 */
package com.welnolix.perfectme.aiprofile.vm;

import android.app.Activity;
import android.util.Size;

import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModel;

import com.welnolix.perfectme.R;
import com.welnolix.perfectme.aiprofile.vm.state.PreviewEvent;
import com.welnolix.perfectme.bean.ai.AiPrj;
import com.welnolix.perfectme.bean.ai.AiResultInfo;
import app.util6.ThreadUtil;
import com.welnolix.perfectme.statistics.StatisticsManager;
import com.welnolix.perfectme.media.saver.ImageSaver;
import com.welnolix.perfectme.util.FileUtil;
import app.util6.ToastUtil;
import com.welnolix.perfectme.util.DelayUtil;
import com.welnolix.photo.model.PhotoMedia;

import common.helper.share.ShareHelper;
import kotlin.Metadata;
import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

import java.util.List;

public final class AiProfileResultPreviewActivityVM extends ViewModel {

    @SuppressWarnings("unused")
    public static final PreviewCompanion companion = new PreviewCompanion(null);

    private final MutableLiveData<List<AiResultInfo>> resultsLiveData = new MutableLiveData<>();
    private final MutableLiveData<Integer> indexLiveData = new MutableLiveData<>();
    private final MutableLiveData<Integer> modeLiveData = new MutableLiveData<>();
    private final MutableLiveData<PreviewEvent> eventLiveData = new MutableLiveData<>();

    /**
     * Set by setPrj; every image lookup reads it and throws if setPrj was never called.
     */
    private AiPrj currentPrj;

    public void dismissLoading() {
        postEvent(PreviewEvent.Close.INSTANCE);
    }

    /**
     * All events share one plain MutableLiveData, so an observer that is inactive between two
     * posts receives only the later one.
     */
    private void postEvent(final PreviewEvent event) {
        ThreadUtil.runOnMain(() -> setEventValue(AiProfileResultPreviewActivityVM.this, event));
    }

    private static void setEventValue(final AiProfileResultPreviewActivityVM vm,
                                      final PreviewEvent event) {
        Intrinsics.checkNotNullParameter(vm, "this$0");
        Intrinsics.checkNotNullParameter(event, "$event");
        vm.eventLiveData.setValue(event);
    }

    private void postResults(final List<AiResultInfo> data) {
        ThreadUtil.runOnMain(() -> setResultsValue(AiProfileResultPreviewActivityVM.this, data));
    }

    private static void setResultsValue(final AiProfileResultPreviewActivityVM vm,
                                        final List<AiResultInfo> data) {
        Intrinsics.checkNotNullParameter(vm, "this$0");
        Intrinsics.checkNotNullParameter(data, "$data");
        vm.resultsLiveData.setValue(data);
    }

    private void postIndex(final int index) {
        ThreadUtil.runOnMain(() -> setIndexValue(AiProfileResultPreviewActivityVM.this, index));
    }

    private static void setIndexValue(final AiProfileResultPreviewActivityVM vm, final int index) {
        Intrinsics.checkNotNullParameter(vm, "this$0");
        vm.indexLiveData.setValue(index);
    }

    private void postMode(final int mode) {
        ThreadUtil.runOnMain(() -> setModeValue(AiProfileResultPreviewActivityVM.this, mode));
    }

    private static void setModeValue(final AiProfileResultPreviewActivityVM vm, final int mode) {
        Intrinsics.checkNotNullParameter(vm, "this$0");
        vm.modeLiveData.setValue(mode);
    }

    /**
     * Type -1 gives mode 1, followed by PageChanged; any other type gives mode 2, followed by
     * PageSelected. Both events carry the start index and the list size. A null result list makes
     * checkNotNull throw after only the mode has been posted.
     */
    public void setPrj(final AiPrj aiPrj, final int index) {
        Intrinsics.checkNotNullParameter(aiPrj, "aiPrj");
        int mode = aiPrj.getPrjType() != -1 ? 2 : 1;
        this.currentPrj = aiPrj;
        postMode(mode);
        List<AiResultInfo> resList = aiPrj.getResList();
        Intrinsics.checkNotNull(resList);
        postResults(resList);
        postIndex(index);
        if (mode == 1) {
            List<AiResultInfo> resList2 = aiPrj.getResList();
            Intrinsics.checkNotNull(resList2);
            int count = resList2.size();
            postEvent(new PreviewEvent.PageChanged(index, count));
        } else {
            List<AiResultInfo> resList3 = aiPrj.getResList();
            Intrinsics.checkNotNull(resList3);
            int count = resList3.size();
            postEvent(new PreviewEvent.PageSelected(index, count));
        }
    }

    public void observeResults(final LifecycleOwner lo,
                               final Observer<List<AiResultInfo>> observer) {
        Intrinsics.checkNotNullParameter(lo, "lo");
        Intrinsics.checkNotNullParameter(observer, "observer");
        resultsLiveData.observe(lo, observer);
    }

    public void observeIndex(final LifecycleOwner lo, final Observer<Integer> observer) {
        Intrinsics.checkNotNullParameter(lo, "lo");
        Intrinsics.checkNotNullParameter(observer, "observer");
        indexLiveData.observe(lo, observer);
    }

    public void observeMode(final LifecycleOwner lo, final Observer<Integer> observer) {
        Intrinsics.checkNotNullParameter(lo, "lo");
        Intrinsics.checkNotNullParameter(observer, "observer");
        modeLiveData.observe(lo, observer);
    }

    public void observeEvents(final LifecycleOwner lo,
                              final Observer<PreviewEvent> observer) {
        Intrinsics.checkNotNullParameter(lo, "lo");
        Intrinsics.checkNotNullParameter(observer, "observer");
        eventLiveData.observe(lo, observer);
    }

    /**
     * Posts the same Close event as dismissLoading.
     */
    public void resetState() {
        postEvent(PreviewEvent.Close.INSTANCE);
    }

    /**
     * The media description needs the image size read from disk, so it is built on a background
     * thread before the editor opens on the main thread.
     */
    public void onEditClick(final Activity activity) {
        Intrinsics.checkNotNullParameter(activity, "activity");
        if (!com.prilaren.utils.ClickUtil.canClick()) return;
        postEvent(new PreviewEvent.LoadingState(true));
        ThreadUtil.runOnBackground(() -> prepareMedia(AiProfileResultPreviewActivityVM.this, activity));
    }

    /**
     * getCurrentImagePath reads this value back, so it must follow the page the pager shows.
     */
    public void setCurrentIndex(final int index) {
        postIndex(index);
    }

    public void onSaveClick() {
        if (!com.prilaren.utils.ClickUtil.canClick()) return;
        postEvent(new PreviewEvent.LoadingState(true));
        ThreadUtil.runOnBackground(() -> checkImageExists(AiProfileResultPreviewActivityVM.this));
    }

    /**
     * Unlike edit and save, share runs on the calling thread with no loading state.
     */
    public void onShareClick(final Activity activity) {
        Intrinsics.checkNotNullParameter(activity, "activity");
        if (!com.prilaren.utils.ClickUtil.canClick()) return;
        String imgPath = getCurrentImagePath();
        new ShareHelper(activity).share(imgPath);
    }

    /**
     * Needs setPrj and at least one index post. A null index makes checkNotNull throw, and an
     * index outside the list makes get throw. prepareMedia and checkImageExists call it from a
     * background thread, where it reads the last value set on the main thread.
     */
    private String getCurrentImagePath() {
        AiPrj aiPrj = currentPrj;
        if (aiPrj == null) {
            Intrinsics.throwUninitializedPropertyAccessException("aiPrj");
        }
        List<AiResultInfo> resList = aiPrj.getResList();
        Intrinsics.checkNotNull(resList);
        Integer index = indexLiveData.getValue();
        Intrinsics.checkNotNull(index);
        return resList.get(index).getImgPath();
    }

    private static void prepareMedia(final AiProfileResultPreviewActivityVM vm,
                                     final Activity activity) {
        Intrinsics.checkNotNullParameter(vm, "this$0");
        Intrinsics.checkNotNullParameter(activity, "$activity");
        PhotoMedia photoMedia = new PhotoMedia();
        String path = vm.getCurrentImagePath();
        Size size = FileUtil.getImageSize(path);
        // mimeType is only the prefix "image/"; path, width and height are the other fields filled
        // before the editor opens it.
        photoMedia.mimeType = "image/";
        photoMedia.path = path;
        photoMedia.width = size.getWidth();
        photoMedia.height = size.getHeight();
        ThreadUtil.runOnMain(() -> launchEditor(vm, activity, photoMedia));
    }

    private static void launchEditor(final AiProfileResultPreviewActivityVM vm,
                                     final Activity activity,
                                     final PhotoMedia photoMedia) {
        Intrinsics.checkNotNullParameter(vm, "this$0");
        Intrinsics.checkNotNullParameter(activity, "$activity");
        Intrinsics.checkNotNullParameter(photoMedia, "$photoMedia");
        // Loading is cleared before the editor opens, so the spinner does not stay up behind it.
        vm.postEvent(new PreviewEvent.LoadingState(false));
        ImageSaver imageSaver = new ImageSaver(activity);
        // The statistics source is set before ImageSaver opens the media.
        StatisticsManager.getInstance().setSource(3, null);
        imageSaver.open(photoMedia);
    }

    /**
     * Copies the current image to the album on the background thread; a non-null result from
     * saveToAlbum counts as success and null as failure.
     */
    private static void checkImageExists(final AiProfileResultPreviewActivityVM vm) {
        Intrinsics.checkNotNullParameter(vm, "this$0");
        boolean exists = FileUtil.saveToAlbum(vm.getCurrentImagePath()) != null;
        ThreadUtil.runOnMain(() -> onImageChecked(vm, exists));
    }

    /**
     * Loading is cleared on both outcomes; success flashes the toolbar and failure shows an error
     * toast.
     */
    private static void onImageChecked(final AiProfileResultPreviewActivityVM vm,
                                       final boolean exists) {
        Intrinsics.checkNotNullParameter(vm, "this$0");
        vm.postEvent(new PreviewEvent.LoadingState(false));
        if (exists) {
            vm.showProgressBriefly();
        } else {
            ToastUtil.show(R.string.error);
        }
    }

    /**
     * Posts ToolbarVisibility(true), then ToolbarVisibility(false) after 500 ms.
     */
    private void showProgressBriefly() {
        postEvent(new PreviewEvent.ToolbarVisibility(true));
        DelayUtil.runDelayed(() -> hideProgress(AiProfileResultPreviewActivityVM.this), 500L);
    }

    private static void hideProgress(final AiProfileResultPreviewActivityVM vm) {
        Intrinsics.checkNotNullParameter(vm, "this$0");
        vm.postEvent(new PreviewEvent.ToolbarVisibility(false));
    }

    @Metadata
    public static final class PreviewCompanion {
        private PreviewCompanion() {
        }

        public PreviewCompanion(DefaultConstructorMarker marker) {
            this();
        }
    }
}
