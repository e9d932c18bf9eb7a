/*
 * Adds per-face highlight, shadow and contrast passes to a texture, with the first face's skin
 * image as the shared reference for ShadowHighlightProcessor. For each face, a mesh is built from
 * its normalized landmarks and bounds, and the processor is pointed at that mesh, the reference
 * texture and the cache. Up to three passes then run in a fixed order, each replacing the working
 * texture and releasing the old one. applyWarpPass copies into a pooled target and always releases
 * what it is given, so a texture passed to it must not be used afterwards.
 */
package app.aiprofile.render

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import app.beauty.render.ShadowHighlightProcessor
import app.beauty.render.TextureCache
import app.blur.EyeGeometry
import app.blur.FaceDetector2
import app.gl.ShowFilter2
import app.gl.base.EyeTransform
import app.gl4.RenderContext
import app.gl4.Texture
import app.gl6.GlUtil
import app.util6.GeometryUtils2
import com.welnolix.perfectme.ai.aiprofile.renderstate.FacePlumpState
import com.welnolix.perfectme.bean.FaceInfoBean
import com.welnolix.perfectme.bean.NPArray
import com.welnolix.perfectme.util.BitmapUtil
import app.asset.BitmapDecoder

class FacePlumpRenderer {
    private class SkinBitmapCache : TextureCache(10, -1L) {
        override fun decodeBitmap(path: String?): Bitmap? {
            return BitmapDecoder.loadBitmap(path)
        }
    }

    private val itemFactory = ShadowHighlightProcessor()
    private var landmarkMesh = EyeTransform()
    private val warpFilter = ShowFilter2()
    /**
     * Always set in init, so the processor receives a SkinBitmapCache for every face.
     */
    private var bitmapCache: TextureCache? = null

    init {
        if (bitmapCache == null) {
            bitmapCache = SkinBitmapCache()
        }
    }

    fun release() {

    }

    fun apply(state: FacePlumpState, input: Texture, faceInfos: List<FaceInfoBean>?, fboAdapter: RenderContext): Texture {
        var result = input.retain()
        // With no faces, or with no usable skin image on the next line, the retained input is
        // returned untouched.
        if (faceInfos.isNullOrEmpty()) return result

        val refBean = faceInfos[0]
        val refBitmap = renderFromSkin(refBean, fboAdapter) ?: return result
        // applyWarpPass releases result here, so from this point only source and its successors
        // are live.
        var source = applyWarpPass(result, fboAdapter)

        itemFactory.framebufferPool = fboAdapter
        for (i in faceInfos.indices) {
            val faceInfo = faceInfos[i]
            val srcLandmarks = NPArray.build(
                FaceDetector2.normalizeBeanLandmarks(faceInfo),
                faceInfo.detectW, faceInfo.detectH
            ).toGL()
            val srcBounds = NPArray.build(
                floatArrayOf(faceInfo.rectF.left, faceInfo.rectF.top, faceInfo.rectF.right, faceInfo.rectF.bottom),
                faceInfo.detectW, faceInfo.detectH
            ).toGL()
            // The face mesh (vertices, texture coordinates, indices) the mask passes draw through.
            val eyeTransform = EyeGeometry.create(srcLandmarks.array, srcBounds.array, source.width.toFloat(), source.height.toFloat())
            landmarkMesh.setMesh(eyeTransform)

            itemFactory.framebufferPool = fboAdapter
            itemFactory.imageLoader = bitmapCache
            itemFactory.source = refBitmap
            itemFactory.renderer = landmarkMesh
            itemFactory.bounds = srcBounds.array

            itemFactory.process(source, i, source.width, source.height, false, false)

            // A group runs when any of its sliders is positive. Forehead and eyebag go through
            // lerpFirstT with upper bounds 0.5 and 0.9, while nasolabial is passed as is.
            if (state.forehead > 0 || state.eyebag > 0 || state.nasolabial > 0) {
                val forehead = GeometryUtils2.lerpFirstT(state.forehead, 0f, 0.5f)
                val eyebag = GeometryUtils2.lerpFirstT(state.eyebag, 0f, 0.9f)
                val updatedResult = itemFactory.applyHighlights(source, forehead, eyebag, state.nasolabial)
                source.release()
                source = updatedResult
            }
            // Nose and jaw are mapped with upper bounds 0.9 and 0.7; corner is passed unchanged.
            if (state.nose > 0 || state.corner > 0 || state.jaw > 0) {
                val nose = GeometryUtils2.lerpFirstT(state.nose, 0f, 0.9f)
                val jaw = GeometryUtils2.lerpFirstT(state.jaw, 0f, 0.7f)
                val updatedResult = itemFactory.applyShadows(source, nose, state.corner, jaw)
                source.release()
                source = updatedResult
            }
            if (state.cheek > 0) {
                val cheek = GeometryUtils2.lerpFirstT(state.cheek, 0f, 0.7f)
                val updatedResult = itemFactory.applyContrast(source, cheek)
                source.release()
                source = updatedResult
            }
        }
        // The final copy releases the last source. The reference texture is released only after
        // the loop, because every face reuses it.
        result = applyWarpPass(source, fboAdapter)
        refBitmap.release()

        return result
    }

    private fun renderFromSkin(faceInfo: FaceInfoBean, fboAdapter: RenderContext): Texture? {
        val skinPath = faceInfo.skinPath
        // A null or empty path, or a file BitmapFactory cannot decode, yields null and therefore
        // no shading at all.
        if (skinPath == null || skinPath.isEmpty()) {
            return null
        }
        val bitmap = BitmapFactory.decodeFile(skinPath) ?: return null
        val skinTexture = Texture(bitmap)
        // The bitmap is recycled once the texture is built, and that texture is then consumed by
        // the copy pass.
        BitmapUtil.recycle(bitmap)
        return applyWarpPass(skinTexture, fboAdapter)
    }

    private fun applyWarpPass(input: Texture, fboAdapter: RenderContext): Texture {
        val output = fboAdapter.obtainCompact(input.width, input.height)
        fboAdapter.bindTarget(output)
        warpFilter.draw(input.id, GlUtil.CUBE_MATRIX_B, null)
        fboAdapter.unbind()
        input.release()
        return output
    }
}
