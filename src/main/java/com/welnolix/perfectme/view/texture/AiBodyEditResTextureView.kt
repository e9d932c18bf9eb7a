/*
 * Renders an edited body photo on the render thread. The source bitmap goes through up to three
 * optional filter passes (intensity, grain and white balance) and is then blended with the origin
 * image through a mask before being set as the frame. When showOrigin is true, the origin texture
 * is shown unchanged instead. Textures and filters are built the first time they are needed and
 * cached in fields. captureBitmap runs the same chain and hands the read-back bitmap to a
 * suspended coroutine.
 */
package com.welnolix.perfectme.view.texture

import android.content.Context
import android.graphics.Bitmap
import android.util.AttributeSet
import app.filter.FilterPipeline
import app.gl.base.BlendRenderer
import app.gl4.Texture
import app.gl6.GlUtil
import app.teldetec.WhiteBalanceFilter
import app.tone.GrainFilter
import app.util6.BitmapWrapper
import app.util6.GeometryUtils
import com.welnolix.perfectme.ktutil.recycleBitmap
import kotlin.coroutines.resume
import kotlin.coroutines.suspendCoroutine

class AiBodyEditResTextureView(context: Context, attrs: AttributeSet?) : BaseTextureView(context, attrs) {

    var src: Bitmap? = null
        set(value) {
            field = value
            // initSizes reads only origin and the view size, so assigning src just reruns that
            // layout.
            initSizes()
        }
    private var srcTexture: Texture? = null

    var mask: BitmapWrapper? = null
        set(value) {
            // The old wrapper is released and the new one retained, so this view holds exactly one
            // reference to its mask. The cached texture is dropped on the render thread, so the
            // next frame rebuilds it from the new bitmap.
            field?.release()
            field = value?.retain()
            postToRenderThread { resetMaskTexture() }
        }
    private var maskTexture: Texture? = null

    var origin: Bitmap? = null
    private var originTexture: Texture? = null

    var showOrigin = false
        set(value) {
            field = value
            postFaceUpdate()
        }

    private var blendRenderer: BlendRenderer? = null
    private var intensityFilter: FilterPipeline? = null
    private var textureFilter: GrainFilter? = null
    private var whiteBalanceFilter: WhiteBalanceFilter? = null

    var intensity = 0f
    var skinColor = 0f
    var textureIntensity = 0f

    private fun resetMaskTexture() {
        maskTexture?.release()
        maskTexture = null
        postFaceUpdate()
    }

    override fun onInitFilters() = Unit

    override fun onReleaseResources() {
        srcTexture?.release()
        originTexture?.release()
        maskTexture?.release()
        mask?.release()
        origin.recycleBitmap()
        src.recycleBitmap()
    }

    override fun onFrameUpdate() {
        // Frames posted before the surface (and frameRenderer) exist are dropped, as in the other views.
        if (previewSurface == null) return
        if (showOrigin) {
            val texture = originTexture
                ?: origin?.let { Texture(it).also { temp -> originTexture = temp } }
                ?: return
            setFrame(texture)
            return
        }
        val bitmap = src ?: return
        val srcTex = srcTexture ?: Texture(bitmap).also { temp ->
            srcTexture = temp
        }
        val afterEffects = applyEffects(srcTex)
        val afterMaskBlend = applyMaskBlend(afterEffects)
        // Each stage returns its own reference. The intermediate texture is released once blended,
        // and the final one right after setFrame.
        afterEffects.release()
        setFrame(afterMaskBlend)
        afterMaskBlend.release()
    }

    private fun applyEffects(input: Texture): Texture {
        // The retain lets every step release current the same way without consuming the caller's
        // reference. The returned texture always carries one reference that the caller must
        // release.
        var current = input.retain()
        if (!GeometryUtils.nearlyEqual(intensity, 0f)) {
            val filter = intensityFilter ?: FilterPipeline().apply {
                setRenderTarget(frameRenderer)
                intensityFilter = this
            }
            // Here current is still input, so rendering from input matches the later steps that
            // read current.
            val result = filter.renderLowQuality(input, input.width, input.height, intensity, 0f)
            current.release()
            current = result
        }
        if (!GeometryUtils.nearlyEqual(textureIntensity, 0f)) {
            val filter = textureFilter ?: GrainFilter().apply {
                textureFilter = this
            }
            // Grain renders from current into a fresh target of the same size, and that target
            // replaces current.
            val target = frameRenderer.obtain(current.width, current.height)
            frameRenderer.bindTarget(target)
            filter.setGrain(textureIntensity)
            filter.render(current.id)
            frameRenderer.unbind()
            current.release()
            current = target
        }
        if (!GeometryUtils.nearlyEqual(skinColor, 0f)) {
            val filter = whiteBalanceFilter ?: WhiteBalanceFilter().apply {
                setRenderer(frameRenderer)
                setModeAndBlur(WhiteBalanceFilter.Mode.MODE_WB, 1)
                whiteBalanceFilter = this
            }
            // This maps -1 to 0 and 1 to 1. For example, a skinColor of 0.6 gives a strength of
            // 0.8. A value near 0 never reaches this line.
            filter.setStrength((skinColor + 1f) / 2)
            val result = filter.process(current, current.width, current.height)
            current.release()
            current = result
        }
        return current
    }

    // 按蒙版将处理结果与原图混合；缺少原图或蒙版时直接返回输入
    private fun applyMaskBlend(src: Texture): Texture {
        // Retaining first means the early return still hands back an owned reference that the
        // caller can release.
        val current = src.retain()
        val srcBitmap = origin
        val maskBitmap = mask
        if (srcBitmap == null || maskBitmap == null) return current
        val originTexture = originTexture
            ?: Texture(srcBitmap).also {
                originTexture = it
            }
        val maskTexture = maskTexture
            ?: Texture(maskBitmap.bitmap).also {
                this.maskTexture = it
            }
        val renderer = blendRenderer ?: BlendRenderer().apply {
            blendRenderer = this
        }
        val target = frameRenderer.obtain(current.width, current.height)
        frameRenderer.bindTarget(target)
        // The result is written into a new target so the caller's texture stays untouched.
        renderer.blend(
            originTexture.id,
            current.id, maskTexture.id, 1f, false
        )
        frameRenderer.unbind()
        current.release()
        return target
    }

    override fun initSizes() {
        origin.let {
            if (it == null) {
                // Without an origin bitmap, the image and output sizes fall back to a 1080 by 1080
                // square.
                imageWidth = 1080
                imageHeight = 1080
                outputWidth = 1080
                outputHeight = 1080
            } else {
                imageWidth = it.width
                imageHeight = it.height
                outputWidth = it.width
                outputHeight = it.height
            }
        }
        // 按比例缩放并在视图中居中
        val imageRatio = imageWidth.toFloat() / imageHeight
        val viewRatio = viewWidth.toFloat() / viewHeight
        // An image relatively wider than the view fills its width and is centred vertically. For
        // example, a 1080x1080 image in a 1080x1920 view gives ratio 1 > 0.5625, so offsetY =
        // (1920 − 1080) / 2 = 420.
        if (imageRatio > viewRatio) {
            offsetX = 0f
            offsetY = (viewHeight - imageHeight.toFloat() / imageWidth * viewWidth) / 2
        } else {
            offsetX = (viewWidth - imageWidth.toFloat() / imageHeight * viewHeight) / 2
            offsetY = 0f
        }

        updateTransform(true)
    }

    /**
     * 在渲染线程中生成效果图，[withMaskBlend] 为 true 时再按蒙版与原图混合；尚无源纹理时返回 null。
     */
    suspend fun captureBitmap(withMaskBlend: Boolean = true): Bitmap? = suspendCoroutine { continuation ->
        postToRenderThread {
            // Only the cached source texture is used, so the result is null until a frame has
            // built it.
            val src = srcTexture
            if (src == null) {
                continuation.resume(null)
                return@postToRenderThread
            }
            var source = applyEffects(src)
            if (withMaskBlend) {
                val afterMask = applyMaskBlend(source)
                source.release()
                source = afterMask
            }
            val bitmap = GlUtil.readTextureBitmap(source.id, 0, 0, source.width, source.height)
            try {
                // If resume throws, the read-back bitmap is recycled instead of being left
                // unreferenced.
                continuation.resume(bitmap)
            } catch (_: Exception) {
                bitmap.recycle()
            }
        }
    }

    override fun processWithCallback(callback: OnFinishListener?) = Unit
}
