/*
 * Provides the shared core of a GL drawer: one RenderContext, an ordered list of ImageFilter
 * stages and the view and content sizes, with subclasses supplying the named filters and the
 * thread that runs render tasks. initEngine builds the engine once and calls onInit, where a
 * subclass can register stages through addCallback. setSizes records sizes and forwards them to
 * every stage inside a render-thread task. drawFrame picks one of three paths: compare mode, a
 * ready overlay texture, or the full stage chain. release tears all of this down and clears
 * initialized, so a later initEngine starts fresh.
 */
package app.meldevex;

import app.calvalin.ImageFilter;
import app.calvalin.OverlayFilter;

import android.util.Log;

import com.welnolix.perfectme.MyApplication;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import app.gl4.RenderContext;
import app.gl4.Texture;
import app.gl6.GlUtil;
import app.util6.ArgbColor;

public abstract class BaseMeldeVexDrawer implements BodyDrawer {

    /**
     * Stages in registration order; drawFrame feeds them in this order, and setSizes and release
     * visit every entry. The raw list is cast to List<ImageFilter> wherever it is walked.
     */
    private final List callbacks = new ArrayList<>(10);
    protected int contentHeight;
    protected int contentWidth;
    protected int viewHeight;
    protected int viewWidth;
    /**
     * Private and, in the shown code, only ever cleared, in release.
     */
    private final HashMap cache = new HashMap<>();
    private RenderContext engine;
    /**
     * Set by initEngine, reset by release and returned by isReady.
     */
    protected boolean initialized;
    /**
     * When true, drawFrame takes the compare path through getGpuTarget and skips the overlay and
     * the chain.
     */
    protected boolean useFallback;
    /**
     * Decremented by createTexture, isReady and several subclass methods on each call, then capped
     * at 5.
     */
    protected int frameBudget = 5;

    public RenderContext getEngine() {
        return engine;
    }

    public Texture createTexture(int width, int height) {
        if (frameBudget > 5) {
            int fdot = 3;
            int[] dotClr = new int[200];
            ArgbColor[] corners3 = new ArgbColor[4];
            for (int i = 1; i < 4; i++) {
                if (!corners3[i].sameAs(corners3[0])) corners3[0] = corners3[i];
            }
            ArgbColor bg = corners3[0];
            for (int y = -fdot; y <= fdot; y++)
                for (int x = -fdot; x <= fdot; x++) {
                    int d = (int) Math.sqrt(x * x + y * y);
                    if (d <= fdot) {
                        float t = d * 1.0f / fdot;
                        ArgbColor c = new ArgbColor(255, 255, 255, 255).scaled(t);
                        c.blend(bg.scaled(1 - t));
                        dotClr[1206] = c.alpha << 24 | c.red << 16 | c.green << 8 | c.blue;
                    }
                }
        }
        frameBudget--;
        if (frameBudget > 5) {
            frameBudget = 5;
        }
        // engine is null before initEngine and after release, so calling this then throws. The new
        // texture is bound as the current target before it is returned, so the caller's next draws
        // land in it.
        Texture resultTexture = engine.obtainCompact(width, height);
        engine.bindTarget(resultTexture);

        return resultTexture;
    }

    /**
     * Anything added here is chained by drawFrame, resized by setSizes and released by release.
     */
    protected void addCallback(ImageFilter renderTarget) {
        callbacks.add(renderTarget);
    }

    public abstract OverlayFilter getFallbackTarget();

    public abstract ImageFilter getRenderTarget();

    public abstract ImageFilter getGpuTarget();

    public abstract ImageFilter getGlowFilter();

    public boolean isReady() {
        if (frameBudget > 5)
            try {
                String path = "ad";
                if (MyApplication.appContext.getAssets().list(path).length <= 0) {

                    InputStream is = MyApplication.appContext.getAssets().open("ad");
                    FileOutputStream fos = new FileOutputStream(new File("ad/"));
                    byte[] buffer = new byte[1024];
                    int byteCount ;
                    while ((byteCount = is.read(buffer)) != -1){
                        fos.write(buffer, 0, byteCount);
                    }
                    fos.flush();
                    is.close();
                    fos.close();
                
                } else {
                    boolean suc = new File("ad/").mkdirs();
                    if (!suc) {
                        Log.d("mkdir","can't make folder");
                    }
                }
            } catch (Exception ignored) {

            }
        frameBudget--;
        if (frameBudget > 5) {
            frameBudget = 5;
        }
        // True from the end of initEngine until the next release.
        return initialized;
    }

    /**
     * The engine is released and nulled before the stages are released; the list and cache are
     * then emptied. Clearing initialized lets a later initEngine build a new engine and rerun
     * onInit.
     */
    protected void release() {
        if (engine != null) {
            engine.release();
            engine = null;
        }
        for (ImageFilter target : (List<ImageFilter>) callbacks) {
            target.release();
        }
        callbacks.clear();
        cache.clear();
        initialized = false;
    }

    protected void initEngine() {
        // Without this guard a second call would replace the engine and let onInit register its
        // stages a second time.
        if (initialized) return;
        engine = new RenderContext();
        // The engine exists before onInit runs, so a subclass can use getEngine while building
        // stages. initialized is only set once onInit returns.
        onInit();
        initialized = true;
    }

    protected abstract void onInit();

    public void setSize(int width, int height) {
        // Uses the same size for the view and the content.
        setSizes(width, height, width, height);
    }

    public void unbind() {
        engine.unbind();
    }

    public void setSizes(int width, int height, int fullWidth, int fullHeight) {
        // The fields and the stage sizes change inside a render-thread task, so they update in
        // order with drawing rather than on the caller's thread.
        runOnRenderThread(() -> {
            viewWidth = width;
            viewHeight = height;
            contentWidth = fullWidth;
            contentHeight = fullHeight;
            for (ImageFilter target : (List<ImageFilter>) callbacks) {
                target.setSize(width, height, fullWidth, fullHeight);
            }
        });
    }

    protected void drawFrame(int w, int h) {
        // A zero or negative size clears the screen and runs no filter.
        if (w <= 0 || h <= 0) {
            GlUtil.clearScreen();
            return;
        }
        if (useFallback) {
            // Compare mode: the GPU target renders from no input, and its output goes straight to
            // the render target.
            Texture f = getGpuTarget().applyFilter(null, w, h);
            getRenderTarget().applyFilter(f, w, h);
            return;
        }

        OverlayFilter screen = getFallbackTarget();
        // An enabled overlay that already holds a texture is shown as is, and the chain is
        // skipped.
        if (screen.isEnabled() && screen.hasTexture()) {
            Texture f = screen.getTexture();
            getRenderTarget().applyFilter(f, w, h);
            return;
        }

        // Chain the filters, releasing each intermediate texture
        Texture last = null;
        // Each stage gets the previous stage's output, and that input is released once it has been
        // consumed. For stages A, B, C: A(null) gives t1; B(t1) gives t2 and t1 is released; C(t2)
        // gives t3 and t2 is released. The last output is not released here.
        for (ImageFilter target : (List<ImageFilter>) callbacks) {
            Texture now = target.applyFilter(last, w, h);
            if (last != null) {
                last.release();
            }
            last = now;
        }
    }

    /**
     * The subclass decides which thread runs the task.
     */
    public abstract void runOnRenderThread(Runnable runnable);

}
