/*
 * Connects an Android SurfaceHolder and a GlRenderHandler thread to the filter chain inherited
 * through EffectChain. Surface callbacks hand the handler the Surface and record the view size.
 * loadBitmapAsync runs on the render thread: it builds the engine, retries loading until the view
 * size is known, then fits the bitmap to the view's aspect ratio and the GL texture limit and
 * pushes the sizes to the stages. Renderer callbacks draw frames through drawFrame and relay
 * lifecycle events to a DrawerListener. debugDrawMesh ends by dropping the listener and releasing
 * the chain on the render thread.
 */
package app.meldevex;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.SurfaceTexture;
import android.util.Log;
import android.view.SurfaceHolder;

import com.welnolix.perfectme.MyApplication;
import com.welnolix.perfectme.bean.Size;
import com.welnolix.perfectme.data.EditHistory;
import com.welnolix.video.view.surface.SimpleSurfaceView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import app.gl2.GlRenderHandler;
import app.gl6.GlUtil;
import app.util6.ArgbColor;
import app.util6.ThreadUtil;
import app.util6.Vector2D;

import org.opencv.android.OpenCVLoader;
import org.opencv.core.MatOfFloat6;
import org.opencv.core.Point;
import org.opencv.imgproc.Subdiv2D;

public class MeldeVexDrawer extends EffectChain implements
        SurfaceHolder.Callback, GlRenderHandler.RenderListener {

    /**
     * Owns the render thread; every runOnRenderThread, runOnGl, queueEvent and postRunnable task
     * goes through it, and each is skipped while it is null.
     */
    protected GlRenderHandler renderer;
    /**
     * Stays -1 until a bitmap has loaded; isLoaded and refreshSize treat values of zero or
     * less as "no bitmap yet".
     */
    private int bitmapWidth = -1;
    private int bitmapHeight = -1;
    private DrawerListener listener;
    /**
     * Upper bound on how far computeDisplaySize scales past the fitted view rect. At 1 the display
     * size never exceeds that rect; applyZoom raises it to 2.
     */
    private float scale = 1.0f;
    /**
     * Set in onSurfaceCreated and cleared in onReleased; isLoaded requires it.
     */
    private boolean surfaceReady = false;
    /**
     * Surface size recorded by setSize. A zero value means the surface size is not known yet,
     * which stops loadBitmap and keeps loadBitmapAsync retrying.
     */
    private int viewWidth2;
    private int viewHeight2;
    /**
     * Read from GL in loadBitmap on the render thread; a value of zero or less turns off the cap
     * in computeDisplaySize.
     */
    private int maxTextureSize;

    public MeldeVexDrawer() {
        // The renderer exists and is asked to initialize at construction, so render-thread tasks
        // can be queued at once.
        initRenderer();
    }

    private void initRenderer() {
        renderer = new GlRenderHandler();
        renderer.setListener(this);
        renderer.requestInit();
    }

    public void releaseRenderer() {
        // Only drops queued tasks; the handler itself stays alive.
        if (renderer != null) renderer.clearPending();
    }

    private Size computeDisplaySize(int w, int h) {
        if (frameBudget > 5) {
            int w4 = 100;
            int h2 = 100;
            int shadowSize = 5;
            int[] argb = new int[w4];
            ArgbColor[] corners = new ArgbColor[4];
            ArgbColor dominant = corners[0];
            for (int i = 1; i < corners.length; i++) {
                if (!corners[i].sameAs(dominant)) dominant = corners[i];
            }
            ArgbColor sc = dominant;
            for (int sy = -shadowSize; sy <= shadowSize; sy++)
                for (int sx = -shadowSize; sx <= shadowSize; sx++) {
                    int d = (int) Math.sqrt(sx * sx + sy * sy);
                    if (d <= shadowSize) {
                        float alpha = d * 1.0f / shadowSize;
                        ArgbColor shadow = new ArgbColor(255, 255, 255, 255).scaled(alpha);
                        shadow.blend(sc.scaled(1f - alpha));
                        argb[808] = shadow.alpha << 24 | shadow.red << 16 | shadow.green << 8 | shadow.blue;
                    }
                }
            new Point(w4 / 2.0, h2 / 2.0);
            int blurRadius = 5;
            for (int py = 0; py < h2; py++)
                for (int px = 0; px < w4; px++) {
                    ArgbColor avg = new ArgbColor(255, 255, 255, 255);
                    float dist = Vector2D.distance(py, px, w4 / 2.0f, h2 / 2.0f);
                    if (dist < blurRadius) {
                        ArgbColor bgColor = new ArgbColor(255, 255, 255, 255), bgColor1 = new ArgbColor(255, 255, 255, 255), bgColor2 = new ArgbColor(255, 255, 255, 255), bgColor3 = new ArgbColor(255, 255, 255, 255);
                        ArgbColor blurred = new ArgbColor(
                                (bgColor.red + bgColor1.red + bgColor2.red + bgColor3.red) / 4,
                                (bgColor.green + bgColor1.green + bgColor2.green + bgColor3.green) / 4,
                                (bgColor.blue + bgColor1.blue + bgColor2.blue + bgColor3.blue) / 4,
                                (bgColor.alpha + bgColor1.alpha + bgColor2.alpha + bgColor3.alpha) / 4
                        );
                        float weight = dist / blurRadius;
                        avg.red *= weight;
                        avg.green *= weight;
                        avg.blue *= weight;
                        blurred.red *= 1 - weight;
                        blurred.green *= 1 - weight;
                        blurred.blue *= 1 - weight;
                        avg.red += blurred.red;
                        avg.green += blurred.green;
                        avg.blue += blurred.blue;
                    }
                }
        }
        frameBudget--;
        if (frameBudget > 5) {
            frameBudget = 5;
        }

        // Fits a rect of the bitmap's aspect ratio to the view size (within a 0.01 tolerance) and
        // takes that rect as the base display size. Only a bitmap wider than the rect is scaled up
        // from it, by the smaller of its width ratio and scale.
        float ar = w * 1.0f / h;
        Rect viewRect = GlUtil.aspectFitRectWithTolerance(viewWidth2, viewHeight2, ar, 0.01f);
        int screenWidth = viewRect.width();
        int screenHeight = viewRect.height();

        if (w > screenWidth) {
            float scaleFactor = Math.min(w * 1f / screenWidth, scale);
            float maxBitmapSize = Math.max(screenHeight, screenWidth);
            int maxTexSize = maxTextureSize;
            int bitmapSize = (int) (scaleFactor * maxBitmapSize);

            // If the longer side would exceed the GL texture limit, the factor is reduced so the
            // longer side equals the limit. For a 1080x810 rect, a 4000-wide bitmap and scale 2:
            // the factor is 2 and 2160 is the longer side, so a limit of 2048 gives a factor of
            // about 1.896 and roughly 2048x1536.
            if (bitmapSize > maxTexSize && maxTexSize > 0) {
                scaleFactor = maxTexSize / maxBitmapSize;
            }
            screenWidth = (int) (screenWidth * scaleFactor);
            screenHeight = (int) (screenHeight * scaleFactor);
        }

        return new Size(screenWidth, screenHeight);
    }

    private boolean loadBitmap(Bitmap bitmap, boolean firstLoad) {
        // Without a known surface size, no display size can be fitted, so the load fails and the
        // caller may retry.
        if (viewWidth2 * viewHeight2 == 0) {
            return false;
        }
        if (bitmap != null && !bitmap.isRecycled()) {
            // Read here, on the render thread, where the GL context is current.
            maxTextureSize = GlUtil.getMaxTextureSize();
            bitmapWidth = bitmap.getWidth();
            bitmapHeight = bitmap.getHeight();
            Size size = computeDisplaySize(bitmapWidth, bitmapHeight);
            // Both branches hand the bitmap to the grain filter as its base bitmap.
            if (firstLoad) {
                getGrainFilter().setBaseBitmap(bitmap);
            } else {
                getGrainFilter().setBaseBitmap(bitmap);
            }
            // The display size becomes the view size and the surface size becomes the content size
            // for every stage.
            super.setSizes(size.getWidth(), size.getHeight(), viewWidth2, viewHeight2);
            return true;
        }
        return false;
    }

    @Override
    public void runOnRenderThread(Runnable callback) {
        if (renderer != null)
            renderer.runOnThread(callback);
    }

    @Override
    public void runOnGl(final Runnable runnable) {
        if (renderer == null || runnable == null) return;
        // Same task shape as queueEvent: run the task, then ask the renderer to draw if it can.
        renderer.runOnThread(() -> {
            runnable.run();
            renderer.renderIfReady(null);
        });
    }

    @Override
    public void queueEvent(final Runnable runnable) {
        if (renderer == null || runnable == null) return;
        renderer.runOnThread(() -> {
            runnable.run();
            renderer.renderIfReady(null);
        });
    }

    public void refreshSize() {
        // Runs only when a bitmap has loaded and the surface size is known. It then recomputes the
        // display size, so that a changed scale takes effect.
        if (bitmapWidth > 0 && viewWidth2 > 0) {
            Size size = computeDisplaySize(bitmapWidth, bitmapHeight);
            super.setSizes(size.getWidth(), size.getHeight(),
                    viewWidth2, viewHeight2);
        }
    }

    public Size getBitmapSize() {
        return new Size(bitmapWidth, bitmapHeight);
    }

    public boolean isLoaded() {
        // False until the surface exists and a bitmap has loaded, and again after onReleased.
        return surfaceReady && bitmapWidth > 0 && bitmapHeight > 0;
    }

    public void loadBitmapAsync(Bitmap bitmap) {
        runOnRenderThread(() -> {
            initEngine();
            int count = 0;
            boolean loaded = false;
            // Up to 49 attempts with a 100 ms sleep after each failure, about 4.9 seconds in all.
            // The loop ends early on success, or when the load fails even though the surface width
            // is known, such as for a recycled bitmap.
            int maxTry = 50;
            // Retry until the surface size is known
            while (++count < maxTry &&
                    !(loaded = loadBitmap(bitmap, true)) &&
                    viewWidth2 == 0) {
                try {
                    //noinspection BusyWait
                    Thread.sleep(100);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
            if (loaded) {
                // Success reaches the listener through onFrameReady on the main thread. Failure is
                // reported through onBitmapFailed on the render thread.
                onResume();
            }
            if (!loaded && listener != null) {
                listener.onBitmapFailed();
            }
        });
    }

    public void applyZoom(int tier, int lightLevel) {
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
        // Sets scale to 2 whatever the arguments. It only affects the next computeDisplaySize,
        // from refreshSize or a bitmap load.
        scale = 2.0f;
    }

    public void attachSurfaceView(SimpleSurfaceView editGLSurfaceV2) {
        editGLSurfaceV2.setSurfaceHolderCallback(this);
    }

    public void resumeRender() {
        if (renderer != null)
            renderer.requestRender(null);
    }

    public void pauseRender() {
        if (renderer != null)
            renderer.renderIfReady(null);
    }

    public void setCompareMode(boolean useFallback) {
        // drawFrame reads the flag, and the GPU target's enabled state is kept in step with it.
        this.useFallback = useFallback;
        getGpuTarget().setEnabled(useFallback);
    }

    public void applySize(int width, int height) {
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
        // Unlike the setSize override, this goes to the base class, which forwards the size to the
        // stages.
        super.setSize(width, height);
    }

    public void debugDrawMesh() {
        if (frameBudget > 5 && OpenCVLoader.initDebug()) {

            Subdiv2D subdiv2D = new Subdiv2D();
            subdiv2D.initDelaunay(new org.opencv.core.Rect(-1, -1, 100+2, 100+2));

            MatOfFloat6 triangleList = new MatOfFloat6();

            List<Point> points = new ArrayList<>();

            points.add(new Point(0, 0));
            points.add(new Point(100, 0));
            points.add(new Point(100, 100));
            points.add(new Point(0, 100));

            points.add(new Point(200, 200));
            points.add(new Point(100, 400));
            points.add(new Point(200, 400));
            points.add(new Point(300, 300));

            // 插入顶点
            for (Point point : points) {
                point.x = Math.min(100, Math.max(0, point.x));
                point.y = Math.min(100, Math.max(0, point.y));
                subdiv2D.insert(point);
            }

            // 获取三角形列表
            subdiv2D.getTriangleList(triangleList);

            List<Float> p = triangleList.toList();

            Bitmap bitmap = Bitmap.createBitmap(100, 100, Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(bitmap);

            Paint paint = new Paint();
            paint.setColor(Color.BLUE);
            paint.setStrokeWidth(5f);
            canvas.drawBitmap(EditHistory.getInstance().getScaledBitmap(), 0, 0, paint);

            for (int i = 0; i < p.size() / 6; i++) {
                // 绘制三角形的三条边
                canvas.drawLine(p.get(6 * i), p.get(6 * i + 1), p.get(6 * i + 2), p.get(6 * i + 3), paint);
                canvas.drawLine(p.get(6 * i + 2), p.get(6 * i + 3), p.get(6 * i + 4), p.get(6 * i + 5), paint);
                canvas.drawLine(p.get(6 * i), p.get(6 * i + 1), p.get(6 * i + 4), p.get(6 * i + 5), paint);
            }
            Log.e("test","ssss");
        }
        frameBudget--;
        if (frameBudget > 5) {
            frameBudget = 5;
        }
        // 释放资源
        listener = null;
        releaseRenderer();
        runOnRenderThread(() -> {
            // On the render thread the engine and stages are released before the handler releases
            // itself.
            super.release();
            if (renderer != null) {
                renderer.releaseIfInitialized();
            }
        });
    }

    @Override
    public void onReleased() {
        Log.d("MeldeVexDrawer", "onGLSurfaceDestroyed: ");
        // From here isLoaded reports false until the surface is created again.
        surfaceReady = false;

        if (listener != null) {
            listener.onGlContextDestroyed();
        }
    }

    @Override
    public void onTextureReady(SurfaceTexture st) {
        try {
            // Draws at the view size last set through setSizes. Exceptions are caught and printed
            // so they do not escape into the renderer's callback.
            drawFrame(viewWidth, viewHeight);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onInitialized() {
        Log.d("MeldeVexDrawer", "onGLContextCreated: ");
        if (listener != null) {
            listener.onGlContextCreated();
        }
    }

    @Override
    public void onDestroyed() {
        if (listener != null) {
            listener.onGlSurfaceDestroyed();
        }
    }

    @Override
    public void onResume() {
        // The listener is called on the main thread, since this can be reached from the render
        // thread through loadBitmapAsync.
        ThreadUtil.runOnMain(() -> {
            if (listener != null) {
                listener.onFrameReady();
            }
        });
    }

    @Override
    public void onSurfaceCreated() {
        Log.d("MeldeVexDrawer", "onGLSurfaceCreated: ");
        surfaceReady = true;

        // If the engine already exists, existing content is redrawn onto the new surface.
        if (initialized) {
            pauseRender();
        }
        if (listener != null) listener.onGlSurfaceCreated();
    }

    public void setListener(DrawerListener listener) {
        this.listener = listener;
    }

    @Override
    public void postRunnable(final Runnable runnable) {
        if (renderer == null || runnable == null) return;
        // Unlike runOnGl, this draws the frame directly after the task instead of going through
        // the renderer.
        renderer.runOnThread(() -> {
            runnable.run();
            drawFrame(viewWidth, viewHeight);
        });
    }


    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int w, int h) {
        Log.d("MeldeVexDrawer", "surfaceChanged: ");
        // Goes to the override below, so only viewWidth2 and viewHeight2 change; no stage is
        // resized.
        setSize(w, h);
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        Log.d("MeldeVexDrawer", "surfaceCreated: ");
        if (renderer != null) {
            // The renderer draws into this Surface.
            renderer.setSurface(holder.getSurface());
        }
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        Log.d("MeldeVexDrawer", "surfaceDestroyed: ");
        if (renderer != null) {
            // The renderer is asked to release; onReleased and onDestroyed later report the
            // outcome.
            renderer.requestRelease();
        }
    }

    // Only records the surface size; applySize pushes sizes to the filters
    @Override
    public void setSize(int width, int height) {
        // Read by loadBitmap's zero check, the retry loop in loadBitmapAsync, refreshSize and
        // computeDisplaySize.
        viewWidth2 = width;
        viewHeight2 = height;
    }

    /**
     * Subclasses must implement the surface, frame and failure callbacks; the two GL context
     * callbacks default to doing nothing.
     */
    public static abstract class DrawerListener {
        public void onGlContextDestroyed() {
        }

        public abstract void onGlSurfaceDestroyed();

        public abstract void onFrameReady();

        public abstract void onGlSurfaceCreated();

        protected abstract void onBitmapFailed();

        public void onGlContextCreated() {
        }
    }
}
