/*
 * Turns one project record into the separate streams a processing screen observes: finish time,
 * thumbnail path, state, fail status and a completed flag. Each stream is mapped from
 * taskInfoLiveData and passed through LiveDataTransforms.distinct. setTaskInfo is the only input,
 * and requestCancel and requestRetry turn the current record into repository events. When the
 * completed flag is true, an observer registered forever in the constructor posts ListUpdated with
 * the record's id.
 */
package com.welnolix.perfectme.aiprofile.vm;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.ViewModel;

import com.welnolix.perfectme.bean.Second;
import com.welnolix.perfectme.bean.ai.AiPrj;
import com.welnolix.perfectme.mvvm.data.EventLiveData;
import com.welnolix.perfectme.mvvm.data.NonNullLiveData;
import com.welnolix.perfectme.mvvm.data.LiveDataTransforms;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;

public final class ProcessingActivityVM extends ViewModel {

    private final NonNullLiveData<AiPrj> taskInfoLiveData;
    private final EventLiveData<RepoEvent> eventLiveData;
    private final LiveData<Integer> failStatusLiveData;
    private final LiveData<Integer> stateLiveData;
    private final LiveData<Long> finishTimeLiveData;
    private final LiveData<String> thumbPathLiveData;
    private final LiveData<Boolean> completedLiveData;

    public ProcessingActivityVM() {
        // The initial record keeps taskInfoLiveData from ever holding null; every derived stream
        // starts from its fields until setTaskInfo replaces it.
        AiPrj prj = new AiPrj(
                -1L, -1, -1L, null, null, 0, null, null,
                null, null, null, 0L, 0L, 0, null, 0,
                false, null, 262136, null
        );
        taskInfoLiveData = new NonNullLiveData<>(prj);
        eventLiveData = new EventLiveData<>();
        LiveData<Long> safeInfo = LiveDataTransforms.map(taskInfoLiveData, ProcessingActivityVM::computeFinishTime);
        LiveData<Long> finishSafe = LiveDataTransforms.distinct(safeInfo);
        finishTimeLiveData = finishSafe;
        LiveData<String> thumbSafe = LiveDataTransforms.map(taskInfoLiveData, ProcessingActivityVM::mapThumbPath);
        LiveData<String> thumbNonNull = LiveDataTransforms.distinct(thumbSafe);
        thumbPathLiveData = thumbNonNull;
        LiveData<Integer> stateSafe = LiveDataTransforms.map(taskInfoLiveData, ProcessingActivityVM::mapState);
        LiveData<Integer> stateNonNull = LiveDataTransforms.distinct(stateSafe);
        stateLiveData = stateNonNull;
        LiveData<Integer> failSafe = LiveDataTransforms.map(taskInfoLiveData, ProcessingActivityVM::mapFailStatus);
        LiveData<Integer> failNonNull = LiveDataTransforms.distinct(failSafe);
        failStatusLiveData = failNonNull;
        // Built from the filtered state stream, not the raw record. A state of 10 maps to true;
        // anything else, including null, maps to false.
        LiveData<Boolean> completedSafe = LiveDataTransforms.map(stateNonNull, ProcessingActivityVM::isCompleted);
        LiveData<Boolean> completedNonNull = LiveDataTransforms.distinct(completedSafe);
        completedLiveData = completedNonNull;
        // Acts only on true, and reads the id from whatever record is current when the flag
        // arrives.
        Function1 onCompleted = new Function1() {
            @Override
            public Object invoke(Object o) {
                invoke((Boolean) o);
                return Unit.INSTANCE;
            }

            public final void invoke(Boolean it) {
                Intrinsics.checkNotNullExpressionValue(it, "it");
                if (it) {
                    ProcessingActivityVM.this.getEventLiveData().setValue(new RepoEvent.ListUpdated(((AiPrj) ProcessingActivityVM.getTaskInfoLiveData(ProcessingActivityVM.this).getValue()).getId()));
                }
            }
        };
        // observeForever is not tied to a lifecycle owner, so the completion check runs even while
        // no screen is observing.
        completedLiveData.observeForever(it -> dispatch(onCompleted, it));
    }

    private static final void dispatch(Function1 function1, Object it) {
        Intrinsics.checkNotNullParameter(function1, "$tmp0");
        function1.invoke(it);
    }

    public static final NonNullLiveData getTaskInfoLiveData(ProcessingActivityVM vm) {
        return vm.taskInfoLiveData;
    }

    /**
     * A non-zero fail code wins regardless of type and gives 2. Otherwise type -1 gives 1 and any
     * other type gives 0. For example, fail code 3 with type -1 yields 2.
     */
    private static final Integer mapFailStatus(AiPrj aiPrj) {
        int i;
        if (aiPrj.getFailCode() != 0) {
            i = 2;
        } else if (aiPrj.getPrjType() == -1) {
            i = 1;
        } else {
            i = 0;
        }
        return i;
    }

    private static final Integer mapState(AiPrj aiPrj) {
        return aiPrj.getState();
    }

    private static final Boolean isCompleted(Integer num) {
        return num != null && num == 10;
    }

    /**
     * Adds the start time to the needed time as converted by Second.toMillis_impl.
     */
    private static final Long computeFinishTime(AiPrj aiPrj) {
        return aiPrj.getNeedTimeFrom() + Second.toMillis_impl(aiPrj.getNeedTime_RB1C87k());
    }

    private static final String mapThumbPath(AiPrj aiPrj) {
        return aiPrj.getThumbPath();
    }

    public final EventLiveData<RepoEvent> getEventLiveData() {
        return eventLiveData;
    }

    public final LiveData<Long> getFinishTimeLiveData() {
        return finishTimeLiveData;
    }

    public final LiveData<String> getThumbPathLiveData() {
        return thumbPathLiveData;
    }

    public final LiveData<Integer> getFailStatusLiveData() {
        return failStatusLiveData;
    }

    public final LiveData<Integer> getStateLiveData() {
        return stateLiveData;
    }

    /**
     * Posts Cancel for the current record's id without checking its state.
     */
    public final void requestCancel() {
        AiPrj task = taskInfoLiveData.getValue();
        Intrinsics.checkNotNullExpressionValue(task, "taskInfoLD.value");
        AiPrj prj = task;
        eventLiveData.setValue(new RepoEvent.Cancel(prj.getId()));
    }

    /**
     * Retry is posted only when the current record has a non-zero fail code; otherwise the call
     * does nothing.
     */
    public final void requestRetry() {
        AiPrj task = taskInfoLiveData.getValue();
        Intrinsics.checkNotNullExpressionValue(task, "taskInfoLD.value");
        AiPrj prj = task;
        int failCode = prj.getFailCode();
        if (failCode == 0) {
            return;
        }
        eventLiveData.setValue(new RepoEvent.Retry(prj.getId()));
    }

    /**
     * Uses setValue, so it must run on the main thread; every derived stream recomputes from the
     * new record.
     */
    public final void setTaskInfo(AiPrj aiPrj) {
        Intrinsics.checkNotNullParameter(aiPrj, "taskInfo");
        taskInfoLiveData.setValue(aiPrj);
    }
}
