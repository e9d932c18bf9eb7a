/*
 * Runs an image through a fixed chain of GPU adjustment stages. Each stage runs only when its
 * intensity in the AdjustState is non-zero, or, for hsl, dispersion and motion, when its
 * parameters are present. apply passes one current texture along the chain. A stage renders that
 * texture into a new one from the RenderContext, releases the old one and continues with the
 * result, so the stage order decides the final image. Filter objects are created lazily on first
 * use and kept in fields, so one pipeline instance reuses its filters across calls. Most
 * intensities are remapped from [-1, 1] to [0, 1] by normalize; some stages receive the raw value.
 */
package app.aiprofile.render

import app.beauty4.HslFilter
import app.curve.BlacksFilter
import app.curve.GlowFilter
import app.curve.HalationFilter
import app.curve.ToneCurveEffect
import app.curve.TwoPassFilter
import app.curve3.ToneSubParams
import app.gl4.RenderContext
import app.gl4.Texture
import app.gl6.GlUtil
import app.teldetec.SkinMeltaRa
import app.tone.AmbianceFilter
import app.tone.ContrastFilter
import app.tone.ExposureFilter
import app.tone.GrainFilter
import app.tone.GrainFilter2
import app.tone.NoiseFilter
import app.tone.SaturationFilter
import app.tone.ShadowHighlightFilter
import app.tone.SharpenFilter
import app.tone.StructureFilter
import app.tone.TemperatureFilter
import com.welnolix.perfectme.ai.aiprofile.renderstate.AdjustState
import app.gl9.FrameRect
import imagefilter.HueFilter
import app.kernel.BlurKernel
import adjust.ClarityFilter
import effects.MotionBlurFilter
import filter2.GaussianBlurFilter

class AdjustPipeline{

    /**
     * Each field caches one filter and stays null until a call to apply enables its stage.
     * matrixFilter and highlightsFilter are each shared by two stages, so those stages rewrite
     * every setting they rely on before drawing.
     */
    private var hslFilter: SharpenFilter? = null
    private var temperatureFilter: TemperatureFilter? = null
    private var brightnessFilter: HueFilter? = null
    private var grainFilter: GrainFilter? = null
    private var contrastFilter: ContrastFilter? = null
    private var saturationFilter: SaturationFilter? = null
    private var vibranceFilter: NoiseFilter? = null
    private var highlightsFilter: ShadowHighlightFilter? = null
    private var structureFilter: StructureFilter? = null
    private var ambianceFilter: AmbianceFilter? = null
    private var exposureFilter: ExposureFilter? = null
    private var skinFilter: SkinMeltaRa? = null
    private var clarityFilter: ClarityFilter? = null
    /**
     * Shared by the vibrance and clarity stages, which set scale 2 and 1 respectively, so each
     * stage must set scale and size itself before onDraw.
     */
    private var matrixFilter: BlurKernel? = null
    private var vignetteFilter: GrainFilter2? = null
    private var hslAdjuster: HslFilter? = null
    private var dispersionFilter: TwoPassFilter? = null
    private var motionBlurFilter: MotionBlurFilter? = null
    private var fadeFilter: ToneCurveEffect? = null
    private var blacksFilter: BlacksFilter? = null
    private var whitesFilter: HalationFilter? = null
    private var glowFilter: GlowFilter? = null
    private var blurFilter: GaussianBlurFilter? = null

    private fun applyHsl(
        texture: Texture, fboAdapter: RenderContext, adjustState: AdjustState, width: Int, height: Int
    ): Texture {
        // Created on first use and cached. The caller, not this method, releases the input
        // texture.
        val filter = hslAdjuster ?: HslFilter().also { hslAdjuster = it }
        // Output goes to a fresh frame-sized texture, which the caller then owns and passes on.
        val temporaryTexture = fboAdapter.obtainTexture(width, height)
        fboAdapter.bindTarget(temporaryTexture)
        filter.applyParams(
            texture.getId(),
            adjustState.hslParam.valuesA,
            adjustState.hslParam.valuesB,
            adjustState.hslParam.valuesC
        )
        fboAdapter.unbind()
        return temporaryTexture
    }

    // Maps an intensity from [-1, 1] to [0, 1]
    fun normalize(intensity: Float): Float {
        // -1 gives 0, 0 gives 0.5 and 1 gives 1. For 0.4 the result is 1.4 / 2 = 0.7. There is no
        // clamping, so 2 would give 1.5.
        return (intensity + 1) / 2
    }

    fun apply(input: Texture,
              fboAdapter: RenderContext,
              effectState: AdjustState,
              width: Int, height: Int): Texture {
        // retain() pairs with the release() that the first running stage calls on its input, so
        // the caller's own reference to input stays valid. If no stage runs, this retained input
        // is what gets returned.
        var sourceTexture = input.retain()

        var targetTexture = sourceTexture
        val intensityVibrance = effectState.getIntensity("vibrance")
        // A zero intensity skips the stage entirely, so it costs no texture and no draw.
        if (intensityVibrance != 0f) {
            val filter = vibranceFilter ?: NoiseFilter().also { vibranceFilter = it }
            // init() runs only once, in whichever of the vibrance or clarity stages first creates
            // the shared kernel.
            val noiseFilter = matrixFilter ?: BlurKernel().also { filter ->
                filter.init()
                matrixFilter = filter
            }
            val value = normalize(intensityVibrance)
            noiseFilter.setScale(2f)
            noiseFilter.setSize(width, height)
            filter.setIntensity(value)
            val quadBuffer = GlUtil.quadVertexBuffer
            val textureBuffer = GlUtil.quadTextureBuffer
            // First pass: onDraw returns a texture id made from the current texture. The second
            // pass below samples both that result and the current texture into renderTarget.
            val blurTexture = noiseFilter.onDraw(targetTexture.id, quadBuffer, textureBuffer)
            val renderTarget = fboAdapter.obtainTexture(width, height)
            fboAdapter.bindTarget(renderTarget)
            filter.drawWithTextures(targetTexture.id, blurTexture, quadBuffer, textureBuffer)
            fboAdapter.unbind()
            // Released only after both passes have read it.
            targetTexture.release()
            targetTexture = renderTarget
        }

        val intensityBrightness = effectState.getIntensity("brightness")
        if (intensityBrightness != 0f) {
            val filter = brightnessFilter ?: HueFilter().also { brightnessFilter = it }
            // Receives the raw intensity rather than the normalized value.
            filter.setStrength(intensityBrightness)
            val renderedTexture = filter.processFrame(targetTexture, fboAdapter)
            targetTexture.release()
            targetTexture = renderedTexture
        }

        val intensityStructure = effectState.getIntensity("structure")
        if (intensityStructure != 0f) {
            val filter = structureFilter ?: StructureFilter().also { structureFilter = it }
            val value = normalize(intensityStructure)
            // StructureFilter gets the RenderContext through setPool and returns its own output
            // texture, so no target is bound here.
            filter.setPool(fboAdapter)
            filter.setIntensity(value)
            filter.setSize(width, height)
            val quadBuffer = GlUtil.quadVertexBuffer
            val textureBuffer = GlUtil.quadTextureBuffer
            val renderedTexture = filter.applyFilter(targetTexture, quadBuffer, textureBuffer)
            targetTexture.release()
            targetTexture = renderedTexture
        }

        val intensityFade = effectState.getIntensity("fade")
        if (intensityFade != 0f) {
            val filter = fadeFilter ?: ToneCurveEffect().also { fadeFilter = it }
            // The fade filter allocates its output through this context and returns it from apply.
            filter.frameBuffer = fboAdapter
            filter.setAmount(intensityFade)
            val renderedTexture = filter.apply(targetTexture)
            targetTexture.release()
            targetTexture = renderedTexture
        }

        val intensityGlow = effectState.getIntensity("glow")
        if (intensityGlow != 0f) {
            val filter = glowFilter ?: GlowFilter().also { glowFilter = it }
            // Kept in a local so the pre-glow texture can still be released after targetTexture is
            // reassigned to the filter's result.
            val preservedTexture = targetTexture
            targetTexture = filter.apply(
                preservedTexture,
                fboAdapter,
                width, height,
                intensityGlow
            )
            preservedTexture.release()
        }

        val intensityClarity = effectState.getIntensity("clarity")
        if (intensityClarity != 0f) {
            val filter = clarityFilter ?: ClarityFilter().also { clarityFilter = it }
            val blurFilter = matrixFilter ?: BlurKernel().also { kernel ->
                kernel.init()
                matrixFilter = kernel
            }
            // Scale 1 here versus 2 in the vibrance stage. It is reset every time because
            // matrixFilter is shared.
            blurFilter.setScale(1f)
            blurFilter.setSize(width, height)
            val blurTexture = blurFilter.onDraw(targetTexture.id, GlUtil.quadVertexBuffer, GlUtil.quadTextureBuffer)
            val renderTarget = fboAdapter.obtainTexture(width, height)
            fboAdapter.bindTarget(renderTarget)
            // Strength is the raw intensity. The current texture and the blurred texture id are
            // both drawn into renderTarget.
            filter.setStrength(intensityClarity)
            filter.process(targetTexture.id, blurTexture)
            fboAdapter.unbind()
            targetTexture.release()
            targetTexture = renderTarget
        }

        val intensityExposure = effectState.getIntensity("exposure")
        if (intensityExposure != 0f) {
            val filter = exposureFilter ?: ExposureFilter().also { exposureFilter = it }
            // For example, intensity -0.5 becomes (-0.5 + 1) / 2 = 0.25.
            val exposure = normalize(intensityExposure)
            filter.setExposure(exposure)
            val renderTarget = fboAdapter.obtainTexture(width, height)
            fboAdapter.bindTarget(renderTarget)
            filter.render(targetTexture.id)
            fboAdapter.unbind()
            targetTexture.release()
            targetTexture = renderTarget
        }

        val intensityContrast = effectState.getIntensity("contrast")
        if (intensityContrast != 0f) {
            val filter = contrastFilter ?: ContrastFilter().also { contrastFilter = it }
            val contrast = normalize(intensityContrast)
            filter.setContrast(contrast)
            val renderTarget = fboAdapter.obtainTexture(width, height)
            fboAdapter.bindTarget(renderTarget)
            filter.render(targetTexture.id)
            fboAdapter.unbind()
            targetTexture.release()
            targetTexture = renderTarget
        }

        val intensitySaturation = effectState.getIntensity("saturation")
        if (intensitySaturation != 0f) {
            val filter = saturationFilter ?: SaturationFilter().also { saturationFilter = it }
            val saturation = normalize(intensitySaturation)
            filter.setSaturation(saturation)
            val renderTarget = fboAdapter.obtainTexture(width, height)
            fboAdapter.bindTarget(renderTarget)
            filter.render(targetTexture.id)
            fboAdapter.unbind()
            targetTexture.release()
            targetTexture = renderTarget
        }

        val intensityTemp = effectState.getIntensity("temp")
        if (intensityTemp != 0f) {
            val temperature = normalize(intensityTemp)
            val filter = temperatureFilter ?: TemperatureFilter().also { temperatureFilter = it }
            // Slot 1 takes the normalized temperature, so intensity 0.2 arrives as 0.6.
            filter.setWhiteBalance(1, temperature)
            val renderTarget = fboAdapter.obtainTexture(width, height)
            fboAdapter.bindTarget(renderTarget)
            filter.render(targetTexture.id)
            fboAdapter.unbind()
            targetTexture.release()
            targetTexture = renderTarget
        }

        val intensityHighlights = effectState.getIntensity("highlights")
        if (intensityHighlights != 0f) {
            val highlights = normalize(intensityHighlights)
            val filter = highlightsFilter ?: ShadowHighlightFilter().also { highlightsFilter = it }
            // Mode 1 is pinned at 0.5, the value normalize produces for intensity 0, so this pass
            // changes only mode 0.
            filter.setMode(0, highlights)
            filter.setMode(1, 0.5f)
            val renderTarget = fboAdapter.obtainTexture(width, height)
            fboAdapter.bindTarget(renderTarget)
            filter.render(targetTexture.id)
            fboAdapter.unbind()
            targetTexture.release()
            targetTexture = renderTarget
        }

        val intensityShadows = effectState.getIntensity("shadows")
        if (intensityShadows != 0f) {
            // Same instance as the highlights stage. Both modes are rewritten here, so values left
            // by that stage do not carry over.
            val filter = highlightsFilter ?: ShadowHighlightFilter().also { highlightsFilter = it }
            val shadows = normalize(intensityShadows)
            filter.setMode(0, 0.5f)
            filter.setMode(1, shadows)
            val renderTarget = fboAdapter.obtainTexture(width, height)
            fboAdapter.bindTarget(renderTarget)
            filter.render(targetTexture.id)
            fboAdapter.unbind()
            targetTexture.release()
            targetTexture = renderTarget
        }

        val intensityAmbiance = effectState.getIntensity("ambiance")
        if (intensityAmbiance != 0f) {
            val filter = ambianceFilter ?: AmbianceFilter().also { ambianceFilter = it }
            val ambiance = normalize(intensityAmbiance)
            filter.setAmbiance(ambiance)
            val renderTarget = fboAdapter.obtainTexture(width, height)
            fboAdapter.bindTarget(renderTarget)
            filter.render(targetTexture.id)
            fboAdapter.unbind()
            targetTexture.release()
            targetTexture = renderTarget
        }

        val intensityGrain = effectState.getIntensity("grain")
        if (intensityGrain != 0f) {
            val filter = grainFilter ?: GrainFilter().also { grainFilter = it }
            // Grain takes the raw intensity, without normalize.
            filter.setGrain(intensityGrain)
            val renderTarget = fboAdapter.obtainTexture(width, height)
            fboAdapter.bindTarget(renderTarget)
            filter.render(targetTexture.id)
            fboAdapter.unbind()
            targetTexture.release()
            targetTexture = renderTarget
        }

        val intensitySharpen = effectState.getIntensity("sharpen")
        if (intensitySharpen != 0f) {
            // The SharpenFilter lives in the field named hslFilter. applyHsl uses the separate
            // hslAdjuster field.
            val filter = hslFilter ?: SharpenFilter().also { hslFilter = it }
            val value = normalize(intensitySharpen)
            filter.setSharpness(value)
            // The image size is set on every call, since the cached filter may have last run at
            // another width and height.
            filter.setImageSize(width, height)
            val renderTarget = fboAdapter.obtainTexture(width, height)
            fboAdapter.bindTarget(renderTarget)
            filter.render(targetTexture.id)
            fboAdapter.unbind()
            targetTexture.release()
            targetTexture = renderTarget
        }

        val intensityVignette = effectState.getIntensity("vignette")
        if (intensityVignette != 0f) {
            val filter = vignetteFilter ?: GrainFilter2().also { vignetteFilter = it }
            val vignette = normalize(intensityVignette)
            val renderTarget = fboAdapter.obtainTexture(width, height)
            fboAdapter.bindTarget(renderTarget)
            // The amount is set while the target is already bound, but still before render, which
            // is what reads it.
            filter.setVignetteAmount(vignette)
            filter.render(targetTexture.id)
            fboAdapter.unbind()
            targetTexture.release()
            targetTexture = renderTarget
        }

        // Runs when hslParam reports values. applyHsl returns a new texture and leaves releasing
        // the old one to this code.
        if (effectState.hslParam.hasValues()) {
            val renderedTexture = applyHsl(targetTexture, fboAdapter, effectState, width, height)
            targetTexture.release()
            targetTexture = renderedTexture
        }

        // The as ToneSubParams? cast yields null when the key is absent and throws if the map
        // holds a value of another type.
        val dispersionSubIntensities = effectState.subIntensities["dispersion"] as ToneSubParams?
        if (dispersionSubIntensities != null) {
            // Skipped when every value is zero. The motion stage below checks only that its entry
            // exists.
            if (dispersionSubIntensities.hasNonZero()) {
                val dispersionRadius = dispersionSubIntensities.getValue("dispersion_radius")
                val dispersionStrength = dispersionSubIntensities.getValue("dispersion_strength")
                val filter = dispersionFilter ?: TwoPassFilter().also { dispersionFilter = it }
                val renderedTexture = filter.applyTwoPass(targetTexture, dispersionRadius, dispersionStrength, width, height, fboAdapter)
                targetTexture.release()
                targetTexture = renderedTexture
            }
        }

        val intensityBlur = effectState.getIntensity("blur")
        if (intensityBlur != 0f) {
            // initialize() runs once, when the Gaussian filter is first created.
            val filter = blurFilter ?: GaussianBlurFilter().also { gaussian ->
                gaussian.initialize()
                blurFilter = gaussian
            }
            // Sigma grows linearly with intensity: 0.4 gives 0.4 * 5.5 = 2.2 and 1 gives 5.5.
            filter.setSigma(intensityBlur * 5.5f)
            val renderedTexture = filter.blur(targetTexture.id, width, height, fboAdapter)
            targetTexture.release()
            targetTexture = renderedTexture
        }

        val motionSubIntensities = effectState.subIntensities["motion"] as ToneSubParams?
        if (motionSubIntensities != null) {
            // Angle, distance and enhance values are passed as stored, without normalize.
            val filter = motionBlurFilter ?: MotionBlurFilter().also { motionBlurFilter = it }
            filter.setAngle(motionSubIntensities.getValue("motion_angle"))
            filter.setDistance(motionSubIntensities.getValue("motion_distance"))
            filter.setStrength(motionSubIntensities.getValue("motion_enhance"))
            val renderTarget = fboAdapter.obtainTexture(width, height)
            fboAdapter.bindTarget(renderTarget)
            filter.applyTo(targetTexture)
            fboAdapter.unbind()
            targetTexture.release()
            targetTexture = renderTarget
        }

        val intensityWhites = effectState.getIntensity("whites")
        if (intensityWhites != 0f) {
            // The whites and blacks stages pass the raw intensity and draw into the bound
            // renderTarget.
            val filter = whitesFilter ?: HalationFilter().also { whitesFilter = it }
            val renderTarget = fboAdapter.obtainTexture(width, height)
            fboAdapter.bindTarget(renderTarget)
            filter.apply(targetTexture, intensityWhites)
            fboAdapter.unbind()
            targetTexture.release()
            targetTexture = renderTarget
        }

        val intensityBlacks = effectState.getIntensity("blacks")
        if (intensityBlacks != 0f) {
            val filter = blacksFilter ?: BlacksFilter().also { blacksFilter = it }
            val renderTarget = fboAdapter.obtainTexture(width, height)
            fboAdapter.bindTarget(renderTarget)
            filter.draw(targetTexture, intensityBlacks)
            fboAdapter.unbind()
            targetTexture.release()
            targetTexture = renderTarget
        }

        val intensitySkin = effectState.getIntensity("skin")
        if (intensitySkin != 0f) {
            // The whiten mode is set only when the filter is created; later calls reuse the cached
            // filter with that mode.
            val filter = skinFilter ?: SkinMeltaRa(FrameRect(width, height)).also { filter ->
                filter.setMode(SkinMeltaRa.Mode.MODE_WHITEN)
                skinFilter = filter
            }
            val skinStrength = normalize(intensitySkin)
            // The context is refreshed on each call because the cached filter may have been built
            // with an earlier width and height.
            filter.setContext(FrameRect(width, height))
            filter.setStrength(skinStrength)
            filter.setRenderer(fboAdapter)
            val skinProcessedTexture = filter.process(targetTexture, width, height)
            targetTexture.release()
            targetTexture = skinProcessedTexture
        }
        // The caller owns this texture. It is either the retained input or the last running
        // stage's output.
        return targetTexture
    }

}
