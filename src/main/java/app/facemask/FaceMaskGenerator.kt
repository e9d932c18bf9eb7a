/*
 * Builds several masks and face geometries from one source bitmap and caches each result in a
 * nullable field on the first call to its getter, so later calls reuse it. Two detection paths
 * feed most of the other methods. getFaceData runs ModelRunner on the RGBA bytes to get landmarks
 * and rects for each face, and buildShapeData letterboxes the image for BodyDetectEngine to get
 * scored points. Landmark coordinates are brought into unit range and drawn with y inverted as
 * height - y * height. close passes the cached bitmaps and layers to recycle calls, and does the
 * same with the source image only when ownsSource is true.
 */
package app.facemask

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Path
import android.graphics.PointF
import android.graphics.PorterDuff
import android.graphics.PorterDuffXfermode
import android.graphics.Rect
import android.graphics.RectF

import com.welnolix.perfectme.bean.MaskInfoBean
import com.welnolix.perfectme.ktutil.scaleFromPivot
import com.welnolix.perfectme.ktutil.toUnitRange
import com.welnolix.perfectme.ktutil.xAt
import com.welnolix.perfectme.ktutil.yAt
import com.welnolix.perfectme.util.BitmapUtil
import com.welnolix.video.discover.assist.body.BodyDetectEngine

import facedata.FaceFrame
import facedata.FaceLandmarks
import facedata.ShapeData

import app.segment.LandmarkDetector
import app.segment.ModelRunner

import app.util2.CollectionUtils
import app.util2.FaceRectUtil

import app.util6.GeometryUtils
import app.util6.WeightCalculator.sumWeights

import app.render.NativeRender
import app.skin.SkinSmoother
import app.face.FaceMaskDetector

import drametro.SegmentDownloader
import beauty.BeautyProcessor

import java.io.Closeable
import java.nio.ByteBuffer
import java.nio.ByteOrder

import kotlin.math.abs
import kotlin.math.ceil
import kotlin.math.floor
import kotlin.math.max
import kotlin.math.min

import org.opencv.android.OpenCVLoader
import org.opencv.core.Core
import org.opencv.core.CvType
import org.opencv.core.Mat
import org.opencv.core.Scalar
import org.opencv.core.Size
import org.opencv.imgproc.Imgproc

/**
 * The instance holds every cached result, and ownsSource decides whether close also recycles the
 * image it was given.
 */
class FaceMaskGenerator(
    private val image: Bitmap,
    private val ownsSource: Boolean
) : Closeable {

    private var handRects: MutableList<RectF>? = null
    /**
     * Set once by getFaceData, with faces already ordered by LandmarkDetector.sortByX.
     */
    private var faceData: FaceFrame? = null
    /**
     * Keyed by the index of each face in faceData.faces and filled by getMaskInfoMap.
     */
    private var maskInfoMap: HashMap<Int, MaskInfoBean>? = null
    private var maskBitmap: Bitmap? = null
    private var contourBitmap: Bitmap? = null
    private var featureBitmap: Bitmap? = null
    /**
     * Detector points and scores that findBestFaceIndex, faceRects, computeFaceRect and
     * computeRegion all read.
     */
    private var landmarkSet: ShapeData? = null
    private var faceRegionBitmap: Bitmap? = null
    /**
     * Wraps the SkinSmoother output, which getContourBitmap uses as the alpha source for its band.
     */
    private var segmentCache: BitmapLayer? = null
    private var handCache: BitmapLayer? = null
    private var poseBitmap: Bitmap? = null
    private var bodyBitmap: Bitmap? = null

    /**
     * RGB bytes of the image, built on first use; only getHandRects reads them.
     */
    private val maskBytes by lazy {
        BitmapUtil.bitmapToRgbBytes(image)
    }

    /**
     * RGBA bytes read by the face model, the mask detector and buildShapeData, which puts them
     * into a height x width Mat with four channels.
     */
    private val landmarkBytes by lazy {
        BitmapUtil.bitmapToRgbaBytes(image)
    }

    private val imageWidth by lazy {
        image.width
    }

    private val imageHeight by lazy {
        image.height
    }

    val width: Int
        get() = imageWidth

    val height: Int
        get() = imageHeight

    /**
     * Draws each face's mask piece onto one full-size bitmap at its bounds, which are multiplied
     * by the canvas size and so are in unit range. For example, left 0.25 on an 800-wide canvas
     * starts at x 200. Faces whose info or bytes are null are skipped, which leaves their area
     * transparent.
     */
    fun getMaskBitmap(): Bitmap {
        var result = maskBitmap
        if (result == null) {
            val infoMap = getMaskInfoMap()
            val target = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888).also {
                result = it
            }
            val canvas = Canvas(target)
            val paint = Paint(Paint.ANTI_ALIAS_FLAG)
            val itr = infoMap.iterator()
            while (itr.hasNext()) {
                val info = itr.next().value.imageInfo ?: continue
                val bytes = info.imageBytes ?: continue
                val piece = BitmapUtil.bytesToAlphaBitmap(bytes, info.width, info.height)
                val box = info.getBounds()
                canvas.drawBitmap(
                    piece,
                    Rect(0, 0, piece.width, piece.height),
                    RectF(
                        box.left * canvas.width,
                        box.top * canvas.height,
                        box.right * canvas.width,
                        box.bottom * canvas.height
                    ),
                    paint
                )
                // The piece is needed only for this draw.
                BitmapUtil.recycle(piece)
            }
            maskBitmap = result
        }
        return result!!
    }

    /**
     * Runs FaceMaskDetector once per face on its unit-range landmarks with y flipped, and stores
     * each result under the face index.
     */
    fun getMaskInfoMap(): Map<Int, MaskInfoBean> {
        maskInfoMap?.let { return it }

        val frame = getFaceData()
        val detector = FaceMaskDetector()

        // The new map is assigned to the field before it is filled, so the value returned below is
        // this same instance.
        HashMap<Int, MaskInfoBean>().also { maskInfoMap = it }
            .also { target ->
                for (i in frame.faces.indices) {
                    val face = frame.faces[i]
                    val points = face.landmarksRaw.toUnitRange()
                    val info: MaskInfoBean = detector.detectFromLandmarks(
                        landmarkBytes,
                        width,
                        height,
                        flipY(points)
                    )
                    target[i] = info
                }
            }

        return maskInfoMap!!
    }

    /**
     * Fills a white rectangle for the best-scoring face on an otherwise transparent full-size
     * bitmap. The rectangle is the face rect grown on each side by 18% of its width and by 10% of
     * its height. For example, a unit rect spanning x 0.4..0.6 grows to 0.364..0.636. The method
     * returns null without caching when no face index is found or faceRects gives no array.
     */
    fun getFaceRegionBitmap(): Bitmap? {
        var composite = faceRegionBitmap
        if (composite == null) {
            val best = findBestFaceIndex()
            if (best != null) {
                val faceRect = faceRectAt(best) ?: return null
                faceRect.inset(-faceRect.width() * 0.18f, -faceRect.height() * 0.1f)
                // The rect is still in unit range here, and scaleRect converts it to pixels.
                val pixels = MorphUtils.scaleRect(faceRect, width, height)
                val output = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888).also {
                    composite = it
                }
                val canvas = Canvas(output)
                val paint = Paint(Paint.ANTI_ALIAS_FLAG)
                paint.style = Paint.Style.FILL
                paint.color = Color.WHITE
                canvas.drawRect(pixels, paint)
                faceRegionBitmap = output
            }
        }
        return composite
    }

    /**
     * Returns the shape-data entry with the largest summed weight. Because the comparison is
     * strict and starts from 0, ties keep the earlier index, and entries whose sum is 0 or less
     * never win. For example, sums [0.4, 0.9, 0.9] give 1, and sums that are all zero give null.
     */
    fun findBestFaceIndex(): Int? {
        val data = buildShapeData()
        val count = data.count
        var bestIdx: Int? = null
        var bestMetric = 0f
        for (i in 0 until count) {
            val score = data.sumWeights(i)
            if (score > bestMetric) {
                bestMetric = score
                bestIdx = i
            }
        }
        return bestIdx
    }

    fun getSegmentation(): BitmapLayer {
        var cached = segmentCache
        if (cached == null) {
            // The smoother models are released right after this single run, and caching means they
            // are not needed again for this image.
            val smoothed = SkinSmoother.smoothBitmap(image)
            SkinSmoother.releaseModels()
            cached = BitmapLayer(smoothed)
            segmentCache = cached
        }
        return cached
    }

    /**
     * Splits each raw model result into landmarks and a trailing rect of four values. For example,
     * a 200-float entry gives 196 landmark floats and 4 rect floats. Each entry is cast to
     * FloatArray, so any other element type throws a ClassCastException.
     */
    fun getFaceData(): FaceFrame {
        var frame = faceData
        if (frame == null) {
            val rawFaces = ModelRunner().runModel(landmarkBytes, width, height, true, false)
            val total = rawFaces.size
            // Each raw entry holds the landmarks followed by the four face rect values.
            val faceList = Array(total) { i ->
                val data = rawFaces[i] as FloatArray
                FaceLandmarks(
                    data.copyOf(data.size - 4),
                    data.copyOfRange(data.size - 4, data.size)
                )
            }
            LandmarkDetector.sortByX(faceList)
            val built = FaceFrame(total, faceList)
            faceData = built
            return built
        }
        return frame
    }

    /**
     * For each face, builds a closed band around contour landmarks 3..29: one edge is pulled
     * inward by thick and the other pushed outward by 8 * thick, measured from the midpoint of
     * landmarks 0 and 32. The band is filled white, and then only the parts where the segmentation
     * layer is opaque are kept. thick is 3.5% of the longer side of the face rect in pixels, so a
     * 400 px span gives 14 px inward and 112 px outward.
     */
    fun getContourBitmap(): Bitmap {
        var output = contourBitmap
        if (output == null) {
            val frame = getFaceData()
            val base = getSegmentation().getBitmap()

            val mask = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888)
            val canvas = Canvas(mask)
            val paint = Paint(Paint.ANTI_ALIAS_FLAG)

            for (face in frame.faces) {
                val lmk: FloatArray = face.landmarksRaw.toUnitRange()
                // The midpoint of landmarks 0 and 32 is the point the contour is offset from, with
                // y flipped like every drawn point.
                val center = PointF(
                    (lmk.xAt(0) + lmk.xAt(32)) / 2f * width,
                    height - (lmk.yAt(0) + lmk.yAt(32)) / 2f * height
                )

                val rect = face.faceRect.toUnitRange()
                val rectSpan = Math.max(
                    abs(rect[2] - rect[0]) * width,
                    abs(rect[3] - rect[1]) * height
                )
                val thick = (rectSpan * 0.035).toFloat()

                val outline = ArrayList<PointF>()
                // Takes 27 points, indices 3 through 29.
                for (i in 3 until 30) {
                    outline.add(PointF(lmk.xAt(i) * width, height - lmk.yAt(i) * height))
                }

                // A negative distance moves each point toward the centre, and a positive one moves
                // it away.
                val inner = offsetContour(outline, center, -1 * thick)
                val outer = offsetContour(outline, center, 8 * thick)

                // Band between the slightly shrunken contour and the widely expanded one.
                val path = Path()
                for (i in inner.indices) {
                    val point = inner[i]
                    if (i == 0) {
                        path.moveTo(point.x, point.y)
                    } else {
                        path.lineTo(point.x, point.y)
                    }
                }
                // Walking the outer list backwards joins the two offset contours into one
                // ring-shaped polygon instead of a self-crossing one. Both lists have the same
                // size as outline.
                var j = inner.size - 1
                while (j >= 0) {
                    val point = outer[j]
                    path.lineTo(point.x, point.y)
                    j--
                }
                path.close()

                paint.color = Color.WHITE
                paint.style = Paint.Style.FILL
                canvas.drawPath(path, paint)
            }

            // DST_IN keeps the white band only where the segmentation bitmap, stretched to full
            // size, has alpha, and scales the band by that alpha.
            paint.xfermode = PorterDuffXfermode(PorterDuff.Mode.DST_IN)
            canvas.drawBitmap(
                base,
                Rect(0, 0, base.width, base.height),
                Rect(0, 0, width, height),
                paint
            )

            output = mask
            contourBitmap = output
        }
        return output!!
    }

    /**
     * Returns null whenever the segment file is missing, and this check runs on every call, even
     * after a result is cached. Otherwise the hand model writes into a fixed 320x320 bitmap
     * whatever the image size, and the model is released afterward.
     */
    fun getHandMask(): BitmapLayer? {
        if (!SegmentDownloader.segmentExists("1ad1353db27ae28d_271.dat")) {
            return null
        }
        var cached = handCache
        if (cached == null) {
            val out = Bitmap.createBitmap(320, 320, Bitmap.Config.ARGB_8888)
            BeautyProcessor.processHand(image, out)
            BeautyProcessor.releaseProcessor(BeautyProcessor.ModelType.HAND)
            cached = BitmapLayer(out)
            handCache = cached
            return cached
        }
        return cached
    }

    /**
     * Strokes both brow paths at 1.5 times a base stroke and the nose at 0.5 times, then fills one
     * combined path of brows, nose, both eye outlines and lips in white. The base stroke is 2.5%
     * of the face rect width in pixels, with a minimum of 2. For example, a 1000 px image and a
     * rect width of 0.2 give a base of 5, so the brows get 7.5 and the nose 2.5.
     */
    fun getFeatureBitmap(): Bitmap {
        var cached = featureBitmap
        if (cached == null) {
            val frame = getFaceData()
            cached = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888)
            val canvas = Canvas(cached)
            val paint = Paint(Paint.ANTI_ALIAS_FLAG)
            val brow = intArrayOf(52, 53, 72, 54, 55, 56, 73, 57)
            val browRev = intArrayOf(58, 59, 75, 60, 61, 62, 76, 63)
            val iris = intArrayOf(33, 34, 35, 36, 37, 67, 66, 65, 64)
            val irisRev = intArrayOf(38, 39, 40, 41, 42, 71, 70, 69, 68)
            val lips = intArrayOf(84, 85, 86, 87, 88, 89, 90, 91, 92, 93, 94, 95)
            val nose = intArrayOf(46, 80, 82, 47, 48, 49, 50, 51, 83, 81)

            // Landmark index k reads floats 2k and 2k+1, and y is flipped so the origin is at the
            // top left.
            val buildPath: (FloatArray, IntArray) -> Path = { lmk, indices ->
                Path().also { path ->
                    for (i in indices.indices) {
                        val x = lmk[indices[i] * 2] * width
                        val y = height - lmk[indices[i] * 2 + 1] * height
                        if (i == 0) path.moveTo(x, y) else path.lineTo(x, y)
                    }
                }
            }
            val paintSolid: (Path, Float) -> Unit = { path, stroke ->
                paint.color = Color.WHITE
                paint.style = Paint.Style.STROKE
                paint.strokeWidth = stroke
                canvas.drawPath(path, paint)
            }

            // Paths from all faces collect here and are filled in a single draw. The fill treats
            // each open sub-path as closed.
            val combo = Path()
            for (face in frame.faces) {
                val rect = face.faceRect.toUnitRange()
                val lmk = face.landmarksRaw.toUnitRange()
                val stroke = (width * (rect[2] - rect[0]) * 0.025f).coerceAtLeast(2f)

                var part = buildPath(lmk, brow)
                combo.addPath(part)
                paintSolid(part, stroke * 1.5f)

                part = buildPath(lmk, browRev)
                combo.addPath(part)
                paintSolid(part, stroke * 1.5f)

                part = buildPath(lmk, nose)
                combo.addPath(part)
                paintSolid(part, stroke * 0.5f)

                combo.addPath(buildPath(lmk, iris))
                combo.addPath(buildPath(lmk, irisRev))
                combo.addPath(buildPath(lmk, lips))
            }
            paint.color = Color.WHITE
            paint.style = Paint.Style.FILL
            canvas.drawPath(combo, paint)

            featureBitmap = cached
        }
        return cached!!
    }

    fun getPoseBitmap(): Bitmap {
        var cached = poseBitmap
        if (cached == null) {
            // The segment model writes into a fixed 320x320 bitmap and is released right after.
            cached = Bitmap.createBitmap(320, 320, Bitmap.Config.ARGB_8888)
            BeautyProcessor.processSegment(image, cached!!)
            BeautyProcessor.releaseSegment()
            poseBitmap = cached
        }
        return cached
    }

    fun getBodyBitmap(): Bitmap {
        var cached = bodyBitmap
        if (cached == null) {
            // The size of this bitmap is whatever processHair returns; it is not scaled to the
            // image.
            cached = BeautyProcessor.processHair(image)
            BeautyProcessor.releaseHair()
            bodyBitmap = cached
        }
        return cached
    }

    /**
     * Bounds points 5..16 of the best face, ignoring coordinates that are not above zero, then
     * widens the box. The left edge moves out by 5% of the span and the width becomes 110% of the
     * span. The points are treated as unit range and scaled by dstW and dstH. For example, x
     * values from 0.3 to 0.7 give left 0.28 and right 0.72. rect is written only when the method
     * returns true.
     */
    fun computeFaceRect(rect: RectF, dstW: Int, dstH: Int): Boolean {
        val idx = findBestFaceIndex()
        if (idx != null) {
            val frame = buildShapeData()
            val corners = ArrayList<PointF>()
            for (i in 5 until 17) {
                corners.add(frame.getPoint(idx, i))
            }
            var left = Float.MAX_VALUE
            var top = Float.MAX_VALUE
            var right = Float.MIN_VALUE
            var bottom = Float.MIN_VALUE
            for (p in corners) {
                if (p.x < left && p.x > 0) left = p.x
                if (p.y < top && p.y > 0) top = p.y
                if (p.x > right && p.x > 0) right = p.x
                if (p.y > bottom && p.y > 0) bottom = p.y
            }
            val span = right - left
            left -= abs(span) * 0.05f
            right = left + abs(span) * 1.1f
            // This keeps bottom as it is unless it lies above top, in which case it is mirrored
            // below top.
            bottom = top + abs(bottom - top)
            val norm = RectF(left, top, right, bottom)
            if (!GeometryUtils.nearlyEqual(norm.left, Float.MAX_VALUE) &&
                !GeometryUtils.nearlyEqual(norm.top, Float.MIN_VALUE)
            ) {
                rect.set(
                    norm.left * dstW,
                    norm.top * dstH,
                    norm.right * dstW,
                    norm.bottom * dstH
                )
                return true
            }
        }
        return false
    }

    /**
     * Builds a pixel box from points 5, 6, 11 and 12 of the best face. It pads the box by 30% of
     * its width on each side and raises the top by 10% of its height, then clamps it to the
     * destination. rect is written, and true returned, only when the unpadded box is larger than
     * minSize both ways. For example, LEFT 100 and RIGHT 200 give a pad of 30 and edges 70..230.
     */
    fun computeRegion(rect: Rect, dstW: Int, dstH: Int): Boolean {
        val idx = findBestFaceIndex()
        if (idx != null) {
            val frame = buildShapeData()
            val leftEye = frame.getPoint(idx, 5)
            val rightEye = frame.getPoint(idx, 6)
            val leftLip = frame.getPoint(idx, 11)
            val rightLip = frame.getPoint(idx, 12)

            val LEFT = floor((min(min(min(leftEye.x, leftLip.x), rightEye.x), rightLip.x) * dstW).toDouble())
            val RIGHT = ceil((max(max(max(rightEye.x, rightLip.x), leftEye.x), leftLip.x) * dstW).toDouble())
            val TOP = floor((min(leftEye.y, rightEye.y) * dstH).toDouble())
            val BOTTOM = ceil((max(leftLip.y, rightLip.y) * dstH).toDouble())

            // minSize is 20 px, or a tenth of the smaller destination side if that is less; for
            // example, a 100x300 destination gives 10.
            val minSize = min(20.0, min(dstW, dstH) / 10.0)
            val reliable = RIGHT - LEFT > minSize && BOTTOM - TOP > minSize
            val pad = floor(abs(RIGHT - LEFT) * 0.3)
            val padL = min(max(LEFT - pad, 0.0), RIGHT)
            val finalLeft = max(min(RIGHT + pad, dstW.toDouble()), padL)
            val finalTop = min(max(TOP - floor(abs(BOTTOM - TOP) * 0.1), 0.0), BOTTOM)
            val safeLeft = max(0.0, padL)
            val safeRight = min(dstW.toDouble(), finalLeft)
            val safeTop = max(0.0, finalTop)
            val safeBottom = min(dstH.toDouble(), BOTTOM)

            if (reliable) {
                rect.set(safeLeft.toInt(), safeTop.toInt(), safeRight.toInt(), safeBottom.toInt())
            }
            return reliable
        }
        return false
    }

    /**
     * Returns a copy so that callers such as getFaceRegionBitmap can inset it without changing the
     * array faceRects returned.
     */
    private fun faceRectAt(index: Int): RectF? {
        val rects = faceRects()
        if (rects == null) {
            return null
        }
        return RectF(rects.getOrNull(index))
    }

    /**
     * Computed again from the shape-data points on every call; the result is not cached.
     */
    private fun faceRects(): Array<RectF>? {
        val shape = buildShapeData()
        val rects = FaceRectUtil.pointsToBoundingRects(shape.getPoints())
        return rects
    }

    /**
     * Draws the image, resized, into the centre of a detector-sized canvas inset by padX and padY,
     * fills the margins with opaque black, and hands the pixels to detectPoints. Scores are
     * collected in the list passed to that call and flattened alongside the points.
     */
    fun buildShapeData(): ShapeData {
        var data = landmarkSet
        if (data == null) {
            // The letterboxing below runs on OpenCV, which nothing on the AI mask screens loads
            OpenCVLoader.initDebug()
            BodyDetectEngine.setBackend(0)
            val size = BodyDetectEngine.computeLayout(width, height)
            val targetW = size.width
            val targetH = size.height
            val drawW = targetW - size.padX * 2
            val drawH = targetH - size.padY * 2

            // Letterbox the image into an opaque black canvas of the detector's input size.
            val canvasMat = Mat(targetH, targetW, CvType.CV_8UC4, Scalar(0.0, 0.0, 0.0, 255.0))
            // This is a view that shares canvasMat's memory, so writing to dstRoi fills the centre
            // of the canvas.
            val dstRoi = Mat(canvasMat, org.opencv.core.Rect(size.padX, size.padY, drawW, drawH))
            val srcMat = Mat(height, width, CvType.CV_8UC4)
            srcMat.put(0, 0, landmarkBytes)
            // The resize happens in place so srcMat matches the size of dstRoi for the OR below.
            Imgproc.resize(srcMat, srcMat, Size(drawW.toDouble(), drawH.toDouble()))
            // ORing onto black with alpha 255 copies the resized colour channels unchanged and
            // leaves alpha at 255.
            Core.bitwise_or(dstRoi, srcMat, dstRoi)

            val raw = ByteArray(targetW * targetH * 4)
            canvasMat.get(0, 0, raw)
            val pixels = ByteBuffer.allocateDirect(raw.size).order(ByteOrder.nativeOrder())
            pixels.put(raw)

            val scores = ArrayList<FloatArray>()
            val pts = BodyDetectEngine.detectPoints(pixels, size, scores)
            data = ShapeData(pts, CollectionUtils.toFloatArray(scores))
            landmarkSet = data
        }
        return data!!
    }

    // Mirrors the y value of every (x, y) pair to 1 - y.
    private val flipY: (FloatArray) -> FloatArray = { points ->
        val output = points.clone()
        val count = points.size / 2
        for (i in 0 until count) {
            output[i * 2] = output[i * 2]
            output[i * 2 + 1] = 1f - output[i * 2 + 1]
        }
        output
    }

    // Records of 216 floats follow the leading count; the rect is at offsets 1..4 of a record.
    private fun parseRect(blob: FloatArray, slot: Int): RectF {
        val rect = RectF()
        var base = slot * 216 + 1
        // A negative or out-of-range slot leaves an all-zero rect instead of throwing. For
        // example, slot 1 reads blob[217..220] and needs blob.size to be at least 433.
        if (slot >= 0 && base + 216 <= blob.size) {
            rect.set(blob[base], blob[base + 1], blob[base + 2], blob[base + 3])
        }
        return rect
    }

    /**
     * Moves each point along the unit direction from center to that point by distance, so a
     * negative distance pulls the contour inward.
     */
    private fun offsetContour(points: List<PointF>, center: PointF, distance: Float): List<PointF> {
        val output = ArrayList<PointF>()
        for (i in points.indices) {
            val point = points[i]
            val dir = GeometryUtils.normalize2(
                GeometryUtils.vec2(point.x - center.x, point.y - center.y)
            )
            output.add(PointF(point.x + dir[0] * distance, point.y + dir[1] * distance))
        }
        return output
    }

    /**
     * Runs NativeRender on the RGB bytes and reads the record count from blob[0], rounded up. Each
     * rect is converted to unit range by dividing by the image size. A null blob, a blob shorter
     * than 10 floats, or a count that is not positive gives an empty list.
     */
    fun getHandRects(): List<RectF> {
        var cached = handRects
        if (cached == null) {
            cached = ArrayList()
            NativeRender.init()
            val blob = NativeRender.renderPixels(maskBytes, width, height, 1, 0)
            if (blob != null && blob.size >= 10 && blob[0] > 0) {
                // For example, blob[0] = 2.0 gives 2 records, and 1.2 also gives 2.
                val total = ceil(blob[0]).toInt()
                for (i in 0 until total) {
                    val rect = parseRect(blob, i)
                    // Scaling about the origin by 1/width and 1/height turns pixel edges into unit
                    // range; for example, left 320 on a 640-wide image becomes 0.5.
                    rect.scaleFromPivot(0f, 0f, 1f / width, 1f / height)
                    cached!!.add(rect)
                }
            }
        }
        return cached!!
    }

    /**
     * The source bitmap is recycled only when this instance was told it owns it; every cached
     * result goes through recycle either way.
     */
    override fun close() {
        if (ownsSource) {
            BitmapUtil.recycle(image)
        }
        BitmapUtil.recycle(featureBitmap)
        BitmapUtil.recycle(poseBitmap)
        BitmapUtil.recycle(bodyBitmap)
        BitmapUtil.recycle(faceRegionBitmap)
        BitmapUtil.recycle(contourBitmap)
        BitmapUtil.recycle(maskBitmap)
        segmentCache?.recycle()
        handCache?.recycle()
    }
}
