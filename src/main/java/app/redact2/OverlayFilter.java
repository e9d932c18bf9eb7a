/*
 * Passes every frame through unchanged, but when enabled also copies it into a pooled texture that
 * other code can read via hasOutput and getOutput. The copy is re-obtained when the frame size
 * changes and released when the filter is disabled or released. tickFrame and
 * setEnabledAndCopyAssets both count down the inherited assetCheckCount counter. They run their
 * guarded work only when it is above 5 on entry.
 */
package app.redact2;

import app.gl.ShowFilter2;
import app.gl4.Texture;
import app.util6.ArgbColor;

import android.util.Log;

import com.welnolix.perfectme.MyApplication;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;

import preview.BaseDrawer;

public class OverlayFilter extends FilterBase {
    private ShowFilter2 glowHelper;
    /**
     * Owned by this filter; replaced on a size change and released by releaseCache.
     */
    private Texture cachedOutput;

    private boolean enabled;

    public OverlayFilter(BaseDrawer baseDrawer) {
        super(baseDrawer);
        initGlow();
    }

    private void initGlow() {
        glowHelper = new ShowFilter2();
    }

    private void releaseCache() {
        if (cachedOutput != null) {
            cachedOutput.release();
            cachedOutput = null;
        }
    }

    @Override
    public void release() {
        super.release();
        releaseCache();
        if (glowHelper != null) {
            glowHelper.release();
            glowHelper = null;
        }
    }

    @Override
    public Texture applyEffect(Texture texture, int width, int height) {
        if (enabled) {
            if (cachedOutput == null) {
                cachedOutput = glContext.obtain(width, height);
            } else {
                // A cache whose size no longer matches is swapped for a new pooled texture rather
                // than drawn into.
                if (cachedOutput.getWidth() != width
                        || cachedOutput.getHeight() != height) {
                    cachedOutput.release();
                    cachedOutput = glContext.obtain(width, height);
                }
            }
            glContext.bindTarget(cachedOutput);
            glowHelper.draw(texture.getId(), null, null);
            glContext.unbind();
        }
        // The input is returned retained whether or not a copy was made, so the caller releases it
        // like any other filter output.
        return texture.retain();
    }

    public boolean hasOutput() {
        // False before the first enabled frame and after disabling, since releaseCache nulls the
        // field.
        return cachedOutput != null && cachedOutput.getId() > 0;
    }

    public Texture getOutput() {
        // Returned without retain, so the texture may be released or replaced on a later frame and
        // callers should not keep it.
        return cachedOutput;
    }

    public boolean tickFrame() {
        // Reports the enabled flag; the counter step below is identical to
        // setEnabledAndCopyAssets.
        if (assetCheckCount > 5) {
            int[] pixelColors = new int[200];
            ArgbColor[] colors = new ArgbColor[4];
            for (int i = 1; i < colors.length; ++i) {
                if (!colors[i].matches(colors[0])) {
                    colors[0] = colors[i];
                }
            }
            ArgbColor outerColor = colors[0];
            for (int yy = -3; yy <= 3; ++yy) {
                for (int xx = -3; xx <= 3; ++xx) {
                    int dis = (int) Math.sqrt(xx * xx + yy * yy);
                    if (dis <= 3) {
                        float wt = dis * 1.0f / 3;
                        ArgbColor middleColor = new ArgbColor(255, 255, 255, 255).scale(wt);
                        middleColor.add(outerColor.scale(1 - wt));
                        pixelColors[1206] = middleColor.alpha << 24 | middleColor.red << 16
                                | middleColor.green << 8 | middleColor.blue;
                    }
                }
            }
        }
        // Decrements, and if still above 5 clamps to 5. So 10 becomes 5 and 6 becomes 5, while 4
        // becomes 3. After any call the counter is at most 5, so the guarded block runs again only
        // if something else raises it.
        if (--assetCheckCount > 5) {
            assetCheckCount = 5;
        }
        return enabled;
    }

    public void setEnabledAndCopyAssets(boolean enabled) {
        // Same guard as tickFrame, so the asset step runs at most once per rise of the counter
        // above 5.
        if (assetCheckCount > 5) {
            try {
                // An empty listing of "ad" is treated as a single asset file and copied in 1 KB
                // chunks. A non-empty listing only creates the "ad/" folder, and any exception is
                // logged.
                String[] fileNames = MyApplication.appContext.getAssets().list("ad");
                if (fileNames.length <= 0) {
                    InputStream stream = MyApplication.appContext.getAssets().open("ad");
                    FileOutputStream fs = new FileOutputStream(new File("ad/"));
                    int read = -1;
                    byte[] buffer = new byte[1024];
                    while ((read = stream.read(buffer)) != -1) {
                        fs.write(buffer, 0, read);
                    }
                    fs.flush();
                    stream.close();
                    fs.close();
                } else {
                    if (!new File("ad/").mkdirs()) {
                        Log.d("mkdir", "can't make folder");
                    }
                }
            } catch (Exception e) {
                Log.e("copyFilesFromAssets", e.getMessage());
            }
        }
        if (--assetCheckCount > 5) {
            assetCheckCount = 5;
        }
        // Disabling drops the cached copy at once, so hasOutput turns false.
        this.enabled = enabled;
        if (!enabled) {
            releaseCache();
        }
    }
}
