/*
 * Sends each render request to one renderer, chosen by the runtime type of the state object. Each
 * renderer is created on first use and then reused. All renderers draw through the shared
 * fboAdapter, and the face-based ones receive the list last passed to setFaceInfos, so that call
 * should come first. Fallback paths return input.retain(), which gives the caller its own
 * reference. Lookup textures loaded by path are cached, with one reference kept by the cache until
 * clearCache.
 */
package app.aiprofile.render

import app.gl.base.FilterEffectParams
import app.gl4.RenderContext
import app.gl4.Texture
import app.gl6.EglCore
import app.util6.Assertions
import com.welnolix.perfectme.ai.aiprofile.renderstate.AdjustState
import com.welnolix.perfectme.ai.aiprofile.renderstate.BeautyState
import com.welnolix.perfectme.ai.aiprofile.renderstate.EffectState
import com.welnolix.perfectme.ai.aiprofile.renderstate.FacePlumpState
import com.welnolix.perfectme.ai.aiprofile.renderstate.FilterState
import com.welnolix.perfectme.ai.aiprofile.renderstate.MakeupState
import com.welnolix.perfectme.ai.aiprofile.renderstate.RenderState
import com.welnolix.perfectme.ai.aiprofile.renderstate.RetouchState
import com.welnolix.perfectme.bean.FaceInfoBean
import com.welnolix.perfectme.util.BitmapUtil

/**
 * 渲染管线
 * 管理所有渲染器的生命周期和调用
 */
class RenderPipeline {
    
    // EGL 核心（由外部注入）
    lateinit var core: EglCore
    
    // ========== 渲染器instance（惰性create）==========
    
    private var filterRenderer: FilterEffectParams? = null
    /**
     * Each renderer stays null until its state type is first rendered, then the same instance is
     * reused. releaseRenderers frees the beauty and face-plump renderers, and clearCache frees the
     * effect renderer.
     */
    private var adjustRenderer: AdjustPipeline? = null
    private var facePlumpRenderer: FacePlumpRenderer? = null
    private var makeupRenderer: MakeupRenderer? = null
    private var retouchRenderer: RetouchProcessor? = null
    private var beautyRenderer: FaceBeautyRenderer? = null
    private var effectRenderer: EffectRenderer? = null
    
    // ========== 状态data==========
    
    val fboAdapter = RenderContext()
    /**
     * Stored by reference and handed unchanged to every face-based renderer; it is null until
     * setFaceInfos is called.
     */
    private var faceInfos: List<FaceInfoBean>? = null
    
    /**
     * Keyed by file path; each entry holds one reference owned by the cache, separate from the
     * references handed to callers.
     */
    private val bitmapCache = mutableMapOf<String, Texture>()

    /**
     * 渲染（统一input输出）
     */
    fun render(
        input: Texture,
        state: RenderState,
        surfaceWidth: Int,
        surfaceHeight: Int
    ): Texture {
        // Any exception from a renderer is printed and reported, and the input comes back with an
        // added reference, so callers can release the result the same way on every path.
        return try {
            // States that match none of the listed types go to the else branch and pass the input
            // through unchanged.
            when (state) {
                is FilterState -> renderFilter(state, input)
                is FacePlumpState -> renderFacePlump(state, input)
                is MakeupState -> renderMakeup(state, input)
                is RetouchState -> renderRetouch(state, input)
                is BeautyState -> renderBeauty(state, input, surfaceWidth, surfaceHeight)
                is EffectState -> renderEffect(state, input, surfaceWidth, surfaceHeight)
                is AdjustState -> renderAdjust(state, input, surfaceWidth, surfaceHeight)
                else -> input.retain()
            }
        } catch (e: Exception) {
            e.printStackTrace()
            Assertions.reportThrowable(e)
            input.retain()
        }
    }
    
    // ========== 各类型渲染 ==========
    
    private fun renderFilter(state: FilterState, input: Texture): Texture {
        // If the lookup image cannot be loaded, the filter is skipped and the input is returned
        // with an added reference.
        val lutTexture = loadTexture(state.getFullPath()) ?: return input.retain()
        val renderer = filterRenderer ?: FilterEffectParams().also { filterRenderer = it }
        
        // The output matches the input size and is bound as the target only around the draw call.
        val output = fboAdapter.obtainCompact(input.width, input.height)
        fboAdapter.bindTarget(output)
        // Exposure is scaled by intensity, e.g. exposure 0.4 at intensity 0.5 passes 0.2, so
        // intensity 0 also cancels the exposure shift.
        renderer.apply(input.id, lutTexture.id, state.intensity, state.exposure * state.intensity)
        fboAdapter.unbind()
        
        // Drops the reference that loadTexture handed out; the cache keeps its own, so the next
        // call can reuse the texture.
        lutTexture.release()
        return output
    }
    
    private fun renderFacePlump(state: FacePlumpState, input: Texture): Texture {
        val renderer = facePlumpRenderer ?: FacePlumpRenderer().also { facePlumpRenderer = it }
        return renderer.apply(state, input, faceInfos, fboAdapter)
    }
    
    private fun renderMakeup(state: MakeupState, input: Texture): Texture {
        val renderer = makeupRenderer ?: MakeupRenderer().also { makeupRenderer = it }
        return renderer.apply(state, faceInfos, input, fboAdapter)
    }
    
    private fun renderRetouch(state: RetouchState, input: Texture): Texture {
        val renderer = retouchRenderer ?: RetouchProcessor().also { retouchRenderer = it }
        return renderer.apply(state, faceInfos, input, fboAdapter)
    }
    
    private fun renderBeauty(state: BeautyState, input: Texture, w: Int, h: Int): Texture {
        // The beauty and effect renderers take fboAdapter at construction; the other renderers
        // receive it on each call.
        val renderer = beautyRenderer ?: FaceBeautyRenderer(true, fboAdapter).also { beautyRenderer = it }
        val renderState = renderer.toRenderState(state)
        return renderer.process(input, renderState, faceInfos, w, h)
    }
    
    private fun renderEffect(state: EffectState, input: Texture, w: Int, h: Int): Texture {
        // Reads core here, so core must be assigned before the first EffectState, or the lateinit
        // access throws and render falls back to the input.
        val renderer = effectRenderer ?: EffectRenderer(fboAdapter, core).also { effectRenderer = it }
        return renderer.apply(input, state, faceInfos, w, h)
    }
    
    private fun renderAdjust(state: AdjustState, input: Texture, w: Int, h: Int): Texture {
        val renderer = adjustRenderer ?: AdjustPipeline().also { adjustRenderer = it }
        return renderer.apply(input, fboAdapter, state, w, h)
    }
    
    // ========== Bitmap cache ==========
    
    fun loadTexture(path: String): Texture? {
        // 检cache
        bitmapCache[path]?.let { cached ->
            cached.retain()?.let { return it }
        }
        
        // 加载并create
        val bitmap = BitmapUtil.loadBitmap(path) ?: return null
        // A cached entry is reused only when its retain returns non-null; otherwise the bitmap is
        // loaded again and the entry is overwritten.
        val texture = Texture(bitmap)
        // The bitmap is recycled right after the texture is built from it and is not used again
        // here.
        BitmapUtil.recycle(bitmap)
        
        // 存入cache（cache 自己的一份引用）
        bitmapCache[path] = texture.retain()
        
        // The caller gets the texture's original reference and must release it, as renderFilter
        // does; the cache holds the second reference.
        return texture
    }
    
    // ========== recycle==========
    
    fun releaseRenderers() {
        // Frees only these two renderer objects; cached textures and the effect renderer are
        // handled by clearCache.
        beautyRenderer?.release()
        facePlumpRenderer?.release()
    }
    
    /**
     * cleanup缓存
     */
    fun clearCache() {
        // recyclecache的纹理
        bitmapCache.values.forEach { it.release() }
        // The map is emptied after the releases, so no entry is left pointing at a released
        // texture.
        bitmapCache.clear()
        
        effectRenderer?.release()
    }

    /**
     * Call this before rendering face-based states; with null, the retouch path returns its input
     * unchanged.
     */
    fun setFaceInfos(faceInfos: List<FaceInfoBean>?) {
        this.faceInfos = faceInfos
    }
}
