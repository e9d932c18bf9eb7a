/*
 * Base for texture filters that run through a BodyDrawer. It stores the source, output and fitted
 * sizes for subclasses, marks itself released, and forwards tasks to three scheduling methods of
 * the renderer.
 */
package app.calvalin;

import android.graphics.Rect;

import app.meldevex.BodyDrawer;

import app.gl4.Texture;

import app.gl6.GlUtil;

public abstract class ImageFilter {
    protected boolean released;
    protected BodyDrawer renderer;

    protected int counter = 5;
    protected int width, height;
    protected int srcWidth, srcHeight;
    protected int dstWidth, dstHeight;

    public abstract Texture applyFilter(Texture in, int w, int h);

    public ImageFilter(BodyDrawer renderer) {
        this.renderer = renderer;
    }

    public void setSize(int w, int h, int outW, int outH) {
        srcWidth = w;
        srcHeight = h;

        dstWidth = outW;
        dstHeight = outH;
        // The float cast keeps the aspect ratio fractional; for example, 1000 by 500 gives 2.0,
        // where integer division would round 2:3 down to 0.
        Rect rect = GlUtil.aspectFitRect(dstWidth, dstHeight, w / (float) h);
        width = rect.width();
        height = rect.height();
    }

    public void release() {
        released = true;
    }

    /**
     * The three helpers differ only in which renderer scheduling method receives the task.
     */
    public void queueTask(Runnable task){
        renderer.runOnGl(task);
    }
    public void postTask(Runnable task){
        renderer.queueEvent(task);
    }

    public void runTask(Runnable task){
        renderer.postRunnable(task);
    }
}
