/*
 * Applies a ShapeMaskFilter and then blurs its output with a DualPassFilter. The setters map
 * levels to stage values: rotation as a fraction of a full turn, edge level as a blur sigma.
 */
package filters2;

import adjust.ShapeMaskFilter;
import app.render5.ChainedFilter;
import app.render5.GlFilter;
import app.render5.RenderTarget;

public class ShapeFilterGroup extends ChainedFilter {

    private DualPassFilter edgeStage;
    private ShapeMaskFilter shapeStage;

    public ShapeFilterGroup(RenderTarget target){
        super(target);
        setupStages();
    }

    private void setupStages() {
        edgeStage = new DualPassFilter(target);
        shapeStage = new ShapeMaskFilter();
        GlFilter shapeWrapper = new GlFilter(target, shapeStage);
        addInput(shapeWrapper, "inputImageTexture").
                connectNext(edgeStage, "inputImageTexture").
                createOutput();
    }

    public void setShapeLevel(float level){
        shapeStage.setLevel(level);
    }

    public void setRotation(float level){
        // level is a fraction of a turn: 0.25 becomes π/2 radians and 1 becomes 2π.
        shapeStage.setRotation((float) (level * Math.PI * 2));
    }

    public void setMode(int mode){
        shapeStage.setMode(mode);
    }

    public void setEdgeLevel(float level){
        // Maps level to sigma as (1 + 20 * level) / 3: 0 gives about 0.33, 0.25 gives 2 and 0.5
        // gives about 3.67.
        edgeStage.setStrength((1 + level * 20) / 3);
    }


}
