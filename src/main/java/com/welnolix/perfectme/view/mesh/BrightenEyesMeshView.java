/*
 * Shows a source bitmap through a 3x3-vertex mesh fitted and centred in the view. When not
 * editing, it erases parts of that image with a mask bitmap drawn in DST_OUT mode, scaled about
 * its centre and shifted by maskScale and maskOffsetX/Y. onWindowFocusChanged lazily creates a
 * view-sized ARGB_4444 mask. Once a bitmap is set and verts is still null, it calls initMesh and
 * passes the fit offsets and scale to PageCache. After initMesh, bitmapWidth and bitmapHeight hold
 * the fitted on-screen size, which renderMeshBitmap uses to scale the mesh back up to source
 * resolution.
 */
package com.welnolix.perfectme.view.mesh;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.Xfermode;
import android.util.AttributeSet;
import android.view.View;

import com.welnolix.perfectme.data.PageCache;
import com.welnolix.perfectme.util.ScreenUtil;

import java.util.ArrayList;

public class BrightenEyesMeshView extends TargetMeshView {
    public Bitmap maskBitmap;
    public Paint strokePaint;
    public Paint clearPaint;
    public int brushRadius = ScreenUtil.dp2px(50);
    public boolean isEditing;
    public boolean isDrawing;
    /**
     * Integer centring offsets; they hide the base class's offsetX/offsetY, which initMesh reaches
     * through super.
     */
    public int offsetX = 0;
    public int offsetY = 0;
    public float meshLeft;
    public float meshTop;
    public float meshRight;
    public float meshBottom;
    /**
     * Fit factor from source pixels to view pixels; hides the base class's scale.
     */
    public float scale = 1.0f;
    /**
     * Source size until initMesh overwrites it with the fitted display size.
     */
    public int bitmapWidth;
    public int bitmapHeight;

    private ArrayList<Object> undoStack = new ArrayList<>();
    private ArrayList<Object> redoStack = new ArrayList<>();
    private Xfermode clearXfermode;
    private Xfermode addXfermode;

    private Canvas maskCanvas;

    private Paint maskPaint;

    public float maskScale = 1.0f;

    public float maskOffsetX = 0.0f;
    public float maskOffsetY = 0.0f;

    /**
     * Only clearPaint is built here; the other paints and the xfermodes are set up by the
     * two-argument constructor.
     */
    public BrightenEyesMeshView(Context context) {
        super(context);
        clearPaint = new Paint();
        clearPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_OUT));
        clearPaint.setColor(Color.BLUE);
    }

    public BrightenEyesMeshView(Context context, AttributeSet attrs) {
        super(context, attrs);
        clearXfermode = new PorterDuffXfermode(PorterDuff.Mode.DST_OUT);
        addXfermode = new PorterDuffXfermode(PorterDuff.Mode.ADD);

        // Gives the view its own software layer, so the DST_OUT pass in onDraw removes pixels of
        // the mesh image drawn just before it in that layer.
        this.setLayerType(View.LAYER_TYPE_SOFTWARE, null);

        strokePaint = new Paint();
        strokePaint.setStrokeWidth(60);
        strokePaint.setStyle(Paint.Style.STROKE);
        strokePaint.setStrokeJoin(Paint.Join.ROUND);
        strokePaint.setStrokeCap(Paint.Cap.ROUND);
        strokePaint.setColor(Color.WHITE);

        clearPaint = new Paint();
        clearPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_OUT));
        clearPaint.setColor(Color.BLUE);


        maskPaint = new Paint();
        maskPaint.setStyle(Paint.Style.FILL);
        maskPaint.setColor(Color.WHITE);
        maskPaint.setAlpha(80);

        brushRadius = ScreenUtil.dp2px(50);

        isDrawing = false;
        isEditing = false;
    }

    @Override
    public void setSourceBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;
        invalidate();
    }

    @Override
    public Bitmap renderMeshBitmap() {
        // Ratio of source width to fitted width, e.g. 2000 / 1000 = 2.0.
        float scale = bitmap.getWidth() * 1.0f / bitmapWidth;
        // move the mesh to the origin, then scale it up to the source bitmap size
        translate(-verts[0], -verts[1]);
        // Scales a copy, so verts stays in view coordinates.
        float f[] = verts.clone();
        for (int i = 0; i < f.length; i++) {
            f[i] *= scale;
        }

        meshLeft = f[0];
        meshTop = f[1];

        // The last vertex of the row-major grid is the bottom-right corner; e.g. (0,0) to
        // (1000,750) at scale 2 gives a 2000x1500 output.
        meshRight = f[verts.length - 2];
        meshBottom = f[verts.length - 1];


        Bitmap outBitmap = Bitmap.createBitmap((int) (meshRight - meshLeft), (int) (meshBottom - meshTop), Bitmap.Config.RGB_565);
        Canvas canvas = new Canvas(outBitmap);
        canvas.drawBitmapMesh(bitmap, meshWidth, meshHeight, f, 0, null, 0, null);
        return outBitmap;
    }

    @Override
    public void initMesh() {
        meshWidth = 2;
        meshHeight = 2;
        vertexCount = (meshWidth + 1) * (meshHeight + 1);
        // Each array needs two floats per vertex; both products give 18 only because meshWidth and
        // meshHeight are both 2.
        originVerts = new float[meshWidth * vertexCount];
        verts = new float[vertexCount * meshHeight];

        int width = getWidth();
        int height = getHeight();
        bitmapWidth = bitmap.getWidth();
        bitmapHeight = bitmap.getHeight();

        float imgScale = bitmapWidth * 1.0f / bitmapHeight;
        float viewScale = width * 1.0f / height;

        // E.g. a 2000x1000 image (2.0) in a 1080x1920 view (0.5625) gives scale 0.54, a 1080x540
        // image, and offsetY (1920-540)/2 = 690. offsetX keeps its previous value, 0 on the first
        // run.
        if (imgScale > viewScale) {// image is wider than the view: fit to width
            scale = width * 1.0f / bitmapWidth;
            bitmapWidth = width;
            bitmapHeight = (int) (bitmapWidth / imgScale);
            offsetY = (height - bitmapHeight) / 2;
        } else {// fit to height
            scale = height * 1.0f / bitmapHeight;
            bitmapHeight = height;
            bitmapWidth = (int) (bitmapHeight * imgScale);
            offsetX = (width - bitmapWidth) / 2;
        }
        int sum = 0;
        // Fills the vertices row by row in half-size steps, e.g. x = 0, 540, 1080 plus offsetX.
        for (int i = 0; i < meshHeight + 1; i++) {
            float fy = (float) bitmapHeight / meshHeight * i;
            for (int j = 0; j < meshWidth + 1; j++) {
                float fx = (float) bitmapWidth / meshWidth * j;
                originVerts[sum * 2] = verts[sum * 2] = fx + offsetX;
                originVerts[sum * 2 + 1] = verts[sum * 2 + 1] = fy + offsetY;
                sum++;
            }
        }
        meshLeft = offsetX;
        meshTop = offsetY;
        meshRight = offsetX + bitmapWidth;
        meshBottom = offsetY + bitmapHeight;
        // Sets the base class's own scale, offsets and rotation to neutral values; centring is
        // already baked into the vertices.
        super.scale = 1.0f;
        super.offsetY = 0.0f;
        rotation = 0.0f;
        super.offsetX = 0.0f;
        invalidate();
    }

    @Override
    public void resetMesh() {
        setScale2(1.0f);
        translate(0.0f, 0.0f);
        // Taken after the scale and translate calls, so savedVerts holds the reset positions.
        savedVerts = verts.clone();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Nothing is drawn until both the mesh and the mask exist.
        if(verts != null && maskBitmap != null) {
            canvas.drawBitmapMesh(bitmap, meshWidth, meshHeight, verts, 0, null, 0, null);
            if (!maskBitmap.isRecycled() && !isEditing) {
                clearPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_OUT));
                // Destination rect scales the mask about its centre, then shifts it; e.g.
                // 1080x1920 at maskScale 0.5 and zero offsets gives (270,480)-(810,1440).
                canvas.drawBitmap(maskBitmap, new Rect(0,0,maskBitmap.getWidth(), maskBitmap.getHeight()),
                        new Rect((int)(maskBitmap.getWidth() * (1 - maskScale) / 2 + maskOffsetX),
                                (int)(maskBitmap.getHeight() * (1 - maskScale) / 2 + maskOffsetY),
                                (int)(maskBitmap.getWidth() * (1 + maskScale) / 2 + maskOffsetX),
                                (int)(maskBitmap.getHeight() * (1 + maskScale) / 2 + maskOffsetY)), clearPaint);
            }
        }
    }

    @Override
    public void onWindowFocusChanged(boolean hasWindowFocus) {
        super.onWindowFocusChanged(hasWindowFocus);
        if (maskBitmap == null) {
            ensureMaskBitmap(getWidth(), getHeight());
        }
        // initMesh runs only while verts is null, so a later setSourceBitmap does not refit the
        // mesh.
        if (bitmap != null && verts == null) {
            initMesh();
            PageCache.getInstance().onAdjustParams(offsetX, offsetY, scale);
        }
    }

    /**
     * The size arguments are used only when creating the mask; an existing mask keeps its size and
     * is rebound to maskCanvas.
     */
    public void ensureMaskBitmap(int width, int height) {
        if (maskBitmap == null) {
            maskBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_4444);
            maskCanvas = new Canvas(maskBitmap);
        } else if (maskCanvas != null) {
            maskCanvas.setBitmap(maskBitmap);
        }
    }
}
