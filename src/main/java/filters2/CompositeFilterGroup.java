/*
 * Runs the image through color grading, then the clarity blend group, then the curve stage, with
 * one level setter per stage. Each setter forwards its value unscaled; CurveFilter applies its own
 * 0.2 factor.
 */
package filters2;

import app.render5.ChainedFilter;
import app.render5.RenderTarget;

public class CompositeFilterGroup extends ChainedFilter {

    private ColorGradeFilter firstStage;
    private CurveFilter curveStage;
    private BlendFilterGroup toneStage;

    public CompositeFilterGroup(RenderTarget target) {
        super(target);
        setupStages();
    }

    private void setupStages() {
        firstStage = new ColorGradeFilter(target);
        curveStage = new CurveFilter(target);
        toneStage = new BlendFilterGroup(target);
        // Run order differs from field order: the blend group runs second and curveStage last.
        addInput(firstStage, "inputImageTexture").
                connectNext(toneStage, "inputImageTexture").
                connectNext(curveStage, "inputImageTexture").
                createOutput();
    }

    public void setToneLevel(float level){
        toneStage.setIntensity(level);
    }

    public void setFirstLevel(float level){
        firstStage.setLevel(level);
    }

    public void setCurveLevel(float level){
        curveStage.setCurveStrength(level);
    }
}
