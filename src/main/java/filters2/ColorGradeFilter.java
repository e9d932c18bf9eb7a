/*
 * Chains tone, contrast and saturation stages and wires their result into the warmth stage's
 * inputImageTexture2. The unmodified input goes to the warmth stage's inputImageTexture, and the
 * warmth output is the group output. setLevel drives tone and warmth together.
 */
package filters2;

import adjust.ContrastFilter;
import adjust.SaturationFilter;
import adjust.ToneFilter;
import adjust.WarmthFilter;
import app.render5.ChainedFilter;
import app.render5.GlFilter;
import app.render5.RenderTarget;

public class ColorGradeFilter extends ChainedFilter {

    private ToneFilter stageOne;
    private ContrastFilter stageTwo;
    private SaturationFilter stageThree;
    private WarmthFilter stageFour;

    private float level;

    public ColorGradeFilter(RenderTarget target) {
        super(target);
        // The stages must exist before setupChain wraps them in GlFilter objects, so these two
        // calls cannot swap.
        createStages();
        setupChain();
    }

    private void setupChain() {
        GlFilter stageWrapper = new GlFilter(target, stageFour);
        GlFilter stageOneWrapper = new GlFilter(target, stageOne);
        GlFilter stageTwoWrapper = new GlFilter(target, stageTwo);
        GlFilter stageThreeWrapper = new GlFilter(target, stageThree);
        addInput(stageOneWrapper, "inputImageTexture").
                connectNext(stageTwoWrapper, "inputImageTexture").
                connectNext(stageThreeWrapper, "inputImageTexture").
                connectNext(stageWrapper, "inputImageTexture2").
                addInput(stageWrapper, "inputImageTexture").
                createOutput();
    }

    private void createStages() {
        stageOne = new ToneFilter();
        stageTwo = new ContrastFilter();
        stageThree = new SaturationFilter();
        stageFour = new WarmthFilter();
    }

    public void setLevel(float level){
        // Only stageOne and stageFour receive the level; contrast and saturation keep the settings
        // they were created with, and the value is also kept in level.
        this.level = level;
        stageOne.setLevel(level);
        stageFour.setLevel(this.level);
    }
}
