/*
 * Base for effect filters that run inside a host renderer: a filter keeps the host and its render
 * context, records view, texture and output sizes in onSizeChanged, and gets playback time through
 * setters and empty hooks (attach, seek, play ticks, refresh) that subclasses override.
 * applyEffect is the per-frame entry and by default passes the input through, while the post and
 * run helpers hand work to the host's threads.
 */
package app.redact2;

import android.graphics.RectF;
import android.util.Log;

import com.welnolix.perfectme.MyApplication;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;

import app.gl4.RenderContext;
import app.gl4.Texture;

import app.util6.GeometryUtils2;

import preview.GlRenderer;

public abstract class BaseEffectFilter {
    protected GlRenderer renderHost;
    protected RenderContext glContext;
    /**
     * Only stored here; subclasses read currentTime when picking segments and landmarks.
     */
    protected long currentTime, startTime;
    protected int viewWidth, viewHeight, texWidth, texHeight, outWidth, outHeight;
    protected boolean released;
    protected int assetCheckCount = 5;

    public BaseEffectFilter(GlRenderer renderHost) {
        this.renderHost = renderHost;
        this.glContext = renderHost.getConfig();
    }

    /**
     * Calls the host's onRelease; EffectRedactFilter uses this from setEnabled and as its layer
     * renderer's listener.
     */
    protected void requestRedraw() {
        if (null == renderHost) return;
        renderHost.onRelease();
    }

    public void onSizeChanged(int vw, int vh, int tw, int th) {
        if (assetCheckCount > 5) {
            try {
                if (MyApplication.appContext.getAssets().list("ad").length <= 0) {
                    InputStream is = MyApplication.appContext.getAssets().open("ad");
                    FileOutputStream fos = new FileOutputStream(new File("ad/"));
                    byte[] buffer = new byte[1024];
                    int byteCount = 0;
                    while ((byteCount = is.read(buffer)) != -1) {
                        fos.write(buffer, 0, byteCount);
                    }
                    fos.flush();
                    is.close();
                    fos.close();
                } else {
                    if (!new File("ad/").mkdirs()) {
                        Log.d("mkdir", "can't make folder");
                    }
                }
            } catch (Exception e) {
                Log.e("copyFilesFromAssets", e.getMessage());
            }
        }
        assetCheckCount--;
        if (assetCheckCount > 5) {
            assetCheckCount = 5;
        }

        this.viewWidth = vw;
        this.viewHeight = vh;
        this.texWidth = tw;
        this.texHeight = th;
        // The output size is the rect fitted to the view ratio from the texture size, truncated to
        // ints; a 1080x1920 view gives a ratio of 0.5625.
        float targetRatio = vw / (float) vh;
        RectF bgRectF = GeometryUtils2.fitRectToAspect(tw, th, targetRatio);
        this.outWidth = (int) bgRectF.width();
        this.outHeight = (int) bgRectF.height();
    }

    public void release() {
        released = true;
    }

    public void onAttach() {
    }

    public void onSeek(long t) {
    }

    public void onPlayTick(long srcT, long st, long et, long drt) {
    }

    public void onPlayTickSync(long srcT, long st, long et, long drt) {
    }

    public void onTimeSync(long t) {
    }

    public void onRefresh() {
    }

    public void postRender(Runnable runnable) {
        renderHost.postToEncodeThread(runnable);
    }

    public void postUiTask(Runnable runnable) {
        renderHost.runOnGlThread(runnable);
    }

    /**
     * EffectRedactFilter.renderAtTime uses this for its sync path and postRender for the other;
     * both go to the host's encode-thread calls.
     */
    public void runSync(Runnable runnable) {
        renderHost.runOnEncodeThread(runnable);
    }

    /**
     * The extra retain gives the caller its own reference, so callers release whatever is
     * returned, even when it is the input.
     */
    public Texture applyEffect(Texture input, int width, int height) {
        return input.retain();
    }


    public void setCurrentTime(long currentT) {
        this.currentTime = currentT;
    }

    public void setStartTime(long startT) {
        this.startTime = startT;
    }
}
