/*
 * Backs a task list screen by holding the current tasks, a select-mode flag and the ids picked
 * while selecting, and it reports taps as one-shot events. The list is replaced whole and every
 * lookup scans it through findTask. onItemClick sends a tap either to selection toggling or to a
 * completed/loading event, depending on select mode. getItemSelectState turns the same state into
 * a per-row code.
 */
package com.welnolix.perfectme.aiprofile.vm;

import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModel;

import com.welnolix.perfectme.bean.ai.AiPrj;
import com.welnolix.perfectme.manager.AiProjectRepository;
import com.welnolix.perfectme.mvvm.data.EventLiveData;
import com.welnolix.perfectme.mvvm.data.NonNullLiveData;

import e.d0.d.l;
import e.m;
import e.y.j;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

@m
public final class RecentTaskActivityVM extends ViewModel {

    /**
     * Never holds null, and rows are looked up here by id, so an id missing from this list counts
     * as unknown everywhere.
     */
    private final NonNullLiveData<List<AiPrj>> taskList = new NonNullLiveData<>(j.c());
    private final EventLiveData<TaskEvent> events = new EventLiveData<>();
    private final NonNullLiveData<Boolean> selectMode = new NonNullLiveData<>(Boolean.valueOf(false));

    /**
     * Stays free of duplicates because toggleSelection adds an id only when it is absent.
     */
    private final List<Long> selectedIds = new ArrayList();

    private final void emitCompleted(long taskId) {
        events.setValue(new TaskEvent.TaskCompleted(taskId));
    }

    private final void emitLoading(long taskId) {
        events.setValue(new TaskEvent.TaskLoading(taskId));
    }

    /**
     * A tap on an id missing from the list emits nothing; state 10 yields TaskCompleted and any
     * other state yields TaskLoading.
     */
    private final void dispatchTaskTap(long taskId) {
        AiPrj aiPrjFindTask = findTask(taskId);
        if (aiPrjFindTask != null) {
            if (aiPrjFindTask.getState() == 10) {
                emitCompleted(aiPrjFindTask.getId());
            } else {
                emitLoading(aiPrjFindTask.getId());
            }
        }
    }

    private final void emitSelectionChanged(long taskId) {
        events.setValue(new TaskEvent.SelectionChanged(taskId));
    }

    /**
     * Adding requires the task to exist and not be loading, but removal skips that check, so a
     * selected id can always be unselected.
     */
    private final void toggleSelection(long taskId) {
        if (!this.selectedIds.contains(Long.valueOf(taskId))) {
            AiPrj aiPrjFindTask = findTask(taskId);
            if (aiPrjFindTask == null || aiPrjFindTask.isLoading()) {
                return;
            }
            this.selectedIds.add(Long.valueOf(taskId));
            emitSelectionChanged(taskId);
            return;
        }
        this.selectedIds.remove(Long.valueOf(taskId));
        emitSelectionChanged(taskId);
    }

    public final void setTaskList(List<AiPrj> list) {
        l.e(list, "list");
        this.taskList.setValue(list);
    }

    public final NonNullLiveData<List<AiPrj>> getTaskList() {
        return this.taskList;
    }

    public final EventLiveData<TaskEvent> getEvents() {
        return this.events;
    }

    public final NonNullLiveData<Boolean> getSelectMode() {
        return this.selectMode;
    }

    /**
     * Linear scan that returns the first task whose id matches, or null when none does.
     */
    public final AiPrj findTask(long taskId) {
        Object next;
        Iterator<AiPrj> it = this.taskList.getValue().iterator();
        while (true) {
            if (!it.hasNext()) {
                next = null;
                break;
            }
            next = it.next();
            if (taskId == ((AiPrj) next).getId()) {
                break;
            }
        }
        return (AiPrj) next;
    }

    public final void refreshTasks() {
        setTaskList(AiProjectRepository.INSTANCE.getProjects());
    }

    /**
     * Returns 0 outside select mode, for unknown ids and for loading tasks, 2 for a selected task
     * and 1 for one that can be selected; e.g. in select mode a non-loading task whose id is in
     * selectedIds gives 2.
     */
    public final int getItemSelectState(long taskId) {
        if (!this.selectMode.getValue().booleanValue()) {
            return 0;
        }
        AiPrj aiPrjFindTask = findTask(taskId);
        if (aiPrjFindTask == null) {
            return 0;
        }
        return aiPrjFindTask.isLoading() ? 0 : this.selectedIds.contains(Long.valueOf(taskId)) ? 2 : 1;
    }

    public final void observeTaskList(LifecycleOwner lifecycleOwner, Observer<List<AiPrj>> observer) {
        l.e(lifecycleOwner, "lo");
        l.e(observer, "observer");
        this.taskList.observe(lifecycleOwner, observer);
    }

    public final void onItemClick(long taskId) {
        if (this.selectMode.getValue().booleanValue()) {
            toggleSelection(taskId);
        } else {
            dispatchTaskTap(taskId);
        }
    }

    /**
     * An empty selection is a no-op; otherwise the ids go to the repository and select mode is
     * switched off.
     */
    public final void deleteSelected() {
        if (this.selectedIds.isEmpty()) {
            return;
        }
        AiProjectRepository.INSTANCE.deleteProjects(this.selectedIds);
        this.selectMode.setValue(false);
    }

    /**
     * The guard keeps a repeated call from setting the flag again while it is already on.
     */
    public final void enterSelectMode() {
        if (this.selectMode.getValue().booleanValue()) {
            return;
        }
        this.selectMode.setValue(true);
    }

    /**
     * The flag drops first, then the ids are cleared, and then SelectionCleared tells observers
     * the selection is empty.
     */
    public final void exitSelectMode() {
        this.selectMode.setValue(false);
        this.selectedIds.clear();
        this.events.setValue(TaskEvent.SelectionCleared.INSTANCE);
    }
}
