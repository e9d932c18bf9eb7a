/*
 * Adapts a BlendProgram to the ShaderProgram interface so it can run as a GlFilter with adjustable
 * opacity. Each draw writes the current opacity into the program's opacity uniform and then draws.
 */
package filters2;

import app.gl4.Texture;
import app.render5.GlFilter;
import app.render5.RenderCompat;
import app.render5.RenderTarget;
import app.render5.ShaderProgram;
import java.util.Map;
import app.gl.effect2.BlendProgram;

public class OpacityFilter extends GlFilter {

    private final OpacityStage stage;

    public OpacityFilter(RenderTarget target, BlendProgram filter){
        super(target);
        stage = new OpacityStage(filter);
        setProgram(stage);
    }

    public void setOpacity(float opacity){
        stage.setOpacity(opacity);
    }

    private static class OpacityStage implements ShaderProgram {

        private final BlendProgram filter;
        /**
         * Stays 0 until setOpacity is called.
         */
        private float opacity;

        public OpacityStage(BlendProgram filter){
            this.filter = filter;
        }

        @Override
        public void draw(Map<Integer, Texture> textures, int textureId, int flags) {
            // Setting the uniform on every draw lets stages that share one BlendProgram keep their
            // own opacities, as SkinSmoothFilter's first two stages do.
            filter.setUniform("opacity", "1f", opacity);
            filter.draw();
        }

        @Override
        public boolean isReady() {
            return RenderCompat.isSupported(this);
        }

        @Override
        public int getProgramId() {
            return filter.program;
        }

        /**
         * The BlendProgram is left alone here; it comes from the caller and may be shared by
         * several stages.
         */
        @Override
        public void release() {

        }

        public void setOpacity(float opacity){
            this.opacity = opacity;
        }
    }
}
