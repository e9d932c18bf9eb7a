/*
 * Extends the mesh view with a grid fitted into the view's size: initMesh centres the picture with
 * letterbox margins offsetX4/offsetY4 and records fitScale. loadDefaultBitmap runs on window
 * focus; it takes PageCache's backup bitmap when settings allow and lays out the grid only if none
 * exists. init(Bitmap) instead lays out a 60x60 grid at the bitmap's pixel scale and keeps pixel
 * arrays, and in face mode 3 onDraw rebuilds the bitmap from tempPix. The render methods turn the
 * warped grid back into a bitmap. The crop methods map the crop view's rectangle, less a 10 dp
 * padding and the margins, onto bitmap pixels, falling back to a capture of the view.
 */
package com.welnolix.perfectme.view.mesh;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.util.AttributeSet;

import com.welnolix.perfectme.activity.edit.LengthenActivity;
import com.welnolix.perfectme.data.PageCache;
import com.welnolix.perfectme.util.BitmapUtils;
import com.welnolix.perfectme.util.ConfigUtils;
import app.util6.PerfectMeSettings;
import com.welnolix.perfectme.util.ScreenUtil;
import com.welnolix.perfectme.view.touch.CropTouchView;

public class TargetMeshView extends MeshBaseView{
    /**
     * Size of the fitted picture in view pixels after initMesh.
     */
    public int meshWidth;
    public int meshHeight;
    public float boundsLeft;
    public float boundsTop;
    public float boundsRight;
    public float boundsBottom;
    /**
     * Letterbox margins from initMesh; at least one of the two is 0.
     */
    public int offsetX4 = 0;
    public int offsetY4 = 0;
    /**
     * View pixels per bitmap pixel chosen by initMesh.
     */
    public float fitScale = 1.0f;
    Paint paint = new Paint();
    private boolean initialized;
    //　是否加载过照片了
    private boolean bitmapLoaded;

    public TargetMeshView(Context context) {
        super(context);
    }

    public TargetMeshView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    // 人脸模式 3 (唇色) 的原像素与改色后的像素
    public int[] originPix;
    public int[] tempPix;

    /**
     * The older face editors' mesh (eyes, lips, nose, face): a 60x60 grid over the bitmap in the
     * bitmap's own pixels at scale 1, as their touch views map landmarks onto it, with the bitmap's
     * pixels kept for the lip colour pass of face mode 3.
     */
    public void init(Bitmap bitmap) {
        // The old init never recycled the picture shown before: these screens show EditManager's
        // current picture and read it again (FaceActivity's smooth tab re-inits with each result).
        if (bitmap != null) {
            // Nulling the field first means initMesh's recycleBitmap finds nothing to recycle.
            this.bitmap = null;
        }
        initMesh(bitmap, 60, 60);
        if (verts == null) {
            return;
        }
        // initMesh lays the grid at half the bitmap's size.
        for (int i = 0; i < originVerts.length; i++) {
            // Doubling undoes the halving: 1200 px wide with 60 columns gives a last x of 600,
            // which becomes 1200.
            originVerts[i] *= 2;
        }
        verts = originVerts.clone();
        savedVerts = originVerts.clone();
        // The picture is laid out over the grid's corners (the cleanser maps touches through them).
        boundsLeft = verts[0];
        boundsTop = verts[1];
        boundsRight = verts[verts.length - 2];
        boundsBottom = verts[verts.length - 1];
        // Row-major ARGB ints, one per pixel, so width * height entries; tempPix starts as an
        // independent copy.
        originPix = new int[bitmap.getWidth() * bitmap.getHeight()];
        bitmap.getPixels(originPix, 0, bitmap.getWidth(), 0, 0, bitmap.getWidth(), bitmap.getHeight());
        tempPix = originPix.clone();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // In face mode 3 the bitmap is remade from tempPix, where the lip colour pass writes.
        if (ConfigUtils.getInstance().getFaceMode() == 3 && tempPix != null && BitmapUtils.isBitmapValid(bitmap)
                && tempPix.length == bitmap.getWidth() * bitmap.getHeight()) {
            // The length check keeps tempPix matched to the current bitmap size before a new
            // RGB_565 bitmap is built from it.
            bitmap = Bitmap.createBitmap(tempPix, 0, bitmap.getWidth(), bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.RGB_565);
        }
        super.onDraw(canvas);
    }

    public void setSourceBitmap(Bitmap sourceBitmap) {
        recycleBitmap();
        // A mutable copy is shown, so the caller's bitmap is never the one later flipped or
        // recycled.
        bitmap = sourceBitmap.copy(sourceBitmap.getConfig(), true);
        invalidate();
    }

    // 生成形变后的bitmap
    public Bitmap getMeshBitmap(boolean filter) {
        if (verts == null || !BitmapUtils.isBitmapValid(bitmap)) {
            return PageCache.getInstance().getBackupBitmap();
        }
        try {
            paint.setFilterBitmap(filter);
            // w is the current display scale: a grid spanning x 100 to 700 over a 1200 px bitmap
            // gives 600/1200 = 0.5. Dividing by w and subtracting the first vertex maps 100 to 0
            // and 700 to 1200. The same w is used for y.
            float w = (verts[verts.length - 2] - verts[0]) / bitmap.getWidth();
            float[] newVerts = verts.clone();
            float x = verts[0] / w;
            float y = verts[1] / w;
            for (int i = 0; i < newVerts.length / 2; ++i) {
                newVerts[i * 2] = newVerts[i * 2] / w - x;
                newVerts[i * 2 + 1] = newVerts[i * 2 + 1] / w - y;
            }
            // The output is bitmap-sized, so warped parts outside it are cut off.
            Bitmap mesh = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(mesh);
            canvas.drawBitmapMesh(bitmap, colCount, rowCount, newVerts, 0, null, 0, paint);
            return mesh;
        } catch (Exception e) {
        }
        return bitmap;
    }

    /**
     * 将网格移到原点并按原图尺寸绘制形变后的bitmap
     */
    public Bitmap renderMeshBitmap() {
        try {
            if (!BitmapUtils.isBitmapValid(bitmap)) {
                return PageCache.getInstance().getBackupBitmap();
            }

            // w undoes the fit: a 2400 px bitmap shown 1200 wide gives 2. The live grid itself is
            // moved so its first vertex sits at the origin, which changes offsetX/offsetY; the old
            // corner is stored in LengthenActivity first.
            float w = bitmap.getWidth() * 1.0f / meshWidth;
            LengthenActivity.meshLeft = verts[0];
            LengthenActivity.meshTop = verts[1];
            translate(-verts[0],-verts[1]);
            float[] newVerts = verts.clone();
            for (int i = 0; i < newVerts.length; i++) {
                newVerts[i] *= w;
            }
            boundsLeft = newVerts[0];
            boundsTop = newVerts[1];
            boundsRight = newVerts[verts.length - 2];
            boundsBottom = newVerts[verts.length - 1];
            // The size comes from the first and last vertices, not the farthest ones. A size below
            // 1 throws and ends in the backup fallback, as does a missing grid.
            Bitmap mesh = Bitmap.createBitmap((int) (boundsRight - boundsLeft), (int) (boundsBottom - boundsTop),
                    Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(mesh);
            canvas.drawBitmapMesh(bitmap, colCount, rowCount, newVerts, 0, null, 0, paint);
            return mesh;
        } catch (Exception e) {
        }
        return PageCache.getInstance().getBackupBitmap();
    }

    public void loadDefaultBitmap() {
        // The backup picture is taken at most once, and only when no bitmap is set.
        if (PageCache.getInstance().getBackupBitmap() != null
                && !PerfectMeSettings.getInstance().isCameraReady()
                && !PerfectMeSettings.getInstance().isSaveEnabled()
                && !initialized
                && !bitmapLoaded
                && bitmap == null) {
            bitmap = PageCache.getInstance().getBackupBitmap();
            bitmapLoaded = true;
        }

        // 有图片且网格未初始化时，初始化网格
        if (bitmap != null && verts == null) {
            initMesh();
            paint.setAntiAlias(true);
            paint.setDither(true);
            paint.setFilterBitmap(true);
            PageCache.getInstance().onAdjustParams(offsetX4, offsetY4, fitScale);
        }
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        loadDefaultBitmap();
    }

    public void initMesh() {
        colCount = 120;
        rowCount = 120;
        offsetY4 = 0;
        offsetX4 = 0;

        // When the camera setting is ready, a coarse 2x2 grid replaces the 120x120 one.
        if (PerfectMeSettings.getInstance().isCameraReady()) {
            colCount = 2;
            rowCount = 2;
        }

        vertexCount = (colCount + 1) * (rowCount + 1);

        originVerts = new float[vertexCount * 2];
        verts = new float[vertexCount * 2];

        int width = getWidth();//view的宽度
        int height = getHeight();
        meshWidth = bitmap.getWidth();
        meshHeight = bitmap.getHeight();

        // Needs a laid-out view. If the picture is wider than the view, it fills the width.
        // Example: a 1200x800 bitmap in a 1080x1920 view gives fitScale 0.9, a 1080x720 mesh and
        // offsetY4 (1920-720)/2 = 600.
        if ((float) meshWidth / meshHeight > (float) width / (float) height) {
            fitScale = 1.0f * width / meshWidth;
            meshWidth = width;
            meshHeight = (int) (meshWidth / ((float) bitmap.getWidth() / bitmap.getHeight()));
            offsetY4 = (height - meshHeight) / 2;
        } else {
            fitScale = 1.0f * height / meshHeight;
            meshHeight = height;
            meshWidth = (int) (meshHeight * ((float) bitmap.getWidth() / bitmap.getHeight()));
            offsetX4 = (width - meshWidth) / 2;
        }

        int index = 0;
        for (int y = 0; y < rowCount + 1; y++) {
            float fy = (float) meshHeight / rowCount * y;
            for (int x = 0; x < colCount + 1; x++) {
                float fx = (float) meshWidth / colCount * x;
                originVerts[index * 2 + 0] = verts[index * 2 + 0] = fx + offsetX4;
                originVerts[index * 2 + 1] = verts[index * 2 + 1] = fy + offsetY4;
                index += 1;
            }
        }
        savedVerts = originVerts.clone();
        verts = originVerts.clone();
        boundsLeft = offsetX4;
        boundsTop = offsetY4;
        boundsRight = offsetX4 + meshWidth;
        boundsBottom = offsetY4 + meshHeight;
        // The fresh grid has no transform applied, so the running totals restart.
        scale = 1.0f;
        offsetX = 0.0f;
        offsetY = 0.0f;
        rotation = 0.0f;
        invalidate();
    }

    public void resetMesh() {
        // Scales back about the centre before clearing the offset, then marks the result as the
        // saved state.
        setScale2(1);
        translate(0, 0);
        savedVerts = verts.clone();
        invalidate();
    }

    public Bitmap cropBitmap(CropTouchView myCropView) {
        Bitmap result = null;
        try {
            float padding = ScreenUtil.dp(10);
            // Crops the view as drawn, warp included. A rectangle out of range throws, the capture
            // is recycled and the current bitmap is returned.
            result = BitmapUtils.captureView(this);
            if (result != null) {
                // 裁剪可能越界，判断处理
                Bitmap cropResult = Bitmap.createBitmap(result, (int) (myCropView.cropLeft - padding), (int) (myCropView.cropTop - padding),
                        (int) Math.abs(myCropView.cropRight - myCropView.cropLeft), (int) Math.abs(myCropView.cropBottom - myCropView.cropTop));
                result.recycle();
                result = cropResult;
            }
        } catch (Exception re) {
            if (result != null) {
                result.recycle();
                result = null;
            }
        }
        if (result != null) {
            return result;
        } else {
            return bitmap;
        }
    }

    public Bitmap cropMeshBitmap(CropTouchView myCropView) {
        Bitmap result;
        try {
            float padding = ScreenUtil.dp(10);
            float left = myCropView.cropLeft - padding - offsetX4;
            float right = myCropView.cropRight - padding - offsetX4;
            float top = myCropView.cropTop - padding - offsetY4;
            float bottom = myCropView.cropBottom - padding - offsetY4;
            // getWidth() - 2 * offsetX4 is the picture's width on screen, so a view x becomes a
            // fraction of the bitmap: with a 1080 view, no margin and a 2160 px bitmap, 100 maps
            // to 200. The grid's warp and zoom are not applied here.
            int leftPixel = (int) ((left) / (getWidth() - offsetX4 * 2) * bitmap.getWidth());
            int rightPixel = (int) ((right) / (getWidth() - offsetX4 * 2) * bitmap.getWidth());
            int topPixel = (int) ((top) / (getHeight() - offsetY4 * 2) * bitmap.getHeight());
            int bottomPixel = (int) ((bottom) / (getHeight() - offsetY4 * 2) * bitmap.getHeight());
            result = Bitmap.createBitmap(bitmap, leftPixel, topPixel,
                    Math.abs(rightPixel - (leftPixel)),
                    Math.abs(bottomPixel - (topPixel)));
            // 裁剪可能越界，判断处理
        } catch (Exception re) {
            return cropBitmap(myCropView);
        }
        return result;
    }

    public Bitmap cropRotatedBitmap(CropTouchView myCropView) {
        Bitmap result = null;
        try {
            float padding = ScreenUtil.dp(10);
            float left = myCropView.cropLeft - padding - offsetX4;
            float right = myCropView.cropRight - padding - offsetX4;
            float top = myCropView.cropTop - padding - offsetY4;
            float bottom = myCropView.cropBottom - padding - offsetY4;
            int leftPixel = (int) ((left) / (getWidth() - offsetX4 * 2) * bitmap.getWidth());
            int rightPixel = (int) ((right) / (getWidth() - offsetX4 * 2) * bitmap.getWidth());
            int topPixel = (int) ((top) / (getHeight() - offsetY4 * 2) * bitmap.getHeight());
            int bottomPixel = (int) ((bottom) / (getHeight() - offsetY4 * 2) * bitmap.getHeight());
            int outWidth = Math.abs(rightPixel - leftPixel);
            int outHeight = Math.abs(bottomPixel - topPixel);
            // A crop-sized canvas receives the bitmap rotated (radians turned to degrees) and
            // scaled about its own centre, then shifted so the crop's top-left pixel lands at 0,0.
            result = Bitmap.createBitmap(outWidth, outHeight, bitmap.getConfig());
            Canvas canvas = new Canvas(result);
            Matrix matrix = new Matrix();
            float[] center = new float[]{bitmap.getWidth() / 2f, bitmap.getHeight() / 2f};
            matrix.postRotate((float) Math.toDegrees(rotation), center[0], center[1]);
            matrix.postScale(scale, scale, center[0], center[1]);
            matrix.postTranslate(-leftPixel, -topPixel);
            canvas.drawBitmap(bitmap, matrix, null);

        } catch (Exception re) {
            return cropBitmap(myCropView);
        }
        return result;
    }

    // ---- older editor generation API, part 2 (FaceMorphActivity, MorphTouchView, FaceBaseActivity) ----
    /** The picture is fitted into the view's centre (initMesh always centres it). */
    public boolean autoFitCenter;
    /** The picture shown, as the older screens read it. */
    public Bitmap sourceBitmap;
    /** Vertex coordinates of the unzoomed grid (x,y pairs, colCount + 1 per row), for landmark lookups. */
    public float[] landmarkCoords;

    /** Shows the picture: its grid is laid out now when the view has a size, else on focus. */
    public void setImage(Bitmap image) {
        if (image == null) {
            return;
        }
        setSourceBitmap(image);
        // Refers to the copy made by setSourceBitmap, not the caller's bitmap.
        sourceBitmap = bitmap;
        // Clearing the grid lets loadDefaultBitmap lay it out on focus when the view has no size
        // yet.
        verts = null;
        landmarkCoords = null;
        if (getWidth() > 0 && getHeight() > 0) {
            initMesh();
        }
    }

    public void initImage(Bitmap image, boolean fitCenter) {
        autoFitCenter = fitCenter;
        setImage(image);
    }

    public void setScale(float newScale) {
        setScale2(newScale);
    }

    public void moveTo(float x, float y) {
        // x and y are absolute offsets, as in translate.
        translate(x, y);
    }

    /** Back to scale 1 and no offset (the grid is laid out first if it wasn't yet). */
    public void resetView() {
        if (verts == null) {
            // If loadDefaultBitmap lays out no grid, the two calls below return without effect.
            loadDefaultBitmap();
        }
        setScale2(1.0f);
        translate(0.0f, 0.0f);
    }

    public float getCenterX() {
        // Falls back to the view's centre before a grid exists.
        return verts == null ? getWidth() / 2f : verts[vertexCount / 2 * 2];
    }

    public float getCenterY() {
        return verts == null ? getHeight() / 2f : verts[vertexCount / 2 * 2 + 1];
    }

    public void initLandmarks() {
        if (verts == null && bitmap != null && getWidth() > 0) {
            initMesh();
        }
        // A copy of the current grid; without one, a zero-filled array sized by the current
        // vertexCount.
        landmarkCoords = verts == null ? new float[vertexCount * 2] : verts.clone();
    }

    /** The deformed picture at its own size. */
    public Bitmap getResultBitmap(boolean filter) {
        return getMeshBitmap(filter);
    }

    /** Drops the face marks drawn over the picture (a redraw without them). */
    public void clearFaceMarks() {
        invalidate();
    }
}
