/*
 * Prepares GPU textures for two native detectors. init stores the input size, derives a fitted
 * working size and a padded layout, and creates the two framebuffers and the texture filter every
 * render method needs. Landmark detection draws into the padded layout, reads pixels, runs the
 * pose detector on a separate thread and maps points to 0..1 of the input. Mole detection draws at
 * the fitted size, runs a model and maps boxes back through DetectResultUtil. Cropped variants
 * draw at input size first, cut the rectangle into a temporary texture and change the working size
 * or layout.
 */
package app.rentalio;

import filter.TextureFilter;

import app.gl6.GlUtil;

import detect.DetectResultUtil;

import android.graphics.Bitmap;
import android.graphics.Rect;
import android.opengl.GLES20;

import beauty.BeautyProcessor;

import com.welnolix.perfectme.MyApplication;
import com.welnolix.perfectme.bean.Size;
import com.welnolix.video.discover.assist.body.BodyDetectEngine;
import com.welnolix.video.discover.assist.body.BodyDetectEngine.InputLayout;

import app.segment.ModelRunner;

import com.welnolix.perfectme.util.BitmapUtil;

import java.nio.ByteBuffer;
import java.util.List;

import app.pose.PoseDetectorHolder;

import app.util6.Assertions;

import app.gl6.FrameBuffer;

public class MoleDetector {
    private TextureFilter detector;
    /**
     * Framebuffer for landmark rendering, bound at the layout size, or at the input size when a
     * crop is cut out.
     */
    private FrameBuffer region;
    /**
     * Framebuffer for mole rendering and pixel export, bound at the fitted width and height or at
     * the input size before cropping.
     */
    private FrameBuffer fboAux;
    /**
     * Padded layout fed to the pose detector; cropped landmark detection replaces it, and
     * detectLandmarksInRect restores it afterwards.
     */
    private InputLayout renderRegion = new InputLayout();
    private int inputWidth;// 输入图片宽度
    private int inputHeight;// 输入图片高度
    /**
     * Set only by updateSize; renderRect with a crop leaves these at the crop's fitted size until
     * the next updateSize.
     */
    private int width;// 当前图片宽度
    private int height;// 当前图片高度

    public MoleDetector() {
    }

    private void setRegion(int width, int height) {
        renderRegion = BodyDetectEngine.computeLayoutGpu(width, height);
    }

    private void updateSize(int width, int height) {
        Size size = DetectResultUtil.fitSize(width, height, 0);
        this.width = size.getWidth();
        this.height = size.getHeight();
    }

    public float[] detectLandmarks(int texture) {
        return detectLandmarksInRect(texture, null);
    }

    public float[] detectLandmarksInRect(int texture, Rect region) {
        try {
            // The cropped path calls setRegion, which replaces renderRegion with the crop's
            // layout, so the mapping below uses that layout until it is restored at the end.
            float[] pix = detectInThread(region == null ? renderFrameBuffer(texture) :
                    renderCropped(texture, region));

            // pix[0] is the person count and each person has 17 x,y pairs from index 1, x at odd
            // and y at even indexes; a null pix fails here and ends in the catch, which returns
            // null.
            float[] portraitPoints = new float[pix.length];
            int w = renderRegion.width - renderRegion.padX * 2;
            int h = renderRegion.height - renderRegion.padY * 2;
            portraitPoints[0] = pix[0];

            if (region == null) {
                // Full frame: remove padding and divide by the unpadded size, e.g. layout width
                // 256 with padX 16 gives w = 224, so x = 128 maps to (128 - 16) / 224 = 0.5.
                for (int i = 1; i <= pix[0] * 17; i++) {
                    portraitPoints[i * 2] = (pix[i * 2] - renderRegion.padY) / h;
                    portraitPoints[i * 2 - 1] = (pix[i * 2 - 1] - renderRegion.padX) / w;
                }
            } else {
                float s;
                // Cropped: s scales layout pixels back to crop pixels along the longer side, e.g.
                // a 400 by 200 crop with layout width 256 gives s = 1.5625; the crop origin is
                // then added and the sum divided by the input size.
                if (region.width() > region.height()) {
                    s = region.width() * 1.0f / renderRegion.width;
                } else {
                    s = region.height() * 1.0f / renderRegion.height;
                }
                for (int i = 1; i <= pix[0] * 17; i++) {
                    portraitPoints[i * 2] = ((pix[i * 2] - renderRegion.padY) * s + region.top) /
                                            inputHeight;
                    portraitPoints[i * 2 - 1] = ((pix[i * 2 - 1] - renderRegion.padX) * s + region.left) /
                                                inputWidth;
                }
            }

            return portraitPoints;
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // The full-input layout is restored whenever a crop was used, including after an
            // exception.
            if (region != null) {
                setRegion(inputWidth, inputHeight);
            }
        }
        return null;
    }

    /**
     * Copies width * height * 4 bytes from the start of the buffer, so the buffer must hold at
     * least that many bytes for the current size.
     */
    protected byte[] readRgba(ByteBuffer buffer) {
        buffer.position(0);
        byte[] rgba = new byte[width * height * 4];
        buffer.get(rgba);
        return rgba;
    }

    /**
     * Drops alpha by absolute index from the backing array; entries past width * height pixels are
     * skipped, and the buffer must expose an array.
     */
    protected byte[] rgbaToRgb(ByteBuffer buffer) {
        buffer.position(0);
        byte[] rgb = new byte[width * height * 3];
        int k = 0;
        for (int i = 0; i < buffer.array().length / 4; i++) {
            if (i < width * height) {
                short r = (short) (buffer.get(i * 4) & 0xff);
                short g = (short) (buffer.get(i * 4 + 1) & 0xff);
                short b = (short) (buffer.get(i * 4 + 2) & 0xff);
                rgb[k++] = (byte) (r & 0xff);
                rgb[k++] = (byte) (g & 0xff);
                rgb[k++] = (byte) (b & 0xff);
            }
        }
        return rgb;
    }

    /**
     * Pose detector setup, detection and release all run on one new thread that is joined at once,
     * so the caller blocks; the one-slot array carries the result out of the lambda, and an
     * interruption returns null.
     */
    private float[] detectInThread(ByteBuffer en) {
        try {
            int len = 1;
            float[][] data = new float[len][len];
            Thread t = new Thread(() -> {
                PoseDetectorHolder.initIfNeeded(MyApplication.appContext);
                data[0] = detectOnBuffer(en);
                PoseDetectorHolder.release();
            });
            t.start();
            t.join();

            return data[0];
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * The buffer must have been rendered at renderRegion's size, since that size is passed with
     * it; failures are reported through Assertions and give null.
     */
    private float[] detectOnBuffer(ByteBuffer en) {
        try {
            int len = 1;
            float[][] val = new float[len][len];
            val[0] = PoseDetectorHolder.convertAndDetect(en, renderRegion.width, renderRegion.height,
                    null);
            return val[0];
        } catch (Exception e) {
            Assertions.reportThrowable(e);
        }
        return null;
    }

    /**
     * 需要先初始化
     */
    public ByteBuffer renderFrameBuffer(int texture) {
        // Padding is passed as fractions of the layout size, and pixels are read before unbind
        // while this framebuffer is still bound.
        detector.setPadding(true, renderRegion.padX * 1.0f / renderRegion.width,
                renderRegion.padY * 1.0f / renderRegion.height);
        region.bind(renderRegion.width, renderRegion.height);
        GLES20.glViewport(0, 0, renderRegion.width, renderRegion.height);
        detector.draw(texture,
                GlUtil.IDENTITY_MATRIX, GlUtil.IDENTITY_MATRIX);
        ByteBuffer buffer = GlUtil.readPixelsBuffer(0, 0, renderRegion.width, renderRegion.height);
        region.unbind();
        return buffer;
    }

    /**
     * 需要先初始化
     */
    public ByteBuffer renderCropped(int texture, Rect region) {
        // Draws unpadded at input size, cuts the rectangle into a temporary texture, switches the
        // layout to the crop size and renders that through renderFrameBuffer; the layout stays
        // switched until the caller restores it.
        detector.setPadding(true, 0.0f, 0.0f);
        this.region.bind(inputWidth, inputHeight);
        GLES20.glViewport(0, 0, inputWidth, inputHeight);
        detector.draw(texture,
                GlUtil.IDENTITY_MATRIX, GlUtil.IDENTITY_MATRIX);

        this.region.unbind();
        Bitmap bitmap = GlUtil.cropBitmap(this.region.getTextureId(), region.left, region.top, region.width(), region.height());
        int cropTex = GlUtil.createTexture(bitmap);
        BitmapUtil.recycle(bitmap);
        setRegion(region.width(), region.height());
        ByteBuffer buffer = renderFrameBuffer(cropTex);
        GLES20.glDeleteTextures(1, new int[]{cropTex}, 0);
        return buffer;
    }

    public float[] detectMoles(int texture) {
        return detectMolesInRect(texture, null);
    }

    public float[] detectMolesInRect(int texture, Rect rect) {
        ByteBuffer buffer = renderRect(texture, rect);
        // The model gets a copy of the buffer bytes, and a new ModelRunner is created and released
        // on every call; no boxes gives null.
        byte[] bytes = buffer.array();
        bytes = bytes.clone();
        ModelRunner faceDetector = new ModelRunner();
        List<float[]> bboxes = faceDetector.runModel(bytes, width, height, false, false);
        faceDetector.release();

        if (bboxes.isEmpty()) {
            return null;
        }

        float[] data = packFaces(bboxes);

        // Boxes are found in fitted-size pixels, then mapped to input coordinates, using the crop
        // when given, and normalized.
        data = DetectResultUtil.mapToInput(data, width, height, inputWidth, inputHeight, rect);
        return DetectResultUtil.normalize(data);
    }

    private float[] packFaces(List<float[]> boxes) {
        // 每个结果 216 个值：末尾 4 个值放在最前，其后是开头的 212 个值
        int c = 216;
        // Layout is a count followed by 216 values per box, e.g. two boxes give 433 floats with
        // the second box at 217..432; each box array needs at least 212 values.
        float[] data = new float[boxes.size() * c + 1];
        data[0] = boxes.size();

        int offset = 1;
        for (float[] con : boxes) {
            System.arraycopy(con, con.length - 4, data, offset, 4);
            System.arraycopy(con, 0, data, offset + 4, 212);
            offset += c;
        }

        return data;
    }

    /**
     * 需要先初始化
     */
    public ByteBuffer renderCameraFrame(int texture) {
        // Unpadded draw at the fitted size; the texture is read back after unbind.
        detector.setPadding(false, 0.0f, 0.0f);
        fboAux.bind(width, height);
        GLES20.glViewport(0, 0, width, height);
        detector.draw(texture,
                GlUtil.IDENTITY_MATRIX, GlUtil.IDENTITY_MATRIX);
        fboAux.unbind();
        return GlUtil.readTextureBuffer(fboAux.getTextureId(), 0, 0, width, height);
    }

    /**
     * 需要先初始化
     */
    public ByteBuffer renderRect(int textureId, Rect region) {
        // 无原图区域时渲染出原图
        if (region == null) {
            updateSize(inputWidth, inputHeight);
            return renderCameraFrame(textureId);
        }
        // 有原图区域时生成一张临时纹理
        else {
            detector.setPadding(false, 0.0f, 0.0f);
            fboAux.bind(inputWidth, inputHeight);
            GLES20.glViewport(0, 0, inputWidth, inputHeight);
            detector.draw(textureId,
                    GlUtil.VERTEX_MATRIX, GlUtil.TEXTURE_MATRIX);

            fboAux.unbind();
            Bitmap bitmap = GlUtil.cropBitmap(fboAux.getTextureId(), region.left, region.top, region.width(), region.height());
            final int rectTexture = GlUtil.createTexture(bitmap);
            BitmapUtil.recycle(bitmap);

            // Leaves width and height at the crop's fitted size, which detectMolesInRect then uses
            // for the model and the mapping.
            updateSize(region.width(), region.height());
            ByteBuffer buffer = renderCameraFrame(rectTexture);
            GLES20.glDeleteTextures(1, new int[]{rectTexture}, 0);
            return buffer;
        }
    }

    /**
     * Exports the current fitted-size frame as RGBA or RGB bytes and hands them, with the bitmap
     * and dr, to BeautyProcessor.
     */
    public void saveToBitmap(int texture, Bitmap bitmap, int[] dr, boolean hasAlpha) {
        ByteBuffer buffer = renderCameraFrame(texture);
        byte[] bytes;
        if (hasAlpha) {
            bytes = readRgba(buffer);// 包含alpha
        } else {
            // rgba -> rgb
            bytes = rgbaToRgb(buffer);
        }

        BeautyProcessor.processSegmentPixels(
                bytes,
                width,
                height,
                bitmap,
                dr,
                hasAlpha
        );
    }

    /**
     * Sizes and layout are set before the GL objects are created; every render method needs the
     * objects made here.
     */
    public void init(int inputWidth, int inputHeight) {
        this.inputWidth = inputWidth;
        this.inputHeight = inputHeight;
        updateSize(inputWidth, inputHeight);
        setRegion(inputWidth, inputHeight);

        region = new FrameBuffer();
        fboAux = new FrameBuffer();
        detector = new TextureFilter();
    }

    /**
     * Fields are nulled, so a second call does nothing and rendering needs init again.
     */
    public void release() {
        if (detector != null) {
            detector.release();
            detector = null;
        }
        if (region != null) {
            region.release();
            region = null;
        }
        if (fboAux != null) {
            fboAux.release();
            fboAux = null;
        }
    }
}
