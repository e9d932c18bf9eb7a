/*
 * Builds closed polygons from face landmark coordinates, paints them into an offscreen mask
 * bitmap, blurs that mask and uploads the blurred result as sourceTexture on the render thread.
 * initView has to run first: it creates the paints, sizes maskBitmap to the processed bitmap held
 * in PageCache and fills it with a resource color. Until then drawPathMask does nothing, because
 * maskBitmap is still null. Each drawPathMask call paints over the earlier paths on the same mask,
 * so masks accumulate. onReleaseResources frees the blur filter, the texture and the mask bitmap.
 */
package com.welnolix.perfectme.view.texture;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;

import androidx.annotation.Nullable;

import app.gl4.Texture;

import com.welnolix.perfectme.R;
import com.welnolix.perfectme.bean.FaceInfoBean;
import com.welnolix.perfectme.data.PageCache;
import app.util6.StackBlur;

import java.util.ArrayList;
import java.util.List;

public abstract class FacePathTextureView extends BaseTextureView {

    /**
     * Created with 3f in initView and destroyed in onReleaseResources; no other method in this
     * class calls it.
     */
    public jp.co.cyberagent.android.gpuimage.GPUImageGaussianBlurFilter blurFilter;
    /**
     * Replaced on each finished blur, and released first so that only one texture is held at a
     * time.
     */
    public Texture sourceTexture;
    public Paint outlinePaint;
    private android.graphics.Paint strokePaint;
    /**
     * Backing store for maskCanvas and the input to the blur. It is sized like PageCache's
     * processed bitmap, so landmark coordinates must be in that bitmap's pixel space.
     */
    public android.graphics.Bitmap maskBitmap;
    private android.graphics.Canvas maskCanvas;

    public FacePathTextureView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Any exception is swallowed, and a failed blur leaves sourceTexture unchanged.
     */
    public void drawPathMask(android.graphics.Path path) {
        try {
            if (maskBitmap != null && !maskBitmap.isRecycled()) {
                maskCanvas.drawPath(path, outlinePaint);
                StackBlur.blurAsync(getContext(), maskBitmap, 8, new StackBlur.BlurCallback() {

                    @Override
                    public void onFailure() {
                    }

                    @Override
                    public void onFinish(android.graphics.Bitmap bitmap) {
                        // Creating and releasing a Texture needs the GL context, so the swap is
                        // queued onto the render thread instead of running in the blur callback.
                        postToRenderThread(() -> {
                            // The previous sourceTexture is released before it is replaced.
                            if (sourceTexture != null) {
                                sourceTexture.release();
                            }
                            sourceTexture = new Texture(bitmap);
                            onFrameUpdate();
                        });
                    }
                });
            }
        } catch (Exception e) {
        }

    }

    /**
     * Produces two 8-point polygons, landmarks 13 to 20 and 30 to 37. For example, landmark 13
     * reads array slots 26 and 27, so the landmark array must hold at least 76 values.
     */
    public List<Path> buildFacePaths(FaceInfoBean faceInfoBean) {
        List<Path> paths = new ArrayList<>();
        float[] landmarks = toFloatArray(faceInfoBean.getLandmarkInt());
        paths.add(buildPath(13, 20, landmarks));
        paths.add(buildPath(30, 37, landmarks));
        return paths;
    }

    /**
     * Copies x/y pairs into a float array of the same length. For an odd length such as 7, the
     * loop runs 3 times and points[6] stays 0.0.
     */
    public float[] toFloatArray(int[] int2s) {
        float[] points = new float[int2s.length];
        for (int m = 0; m < int2s.length / 2; m++) {
            points[m * 2] = int2s[m * 2];
            points[m * 2 + 1] = int2s[m * 2 + 1];
        }
        return points;
    }

    @Override
    public void onReleaseResources() {
        if (blurFilter != null) {
            blurFilter.destroy();
        }
        if (sourceTexture != null) {
            sourceTexture.release();
            sourceTexture = null;
        }
        if (maskBitmap != null && !maskBitmap.isRecycled()) {
            maskBitmap.recycle();
            maskBitmap = null;
        }
    }


    /**
     * Requires PageCache to already hold a processed bitmap, because the mask size is read from
     * it.
     */
    public void initView() {
        strokePaint = new android.graphics.Paint();
        strokePaint.setColor(Color.WHITE);
        strokePaint.setAntiAlias(false);
        strokePaint.setStyle(android.graphics.Paint.Style.FILL);
        strokePaint.setStrokeWidth(5f);

        outlinePaint = new Paint();
        outlinePaint.setColor(0xff000000);
        outlinePaint.setStrokeWidth(2f);
        outlinePaint.setStyle(Paint.Style.FILL);

        maskBitmap = Bitmap.createBitmap(PageCache.getInstance().getProcessedBitmap().getWidth(),
                PageCache.getInstance().getProcessedBitmap().getHeight(), android.graphics.Bitmap.Config.ARGB_8888);
        maskCanvas = new android.graphics.Canvas(maskBitmap);
        // The mask starts fully covered in the color_stop color. Paths drawn later with black
        // outlinePaint stand out against it.
        maskBitmap.eraseColor(getResources().getColor(R.color.color_stop));
        maskCanvas.drawColor(getResources().getColor(R.color.color_stop));


        blurFilter = new jp.co.cyberagent.android.gpuimage.GPUImageGaussianBlurFilter(3f);
    }

    /**
     * Draws points start to end inclusive. The first lineTo repeats the moveTo point, and close
     * joins the last point back to the first. With start 13 and end 20, slots 26 to 41 are read.
     */
    public Path buildPath(int start, int end, float[] landmarks) {
        Path path = new Path();
        path.moveTo(landmarks[start * 2], landmarks[start * 2 + 1]);
        for (int i = start; i <= end; i++) {
            path.lineTo(landmarks[i * 2], landmarks[i * 2 + 1]);
        }
        path.close();
        return path;
    }


}
