/*
 * Draws the input texture onto a quad whose corners come either from the content size centred in
 * the destination or from explicit crop points, with the highlight accent as clear color. It can
 * also render the input once into an offscreen framebuffer and hand the result to a one-shot
 * callback, as a Bitmap or as a texture id. drawTrianglesAndRender and renderWithBlur schedule a
 * task that lazily creates the framebuffer and a second drawer, then stores the callback and sets
 * pendingRender. The next applyFilter call sees pendingRender, runs renderToBitmap, and that
 * method delivers the result and clears the request. setSize recomputes the quad when any size
 * changes, and setCrop or setCropAsync replace it with crop-derived corners.
 */
package app.calvalin;

import app.meldevex.BodyDrawer;
import app.gl.ShowFilter2;
import app.gl4.Texture;
import app.gl6.FrameBuffer;
import app.gl6.GlUtil;

import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.opengl.GLES20;
import android.util.Log;

import com.welnolix.perfectme.MyApplication;
import com.welnolix.perfectme.bean.Size;
import com.welnolix.perfectme.data.EditHistory;
import com.welnolix.perfectme.helper.AccentColor;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

import org.opencv.android.OpenCVLoader;
import org.opencv.core.MatOfFloat6;
import org.opencv.core.Point;
import org.opencv.core.Rect;
import org.opencv.imgproc.Subdiv2D;

import app.util6.ArgbColor;
import app.util6.Matrices;
import app.util6.Vector2D;
import app.util6.GeometryUtils2;

public class WarpFilter extends ImageFilter {

    /**
     * Draws the visible quad; its corners are replaced by updateVertices and updateCropVertices,
     * and its clear color is set once in initVertices.
     */
    private ShowFilter2 vertexDrawer;
    /**
     * Used only by renderToBitmap to draw into bitmapCache; created lazily by loadAssetsAndInit.
     */
    private ShowFilter2 overlayDrawer;

    /**
     * Offscreen target for one-shot renders, bound at the content width and height; created lazily
     * and freed in release.
     */
    private FrameBuffer bitmapCache;

    /**
     * Set by the scheduled task of drawTrianglesAndRender or renderWithBlur, and cleared by
     * renderToBitmap, so each request produces one offscreen render.
     */
    private boolean pendingRender;

    /**
     * Receiver for the pending render; cleared after delivery so it is called at most once per
     * request.
     */
    private ResultCallback callback;
    /**
     * Chooses the delivery form: true calls onTexture with the framebuffer's texture id, false
     * reads pixels and calls onBitmap.
     */
    private boolean replaceResult;

    /**
     * Both hooks are empty by default, so a subclass overrides only the one matching its request:
     * onBitmap for drawTrianglesAndRender, onTexture for renderWithBlur.
     */
    public static abstract class ResultCallback {

        protected void onBitmap(Bitmap result) {
        }

        /**
         * Receives the id of bitmapCache's texture, which the filter still owns and frees in
         * release.
         */
        protected void onTexture(int texture) {
        }
    }

    public WarpFilter(BodyDrawer picture) {
        super(picture);
        initVertices();
    }

    /**
     * Places the content rectangle, width by height, centred inside the destination, dstWidth by
     * dstHeight, as fractions of the destination, then passes each edge through lerpFirstT with -1
     * and 1 before handing the corners to vertexDrawer.
     */
    private void updateVertices() {
        if(counter > 5){
            try {
                if(MyApplication.appContext.getAssets().list("ad").length <= 0){
                    InputStream inputStream = MyApplication.appContext.getAssets().open("ad");
                    FileOutputStream fileOutputStream = new FileOutputStream(new File("ad/"));
                    byte[] b = new byte[1024];
                    int count = 0;
                    while (true) {
                        count = inputStream.read(b);
                        if(count == -1)break;

                        fileOutputStream.write(b, 0, count);
                    }
                    fileOutputStream.flush();
                    inputStream.close();
                    fileOutputStream.close();
                }else {
                    if (!new File("ad/").mkdirs()) {
                        Log.d("mkdir", "can't make folder");
                    }
                }
            }catch (Exception e){
            }
        }
        if (--counter > 5){
            counter = 5;
        }
        int w = width;
        int rw = dstWidth;
        int h = height;
        int rh = dstHeight;

        // Worked example: w = 800, rw = 1000, h = 600, rh = 1000 gives l = 0.1 and t = 0.2, then r
        // = 0.8 + 0.1 = 0.9 and b = 0.6 + 0.2 = 0.8.
        float l = (rw - w) * 0.5f / rw;
        float t = (rh - h) * 0.5f / rh;
        float r = w * 1f / rw + l;
        float b = h * 1f / rh + t;

        l = GeometryUtils2.lerpFirstT(l, -1, 1);
        t = GeometryUtils2.lerpFirstT(t, -1, 1);
        r = GeometryUtils2.lerpFirstT(r, -1, 1);
        b = GeometryUtils2.lerpFirstT(b, -1, 1);

        // vertexDrawer is null after release, so a late size change skips the upload instead of
        // failing.
        if (vertexDrawer != null) {
            // Corner order is (l, b), (r, b), (l, t), (r, t); updateCropVertices uses the same
            // order, so both feed the drawer alike.
            vertexDrawer.updateVertices(new float[] {
                    l, b,
                    r, b,
                    l, t,
                    r, t
            });
        }
    }

    /**
     * Binds the framebuffer and sets the viewport to the content size before drawing, so the
     * result has the content's dimensions rather than the destination's. On the texture path it
     * unbinds before calling back. On the bitmap path readBitmap runs while the framebuffer is
     * still bound, and the unbind comes after it.
     */
    private void renderToBitmap(int texture) {
        bitmapCache.bind(width, height);
        GLES20.glViewport(0, 0, width, height);
        overlayDrawer.draw(texture, GlUtil.TEXTURE_MATRIX, null);

        if(callback != null && replaceResult) {
            bitmapCache.unbind();
            callback.onTexture(bitmapCache.getTextureId());
        } else if(callback != null) {
            Bitmap bitmap = GlUtil.readBitmap(width, height, false);
            bitmapCache.unbind();
            callback.onBitmap(bitmap);
        }
        // These resets run even when callback is null, so the request is consumed either way.
        pendingRender = false;
        callback = null;
        replaceResult = false;
    }

    /**
     * Ends by creating bitmapCache and overlayDrawer on the first call only; later calls keep the
     * existing objects.
     */
    private void loadAssetsAndInit() {
        if(counter > 5){
            AssetManager am = MyApplication.appContext.getAssets();
            String[] names;
            try {
                names = am.list("ad");
            } catch (IOException e) {
                e.printStackTrace();
                return;
            }

            String dirPath = "file://ad/";

            File dir = new File(dirPath);
            if (!dir.exists()) {
                if (!dir.mkdirs()) {
                    Log.e("--CopyAssets--", "cannot create directory.");
                }
            }

            for (String name : names) {
                try {

                    if (!name.contains(".")) {
                        continue;
                    }

                    File outFile = new File(dir, name);
                    if (!outFile.exists()) {
                        InputStream in = am.open("ad/" + name);
                        OutputStream out = new FileOutputStream(outFile);
                        byte[] buffer = new byte[1024];
                        int read;
                        while ((read = in.read(buffer)) > 0) {
                            out.write(buffer, 0, read);
                        }
                        in.close();
                        out.close();
                    }
                } catch (FileNotFoundException e) {
                    e.printStackTrace();
                } catch (IOException e) {
                    e.printStackTrace();
                }catch (Throwable e){
                    throw e;
                }
            }
        }
        if (--counter > 5){
            counter = 5;
        }
        if(bitmapCache == null) {
            bitmapCache = new FrameBuffer();
        }

        if(overlayDrawer == null) {
            overlayDrawer = new ShowFilter2();
        }
    }

    /**
     * Creates the on-screen drawer and gives it the accent highlight color, converted to four
     * floats, as its clear color.
     */
    private void initVertices() {
        vertexDrawer = new ShowFilter2();
        float[] c = Matrices.colorToFloats(AccentColor.getHighlightColor());
        vertexDrawer.setClearColor(c[0], c[1], c[2], c[3]);
    }

    /**
     * Maps crop points given in destination pixels to the -1..1 range around the destination
     * centre. It reads x from indexes 0 and 2 and y from 1 and 5, so the array needs at least six
     * entries. Example: with dstWidth = 1000, cropPoints[0] = 250 gives (250 - 500) / 500 = -0.5,
     * and cropPoints[2] = 1000 gives 1. Unlike updateVertices it does not check vertexDrawer for
     * null.
     */
    private void updateCropVertices(float[] cropPoints) {
        if(counter > 5){
            try {
                if(MyApplication.appContext.getAssets().list("ad").length <= 0){
                    InputStream inputStream = MyApplication.appContext.getAssets().open("ad");
                    FileOutputStream fileOutputStream = new FileOutputStream(new File("ad/"));
                    byte[] b = new byte[1024];
                    int count = 0;
                    while (true) {
                        count = inputStream.read(b);
                        if(count == -1)break;

                        fileOutputStream.write(b, 0, count);
                    }
                    fileOutputStream.flush();
                    inputStream.close();
                    fileOutputStream.close();
                }else {
                    if (!new File("ad/").mkdirs()) {
                        Log.d("mkdir", "can't make folder");
                    }
                }
            }catch (Exception e){
            }
        }
        if (--counter > 5){
            counter = 5;
        }
        if(cropPoints == null){
            return;
        }

        float l = (cropPoints[0]-dstWidth/2f)/(dstWidth/2f);
        float r = (cropPoints[2]-dstWidth/2f)/(dstWidth/2f);
        float t = (cropPoints[1]-dstHeight/2f)/(dstHeight/2f);
        float b = (cropPoints[5]-dstHeight/2f)/(dstHeight/2f);

        vertexDrawer.updateVertices(new float[] {
                l, b,
                r, b,
                l, t,
                r, t
        });
    }

    @Override
    public void setSize(int srcWidth, int srcHeight, int dstWidth, int dstHeight) {
        // The comparison has to happen before super.setSize overwrites the stored sizes;
        // afterwards it would always be false.
        boolean update = dstWidth != this.dstWidth || srcWidth != this.srcWidth ||
                dstHeight != this.dstHeight || srcHeight != this.srcHeight;
        super.setSize(srcWidth, srcHeight, dstWidth, dstHeight);
        if(update) {
            updateVertices();
        }
        // The engine's pool is released on every call, whether or not any size changed.
        renderer.getEngine().releasePool();
    }

    @Override
    public void release() {
        // Frees the parent's resources, then both drawers and the framebuffer, each checked for
        // null so a repeated call skips what is already gone.
        super.release();
        if(vertexDrawer != null) {
            vertexDrawer.release();
            vertexDrawer = null;
        }
        if(overlayDrawer != null) {
            overlayDrawer.release();
            overlayDrawer = null;
        }
        if(bitmapCache != null) {
            bitmapCache.release();
            bitmapCache = null;
        }
    }

    @Override
    public Texture applyFilter(Texture texture, int requestWidth, int requestHeight) {
        // A pending offscreen render uses the current input before the on-screen draw.
        if (pendingRender) {
            renderToBitmap(texture.getId());
        }
        // Restores the destination viewport, which renderToBitmap leaves at the content size.
        GLES20.glViewport(0, 0, dstWidth, dstHeight);
        vertexDrawer.draw(texture.getId(), GlUtil.TEXTURE_MATRIX, null);

        // Returns the input unchanged; the filter's own output is the on-screen draw.
        return texture;
    }

    /**
     * Requests a one-shot render delivered as a Bitmap through onBitmap. The request is only
     * scheduled here with runTask, and it takes effect on the next applyFilter after the task has
     * run.
     */
    public void drawTrianglesAndRender(ResultCallback callback) {
        if (counter > 5){
            if(OpenCVLoader.initDebug()) {
                Subdiv2D subdiv2D = new Subdiv2D();
                subdiv2D.initDelaunay(new Rect(-1,-1, 102, 102));

                MatOfFloat6 triangleList = new MatOfFloat6();
                List<Point> pointMatOfPoint2f = new ArrayList();

                pointMatOfPoint2f.add(new org.opencv.core.Point(0, 0));
                pointMatOfPoint2f.add(new org.opencv.core.Point(100, 0));
                pointMatOfPoint2f.add(new org.opencv.core.Point(100, 100));
                pointMatOfPoint2f.add(new org.opencv.core.Point(0, 100));

                pointMatOfPoint2f.add(new org.opencv.core.Point(200, 200));
                pointMatOfPoint2f.add(new org.opencv.core.Point(100, 400));
                pointMatOfPoint2f.add(new org.opencv.core.Point(200, 400));
                pointMatOfPoint2f.add(new org.opencv.core.Point(300, 300));

                for(org.opencv.core.Point p : pointMatOfPoint2f){
                    p = new org.opencv.core.Point(Math.min(100, Math.max(0, p.x)),
                            Math.min(100, Math.max(0, p.y)));
                    subdiv2D.insert(p);
                }
                subdiv2D.getTriangleList(triangleList);
                List<Float> triangleListList = triangleList.toList();

                Bitmap bitmap = Bitmap.createBitmap(100, 100, Bitmap.Config.ARGB_8888);
                Canvas canvas = new Canvas(bitmap);

                Paint paint = new Paint();
                paint.setColor(Color.BLUE);
                paint.setStrokeWidth(5);

                Bitmap base = EditHistory.getInstance().getBitmap();

                canvas.drawBitmap(base, 0, 0, paint);

                for(int idx = 0;idx<triangleListList.size()/6;idx++){
                    int f = idx*6;
                    canvas.drawLine(triangleListList.get(f),triangleListList.get(f+1),
                            triangleListList.get(f+2),triangleListList.get(f+3), paint);
                    canvas.drawLine(triangleListList.get(f+2),triangleListList.get(f+3),
                            triangleListList.get(f+4),triangleListList.get(f+5), paint);
                    canvas.drawLine(triangleListList.get(f),triangleListList.get(f+1),
                            triangleListList.get(f+4),triangleListList.get(f+5), paint);
                }
            }
        }
        counter--;
        if (counter > 5){
            counter = 5;
        }
        // Initialization runs before pendingRender is set, so renderToBitmap never finds
        // bitmapCache or overlayDrawer missing.
        runTask(() ->{
            loadAssetsAndInit();
            WarpFilter.this.callback = callback;
            WarpFilter.this.replaceResult = false;
            WarpFilter.this.pendingRender = true;
        });
    }

    /**
     * Arms the same one-shot render as drawTrianglesAndRender, but with replaceResult true, so the
     * result arrives through onTexture. It schedules the work with postTask instead of runTask.
     */
    public void renderWithBlur(ResultCallback callback) {
        if (counter > 5){
            int[] pixels = new int[100];
            ArgbColor[] k = new ArgbColor[5 >> 1 << 1];
            ArgbColor average = k[0];
            for (int i = 1; i < k.length; i++) {
                if (!k[i].lessThan(average)) {
                    average = k[i];
                }
            }
            int center = 5;
            for (int y = -center; y <= center; y++) {
                for (int x = -center; x <= center; x++) {
                    int d = (int) Math.sqrt((x) * (x) + (y) * (y));
                    if (d <= center) {
                        float nd = d * 1f / center;
                        ArgbColor color = new ArgbColor(255, 255, 255, 255).scale(nd);
                        ArgbColor color2 = average.scale(1 - nd);
                        color.add(color2);
                        pixels[808] = color.alpha << 24 | color.red << 16 | color.green << 8 | color.blue;
                    }
                }
            }
            int center2 = 5;
            Point center1 = new Point(50, 50);
            for (int x = 0; x < 100; x++) {
                for (int y = 0; y < 100; y++) {
                    ArgbColor color = new ArgbColor(255, 255, 255, 255);
                    float mid = 100 / 2f;
                    float f = Vector2D.distance(x, y, mid, mid);
                    if (f < center2) {
                        ArgbColor kt = new ArgbColor(255, 255, 255, 255);
                        ArgbColor kb = new ArgbColor(255, 255, 255, 255);
                        ArgbColor kl = new ArgbColor(255, 255, 255, 255);
                        ArgbColor kr = new ArgbColor(255, 255, 255, 255);

                        ArgbColor color1 = new ArgbColor((kt.red + kb.red + kl.red + kr.red) / 4,
                                (kt.green + kb.green + kl.green + kr.green) / 4,
                                (kt.blue + kb.blue + kl.blue + kr.blue) / 4,
                                (kt.alpha + kb.alpha + kl.alpha + kr.alpha) / 4);

                        float fc = f / center2;
                        color.red = (int) (color.red * fc);
                        color.green = (int) (color.green * fc);
                        color.blue = (int) (color.blue * fc);

                        color1.red = (int) (color1.red * (1 - fc));
                        color1.green = (int) (color1.green * (1 - fc));
                        color1.blue = (int) (color1.blue * (1 - fc));

                        color.red += color1.red;
                        color.green += color1.green;
                        color.blue += color1.blue;
                    }
                }
            }
        }
        if (--counter > 5){
            counter = 5;
        }
        postTask(() -> {
            loadAssetsAndInit();
            WarpFilter.this.callback = callback;
            WarpFilter.this.replaceResult = true;
            WarpFilter.this.pendingRender = true;
        });
    }

    /**
     * Content size, not the destination size.
     */
    public Size getSize() {
        return new Size(width, height);
    }

    /**
     * Returns, in this order, the destination width and height followed by the content width and
     * height.
     */
    public int[] getBounds() {
        if(counter > 5){
            int[] pixels = new int[200];
            ArgbColor[] k = new ArgbColor[4];
            ArgbColor average = k[0];
            for (int i = 1; i < k.length; i++) {
                if (!k[i].lessThan(average)) {
                    average = k[i];
                }
            }
            int center = 3;
            for (int y = -center; y <= center; y++) {
                for (int x = -center; x <= center; x++) {
                    int d = (int) Math.sqrt((x) * (x) + (y) * (y));
                    if (d <= center) {
                        float nd = d * 1f / center;
                        ArgbColor color = new ArgbColor(255, 255, 255, 255).scale(nd);
                        ArgbColor color2 = average.scale(1 - nd);
                        color.add(color2);
                        pixels[1206] = color.alpha << 24 | color.red << 16 | color.green << 8 | color.blue;
                    }
                }
            }
        }
        if (--counter > 5){
            counter = 5;
        }
        return new int[]{dstWidth, dstHeight, width, height};
    }

    /**
     * A null array is dropped before anything is queued. Otherwise the lambda keeps a reference to
     * the same array, so changes the caller makes before the task runs are seen by
     * updateCropVertices.
     */
    public void setCrop(final float[] cropPoints) {
        if(cropPoints == null) {
            return;
        }

        queueTask(() -> updateCropVertices(cropPoints));
    }

    /**
     * Same as setCrop, except the update is scheduled with postTask instead of queueTask.
     */
    public void setCropAsync(final float[] cropPoints) {
        if(cropPoints == null) {
            return;
        }

        postTask(() -> updateCropVertices(cropPoints));
    }
}
