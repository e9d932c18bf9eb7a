package com.welnolix.perfectme.bean;

import com.welnolix.video.redact.StepStacker;
import com.welnolix.video.redact.step.BasicsRedactStep;

import java.util.ArrayList;
import java.util.List;

/**
 * Serializable copy of a StepStacker (its steps and pointer) for the saved video project.
 */
public class StepStackerBean {
    private List<BasicsRedactStep> stepList = new ArrayList<>();
    /**
     * Stays -1 until a stacker is copied in or a value is set.
     */
    private int listPointer = -1;

    /**
     * Copies the list so later pushes on the live stacker don't change the saved copy.
     */
    public void copyFromStepStacker(StepStacker stepStacker) {
        // A null stacker leaves the list and pointer as they were.
        if (stepStacker == null) {
            return;
        }
        stepList = new ArrayList<>(stepStacker.getStepList());
        listPointer = stepStacker.getListPointer();
    }

    public StepStacker toStepStacker() {
        StepStacker stepStacker = new StepStacker();
        // With a null list, the new stacker keeps the list it was created with.
        if (stepList != null) {
            // Copied again so the restored stacker and this bean never share one list. The steps
            // inside are shared, not copied.
            stepStacker.setStepList(new ArrayList<>(stepList));
        }
        stepStacker.setListPointer(listPointer);
        return stepStacker;
    }

    public List<BasicsRedactStep> getStepList() {
        return stepList;
    }

    public void setStepList(List<BasicsRedactStep> stepList) {
        this.stepList = stepList;
    }

    public int getListPointer() {
        return listPointer;
    }

    public void setListPointer(int listPointer) {
        this.listPointer = listPointer;
    }
}
