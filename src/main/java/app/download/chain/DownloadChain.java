/*
 * Runs a list of DownloadSteps one after another and reports progress to one listener, counted in
 * whole steps. start launches the first step and gives each step a ChainStepListener. Those
 * callbacks land in onStepProgress, which reads the step's own state and then either advances to
 * the next step or reports failure. The chain is itself a DownloadStep, so it fits wherever a step
 * is expected.
 */
package app.download.chain;

import com.welnolix.video.download.DownloadManager;
import com.welnolix.video.download.DownloadState2;

import java.util.List;

public class DownloadChain implements DownloadStep {
    private final List<DownloadStep> steps;
    /**
     * Index of the last step that finished successfully; -1 means none has.
     */
    private int index = -1;

    private DownloadManager.DownloadListener listener;
    private DownloadState2 state = DownloadState2.FAIL;

    public DownloadChain(List<DownloadStep> steps) {
        this.steps = steps;
    }

    /**
     * With three steps, the first success moves index to 0, reports 1 of 3 as ING and starts step
     * 1; the third success moves it to 2, reports 3 of 3 as SUCCESS and starts nothing.
     */
    private void advance() {
        index++;
        state = DownloadState2.ING;
        if (index == steps.size() - 1) {
            state = DownloadState2.SUCCESS;
        }
        if(listener!=null){
            listener.onProgress("", index + 1, steps.size(), state);
        }
        if (index < steps.size() - 1) {
            runStep(steps.get(index + 1));
        }
    }

    private void runStep(DownloadStep step) {
        step.setListener(new ChainStepListener(this, step));
        step.start();
    }

    /**
     * index + 1 is the count of finished steps, so a failure in the first step reports 0 of the
     * total.
     */
    private void notifyFailure() {
        state = DownloadState2.FAIL;
        if(listener!=null){
            listener.onProgress("", index + 1, steps.size(), state);
        }
    }

    @Override
    public DownloadState2 getState() {
        return state;
    }

    @Override
    public void start() {
        // An empty chain succeeds at once and is reported as 1 of 1.
        if(steps.size()==0){
            state = DownloadState2.SUCCESS;
            if(listener!=null){
                listener.onProgress("", 1, 1, state);
            }
            return;
        }
        state = DownloadState2.ING;
        runStep(steps.get(0));
    }

    @Override
    public void setListener(DownloadManager.DownloadListener listener) {
        this.listener = listener;
    }

    /**
     * Ignores the reported values and asks the step for its state; states other than SUCCESS and
     * FAIL leave the chain unchanged.
     */
    public static void onStepProgress(DownloadChain chain, DownloadStep step, String url, long progress, long total, DownloadState2 state) {
        DownloadState2 stepState = step.getState();
        if (stepState == DownloadState2.SUCCESS) {
            chain.advance();
        } else if (stepState == DownloadState2.FAIL) {
            chain.notifyFailure();
        }
    }
}
