/*
 * Produces a score in [0, 1] from a GPU texture and its face landmarks, with evaluate driving the
 * whole flow. evaluate checks the landmark gap ratios, runs mask detection to fill the face info's
 * mask data, and builds a segmentation crop of the mask bounds through renderMaskCrop. It combines
 * the detector mask with that crop in blendWithMask and reads both back as row-major 0–255 arrays
 * on a grid whose longer side is 300. Landmark polygons are rasterized into a region-index image,
 * and region statistics plus 7×7 samples around chosen landmarks become four sub-scores. The two
 * largest sub-scores give the result. Every helper issues GL calls, so all of this must run on a
 * thread with a current GL context.
 */
package face.mask

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Path
import android.graphics.PointF
import android.graphics.RectF
import android.opengl.GLES20
import android.opengl.GLES30
import android.util.SizeF

import app.beauty4.FaceCurves
import app.face.FaceMaskDetector
import app.gl.ShowFilter2
import app.gl4.GlFilter
import app.gl4.RenderContext
import app.gl4.Texture
import app.gl6.GlUtil
import beauty.BeautyProcessor

import com.welnolix.perfectme.bean.FaceInfoBean
import com.welnolix.perfectme.bean.MaskInfoBean
import com.welnolix.perfectme.bean.NPArray
import com.welnolix.perfectme.util.BitmapUtil
import com.prilaren.jni.util.JniUtil

import java.nio.ByteBuffer
import java.util.Collections

import kotlin.math.max
import kotlin.math.pow
import kotlin.math.roundToInt

/**
 * Holds only companion functions and keeps no state between calls, so evaluate is called directly
 * on the companion.
 */
abstract class FaceMaskScorer {
    companion object {
        /**
         * Returns null for a bitmap that BitmapUtil rejects, otherwise whatever the native
         * feathering returns for this radius and delta.
         */
        private fun featherBitmap(bitmap: Bitmap, radius: Int, delta: Float): Bitmap? {
            return if (!BitmapUtil.isValid(bitmap)) {
                null
            } else JniUtil.featherBitmap(bitmap, radius, delta)
        }

        /**
         * Joins the points chosen by idxSeq, in that order, into a closed polygon; idxSeq must
         * hold at least one index and each index must be valid for points.
         */
        private fun buildPath(points: List<PointF>, idxSeq: IntArray): Path {
            val path = Path()
            val p0 = points[idxSeq[0]]
            path.moveTo(p0.x, p0.y)
            val num = idxSeq.size
            for (j in 1 until num) {
                val p = points[idxSeq[j]]
                path.lineTo(p.x, p.y)
            }
            path.close()
            return path
        }

        /**
         * @param outSize 输出大小（像素单位）
         */
        private fun renderMaskCrop(src: Texture, faceRect: RectF, outSize: SizeF, renderContext: RenderContext): Texture {
            // expandRect scales width and height by 1.4 about the center, so a face rect spanning
            // 0.3 to 0.7 becomes 0.22 to 0.78 (20% per side); the result is not clamped to [0, 1].
            val renderRect: RectF = expandRect(faceRect, 0.4f) // 向外扩展 40%
            // srcRect expresses faceRect in renderRect's own 0–1 space: with the numbers above,
            // the width is 0.4 / 0.56 ≈ 0.714 and the offset is (0.3 − 0.22) / 0.56 ≈ 0.143, which
            // the second pass uses to cut the face area back out.
            val srcRect = RectF(0f, 0f, faceRect.width() / renderRect.width(), faceRect.height() / renderRect.height())
            srcRect.offset((faceRect.left - renderRect.left) / renderRect.width(), (faceRect.top - renderRect.top) / renderRect.height())

            // maskSegTex
            run {
                // The first-pass target matches renderRect at source resolution, e.g. a
                // 1000-pixel-wide source with a renderRect width of 0.56 gives 560 pixels.
                val maskSegSize = SizeF(src.width * renderRect.width(), src.height * renderRect.height())
                val renderer = GlFilter("7c229d33b747bb29e0e600a65ec881bd", "599b553c7ae47a69a7482dce72abbbe0")

                val tempTarget = renderContext.obtainCompact(maskSegSize.width.toInt(), maskSegSize.height.toInt())
                GlUtil.checkGlError(" ========== ")
                renderContext.bindTarget(tempTarget)
                renderer.clearFrame()

                renderer.program.use()
                val scope = renderer.scope
                scope.textures.bindTexture(0, src)
                scope.uniforms.setFloatArray("topLeft", 2, floatArrayOf(renderRect.left, renderRect.top))
                scope.uniforms.setFloatArray("bottomRight", 2, floatArrayOf(renderRect.right, renderRect.bottom))

                renderer.program.setAttribPointer("position", 2, GLES20.GL_FLOAT, renderer.vertexBuffer)
                renderer.program.setAttribPointer("inputTextureCoordinate", 2, GLES20.GL_FLOAT, renderer.textureBuffer)
                GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, 4)
                renderContext.unbind()
                // glFinish makes sure the draw has completed before the target is read back into a
                // bitmap.
                GLES20.glFinish()

                val tempBmp = tempTarget!!.readPixels(false)
                tempTarget.release()

                // Segmentation runs on the CPU bitmap of the expanded crop, and each bitmap is
                // recycled as soon as its texture or result exists.
                val maskBmp: Bitmap? = BeautyProcessor.processHair(tempBmp)
                BitmapUtil.recycle(tempBmp)

                val maskSegTex = Texture(maskBmp)
                BitmapUtil.recycle(maskBmp)

                // Second pass: the segmentation texture is sampled over srcRect only and written
                // at outSize, so its pixels line up one-to-one with the arrays evaluate builds at
                // the same size.
                val outTarget = renderContext.obtainCompact(outSize.width.toInt(), outSize.height.toInt())
                GlUtil.checkGlError(" ========== ")
                renderContext.bindTarget(outTarget)
                renderer.clearFrame()

                renderer.program.use()
                val scope1 = renderer.scope
                scope1.textures.bindTexture(0, maskSegTex)
                scope1.uniforms.setFloatArray("topLeft", 2, floatArrayOf(srcRect.left, srcRect.top))
                scope1.uniforms.setFloatArray("bottomRight", 2, floatArrayOf(srcRect.right, srcRect.bottom))

                renderer.program.setAttribPointer("position", 2, GLES20.GL_FLOAT, renderer.vertexBuffer)
                renderer.program.setAttribPointer("inputTextureCoordinate", 2, GLES20.GL_FLOAT, renderer.textureBuffer)
                GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, 4)
                renderContext.unbind()

                // The filter and the intermediate segmentation texture are freed before readback;
                // only outTarget is still read after this point.
                renderer.release()
                maskSegTex.release()

                GLES20.glFinish()
                val outBmp = outTarget!!.readPixels(false)!!

                // Softens the segmentation edges with radius 3 before the result is uploaded
                // again; the returned Texture belongs to the caller.
                val segNoFeathering = featherBitmap(outBmp, 3, 1.0f)
                BitmapUtil.recycle(outBmp)

                return Texture(segNoFeathering).also { BitmapUtil.recycle(segNoFeathering) }
            }
        }

        /**
         * Grows rect about its center by the fraction value on each axis; a value of 0 gives an
         * equal rect.
         */
        private fun expandRect(rect: RectF, value: Float): RectF {
            val X = rect.centerX()
            val Y = rect.centerY()

            val halfW = rect.width() / 2f * (1 + value)
            val halfH = rect.height() / 2f * (1 + value)

            return RectF(
                X - halfW,
                Y - halfH,
                X + halfW,
                Y + halfH
            )
        }

        /**
         * Returns null when the mask data carries no bytes, and evaluate then returns 1.
         */
        private fun createMaskTexture(maskInfoBean: MaskInfoBean): Texture? {
            val imageInfo = maskInfoBean.imageInfo
            if (imageInfo?.imageBytes == null) {
                return null
            }

            // 创建纹理
            val bytes = imageInfo.imageBytes!!

            // Uploads one unsigned byte per pixel into the red channel, so the bytes are read as
            // width × height single-byte samples.
            return Texture(
                GLES20.GL_TEXTURE_2D, 0,
                GLES30.GL_R8, imageInfo.width, imageInfo.height,
                0, GLES30.GL_RED, GLES30.GL_UNSIGNED_BYTE,
                ByteBuffer.wrap(bytes)
            )
        }

        /**
         * The first pass copies mask into an RGBA target of the given size through ShowFilter2.
         * With inverse set, a second pass combines that copy with other in a shader given inverse
         * = 1, then frees the copy. Either way the caller owns the returned texture and must
         * release it.
         */
        private fun blendWithMask(mask: Texture, size: SizeF, inverse: Boolean, other: Texture, renderContext: RenderContext): Texture {
            val showFilter = ShowFilter2()

            val result1 = renderContext.obtainCompact(size.width.toInt(), size.height.toInt())
            renderContext.bindTarget(result1)
            showFilter.draw(mask.id, null, null)
            renderContext.unbind()

            showFilter.release()

            return if (inverse) {
                val blendFilter = GlFilter("7c229d33b747bb29e0e600a65ec881bd", "f0521da736de6d334186b972b9918beb")

                val result2 = renderContext.obtainCompact(size.width.toInt(), size.height.toInt())
                GlUtil.checkGlError(" ========== ")
                renderContext.bindTarget(result2)
                blendFilter.clearFrame()

                blendFilter.program.use()
                val scope = blendFilter.scope
                val binder = scope.textures
                binder.bindTexture(0, result1!!)
                scope.textures.bindTexture(1, other)
                scope.uniforms.setFloat("inverse", 1.0f)

                blendFilter.program.setAttribPointer("position", 2, GLES20.GL_FLOAT, blendFilter.vertexBuffer)
                blendFilter.program.setAttribPointer("inputTextureCoordinate", 2, GLES20.GL_FLOAT, blendFilter.textureBuffer)
                GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, 4)
                renderContext.unbind()

                blendFilter.release()
                result1.release()

                result2!!
            } else {
                result1!!
            }
        }

        /**
         * Reads the texture back as RGBA bytes and keeps the first byte of each pixel; masking
         * with 0xFF turns the signed byte into 0–255. The array is row-major with width × height
         * entries, matching the indexing in evaluate and regionDarkness.
         */
        private fun readAlphaArray(texture: Texture): IntArray {
            val array = IntArray(texture.width * texture.height)
            val buffer = GlUtil.readTextureBuffer(texture.id, 0, 0, texture.width, texture.height).array()

            for (y in 0 until texture.height) {
                for (x in 0 until texture.width) {
                    array[y * texture.width + x] = buffer[y * texture.width * 4 + x * 4].toInt() and 0xFF
                }
            }
            return array
        }

        /**
         * @return
         * 取值 [0, 1]；关键点检查不通过或没有 mask 数据时返回 1
         */
        fun evaluate(glTex: Texture, faceInfo: FaceInfoBean, fboAdapter: RenderContext): Float {
            // The landmarks are an interleaved x,y array and are treated as normalized, since they
            // are later mapped against rectF's 0–1 bounds.
            val landmark: FloatArray = NPArray.build(faceInfo.landmark, faceInfo.detectW, faceInfo.detectH).array
            // If either gap-ratio check fails, the frame is not scored at all.
            if (!checkGapRatioA(landmark) || !checkGapRatioB(landmark)) {
                return 1f // 不做判断，直接返回 1
            }

            val texWidth = glTex.width
            val texHeight = glTex.height

            // 对原图做 mask 检测
            val detector = FaceMaskDetector()
            val bitmap = glTex.readPixels(false)!!
            // detect fills faceInfo.maskInfoBean, which is read below; the bitmap is needed only
            // for this call.
            detector.detect(bitmap, faceInfo)
            detector.release()
            bitmap.recycle()

            val maskInfoBean: MaskInfoBean = faceInfo.maskInfoBean

            // The arc is built in texture pixel coordinates, unlike the landmarks, so its points
            // are divided by the texture size before mapping.
            val arcVerticalLine: FloatArray = FaceCurves.buildArcFromLandmarks(landmark, glTex.width, glTex.height, 5)

            // mask 在原图中的归一化区域
            val rectF: RectF = maskInfoBean.imageInfo.bounds

            val faceSize = SizeF(texWidth * rectF.width(), texHeight * rectF.height())

            // This factor brings the longer side of the mask bounds to 300 pixels: bounds of 600 ×
            // 400 pixels give 0.5 and a 300 × 200 grid, while 150 × 100 is enlarged to 300 × 200.
            val maskWidth = 300 / max(faceSize.width, faceSize.height)

            val maskSize = SizeF(
                (maskWidth * faceSize.width).roundToInt().toFloat(),
                (maskWidth * faceSize.height).roundToInt().toFloat()
            )

            // Every per-pixel array below is indexed 0 until maskPixelTotal, so all of them must
            // be built at maskSize.
            val maskPixelTotal = (maskSize.width * maskSize.height).toInt()
            val segTexture = renderMaskCrop(glTex, rectF, maskSize, fboAdapter)

            val maskTexture = createMaskTexture(maskInfoBean) ?: return 1f
            // The blend of the detector mask with the segmentation; both it and segTexture are
            // read back before they are released.
            val texture: Texture = blendWithMask(maskTexture, maskSize, true, segTexture, fboAdapter)
            maskTexture.release()

            GLES20.glFinish()

            // texture（maskTex） 虽是黑白图，但实际存储的是RGBA，读取到的alphaArray存的是 r 通道
            val maskAlphaArray = readAlphaArray(texture)
            val hairAlphaArray = readAlphaArray(segTexture)

            // 每个像素取 mask 值与 (255 - 分割值) 中的较大者
            for (i in 0 until maskPixelTotal) {
                // Example: a mask value of 40 and a segmentation value of 200 give max(40, 55) =
                // 55.
                hairAlphaArray[i] = maskAlphaArray[i].coerceAtLeast(255 - hairAlphaArray[i])
            }

            segTexture.release()
            texture.release()

            // 关键点映射到 mask 区域的像素坐标
            val outlinePoints: Array<PointF> = Array(106) {
                // Example: a landmark x of 0.5 with bounds left 0.3 and width 0.4 maps to (0.5 −
                // 0.3) / 0.4 × 300 = 150 on a 300-wide grid; at least 106 landmarks must be
                // present.
                index ->
                PointF(
                    (getLandmarkX(landmark, index) - rectF.left) / rectF.width() * maskSize.width,
                    (getLandmarkY(landmark, index) - rectF.top) / rectF.height() * maskSize.height
                )
            }
            val landmarkPoints = outlinePoints.toList()

            val virtualPoints = Array(arcVerticalLine.size/2) {
                // Each interleaved x,y pair of the arc becomes one point.
                index ->
                PointF(getLandmarkX(arcVerticalLine, index), getLandmarkY(arcVerticalLine, index)).also {
                    // 归一化
                    it.x /= glTex.width
                    it.y /= glTex.height

                    // 映射到 mask 区域
                    it.x = (it.x - rectF.left) / rectF.width() * maskSize.width
                    it.y = (it.y - rectF.top) / rectF.height() * maskSize.height
                }
            }

            // 由关键点与弧线点围成的区域
            val pointBuf = Path()
            // The outline runs along landmarks 0–3, then 29–32, then along the arc from its last
            // point to its first; the FILL style joins the end back to landmark 0.
            pointBuf.moveTo(landmarkPoints[0].x, landmarkPoints[0].y)
            for (inx in 1 until  4) {
                val p = landmarkPoints[inx]
                pointBuf.lineTo(p.x, p.y)
            }
            for (inx in 29 until 33) {
                val p = landmarkPoints[inx]
                pointBuf.lineTo(p.x, p.y)
            }
            for (inx in virtualPoints.size - 1 downTo  0) {
                val p = virtualPoints[inx]
                pointBuf.lineTo(p.x, p.y)
            }

            val pointsA = buildPath(landmarkPoints, intArrayOf(3, 4, 5, 6, 7, 25, 26, 27, 28, 29))
            val pointsB = buildPath(landmarkPoints, intArrayOf(7, 8, 9, 10, 11, 12, 13, 14, 15, 16, 17, 18, 19, 20, 21, 22, 23, 24, 25))

            val fillBitmap = Bitmap.createBitmap(maskSize.width.toInt(), maskSize.height.toInt(), Bitmap.Config.ARGB_8888)
            val canvas = Canvas(fillBitmap)
            // Flag 1 is ANTI_ALIAS_FLAG. Each path is painted with red value 1, 2 or 3, so later
            // paths overwrite earlier ones where they overlap: pointsB covers pointsA, which
            // covers pointBuf.
            val paint = Paint(1)

            paint.style = Paint.Style.FILL
            paint.color = Color.parseColor("#010000")
            canvas.drawPath(pointBuf, paint)
            paint.color = Color.parseColor("#020000")
            canvas.drawPath(pointsA, paint)
            paint.color = Color.parseColor("#030000")
            canvas.drawPath(pointsB, paint)

            val fillTex = Texture(fillBitmap)

            fillBitmap.let(BitmapUtil::recycle)

            // fillAlphaArray[i] 存的是区域编号：0 为未覆盖，1~3 依次对应上面绘制的三条 Path
            val fillAlphaArray = readAlphaArray(fillTex)
            fillTex.release()

            // Index 0 is unpainted area and 1–3 are the painted paths, so the fill values index
            // these arrays directly.
            val regionTotal = 4

            // 统计各区域的像素数与 mask 值之和
            val regionSizeArray = FloatArray(regionTotal) { 0f }
            val regionCntArray = FloatArray(regionTotal) { 0f }

            for (inx in 0 until maskPixelTotal) {
                val value = fillAlphaArray[inx]
                // Afterwards regionSizeArray holds each region's pixel count and regionCntArray
                // its summed mask value scaled to 0–1.
                val per = maskAlphaArray[inx] / 255f
                regionSizeArray[value] += 1f
                regionCntArray[value] += per
            }

            val subScores = FloatArray(regionTotal) { 0f }

            // 分割类目加权
            run {
                // 分割类别加权值
                val weight = FloatArray(regionTotal) { 0f }

                // 区域 0 不参与加权
                for (inx in 1 until regionTotal) {
                    // See computeWeight for the worked numbers; all three painted regions use sqrt
                    // mode with perScale 0.4.
                    weight[inx] = computeWeight(true, regionSizeArray[inx], regionCntArray[inx], 0.4f)
                }

                // Weights are sorted high to low and combined with factors 1, 0.5, 0.25 and 0.125;
                // weight[0] stays 0. Example: 0.28, 0.19 and 0.1 give 0.28 + 0.095 + 0.025 = 0.4.
                subScores[0] = weightedSum(weight, regionTotal, regionTotal, 0.5f)

                // Mean of the three highest darkness values among 18 landmark windows on the mask
                // array, each raised to 0.6.
                subScores[1] = averageRegionScore(sizeArray = maskAlphaArray,
                    points = landmarkPoints, intArray = intArrayOf(52, 53, 54, 55, 56, 57, 58, 59, 60, 61, 62, 63, 72, 73, 74, 75, 76, 77),
                    intArraySize = 18, resultRange = 3, per = 0.6f, size = maskSize)

                val indexArray0 = intArrayOf(64, 65, 66, 69, 70, 71)
                val indexArray0Size = indexArray0.size
                val indexArray1 = intArrayOf(34, 35, 36, 37, 38, 39, 40, 41)
                val indexArray1Size = indexArray1.size
                val indexArray2 = intArrayOf(33, 42)
                val indexArray2Size = indexArray2.size
                // Uses the combined array: 0.6 × the larger of the top-3 mean over six points and
                // the top-5 mean over eight points, plus 0.1 × the mean of points 33 and 42. The
                // result therefore stays at or below 0.7.
                subScores[2] = (averageRegionScore(sizeArray = hairAlphaArray, points = landmarkPoints, intArray = indexArray0, intArraySize = indexArray0Size, resultRange = 3, per = 1f, size = maskSize).coerceAtLeast(
                    averageRegionScore(sizeArray = hairAlphaArray, points = landmarkPoints, intArray = indexArray1, intArraySize = indexArray1Size, resultRange = 5, per = 1f, size = maskSize))
                        * 0.6f + averageRegionScore(sizeArray = hairAlphaArray, points = landmarkPoints, intArray = indexArray2, intArraySize = indexArray2Size, resultRange = 2, per = 1f, size = maskSize) * 0.1f)

                val indexArray = intArrayOf(85, 87, 89, 92, 94, 46, 82, 83)
                val indexArraySize = indexArray.size
                val indexArray1f = intArrayOf(84, 86, 88, 90, 91, 93, 95, 47, 48, 49, 50, 51, 80, 81)
                val indexArray1fSize = indexArray1f.size
                // The larger of a top-3 mean over eight points with exponent 0.8 and a top-6 mean
                // over fourteen points with exponent 1, both taken on the mask array.
                subScores[3] = averageRegionScore(sizeArray = maskAlphaArray, points = landmarkPoints, intArray = indexArray, intArraySize = indexArraySize, resultRange = 3, per = 0.8f, size = maskSize).coerceAtLeast(
                    averageRegionScore(sizeArray = maskAlphaArray, points = landmarkPoints, intArray = indexArray1f, intArraySize = indexArray1fSize, resultRange = 6, per = 1f, size = maskSize))

                // Only the two largest sub-scores count, the second at half weight: 0.9 and 0.6
                // give 1.2, which the cap brings down to 1.
                val score = weightedSum(subScores, regionTotal, 2, 0.5f)
                return score.coerceAtMost(1f)
            }
        }

        /**
         * Scores each listed landmark with regionDarkness, then averages the resultRange highest
         * values (a decay of 1 makes this a plain sum); resultRange must not exceed intArraySize.
         */
        private fun averageRegionScore(sizeArray: IntArray, points: List<PointF>,
                                       intArray: IntArray, intArraySize: Int, resultRange: Int, per: Float, size: SizeF): Float {

            val arr: FloatArray = FloatArray(intArraySize) { 0f }
            for (inx in 0 until intArraySize) {
                val index = intArray[inx]
                arr[inx] = regionDarkness(sizeArray, size.width.toInt(), size.height.toInt(), points, index, per)
            }

            val sum = weightedSum(arr, intArraySize, resultRange, 1f)
            return sum / resultRange
        }

        /**
         * Samples a 7 × 7 window around the point and returns (max(count − sum − 1, 0) / count)
         * raised to per, where sum adds the values scaled to 0–1. Low values score high: 49 zeros
         * give (48/49)^0.6 ≈ 0.99, and 49 values of 255 give 0.
         */
        private fun regionDarkness(data: IntArray, w: Int, h: Int, points: List<PointF>, index: Int, per: Float): Float {
            val p = points[index]
            val X = p.x.roundToInt()
            val Y = p.y.roundToInt()

            // 像素范围7×7
            val d = 3
            // The window is clipped at the grid edges, so at point (0, 0) only a 4 × 4 window of
            // 16 pixels remains.
            val x1 = (X - d).coerceAtLeast(0)
            val x2 = (X + d).coerceAtMost(w - 1)
            val y1 = (Y - d).coerceAtLeast(0)
            val y2 = (Y + d).coerceAtMost(h - 1)

            // 统计区域内像素个数与归一化像素值之和
            var blackPixels = 0f
            var totalPixels = 0f
            for (x in x1..x2) {
                for (y in y1..y2) {
                    totalPixels += 1f
                    blackPixels += data[y * w + x] / 255.0f
                }
            }

            // 计算目标statVal
            val statVal: Float = (totalPixels - blackPixels - 1).coerceAtLeast(0f)

            return Math.pow((statVal / totalPixels).toDouble(), per.toDouble()).toFloat()
        }

        /**
         * 降序排列后取前 resultRange 个值，按 decay 逐项衰减加权求和
         */
        private fun weightedSum(arr: FloatArray, arrSize: Int, resultRange: Int, decay: Float): Float {
            // Sorting a copy keeps the caller's array in its original order; resultRange must not
            // exceed the array length, or indexing goes out of bounds.
            val cloneArray = arr.toMutableList()
            Collections.sort(
                cloneArray
            ) { a: Float, b: Float -> b.compareTo(a) }
            var sum = 0f
            var weight = 1f
            for (i in 0 until resultRange) {
                sum += cloneArray[i] * weight
                weight *= decay
            }
            return sum
        }

        /**
         * Returns 0 for an empty region. The base is the uncovered share (size − amount) / size;
         * in sqrt mode it is lowered by 0.05 and floored at 0, otherwise it is raised to 1.2.
         * Example: 200 pixels with amount 50 give 0.70 × 0.4 = 0.28, and 50 pixels with amount 0
         * give 0.95 × 0.4 × 0.5 = 0.19.
         */
        private fun computeWeight(sqrt: Boolean, size: Float, amount: Float, perScale: Float): Float {
            if (size < 1) return 0f

            // 区域面积多少时分级
            val scale = perScale * (0.01f * size).coerceAtMost(1f)


            return ((size - amount) / size).let {
                if (sqrt) {
                    (it - 0.05f).coerceAtLeast(0f)
                } else {
                    it.pow(1.2f)
                }
            } * scale
        }

        private fun getLandmarkX(landmark: FloatArray, index: Int): Float {
            // Landmark arrays are interleaved x, y, so point i occupies slots 2i and 2i + 1.
            return landmark[index * 2]
        }

        private fun getLandmarkY(landmark: FloatArray, index: Int): Float {
            return landmark[index * 2 + 1]
        }
    }
}
