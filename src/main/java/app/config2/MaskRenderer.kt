/*
 * Builds a retouching layer for a face on GL textures and blends it back over the input, in a
 * chain of full-screen quad passes. Each pass draws into a new texture from fboAdapter, which must
 * be assigned before any rendering, and releases the texture it read once the next result exists.
 * Landmarks arrive as x,y pairs in [-1, 1]. Helpers turn them into pixel points kept in fields,
 * and the later passes read those fields. The caller must release every texture returned by the
 * public render methods, and must call release to free the filters, the pool, the warper and the
 * cached masks.
 */
package app.config2

import android.graphics.PointF
import android.opengl.GLES20
import app.gl.base.BlendRenderer
import app.gl4.GlFilter
import app.gl4.lazyFilter
import app.gl4.releaseAll
import app.gl4.RenderContext
import app.gl4.Texture
import app.gl6.GlUtil
import app.gl8.ColorUtils
import app.mask.MaskRenderer as MaskLoader
import app.util6.Vector2D

class MaskRenderer {
    /**
     * Each lazyFilter delegate below is handed this list, and release passes it to releaseAll.
     */
    private val pendingReleases = mutableListOf<GlFilter>()
    /**
     * Used only when blendFaceLayersWith is called with useShader false; it blends the two texture
     * ids itself instead of running colorProgram.
     */
    private val pool = BlendRenderer()

    private val maskProgram = lazyFilter(pendingReleases) {
        GlFilter("7c229d33b747bb29e0e600a65ec881bd", "ef490c421dee30019fd6e71f41a67ad7")
    }
    private val blurProgram = lazyFilter(pendingReleases) {
        GlFilter("010be681f23ce2465af7b1ba3104da80", "708e34fff0e2d4914fedc7ef4afea4c3")
    }
    private val blendProgram = lazyFilter(pendingReleases) {
        GlFilter("7c229d33b747bb29e0e600a65ec881bd", "86ac497eb3a486bfdef2750051e1b444")
    }
    private val texelProgram = lazyFilter(pendingReleases) {
        GlFilter("7c229d33b747bb29e0e600a65ec881bd", "533514588dca33bcbe70fd2e0918f8a7")
    }
    private val eyeProgram = lazyFilter(pendingReleases) {
        GlFilter("7c229d33b747bb29e0e600a65ec881bd", "05dc840e062b5f87b0504ef13679d6cc")
    }
    /**
     * Warps the loaded mask to the scaled landmarks; fboAdapter is copied into it on every warp,
     * and updateGeometry gives it the same quad as the filters.
     */
    private val warper = GlRenderPipeline()
    private val normalProgram = lazyFilter(pendingReleases) {
        GlFilter("7c229d33b747bb29e0e600a65ec881bd", "cab7a3bd4a7ad8bd708c920ca4c4767a")
    }
    private val colorProgram = lazyFilter(pendingReleases) {
        GlFilter("7c229d33b747bb29e0e600a65ec881bd", "ecaa45b836e76ac17f71d5c359b6590f")
    }

    private fun getTexelProgram(): GlFilter = texelProgram.value
    private fun getEyeProgram(): GlFilter = eyeProgram.value
    private fun getBlurProgram(): GlFilter = blurProgram.value
    private fun getBlendProgram(): GlFilter = blendProgram.value
    private fun getMaskProgram(): GlFilter = maskProgram.value
    private fun getNormalProgram(): GlFilter = normalProgram.value
    private fun getColorProgram(): GlFilter = colorProgram.value

    // Blurs at a fixed 640 px width, then blends the blur back over the source at full size.
    private fun blurTexture(texture: Texture, width: Int, height: Int): Texture {
        // The height is scaled by the same ratio, so the blur keeps the source aspect ratio; width
        // must be positive, or the ratio and height are meaningless.
        val blurWidth = 640
        val ratio = blurWidth.toFloat() / width.toFloat()
        // Example: a 1080x1920 source gives ratio 640/1080 ≈ 0.5926, and 1920 × 0.5926 ≈ 1137.8
        // rounds up to 1138, so the blur target is 640x1138.
        val blurHeight = Math.ceil((height * ratio).toDouble()).toInt()

        val blurProgram = getBlurProgram()
        val blurSource = fboAdapter.obtainCompact(blurWidth, blurHeight)
        GlUtil.checkGlError(" ========== ")

        fboAdapter.bindTarget(blurSource)
        blurProgram.clearFrame()
        blurProgram.program.use()

        // The source is bound by raw id here, while the blend pass below binds Texture objects.
        val blurScope = blurProgram.scope
        blurScope.textures.bindSlot(0, texture.getId())
        blurScope.uniforms.setFloatArray(
            "blurStep",
            2,
            floatArrayOf(0.0013888889f, 0.00078125f)
        )
        blurScope.uniforms.setFloat("intensity", 100f)
        // Each vertex has two components.
        blurProgram.program.setAttribPointer("position", 2, GLES20.GL_FLOAT, blurProgram.vertexBuffer)
        blurProgram.program.setAttribPointer("inputTextureCoordinate", 2, GLES20.GL_FLOAT, blurProgram.textureBuffer)
        // The four vertices draw a full-screen quad.
        GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, 4)
        fboAdapter.unbind()

        val blendProgram = getBlendProgram()
        val output = fboAdapter.obtainCompact(width, height)
        GlUtil.checkGlError(" ========== ")

        fboAdapter.bindTarget(output)
        blendProgram.clearFrame()
        blendProgram.program.use()

        val blendScope = blendProgram.scope
        // Slot 0 holds the full-size original and slot 1 holds the small blur, so the blend shader
        // samples both at the output size.
        blendScope.textures.bindTexture(0, texture)
        blendScope.textures.bindTexture(1, blurSource)
        blendProgram.program.setAttribPointer("position", 2, GLES20.GL_FLOAT, blendProgram.vertexBuffer)
        blendProgram.program.setAttribPointer("inputTextureCoordinate", 2, GLES20.GL_FLOAT, blendProgram.textureBuffer)
        GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, 4)
        fboAdapter.unbind()
        // The small blur is only needed by the blend draw, so it is freed here; the caller owns
        // the returned output.
        blurSource.release()

        return output
    }

    /**
     * The four corner points are set by computeEyePoints in pixel space, and smoothNormals reads
     * them with !!, so smoothing needs computeEyePoints to run first.
     */
    private var topLeft: FloatArray? = null
    private var topRight: FloatArray? = null
    private var bottomLeft: FloatArray? = null
    private var bottomRight: FloatArray? = null
    /**
     * The brow points and the two radii are set by computeBrowPoints, and the eye passes in
     * renderFaceEffect read them with !!.
     */
    private var leftBrow: FloatArray? = null
    private var rightBrow: FloatArray? = null
    private var eyeRadius: FloatArray? = null

    /**
     * A constant false: the fixed mask name below is used and the smoothing step in
     * renderFaceEffect always runs.
     */
    val isSkipMaskWarp = false

    /**
     * Kotlin throws UninitializedPropertyAccessException if any render method runs before this is
     * assigned.
     */
    lateinit var fboAdapter: RenderContext
    /**
     * When false, computeEyePoints and computeBrowPoints mirror y as height − y; it is also handed
     * to the warper.
     */
    var flipY = true
    /**
     * Null turns off mask caching; any other value selects an entry in maskCache.
     */
    var cacheKey: Int? = null

    /**
     * The cache holds one reference per warped mask, and release() drops all of them.
     */
    private val maskCache = linkedMapOf<Int, Texture>()

    /**
     * Loads a mask the size of the frame, moves the landmarks into its pixel space and warps it;
     * the returned texture belongs to the caller.
     */
    private fun warpMaskTexture(
        maskLoader: MaskLoader,
        landmarks: FloatArray,
        width: Int,
        height: Int
    ): Texture {
        val maskTexture = maskLoader.renderMaskDirect(
            if (isSkipMaskWarp) "32a4e6bf050e983f9959c42befe28b86" else "53fb37b8f5c0e9154246e5c8f143129f",
            width,
            height,
            assetType = 2
        )
        // Landmarks are in [-1, 1]; map them to mask pixels with y pointing down.
        val scaledLandmarks = landmarks.clone()
        var i = 0
        while (i < landmarks.size) {
            // Example for x on a 720-wide mask: −1 maps to 0, 0 to 360 and 1 to 720. The loop
            // expects an even-length array of x,y pairs.
            scaledLandmarks[i] = ((landmarks[i] + 1.0f) / 2.0f) * maskTexture.getWidth()
            val yIndex = i + 1
            // y is inverted: a landmark y of 1 lands on row 0 and −1 lands on the mask height.
            scaledLandmarks[yIndex] = (1.0f - ((landmarks[yIndex] + 1.0f) / 2.0f)) * maskTexture.getHeight()
            i += 2
        }
        warper.fboAdapter = fboAdapter
        val warped = warper.applyFilter(
            maskTexture,
            scaledLandmarks,
            maskTexture.getWidth(),
            maskTexture.getHeight(),
            flipY
        )
        // The unwarped mask is not needed once the warped copy exists.
        maskTexture.release()
        return warped
    }

    /**
     * Takes over the caller's reference to texture, since it releases it before returning. It runs
     * iterations passes of the normal program, each reading the previous result.
     */
    private fun smoothNormals(
        texture: Texture,
        maskLoader: MaskLoader,
        landmarks: FloatArray,
        width: Int,
        height: Int,
        iterations: Int
    ): Texture {
        // Fills the corner fields read with !! inside the loop; landmarks is non-null here, so
        // they are always set.
        computeEyePoints(landmarks, width, height)
        val normalMask = maskLoader.renderMaskDirect(
            "0fc69722e31b25740ee59884e636b10e",
            width,
            height,
            1,
            2
        )
        // The extra retain lets the loop release current on every pass without special-casing the
        // first. With 0 iterations, the texture comes back with the one reference left after the
        // final texture.release().
        var current = texture.retain()
        repeat(iterations) {
            val result = fboAdapter.obtainCompact(width, height)
            GlUtil.checkGlError(" ========== ")
            fboAdapter.bindTarget(result)
            getNormalProgram().clearFrame()
            getNormalProgram().program.use()
            val scope = getNormalProgram().scope
            // The mean of the two horizontal differences. Example: tl.x 300, tr.x 500, bl.x 310,
            // br.x 490 gives (−200 + −180) / 2 = −190, which is then divided by width.
            val dx = (
                topLeft!![0] - topRight!![0] +
                bottomLeft!![0] - bottomRight!![0]
            ) / 2f
            val dy = (
                topLeft!![1] - topRight!![1] +
                bottomLeft!![1] - bottomRight!![1]
            ) / 2f
            scope.textures.bindTexture(0, current)
            scope.textures.bindTexture(1, normalMask)
            // Sent in normalized texture units, so the offset is the same whatever the frame size.
            scope.uniforms.setFloatArray(
                "normalVec",
                2,
                floatArrayOf(dx / width, dy / height)
            )
            scope.uniforms.setFloat("upWeight", Defaults.defaultSmoothness)
            scope.uniforms.setFloat("gamma", Defaults.defaultWhitening)
            getNormalProgram().program.setAttribPointer(
                "position",
                2,
                GLES20.GL_FLOAT,
                getNormalProgram().vertexBuffer
            )
            getNormalProgram().program.setAttribPointer(
                "inputTextureCoordinate",
                2,
                GLES20.GL_FLOAT,
                getNormalProgram().textureBuffer
            )
            GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, 4)
            fboAdapter.unbind()
            // The previous pass's texture is dropped as soon as the new one is drawn.
            current.release()
            current = result
        }
        normalMask.release()
        // Balances the caller's reference taken over at entry.
        texture.release()
        return current
    }

    // Warped masks are cached per key; every caller gets its own retained reference.
    private fun getMaskTexture(
        maskLoader: MaskLoader,
        landmarks: FloatArray,
        width: Int,
        height: Int
    ): Texture {
        // Read once, so a change to cacheKey during the call cannot split the lookup and the
        // store.
        val key = cacheKey
        return if (key != null) {
            // On a hit, this call's landmarks and size are not used; the stored mask stays in use
            // until release() or another key.
            maskCache[key]?.retain() ?: run {
                val created = warpMaskTexture(maskLoader, landmarks, width, height).also {
                    maskCache[key] = it
                }
                created.retain()
            }
        } else {
            // Without a key, the caller receives the only reference.
            warpMaskTexture(maskLoader, landmarks, width, height)
        }
    }

    /**
     * Converts four landmarks to pixel points for smoothNormals. A null array leaves the previous
     * points in place.
     */
    private fun computeEyePoints(landmarks: FloatArray?, width: Int, height: Int) {
        landmarks?.let {
            val tl = getLandmarkPoint(it, 35)
            val tr = getLandmarkPoint(it, 65)
            val bl = getLandmarkPoint(it, 40)
            val br = getLandmarkPoint(it, 70)

            // x scales by width and y by height, because getLandmarkPoint returns values in [0,
            // 1].
            topLeft = floatArrayOf(tl.x * width, tl.y * height)
            topRight = floatArrayOf(tr.x * width, tr.y * height)
            bottomLeft = floatArrayOf(bl.x * width, bl.y * height)
            bottomRight = floatArrayOf(br.x * width, br.y * height)

            if (!flipY) {
                topLeft!![1] = height - topLeft!![1]
                topRight!![1] = height - topRight!![1]
                bottomLeft!![1] = height - bottomLeft!![1]
                bottomRight!![1] = height - bottomRight!![1]
            }
        }
    }

    /**
     * Sets the two brow centres in pixels and one radius each for the eye passes. A null array
     * keeps the old values.
     */
    private fun computeBrowPoints(landmarks: FloatArray?, width: Int, height: Int) {
        landmarks?.let {
            val leftBrow = getLandmarkPoint(it, 74)
            val rightBrow = getLandmarkPoint(it, 77)

            // Each distance is measured between normalized [0, 1] points, before any scaling to
            // pixels.
            val leftRadius = Vector2D.distanceBetween(leftBrow, getLandmarkPoint(it, 73))
            val rightRadius = Vector2D.distanceBetween(rightBrow, getLandmarkPoint(it, 76))

            this.leftBrow = floatArrayOf(leftBrow.x * width, leftBrow.y * height)
            this.rightBrow = floatArrayOf(rightBrow.x * width, rightBrow.y * height)
            // Both radii are halved and scaled by height only. Example: a distance of 0.1 at
            // height 1000 gives a 50 px radius.
            eyeRadius = floatArrayOf(leftRadius * 0.5f * height, rightRadius * 0.5f * height)

            if (!flipY) {
                this.leftBrow!![1] = height - this.leftBrow!![1]
                this.rightBrow!![1] = height - this.rightBrow!![1]
            }
        }
    }

    /**
     * Frees everything this renderer owns. Textures already returned to callers stay with the
     * callers.
     */
    fun release() {
        releaseAll(pendingReleases)
        pool.release()
        warper.release()
        // Drops the cache's own reference to each warped mask.
        maskCache.values.forEach(Texture::release)
        maskCache.clear()
    }

    /**
     * Runs the chain mask → smoothing → texel → eye passes and returns the last result, which the
     * caller must release. inputTexture is read but not released.
     */
    fun renderFaceEffect(
        inputTexture: Texture,
        width: Int,
        height: Int,
        landmarks280: FloatArray,
        faceSize: FloatArray,
        maskLoader: MaskLoader,
        smoothIterations: Int,
        eyePasses: Int
    ): Texture {
        // The face mask is only read by the first draw and is released right after it.
        val faceMask = maskLoader.createMask("face_mask_no_feature.png", width, height)
        val maskApplied = fboAdapter.obtainCompact(width, height)
        GlUtil.checkGlError(" ========== ")

        fboAdapter.bindTarget(maskApplied)
        getMaskProgram().clearFrame()
        getMaskProgram().program.use()

        val maskScope = getMaskProgram().scope
        maskScope.textures.bindTexture(0, inputTexture)
        maskScope.textures.bindTexture(1, faceMask)
        getMaskProgram().program.setAttribPointer("position", 2, GLES20.GL_FLOAT, getMaskProgram().vertexBuffer)
        getMaskProgram().program.setAttribPointer("inputTextureCoordinate", 2, GLES20.GL_FLOAT, getMaskProgram().textureBuffer)
        GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, 4)
        fboAdapter.unbind()
        faceMask.release()

        // Either branch leaves a single reference in smoothed: smoothNormals releases maskApplied
        // itself, and the other branch reuses maskApplied as is.
        val smoothed = if (isSkipMaskWarp) {
            maskApplied
        } else {
            smoothNormals(maskApplied, maskLoader, landmarks280, width, height, smoothIterations)
        }

        val texelOutput = fboAdapter.obtainCompact(width, height)
        GlUtil.checkGlError(" ========== ")
        fboAdapter.bindTarget(texelOutput)

        val texelProgram = getTexelProgram()
        texelProgram.clearFrame()
        texelProgram.program.use()
        val texelScope = texelProgram.scope
        texelScope.textures.bindTexture(0, smoothed)
        // Scaled from faceSize. Example: faceSize [200, 300] gives texelSize [10, 15].
        texelScope.uniforms.setFloatArray(
            "texelSize",
            2,
            floatArrayOf(faceSize[0] * 0.05f, faceSize[1] * 0.05f)
        )
        texelProgram.program.setAttribPointer("position", 2, GLES20.GL_FLOAT, texelProgram.vertexBuffer)
        texelProgram.program.setAttribPointer("inputTextureCoordinate", 2, GLES20.GL_FLOAT, texelProgram.textureBuffer)
        GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, 4)
        fboAdapter.unbind()
        smoothed.release()

        // The blur comes from the untouched input, not from the masked layer, and every eye pass
        // reads it.
        val blurred = blurTexture(inputTexture, width, height)
        // Must run before the loop, which reads the brow fields with !!.
        computeBrowPoints(landmarks280, width, height)
        var current = texelOutput

        // With eyePasses 0, the texel output is returned directly.
        repeat(eyePasses) {
            val eyeOutput = fboAdapter.obtainCompact(width, height)
            GlUtil.checkGlError(" ========== ")
            fboAdapter.bindTarget(eyeOutput)

            val eyeProgram = getEyeProgram()
            eyeProgram.clearFrame()
            eyeProgram.program.use()

            val eyeScope = eyeProgram.scope
            eyeScope.textures.bindTexture(0, current)
            eyeScope.textures.bindTexture(1, blurred)
            eyeScope.uniforms.setFloatArray("imageSize", 2, floatArrayOf(width.toFloat(), height.toFloat()))
            eyeScope.uniforms.setFloatArray("lefteye", 2, leftBrow!!)
            eyeScope.uniforms.setFloatArray("righteye", 2, rightBrow!!)
            eyeScope.uniforms.setFloatArray("eyeradius", 2, eyeRadius!!)

            eyeProgram.program.setAttribPointer("position", 2, GLES20.GL_FLOAT, eyeProgram.vertexBuffer)
            eyeProgram.program.setAttribPointer("inputTextureCoordinate", 2, GLES20.GL_FLOAT, eyeProgram.textureBuffer)
            GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, 4)
            fboAdapter.unbind()

            // Each pass releases its input texture, so only the newest result stays alive.
            current.release()
            current = eyeOutput
        }
        // Freed only after the last eye pass has sampled it.
        blurred.release()
        return current
    }

    /**
     * Chooses the blend path from Defaults.enabled. Neither input is released, and the result
     * belongs to the caller.
     */
    fun blendFaceLayers(
        inputTexture: Texture,
        step2Texture: Texture,
        mode: Int,
        width: Int,
        height: Int,
        strength: Float,
        colorIndex: Int
    ): Texture {
        return blendFaceLayersWith(
            inputTexture,
            step2Texture,
            mode,
            width,
            height,
            strength,
            colorIndex,
            Defaults.enabled
        )
    }

    /**
     * Draws into a fresh texture with either colorProgram or the pool. In render, mode carries the
     * mask texture's id, which the shader path binds into slot 2.
     */
    fun blendFaceLayersWith(
        inputTexture: Texture,
        step2Texture: Texture,
        mode: Int,
        width: Int,
        height: Int,
        strength: Float,
        colorIndex: Int,
        useShader: Boolean
    ): Texture {
        val blended = fboAdapter.obtainCompact(width, height)
        fboAdapter.bindTarget(blended)

        if (useShader) {
            val colorProgram = getColorProgram()
            colorProgram.program.use()

            val colorScope = colorProgram.scope
            colorScope.textures.bindTexture(0, inputTexture)
            colorScope.textures.bindTexture(1, step2Texture)
            // mode is bound as a raw texture id, not as a Texture object.
            colorScope.textures.bindSlot(2, mode)
            colorScope.uniforms.setFloat("strength", strength)
            colorScope.uniforms.setFloatArray("color3Ratio", 4, ColorUtils.toFloatArray(colorIndex))

            colorProgram.program.setAttribPointer("position", 2, GLES20.GL_FLOAT, colorProgram.vertexBuffer)
            colorProgram.program.setAttribPointer("inputTextureCoordinate", 2, GLES20.GL_FLOAT, colorProgram.textureBuffer)
            GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, 4)
        } else {
            // The pool draws into the framebuffer bound above, so both paths fill blended.
            pool.blend(inputTexture.getId(), step2Texture.getId(), mode, strength, colorIndex)
        }

        fboAdapter.unbind()
        return blended
    }

    /**
     * Gives the same quad vertices and texture coordinates to the warper and the six programs
     * listed here.
     */
    fun updateGeometry(vertexes: FloatArray, textureCoords: FloatArray) {
        getMaskProgram().setBuffersFromArrays(vertexes, textureCoords)
        getBlurProgram().setBuffersFromArrays(vertexes, textureCoords)
        getBlendProgram().setBuffersFromArrays(vertexes, textureCoords)
        getTexelProgram().setBuffersFromArrays(vertexes, textureCoords)
        getEyeProgram().setBuffersFromArrays(vertexes, textureCoords)
        warper.setCoordinates(vertexes, textureCoords)
        getNormalProgram().setBuffersFromArrays(vertexes, textureCoords)
    }

    /**
     * Runs the face pass, fetches the warped mask and blends the layer over the input with
     * strength. Only the blended texture survives, and the caller must release it.
     */
    fun render(
        inputTexture: Texture,
        width: Int,
        height: Int,
        strength: Float,
        landmarks280: FloatArray,
        faceSize: FloatArray,
        maskLoader: MaskLoader
    ): Texture {
        val faceLayer = renderFaceEffect(
            inputTexture,
            width,
            height,
            landmarks280,
            faceSize,
            maskLoader,
            Defaults.blendMode,
            3
        )
        // Fetched after the face pass. It is read by id in the blend below, so it must stay alive
        // until then.
        val maskTexture = getMaskTexture(maskLoader, landmarks280, width, height)
        val blended = blendFaceLayers(
            inputTexture,
            faceLayer,
            maskTexture.getId(),
            width,
            height,
            strength,
            1
        )
        // Both are released only after the blend draw has sampled them.
        faceLayer.release()
        maskTexture.release()
        return blended
    }

    /**
     * Reads pair index from an x,y array and maps [-1, 1] to [0, 1]. Example: index 35 reads
     * offsets 70 and 71, and a value of −1 becomes 0, 0 becomes 0.5 and 1 becomes 1.
     */
    fun getLandmarkPoint(landmarks: FloatArray, index: Int): PointF {
        val offset = index * 2
        return PointF(landmarks[offset] * 0.5f + 0.5f, landmarks[offset + 1] * 0.5f + 0.5f)
    }
}
