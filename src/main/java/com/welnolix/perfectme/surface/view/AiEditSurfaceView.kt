/*
 * A GL image view that builds each frame from the stored effect texture, or from the origin
 * texture when no effect is set. That base then passes through up to three optional body
 * adjustments, and finally the origin is blended back in through a mask when one is set. Textures
 * are shared through retain and release, so each step releases its input once it holds a new
 * result. Bitmaps passed in from outside become textures inside glScope coroutines. Every filter
 * is created on first use and freed in releaseResources.
 */
package com.welnolix.perfectme.surface.view

import android.content.Context
import android.graphics.Bitmap
import android.util.AttributeSet
import app.drawing2.MaskLayer
import app.filter.FilterPipeline
import app.gl.base.BlendRenderer
import app.gl4.GlFilter
import app.gl4.Texture
import app.teldetec.WhiteBalanceFilter
import app.tone.GrainFilter
import app.util6.GeometryUtils
import com.welnolix.perfectme.bean.ai.params.AiBodyEditParams
import com.welnolix.perfectme.ktutil.observableWith
import com.welnolix.perfectme.ktutil.recycleBitmap
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

class AiEditSurfaceView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0,
    defStyleRes: Int = 0
) : BaseImageSurfaceView(context, attrs, defStyleAttr, defStyleRes) {

    var bodyEditParams: AiBodyEditParams? = null
        set(value) {
            field = value
        }

    /**
     * When set, getBlankTexture uses this in place of the origin texture; it is written only
     * inside glScope coroutines.
     */
    private var effectTexture: Texture? = null

    private var intensityFilter: FilterPipeline? = null
    private var textureFilter: GrainFilter? = null
    private var skinColorFilter: WhiteBalanceFilter? = null

    private var maskBlendFilter: BlendRenderer? = null

    //--------------------------------------部位抠图----------------------------------------
    private var bodyMaskModel: GlFilter? = null
    private var updateBodyMaskJob: Job? by observableWith { null }
    var maskBM: MaskLayer? = null

    /**
     * When non-null, getBlankTexture blends the origin back over the edited result through this
     * mask.
     */
    private var maskTexture: Texture? = null
    var showMaskTexture = false
        set(value) {
            field = value
            scheduleRender()
        }
    //-------------------------------------------------------------------------------

    fun clearEdits() {
        bodyEditParams = null
        setEffectBitmap(null)
        setMask(null)
        scheduleRender()
    }

    /**
     * Calls the base release first, then frees each texture and filter and nulls its field, so the
     * lazy getters rebuild them if the view renders again.
     */
    override fun releaseResources() {
        super.releaseResources()
        maskTexture?.release()
        maskTexture = null
        effectTexture?.release()
        effectTexture = null
        intensityFilter?.releaseFilters()
        intensityFilter = null
        textureFilter?.release()
        textureFilter = null
        skinColorFilter?.release()
        skinColorFilter = null
        maskBlendFilter?.release()
        maskBlendFilter = null
        bodyMaskModel?.release()
        bodyMaskModel = null
    }

    override fun getBlankTexture(): Texture {
        // Created lazily from two fixed strings; its frame is cleared on every call.
        bodyMaskModel = bodyMaskModel ?: run {
            GlFilter(
                "7c229d33b747bb29e0e600a65ec881bd",
                "fe44a0208398bb42c3417d93aef2e8e1",
            )
        }
        bodyMaskModel?.clearFrame()

        // Taking an extra hold on the stored effect means the releases below drop only this pass's
        // reference, and the field stays usable.
        var baseTexture = effectTexture?.retain() ?: acquireOriginTexture()
        bodyEditParams?.let {
            val tmp = applyBodyEdit(baseTexture, it)
            baseTexture.release()
            baseTexture = tmp
        }
        // With a mask, the blended texture is returned from inside run; without one, the edited
        // texture is returned.
        maskTexture?.run {
            val tmp = applyMask(baseTexture, this)
            baseTexture.release()
            return tmp
        }
        return baseTexture
    }

    /**
     * Each parameter that is not nearly zero adds one pass. retTex starts as an extra hold on
     * inTex so every pass can release its input the same way. With all three parameters at zero,
     * the caller receives inTex with one more reference.
     */
    private fun applyBodyEdit(inTex: Texture, params: AiBodyEditParams): Texture {
        var retTex = inTex.retain()
        if (!GeometryUtils.nearlyEqual(params.intensity, 0f)) {
            val filter = intensityFilter ?: run {
                FilterPipeline().apply {
                    setRenderTarget(fboAdapter)
                }.also { intensityFilter = it }
            }
            // This is the first pass, so its input is inTex itself.
            val tmp = filter.renderLowQuality(inTex, inTex.width, inTex.height, params.intensity, 0f)
            retTex.release()
            retTex = tmp
        }
        if (!GeometryUtils.nearlyEqual(params.texture, 0f)) {
            val filter = textureFilter ?: run {
                GrainFilter().also { textureFilter = it }
            }
            // The grain pass draws into a fresh target from fboAdapter, sized like the current
            // texture.
            val tmp = fboAdapter.obtain(retTex.width, retTex.height)
            fboAdapter.bindTarget(tmp)
            filter.setGrain(params.texture)
            filter.render(retTex.id)
            fboAdapter.unbind()
            retTex.release()
            retTex = tmp
        }
        if (!GeometryUtils.nearlyEqual(params.skinColor, 0f)) {
            val filter = skinColorFilter ?: run {
                WhiteBalanceFilter().apply {
                    setRenderer(fboAdapter)
                    setModeAndBlur(
                        WhiteBalanceFilter.Mode.MODE_WB,
                        1
                    )
                }.also { skinColorFilter = it }
            }
            // Strength = (skinColor + 1) / 2, so -1 gives 0, 0 gives 0.5, 1 gives 1, and -0.5
            // gives 0.25.
            filter.setStrength((params.skinColor + 1f) / 2)
            val tmp = filter.process(retTex, retTex.width, retTex.height)
            retTex.release()
            retTex = tmp
        }
        return retTex
    }

    /**
     * Draws the untouched origin (front) over the edited texture (back) through maskTex at
     * strength 1, into a new target sized like the back texture. Both of its own holds are
     * released; the caller still owns inTex.
     */
    private fun applyMask(inTex: Texture, maskTex: Texture): Texture {
        val backTexture = inTex.retain()
        val frontTexture = acquireOriginTexture()

        val filter = maskBlendFilter ?: run {
            BlendRenderer()
        }.also { maskBlendFilter = it }

        val retTex = fboAdapter.obtain(backTexture.width, backTexture.height)
        fboAdapter.bindTarget(retTex)
        filter.blend(
            frontTexture.id,
            backTexture.id,
            maskTex.id,
            1f,
            true,
        )
        fboAdapter.unbind()
        backTexture.release()
        frontTexture.release()
        return retTex
    }

    //绑定
    fun bindMaskBitmap() {
        // Replaces maskTexture with the bitmap fetched from maskBM on glScope and then requests a
        // render; the job is kept in updateBodyMaskJob.
        val maskBM = maskBM ?: return
        updateBodyMaskJob = glScope.launch {
            maskTexture?.release()
            maskTexture = null

            maskBM.fetchBitmap { bitmap ->
                maskTexture = Texture(bitmap)
            }

            scheduleRender()
        }
    }

    /**
     * Returns the launched job. Passing null only frees the current effect, so frames fall back to
     * the origin texture.
     */
    fun setEffectBitmap(effect: Bitmap?) = glScope.launch {
        effectTexture?.release()
        effectTexture = null
        val effectBitmap = effect ?: return@launch
        effectTexture = Texture(effectBitmap)
    }

    fun setMask(mask: Bitmap?) {
        if (mask == null) {
            glScope.launch {
                maskTexture?.release()
                maskTexture = null
            }
            return
        }
        // After upload, the bitmap is passed to recycleBitmap, so ownership of it moves to this
        // view.
        glScope.launch {
            maskTexture?.release()
            maskTexture = Texture(mask)
            mask.recycleBitmap()
        }
    }
}
