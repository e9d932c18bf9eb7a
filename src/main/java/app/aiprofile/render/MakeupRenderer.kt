/*
 * Draws makeup for each detected face in turn. MakeupRenderer2 is set up with the face and the
 * state's model, and its filters run as a chain, skipping overlay-blend ones. The chained result
 * is then blended over that face's starting texture through the warper's overlay, inside the face
 * rectangle. Faces accumulate, so the second face is drawn on top of the first.
 */
package app.aiprofile.render

import app.gl4.RenderContext
import app.gl4.Texture
import app.makeup.BaseFilter
import app.makeup.OverlayBlendFilter
import app.makeup2.MakeupRenderer2
import app.mask.BlendFilter
import com.welnolix.perfectme.ai.aiprofile.renderstate.MakeupState
import com.welnolix.perfectme.bean.FaceInfoBean
import org.opencv.android.OpenCVLoader

class MakeupRenderer {
    private val makeupAdapter = MakeupRenderer2()
    private val blendFilter = BlendFilter()

    fun apply(
        state: MakeupState,
        faceInfos: List<FaceInfoBean>?,
        input: Texture,
        fboAdapter: RenderContext
    ): Texture {
        var result = input.retain()
        if (faceInfos == null) return result
        val initDebug = OpenCVLoader.initDebug()
        // If OpenCV fails to load, the retained input is returned without drawing.
        if (!initDebug) return result

        for (faceInfo in faceInfos) {
            val model = state.makeupModel
            makeupAdapter.setTextureSource(fboAdapter)
            makeupAdapter.applyFaceInfo(faceInfo)
            makeupAdapter.applyMakeupModel(model)
            // A face the adapter is not ready for is skipped, and result stays as it was.
            if (!makeupAdapter.isReady()) continue

            val effects = makeupAdapter.getAllEffects() as List<BaseFilter>

            // The extra reference keeps this face's starting texture alive after the first chain
            // step releases result.
            val faceInput = result.retain()
            fboAdapter.setParams(Texture.TextureParams.NEAREST)
            for (effect in effects) {
                if (effect is OverlayBlendFilter) continue
                val next = effect.apply(result, fboAdapter)
                result.release()
                result = next
            }

            val faceWarper = makeupAdapter.getFaceWarper()

            // Blending runs only when some effect produced a new texture; it mixes this face's
            // input with the result through the warper's overlay and strength.
            if (result !== faceInput && faceWarper != null) {
                val overlay = faceWarper.getResult()
                val output = fboAdapter.obtainCompact(result.width, result.height)
                fboAdapter.bindTarget(output)
                blendFilter.drawMasked(faceInput.id, result.id, overlay.id, 1f, faceWarper.getFaceRect(), true)
                fboAdapter.unbind()
                result.release()
                overlay.release()
                result = output
            }
            faceInput.release()
        }

        return result
    }
}
