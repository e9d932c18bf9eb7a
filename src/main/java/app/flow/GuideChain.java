/*
 * Builds and runs a fixed sequence of guide steps (popup, dialog, pro, completed) ending in an
 * adapter that calls the chain's own finish listener. run starts at the popup step, and each step
 * either finishes or passes control on.
 */
package app.flow;

import android.app.Activity;

public class GuideChain implements GuideStep {

    // Terminal step that reports the end of the chain
    private final BaseGuideStep finishAdapter = new BaseGuideStep() {
        @Override
        public void run(Activity MainActivity) {
            if (finishListener != null) {
                finishListener.onFinish();
            }
        }
    };
    private final BaseGuideStep lastStep;

    private BaseGuideStep currentStep;

    private OnFinishListener finishListener;

    public GuideChain() {
        this(null);
    }
    public GuideChain(OnFinishListener finishListener) {
        DialogGuideStep dialogGuideStepClass = new DialogGuideStep(finishListener);
        CompletedGuideStep completedGuideStepClass = new CompletedGuideStep(finishListener);

        BaseGuideStep popupGuideStepClass = new PopupGuideStep(finishListener);
        ProGuideStep proGuideStepClass = new ProGuideStep(finishListener);

        // Because setNext returns its argument, currentStep ends as the completed step, the tail
        // just before the adapter.
        currentStep = popupGuideStepClass
                .setNext(dialogGuideStepClass)
                .setNext(proGuideStepClass)
                .setNext(completedGuideStepClass);
        this.currentStep.setNext(finishAdapter);
        // lastStep holds the head of the chain, where run starts.
        lastStep = popupGuideStepClass;
        this.finishListener = finishListener;
    }

    public GuideChain append(BaseGuideStep guideStepClass) {
        // The new step becomes the tail and is relinked to finishAdapter, so the adapter stays
        // last.
        currentStep = currentStep.setNext(guideStepClass);
        currentStep.setNext(finishAdapter);
        return this;
    }

    @Override
    public void run(Activity MainActivity) {
        lastStep.run(MainActivity);
    }

    public interface ChainResult {

    }
}
