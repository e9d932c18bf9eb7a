/*
 * Blurs the whole frame through a BlurPipeline at scale 15 while active is set. When inactive, or
 * after release has cleared the pipeline, it returns the input with one more reference. active
 * starts false, so the filter does nothing until setActive(true) is called.
 */
package app.camera;

import app.gl4.Texture;
import app.teldetec.BlurPipeline;
import preview.GlRenderer;

public class SoftenFilter extends BaseFilter {
    private BlurPipeline softener;
    private boolean active;

    public SoftenFilter(GlRenderer renderHost) {
        super(renderHost);
        initSoftener();
    }

    private void initSoftener() {
        if (softener == null) {
            softener = new BlurPipeline();
            softener.setFramebufferPool(renderHost.getConfig());
            softener.setScale(15f);
        }
    }

    @Override
    public void release() {
        super.release();
        if (softener != null) {
            softener.release();
            softener = null;
        }
    }

    @Override
    public Texture processFrame(Texture input, int width, int height) {
        Texture result;
        if (!active || softener == null) {
            result = input.retain();
        } else {
            result = softener.blur(input, width, height);
        }
        return result;
    }

    public void setActive(boolean active) {
        this.active = active;
    }
}
