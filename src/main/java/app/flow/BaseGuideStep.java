/*
 * Base link of a chain of guide steps: each step either handles the activity and reports finish to
 * its listener, or hands the activity to the next step through proceed.
 */
package app.flow;

import android.app.Activity;

public abstract class BaseGuideStep implements GuideStep {

    private OnFinishListener finishListener;

    private GuideStep nextStep;

    public BaseGuideStep() {
    }

    public BaseGuideStep(OnFinishListener finishListener) {
        this.finishListener = finishListener;
    }

    /**
     * Returns the argument, not this, so a.setNext(b).setNext(c) links a to b to c.
     */
    public BaseGuideStep setNext(BaseGuideStep currentStep) {
        this.nextStep = currentStep;
        return currentStep;
    }
    protected void notifyFinish() {
        if (finishListener != null) {
            finishListener.onFinish();
        }
    }

    public boolean proceed(Activity MainActivity) {
        if (nextStep != null) {
            nextStep.run(MainActivity);
            return true;
        }
        return false;
    }
}
