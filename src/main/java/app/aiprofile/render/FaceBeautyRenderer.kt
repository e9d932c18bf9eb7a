/*
 * Runs a chain of retouching passes over a GL texture, one detected face at a time. process hands
 * each FaceInfoBean to renderFace, which maps the face's landmarks and rect into GL space and
 * builds a pixel-snapped quad around the face. It then runs only the stages whose State strength
 * is nonzero, blends the result with that face's input, and applies white balance after the last
 * face only, followed by the freckles and contour makeup. Textures are reference counted: each
 * stage releases the texture it consumed and keeps its output, so every call hands back one
 * reference. Mask, mole and image textures are cached by face index or path until release, and the
 * makeup filters are created lazily and reset after each face.
 */
package app.aiprofile.render

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.PointF
import android.graphics.RectF
import android.opengl.GLES30
import android.text.TextUtils
import android.util.Size
import app.beauty3.AntiRedFilter
import app.beauty3.FaceBeautifier.MaskTexture
import app.beauty3.FaceEffect
import app.beauty3.FacePipeline
import app.beauty3.LipsBrightenFilter
import app.beauty3.MatteFilter
import app.beauty3.DualTextureFilter
import app.beauty3.TextureFilter
import app.blur.EyeGeometry
import app.blur.FaceDetector2
import app.beauty2.AutoEyesType
import app.face2.FaceMaskGenerator
import app.gl.ShowFilter2
import app.gl.base.EyebagFilter
import app.gl.base.NasolabialFilter
import app.gl.base.SmoothFilter
import app.gl.base.TeethWhitenFilter
import app.gl4.RenderContext
import app.gl4.Texture
import app.gl8.LandmarkRegions
import app.gl8.TextureUtil
import app.teldetec.WhiteBalanceFilter
import app.glow.BlendPass
import app.makeup.FaceBlendFilter
import app.makeup2.FaceMakeupMesh
import app.makeup2.MakeupRenderer
import app.mask.MaskRenderer
import app.util6.BufferUtil
import com.welnolix.perfectme.ai.aiprofile.renderstate.BeautyState
import com.welnolix.perfectme.bean.AutoBeautyResBean
import com.welnolix.perfectme.bean.FaceInfoBean
import com.welnolix.perfectme.bean.NPArray
import com.welnolix.perfectme.bean.makeup.MakeupEffectItem
import com.welnolix.perfectme.manager.AutoBeautyManager
import com.welnolix.perfectme.util.BitmapUtil
import elrobex.EyeBrightenFilter
import java.nio.ByteBuffer
import java.util.concurrent.ConcurrentHashMap
import kotlin.math.abs

/**
 * When disableMask is true, MaskRenderer gets false, and every stage below shares that one
 * faceWarp instance as its mask or loader callback.
 */
class FaceBeautyRenderer(disableMask: Boolean, private val fboAdapter: RenderContext) {
    private val faceWarp = MaskRenderer(fboAdapter, !disableMask)
    private val faceWarpMesh = TeethWhitenFilter()
    private val faceContour = EyebagFilter()
    private val faceSlim = NasolabialFilter()
    private val faceTone = FaceEffect()
    private val faceSmooth = FacePipeline()
    private val faceSkinTone = EyeBrightenFilter(false)
    private val faceLift = MatteFilter()
    private val faceEyeEnlarge = SmoothFilter()
    private val faceNoseSlim = TextureFilter()
    private val faceLipEffect = LipsBrightenFilter()
    private val moleRender = DualTextureFilter()
    private val faceRefine = BlendPass()
    private val whiteBalanceFilter = WhiteBalanceFilter()
    private val faceBrighten = AntiRedFilter()
    private val faceRegionMask = ShowFilter2()
    private val faceLandmarkDetector = FaceMakeupMesh()
    /**
     * Keyed by file path, or by the literal "null" for a missing skin path; each entry holds one
     * reference, which release drops.
     */
    private val textureCache = HashMap<String, Texture>()
    /**
     * Keyed by faceIndex and never rebuilt until release, so a changed mole mask for the same
     * index is not picked up.
     */
    private val moleMaskCache = ConcurrentHashMap<Int, Texture>()
    private val faceMaskCache = ConcurrentHashMap<Int, MaskTexture>()
    private val faceFilterState = FaceMaskGenerator()

    /**
     * Loaded at most once, by the last face's white-balance step, and kept until release.
     */
    private var skinMaskBitmap: Texture? = null

    /**
     * Created on first use by preparePoints and reset at the end of every face, so
     * applyMakeupEffect must only run after preparePoints.
     */
    private var beautyPipeline: MakeupRenderer? = null
    private var makeupRenderer: FaceBlendFilter? = null
    private var makeupRendererAlt: FaceBlendFilter? = null

    /**
     * A bean without acne info gets a unit rect with top 1 and bottom 0; otherwise it gets a copy,
     * so the filter cannot change the bean's faceRect.
     */
    private fun acneRect(bean: FaceInfoBean): RectF {
        val aw = bean.acneInfoBean
            ?: return RectF(0f, 1f, 1f, 0f)

        return RectF(aw.faceRect)
    }

    /**
     * On a cache hit the cache keeps its own reference and the caller gets an extra one. A failed
     * load falls back to a blank 10x10 ARGB bitmap, which is then cached under the same path.
     */
    private fun loadTexture(path: String): Texture {
        if (textureCache.containsKey(path)) {
            val cached = textureCache[path]!!.retain()
            return cached
        }
        val bmp: Bitmap? = BitmapUtil.loadBitmap(path)
            ?: Bitmap.createBitmap(10, 10, Bitmap.Config.ARGB_8888)
        val texture = Texture(bmp)
        // The pixels are already in the texture, so the bitmap is recycled at once.
        bmp!!.recycle()
        textureCache[path] = texture
        return texture.retain()
    }

    /**
     * Builds a single-channel texture from the mask bytes, one byte per pixel, with width×height
     * taken from the image info. Returns null when the bean has no mask info or no bytes, and
     * caches the holder by face index.
     */
    private fun faceMaskTexture(bean: FaceInfoBean): MaskTexture? {
        val idx = bean.faceIndex
        val existing = faceMaskCache[idx]
        if (existing != null) return existing

        val mr = bean.maskInfoBean
        if (mr == null) {
            return null
        }
        val item = mr.imageInfo
        val rgba = item?.imageBytes
        if (rgba == null) {
            return null
        }

        val widthI = item.width
        val heightI = item.height
        val coordFloats = item.coords

        var bb: ByteBuffer? = null
        if (rgba != null) {
            bb = ByteBuffer.wrap(rgba)
        }
        // GL_R8 with GL_RED/GL_UNSIGNED_BYTE expects exactly width*height bytes in the wrapped
        // buffer.
        val texture = Texture(
            GLES30.GL_TEXTURE_2D, 0,
            GLES30.GL_R8,
            widthI, heightI, 0,
            GLES30.GL_RED,
            GLES30.GL_UNSIGNED_BYTE,
            bb
        )
        val holder = MaskTexture(
            texture,
            coordFloats
        )
        faceMaskCache[idx] = holder
        return holder
    }

    /**
     * Decodes the mole mask file once per face index; later calls return the cached texture. The
     * caller does not get its own reference.
     */
    private fun moleMaskTexture(bean: FaceInfoBean): Texture? {
        val existing = moleMaskCache[bean.faceIndex]
        if (existing != null) return existing

        val moleInfo = bean.moleInfoBean ?: return null

        val bmp = BitmapFactory.decodeFile(moleInfo.maskPath)
        val texture = Texture(bmp)
        BitmapUtil.recycleBitmap(bmp)
        moleMaskCache[bean.faceIndex] = texture
        return texture
    }

    /**
     * Returns a retained copy of input, so the caller always owns what comes back. A value of 0
     * skips the pass.
     */
    private fun applyWhiteBalance(input: Texture, value: Float): Texture {
        var current = input.retain()
        if (value == 0f) {
            return current
        }

        whiteBalanceFilter.setRenderer(fboAdapter)
        // This equals 0.75*value + 0.5, so -1 maps to -0.25, 0.5 maps to 0.875 and 1 maps to 1.25.
        val mapped = ((value + 1f) / 2f - 0.5f) * 1.5f + 0.5f
        whiteBalanceFilter.setStrength(mapped)
        // With a skin mask loaded, the filter works in skin mode and receives the mask's texture
        // id through setBlurRadius; without one it uses plain mode and gets -1.
        if (skinMaskBitmap != null) {
            whiteBalanceFilter.setModeAndBlur(WhiteBalanceFilter.Mode.MODE_SKIN_WB, 1)
            whiteBalanceFilter.setBlurRadius(skinMaskBitmap!!.id)
        } else {
            whiteBalanceFilter.setModeAndBlur(WhiteBalanceFilter.Mode.MODE_WB, 1)
            whiteBalanceFilter.setBlurRadius(-1)
        }

        // The output is a new texture; releasing the extra reference taken above leaves input's
        // count where it was.
        val output = whiteBalanceFilter.process(current, input.width, input.height)
        current.release()
        return output
    }

    /**
     * Unlike loadTexture, the result is returned without retain, so callers must not release it;
     * the cache owns it.
     */
    private fun loadSkinTexture(path: String?): Texture {
        var key = path
        if (key == null) key = "null"

        var result = textureCache[key]
        if (result == null) {
            var bitmap: Bitmap? = null
            if (key != "null") {
                bitmap = BitmapUtil.loadBitmap(key)
            }
            if (bitmap == null) {
                bitmap = Bitmap.createBitmap(10, 10, Bitmap.Config.ARGB_8888)
            }
            val width = bitmap!!.width
            // Uploads through TextureUtil and wraps the raw id. A failed or skipped load uses a
            // blank 10x10 bitmap.
            val id = TextureUtil.loadTexture(bitmap, true)
            result = Texture.create(id, width, width)
            textureCache.put(key, result)
        }
        return result!!
    }

    /**
     * Divides interleaved x,y pairs in place by w and h, e.g. (360, 480) with w=720 and h=960
     * becomes (0.5, 0.5). An odd-length array would index past its end on the last y.
     */
    private fun normalizePoints(points: FloatArray, w: Int, h: Int) {
        var i = 0
        while (i < points.size) {
            points[i] = points[i] / w
            points[i + 1] = points[i + 1] / h
            i += 2
        }
    }

    /**
     * A null item returns a retained input. An empty or null effect list returns the retained
     * input unchanged. Otherwise each effect is blended onto the previous result, and every
     * intermediate texture is released as soon as the next exists.
     */
    private fun applyMakeupPrimary(
        input: Texture,
        bean: FaceInfoBean,
        alpha: Float,
        item: AutoBeautyResBean?
    ): Texture {
        if (item == null) {
            return input.retain()
        }

        if (makeupRendererAlt == null) {
            makeupRendererAlt = FaceBlendFilter()
        }

        preparePoints(bean, makeupRendererAlt)

        var current = input.retain()
        val effects = item.effects
        if (effects != null) {
            if (effects.size == 0) {
                return current
            }
            for (effect in effects) {
                val output = applyMakeupEffect(makeupRendererAlt!!, effect, current, alpha)
                current.release()
                current = output
            }
        }

        return current
    }

    /**
     * Same chain as applyMakeupPrimary but on makeupRenderer, so the freckles and contour passes
     * keep separate mesh state.
     */
    private fun applyMakeupSecondary(
        input: Texture,
        bean: FaceInfoBean,
        alpha: Float,
        item: AutoBeautyResBean?
    ): Texture {
        if (item == null) {
            return input.retain()
        }

        if (makeupRenderer == null) {
            makeupRenderer = FaceBlendFilter()
        }

        preparePoints(bean, makeupRenderer)

        var current = input.retain()
        val effects = item.effects
        if (effects != null) {
            if (effects.size == 0) {
                return current
            }
            for (effect in effects) {
                val output = applyMakeupEffect(makeupRenderer!!, effect, current, alpha)
                current.release()
                current = output
            }
        }

        return current
    }

    /**
     * Needs preparePoints to have run first, because it reads beautyPipeline's result and faceRect
     * as the mask. Each call adds a cache reference to the overlay texture. The effect's own
     * intensity and the slider alpha are set separately, as intensity and opacity.
     */
    private fun applyMakeupEffect(
        mixer: FaceBlendFilter,
        effect: MakeupEffectItem,
        input: Texture,
        alpha: Float
    ): Texture {
        val path = AutoBeautyManager.resPath(effect.image)
        mixer.setOverlay(loadTexture(path))
        mixer.setMask(beautyPipeline!!.result, beautyPipeline!!.faceRect)
        mixer.setBlendModeName(effect.blend)
        mixer.intensity = effect.intensity
        mixer.opacity = alpha
        return mixer.apply(input, fboAdapter)
    }

    @Throws(CloneNotSupportedException::class)
    private fun renderFace(
        input: Texture,
        snapshot: State,
        isLastFace: Boolean,
        bean: FaceInfoBean,
        c: Int,
        h: Int
    ): Texture {
        // Throws if the landmarks cannot be normalized, because of the !!.
        val landmarks = FaceDetector2.normalizeBeanLandmarks(bean)!!

        val points = NPArray.build(landmarks, bean.detectW, bean.detectH).toGL().array

        val rect = NPArray.build(
            floatArrayOf(
                bean.rectF.left, bean.rectF.top,
                bean.rectF.right, bean.rectF.bottom
            ), bean.detectW, bean.detectH
        ).toGL().array

        // The quad grows by a quarter of the face width on each side, half the height on top and
        // 0.4 of the height on the bottom. Every edge is clamped to the GL range [-1, 1].
        val rectF = RectF(rect[0], rect[1], rect[2], rect[3])
        val topLeft = PointF(
            (rectF.left - abs(rectF.width()) * 0.25f).coerceAtLeast(-1.0f),
            (rectF.top + abs(rectF.height()) * 0.5f).coerceAtMost(1.0f)
        )
        val bottomRight = PointF(
            (rectF.right + abs(rectF.width()) * 0.25f).coerceAtMost(1.0f),
            (rectF.bottom - abs(rectF.height()) * 0.4f).coerceAtLeast(-1.0f)
        )

        // Each edge is snapped to the pixel grid: scale to half-size pixels, truncate toward zero,
        // scale back. For example, with c=1000, x=-0.3337 becomes -166.85, then -166, then -0.332,
        // so edges move toward the centre by under a pixel.
        topLeft.x = topLeft.x / 2f * c.toFloat()
        val snappedTopX = topLeft.x.toInt()
        topLeft.x = snappedTopX * 2f / c.toFloat()
        topLeft.y = topLeft.y / 2f * h.toFloat()
        val snappedTopY = topLeft.y.toInt()
        topLeft.y = snappedTopY * 2f / h.toFloat()
        bottomRight.x = bottomRight.x / 2f * c.toFloat()
        val snappedBottomX = bottomRight.x.toInt()
        bottomRight.x = snappedBottomX * 2f / c.toFloat()
        bottomRight.y = bottomRight.y / 2f * h.toFloat()
        val snappedBottomY = bottomRight.y.toInt()
        bottomRight.y = snappedBottomY * 2f / h.toFloat()

        // Triangle-strip order: top-left, top-right, bottom-left, bottom-right, with y negated.
        val vertexRect = floatArrayOf(
            topLeft.x, -topLeft.y,
            bottomRight.x, -topLeft.y,
            topLeft.x, -bottomRight.y,
            bottomRight.x, -bottomRight.y
        )
        val texCoordRect = FloatArray(8)
        // Maps GL coordinates to texture space, e.g. -0.332 becomes 0.334.
        for (i in 0..7) {
            texCoordRect[i] = (vertexRect[i] + 1.0f) / 2.0f
        }

        val eyeCenters = EyeGeometry.create(
            points, rect,
            c.toFloat(), h.toFloat()
        )
        // The !! below throws when EyeGeometry.create returns null. Its ratioX, ratioY and scale
        // feed the acne, mole and smooth stages.
        var facePass = eyeCenters

        val maskTextures = faceMaskTexture(bean)
        faceWarp.setMaskTexture(maskTextures?.texture, maskTextures?.coords)
        faceWarp.setMaskBean(facePass!!)

        // From here on every stage follows one rule: it runs only for a nonzero strength, takes
        // current, stores its output, and releases the old current.
        var current = input.retain()
        if (snapshot.teeth != 0f) {
            val mesh = LandmarkRegions.teethRegion(points, c, h).flipY()

            faceWarpMesh.setCoords(mesh.textureCoords, mesh.vertexCoords)
            faceWarpMesh.setMaskRenderer(faceWarp)
            faceWarpMesh.setRenderContext(fboAdapter)
            val warped =
                faceWarpMesh.process(current, c, h, snapshot.teeth * 0.9f)
            current.release()
            current = warped!!
        }

        if (snapshot.eyebag != 0f) {
            val contourMesh = LandmarkRegions.eyeRegion(points, c, h).flipY()

            faceContour.setCoords(contourMesh.textureCoords, contourMesh.vertexCoords)
            faceContour.setMaskRenderer(faceWarp)
            faceContour.setRenderContext(fboAdapter)
            // Half the face rect's width and height in GL units.
            val size = floatArrayOf(
                abs(rect[2] - rect[0]) * 0.5f,
                abs(rect[3] - rect[1]) * 0.5f
            )
            val warped = faceContour.process(
                current,
                c,
                h,
                snapshot.eyebag,
                points,
                size
            )
            current.release()
            current = warped!!
        }

        if (snapshot.nasolabial != 0f) {
            val slimMesh = LandmarkRegions.nasolabialRegion(points, c, h).flipY()

            faceSlim.setCoords(slimMesh.textureCoords, slimMesh.vertexCoords)
            faceSlim.setMaskRenderer(faceWarp)
            faceSlim.setRenderContext(fboAdapter)
            faceSlim.setRegionSize(abs(rectF.width()), abs(rectF.height()))
            val warped =
                faceSlim.process(current, c, h, snapshot.nasolabial)
            current.release()
            current = warped!!
        }

        if (snapshot.acne != 0f) {
            faceTone.setPoints(vertexRect, texCoordRect)
            faceTone.setCallback(faceWarp)
            faceTone.setGlFilter(faceRegionMask)
            faceTone.setFramePool(fboAdapter)
            faceTone.setRatio(facePass.ratioX, facePass.ratioY)
            // The morph result is the source for the mask effect; when a mole mask exists, it is
            // first combined with that mask in a compact FBO.
            val intermediate = faceTone.applyFaceMorph(
                bean.faceIndex,
                current,
                c,
                h,
                facePass.ratioX,
                facePass.ratioY,
                vertexRect,
                texCoordRect
            )
            val warped: Texture
            if (bean.moleInfoBean != null && moleMaskTexture(bean) != null) {
                val moleFbo = fboAdapter.obtainCompact(c, h)
                fboAdapter.bindTarget(moleFbo)
                val texId = intermediate.id
                val texId2 = moleMaskTexture(bean)!!.id
                moleRender.renderDual(texId, texId2)
                fboAdapter.unbind()
                // The compact FBO is recycled right after the effect, so applyMaskEffect must have
                // finished reading it by then.
                warped = faceTone.applyMaskEffect(
                    current,
                    moleFbo,
                    c,
                    h,
                    snapshot.acne
                )
                fboAdapter.recycle(moleFbo)
            } else {
                warped = faceTone.applyMaskEffect(
                    current,
                    intermediate,
                    c,
                    h,
                    snapshot.acne
                )
            }

            current.release()
            current = warped
        }

        // Runs only when there is a mole strength and both the mole info and its decoded mask are
        // present. The repeated moleMaskTexture calls hit the cache after the first decode.
        if (snapshot.mole != 0f && bean.moleInfoBean != null && moleMaskTexture(bean) != null) {
            faceTone.setPoints(vertexRect, texCoordRect)
            faceTone.setCallback(faceWarp)
            faceTone.setGlFilter(faceRegionMask)
            faceTone.setFramePool(fboAdapter)
            faceTone.setRatio(facePass.ratioX, facePass.ratioY)
            val warped = faceTone.applyMaskEffect(
                current,
                moleMaskTexture(bean),
                c,
                h,
                snapshot.mole
            )
            current.release()
            current = warped
        }

        if (snapshot.even != 0f) {
            // The acne path gives the main skin texture, and the bean's skinPath texture is passed
            // separately as the input copy.
            val skinTexture = loadSkinTexture(if (bean.acneInfoBean == null) "" else bean.acneInfoBean.path)
            val skinRect = acneRect(bean)
            faceSmooth.setRegion(skinRect)
            faceSmooth.setImageLoader(faceWarp)
            faceSmooth.setRenderContext(fboAdapter)
            faceSmooth.setInputCopy(loadSkinTexture(bean.skinPath))
            val warped =
                faceSmooth.processFrame(current, skinTexture, c, h, snapshot.even)
            current.release()
            current = warped!!
        }

        if (snapshot.antiRedIntensity != 0f) {
            faceBrighten.setCallback(faceWarp)
            faceBrighten.setFramePool(fboAdapter)
            val warped =
                faceBrighten.applyAntiRed(current, c, h, snapshot.antiRedIntensity)
            current.release()
            current = warped!!
        }

        if (snapshot.lipsBrighten != 0f) {
            val lipsMesh = LandmarkRegions.lipsRegion(points, c, h).flipY()

            faceLipEffect.setMatrices(lipsMesh.textureCoords, lipsMesh.vertexCoords)
            faceLipEffect.setImageLoader(faceWarp)
            faceLipEffect.setRenderContext(fboAdapter)
            val warped =
                faceLipEffect.apply(current, c, h, snapshot.lipsBrighten)
            current.release()
            current = warped!!
        }

        if (snapshot.brightenEye != 0f && bean.irisPoints != null) {
            faceSkinTone.setCoords(vertexRect, texCoordRect)
            faceSkinTone.setFrameCache(fboAdapter)
            val landmark = bean.landmark
            // A copy, so normalizing and writing iris points never changes bean.landmark.
            val eyePoints = FloatArray(landmark.size)
            System.arraycopy(landmark, 0, eyePoints, 0, landmark.size)
            val fullRect = RectF(0.0f, 0.0f, 1.0f, 1.0f)
            val size = Size(c, h)
            normalizePoints(eyePoints, bean.detectW, bean.detectH)
            // iris points overwrite the normalized landmark copy from index 480 on
            System.arraycopy(bean.irisPoints.clone(), 0, eyePoints, 480, 80)
            // The two eye masks are applied one after the other on the same chain, and either one
            // is skipped when its mask is null.
            val firstEyeMask = faceFilterState.getLeftEyeMask(bean.faceIndex, eyePoints, fullRect, size)
            val secondEyeMask = faceFilterState.getRightEyeMask(bean.faceIndex, eyePoints, fullRect, size)
            if (firstEyeMask != null) {
                faceSkinTone.setFrameCache(fboAdapter)
                faceSkinTone.setMaskRect(
                    faceFilterState.getLeftEyeBounds(bean.faceIndex, eyePoints, fullRect, size)
                )
                val warped = faceSkinTone.applyEffect(
                    current,
                    firstEyeMask.id,
                    c,
                    h,
                    AutoEyesType.BRIGHTEN.value
                )
                current.release()
                current = warped
            }
            if (secondEyeMask != null) {
                faceSkinTone.setFrameCache(fboAdapter)
                faceSkinTone.setMaskRect(
                    faceFilterState.getRightEyeBounds(bean.faceIndex, eyePoints, fullRect, size)
                )
                val warped = faceSkinTone.applyEffect(
                    current,
                    secondEyeMask.id,
                    c,
                    h,
                    AutoEyesType.BRIGHTEN.value
                )
                current.release()
                current = warped
            }
        }

        // Either slider is enough to trigger the pass; matte is scaled to 80% and highlight passes
        // unchanged.
        if (snapshot.highlight != 0f || snapshot.matte != 0f) {
            faceLift.setMatrices(vertexRect, texCoordRect)
            faceLift.setImageLoader(faceWarp)
            faceLift.setRenderContext(fboAdapter)
            val warped = faceLift.applyMaskedBlend(
                current,
                c,
                h,
                snapshot.matte * 0.8f,
                snapshot.highlight
            )
            current.release()
            current = warped!!
        }

        if (snapshot.smooth != 0f) {
            faceEyeEnlarge.setPoints(vertexRect, texCoordRect)
            faceEyeEnlarge.setMaskRenderer(faceWarp)
            faceEyeEnlarge.setRenderContext(fboAdapter)
            val warped = faceEyeEnlarge.process(
                current,
                c,
                h,
                facePass.scale,
                snapshot.smooth
            )
            current.release()
            current = warped!!
        }

        if (snapshot.texture != 0f) {
            faceNoseSlim.setMatrices(vertexRect, texCoordRect)
            faceNoseSlim.setImageLoader(faceWarp)
            faceNoseSlim.setRenderContext(fboAdapter)
            val warped =
                faceNoseSlim.applySkinSmooth(current, c, h, snapshot.texture)
            current.release()
            current = warped!!
        }

        // Skips the blend when current still equals input, as it does if retain gives back the
        // same texture and no stage ran. Otherwise the face result is composited over this face's
        // input into a fresh compact FBO, which becomes current.
        if (current != input) {
            val fbo = fboAdapter.obtainCompact(c, h)
            fboAdapter.bindTarget(fbo)
            faceRefine.setFlip(false)
            faceRefine.blend(input.id, current.id, null, null)
            fboAdapter.unbind()
            current.release()
            current = fbo!!
        }

        // White balance and the skin mask run once per process call, after all faces, over the
        // fully composited image.
        if (isLastFace) {
            loadSkinMask(bean.skinPath)
            val warped = applyWhiteBalance(current, snapshot.skin)
            current.release()
            current = warped
        }

        // Freckles use the secondary renderer and contour the primary one, and both run after
        // white balance.
        if (snapshot.frecklesIntensity != 0f) {
            val item = AutoBeautyManager.getInstance().getFrecklesItem(snapshot.frecklesIndex)
            val warped =
                applyMakeupSecondary(current, bean, snapshot.frecklesIntensity, item)
            current.release()
            current = warped
        }

        if (snapshot.contourIntensity != 0f) {
            val item = AutoBeautyManager.getInstance().getContourItem(snapshot.contourIndex)
            val warped =
                applyMakeupPrimary(current, bean, snapshot.contourIntensity, item)
            current.release()
            current = warped
        }

        // Clearing vertexCoords makes preparePoints rebuild the mesh from the next face's
        // landmarks, since it only builds when the field is null.
        if (beautyPipeline != null) {
            beautyPipeline!!.reset()
        }

        if (makeupRendererAlt != null) {
            makeupRendererAlt!!.vertexCoords = null
        }

        if (makeupRenderer != null) {
            makeupRenderer!!.vertexCoords = null
        }


        return current
    }

    /**
     * Skipped once a mask is loaded, so later calls with a different path keep the first mask
     * until release.
     */
    private fun loadSkinMask(s: String?) {
        if (skinMaskBitmap == null && !TextUtils.isEmpty(s)) {
            val bitmap = BitmapUtil.loadBitmap(s)
            if (bitmap != null) {
                skinMaskBitmap = Texture(bitmap)
                bitmap.recycle()
            }
        }
    }

    /**
     * Shares the fine-face indices and texture coordinates from faceLandmarkDetector. The
     * landmarks are copied so the bean's array is untouched. setFboPool is applied on every call,
     * not only on creation.
     */
    private fun preparePoints(bean: FaceInfoBean?, filter: FaceBlendFilter?) {
        filter!!.indices = faceLandmarkDetector.getFineFaceIndices()
        filter.texCoords = faceLandmarkDetector.getFaceTexCoords()

        val landmarks = bean!!.landmark
        val length = landmarks.size
        val copy = FloatArray(length)
        System.arraycopy(landmarks, 0, copy, 0, landmarks.size)

        val w = bean.detectW
        val h = bean.detectH
        val points = FaceMakeupMesh.toPointArray(copy)

        if (beautyPipeline == null) {
            beautyPipeline = MakeupRenderer(false)
            beautyPipeline!!.setFboPool(fboAdapter)
        }

        beautyPipeline!!.setFboPool(fboAdapter)
        beautyPipeline!!.setLandmarks(points, w, h)

        if (filter.vertexCoords == null) {
            val raw = FaceMakeupMesh.buildRawLandmarks(points, w, h)
            // Vertex coordinates are built from landmarks in detection pixels, scaled by the
            // detection width and height.
            filter.vertexCoords = BufferUtil.toFloatBuffer(raw as List<PointF>, w.toFloat(), h.toFloat(), false)
        }
    }

    /**
     * A field-for-field copy, except that antiRed becomes antiRedIntensity.
     */
    fun toRenderState(beautyState: BeautyState): State = State(
        smooth = beautyState.smooth,
        even = beautyState.even,
        teeth = beautyState.teeth,
        eyebag = beautyState.eyebag,
        nasolabial = beautyState.nasolabial,
        brightenEye = beautyState.brightenEye,
        lipsBrighten = beautyState.lipsBrighten,
        matte = beautyState.matte,
        highlight = beautyState.highlight,
        skin = beautyState.skin,
        acne = beautyState.acne,
        mole = beautyState.mole,
        texture = beautyState.texture,
        antiRedIntensity = beautyState.antiRed,
        frecklesIntensity = beautyState.frecklesIntensity,
        contourIntensity = beautyState.contourIntensity,
        frecklesIndex = beautyState.frecklesIndex,
        contourIndex = beautyState.contourIndex
    )

    /**
     * Drops one reference from each cached texture and empties the caches, so later calls decode
     * and upload everything again.
     */
    fun release() {
        faceTone.clearCache()
        faceFilterState.release()

        for (texture in moleMaskCache.values) {
            texture.release()
        }
        moleMaskCache.clear()

        for (texture in textureCache.values) {
            texture.release()
        }
        textureCache.clear()

        for (maskHolder in faceMaskCache.values) {
            maskHolder.texture.release()
        }
        faceMaskCache.clear()

        if (skinMaskBitmap != null) {
            skinMaskBitmap!!.release()
            skinMaskBitmap = null
        }

    }


    /**
     * The caller owns one reference to the result. With null or empty beans that is simply the
     * retained input. Each face's output is the next face's input, so stage effects build up
     * across faces.
     */
    @Throws(CloneNotSupportedException::class)
    fun process(
        input: Texture,
        snapshot: State,
        beans: List<FaceInfoBean>?,
        w: Int,
        h: Int
    ): Texture {
        var current: Texture = input.retain()
        if (beans == null) return current
        for (bean in beans) {
            val last = beans.last()
            // isLastFace uses equality with the list's last element, which gates white balance and
            // skin-mask loading.
            val output = renderFace(current, snapshot, bean == last, bean, w, h)
            current.release()
            current = output
        }
        return current
    }

    /**
     * Each strength of 0 skips its stage. frecklesIndex and contourIndex pick the makeup items
     * from AutoBeautyManager.
     */
    data class State(
        val smooth: Float,
        val even: Float,
        val teeth: Float,
        val eyebag: Float,
        val nasolabial: Float,
        val brightenEye: Float,
        val lipsBrighten: Float,
        val matte: Float,
        val highlight: Float,
        val skin: Float,
        val acne: Float,
        val mole: Float,
        val texture: Float,
        val antiRedIntensity: Float,
        val frecklesIntensity: Float,
        val contourIntensity: Float,
        var frecklesIndex: Int,
        var contourIndex: Int
    )

}
