/*
 * The video variant of the feature panel: the same layout and flow, but with video feature lists
 * and no top-level scroll animation. It shows a loading title when only one strip exists. It also
 * queues work while a guide is showing and runs that work when the guide closes.
 */
package com.welnolix.perfectme.editplate.plate;

import func.AppEvent;
import func.FuncListProvider;

import android.content.Context;
import android.util.AttributeSet;

import com.welnolix.perfectme.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 方法思路和 ImageCorePlate 差不多，可以重写一些行为，减少代码冗余
 */
public class VideoCorePlate extends ImageCorePlate {

    /**
     * Holds tasks deferred by runAfterAd. Because initViews runs inside the super constructor,
     * this list is not yet assigned during any override called from there.
     */
    private List<Runnable> pendingTasks = new ArrayList<>();

    public VideoCorePlate(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected List<AppEvent> getBodyFuncList() {
        return FuncListProvider.videoBodyList();
    }

    /**
     * 按一级、脸部、身体的顺序返回全部功能
     */
    public List<AppEvent> getData() {
        // Builds a new list on each call, in top-level, face, body order, so callers can change it
        // without touching the providers' lists.
        List<AppEvent> list = new ArrayList<>();
        list.addAll(getLevel1FuncList());
        list.addAll(getFaceFuncList());
        list.addAll(getBodyFuncList());
        return list;
    }

    @Override
    protected List<AppEvent> getFaceFuncList() {
        return FuncListProvider.videoFaceList();
    }

    @Override
    protected List<AppEvent> getLevel1FuncList() {
        return FuncListProvider.videoLevel1List();
    }

    @Override
    protected boolean isAutoScroll() {
        return false;
    }

    @Override
    protected void initViews() {
        super.initViews();
        // With a single strip, its title switches to the loading-model string.
        if (plates.size() == 1) {
            plates.get(0).setTitle(getContext().getString(R.string.loading_model));
        }
    }

    @Override
    protected void onAdClosed() {
        // The parent runs first, so adShown is already false while queued tasks run. A task that
        // calls runAfterAd then runs at once instead of adding to the list being looped over.
        super.onAdClosed();

        for (Runnable run : pendingTasks) {
            run.run();
        }
        pendingTasks.clear();
    }

    public void runAfterAd(Runnable task) {
        // With no guide showing, the task runs immediately on the caller's thread.
        if (!adShown) {
            task.run();
            return;
        }

        pendingTasks.add(task);
    }

}
