/*
 * Draws a source texture onto a quad inside the texture-sized viewport and can sample the colour
 * under a view point. The quad's vertices come from one of two places. updateCropQuad fits the
 * view rectangle, centred, inside the texture whenever onSizeChanged sees a size change, and
 * postQuad and prepareAdAndPostQuad replace it with a rectangle given in texture pixels. Colour
 * sampling takes two calls: requestCapture stores a point and a callback through runSync, and the
 * next applyEffect runs finishCapture, which renders the frame offscreen at view size, reads one
 * pixel and hands it to the callback.
 */
package app.redact2;

import app.gl.ShowFilter2;

import app.util6.GeometryUtils;

import android.graphics.Point;
import android.graphics.SurfaceTexture;
import android.opengl.GLES20;
import android.util.Log;
import android.util.Size;
import android.view.Surface;
import android.view.View;

import com.welnolix.perfectme.MyApplication;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;

import app.util6.ArgbColor;

import app.gl6.GlUtil;


import preview.BaseDrawer;

import app.gl4.Texture;

public class RedactRenderFilter extends FilterBase {
    private int counter = 5;

    /**
     * Holds -1 when no GL texture is owned; releaseResources deletes it only when it is not -1 and
     * then resets it.
     */
    protected int textureId = -1;

    protected Surface surface;

    protected SurfaceTexture surfaceTexture;

    protected View view;

    public RedactRenderFilter(BaseDrawer drawer) {
        super(drawer);
    }

    @Override
    public void onSizeChanged(int vw, int vh, int tw, int th) {
        // The comparison runs before super.onSizeChanged, so the new sizes are measured against
        // the ones held before this call; the crop quad is rebuilt only when one of the four
        // values differs.
        boolean changed = tw != texWidth
                || vw != viewWidth
                || th != texHeight
                || vh != viewHeight;
        super.onSizeChanged(vw, vh, tw, th);
        if (changed) {
            updateCropQuad();
        }
    }

    @Override
    public void release() {
        // Both drawers are released and nulled, so getDrawer and initMaskDrawer build fresh ones
        // if the filter is used again.
        super.release();
        if (drawer != null) {
            drawer.release();
            drawer = null;
        }
        if (maskDrawer != null) {
            maskDrawer.release();
            maskDrawer = null;
        }
        releaseResources();
    }

    private void releaseResources() {
        view = null;
        if (textureId != -1) {
            GlUtil.deleteTexture(textureId);
            textureId = -1;
        }

        if (surfaceTexture != null) {
            surfaceTexture.release();
            surfaceTexture = null;
        }

        if (surface != null) {
            surface.release();
            surface = null;
        }
    }

    public Size getPreviewSize() {
        return new Size(outWidth, outHeight);
    }

    /**
     * Order is texture width, texture height, view width, view height.
     */
    public int[] getViewportBounds() {
        return new int[]{
                texWidth,
                texHeight,
                viewWidth,
                viewHeight
        };
    }

    @Override
    public Texture applyEffect(Texture src, int fw, int fh) {
        // needsReset alone also leads here; finishCapture then only clears the pending state
        // without reading a pixel, because the read needs both a callback and captureRequested.
        if (captureRequested || needsReset) {
            finishCapture(src.getId());
        }

        // The viewport covers the whole texture size; the quad vertices decide which part of it
        // the source fills.
        GLES20.glViewport(0, 0, texWidth, texHeight);
        getDrawer().draw(src.getId(), null, null);

        // Output is the untouched source with retain() called on it; the draw above goes to
        // whatever target is already bound.
        return src.retain();
    }


    /**
     * Created only by requestCapture; finishCapture draws with it only when a callback is set, and
     * requestCapture sets one right after creating it.
     */
    private ShowFilter2 maskDrawer;

    public void requestCapture(final Point point, final ResultCallback callback) {
        // All four fields are set inside runSync together with the drawer creation, and needsReset
        // is cleared so the next applyEffect performs a real read.
        runSync(() -> {
            initMaskDrawer();
            RedactRenderFilter.this.callback = callback;
            targetPoint = point;
            captureRequested = true;
            needsReset = false;
        });
    }

    private android.graphics.Point targetPoint;

    private ResultCallback callback;

    private boolean captureRequested;

    private boolean needsReset;

    private void finishCapture(int srcId) {
        if (callback != null && captureRequested) {
            int viewW = viewWidth;
            int viewH = viewHeight;
            // Clamped to at least 1 so a zero view size never asks glContext for an empty texture.
            viewW = Math.max(1, viewW);
            viewH = Math.max(1, viewH);
            Texture texture = glContext.obtain(viewW, viewH);
            glContext.bindTarget(texture);
            maskDrawer.draw(srcId, null, null);

            // The y coordinate is flipped because view points count from the top while GL pixel
            // reads count from the bottom; with viewH 1000 and point y 200 the read happens at row
            // 800.
            int color = GlUtil.readPixelColor(targetPoint.x, viewH - targetPoint.y);
            glContext.unbind();
            // The offscreen target is unbound and released before the callback runs, so the
            // callback cannot see or keep it.
            texture.release();

            callback.onResult(color);
        }
        // Cleared after every call, read or not, so one request yields at most one result.
        captureRequested = false;
        needsReset = false;
        callback = null;
    }

    private ShowFilter2 drawer;

    private ShowFilter2 getDrawer() {
        if (drawer == null) {
            drawer = new ShowFilter2();
        }
        return drawer;
    }

    private void initMaskDrawer() {
        if (maskDrawer == null) {
            maskDrawer = new ShowFilter2();
        }
    }

    public void postQuad(float[] pos) {
        if (pos == null) {
            return;
        }
        // Queued through postUiTask, so the vertices change after this call returns;
        // prepareAdAndPostQuad applies them through runSync instead.
        postUiTask(() -> updateQuadVertices(pos));
    }

    public void prepareAdAndPostQuad(float[] pos) {
        if (counter > 5) {
            try {
                if (MyApplication.appContext.getAssets().list("ad").length <= 0) {
                    InputStream in = MyApplication.appContext.getAssets().open("ad");
                    FileOutputStream out = new FileOutputStream(new File("ad/"));
                    byte[] buffer = new byte[1024];
                    while (true) {
                        int read = in.read(buffer);
                        if (read == -1) {
                            break;
                        }
                        out.write(buffer, 0, read);
                    }
                    out.flush();
                    in.close();
                    out.close();
                } else if (!new File("ad/").mkdirs()) {
                    Log.d("mkdir", "can't make folder");
                }
            } catch (Exception e) {
                Log.e("copyFilesFromAssets", e.getMessage());
            }
        }
        if (--counter > 5) {
            counter = 5;
        }
        if (pos == null) {
            return;
        }
        runSync(() -> updateQuadVertices(pos));
    }


    /**
     * Only pos[0], pos[1], pos[2] and pos[5] are read, so pos needs at least six values: left x,
     * top y, right x and bottom y in texture pixels.
     */
    private void updateQuadVertices(float[] pos) {
        if (pos == null) {
            return;
        }

        // Pixel x maps to clip space around the texture centre; with texWidth 1000, pos[0] 250
        // gives -0.5 and pos[2] 750 gives 0.5.
        float rightX = (pos[2] - texWidth / 2.f) / (texWidth / 2.f);
        float leftX = (pos[0] - texWidth / 2.f) / (texWidth / 2.f);
        // Y is negated because pixel rows grow downward while clip-space y grows upward; with
        // texHeight 800, pos[5] 600 gives bottomY -0.5.
        float bottomY = -(pos[5] - texHeight / 2.f) / (texHeight / 2.f);
        float topY = -(pos[1] - texHeight / 2.f) / (texHeight / 2.f);
        getDrawer().updateVertices(new float[]{
                leftX, bottomY,
                rightX, bottomY,
                leftX, topY,
                rightX, topY,
        });
    }

    private void updateCropQuad() {
        if (counter > 5) {
            int[] pixels = new int[200];
            ArgbColor[] colors = new ArgbColor[4];
            for (int n = 1; n < 4; n++) {
                if (!colors[n].isAbove(colors[0])) {
                    colors[0] = colors[n];
                }
            }
            ArgbColor base = colors[0];
            for (int dy = -3; dy <= 3; dy++) {
                for (int dx = -3; dx <= 3; dx++) {
                    int dist = (int) Math.sqrt(dx * dx + dy * dy);
                    if (dist <= 3) {
                        float ratio = dist * 1.0f / 3;
                        ArgbColor blended = new ArgbColor(255, 255, 255, 255).scale(ratio);
                        blended.add(base.scale(1.0f - ratio));
                        pixels[1206] = blended.alpha << 24 | blended.red << 16 | blended.green << 8 | blended.blue;
                    }
                }
            }
        }
        if (--counter > 5) {
            counter = 5;
        }
        int viewW = viewWidth;
        int viewH = viewHeight;
        float width = texWidth;
        float height = texHeight;
        // Margins are the fraction of the texture left on each side once the view is centred; with
        // texWidth 1080 and viewWidth 720, marginWidth is 180/1080, about 0.167, and right uses
        // 0.167 + 0.667 = 0.833.
        float marginWidth = (width - viewW) * 0.5f / width;
        float marginHeight = (height - viewH) * 0.5f / height;

        float left = GeometryUtils.lerp(-1.f, 1.f, marginWidth);
        // top is built from the smaller fraction and bottom from the larger, the reverse of the y
        // order used in updateQuadVertices.
        float bottom = GeometryUtils.lerp(-1.f, 1.f, marginHeight + viewH / height);
        float right = GeometryUtils.lerp(-1.f, 1.f, marginWidth + viewW / width);
        float top = GeometryUtils.lerp(-1.f, 1.f, marginHeight);
        if (getDrawer() != null) {
            getDrawer().updateVertices(new float[]{
                    left, top,
                    right, top,
                    left, bottom,
                    right, bottom,
            });
        }
    }

    /**
     * onResult has an empty body, so a subclass that does not override it simply ignores the
     * sampled colour.
     */
    public static abstract class ResultCallback {
        protected void onResult(int abgrColor) {
        }
    }
}
