/*
 * Base for GL filters that fetch per-frame detection results (body points, face frames, masks, 3D
 * model data) from shared caches by timestamp, and that turn masks into textures shaped to the
 * view's aspect ratio. Each getter tries the exact cache lookup first and, only after
 * setVideo(true), falls back to findNearest, which takes the closest cached entry within 500000 of
 * the requested time. A mask comes either from a file named in a TextRange or from a
 * BeautyProcessor segmentation of the rendered frame, and both routes end in applyMaskBitmap. One
 * lazily built ShowFilter2 program and one 320x320 mask bitmap serve every draw and segmentation
 * call, and release frees both.
 */
package app.redact2;

import app.discover.CacheManager;
import detect.DetectDataManager;
import data.ModelInfo;
import app.discover.VideoDetectManager;
import app.gl.ShowFilter2;
import app.gl4.Texture;
import app.gl6.GlUtil;
import app.util2.DeviceTier;
import app.util6.Assertions;

import beauty.BeautyProcessor;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.opengl.GLES20;
import android.text.TextUtils;

import com.welnolix.perfectme.util.BitmapUtil;
import com.welnolix.video.discover.assist.body.BodyDetectEngine;

import facedata.FaceFrame;
import facedata.ShapeData;
import facedata.TextRange;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import preview.BaseDrawer;

public abstract class BaseLandmarkFilter extends FilterBase {

    /**
     * When true, every getter below that misses its exact cache lookup retries with a nearest-time
     * search.
     */
    private boolean isVideo;
    private ByteBuffer pixelBuffer;
    private byte[] pixelBytes;
    /**
     * Shared output bitmap for both segmentation routes. It is recreated only when
     * BitmapUtil.isValid rejects it, so each new mask overwrites the previous one.
     */
    private Bitmap maskBitmap;
    private ShowFilter2 program;

    public BaseLandmarkFilter(BaseDrawer filterWorld) {
        super(filterWorld);
    }

    public void setVideo(boolean isVideo) {
        this.isVideo = isVideo;
    }

    /**
     * Copies the 34-float slot numbered border into dst. For example, border 2 reads src[68..101],
     * so src needs at least 102 floats; otherwise dst is left untouched and false is returned.
     */
    protected boolean copyRegion34(float[] src, float[] dst, int border) {
        int dstPos = border * 34;
        Assertions.assertTrue(dst.length >= 34);
        if (dstPos < src.length && dstPos + 34 <= src.length) {
            System.arraycopy(src, dstPos, dst, 0, 34);
            return true;
        }
        return false;
    }

    /**
     * Slot p_region starts at p_region*216. Four floats at offset +1 go to cosSin and 212 floats
     * (106 x,y points) at offset +5 go to centerPoint. For example, p_region 1 reads 217..220 and
     * 221..432, so src needs at least 433 floats. A negative region returns false.
     */
    protected boolean copyRegion216(float[] src, int p_region, float[] centerPoint, float[] cosSin) {
        boolean success = false;
        int dstPos = p_region * 216;
        int cosSinPos = dstPos + 1;
        if (p_region >= 0 && dstPos + 217 <= src.length) {
            success = true;
            System.arraycopy(src, cosSinPos, cosSin, 0, 4);
            dstPos += 5;
            System.arraycopy(src, dstPos, centerPoint, 0, 106 * 2);
        }
        return success;
    }

    protected ShapeData findBody(long timeStampNs) {
        return (ShapeData) findNearest(CacheManager.getInstance().getColorData().snapshot(), timeStampNs);
    }

    protected FaceFrame findFace(long timeStampNs) {
        return (FaceFrame) findNearest(CacheManager.getInstance().getFrameData().snapshot(), timeStampNs);
    }

    private TextRange findPortraitSegment(long timeStampNs) {
        return (TextRange) findNearest(CacheManager.getInstance().getTextureData().snapshot(), timeStampNs);
    }

    private TextRange findSkinSegment(long timeStampNs) {
        return (TextRange) findNearest(CacheManager.getInstance().getLutData().snapshot(), timeStampNs);
    }

    // Value of the entry closest to the timestamp, if it lies within 500000 of it. The caches are
    // keyed by frame index (CacheManager.usToMinutes), so the time is turned into an index first.
    private Object findNearest(TreeMap<Object, Object> map, long timeStampUs) {
        long timeStampNs = CacheManager.usToMinutes(timeStampUs);
        Map.Entry<Object, Object> nearLo = map.floorEntry(timeStampNs);
        Map.Entry<Object, Object> nearHi = map.ceilingEntry(timeStampNs);

        Map.Entry<Object, Object> target = null;
        if (nearLo != null || nearHi != null) {
            // Ties go to the higher entry because the comparison is strict. With a single
            // neighbour, that neighbour is taken.
            boolean preferLo = nearLo != null &&
                    (nearHi == null || (float) Math.abs(timeStampNs - (Long) nearLo.getKey()) < Math.abs(timeStampNs - (Long) nearHi.getKey()));
            target = preferLo ? nearLo : nearHi;
        }
        // The chosen key is mapped back to the caller's time unit before the window test. For a
        // request at 1000000, a key mapping to 1400000 is accepted, but one mapping to 1600000
        // gives null.
        if (target != null && target.getKey() != null && Math.abs(CacheManager.minutesToUs((Long) target.getKey()) - timeStampUs) < 500000) {
            return target.getValue();
        } else {
            return null;
        }
    }

    protected float[] getPointsAt(long timeStampNs) {
        ShapeData points = CacheManager.getInstance().getColorAt(timeStampNs);
        if (points == null && isVideo) {
            // Only video takes this nearest-time fallback path.
            points = findBody(timeStampNs);
        }
        if (points == null) {
            return null;
        }
        return points.getPoints();
    }

    protected FaceFrame getLandmarkOrFallback(long timeStampNs) {
        FaceFrame frame = CacheManager.getInstance().getFrameAt(timeStampNs);
        if (frame == null && isVideo) {
            frame = findFace(timeStampNs);
        }
        return frame;
    }

    // Packed face data: the face count, then 216 floats per face (rect, then 106 points)
    protected float[] getLandmarkPoints(long timeStampNs) {
        // Exact frame first, then the nearest one for video, so null means neither source had a
        // face.
        FaceFrame frame = getLandmarkOrFallback(timeStampNs);
        return frame == null ? null : frame.toFloatArray();
    }

    protected TextRange getMaskNear(long timeStampNs) {
        TextRange data = CacheManager.getInstance().getTextureAt(timeStampNs);
        if (data == null && isVideo) {
            data = findPortraitSegment(timeStampNs);
        }
        return data;
    }

    /**
     * Up to five earlier body results. The lookup keys step back 0, 60, 120, 180 and 240 from
     * currentTime's converted key, and misses are skipped, so the list can hold 0 to 5 entries.
     */
    protected List<ShapeData> collectNearbyFrames() {
        List<ShapeData> out = new ArrayList<>();
        int num = 5;
        for (int i = 0; i < num; i++) {
            ShapeData p = CacheManager.getInstance().getColorBefore(CacheManager.usToMinutes(currentTime) - 60 * i);
            if (p != null) {
                out.add(p);
            }
        }
        return out;
    }

    /**
     * Created on first use and cleared by release, so a later call after release builds a fresh
     * program.
     */
    public ShowFilter2 getProgram() {
        if (program == null) {
            program = new ShowFilter2();
        }
        return program;
    }

    /**
     * Uses the skin mask cached for this time if there is one; otherwise the frame is segmented
     * with the SKIN model and flipped vertically.
     */
    protected Texture renderSkinAt(Texture texture, long timeStampNs) {
        TextRange result = getMaskExact(timeStampNs);
        return applyMaskBitmap(texture, result, BeautyProcessor.ModelType.SKIN, true);
    }

    protected TextRange getMaskExact(long timeStampNs) {
        TextRange data = CacheManager.getInstance().getLutAt(timeStampNs);
        if (data == null && isVideo) {
            data = findSkinSegment(timeStampNs);
        }
        return data;
    }

    /**
     * Renders textureId into an offscreen texture of the layout's size, with padX/padY as an empty
     * border, then reads those pixels back. The vertices are reset after drawing so later draws on
     * the shared program use the full quad again.
     */
    public ByteBuffer readCropPixels(int textureId, BodyDetectEngine.InputLayout faceRect) {
        Texture texture = glContext.obtain(faceRect.width, faceRect.height);
        glContext.bindTarget(texture);
        float leftXPercentage = faceRect.padX * 1.0f / faceRect.width;
        float leftYPercentage = faceRect.padY * 1.0f / faceRect.height;
        float[] mvp = getCropVertices(leftXPercentage, leftYPercentage);
        getProgram().updateVertices(mvp);
        getProgram().draw(textureId, GlUtil.IDENTITY_MATRIX, null);
        glContext.unbind();
        getProgram().resetVertices();
        ByteBuffer buffer = GlUtil.readTextureBuffer(texture.getId(), 0, 0, faceRect.width, faceRect.height);
        texture.release();
        return buffer;
    }

    /**
     * Corners are bottom-left, bottom-right, top-left, top-right in clip space. For a width of 200
     * and padX of 20, the fraction is 0.1, so x runs from -0.9 to 0.9 and the image fills pixels
     * 10..190, which splits the padding evenly between both sides.
     */
    private float[] getCropVertices(float leftXPercentage, float leftYPercentage) {
        float x0 = leftXPercentage - 1;
        float y0 = leftYPercentage - 1;
        float x1 = 1 - leftXPercentage;
        float y1 = 1 - leftYPercentage;
        return new float[]{
                x0, y0, x1, y0, x0, y1, x1, y1
        };
    }

    /**
     * Lays out the crop from the current view size, reads it back and hands it to
     * VideoDetectManager. The result is the detected points, or null if nothing came back for this
     * time.
     */
    protected float[] getFrameFloats(int textureId, long timeStampNs) {
        BodyDetectEngine.InputLayout faceRect = BodyDetectEngine.computeLayout(viewWidth, viewHeight);
        ByteBuffer buffer = readCropPixels(textureId, faceRect);
        ShapeData landmark =
                VideoDetectManager.getInstance().getOrDecodeFrameBuffer(buffer, faceRect, timeStampNs);
        if (landmark == null) {
            return null;
        }
        return landmark.points;
    }


    protected Texture applyMaskBitmap(Texture texture, TextRange result, BeautyProcessor.ModelType segmentMode, boolean shouldFlipY) {
        Bitmap bitmap;
        // Stays the vertical flip for masks decoded from file; the segmentation route switches to
        // identity below when no flip is asked for.
        float[] mvpMatrix = GlUtil.FLIP_Y_MATRIX;
        int width = 0;
        int height = 0;
        if (result != null && !TextUtils.isEmpty(result.label)) {
            // A TextRange with a non-empty label is read as a file path. An undecodable file makes
            // the whole call return null.
            bitmap = BitmapFactory.decodeFile(result.label);
            if (!BitmapUtil.isValid(bitmap)) {
                return null;
            }
            width = bitmap.getWidth();
            height = bitmap.getHeight();
            texture = new Texture(bitmap);
            bitmap.recycle();
        } else {
            // Draw the input into its own frame buffer, flipped if asked, then segment it
            Texture source = texture.retain();
            Texture canvas = glContext.obtain(texture.getWidth(), texture.getHeight());
            glContext.bindTarget(canvas);
            getProgram().draw(source.getId(), shouldFlipY ? mvpMatrix : null, null);
            glContext.unbind();
            source.release();
            texture = segmentTexture(canvas, segmentMode);
            canvas.release();
            if (texture == null || texture.getId() < 0) {
                return null;
            }
            width = texture.getWidth();
            height = texture.getHeight();
            if (!shouldFlipY) {
                mvpMatrix = GlUtil.IDENTITY_MATRIX;
            }
        }
        // The output keeps the mask's longer side and trims the other to the view ratio. For a
        // 1920x1080 view (ratio about 1.78) and a 320x320 mask, height becomes 180 and the output
        // is 320x180. A square view keeps the mask size.
        float surfaceRatio = 1.0f * viewWidth / viewHeight;
        if (surfaceRatio > 1) {
            height = (int) (width / surfaceRatio);
        } else if (surfaceRatio < 1) {
            width = (int) (height * surfaceRatio);
        }

        Texture output = glContext.obtain(width, height);
        glContext.bindTarget(output);
        getProgram().draw(texture.getId(), mvpMatrix, null);
        glContext.unbind();
        texture.release();
        return output;
    }

    /**
     * Reads the texture into a bitmap, runs the SEGMENT model into the shared mask bitmap and
     * wraps that mask in a new texture. The read-back bitmap is recycled, but the mask is kept for
     * reuse.
     */
    private Texture segmentPortraitTexture(Texture texture) {
        glContext.bindTarget(texture);
        Bitmap bitmap = GlUtil.readPixelsBitmap(0, 0, texture.getWidth(), texture.getHeight());
        glContext.unbind();
        if (!BitmapUtil.isValid(bitmap)) {
            return null;
        }
        if (!BitmapUtil.isValid(maskBitmap)) {
            maskBitmap = Bitmap.createBitmap(320, 320, Bitmap.Config.ARGB_8888);
        }
        BeautyProcessor.process(bitmap, maskBitmap, BeautyProcessor.ModelType.SEGMENT);
        bitmap.recycle();
        return new Texture(maskBitmap);
    }

    private Texture segmentSkinTexture(Texture texture) {
        return new Texture(readPixelsToBitmap(texture));
    }

    /**
     * Any mode other than SKIN, SEGMENT included, takes the portrait route.
     */
    private Texture segmentTexture(Texture texture, BeautyProcessor.ModelType segmentMode) {
        if (segmentMode == BeautyProcessor.ModelType.SKIN) {
            return segmentSkinTexture(texture);
        }
        return segmentPortraitTexture(texture);
    }

    protected Bitmap readPixelsToBitmap(Texture texture) {
        int width = texture.getWidth();
        int height = texture.getHeight();
        // Four bytes per RGBA pixel, e.g. 320x240 gives 307200. The buffers are rebuilt whenever
        // the current pixelBytes length differs from this.
        int capacity = width * height * 4;
        if (pixelBytes == null || pixelBytes.length != capacity) {
            pixelBuffer = ByteBuffer.allocateDirect(capacity).order(ByteOrder.nativeOrder());
            pixelBytes = new byte[capacity];
        }
        glContext.bindTarget(texture);
        GLES20.glReadPixels(0, 0, width, height, GLES20.GL_RGBA, GLES20.GL_UNSIGNED_BYTE, pixelBuffer);
        glContext.unbind();
        pixelBuffer.get(pixelBytes);
        // The RGB copy replaces pixelBytes, so the skin model receives 3 bytes per pixel, e.g.
        // 230400 bytes for 320x240.
        pixelBytes = rgbaToRgb(pixelBytes);
        if (!BitmapUtil.isValid(maskBitmap)) {
            maskBitmap = Bitmap.createBitmap(320, 320, Bitmap.Config.ARGB_8888);
        }
        int[] backColorOfBitmap = new int[4];
        // The device tier decides between the full skin model and the low-end one. Both write into
        // the shared mask bitmap.
        if (DeviceTier.isPro()) {
            BeautyProcessor.processSkin(pixelBytes, width, height, maskBitmap, backColorOfBitmap, false);
        } else {
            BeautyProcessor.processSkinLow(pixelBytes, width, height, maskBitmap, backColorOfBitmap, false);
        }
        return maskBitmap;
    }

    // Drops the alpha byte of every RGBA pixel
    protected byte[] rgbaToRgb(byte[] data) {
        // Any trailing bytes beyond a whole 4-byte pixel are dropped. For example, 8 input bytes
        // give 6, and 10 give 6 as well.
        byte[] real = new byte[data.length / 4 * 3];
        int count = 0;
        for (int i = 0; i < (data.length / 4); ++i) {
            real[count++] = data[4 * i];
            real[count++] = data[4 * i + 1];
            real[count++] = data[4 * i + 2];
        }
        return real;
    }

    @Override
    public void release() {
        super.release();
        // The program is set to null after release so getProgram builds a new one if the filter is
        // used again.
        BitmapUtil.recycle(maskBitmap);
        if (program != null) {
            program.release();
            program = null;
        }
    }

    /**
     * Reads the y value of point border in an interleaved x,y array. Border 3 reads index 7, and
     * an index past the end yields 0.
     */
    protected float getYAt(float[] face, int border) {
        int index = border * 2 + 1;
        if (index < face.length) {
            return face[index];
        }
        return 0;
    }

    // Averages the points of the given person over the recent frames that contain that person
    public float[] averageRegion(int count, float[] face) {
        List<ShapeData> p_s = collectNearbyFrames();
        // Only frames with more people than count are kept, so each remaining frame has a slot for
        // this person.
        p_s.removeIf(item -> count >= item.count);
        // Counts above 3 and the case with no usable frame both return the input unchanged.
        if (p_s.isEmpty() || count > 3) {
            return face;
        }
        try {
            float[] output = new float[face.length];
            for (ShapeData p : p_s) {
                float[] src = p.points;
                // The offset of 1 skips the leading count in each source array. Only the 34 floats
                // of this person's slot are summed; every other entry of output stays zero.
                for (int i = count * 34; i < (count + 1) * 34; ++i) {
                    output[i] += src[i + 1];
                }
            }
            for (int i = count * 34; i < (count + 1) * 34; ++i) {
                // Divides by the number of frames that were summed. For example, three frames with
                // values 2, 4 and 6 give 4.
                output[i] /= p_s.size();
            }
            return output;
        } catch (Exception e) {
            Assertions.reportThrowable(e);
        }
        return face;
    }

    protected ModelInfo findModel(long timeStampNs) {
        TreeMap<Object, Object> map = DetectDataManager.getInstance().getModelCache().snapshot();
        return (ModelInfo) findNearest(map, timeStampNs);
    }

    /**
     * Exact model lookup first, then the nearest cached one within the time window for video.
     */
    protected ModelInfo getModel(long timeStampNs) {
        ModelInfo data = DetectDataManager.getInstance().getModel(timeStampNs);
        if (data == null && isVideo) {
            data = findModel(timeStampNs);
        }
        return data;
    }

    protected float[] getModelData(long timeStampNs) {
        ModelInfo data = DetectDataManager.getInstance().getModel(timeStampNs);
        if (data == null && isVideo) {
            data = findModel(timeStampNs);
        }
        float[] model3d = null;
        if (data != null) {
            float[] src = data.getData();
            // Results longer than 649 floats are cut to their first 649 in a new array. Shorter
            // ones return the array from getData as it is.
            if (data.size > 649) {
                model3d = new float[649];
                System.arraycopy(src, 0, model3d, 0, 649);
            } else {
                model3d = src;
            }
        }
        return model3d;
    }
}
