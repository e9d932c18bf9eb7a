/*
 * Wrapping target that reports its own width and height instead of the wrapped target's. The
 * values are set at construction and can be changed with setSize. GlFilter reads the size on every
 * draw, so a setSize call affects the next frame drawn.
 */
package app.render5;

public abstract class SizedRenderTarget extends RenderTargetWrapper {
    private int width;
    private int height;

    public SizedRenderTarget(RenderTarget target, int width, int height) {
        super(target);
        this.width = width;
        this.height = height;
    }

    public void setSize(int width, int height) {
        this.width = width;
        this.height = height;
    }

    @Override
    public int getWidth() {
        return width;
    }

    @Override
    public int getHeight() {
        return height;
    }
}
