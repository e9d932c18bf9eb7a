/*
 * Warps the forehead region of a face texture through a triangle mesh. initialize runs once per
 * face: it turns landmarks into pixel points, reads the texture pixels to get filtered line
 * features, builds a mesh over the points and derives a radius, then sets ready. applyWarp deforms
 * that mesh with the three weights and renders the input through the deformed triangles with
 * BlendDrawer into a new target. clearState must run before initialize can rebuild.
 */
package app.mesh

import android.opengl.GLES20
import app.beauty4.FaceCurves
import app.gl4.RenderContext
import app.gl4.Texture
import app.glread.GlUtils
import app.util6.LandmarkGeometry
import com.welnolix.perfectme.manager.DeviceLevelManager
import com.prilaren.jni.dcc.DCC
import com.prilaren.jni.dcc.F2_2
import com.prilaren.jni.dcc.Mesh
import com.prilaren.jni.dcc.Vec6
import org.opencv.core.CvType
import org.opencv.core.Mat

/**
 * 额头形变滤镜.
 */
class ForeheadWarpFilter {
    /**
     * True only after initialize has built both the mesh and the line segments; while false,
     * applyWarp returns a retained copy of its input.
     */
    var ready: Boolean = false
        private set

    private var initialized = false
    private var mesh: Mesh? = null
    private var lines: ArrayList<Vec6>? = null
    private var blender: BlendDrawer? = null
    private var scale: Double = 0.0
    private var radius: Double = 0.0
    private var maxRadius: Double = 0.0
    private var weightA: Double = 0.0
    private var weightB: Double = 0.0
    private var weightC: Double = 0.0

    private fun retainCopy(input: Texture, context: RenderContext, triangles: Int, vertices: FloatArray): Texture {
        return input.retain()
    }

    /**
     * Point limit passed to the deform step, checked from the highest level down: level three
     * gives 200, level two 150, anything else 50.
     */
    private fun devicePointLimit(): Int {
        return when {
            DeviceLevelManager.isLevelThree() -> 200
            DeviceLevelManager.isLevelTwo() -> 150
            else -> 50
        }
    }

    fun initialize(
        landmarks: FloatArray?,
        inputTex: Texture,
        fboAdapter: RenderContext
    ) {
        if (initialized) {
            return
        }

        // Set before any early return, so a failed or empty setup is not retried until clearState
        // resets it.
        initialized = true
        ready = false
        if (landmarks == null || landmarks.isEmpty()) {
            return
        }

        val pointCoords = landmarks.clone()
        LandmarkGeometry.toPixelCoordsUnit(pointCoords)

        val width = inputTex.width
        val height = inputTex.height
        val pointList = ArrayList<F2_2>()

        // Takes every other landmark from 0 to 32, which is 17 points, and scales their
        // coordinates by the texture width and height.
        for (index in 0..32 step 2) {
            pointList.add(F2_2(pointCoords[index * 2] * width, pointCoords[index * 2 + 1] * height))
        }

        val curvePoints = FaceCurves.makeForeheadPoints13Landmarks(pointCoords, width, height)
        // Starts at 1, so the first forehead curve point is skipped; curve values are added as
        // given, without scaling.
        var index = 1
        val curveLimit = curvePoints.size / 2
        while (index < curveLimit) {
            pointList.add(F2_2(curvePoints[index * 2], curvePoints[index * 2 + 1]))
            index++
        }

        if (!DCC.detectIsAvailable(width, height, pointList)) {
            ready = false
            return
        }

        val buffer = GlUtils.readFloatBuffer(inputTex.id, 0, 0, width, height)
        val srcMat = Mat(height, width, CvType.CV_8UC4, buffer)
        val lineArray = DCC.detectLines(srcMat.nativeObjAddr)
        val filteredLines = DCC.filterLines(lineArray, pointList)
        srcMat.release()

        val meshResult = Mesh()
        val success = DCC.buildMesh(width, height, pointList, meshResult)
        if (!success) {
            ready = false
            return
        }

        lines = DCC.segmentLines(filteredLines, meshResult)
        mesh = meshResult
        scale = LandmarkGeometry.angleRadians(landmarks, 1, 1)

        // Bounds of the points in units of width and height; min starts at the pixel size and max
        // at zero, so points inside the texture replace them.
        var minX = width.toFloat()
        var minY = height.toFloat()
        var maxX = 0f
        var maxY = 0f

        for (i in 0 until pointList.size) {
            val x = pointList[i].x / width
            val y = pointList[i].y / height
            if (x < minX) {
                minX = x
            }
            if (x > maxX) {
                maxX = x
            }
            if (y < minY) {
                minY = y
            }
            if (y > maxY) {
                maxY = y
            }
        }

        // Largest of 5% of the horizontal span, 5% of the vertical span and 0.018; spans of 0.4
        // and 0.3 give 0.02 and 0.015, so the radius is 0.02.
        radius = ((maxX - minX) * 0.05).coerceAtLeast((maxY - minY) * 0.05).coerceAtLeast(0.018)
        maxRadius = radius
        ready = true
    }

    fun applyWarp(
        inputTex: Texture,
        fboAdapter: RenderContext
    ): Texture {
        // When not ready, the input is returned retained, so the caller releases the result the
        // same way in both paths.
        if (!ready || mesh == null || lines == null) {
            return inputTex.retain()
        }

        val width = inputTex.width
        val height = inputTex.height
        val sourceMesh = mesh!!
        val lineList = lines!!
        val meshOut = Mesh()

        DCC.deform(
            sourceMesh,
            lineList,
            width,
            height,
            weightA,
            weightB,
            weightC,
            meshOut,
            devicePointLimit(),
            scale,
            radius,
            maxRadius
        )

        val usedVertices = sourceMesh.numberoftriangles * 3
        val totalVertices = sourceMesh.numberoftriangles * 6
        val destCoords = FloatArray(totalVertices)
        val srcCoords = FloatArray(totalVertices)

        for (i in 0 until sourceMesh.numberoftriangles) {
            val dstA = sourceMesh.trianglelist[i * 3]
            val dstB = sourceMesh.trianglelist[i * 3 + 1]
            val dstC = sourceMesh.trianglelist[i * 3 + 2]
            val srcA = meshOut.trianglelist[i * 3]
            val srcB = meshOut.trianglelist[i * 3 + 1]
            val srcC = meshOut.trianglelist[i * 3 + 2]
            val base = i * 6

            // Corners of the undeformed mesh, normalized to 0..1, which become the texture
            // coordinates.
            destCoords[base] = sourceMesh.pointlist[dstA * 2].toFloat() / width
            destCoords[base + 1] = sourceMesh.pointlist[dstA * 2 + 1].toFloat() / height
            destCoords[base + 2] = sourceMesh.pointlist[dstB * 2].toFloat() / width
            destCoords[base + 3] = sourceMesh.pointlist[dstB * 2 + 1].toFloat() / height
            destCoords[base + 4] = sourceMesh.pointlist[dstC * 2].toFloat() / width
            destCoords[base + 5] = sourceMesh.pointlist[dstC * 2 + 1].toFloat() / height

            // Corners of the deformed mesh in clip space via x*2/width-1, so x=0 maps to -1 and
            // x=width maps to 1; these become the vertex positions.
            srcCoords[base] = meshOut.pointlist[srcA * 2].toFloat() * 2f / width - 1f
            srcCoords[base + 1] = meshOut.pointlist[srcA * 2 + 1].toFloat() * 2f / height - 1f
            srcCoords[base + 2] = meshOut.pointlist[srcB * 2].toFloat() * 2f / width - 1f
            srcCoords[base + 3] = meshOut.pointlist[srcB * 2 + 1].toFloat() * 2f / height - 1f
            srcCoords[base + 4] = meshOut.pointlist[srcC * 2].toFloat() * 2f / width - 1f
            srcCoords[base + 5] = meshOut.pointlist[srcC * 2 + 1].toFloat() * 2f / height - 1f
        }

        val sourceTexture = retainCopy(inputTex, fboAdapter, usedVertices, destCoords)
        val blendDrawer = blender ?: BlendDrawer().also { blender = it }
        // The output target is returned to the caller, who owns it; the retained source is
        // released once it has been drawn.
        val output = fboAdapter.obtainCompact(width, height)!!
        fboAdapter.bindTarget(output)
        blendDrawer.draw(sourceTexture, srcCoords, destCoords, sourceMesh.numberoftriangles)
        fboAdapter.unbind()
        sourceTexture.release()
        GLES20.glFlush()
        return output
    }

    fun release() {
        clearState()
        blender?.release()
        blender = null
    }

    /**
     * 取消初始化.
     */
    fun clearState() {
        initialized = false
        ready = false
        mesh = null
        lines = null
    }

    /**
     * Weights start at 0.0 and are read on each applyWarp, so a change applies to the next warp
     * without reinitializing.
     */
    fun setWeightA(value: Double) {
        weightA = value
    }

    fun setWeightB(value: Double) {
        weightB = value
    }

    fun setWeightC(value: Double) {
        weightC = value
    }

    companion object
}
