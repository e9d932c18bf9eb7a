/*
 * Applies face reshaping and head shrinking to each face in the list in turn, carrying the result
 * of one face into the next. For each face, the reshape filter runs with that face's landmarks,
 * and its output is blended over the current texture. When the shrink-head value differs from 0.5,
 * a landmark mesh then redraws the blended texture. Each intermediate texture is released once the
 * next one exists, so one texture reaches the caller.
 */
package app.aiprofile.render

import app.blur.FaceDetector2
import app.face3.ReshapeFilter
import app.gl4.RenderContext
import app.gl4.Texture
import app.gl6.GlUtil
import app.glow.BlendPass
import app.filter5.FaceOverlay
import app.reshape.shape.MeshBuilder
import app.reshape4.ReshapeType
import app.util6.GeometryUtils
import com.welnolix.perfectme.ai.aiprofile.renderstate.RetouchState
import com.welnolix.perfectme.bean.FaceInfoBean
import com.welnolix.perfectme.bean.NPArray

/**
 * 美型渲染器
 * 处理 RetouchState
 */
class RetouchProcessor {
    
    /**
     * These three helpers are created once per processor and reused for every face and every call.
     */
    private val faceReshaper = ReshapeFilter(true)
    private val faceScaler = BlendPass()
    private val meshRenderer = FaceOverlay()
    
    /**
     * 渲染美型
     */
    fun apply(
        state: RetouchState,
        faceInfos: List<FaceInfoBean>?,
        input: Texture,
        fboAdapter: RenderContext
    ): Texture {
        // With a null face list the result is input.retain(); an empty list gives the same result,
        // because the loop body never runs.
        val faceInfoList = faceInfos ?: return input.retain()
        
        val screenW = input.width
        val screenH = input.height
        // This extra reference lets the first loop pass release currentInput without dropping the
        // caller's input.
        var currentInput = input.retain()
        
        for (faceInfo in faceInfoList) {
            // 1. update脸型
            faceReshaper.setWarpType(state.intensities!![ReshapeType.RESHAPE_TYPE_SHAPE.ordinal].toInt())
            val landmarks = FaceDetector2.normalizeBeanLandmarks(faceInfo)
            // Landmarks are normalized, built into an array with the detection width and height,
            // and converted by toGL before being used as mesh points.
            faceReshaper.setMeshPoints(NPArray.build(landmarks, faceInfo.detectW, faceInfo.detectH).toGL().array)
            
            val reshaped = faceReshaper.process(input, state.intensities, state.intensities, fboAdapter)
            
            // 将变形结果与当前纹理混合到新纹理
            val tmpCopy = fboAdapter.obtainCompact(currentInput.width, currentInput.height)
            fboAdapter.bindTarget(tmpCopy)
            // Blends the current texture with the reshaped one into tmpCopy, using the Y-flip
            // matrix.
            faceScaler.blend(currentInput.id, reshaped.id, GlUtil.flipYMatrix, null)
            fboAdapter.unbind()
            reshaped.release()
            // Released only after the blend, because the blend reads from it.
            currentInput.release()
            
            // 2. update大头（缩小头）
            val shrinkSize = state.intensities!![ReshapeType.RESHAPE_TYPE_SHRINK_HEAD.ordinal]
            // 0.5 is the neutral value, and the mesh strength is (value - 0.5) * 2, so 0.75 gives
            // 0.5 and 0.25 gives -0.5.
            if (!GeometryUtils.nearlyEqual(shrinkSize, 0.5f)) {
                val meshData = MeshBuilder.createMesh(
                    landmarks, screenW.toFloat(), screenH.toFloat(),
                    (shrinkSize - 0.5f) * 2.0f, 0f
                )
                // A null mesh leaves the blended texture as the current one.
                if (meshData != null) {
                    currentInput = fboAdapter.obtainCompact(screenW, screenH)
                    fboAdapter.bindTarget(currentInput)
                    meshRenderer.setTexCoords(meshData.texCoords)
                    meshRenderer.setVertices(meshData.vertices)
                    meshRenderer.setIndices(meshData.indices)
                    meshRenderer.draw(tmpCopy.id, screenW, screenH)
                    fboAdapter.unbind()
                    // tmpCopy is released only after the mesh draw has read from it.
                    tmpCopy.release()
                } else {
                    currentInput = tmpCopy
                }
            } else {
                currentInput = tmpCopy
            }
        }
        
        // Holds the result of the last face, carrying one reference that the caller owns.
        return currentInput
    }
    
}
