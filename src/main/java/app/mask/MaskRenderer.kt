/*
 * Draws a named mask image into a texture of the requested size. Each image is decoded once and
 * cached by name. Every render retains the cached texture, draws it into a compact target from the
 * render context, and then drops that extra reference. There are two entry paths. The direct path
 * clears the renderer's VNN mask first. The cached path binds the texture and matrix most recently
 * stored by setMaskTexture. release frees the stored mask and every cached texture.
 */
package app.mask

import android.graphics.Bitmap
import app.blur.EyeGeometry
import app.blur.PointTable
import app.gl.base.FaceVnnMaskFilter
import app.gl4.RenderContext
import app.gl4.Texture
import app.gl6.GlUtil
import app.asset.BitmapDecoder
import com.welnolix.perfectme.util.BitmapUtils
import com.prilaren.utils.EncryptShaderUtil

class MaskRenderer @JvmOverloads constructor(
    private val fboAdapter: RenderContext,
    private var enabled: Boolean = true
) {
    companion object {
        /**
         * Coordinate table keyed by asset name; for example, "skin_texture2.png" uses coordsB, and
         * any name not listed falls back to coordsA.
         */
        private val maskMatrices = mutableMapOf<String, FloatArray>().apply {
            this["enbf.png"] = PointTable.coordsC
            this["setf.png"] = PointTable.coordsC
            this["face_3.png"] = PointTable.coordsC
            this["face_4.png"] = PointTable.coordsC
            this["mask_face_track.png"] = PointTable.coordsC
            this["skin_texture2.png"] = PointTable.coordsB
            this["face_fix_mask.jpg"] = PointTable.coordsD
        }
    }

    /**
     * Created lazily, so the filter is first built on the first render or setMaskBean call.
     */
    private val renderer: FaceVnnMaskFilter by lazy { FaceVnnMaskFilter() }
    private val textureCache = mutableMapOf<String, Texture>()

    private var maskTexture: Texture? = null
    private var maskMatrix: FloatArray? = null

    // --- 核心 API ---

    /**
     * 核心渲染逻辑。
     * 公共流程：加载纹理 -> 绑定矩阵 -> 渲染到 FBO -> 释放源纹理
     */
    private fun renderMaskTexture(
        assetPath: String,
        width: Int,
        height: Int,
        assetType: Int,
        targetType: Int
    ): Texture {
        val texSource = getCachedMask(assetPath, assetType)
        val matrix = maskMatrices[assetPath] ?: PointTable.coordsA

        val result = fboAdapter.obtainCompact(width, height)!!
        // The target must be bound before drawing so that the filter writes into result; the
        // unbind call that follows restores the previous state.
        fboAdapter.bindTarget(result)
        // The Y-flip matrix is passed only while enabled; otherwise the filter gets null.
        renderer.renderMasked(
            texSource.getId(),
            if (isEnabled()) GlUtil.flipYMatrix else null,
            matrix,
            targetType
        )
        fboAdapter.unbind()

        // Drops the reference taken by getCachedMask; the cache keeps its own.
        texSource.release()
        return result
    }

    // --- 业务分发 API ---

    /**
     * 默认参数，不绑定 VNN 遮罩
     */
    fun createMask(maskName: String, width: Int, height: Int): Texture {
        return renderMaskDirect(maskName, width, height)
    }

    /**
     * 指定 targetType，不绑定 VNN 遮罩
     */
    fun createMaskSized(maskName: String, width: Int, height: Int, targetType: Int): Texture {
        return renderMaskDirect(maskName, width, height, targetType)
    }

    /**
     * 标准渲染：不绑定 VNN 遮罩
     */
    fun renderMaskDirect(
        maskName: String,
        width: Int,
        height: Int,
        targetType: Int = 4,
        assetType: Int = 1
    ): Texture {
        // Renderer state persists between calls, so the mask is cleared here so that a mask bound
        // by an earlier cached render does not carry over.
        renderer.setVnnMask(null, null)
        return renderMaskTexture(maskName, width, height, assetType, targetType)
    }

    // --- 绑定 VNN 遮罩的渲染 API ---

    /**
     * 默认参数，绑定 VNN 遮罩
     */
    fun createMaskCached(maskName: String, width: Int, height: Int): Texture {
        return renderMaskCached(maskName, width, height)
    }

    /**
     * 标准渲染：绑定 VNN 遮罩
     */
    fun renderMaskCached(
        maskName: String,
        width: Int,
        height: Int,
        targetType: Int = 4,
        assetType: Int = 1
    ): Texture {
        // Uses whatever setMaskTexture last stored, which may be null.
        renderer.setVnnMask(maskTexture, maskMatrix)
        return renderMaskTexture(maskName, width, height, assetType, targetType)
    }

    // --- 内部辅助方法 ---

    private fun loadBitmap(assetPath: String, assetType: Int): Bitmap {
        // assetType 2 decodes through BitmapDecoder; every other value reads from the
        // "video_shader/texture/" asset folder.
        return if (assetType == 2) {
            BitmapDecoder.loadBitmap(assetPath)!!
        } else {
            EncryptShaderUtil.instance.getImageFromAsset("video_shader/texture/$assetPath")!!
        }
    }

    /**
     * Keyed by path alone, so a later call with the same path and a different srcType returns the
     * texture loaded first.
     */
    private fun getCachedMask(assetPath: String, srcType: Int): Texture {
        var texture = textureCache[assetPath]
        if (texture == null) {
            val tmpBp = loadBitmap(assetPath, srcType)
            texture = Texture(tmpBp)
            textureCache[assetPath] = texture
            BitmapUtils.recycleSafely(tmpBp)
        }
        // Each call returns a retained reference that the caller must release.
        return texture.retain()
    }

    // --- 状态管理方法 ---

    fun isEnabled() = enabled

    fun release() {
        maskTexture?.release()
        maskTexture = null
        textureCache.values.forEach { it.release() }
        textureCache.clear()
    }

    fun setMaskTexture(tex: Texture?, matrix: FloatArray?) {
        // The old texture is released before the new one is retained, so the caller can release
        // its own reference afterwards.
        maskTexture?.release()
        maskTexture = tex?.retain()
        maskMatrix = matrix
    }

    fun setMaskBean(maskBean: EyeGeometry.EyePoints) {
        renderer.setMesh(maskBean)
    }

    fun setEnabled(enabled: Boolean) {
        this.enabled = enabled
    }
}
