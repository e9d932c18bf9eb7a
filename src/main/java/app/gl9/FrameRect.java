package app.gl9;

/**
 * Sizes for one render pass: width and height are the render target, viewWidth and viewHeight
 * the view or source that the result is fitted into.
 */
public class FrameRect {
    public int width;
    public int height;
    public int viewWidth;
    public int viewHeight;

    public FrameRect() {
    }

    /**
     * The render target and the view are the same size.
     */
    public FrameRect(int width, int height) {
        this.width = width;
        this.height = height;
        this.viewWidth = width;
        this.viewHeight = height;
    }

    /**
     * The view size comes first and the target size second, the reverse of the field order.
     */
    public FrameRect(int viewWidth, int viewHeight, int width, int height) {
        this.viewWidth = viewWidth;
        this.viewHeight = viewHeight;
        this.width = width;
        this.height = height;
    }
}
