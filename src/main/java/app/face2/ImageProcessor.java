/*
 * Blurs a GPU texture in several passes and blends the results. processImage blurs the full-size
 * input once, vertically then horizontally. It blurs that result twice more at a size that may be
 * reduced according to the face rectangle and blurAmount. It then composites the first blur with
 * the last one through the sharpen filter. Every pass renders through the shared RenderContext, so
 * setGlHelper must be called before processImage. Intermediate textures are obtained from that
 * context and recycled to it; only the returned texture is left alive.
 */
package app.face2;

import app.beauty4.GlBlurFilter;
import app.gl4.RenderContext;
import app.gl4.Texture;
import android.graphics.RectF;
import filter.BlurPassFilter;

/**
 * 图像处理器 - 对输入纹理进行多次模糊，再与第一次模糊的结果合成
 */
public class ImageProcessor {

    // 保留的滤镜实例
    private final GlBlurFilter lowPassFilter = new GlBlurFilter();
    /**
     * Used only for the horizontal pass of blurWithIntensityFilter, where it reads both the
     * original input and the vertical result.
     */
    private final BlurFilter intensityFilter = new BlurFilter();
    /**
     * Drives both passes of blurWithOffsetFilter.
     */
    private final BlurPassFilter offsetFilter = new BlurPassFilter();

    /**
     * A separate BlurPassFilter instance that only blurWithSinglePass uses.
     */
    private final BlurPassFilter singlePassFilter = new BlurPassFilter();
    /**
     * Given edgeAmount and edgeSize again before every draw in compositeBlend.
     */
    private final SharpenFilter compositeFilter = new SharpenFilter();

    // 后处理参数
    private float edgeAmount = 0.3f;        // 锐化强度
    /**
     * Passed to the composite filter as its blur alpha.
     */
    private float edgeSize = 1.0f;
    /**
     * Defaults to 0, but processImage clamps it to at least 1 before using it.
     */
    private float blurAmount;        // 模糊强度
    /**
     * Used only in the edgeScale formula; at the default 0, edgeScale depends only on the fitted
     * image width.
     */
    private float ratioScale;

    // GL上下文助手
    private RenderContext glHelper;

    /**
     * 先垂直后水平的两次模糊
     */
    private Texture blurWithOffsetFilter(Texture inputTexture, int width, int height, float blurRadius) {
        // Both targets take the requested size, which can be smaller than the input; sampling the
        // larger input into a smaller target is what downsamples it.
        Texture temp = glHelper.obtainCompact(width, height);
        Texture output = glHelper.obtainCompact(width, height);

        // 垂直方向模糊
        glHelper.bindTarget(temp);
        // The offset is the radius divided by the target height, so radius 1 on a 1280-tall target
        // steps 1/1280 in texture coordinates, which is one texel.
        offsetFilter.drawBlur(inputTexture.getId(), 0.0f, blurRadius / height);
        glHelper.unbind();

        // 水平方向模糊
        glHelper.bindTarget(output);
        // Reads temp rather than the input, so the two one-dimensional passes combine into a
        // two-dimensional blur.
        offsetFilter.drawBlur(temp.getId(), blurRadius / width, 0.0f);
        glHelper.unbind();

        // 注意：不要回收output，因为它将被返回使用
        // 回收临时纹理
        glHelper.recycle(temp);

        return output;
    }

    /**
     * 先垂直后水平的两次模糊，水平方向同时使用原纹理
     */
    private Texture blurWithIntensityFilter(Texture inputTexture, int width, int height, float blurRadius) {
        // Has the same structure as blurWithOffsetFilter, but the vertical pass uses the low-pass
        // filter and the horizontal pass also samples the original input.
        Texture temp = glHelper.obtainCompact(width, height);
        Texture output = glHelper.obtainCompact(width, height);

        // 垂直方向模糊
        glHelper.bindTarget(temp);
        lowPassFilter.applyBlur(inputTexture.getId(), 0.0f, blurRadius / height);
        glHelper.unbind();

        // 水平方向模糊
        glHelper.bindTarget(output);
        // Passing inputTexture as well as temp lets the second pass see the unblurred source
        // alongside the vertical result.
        intensityFilter.drawBlur(inputTexture.getId(), temp.getId(), blurRadius / width, 0.0F);
        glHelper.unbind();

        // 注意：不要回收output，因为它将被返回使用
        // 回收临时纹理
        glHelper.recycle(temp);

        return output;
    }

    /**
     * 单次处理模糊
     */
    private Texture blurWithSinglePass(Texture inputTexture, int width, int height, float blurRadius) {
        // Same two-pass sequence as blurWithOffsetFilter, but on its own filter instance.
        Texture temp = glHelper.obtainCompact(width, height);
        Texture output = glHelper.obtainCompact(width, height);
        // 垂直方向模糊
        glHelper.bindTarget(temp);
        singlePassFilter.drawBlur(inputTexture.getId(), 0.0f, blurRadius / height);
        glHelper.unbind();
        // 水平方向模糊
        glHelper.bindTarget(output);
        singlePassFilter.drawBlur(temp.getId(), blurRadius / width, 0.0f);
        glHelper.unbind();
        // 注意：不要回收output，因为它将被返回使用
        // 回收临时纹理
        glHelper.recycle(temp);
        return output;
    }

    /**
     * 使用合成滤镜合成原纹理与模糊纹理
     */
    private Texture compositeBlend(Texture texture, Texture blurTexture, int width, int height,
                                   float detailScale) {
        // 获取输出纹理
        Texture output = glHelper.obtainCompact(width, height);

        // 应用合成滤镜
        glHelper.bindTarget(output);
        // Set on every call, so changes to edgeAmount or edgeSize apply on the next frame.
        compositeFilter.setSharpen(edgeAmount);
        compositeFilter.setBlurAlpha(edgeSize);
        // The offsets are detailScale per pixel: with edgeScale 2 and width 1080, the horizontal
        // step is 2/1080.
        compositeFilter.draw(texture.getId(), blurTexture.getId(),
                detailScale / (float) width, detailScale / (float) height);
        glHelper.unbind();

        return output;
    }

    /**
     * 释放所有资源
     */
    public void release() {
        // Releases the five filters only; textures handed out by glHelper are not touched here.
        lowPassFilter.release();
        intensityFilter.release();
        offsetFilter.release();
        singlePassFilter.release();
        compositeFilter.release();
    }

    /**
     * 对纹理进行模糊与合成处理（需要在GL线程中调用）
     * 1. 对原始纹理进行一次模糊
     * 2. 在降采样尺寸下再进行两轮模糊
     * 3. 将第一步的结果与模糊结果合成
     * @return 处理结果纹理
     */
    public Texture processImage(Texture texId, int textureWidth, int textureHeight,RectF faceRect) {

        // 获取目标区域尺寸
        float screenWidth = faceRect.width();
        // Example trace: faceRect 540x960 with a 720x1280 texture gives 540/720*1280 = 960 and
        // 960/1280*720 = 540, so imageWidth is 540.
        float screenHeight = faceRect.height();

        // 计算按比例适配后的显示尺寸
        float imageWidth = Math.min(screenWidth / textureWidth * textureHeight, screenHeight / textureHeight * textureWidth);

        // 计算降采样比例和细节增强量
        float scale = Math.max(1, Math.max(1, blurAmount) * imageWidth / 1080f);

        // Like scale, this never falls below 1. With ratioScale 0 it reduces to max(1,
        // imageWidth/1080); with imageWidth 540 and blurAmount*ratioScale 4 it gives 2.
        float edgeScale = Math.max(1, Math.max(1, blurAmount * ratioScale) * imageWidth / 1080f);

        // 获取纹理尺寸
        int width = textureWidth;
        int height = textureHeight;

        // 计算降采样后的尺寸
        int texWidth, texHeight;

        // The 1.01 threshold keeps full size when the scale is barely above 1. Example: blurAmount
        // 3 and imageWidth 540 give scale 1.5, so 720x1280 becomes 480x853 after the int casts
        // truncate.
        if (scale > 1.01f) {
            texWidth = (int) (width / scale);
            texHeight = (int) (height / scale);
        } else {
            texWidth = width;
            texHeight = height;
        }

        // 步骤1：对原始纹理应用一次模糊处理
        Texture mainTex = blurWithSinglePass(texId, width, height, 1);

        // 步骤2：在降采样尺寸下进行两轮模糊
        Texture blurredTex = blurWithIntensityFilter(mainTex, texWidth, texHeight, 1F);

        // Reads blurredTex, so blurredTex can be recycled only after this call.
        Texture gradientTex = blurWithOffsetFilter(blurredTex, texWidth, texHeight, 1F);

        // blurredTex is no longer needed once gradientTex exists.
        glHelper.recycle(blurredTex);
        // 步骤3：使用合成滤镜处理
        Texture finalTex = compositeBlend(mainTex, gradientTex, width, height, edgeScale);

        // mainTex and gradientTex are recycled only after compositeBlend has drawn from them;
        // finalTex is returned unrecycled.
        glHelper.recycle(mainTex);
        glHelper.recycle(gradientTex);

        // 返回最终处理后的纹理
        return finalTex;
    }


    public void setBlurAmount(float blurAmount) {
        this.blurAmount = blurAmount;
    }

    /**
     * Must be set before processImage, because every blur and composite step binds targets and
     * gets textures through it.
     */
    public void setGlHelper(RenderContext glHelper) {
        this.glHelper = glHelper;
    }

    public void setRatioScale(float ratioScale) {
        this.ratioScale = ratioScale;
    }

    /**
     * 设置所有滤镜的纹理坐标
     */
    public void setTexelSizes(float[] halfTexelSize, float[] fullTexelSize) {
        // 设置所有滤镜使用相同的纹理坐标
        lowPassFilter.setCoords(halfTexelSize, fullTexelSize);
        // All five filters receive the same two arrays.
        intensityFilter.setCoords(halfTexelSize, fullTexelSize);
        offsetFilter.setCoords(halfTexelSize, fullTexelSize);

        singlePassFilter.setCoords(halfTexelSize, fullTexelSize);
        compositeFilter.setCoords(halfTexelSize, fullTexelSize);
    }

}
