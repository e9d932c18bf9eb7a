/*
 * Runs an input texture through FirstPassFilter into an intermediate target, then through
 * SecondPassFilter into a final target of the same size. Both stages are created on first access.
 * They receive the same level and factor, set before either stage draws. The intermediate target
 * is released and the final one is returned to the caller.
 */
package app.curve

import app.gl4.RenderContext
import app.gl4.Texture
import app.pass.FirstPassFilter
import app.pass.SecondPassFilter
import app.util6.GeometryUtils
import com.welnolix.perfectme.ktutil.lazyNone

class TwoPassFilter {
    private var firstStage: FirstPassFilter? = null
    private val firstStageLazy = lazyNone<FirstPassFilter> { this.createFirstStage() }
    private var secondStage: SecondPassFilter? = null
    private val secondStageLazy = lazyNone<SecondPassFilter> { this.createSecondStage() }
    private fun createFirstStage(): FirstPassFilter {
        val stage: FirstPassFilter = FirstPassFilter()
        this.firstStage = stage
        return stage
    }

    private fun createSecondStage(): SecondPassFilter {
        val stage: SecondPassFilter = SecondPassFilter()
        this.secondStage = stage
        return stage
    }

    private fun getFirstStage(): FirstPassFilter {
        return this.firstStageLazy.value
    }

    private fun getSecondStage(): SecondPassFilter {
        return this.secondStageLazy.value
    }

    fun applyTwoPass(input: Texture, renderWidth: Float, renderReverse: Float, outputWidth: Int, outputHeight: Int, fboAdapter: RenderContext): Texture {
        // renderWidth is remapped from 0..1 onto 0.12..1. For example, 0 gives 0.12 and 0.5 gives
        // 0.12 + 0.88 * 0.5 = 0.56.
        val lerpedWidth = GeometryUtils.lerp(0.12f, 1.0f, renderWidth)
        secondStageOf(this).setLevel(lerpedWidth)
        secondStageOf(this).setFactor(renderReverse)
        firstStageOf(this).setLevel(lerpedWidth)
        firstStageOf(this).setFactor(renderReverse)
        val intermediateTexture: Texture = fboAdapter.obtainCompact(outputWidth, outputHeight)!!
        fboAdapter.bindTarget(intermediateTexture)
        firstStageOf(this).draw(input)
        fboAdapter.unbind()
        val outputTexture: Texture = fboAdapter.obtainCompact(outputWidth, outputHeight)!!
        fboAdapter.bindTarget(outputTexture)
        secondStageOf(this).draw(intermediateTexture)
        fboAdapter.unbind()
        // Released only after the second stage has drawn from it. The caller owns outputTexture.
        intermediateTexture.release()
        return outputTexture
    }

    companion object {
        private fun firstStageOf(instance: TwoPassFilter): FirstPassFilter {
            return instance.getFirstStage()
        }

        private fun secondStageOf(instance: TwoPassFilter): SecondPassFilter {
            return instance.getSecondStage()
        }
    }
}
