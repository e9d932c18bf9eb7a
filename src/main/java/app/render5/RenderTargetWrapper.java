/*
 * Abstract base that stores a wrapped RenderTarget for targets built on top of another one.
 */
package app.render5;

public abstract class RenderTargetWrapper implements RenderTarget {
    private final RenderTarget target;

    public RenderTargetWrapper(RenderTarget target) {
        this.target = target;
    }
}
