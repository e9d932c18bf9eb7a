/*
 * Blends a hair mask into the current frame. The first process call, or the first after release,
 * uses OpenCV to find the largest outer contour in the mask bitmap, keeps its bounding box and
 * uploads the mask as a texture. Every call then scales that box from a 320-unit space to the
 * view, computes a size from the box width and the frame texture size, and draws with the mask on
 * unit 1 and the frame on unit 2. hairTexture and hairRect stay cached until release clears them.
 */
package app.sticker.layout;

import android.graphics.Bitmap;
import android.graphics.RectF;
import android.opengl.GLES20;

import com.welnolix.perfectme.bean.effect.layer.StickerEffectLayer;
import com.welnolix.perfectme.util.BitmapUtil;

import app.gl4.Texture;
import app.gl8.TextureUtil;

import java.util.ArrayList;

import org.opencv.android.OpenCVLoader;
import org.opencv.android.Utils;
import org.opencv.core.Mat;
import org.opencv.core.MatOfPoint;
import org.opencv.core.Rect;
import org.opencv.imgproc.Imgproc;

/**
 * 头发位置融合处理
 */
public class HairBlendEffect extends BaseGlFilter {

    private int hairTexture = -1;
    private RectF hairRect = null;


    public HairBlendEffect() {
        super("attribute vec4 position;\n"
                        + "attribute vec4 inputTextureCoordinate;\n"
                        + "attribute vec4 inputTextureCoordinate2;\n"
                        + "\n"
                        + "varying vec2 textureCoordinate;\n"
                        + "varying vec2 textureCoordinate2;\n"
                        + "\n"
                        + "void main()\n"
                        + "{\n"
                        + "    gl_Position = position;\n"
                        + "    textureCoordinate = inputTextureCoordinate.xy;\n"
                        + "    textureCoordinate2 = inputTextureCoordinate2.xy;\n"
                        + "}",
                BaseGlFilter.readShaderAsset("shader/effect/sticker/", "sticker_hair_blend_fs.glsl"), true);
    }

    /**
     * Example: with width 1080, a left edge of 160 becomes 160 / 320 × 1080 = 540.
     */
    private RectF scaleRect(RectF rect, int width, int height) {
        RectF scaledRect = new RectF(rect);
        scaledRect.left = rect.left / 320f * width;
        scaledRect.top = rect.top / 320f * height;
        scaledRect.right = rect.right / 320f * width;
        scaledRect.bottom = rect.bottom / 320f * height;
        return scaledRect;
    }

    private int[] computeHairOffset(RectF hairRect, float maskWidth, float maskHeight, int width, int height) {
        int[] offset = new int[2];
        // Example: with width 1080 and a box 160 wide, scale = 1 × 0.5 × 2.2 = 1.1, so a 720x1280
        // frame texture gives (792, 1408). The height argument is not read.
        float scale = width / 1080f * (hairRect.width() / 320f) * 2.2f;
        offset[0] = (int) (maskWidth * scale);
        offset[1] = (int) (maskHeight * scale);
        return offset;
    }

    private RectF detectHairRect(Bitmap hairBitmap) {

        // If OpenCV cannot be initialised, null is returned and process draws nothing.
        if (!OpenCVLoader.initDebug()) return null;

        Mat rgbaMat = new Mat();
        Utils.bitmapToMat(hairBitmap, rgbaMat);

        Mat grayMat = new Mat();
        Imgproc.cvtColor(rgbaMat, grayMat, Imgproc.COLOR_BGR2GRAY);

        Mat hierarchy = new Mat();
        java.util.List<MatOfPoint> contours = new ArrayList<>();

        // RETR_EXTERNAL keeps only outermost contours, so holes inside the hair region do not
        // count as separate shapes.
        Imgproc.findContours(
                grayMat,
                contours,
                hierarchy,
                Imgproc.RETR_EXTERNAL,
                Imgproc.CHAIN_APPROX_SIMPLE);

        // Starts as an empty 0x0 rectangle. If no contour is found, the result is a zero-sized
        // rect rather than null.
        Rect r = new Rect();

        for (int i = 0; i < contours.size(); i++) {
            MatOfPoint contour = contours.get(i);
            Rect rect = Imgproc.boundingRect(contour);
            // Contours are compared by bounding-box area; on a tie, the earlier contour is kept.
            if ((rect.width * rect.height) > (r.width * r.height)) {
                r = rect;
            }
        }

        rgbaMat.release();
        grayMat.release();

        return new RectF(r.x, r.y, r.x + r.width, r.y + r.height);
    }

    @Override
    public void release() {
        super.release();
        TextureUtil.deleteTexture(hairTexture);
        hairTexture = -1;
        hairRect = null;
    }

    public void process(Texture texture, int viewWidth, int viewHeight,
                        StickerEffectLayer layer) {

        if (!BitmapUtil.isBitmapValid(layer.hairMask)) return;

        // Detection and upload happen only while either cached value is missing. A failed
        // detection returns before uploading, so the next call tries again.
        if (hairTexture == -1 || null == hairRect) {
            // 仅在贴图初始化时识别矩形区域
            hairRect = detectHairRect(layer.hairMask);
            if (null == hairRect) return;

            if (hairTexture != -1) {
                TextureUtil.deleteTexture(hairTexture);
            }
            hairTexture = TextureUtil.loadTexture(layer.hairMask);
        }

        float maskWidth = texture.getWidth();
        float maskHeight = texture.getHeight();

        // This local holds the view-scaled copy. The offset below is computed from the unscaled
        // field.
        RectF hairRect = scaleRect(this.hairRect, viewWidth, viewHeight);
        int[] hairOffset = computeHairOffset(this.hairRect, maskWidth, maskHeight, viewWidth, viewHeight);

        renderHair(this.hairTexture, texture.getId(), hairRect, viewWidth, viewHeight, hairOffset[0], hairOffset[1]);
    }

    public void renderHair(final int hairTex, final int frameTex, RectF maskRect, int width, int height,
                           int hAspectRatioW, int hAspectRatioH) {
        // The program must be current before the sampler and uniform calls. draw then clears the
        // bound target before drawing.
        GLES20.glUseProgram(program);

        this.bindTexture("inputImageTexture2", hairTex, 1);
        this.bindTexture("inputImageTexture3", frameTex, 2);
        // The rectangle is sent as left, top, width and height in view pixels.
        this.setUniform("maskRect", "4f", new float[]{maskRect.left, maskRect.top, maskRect.width(), maskRect.height()});
        this.setUniform("resolution", "2f", new float[]{width, height});
        this.setUniform("resSize", "2f", new float[]{hAspectRatioW, hAspectRatioH});

        super.draw();
    }


}
