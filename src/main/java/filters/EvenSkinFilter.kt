/*
 * Smooths skin in a GPU texture through a chain of masked render passes on a shared RenderContext.
 * process scales the frame down to a working size and runs two intensity blurs and a blend pass
 * under one face mask. It then runs two separable Gaussian blurs and an overlay pass under a
 * second mask. Finally it mixes that result with the input at full size through BlendRenderer,
 * using a third mask and the caller's intensity. fboAdapter and faceMaskGenerator must be set
 * before process, and shader programs are built lazily on first use.
 */
package filters

import android.graphics.RectF
import android.opengl.GLES20
import app.gl.base.BlendRenderer
import app.gl4.GlFilter
import app.gl4.RenderContext
import app.gl4.Texture
import app.gl6.GlUtil
import app.mask.MaskRenderer
import kotlin.math.max
import kotlin.math.min
import kotlin.math.roundToInt

class EvenSkinFilter {

    /**
     * Set by process, which touches every lazy program and the helper; release checks it so it
     * does not build programs only to free them.
     */
    private var initialized = false
    /**
     * Full output size from the latest process call; blurWithIntensity reads width for its step
     * size even though it renders at working size.
     */
    private var width = 0
    private var height = 0
    /**
     * Supplies and binds the offscreen target textures and must be assigned before process.
     */
    lateinit var fboAdapter: RenderContext
    private val smoothProgram by lazy { createSmoothProgram() }
    /**
     * Normalized sub-rectangle given to the smooth and Gaussian passes; the blend and overlay
     * passes always use the full rectangle.
     */
    val region = RectF(0f, 0f, 1f, 1f)

    /**
     * Draws one smooth-program pass of input under mask into a new width x height texture that the
     * caller must release.
     */
    private fun blurWithIntensity(
        input: app.gl4.Texture,
        mask: app.gl4.Texture,
        width: Int,
        height: Int,
        intensity: Float
    ): app.gl4.Texture {
        val fbo = fboAdapter
        val gaussianFilter = smoothProgram
        val outputTex = fbo.obtainCompact(width, height)
        GlUtil.checkGlError(" ========== ")

        fbo.bindTarget(outputTex)
        gaussianFilter.clearFrame()
        gaussianFilter.program.use()
        gaussianFilter.setRegion(region)

        // One texel of the full output width, clamped to 720..1440: width 1080 gives 1/1080, width
        // 500 gives 1/720 and width 3000 gives 1/1440.
        val radiusTexel = 1.0f / this.width.coerceIn(720, 1440)
        val horizontalStep = radiusTexel * region.width()
        // Multiplying by width/height makes the vertical step cover as many pixels as the
        // horizontal one when the region's extents match; 576x324 gives a factor of about 1.78.
        val verticalStep = radiusTexel * width / height * region.height()
        gaussianFilter.program.bindTextures(input, mask)
        gaussianFilter.program.setVec2("blurStep", horizontalStep, verticalStep)
        gaussianFilter.scope.uniforms.setFloat("intensity", intensity)
        gaussianFilter.program.setAttribPointer("position", 2, GLES20.GL_FLOAT, gaussianFilter.vertexBuffer)
        gaussianFilter.program.setAttribPointer("inputTextureCoordinate", 2, GLES20.GL_FLOAT, gaussianFilter.textureBuffer)
        // The four-vertex strip draws a full quad into the bound target.
        GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, 4)
        // The target is unbound before returning so that the next pass binds its own output.
        fboAdapter.unbind()
        return outputTex
    }

    private fun createSmoothProgram(): GlFilter {
        return GlFilter("a68661d1cdec95e1ae0c7aa102428193", "cbcb2db6955a5936492cc44b4b110b4a")
    }

    /**
     * Frees the four shader programs and the blend helper; textures are not held here, since
     * process frees its intermediates and hands the result to the caller.
     */
    fun release() {
        if (!initialized) {
            return
        }
        gaussianProgram.release()
        blendProgram.release()
        overlayProgram.release()
        smoothProgram.release()
        helper.release()
    }

    /**
     * Renders the named mask images at a requested size and must be assigned before process.
     */
    lateinit var faceMaskGenerator: MaskRenderer

    /**
     * Copies the values, so later changes to the caller's RectF do not affect this filter.
     */
    fun setRegion(region: RectF) {
        this.region.set(region)
    }

    private fun createOverlayProgram(): GlFilter {
        return GlFilter("934176e35f7c52c6c8f36544ced74d09", "3e477a7aa10a7b31bdea64f612ff29a5")
    }

    private fun createBlendProgram(): GlFilter {
        return GlFilter("934176e35f7c52c6c8f36544ced74d09", "d7e065bbdb898d564f033dbf5ce3f4a9")
    }

    /**
     * Separable blur in two draws: the first offsets only vertically by radius/height, and the
     * second only horizontally by radius/width over the first result. For example, radius 2 at
     * height 324 gives an offset of about 0.0062.
     */
    private fun applyGaussianBlur(
        input: app.gl4.Texture,
        mask: app.gl4.Texture,
        width: Int,
        height: Int,
        radius: Float
    ): app.gl4.Texture {
        val fbo = fboAdapter
        val gaussianFilter = gaussianProgram
        val verticalOutput = fbo.obtainCompact(width, height)
        GlUtil.checkGlError(" ========== ")

        fbo.bindTarget(verticalOutput)
        gaussianFilter.clearFrame()
        gaussianFilter.program.use()
        gaussianFilter.scope.setRegion(region)
        gaussianFilter.program.bindTextures(input, mask)
        gaussianFilter.scope.uniforms.setFloat("texelWidthOffset", 0.0f)
        gaussianFilter.scope.uniforms.setFloat("texelHeightOffset", radius / height)
        gaussianFilter.program.setAttribPointer("position", 2, GLES20.GL_FLOAT, gaussianFilter.vertexBuffer)
        gaussianFilter.program.setAttribPointer("inputTextureCoordinate", 2, GLES20.GL_FLOAT, gaussianFilter.textureBuffer)
        GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, 4)
        fboAdapter.unbind()

        val horizontalOutput = fbo.obtainCompact(width, height)
        GlUtil.checkGlError(" ========== ")

        fbo.bindTarget(horizontalOutput)
        gaussianFilter.clearFrame()
        gaussianFilter.program.use()
        gaussianFilter.scope.setRegion(region)
        gaussianFilter.program.bindTextures(verticalOutput, mask)
        gaussianFilter.scope.uniforms.setFloat("texelWidthOffset", radius / width)
        gaussianFilter.scope.uniforms.setFloat("texelHeightOffset", 0.0f)
        gaussianFilter.program.setAttribPointer("position", 2, GLES20.GL_FLOAT, gaussianFilter.vertexBuffer)
        gaussianFilter.program.setAttribPointer("inputTextureCoordinate", 2, GLES20.GL_FLOAT, gaussianFilter.textureBuffer)
        GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, 4)
        fboAdapter.unbind()
        // Only the vertical intermediate is freed here; the caller owns horizontalOutput.
        verticalOutput.release()
        return horizontalOutput
    }

    /**
     * Combines source with two layers under mask into a texture of source's size at a fixed
     * intensity of 1; the caller releases the result.
     */
    private fun applyOverlayPass(
        source: app.gl4.Texture,
        layer1: app.gl4.Texture,
        layer2: app.gl4.Texture,
        mask: app.gl4.Texture
    ): app.gl4.Texture {
        val fbo = fboAdapter
        val overlayFilter = overlayProgram
        val output = fbo.obtainCompact(source.width, source.height)
        GlUtil.checkGlError(" ========== ")

        fbo.bindTarget(output)
        overlayFilter.clearFrame()
        overlayFilter.program.use()
        // Full rectangle, unlike the blur passes, so the whole frame is written.
        overlayFilter.scope.setRegion(RectF(0f, 0f, 1f, 1f))
        overlayFilter.program.bindTextures(source, layer1, layer2, mask)
        overlayFilter.scope.uniforms.setFloat("intensity", 1f)
        overlayFilter.program.setAttribPointer("position", 2, GLES20.GL_FLOAT, overlayFilter.vertexBuffer)
        overlayFilter.program.setAttribPointer("inputTextureCoordinate", 2, GLES20.GL_FLOAT, overlayFilter.textureBuffer)
        GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, 4)
        fboAdapter.unbind()
        return output
    }

    /**
     * Same draw sequence as applyOverlayPass but with the blend program; the caller releases the
     * result.
     */
    private fun applyBlendPass(
        source: app.gl4.Texture,
        layer1: app.gl4.Texture,
        layer2: app.gl4.Texture,
        mask: app.gl4.Texture
    ): app.gl4.Texture {
        val fbo = fboAdapter
        val blendFilter = blendProgram
        val output = fbo.obtainCompact(source.width, source.height)
        GlUtil.checkGlError(" ========== ")

        fbo.bindTarget(output)
        blendFilter.clearFrame()
        blendFilter.program.use()
        blendFilter.scope.setRegion(RectF(0f, 0f, 1f, 1f))
        blendFilter.program.bindTextures(source, layer1, layer2, mask)
        blendFilter.scope.uniforms.setFloat("intensity", 1f)
        blendFilter.program.setAttribPointer("position", 2, GLES20.GL_FLOAT, blendFilter.vertexBuffer)
        blendFilter.program.setAttribPointer("inputTextureCoordinate", 2, GLES20.GL_FLOAT, blendFilter.textureBuffer)
        GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, 4)
        fboAdapter.unbind()
        return output
    }

    /**
     * Returns a new full-size texture that the caller must release; inputTexture is read but never
     * released here.
     */
    fun process(
        inputTexture: app.gl4.Texture,
        intensity: Float,
        width: Int,
        height: Int
    ): app.gl4.Texture {
        initialized = true
        // Intermediate passes run at most at 45% scale and 576 px on the longer side
        val scaleFactor = min(0.45f, 576.0f / max(width, height))
        this.width = width
        this.height = height

        // For 1920x1080, 576/1920 = 0.3 is below 0.45, so the work size is 576x324; for 1000x800
        // the factor is min(0.45, 0.576) = 0.45, giving 450x360.
        val workWidth = (this.width * scaleFactor).roundToInt()
        val workHeight = (this.height * scaleFactor).roundToInt()
        val faceMask3 = faceMaskGenerator.renderMaskDirect("face_3.png", workWidth, workHeight)
        // The second blur reads the first, so they run in a chain; both then feed the blend pass
        // together with the unblurred input.
        val blur = blurWithIntensity(inputTexture, faceMask3, workWidth, workHeight, 100f)
        val blur2 = blurWithIntensity(blur, faceMask3, workWidth, workHeight, 50f)
        // The output takes inputTexture's size, because applyBlendPass sizes its output from
        // source.
        val blended = applyBlendPass(inputTexture, blur, blur2, faceMask3)
        // The intermediates are released only after the blend pass has sampled them.
        blur.release()
        blur2.release()
        faceMask3.release()

        val faceMask4 = faceMaskGenerator.renderMaskDirect("face_4.png", workWidth, workHeight)
        // Radius 0.5 and then 2, the second reading the first; each runs a vertical and then a
        // horizontal draw at working size.
        val gaussian1 = applyGaussianBlur(blended, faceMask4, workWidth, workHeight, 0.5f)
        val gaussian2 = applyGaussianBlur(gaussian1, faceMask4, workWidth, workHeight, 2f)
        // The overlay reads blended, not the Gaussian results, as its source, so those results act
        // only as layers.
        val overlayOutput = applyOverlayPass(blended, gaussian1, gaussian2, faceMask4)
        // Released after the overlay has drawn; overlayOutput stays alive for the final mix.
        blended.release()
        gaussian2.release()
        gaussian1.release()
        faceMask4.release()

        // This mask is rendered at full size, unlike the two working-size masks, because it drives
        // the full-size mix.
        val setfMask = faceMaskGenerator.renderMaskDirect("setf.png", this.width, this.height)
        val resultTexture = fboAdapter.obtainCompact(this.width, this.height)
        fboAdapter.bindTarget(resultTexture)
        // Mixes the untouched input with the overlay result by texture id through setfMask,
        // weighted by the caller's intensity, into resultTexture bound above.
        helper.blend(inputTexture.id, overlayOutput.id, setfMask.id, intensity, 1)
        fboAdapter.unbind()
        setfMask.release()
        overlayOutput.release()
        return resultTexture
    }

    private fun createHelper(): BlendRenderer {
        return BlendRenderer()
    }

    /**
     * Each is built on first access; process touches all of them, which is what release relies on.
     */
    private val gaussianProgram by lazy { createGaussianProgram() }
    private val blendProgram by lazy { createBlendProgram() }
    private val overlayProgram by lazy { createOverlayProgram() }
    private val helper by lazy { createHelper() }

    private fun createGaussianProgram(): GlFilter {
        return GlFilter("66fa2e24f64601f55145ad278a6329c9", "24756b7c89a3f309e59ee730a7f91869")
    }
}
